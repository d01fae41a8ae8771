/*
 * Tests GuidDbHelper and DBHelper on a database filled from the stub server's list. Each setup
 * resets the host, fetches a session and stores the list. Every test therefore starts with the
 * four rows 13, 11, 14 and 12.
 */
package com.ralledex.rail.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralledex.rail.Host;
import com.ralledex.rail.main.GuildMainBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuidDbHelperTest
{
	private Context context;
	private GuidDbHelper helper;

	@Before
	public void setUp() throws Exception
	{
		Host.reset();
		context = RuntimeEnvironment.getApplication();
		ContactService service = new ContactService(context);
		service.getCookieInfo();
		assertEquals(ContactService.SUCCESS, service.getContactAll());
		helper = GuidDbHelper.getInstance(context);
	}

	@Test
	public void deleteIdRemovesThatRowOnly()
	{
		// delete_id returns the number of rows removed, here exactly one; the remaining rows keep
		// their order.
		assertEquals(1, helper.delete_id(11));
		List<Integer> ids = new ArrayList<Integer>();
		for (GuildMainBean bean : helper.selectData())
		{
			ids.add(bean.getId());
		}
		assertEquals(Arrays.asList(13, 14, 12), ids);
	}

	@Test
	public void clearCacheMarksFirstRunAndMakesTheDatabaseAnew()
	{
		helper.clearCache();
		// The default is false, so the assertion fails if clearCache never wrote the flag.
		assertTrue(context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("first", false));
		assertFalse(hasAppTable(context.getDatabasePath("app_db.db")));
	}

	@Test
	public void olderDatabaseIsMadeAnewOnUpgrade()
	{
		File file = context.getDatabasePath("app_db.db");
		// Opens the file the helper already created and lowers its stored version. Constructing
		// DBHelper afterwards then sees an older schema and runs its upgrade.
		SQLiteDatabase old = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		old.setVersion(49);
		old.close();
		new DBHelper(context);
		assertTrue(context.getSharedPreferences("user_info", Context.MODE_PRIVATE).getBoolean("first", false));
		assertFalse(hasAppTable(file));
	}

	private static boolean hasAppTable(File file)
	{
		// sqlite_master lists every table by name, so a match on TABLE_NAME means the app table
		// still exists.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("select name from sqlite_master where name = ?",
				new String[] {GuidDbHelper.TABLE_NAME});
		boolean found = cursor.moveToFirst();
		cursor.close();
		db.close();
		return found;
	}
}
