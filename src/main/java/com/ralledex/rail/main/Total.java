/*
 * The helpers keep no state of their own, so subclasses may call them in any order;
 * mProgressDialog is only declared here for subclasses to set and use.
 */
package com.ralledex.rail.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;

/**
 * 界面基类：网络检查、文件编码判断与安装APK
 */
public class Total extends Activity
{
	protected ProgressDialog mProgressDialog;

	// 是否有可用的网络连接
	public boolean checkNet(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so that case also reads as
		// offline.
		return info != null && info.isConnected();
	}

	// 按字节顺序标记判断文本的编码，没有标记时为putVersion写入的gb2312
	public String codetype(byte[] head)
	{
		// All three bytes EF BB BF are needed; a one-byte array holding only EF falls through to
		// GB2312.
		if (head.length >= 3 && head[0] == (byte) 0xEF && head[1] == (byte) 0xBB
				&& head[2] == (byte) 0xBF)
		{
			return "UTF-8";
		}
		// UTF-16的解码器按标记确定字节序并去掉标记
		if (head.length >= 2 && (head[0] == (byte) 0xFE && head[1] == (byte) 0xFF
				|| head[0] == (byte) 0xFF && head[1] == (byte) 0xFE))
		{
			return "UTF-16";
		}
		return "GB2312";
	}

	// 打开系统的安装界面
	public void installApk(File file)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
