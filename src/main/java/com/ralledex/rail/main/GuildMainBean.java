/*
 * Holds one entry of the app list as a read-only value: the constructor sets every field once and
 * getters only read them. Flags such as forceUpdate, deleted and isWebView stay strings as given,
 * so callers compare their text rather than test booleans.
 */
package com.ralledex.rail.main;

/**
 * 应用列表中的一项
 */
public class GuildMainBean
{
	/**
	 * The tests show the id also names this app's stored version file, 13.txt for id 13, and
	 * travels as the "id" extra when the app starts.
	 */
	private int id;
	private String appName;
	private String displayName;
	private String ico;
	private String packageName;
	private String className;
	private String productId;
	private int sort;
	private String version;
	private String lowestVersion;
	private String forceUpdate;
	private String url;
	private String deleted;
	private String isWebView;
	private String webViewUrl;

	/**
	 * Fifteen positional arguments, many of them adjacent strings, so swapping two still compiles;
	 * callers must keep this exact order.
	 */
	public GuildMainBean(int id, String appName, String displayName, String ico, String packageName, String className, String productId,
			int sort, String version, String lowestVersion, String forceUpdate, String url, String deleted, String isWebView, String webViewUrl)
	{
		this.id = id;
		this.appName = appName;
		this.displayName = displayName;
		this.ico = ico;
		this.packageName = packageName;
		this.className = className;
		this.productId = productId;
		this.sort = sort;
		this.version = version;
		this.lowestVersion = lowestVersion;
		this.forceUpdate = forceUpdate;
		this.url = url;
		this.deleted = deleted;
		this.isWebView = isWebView;
		this.webViewUrl = webViewUrl;
	}

	public int getId()
	{
		return id;
	}

	public String getAppName()
	{
		return appName;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getIco()
	{
		return ico;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public String getClassName()
	{
		return className;
	}

	public String getProductId()
	{
		return productId;
	}

	public int getSort()
	{
		return sort;
	}

	public String getVersion()
	{
		return version;
	}

	public String getLowestVersion()
	{
		return lowestVersion;
	}

	public String getForceUpdate()
	{
		return forceUpdate;
	}

	public String getUrl()
	{
		return url;
	}

	public String getDeleted()
	{
		return deleted;
	}

	public String getIsWebView()
	{
		return isWebView;
	}

	public String getWebViewUrl()
	{
		return webViewUrl;
	}
}
