/*
 * Stores the app list as one row per app keyed by id and maps rows to and from GuildMainBean.
 * ContactService uses the single instance from getInstance to clear the table and then
 * bulk-insert. selectData reads the rows back ordered by sort and leaves out those flagged as
 * deleted. getCreateSql serves both onCreate and clear, so both build the same columns. Writes in
 * delete_id and clear take lock.Lock, but selectData does not.
 */
package com.ralledex.rail.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralledex.rail.main.GuildMainBean;

import java.util.ArrayList;

/**
 * 数据操作
 * 
 */
public class GuidDbHelper extends DBHelper {
	// 常量列表
	// 列表信息

	public static final String TABLE_NAME = "guildDbHelper";
	/**
	 * These column names match the JSON keys read in ContactService.parseData, and getDataCursor
	 * finds columns by them.
	 */
	public static final String ID = "id";
	public static final String APPNAME = "appName";
	public static final String DISPLAYNAME= "displayName";
	public static final String ICO = "ico";	
	public static final String PACKAGENAME = "packageName";
	public static final String CLASSNAME  = "className";
	public static final String PRODUCTID = "productId";
	public static final String SORT = "sort";
	public static final String VERSION = "version";
	public static final String LOWESTVERSION = "lowestVersion";
	public static final String ISWEBVIEW = "isWebView";
	public static final String WEBVIEWURL = "webViewUrl";
	public static final String URL = "url";
	public static final String DELETED = "deleted";
	public static final String FORCEUPDATE = "forceUpdate";
	/**
	 * Created on the first getInstance call and reused for the rest of the process.
	 */
	private static GuidDbHelper instance;

	// 数据库操作
	public GuidDbHelper(Context context) {
		super(context);
	}

	public static GuidDbHelper getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the long-lived singleton from holding a shorter-lived
			// context.
			instance = new GuidDbHelper(context.getApplicationContext()); // 初始化
		}
		return instance;
	}

	@Override
	public void onCreate(final SQLiteDatabase conn) {
		// This runs both when SQLiteOpenHelper first creates the file and from DBHelper's
		// constructor, which is why the statement uses IF NOT EXISTS.
		conn.execSQL(getCreateSql());
	}
	private String getCreateSql(){
		return "Create table IF NOT EXISTS " +
				TABLE_NAME +
				"(" +
				ID + " INTEGER primary key, " +
				" " + APPNAME + " VARCHAR, " +
				DISPLAYNAME + " VARCHAR, " +
				ICO + " VARCHAR, " +
				PACKAGENAME + " VARCHAR, " +
				CLASSNAME + " VARCHAR, "+
				PRODUCTID + " VARCHAR, "+
				SORT + " INTEGER, "+
				VERSION + " VARCHAR, "+
				LOWESTVERSION + " VARCHAR, "+
				FORCEUPDATE + " VARCHAR, "+
				URL + " VARCHAR, "+
				DELETED + " VARCHAR, "+
				ISWEBVIEW + " VARCHAR, "+
				WEBVIEWURL + " VARCHAR "+
				");";
	}
																								
	/**
	 * 执行特定数据插入
	 * 
	 * @param content
	 * @param conn
	 */
	public long insert(GuildMainBean content, SQLiteDatabase conn) {
		ContentValues cv = new ContentValues();
		cv.put(ID, content.getId());
		cv.put(APPNAME, content.getAppName());
		cv.put(DISPLAYNAME, content.getDisplayName());
		cv.put(ICO, content.getIco());
		cv.put(PACKAGENAME, content.getPackageName());
		cv.put(CLASSNAME, content.getClassName());
		cv.put(PRODUCTID, content.getProductId());
		cv.put(SORT, content.getSort());
		cv.put(VERSION, content.getVersion());
		cv.put(LOWESTVERSION, content.getLowestVersion());
		cv.put(FORCEUPDATE, content.getForceUpdate());
		cv.put(URL, content.getUrl());
		cv.put(DELETED, content.getDeleted());
		cv.put(ISWEBVIEW, content.getIsWebView());
		cv.put(WEBVIEWURL, content.getWebViewUrl());
		// replace deletes any row with a clashing id before inserting, so two beans with id 7
		// leave only the second; it returns the new row id, or -1 on error.
		return conn.replace(TABLE_NAME, null, cv);
	}
	private GuildMainBean getDataCursor(Cursor cursor) {
		// Indexes are looked up by name, so the column order of "select *" does not matter.
		int id_column = cursor.getColumnIndex(ID);
		int appname_column = cursor.getColumnIndex(APPNAME);
		int displayname_column = cursor.getColumnIndex(DISPLAYNAME);
		int ico_column = cursor.getColumnIndex(ICO);
		int packagename_column = cursor.getColumnIndex(PACKAGENAME);
		int classname_column = cursor.getColumnIndex(CLASSNAME);
		int productid_column = cursor.getColumnIndex(PRODUCTID);
		int sort_column = cursor.getColumnIndex(SORT);
		int version_column = cursor.getColumnIndex(VERSION);
		int lowestversion_column = cursor.getColumnIndex(LOWESTVERSION);
		int forceupdate_column = cursor.getColumnIndex(FORCEUPDATE);
		int url_column = cursor.getColumnIndex(URL);
		int deleted_column = cursor.getColumnIndex(DELETED);
		int iswebview_column = cursor.getColumnIndex(ISWEBVIEW);
		int webviewurl_column = cursor.getColumnIndex(WEBVIEWURL);
		int id = cursor.getInt(id_column);
		String appname = cursor.getString(appname_column);
		String displayname= cursor.getString(displayname_column);
		String ico= cursor.getString(ico_column);	
		String packagename= cursor.getString(packagename_column);
		String classname=  cursor.getString(classname_column);
		String productid= cursor.getString(productid_column);
		int sort= cursor.getInt(sort_column);
		String version =  cursor.getString(version_column);
		String lowestversion =  cursor.getString(lowestversion_column);
		String forceupdate =  cursor.getString(forceupdate_column);
		String url =  cursor.getString(url_column);
		String deleted = cursor.getString(deleted_column);
		String iswebview = cursor.getString(iswebview_column);
		String webviewurl = cursor.getString(webviewurl_column);
		return new GuildMainBean(id,appname,displayname,ico,packagename,classname,productid,sort,
				version,lowestversion,forceupdate,url,deleted,iswebview,webviewurl);
	}

	/**
	 * 执行特定查询
	 */
		public ArrayList<GuildMainBean> selectData() {
		// Rows come back in ascending sort order.
		Cursor cursor = getReadableDatabase().rawQuery(
				"select * from " + TABLE_NAME+" ORDER BY "+SORT+", " + SORT , null);
		ArrayList<GuildMainBean> holderlist = new ArrayList<GuildMainBean>();
		// On an empty table isAfterLast is true right away, so the loop is skipped and an empty
		// list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
				GuildMainBean holder = getDataCursor(cursor);
				Log.i("peer.pfx",""+Integer.valueOf(holder.getDeleted()));
				// deleted "0" keeps the row and any other number drops it; a null or non-numeric
				// value makes Integer.valueOf throw NumberFormatException.
				if(Integer.valueOf(holder.getDeleted())==0){
					holderlist.add(holder);
				}
				cursor.moveToNext();
		}
		// Only the cursor is closed; the shared helper's database stays open.
		cursor.close();
		return holderlist;
	}

		public int delete_id(int id) {
			synchronized (lock.Lock) {
				SQLiteDatabase conn = getWritableDatabase();
				// The result is 0 or 1 rows, because id is the primary key.
				return conn.delete(TABLE_NAME,ID + "=" + id,null);
			}
		}
	/**
	 * 清楚数据信息
	 */
	public void clear() {
		Log.i("clear","clear");
		synchronized (lock.Lock) {
			SQLiteDatabase conn = getWritableDatabase();
			// Dropping and recreating, rather than deleting rows, also resets the table to the
			// current schema.
			String dropsql = " DROP TABLE IF EXISTS "+TABLE_NAME;
			conn.execSQL(dropsql);
			conn.execSQL(getCreateSql());
		}
	}
}
