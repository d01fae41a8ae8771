/*
 * Fetches the app list as JSON from the server over HTTP, rewrites the local app table from it,
 * and caches icon files on disk. getCookieInfo saves a static cookie store by requesting one page,
 * and getContactAll sends those cookies if they exist. getContactAll reads the whole response body
 * and passes the parsed object to insert, which clears the table and writes each entry built by
 * parseData in one transaction under lock.Lock. Results come back as the ERROR, ERROR403 and
 * SUCCESS strings rather than as exceptions. getImageURI stands alone: it downloads an icon only
 * when no cached file exists.
 */
package com.ralledex.rail.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.ralledex.rail.main.GuildMainBean;
import com.ralledex.rail.main.HttpsClients;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactService {
	/**
	 * Shared by all instances and set only by getCookieInfo, so calling that first lets
	 * getContactAll send the same cookies; it stays null until then.
	 */
	private static CookieStore cookieInfo = null;
	private Context context;
	/**
	 * Sentinel results of getContactAll, which callers compare as strings.
	 */
	public static final String ERROR = "<error>";
	public static final String ERROR403 = "<error403>";
	public static final String SUCCESS = "<success>";
	public static final String url = "http://oa-server.example:9223/app_oa/";
	public ContactService(Context context) {
		this.context = context;
	}
	//获取cookie用于之后用
	public void getCookieInfo(){
		HttpClient httpclient = HttpsClients.getInstance().getHttpsClient();
		HttpGet httpget = new HttpGet(url + "1.jsp");
		try {
			httpclient.execute(httpget);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This runs even when execute threw, because both catch blocks only print the error, so a
		// store is still taken from the client.
		cookieInfo = ((AbstractHttpClient)httpclient).getCookieStore();
		if (httpget != null) {
			httpget.abort();
		}
		// The store reference is taken before the connection manager is shut down.
		httpclient.getConnectionManager().shutdown();
	}
	/**
	 * 获取APP列表
	 * 
	 * @return
	 */
	public synchronized String getContactAll(){
				StringBuilder builder = new StringBuilder();
				try {
					HttpClient httpclient = HttpsClients.getInstance().getHttpsClient();
					// Cookies are attached only after getCookieInfo has run; otherwise the request
					// goes out without them.
					if(cookieInfo!=null){
						((AbstractHttpClient)httpclient).setCookieStore(cookieInfo);
					}
					httpclient.getParams().setParameter(  
					        HttpProtocolParams.HTTP_CONTENT_CHARSET,  
					        Charset.forName("UTF-8")); 
					// 定义HttpGet
					HttpGet httpget = new HttpGet(url + "app/list.json");
					HttpResponse response = httpclient.execute(httpget);
					HttpEntity r_entity = response.getEntity();
					Log.i("liststatus",response.getStatusLine().getStatusCode()+"");
					// A 403 returns before the body is read or the table is touched, so the stored
					// list stays as it was.
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN){
							return ERROR403;
					}
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(r_entity.getContent()));
					// Lines are joined with no separator, which JSON parsing accepts because line
					// breaks between tokens are only whitespace.
					String line = reader.readLine();
					while (line != null) {
						builder.append(line);
						line = reader.readLine();
					}
					Log.i("builder",builder.toString());
					JSONObject json = new JSONObject(builder.toString());
					// A body that is not a JSON object, or one that has no "appList", fails here
					// with a JSONException and ends in ERROR.
					insert(context,json);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					return ERROR;
				} catch (IOException e) {
					e.printStackTrace();
					return ERROR;
				} catch (JSONException e) {
					e.printStackTrace();	
					return ERROR;
				}
					
				// Reached only after the body was parsed and every entry was written.
				return SUCCESS;
	}

	private synchronized void insert(Context context, JSONObject json)
			throws JSONException {
		Log.i("insert","insert");
		// appList is read before clear, so a response without that key leaves the existing rows in
		// place.
		JSONArray appList=json.getJSONArray("appList");
		GuidDbHelper db = GuidDbHelper.getInstance(context);
		// clear drops and recreates the table, so apps missing from the new list vanish instead of
		// lingering.
		db.clear();
		synchronized (lock.Lock) {
			SQLiteDatabase conn = db.getWritableDatabase();
			conn.beginTransaction();
			for(int i = 0;i<appList.length();i++){
				JSONObject app=appList.getJSONObject(i);
				db.insert(parseData(app), conn);
			}
			// Marking success before endTransaction makes all rows commit together rather than one
			// by one.
			conn.setTransactionSuccessful();
			conn.endTransaction();
		}
		db.close();
	}

	private synchronized GuildMainBean parseData(JSONObject app) {
		// optString and optInt give "" and 0 for missing keys; for example {"id":5} becomes id 5,
		// empty strings and deleted 0, which selectData then shows.
		String displayName = app.optString("displayName");
		String ico = app.optString("ico");	
		int id =app.optInt("id");
		String packageName = app.optString("packageName");
		String lowestVersion = app.optString("lowestVersion");
		String isWebView = app.optString("isWebView");
		String webViewUrl = app.optString("webViewUrl");
		String url = app.optString("url");
		String appName = app.optString("appName");
		String version = app.optString("version");
		int deleted = app.optInt("deleted");
		String className  = app.optString("className");
		String productId = app.optString("productId");
		int sort = app.optInt("sort");
		String forceUpdate = app.optString("forceUpdate");
		// deleted becomes a string to fit its VARCHAR column, and selectData parses it back with
		// Integer.valueOf.
		return new GuildMainBean(id,appName,displayName,ico,packageName,className,productId,sort,version,
				lowestVersion,forceUpdate,url,String.valueOf(deleted),isWebView,webViewUrl);
	}
	//获取ico地址图标
	public Uri getImageURI(String path, File cacheDir)
			throws Exception {
		// The cache name is the MD5 of the full path plus everything from its last dot, e.g.
		// ".png"; a path with no dot makes substring(-1) throw.
		String name = MD5.getMD5(path) + path.substring(path.lastIndexOf("."));
		
		File imageFile = new File(cacheDir, name);
		// A cached file is returned without any request, so a changed icon at the same path is
		// never fetched again.
		if (imageFile.exists()) {
			return Uri.fromFile(imageFile);
		} else {
			HttpGet httpRequest = new HttpGet(path);
			HttpClient httpClient = HttpsClients.getInstance().getHttpsClient();
			httpClient.execute(httpRequest);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any status other than 200 falls through to the null return, so callers must check
			// for null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();
				// Both streams close even if a read fails; the IOException still reaches the
				// caller.
				try (InputStream is = httpEntity.getContent();
						FileOutputStream fos = new FileOutputStream(imageFile)) {
					byte[] bte = new byte[1024];
					int len = 0;
					while ((len = is.read(bte)) != -1) {
						fos.write(bte, 0, len);
					}
				}
				return Uri.fromFile(imageFile);
			}
		}
		return null;
	}
}
