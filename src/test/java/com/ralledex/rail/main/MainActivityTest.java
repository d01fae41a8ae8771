/*
 * Drives MainActivity end to end against the stub server. Each test resets the host and waits
 * until the grid is filled, then taps cells and checks the activities, dialogs, toasts and files
 * that follow. Robolectric only records started activities; getNextStartedActivity reads and
 * consumes them. Downloads run in the background, so their results are awaited with Host.waitFor.
 */
package com.ralledex.rail.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralledex.rail.Host;
import com.ralledex.rail.hrb.main.R;
import com.ralledex.rail.hrb.main.WebActivity;
import com.ralledex.rail.stub.OaServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/**
	 * MIME type the installer intent must carry, the same one Total.installApk sets.
	 */
	private static final String APK = "application/vnd.android.package-archive";
	private MainActivity activity;

	@Before
	public void setUp() throws Exception
	{
		Host.reset();
		activity = Host.startMain();
	}

	@Test
	public void showsTheListedAppsInSortOrderAndDropsTheLoadingDialog()
	{
		GridView grid = Host.grid(activity);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
		{
			names.add(((GuildMainBean) grid.getAdapter().getItem(i)).getDisplayName());
		}
		// These labels belong to ids 13, 11, 14 and 12, the order selectData also returns.
		assertEquals(Arrays.asList("通讯录", "公文处理", "会议", "邮件"), names);
		// The loading dialog is the first dialog shown at startup; by now it must be dismissed.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("正在加载数据", shadowOf(loading).getMessage().toString());
		assertFalse(loading.isShowing());
	}

	@Test
	public void listThatCannotBeFetchedDropsTheLoadingDialogAndSaysSo() throws Exception
	{
		// With the server down, a second MainActivity is built; its list request fails, and the
		// test waits for its dialog to close.
		OaServer.stop();
		Robolectric.buildActivity(MainActivity.class).setup();
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("加载数据失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachCellShowsItsIconFromTheServer() throws Exception
	{
		GridView grid = Host.grid(activity);
		// Every item must have a laid-out child, or its icon could not be checked by position.
		assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
		for (int i = 0; i < grid.getChildCount(); i++)
		{
			final ImageView icon = grid.getChildAt(i).findViewById(R.id.ItemImage);
			Host.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
			Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
			String ico = ((GuildMainBean) grid.getAdapter().getItem(i)).getIco();
			// The served file is the ico path with its mapping/ddsg/ prefix removed; one matching
			// pixel shows the bitmap was decoded from that file.
			File served = new File("stubs/oa", ico.replace("mapping/ddsg/", ""));
			assertEquals(ImageIO.read(served).getRGB(5, 5), shown.getPixel(5, 5));
		}
	}

	@Test
	public void closeButtonFinishes()
	{
		activity.findViewById(R.id.imageView1).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void httpWebAppOpensInWebActivity()
	{
		Host.tap(activity, "公文处理");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		// The recorded intent is replayed into a real WebActivity to check that it reads the
		// appName and url extras.
		WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		assertEquals("公文处理", web.getTitle().toString());
		WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://portal.example:9223/oa/web/index.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void httpsWebAppOpensChromeWhenInstalled()
	{
		install("com.android.chrome");
		Host.tap(activity, "邮件");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// With the package installed, the https entry goes straight to that package's component,
		// with the page as the data.
		assertEquals(new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"),
				intent.getComponent());
		assertEquals(Uri.parse("https://portal.example/mail/"), intent.getData());
	}

	@Test
	public void httpsWebAppWithoutChromeOffersItsDownload() throws Exception
	{
		Host.tap(activity, "邮件");
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下载提示", shadowOf(offer).getTitle().toString());
		// The negative button closes the offer and starts nothing; on the second tap, the neutral
		// button starts the download.
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> !offer.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		Host.tap(activity, "邮件");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertInstallerOpensOn(served("software/Chrome.apk"), "Chrome.apk");
	}

	@Test
	public void pluginWithoutPackageIsNotOpenYet()
	{
		Host.tap(activity, "会议");
		// An entry with nothing to launch only shows this toast and starts no activity.
		assertEquals("功能尚未开通", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void missingPluginIsDownloadedAndInstalled() throws Exception
	{
		Host.tap(activity, "通讯录");
		// Tapping a plugin that is not installed shows a toast and keeps a progress dialog up
		// while the package downloads.
		assertEquals("插件未安装，正在下载...", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertInstallerOpensOn(served("plugins/contacts.apk"), "contacts.apk");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// After the install hand-off, the id's version file holds the server's version and is read
		// back as GB2312.
		assertEquals("1.2", new String(Files.readAllBytes(rail("13.txt").toPath()), "GB2312"));
	}

	@Test
	public void installedPluginWithNewerVersionOffersTheUpdate() throws Exception
	{
		install("com.ralledex.rail.contacts");
		// Records an older installed version, so the tap finds the server's newer one and offers
		// an update.
		MainActivity.putVersion("13", "1.0");
		Host.tap(activity, "通讯录");
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更新提示", shadowOf(update).getTitle().toString());
		update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> !update.isShowing());

		// a download that fails records nothing, so the update is offered again
		OaServer.stop();
		Host.tap(activity, "通讯录");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// Once the progress dialog closes, the failed download is over: no installer started and
		// the stored version is unchanged.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("1.0", activity.getVersion(13));
		// Restarting the server lets the third tap download the package and record the new
		// version.
		OaServer.start();

		Host.tap(activity, "通讯录");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertInstallerOpensOn(served("plugins/contacts.apk"), "contacts.apk");
		assertEquals("1.2", activity.getVersion(13));
	}

	@Test
	public void installedPluginUpToDateStarts()
	{
		install("com.ralledex.rail.contacts");
		// Equal stored and server versions skip the offer; the plugin starts with its package name
		// as the action and the id as an extra.
		MainActivity.putVersion("13", "1.2");
		Host.tap(activity, "通讯录");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.ralledex.rail.contacts", intent.getAction());
		assertEquals(13, intent.getIntExtra("id", 0));
	}

	@Test
	public void offlinePluginStartsWithoutUpdateCheckOrToastsWhenNothingHandlesIt()
	{
		install("com.ralledex.rail.contacts");
		MainActivity.putVersion("13", "1.0");
		ConnectivityManager connectivity = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes checkNet report offline, so no update is offered despite the
		// older version.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// With checkActivities on, startActivity throws when nothing handles the intent, and
		// MainActivity answers with the toast below.
		shadowOf(activity.getApplication()).checkActivities(true);
		Host.tap(activity, "通讯录");
		assertEquals("插件未安装", ShadowToast.getTextOfLatestToast());
		// The latest alert dialog is still the startup ProgressDialog, which shows that no update
		// offer appeared.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void codetypeTellsTheCharsetByByteOrderMark()
	{
		assertEquals("UTF-8", activity.codetype(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, '1'}));
		assertEquals("UTF-16", activity.codetype(new byte[] {(byte) 0xFE, (byte) 0xFF, 0, '1'}));
		assertEquals("UTF-16", activity.codetype(new byte[] {(byte) 0xFF, (byte) 0xFE, '1', 0}));
		assertEquals("GB2312", activity.codetype("1.2".getBytes()));
		// Plain text without a mark and a mark cut short to one byte both give GB2312.
		assertEquals("GB2312", activity.codetype(new byte[] {(byte) 0xEF}));
	}

	private void install(String packageName)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	private static File rail(String name)
	{
		// SDCardRoot plus RAIL is the folder where downloads and version files are saved.
		return new File(MainActivity.SDCardRoot + MainActivity.RAIL, name);
	}

	private static byte[] served(String path) throws Exception
	{
		return Files.readAllBytes(new File("stubs/oa", path).toPath());
	}

	private void assertInstallerOpensOn(byte[] expected, String name) throws Exception
	{
		// Waits until the background download has started an activity, then checks that it is the
		// installer opened on the saved file and that the file's bytes equal the served ones.
		Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(APK, install.getType());
		assertEquals(Uri.fromFile(rail(name)), install.getData());
		assertArrayEquals(expected, Files.readAllBytes(rail(name).toPath()));
	}
}
