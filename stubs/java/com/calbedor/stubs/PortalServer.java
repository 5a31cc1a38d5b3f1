// Stand-in for the portal server, which cannot be had: a small static file server over
// stubs/portal/. The app's URLs (http://m.portal.example/...) stay as they are; the JVM's HTTP
// proxy settings point at this server, which maps each request path to a file.
package com.calbedor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PortalServer {
	/** Starts the server once per JVM and sets http.proxyHost/http.proxyPort; returns its port. */
	public static synchronized int start() throws Exception {
		String port = System.getProperty("portal.port");
		if (port != null) {
			return Integer.parseInt(port);
		}
		final File root = new File("stubs/portal");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				File f = new File(root, ex.getRequestURI().getPath());
				byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
				ex.sendResponseHeaders(f.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		port = String.valueOf(server.getAddress().getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("portal.port", port);
		return server.getAddress().getPort();
	}
}
