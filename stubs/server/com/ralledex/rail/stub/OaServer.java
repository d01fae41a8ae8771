/*
 * Stand-in for the OA/portal server that the app talks to (oa-server.example and portal.example,
 * port 9223), which can't be had here. stubs/hosts points both names at this machine.
 *   /app_oa/.../1.jsp        hands out a new session cookie and remembers it
 *   /app_oa/app/list.json    403 without a cookie it handed out, else stubs/app_oa/app/list.json
 *   /oa/...                  the files under stubs/oa (icons, plug-in packages, software/Chrome.apk)
 */
package com.ralledex.rail.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class OaServer
{
	public static final int PORT = 9223;
	private static final File ROOT = new File("stubs").getAbsoluteFile();
	private static final String COOKIE = "JSESSIONID";
	private static final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private static HttpServer server;

	public static synchronized void start() throws IOException
	{
		if (server != null)
		{
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/app_oa/", OaServer::oa);
		server.createContext("/oa/", exchange -> serve(exchange, new File(ROOT, "oa"),
				exchange.getRequestURI().getPath().substring("/oa/".length())));
		server.setExecutor(Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "oa-stub-server");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	public static synchronized void stop()
	{
		if (server != null)
		{
			server.stop(0);
			server = null;
		}
	}

	private static void oa(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/1.jsp"))
		{
			String session = UUID.randomUUID().toString();
			sessions.add(session);
			exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/");
			send(exchange, 200, "text/html; charset=UTF-8", "<html><body>ok</body></html>".getBytes("UTF-8"));
		} else if (path.equals("/app_oa/app/list.json") && !hasSession(exchange))
		{
			send(exchange, 403, "text/plain", "forbidden".getBytes("UTF-8"));
		} else
		{
			serve(exchange, new File(ROOT, "app_oa"), path.substring("/app_oa/".length()));
		}
	}

	private static boolean hasSession(HttpExchange exchange)
	{
		for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of()))
		{
			for (String cookie : header.split(";"))
			{
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(COOKIE) && sessions.contains(pair[1]))
				{
					return true;
				}
			}
		}
		return false;
	}

	private static void serve(HttpExchange exchange, File folder, String relative) throws IOException
	{
		File file = new File(folder, relative).getCanonicalFile();
		if (!file.toPath().startsWith(folder.getCanonicalFile().toPath()) || !file.isFile())
		{
			send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		String type = Files.probeContentType(file.toPath());
		if (file.getName().endsWith(".json"))
		{
			type = "application/json; charset=UTF-8";
		}
		send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
