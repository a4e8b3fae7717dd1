/*
 * Tests the deployed web application's own jobs through the shared embedded server: serving site
 * pages with rewritten links, sessions kept by cookie, and the status page. Each test uses its own
 * CookieManager, so no session leaks between tests, and session counts are read from the status
 * page before and after requests.
 */
package com.galnozo.fpjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/** The started program's own jobs: site pages, sessions and the status page. */
public class WebAppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		WebAppServer.start();
	}

	@Test
	public void servesSitePagesAndRewritesLinks() throws Exception {
		CookieManager cookies = new CookieManager();
		String index = WebAppServer.get("command=getpage&page=index", cookies);
		assertTrue(index, index.contains("fpjava index"));
		assertTrue(index, index.contains("command=getpage&page=second"));
		// The plain href to second.htm must have been rewritten into the getpage command link
		// checked above.
		assertFalse(index, index.contains("href=\"second.htm\""));
		String second = WebAppServer.get("command=getpage&page=second", cookies);
		assertTrue(second, second.contains("fpjava second page"));
		String missing = WebAppServer.get("command=getpage&page=nosuchpage", cookies);
		assertTrue(missing, missing.contains("Unable to load Page : nosuchpage"));
		// A page name that climbs out of the site directory is refused with "Invalid URL", not
		// served.
		String outside = WebAppServer.get("command=getpage&page=../pom", cookies);
		assertTrue(outside, outside.contains("Invalid URL"));
	}

	@Test
	public void loginOpensSessionThatServesLaterCommands() throws Exception {
		CookieManager cookies = new CookieManager();
		String login = WebAppServer.get("command=LOGIN&type=WEB", cookies);
		assertTrue(login, login.contains("fpjava session"));
		// The login must set a cookie, otherwise the later requests with this manager would not
		// reach the same session.
		assertFalse(cookies.getCookieStore().getCookies().isEmpty());
		int sessions = sessionsToDate();
		// Sending the login cookie reuses the session, so the count stays the same; a fresh cookie
		// manager opens one more session.
		String page = WebAppServer.get("command=getpage&page=second", cookies);
		assertTrue(page, page.contains("fpjava second page"));
		// These equalities hold only if the status requests made by sessionsToDate add no session.
		assertEquals(sessions, sessionsToDate());
		String fresh = WebAppServer.get("command=getpage&page=second", new CookieManager());
		assertTrue(fresh, fresh.contains("fpjava second page"));
		assertEquals(sessions + 1, sessionsToDate());
		// An empty sessSuffix still opens a new session and serves the page.
		String emptySuffix = WebAppServer.get("command=getpage&page=second&sessSuffix=", new CookieManager());
		assertTrue(emptySuffix, emptySuffix.contains("fpjava second page"));
		assertEquals(sessions + 2, sessionsToDate());
	}

	private static int sessionsToDate() throws Exception {
		// \D* skips the markup between the label and the figure, so "Sessions to Date</td><td>12"
		// yields 12.
		Matcher m = Pattern.compile("Sessions to Date\\D*(\\d+)").matcher(WebAppServer.get("command=status", new CookieManager()));
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void statusPageShowsFiguresAndToolsWithPassword() throws Exception {
		CookieManager cookies = new CookieManager();
		String status = WebAppServer.get("command=status", cookies);
		assertTrue(status, status.startsWith("200"));
		assertTrue(status, status.contains("Application Up Time"));
		assertTrue(status, status.contains("Total Hits"));
		assertTrue(status, status.contains("Current Sessions"));
		assertTrue(status, status.contains("In Use"));
		// Without the password the tool links such as garbagecollect are absent, and the same
		// cookies with the password show them.
		assertFalse(status, status.contains("statuscommand=garbagecollect"));
		String tools = WebAppServer.get("command=status&password=fpstatus", cookies);
		assertTrue(tools, tools.contains("statuscommand=garbagecollect"));
		// The ping command needs no password and still answers with the status figures.
		String ping = WebAppServer.get("command=status&statuscommand=ping", cookies);
		assertTrue(ping, ping.startsWith("200") && ping.contains("Application Up Time"));
	}
}
