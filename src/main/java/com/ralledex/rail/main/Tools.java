/*
 * Lazy singleton that checks whether the com.android.chrome package is installed; getInstance does
 * not use its context argument.
 */
package com.ralledex.rail.main;

import android.content.Context;
import android.content.pm.PackageManager;

public class Tools
{
	private static Tools instance;

	public static synchronized Tools getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new Tools();
		}
		return instance;
	}

	// 是否安装了谷歌浏览器
	public boolean isChromeInstalled(Context context)
	{
		try
		{
			// getPackageInfo throws NameNotFoundException for an absent package, which turns into
			// false.
			context.getPackageManager().getPackageInfo("com.android.chrome", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
