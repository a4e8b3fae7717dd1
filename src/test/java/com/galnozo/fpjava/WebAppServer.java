package com.galnozo.fpjava;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.WebAppContext;

import com.galnozo.fpjava.ui.web.UIservlet;

/**
 * The shipped deployment (src/main/webapp/WEB-INF/web.xml) in an embedded Jetty on a free
 * loopback port, run from the repository root as mvn jetty:run runs it.
 */
public class WebAppServer {
	/**
	 * One server is shared by every test class in the JVM; start() only builds it once.
	 */
	private static Server server;
	private static int port;

	public static synchronized void start() throws Exception {
		// Later calls are no-ops, so each test class may call start() in @BeforeClass.
		if (server != null) return;
		new java.io.File("logs").mkdirs();  // stdout/stderr and statistics directory (README)
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		// Port 0 picks a free port; the real number is read after start().
		connector.setPort(0);
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/fpjava");
		// Parent-first loading makes the webapp use the test class path classes, so tests reach
		// the same statics (servlet(), UIservlet.flushLogs).
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		port = connector.getLocalPort();
	}

	/** Adds a started https connector on a free loopback port (PKCS12 key store made for the run) */
	public static ServerConnector addHttps(String keyStore, String password) throws Exception {
		// Needs start() to have run first, since server must not be null.
		SslContextFactory.Server ssl = new SslContextFactory.Server();
		ssl.setKeyStorePath(keyStore);
		ssl.setKeyStorePassword(password);
		ServerConnector https = new ServerConnector(server, ssl);
		https.setHost("127.0.0.1");
		server.addConnector(https);
		// The server is already running, so the new connector is started on its own.
		https.start();
		return https;
	}

	public static int port() {
		return port;
	}

	/** GET /fpjava/UIservlet?query; cookies (the HTTP session) are kept in the given manager */
	public static String get(String query, CookieManager cookies) throws Exception {
		return request(query, null, cookies);
	}

	/** POST the url-encoded form to /fpjava/UIservlet, as a browser sends a form */
	public static String post(String form, CookieManager cookies) throws Exception {
		return request("", form, cookies);
	}

	private static String request(String query, String form, CookieManager cookies) throws Exception {
		URL url = new URL("http://127.0.0.1:" + port + "/fpjava/UIservlet?" + query);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		String cookie = cookies.getCookieStore().getCookies().stream()
				.map(Object::toString).reduce((a, b) -> a + "; " + b).orElse(null);
		if (cookie != null) con.setRequestProperty("Cookie", cookie);
		// Redirects are not followed, so callers see the 3xx answer itself.
		con.setInstanceFollowRedirects(false);
		if (form != null) {
			con.setDoOutput(true);
			con.getOutputStream().write(form.getBytes("UTF-8"));
		}
		// getHeaderFields sends the request. Any Set-Cookie is kept for the next call with the
		// same manager.
		cookies.put(url.toURI(), con.getHeaderFields());
		// Answers of 400 and above are read from the error stream, which may be null, hence the
		// check below.
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) in.transferTo(out);
		// The status code is the first line, so callers test startsWith("200") and skip rows[0].
		return con.getResponseCode() + "\n" + out.toString("UTF-8");
	}

	/** GET like get(), for a file answer: the body's bytes, and the Content-Disposition header in disposition[0] */
	public static byte[] getBytes(String query, CookieManager cookies, String[] disposition) throws Exception {
		URL url = new URL("http://127.0.0.1:" + port + "/fpjava/UIservlet?" + query);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		cookies.getCookieStore().getCookies().stream().map(Object::toString).reduce((a, b) -> a + "; " + b)
				.ifPresent(c -> con.setRequestProperty("Cookie", c));
		// The header is read before the body. getInputStream throws on an error answer.
		disposition[0] = con.getHeaderField("Content-Disposition");
		return con.getInputStream().readAllBytes();
	}

	/** The UIservlet the server runs (e.g. for its non-browser sessions) */
	public static UIservlet servlet() throws Exception {
		javax.servlet.Servlet s = ((WebAppContext) server.getHandler()).getServletHandler().getServlet("UIservlet").getServlet();
		// Jetty may hand back a wrapper around the servlet; it is unwrapped to reach UIservlet.
		return (UIservlet) (s instanceof ServletHolder.Wrapper ? ((ServletHolder.Wrapper) s).getWrapped() : s);
	}
}
