/*
 * Downloads one URL to a file off the UI thread while the given dialog shows the percentage done,
 * then passes the saved file to the listener. The listener must be set before the task ends, since
 * onPostExecute reads it only then. Any failure ends with the dialog dismissed and no callback, so
 * callers learn of a failure only by silence.
 */
package com.ralledex.rail.main;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 后台下载文件，下载时显示进度，完成后交给回调
 * execute(下载地址, 保存路径)
 */
public class DownloadAsyncTaskProgressDialog extends AsyncTask<String, Integer, File>
{
	private ProgressDialog progressDialog;
	private DownloadCallbackListener downloadCallbackListener;

	public DownloadAsyncTaskProgressDialog(ProgressDialog progressDialog)
	{
		this.progressDialog = progressDialog;
	}

	public void setdownloadCallbackListener(DownloadCallbackListener listener)
	{
		this.downloadCallbackListener = listener;
	}

	@Override
	protected void onPreExecute()
	{
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.show();
	}

	@Override
	protected File doInBackground(String... params)
	{
		File file = new File(params[1]);
		// params[1] must have a parent folder, since getParentFile() is used without a null check;
		// missing folders are created.
		file.getParentFile().mkdirs();
		// Each task gets its own client, and its connection manager is shut down in finally on
		// every path.
		HttpClient httpClient = HttpsClients.getInstance().getHttpsClient();
		try
		{
			HttpResponse response = httpClient.execute(new HttpGet(params[0]));
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			{
				return null;
			}
			HttpEntity entity = response.getEntity();
			long total = entity.getContentLength();
			try (InputStream is = entity.getContent(); FileOutputStream fos = new FileOutputStream(file))
			{
				byte[] buffer = new byte[4096];
				long done = 0;
				int len;
				while ((len = is.read(buffer)) != -1)
				{
					fos.write(buffer, 0, len);
					done += len;
					// Content length is -1 when the server sends none, and the bar then stays at
					// 0; 2048 of 8192 bytes publishes 25.
					if (total > 0)
					{
						publishProgress((int) (done * 100 / total));
					}
				}
			}
			return file;
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		} finally
		{
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File file)
	{
		// The isShowing check keeps the dialog from being dismissed a second time.
		if (progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		if (file != null && downloadCallbackListener != null)
		{
			downloadCallbackListener.onComplete(file);
		}
	}
}
