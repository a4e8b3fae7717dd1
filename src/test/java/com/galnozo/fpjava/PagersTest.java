/*
 * Checks paging end to end against local receivers: an HTTP server from PagerGateway writes each
 * page it receives as a line of the record file, and GreenMail takes mail over SMTP. startGateways
 * points this JVM's proxy and SMTP port properties at them, so the web application's pagers reach
 * them too, and stopGateways puts the old values back. Programs started in their own JVM get the
 * same settings as -D options. Since the file and mailbox persist across the class, tests count
 * record lines or mails before and after. The pinger tests add an https connector to the shared
 * web server and write a uiping.ini in a temporary folder.
 */
package com.galnozo.fpjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;

import javax.mail.internet.MimeMessage;

import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.galnozo.fpjava.ui.UIsession;
import com.galnozo.fpjava.ui.web.UIservletPingerStarter;
import com.galnozo.fpjava.util.NextelPager;
import com.galnozo.fpjava.util.PageMartPage;
import com.galnozo.fpjava.util.PageNetPage;
import com.galnozo.fpjava.util.Pager;
import com.galnozo.fpjava.util.PagerFactory;
import com.galnozo.fpjava.util.TMobilePager;
import com.galnozo.fpjava.util.VerizonPager;
import com.galnozo.pagergateway.PagerGateway;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sun.net.httpserver.HttpServer;

/**
 * The pagers (through the stand-in carrier gateway and GreenMail), the servlet's pager tools and the
 * pinger (README, Pagers and the pinger).
 */
public class PagersTest {
	/**
	 * Query prefix of the servlet's status tools; the tool name is appended.
	 */
	private static final String TOOLS = "command=status&password=fpstatus&statuscommand=";
	private static final String[] PROPS = {"http.proxyHost", "http.proxyPort", "mail.smtp.port"};
	/**
	 * Parallel to PROPS: the value each property had before the class ran, or null when it was
	 * unset.
	 */
	private static String[] saved = new String[PROPS.length];
	private static HttpServer gateway;
	private static File record;
	private static GreenMail mail;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startGateways() throws Exception {
		record = File.createTempFile("h13-pages", ".txt");
		gateway = PagerGateway.start(0, record);
		// dynamicPort lets GreenMail pick a free SMTP port, which is read back below.
		mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		// the JVM's standard proxy setting sends the carriers' http URLs to the stand-in (for the servlet's pagers),
		// and Mailer's sessions take the SMTP port from the system properties
		String[] values = {"127.0.0.1", "" + gateway.getAddress().getPort(), "" + mail.getSmtp().getPort()};
		for (int i = 0; i < PROPS.length; i++) {
			saved[i] = System.getProperty(PROPS[i]);
			System.setProperty(PROPS[i], values[i]);
		}
	}

	@AfterClass
	public static void stopGateways() {
		for (int i = 0; i < PROPS.length; i++) {
			// System.setProperty rejects a null value, so a property that was unset is cleared
			// instead.
			if (saved[i] == null) System.clearProperty(PROPS[i]);
			else System.setProperty(PROPS[i], saved[i]);
		}
		gateway.stop(0);
		mail.stop();
		record.delete();
	}

	private static List<String> pages() throws Exception {
		return Files.readAllLines(record.toPath());
	}

	private static long pagesStarting(String start) throws Exception {
		// Counts record lines with this prefix. Tests compare counts before and after because
		// lines from earlier tests remain.
		return pages().stream().filter(l -> l.startsWith(start)).count();
	}

	private static List<String> mailsTo(String to) throws Exception {
		List<String> bodies = new ArrayList<>();
		for (MimeMessage m : mail.getReceivedMessages()) {
			// Only the first recipient is compared. Each entry reads subject, colon, trimmed body,
			// so a mail without a subject gives "null: ...".
			if (m.getAllRecipients()[0].toString().equals(to)) bodies.add(m.getSubject() + ": " + GreenMailUtil.getBody(m).trim());
		}
		return bodies;
	}

	private static void waitFor(Callable<Boolean> done, String what) throws Exception {
		// Polls up to 300 times, 100 ms apart (about 30 seconds), then asserts once more so that a
		// timeout fails with the given description.
		for (int i = 0; i < 300 && !done.call(); i++) Thread.sleep(100);
		assertTrue(what, done.call());
	}

	/** Starts a program's main in its own JVM, as a user would, with the proxy and mail settings of the README */
	private static Process start(File dir, Class<?> main, String... args) throws Exception {
		// System properties set in this JVM do not reach a child JVM, so the proxy and SMTP
		// settings are passed as -D options. Output goes to dir/<simple class name>.out.
		return MainRunner.start(dir, new File(dir, main.getSimpleName() + ".out"), Arrays.asList("-Dhttp.proxyHost=127.0.0.1",
				"-Dhttp.proxyPort=" + gateway.getAddress().getPort(), "-Dmail.smtp.port=" + mail.getSmtp().getPort()), main.getName(), args);
	}

	@Test
	public void eachPagerMainSendsAPage() throws Exception {
		File dir = tmp.getRoot();
		// All five programs are started before any is waited for, so they run at once; each must
		// exit with 0.
		for (Process p : Arrays.asList(start(dir, NextelPager.class, "5551230001", "Server down"),
				start(dir, PageMartPage.class, "5551230002", "Server down"),
				start(dir, PageNetPage.class, "5551230003", "5551230099", "Server down"),
				start(dir, VerizonPager.class, "5551230004", "fpjava"),
				start(dir, TMobilePager.class, "5551230005", "fpjava@localhost"))) {
			assertEquals(0, p.waitFor());
		}
		List<String> pages = pages();
		assertTrue(pages.toString(), pages.contains("www.nextel.com pin=5551230001 message=Server down"));
		// This record shows the message with underscores in place of spaces.
		assertTrue(pages.toString(), pages.contains("www2.pagemart.com pin=5551230002 message=Server_down"));
		assertTrue(pages.toString(), pages.contains("www.pagenet.net pin=5551230003 message=Server down"));
		// For the last two programs, the recorded text is Test Page rather than their second
		// argument.
		assertTrue(pages.toString(), pages.contains("www.vtext.com pin=5551230004 message=Test Page"));
		assertTrue(mailsTo("5551230005@tmomail.net").toString(), mailsTo("5551230005@tmomail.net").contains("null: Test Page"));
	}

	@Test
	public void emptyMessageSendsNoPage() throws Exception {
		long before = pagesStarting("www.nextel.com pin=5551230007 ");
		// An empty message must add no record line for this pin.
		new NextelPager("5551230007").page("");
		assertEquals(before, pagesStarting("www.nextel.com pin=5551230007 "));
	}

	@Test
	public void pagerSpecsAreParsed() throws Exception {
		// UIsession's pagers file and Pinger's pager.<p>: the class (in util unless named in full) and its arguments
		assertEquals("Nextel PIN[5551230001]", PagerFactory.createPager("NextelPager 5551230001").toString());
		assertEquals("PageMart PIN[5551230002]", PagerFactory.createPager("com.galnozo.fpjava.util.PageMartPage,5551230002").toString());
		// Jcron's PAGER line and JavaMailCommand's Pager property hand over their tokens
		assertTrue(PagerFactory.createPager(new StringTokenizer("TMobilePager,5551230005,me@localhost,30,127.0.0.1", ",")) instanceof TMobilePager);
		// UIservlet's PageMart and nextel init-params: class and parameter apart
		assertEquals("Email Pager[ops@localhost]", PagerFactory.createPager("EmailPager", "ops@localhost me@localhost").toString());
		// an unknown kind, a missing argument, a number that is none: no pager
		assertNull(PagerFactory.createPager("SmokeSignalPager 5551230001"));
		assertNull(PagerFactory.createPager("NextelPager"));
		assertNull(PagerFactory.createPager("TMobilePager 5551230005 me@localhost soon 127.0.0.1"));
		File file = tmp.newFile("pagers");
		// The comment line, the blank line and the unknown class are skipped, leaving two pagers
		// in file order.
		Files.write(file.toPath(), Arrays.asList("# on call", "", "NextelPager 5551230001", "SmokeSignalPager 1",
				"EmailPager ops@localhost me@localhost"));
		Pager[] pagers = PagerFactory.createPagers(file.getPath());
		assertEquals(2, pagers.length);
		assertTrue(pagers[1].toString().equals("Email Pager[ops@localhost]"));
		// A missing file gives null, not an empty array.
		assertNull(PagerFactory.createPagers(new File(tmp.getRoot(), "none").getPath()));
	}

	@Test
	public void statusToolsTestSuspendAndEnableThePagers() throws Exception {
		WebAppServer.start();
		// The servlet's pager count comes from its pagers file; the tool page below must report
		// that many pages sent.
		int pagers = UIsession.getPagerStatus();  // conf/pagers, named by web.xml's init-param pagers
		assertTrue("" + pagers, pagers >= 6);
		String nextel = "www.nextel.com pin=5551230001 message=";
		long before = pages().stream().filter(l -> l.startsWith(nextel) && l.contains("Pager Test")).count();
		CookieManager cookies = new CookieManager();
		String page = WebAppServer.get(TOOLS + "pagertest", cookies);
		assertTrue(page, page.contains(pagers + " Test Pages Sent"));
		// One test page reaches each pager, so exactly one new matching record appears per
		// pagertest.
		assertEquals(before + 1, pages().stream().filter(l -> l.startsWith(nextel) && l.contains("Pager Test")).count());
		assertTrue(mailsTo("ops@localhost").toString(), mailsTo("ops@localhost").stream().anyMatch(m -> m.contains("Pager Test")));
		assertTrue(WebAppServer.get(TOOLS + "suspendpagers", cookies).contains("Pagers Disabled"));
		// While pagers are suspended, pagertest sends nothing and the record count stays the same.
		assertTrue(WebAppServer.get(TOOLS + "pagertest", cookies).contains("0 Test Pages Sent"));
		assertEquals(before + 1, pages().stream().filter(l -> l.startsWith(nextel) && l.contains("Pager Test")).count());
		assertTrue(WebAppServer.get(TOOLS + "enablepagers", cookies).contains("Pagers Enabled"));
		assertTrue(WebAppServer.get(TOOLS + "pagertest", cookies).contains(pagers + " Test Pages Sent"));
		// Enabling restores sending, and a second test page brings the count to before + 2.
		assertEquals(before + 2, pages().stream().filter(l -> l.startsWith(nextel) && l.contains("Pager Test")).count());
	}

	@Test
	public void reportedErrorPagesEveryPager() throws Exception {
		WebAppServer.start();
		WebAppServer.servlet().createNonBrowserSession().reportError("Lost the database");
		// reportError pages every configured pager once, and the error text ends both the page and
		// the mail.
		assertEquals(1, pages().stream().filter(l -> l.startsWith("www.nextel.com pin=5551230001 message=") && l.endsWith(":Lost the database")).count());
		assertTrue(mailsTo("ops@localhost").toString(), mailsTo("ops@localhost").stream().anyMatch(m -> m.endsWith(":Lost the database")));
	}

	/** Serves the web application over https too and writes dir/uiping.ini: ping it every second, page pin and mail who@localhost after one miss */
	private static ServerConnector httpsAndPingIni(File dir, String pin, String who) throws Exception {
		WebAppServer.start();
		// keytool makes a one-day, self-signed RSA key in a PKCS12 store in dir for the https
		// connector.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "jetty",
				"-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "1", "-storetype", "PKCS12",
				"-keystore", new File(dir, "https.p12").getPath(), "-storepass", "changeit").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		// The connector's local port is written into the ini so the pinger pings this server.
		ServerConnector https = WebAppServer.addHttps(new File(dir, "https.p12").getPath(), "changeit");
		// The ini names one host, fpjava, with two pagers, each defined by a pager.<name> line in
		// the spec format PagerFactory parses.
		Files.write(new File(dir, "uiping.ini").toPath(), Arrays.asList("hosts=fpjava", "emailFrom=pinger@localhost",
				"fpjava.address=127.0.0.1:" + https.getLocalPort(), "fpjava.zone=fpjava", "fpjava.alias=UIservlet",
				"fpjava.directory=ping", "fpjava.interval=1", "fpjava.pageafter=1", "fpjava.repeat=1000",
				"fpjava.pagers=nextel,ops", "fpjava.email=" + who + "@localhost", "pager.nextel=NextelPager " + pin,
				"pager.ops=EmailPager " + who + "-ops@localhost pinger@localhost"));
		return https;
	}

	@Test
	public void pingerLogsPingsThenPagesAndMailsAfterMisses() throws Exception {
		File dir = tmp.getRoot();
		ServerConnector https = httpsAndPingIni(dir, "5551239001", "oncall");
		File out = new File(dir, "UIservletPingerStarter.out");
		Process pinger = start(dir, UIservletPingerStarter.class);
		try {
			// The first good ping for this port must appear in the pinger's output before the
			// server is stopped.
			waitFor(() -> new String(Files.readAllBytes(out.toPath())).contains("127.0.0.1:" + https.getLocalPort() + " Ping OK"), "pings logged");
			assertTrue(new File(dir, "ping").isDirectory());
			https.stop();  // the program stops answering
			// Once the connector stops, pings fail. Each test uses its own pin, so the two pinger
			// tests cannot count each other's pages.
			waitFor(() -> pagesStarting("www.nextel.com pin=5551239001 message=fpjava Ping Error fpjava Failing to Respond to Pings") == 1, "paged");
			waitFor(() -> mailsTo("oncall@localhost").size() == 1 && mailsTo("oncall-ops@localhost").size() == 1, "mailed");
			assertTrue(mailsTo("oncall@localhost").get(0), mailsTo("oncall@localhost").get(0).startsWith("Pinger Notification: fpjava Ping Error"));
		} finally {
			// The child JVM is killed in every case so it does not keep pinging after the test.
			pinger.destroyForcibly();
		}
	}

	@Test
	public void pingerTestMarkerIsAPingErrorUntilTheTestEnds() throws Exception {
		File dir = tmp.getRoot();
		ServerConnector https = httpsAndPingIni(dir, "5551239002", "pingertest");
		CookieManager cookies = new CookieManager();
		Process pinger = null;
		try {
			// The test marker is set before the pinger starts, so its first ping already reports
			// Ping Test as an error.
			assertTrue(WebAppServer.get(TOOLS + "pingertest", cookies).contains("Pinger Test Started"));
			pinger = start(dir, UIservletPingerStarter.class);
			waitFor(() -> pagesStarting("www.nextel.com pin=5551239002 message=fpjava Ping Error Ping Test") == 1, "paged");
			waitFor(() -> mailsTo("pingertest@localhost").size() == 1, "mailed");
			// The pinger counts that marker as one error.
			assertTrue(new String(Files.readAllBytes(new File(dir, "UIservletPingerStarter.out").toPath())).contains("Error(s) encountered count=1"));
			// the ping files hold the answer, marker and all
			waitFor(() -> {
				for (File f : new File(dir, "ping").listFiles()) if (new String(Files.readAllBytes(f.toPath())).contains("<UISERVLETPING Ping Test>")) return true;
				return false;
			}, "answer in the ping files");
			// Ending the marker turns the next good ping into a page and a second mail reporting
			// good pings re-established.
			assertTrue(WebAppServer.get(TOOLS + "pingertestend", cookies).contains("Pinger Test Ended"));
			waitFor(() -> pagesStarting("www.nextel.com pin=5551239002 message=fpjava Good Ping Re-established") == 1, "paged again");
			waitFor(() -> mailsTo("pingertest@localhost").size() == 2, "mailed again");
			assertTrue(mailsTo("pingertest@localhost").get(1), mailsTo("pingertest@localhost").get(1).startsWith("Pinger Notification: fpjava Good Ping Re-established"));
		} finally {
			// The marker is ended again so that a failed assertion does not leave it on the shared
			// server for later tests; the https connector is stopped last.
			WebAppServer.get(TOOLS + "pingertestend", cookies);
			if (pinger != null) pinger.destroyForcibly();
			https.stop();
		}
	}
}
