/*
 * Opens the "app_db.db" database at a fixed version and leaves the schema to subclasses through
 * onCreate. The constructor also calls onCreate under lock.Lock, so a subclass's create statement
 * runs every time a helper is built, not only on first creation. Upgrades and clearCache set the
 * "first" flag in the "user_info" preferences.
 */
package com.ralledex.rail.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * 数据库初始化类
 * 
 *
 */
public class DBHelper extends SQLiteOpenHelper {

	// 当前数据库版本
	private static final int DATABASE_VERSION = 50;
	// 应用程序数据
	private static final String DATABASE_NAME = "app_db.db";
	
	 Context context;

	public DBHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		synchronized (lock.Lock) {
			onCreate(this.getWritableDatabase());
		}
	}

	@Override
	public void onCreate(final SQLiteDatabase conn) {

	}

	
	public void clearCache() {
		SharedPreferences preferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putBoolean("first", true);
		edit.commit();
		File file = context.getDatabasePath(DATABASE_NAME);
		file.delete();
		// The new helper reopens the file and recreates the schema; the object itself is
		// discarded.
		new DBHelper(context);	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		SharedPreferences preferences = context.getSharedPreferences(
				"user_info", Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putBoolean("first", true);
		edit.commit();
		// 升级时库已打开：清空这张表重建，不删除正在使用的库文件
		db.execSQL("DROP TABLE IF EXISTS " + GuidDbHelper.TABLE_NAME);
		// Calling onCreate after the drop rebuilds the table through the subclass's override.
		onCreate(db);
	}

}
