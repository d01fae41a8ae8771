/*
 * Builds Apache HttpClient instances that share one scheme registry, http on port 80 and https on
 * 443. The registry is filled once, when getInstance first creates the singleton; each
 * getHttpsClient call wraps it in a new pooling connection manager.
 */
package com.ralledex.rail.main;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * 创建访问服务器的HttpClient，http与https都可用
 */
public class HttpsClients
{
	private static HttpsClients instance;
	private final SchemeRegistry registry = new SchemeRegistry();

	private HttpsClients()
	{
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		try
		{
			// 证书使用系统默认的信任库
			registry.register(new Scheme("https", 443, new MySSLSockFactory(null, null, null)));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static synchronized HttpsClients getInstance()
	{
		if (instance == null)
		{
			instance = new HttpsClients();
		}
		return instance;
	}

	// 每次返回新的客户端，用完后由调用者关闭
	public HttpClient getHttpsClient()
	{
		return new DefaultHttpClient(new PoolingClientConnectionManager(registry));
	}
}
