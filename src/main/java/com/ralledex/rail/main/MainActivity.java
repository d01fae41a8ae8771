/*
 * Shows a grid of application entries and launches the one chosen: a web page, an installed plugin
 * package, or a plugin that must first be downloaded. onCreate fills the grid at once from rows
 * cached in GuidDbHelper. A background thread then asks ContactService for the server list and, on
 * a "<success>" reply, re-reads the database and posts a message to mHandler, which swaps in a new
 * adapter on the main thread. Clicks compare a plugin's server version with a number stored in an
 * <id>.txt file under SDCardRoot + RAIL, and each download records its version there before
 * installApk runs.
 */
package com.ralledex.rail.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ralledex.rail.db.ContactService;
import com.ralledex.rail.db.GuidDbHelper;
import com.ralledex.rail.hrb.main.R;
import com.ralledex.rail.hrb.main.WebActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class MainActivity extends Total
{
	/**
	 * Message codes the worker thread sends to mHandler to report whether the refresh worked.
	 */
	protected static final int SUCCESS_GET_CONTACT = 0;
	protected static final int FAIL_GET_CONTACT = 1;
	private MyContactAdapter mAdapter;
	private ProgressDialog loadProgressDialog;
	private List<GuildMainBean> list;
	/**
	 * Rows re-read by the worker thread; mHandler reads them only after it receives the success
	 * message.
	 */
	private List<GuildMainBean> contacts;
	private List<GuildMainBean> data;

	String url = "http://portal.example:9223/oa/app/list.json";

	/**
	 * External storage root with a trailing separator, so paths are built as SDCardRoot + RAIL +
	 * "/" + file; the RAIL folder holds both downloaded APKs and the <id>.txt version files.
	 */
	public static String SDCardRoot = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator;

	public static String RAIL = "hrb_rail";

	GridView gridView;
	GuidDbHelper helper;
	ContactService service;
	Field field;

	@Override
	protected void onDestroy()
	{
		// Remember to dismiss the dialog
		try
		{
			// Showing dialogs are dismissed before super.onDestroy so they do not outlive the
			// activity window; any exception is caught, so super.onDestroy always runs.
			if (loadProgressDialog != null&& loadProgressDialog.isShowing())
			{
				loadProgressDialog.dismiss();
			}
			if (mProgressDialog != null&& mProgressDialog.isShowing())
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

		} catch (Exception e)
		{
			System.out.println("myDialog取消，失败！");
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		gridView = findViewById(R.id.gridview);
		mAdapter = new MyContactAdapter(getApplicationContext(), data);
		list = new ArrayList<GuildMainBean>();
		loadProgressDialog = new ProgressDialog(this);
		loadProgressDialog.setMessage("正在加载数据");
		loadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在下载，请稍候...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		findViewById(R.id.imageView1).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						MainActivity.this.finish();

					}
				});

					helper = GuidDbHelper.getInstance(MainActivity.this);
					data = helper.selectData();
					// Cached rows give an immediate grid before the network call; with no cached
					// rows the grid has no adapter until the worker succeeds.
					if (data != null && !data.isEmpty())
					{
						list.clear();
						list = data;
						mAdapter = new MyContactAdapter(getApplicationContext(), list);
						gridView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						setGridViewOnClick(list);
					}

		service = new ContactService(MainActivity.this);
		loadProgressDialog.show();
		// Network work runs off the main thread, and its results reach the views only through
		// mHandler messages.
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					service.getCookieInfo();
					String result = service.getContactAll();
					Log.i("--+---", result);
					// Only a reply beginning with "<success>" leads to re-reading the database;
					// when selectData returns null no message is sent, so the loading dialog is
					// not dismissed here.
					if (result.startsWith("<success>"))
					{
						contacts = helper.selectData();
						if (contacts != null)
						{
							mHandler.sendEmptyMessage(SUCCESS_GET_CONTACT);
						}
					} else
					{
						mHandler.sendEmptyMessage(FAIL_GET_CONTACT);
					}
				} catch (Exception e)
				{
					// Any exception during the refresh is reported exactly like a non-success
					// reply.
					e.printStackTrace();
					mHandler.sendEmptyMessage(FAIL_GET_CONTACT);
				}

			}
		}.start();

	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can touch the grid and dialogs.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
					case SUCCESS_GET_CONTACT :
						list.clear();
						list = contacts;
						mAdapter = new MyContactAdapter(getApplicationContext(),list);
						gridView.setAdapter(mAdapter);
						loadProgressDialog.dismiss();
						// The listener is rebound so that clicks index into the new list rather
						// than the cached one.
						setGridViewOnClick(list);
						break;

					case FAIL_GET_CONTACT :
						loadProgressDialog.dismiss();
						Toast.makeText(MainActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
						break;

					default :
						break;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	private void openBrowser(String address) {
	    Intent intent = new Intent();  
        intent.setAction("android.intent.action.VIEW");    
        Uri content_url = null;
        if(!address.startsWith("http")){
        	content_url = Uri.parse("http://"+address);
        }else{
        	content_url = Uri.parse(address);
        }
        intent.setData(content_url);  
        // The intent is pinned to Chrome's package and activity; in this class it is reached only
        // after Tools reports Chrome as installed.
        intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");  
        startActivity(intent);
	}
	
	void setGridViewOnClick(final List<GuildMainBean> data)
	{
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long rowId)
			{	
				if (data != null){
				GuildMainBean bean = data.get(position);
				String packageName = bean.getPackageName();
				boolean installed = isInstalled(packageName);
				// For web entries ("1"), https addresses open in Chrome, or offer a Chrome
				// download when it is absent; other addresses open in WebActivity with the app
				// name and URL as extras.
				if(bean.getIsWebView().equals("1")){
					String webViewUrl = bean.getWebViewUrl();
					if(webViewUrl.startsWith("https")){
						Tools tools = Tools.getInstance(MainActivity.this);
						if(!tools.isChromeInstalled(MainActivity.this)){
							showDownLoadDialog();
						}else{
							openBrowser(bean.getWebViewUrl());
						}
					}else{						
						String appName = bean.getAppName();
						Intent intent = new Intent(MainActivity.this, WebActivity.class);
						intent.putExtra("appName", appName);
						intent.putExtra("url", webViewUrl);
						startActivity(intent);
					}
				}else{
				int id = bean.getId();
				System.out.println(installed+"-------");
				try
				{
						if (installed)
						{
							// With no network, an installed plugin opens as it is and the version
							// check is skipped.
							if (!checkNet(MainActivity.this))
							{
								openPlugin(id,packageName,packageName + ".InitActivity");
							} else
							{
								// The local version comes from <id>.txt, or "1.0" if the file
								// can't be read. Local "1.0" against server "1.2" gives 1.2 > 1.0
								// and an update prompt, while an equal or lower server version
								// opens the plugin. A non-numeric version throws
								// NumberFormatException, which is caught below, and nothing opens.
								float ver = Float.parseFloat(getVersion(id));
								float serVer = Float.parseFloat(bean.getVersion());
								Log.i("serVer", serVer+"---"+ver);
								if (serVer > ver)
								{
									showUpdateDialog(bean, id);
								}
								else
								{
									openPlugin(id,packageName,packageName + ".InitActivity");
								}
							}

						}
						else
						{
							// A download URL of "#" marks an entry with no plugin to fetch, so
							// only a toast is shown.
							if(bean.getUrl().equals("#")){
								Toast.makeText(MainActivity.this, "功能尚未开通", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(MainActivity.this, "插件未安装，正在下载...", Toast.LENGTH_SHORT).show();
								// With no network, only the toast above appears and no download
								// starts.
								if (checkNet(MainActivity.this))
								{
									String downloadUrl = bean.getUrl();
									// The file name is the text after the last "/", so
									// ".../apps/foo.apk" is saved as SDCardRoot +
									// "hrb_rail/foo.apk".
									String name = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
									DownloadAsyncTaskProgressDialog task = new DownloadAsyncTaskProgressDialog(
											mProgressDialog);
									task.setdownloadCallbackListener(new DownloadCallbackListener()
									{
										@Override
										public void onComplete(File downloadFile)
										{
											// The server version is recorded before installApk
											// runs, so once the package is installed the next
											// click sees it as current.
											putVersion(bean.getId() + "", bean.getVersion());
											installApk(downloadFile);
										}
									});
									System.out.println(downloadUrl+"-------"+SDCardRoot+RAIL+"/"+name);
									task.execute(
											downloadUrl,
											SDCardRoot + RAIL+ "/" + name);
								}
							}
						}

				} catch (Exception e)
				{
					e.printStackTrace();
				}
				}
			}
			}
			
		});
	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for an absent package; the exception is caught,
	 * info stays null and the result is false.
	 */
	boolean isInstalled(String packageName){
		System.out.println(packageName+"------");
		boolean installed = false;
		PackageInfo info = null;
		try
		{
			info = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		if (info != null)
		{
			installed = true;
		}
		return installed;
	}
	
	void showDownLoadDialog(){
		new AlertDialog.Builder(this).setTitle("下载提示").setMessage("当前程序部分功能需要下载谷歌浏览器，是否下载？")
		.setNeutralButton("下载", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String downloadUrl = "http://portal.example:9223/oa/software/Chrome.apk";
				String name = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
				// Writes "100" to 100.txt in the version-file folder before the download starts.
				putVersion("100", "100");
				DownloadAsyncTaskProgressDialog task = new DownloadAsyncTaskProgressDialog(
						mProgressDialog);
				task.setdownloadCallbackListener(new DownloadCallbackListener()
				{
					@Override
					public void onComplete(File downloadFile)
					{
						// The Chrome download only installs the APK; it records no version on
						// completion.
						installApk(downloadFile);
					}
				});
				task.execute(
						downloadUrl,
						SDCardRoot + RAIL+ "/" + name);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();						
			}
		}).show();
	}

	void showUpdateDialog(final GuildMainBean bean, final int id)
	{
		AlertDialog updateDialog = new AlertDialog.Builder(this).setTitle("更新提示").setMessage("当前版本有最新版本，是否更新？")
				.setNeutralButton("更新", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						final String downloadUrl = bean.getUrl();
						String name = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
						Log.i("--", bean.getId() + "--" + bean.getVersion());
						DownloadAsyncTaskProgressDialog task = new DownloadAsyncTaskProgressDialog(
								mProgressDialog);
						task.setdownloadCallbackListener(new DownloadCallbackListener()
						{

							@Override
							public void onComplete(File downloadFile)
							{
								putVersion(bean.getId() + "", bean.getVersion());
								installApk(downloadFile);

							}
						});
						task.execute(
								downloadUrl,
								SDCardRoot + RAIL + "/" + name);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).show();
				// Applied to the dialog after it is shown, so the back key and outside touches
				// can't dismiss it and only the two buttons close it.
				updateDialog.setCancelable(false);
			    updateDialog.setCanceledOnTouchOutside(false);
	}

	

	/**
	 * The package name is used as the intent action, so the plugin must declare an activity filter
	 * for that action; if none matches, ActivityNotFoundException is caught and a toast is shown.
	 * The id extra tells the plugin which entry launched it.
	 */
	public void openPlugin(int id, String packageName, String className)
	{
		try
		{
			Intent intent = new Intent(packageName);
			intent.putExtra("id", id);
			startActivity(intent);
		}catch (ActivityNotFoundException exception){
			Toast.makeText(this, "插件未安装", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reads SDCardRoot/RAIL/<id>.txt in one go, using available() as the size, and decodes it with
	 * the charset that codetype picks; it returns "1.0" when the file is missing or any step
	 * fails.
	 */
	public String getVersion(int id)
	{
		// 版本号，在sdcard中 文件名id.txt
		String txt = "1.0";
		try
		{
			// 直接通过FileInputStream对象进行读取
			String filename = SDCardRoot + RAIL + "/" + id + ".txt";
			System.out.println("要读取的" + filename);
			FileInputStream fin = new FileInputStream(filename);
			int length = fin.available();

			byte[] buffer = new byte[length];
			fin.read(buffer);

			fin.close();

			String type = codetype(buffer);
			txt = EncodingUtils.getString(buffer, type);
			System.out.println("读取到的" + txt);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return txt;
	}

	/**
	 * Overwrites <id>.txt under RAIL (append is false), creates the folder first and encodes the
	 * text as GB2312; failures are only logged. It is static and reads only static fields.
	 */
	public static void putVersion(String id, String content)
	{
		// 创建文件，用FileOutputStream对象
		try
		{
			new File(SDCardRoot + RAIL).mkdirs();
			FileOutputStream outStream = new FileOutputStream(SDCardRoot + RAIL + "/"
					+ id + ".txt", false);

			OutputStreamWriter writer = new OutputStreamWriter(outStream, "gb2312");
			writer.write(content);
			writer.flush();
			writer.close();// 记得关闭
			outStream.close();

		} catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("write to sdcard for error");

		}

	}
}
