/*
 * Checks ContactService against the stub server. The app list is refused until a session is
 * fetched. An icon URL is saved once to the cache folder and then answered from there.
 */
package com.ralledex.rail.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.ralledex.rail.Host;
import com.ralledex.rail.main.GuildMainBean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactServiceTest
{
	private Context context;
	private ContactService service;

	@Before
	public void setUp() throws Exception
	{
		Host.reset();
		context = RuntimeEnvironment.getApplication();
		service = new ContactService(context);
	}

	@Test
	public void listIsRefusedWithoutSessionAndStoredWithIt()
	{
		// Before getCookieInfo no session cookie exists, so the list request gives the ERROR403
		// result.
		assertEquals(ContactService.ERROR403, service.getContactAll());
		service.getCookieInfo();
		assertEquals(ContactService.SUCCESS, service.getContactAll());
		List<Integer> ids = new ArrayList<Integer>();
		for (GuildMainBean bean : GuidDbHelper.getInstance(context).selectData())
		{
			ids.add(bean.getId());
		}
		// selectData returns the rows in this order rather than by id, the same order the grid
		// shows.
		assertEquals(Arrays.asList(13, 11, 14, 12), ids);
	}

	@Test
	public void imageIsCachedAsFileNamedByMd5() throws Exception
	{
		String url = "http://portal.example:9223/oa/icons/docs.png";
		// The expected name is fixed, so any change to how getImageURI names cache files fails
		// here.
		File cached = new File(context.getCacheDir(), "b811fda0f4757507740043efe1c1d895.png");
		assertEquals(Uri.fromFile(cached), service.getImageURI(url, context.getCacheDir()));
		assertArrayEquals(Files.readAllBytes(new File("stubs/oa/icons/docs.png").toPath()),
				Files.readAllBytes(cached.toPath()));

		// the second call answers from the file, not from the server
		Files.write(cached.toPath(), new byte[] {1, 2, 3});
		assertEquals(Uri.fromFile(cached), service.getImageURI(url, context.getCacheDir()));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(cached.toPath()));
	}
}
