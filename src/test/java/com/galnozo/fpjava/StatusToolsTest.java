package com.galnozo.fpjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.CookieManager;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galnozo.fpjava.ui.web.UIservlet;

/** The status page tools of the shipped deployment (README, Status page tools), one job per test. */
public class StatusToolsTest {
	private static final String TOOLS = "command=status&password=fpstatus&statuscommand=";

	@BeforeClass
	public static void startServer() throws Exception {
		WebAppServer.start();
	}

	private static String get(String query) throws Exception {
		return WebAppServer.get(query, new CookieManager());
	}

	private static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		assertTrue(regex + " in\n" + text, m.find());
		return m.group(1);
	}

	@Test
	public void stdoutLogIsViewedAndDownloaded() throws Exception {
		String line = "stdout line " + System.nanoTime() + " <b>";
		try (FileWriter w = new FileWriter("logs/stdout.log", true)) {
			w.write(line + "\n");
		}
		String view = get(TOOLS + "stdout&lines=10");
		assertTrue(view, view.contains("<h1>Standard Out Log</h1>") && view.contains("File : logs/stdout.log"));
		assertTrue(view, view.contains(line.replace("<b>", "&lt;b&gt;")));
		String download = get(TOOLS + "stdout&download=1");
		assertTrue(download, download.contains(line) && !download.contains("<h1>"));
	}

	@Test
	public void statisticsFileIsWrittenAndCountsPageHits() throws Exception {
		DateTimeFormatter hourly = DateTimeFormatter.ofPattern("yyyyMMdd_HH");
		File thisHour = new File("logs/" + LocalDateTime.now().format(hourly));
		File lastHour = new File("logs/" + LocalDateTime.now().minusHours(1).format(hourly));
		for (int i = 0; i < 50 && !thisHour.isFile() && !lastHour.isFile(); i++) Thread.sleep(100);
		assertTrue("an hourly file written by the statistics thread", thisHour.isFile() || lastHour.isFile());
		String counter = "ctr" + System.nanoTime();
		CookieManager cookies = new CookieManager();
		WebAppServer.get("command=getpage&page=index&count=" + counter, cookies);
		WebAppServer.get("command=getpage&page=second&count=" + counter, cookies);
		UIservlet.flushLogs("logs");  // what the statistics thread does at each interval
		String[] rows = get(TOOLS + "statistics&days=1").split("\n");
		int column = Arrays.asList(rows[1].split(",")).indexOf(counter), hits = 0;
		assertTrue(rows[1], rows[1].startsWith("date_hour,") && rows[1].contains(",Hits,") && column > 0);
		for (int r = 2; r < rows.length; r++) {
			String[] cells = rows[r].split(",", -1);
			if (!cells[column].isEmpty()) hits += Integer.parseInt(cells[column]);
		}
		assertEquals(2, hits);
	}

	@Test
	public void statisticsSelectHourFilesOfTheRequestedDays() throws Exception {
		String old = LocalDate.now().minusDays(3).format(DateTimeFormatter.BASIC_ISO_DATE) + "_05";
		String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "_23";
		File oldFile = new File("logs/" + old), yesterdayFile = new File("logs/" + yesterday);
		try {
			Files.write(oldFile.toPath(), "Hits=7\n".getBytes());
			Files.write(yesterdayFile.toPath(), "Hits=3\nstatRuleOnly=1\n".getBytes());
			String oneDay = get(TOOLS + "statistics&days=1");
			assertTrue(oneDay, oneDay.contains(yesterday + ","));
			assertFalse(oneDay, oneDay.contains(old + ","));
			assertTrue(oneDay, oneDay.contains("statRuleOnly"));
			String week = get(TOOLS + "statistics&days=7");
			assertTrue(week, week.contains(old + ",") && week.contains(yesterday + ","));
		} finally {
			oldFile.delete();
			yesterdayFile.delete();
		}
	}

	@Test
	public void sessionsAreListedAndOneIsKilled() throws Exception {
		String suffix = "k" + System.nanoTime() % 100000;
		WebAppServer.get("command=LOGIN&type=WEB&sessSuffix=" + suffix, new CookieManager());
		String status = get("command=status&password=fpstatus");
		String sessid = find("127\\.0\\.0\\.1" + suffix + "</a>.*?statuscommand=killsession&sessid=(-?\\d+)", status);
		get(TOOLS + "killsession&sessid=" + sessid);
		String after = get("command=status&password=fpstatus");
		assertFalse(after, after.contains("127.0.0.1" + suffix + "<"));
	}

	@Test
	public void handlerThatCannotLoadIsListed() throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/fpjava");
		webapp.setDescriptor("src/test/conf/broken-handler-web.xml");
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		try (Socket s = new Socket("127.0.0.1", connector.getLocalPort())) {
			assertTrue(request(s, "command=LOGIN&type=BROKEN").contains("No Main Handler Defined"));
		} finally {
			server.stop();
		}
		String failed = get(TOOLS + "showfailedhandlers");
		assertTrue(failed, failed.contains("com.galnozo.fpjava.example.MissingHandler"));
		assertTrue(failed, failed.contains("ClassNotFoundException"));
	}

	@Test
	public void dispatchingIsDownloadedAsCsv() throws Exception {
		get("command=getpage&page=index");
		String status = get("command=status&password=fpstatus");
		assertTrue(status, status.contains("statuscommand=getDispatching&app=WEB\">Download dispatching for : WEB"));
		String csv = get(TOOLS + "getDispatching&app=WEB");
		assertTrue(csv, csv.contains("\"Command\",\"Prefix\",\"Suffix\",\"Handler Class\""));
		assertTrue(csv, csv.contains("\"getpage\",\"\",\"\",\"PageServerAL\""));
	}

	@Test
	public void debugLogIsViewedAdministeredAndDownloaded() throws Exception {
		String status = get("command=status&password=fpstatus");
		String agent = TOOLS + "isa&isa=" + find("isa=(W_\\d+)&logkey=UIservlet fpjava_UIservlet&dbgcommand=administer", status)
				+ "&logkey=UIservlet%20fpjava_UIservlet&dbgcommand=";
		String log = get(agent + "getlog&lines=5");
		assertTrue(log, log.contains("Debug Log : UIservlet fpjava_UIservlet") && log.contains("Displayed Entries: 5"));
		String contrib = agent + "administer&contrib=" + find("dbgcommand=administer&logkey=UIservlet fpjava_UIservlet&contrib=([\\w.]+)\"", get(agent + "administer"));
		Matcher checked = Pattern.compile("name=\"std(\\d)\" value=\"(\\d)\" checked").matcher(get(contrib));
		String before = "", changed = "";
		while (checked.find()) {
			String value = checked.group(1).equals("0") ? (checked.group(2).equals("0") ? "1" : "0") : checked.group(2);
			before += "&std" + checked.group(1) + "=" + checked.group(2);
			changed += "&std" + checked.group(1) + "=" + value;
		}
		try {
			get(contrib.replace("administer", "adminsubmit") + changed);
			assertTrue(get(contrib).contains("name=\"std0\" value=\"" + changed.substring(6, 7) + "\" checked"));
		} finally {
			get(contrib.replace("administer", "adminsubmit") + before);
		}
		String csv = get(agent + "download");
		assertTrue(csv, csv.contains("\"com.galnozo.fpjava.ui.web.UIservlet\",\"Debug\""));
	}

	@Test
	public void aLogOpenedAgainIsTheOneAlreadyOpen() throws Exception {
		DebugLog log = DebugLog.getDebugLog("junit_again", "JUnit again");
		assertTrue(log == DebugLog.getDebugLog("junit_again", "JUnit again"));
	}

	@Test
	public void logRecordsAreReadToTheEndOfTheStream() throws Exception {
		// a stream that hands its bytes over in two reads, the first one short
		DataBuffer buffer = new DataBuffer(new SequenceInputStream(new ByteArrayInputStream("a\u0002".getBytes()),
				new ByteArrayInputStream("b\u0002".getBytes())));
		assertEquals("a\u0002", new String(buffer.get()));
		assertEquals("b\u0002", new String(buffer.get()));
		assertNull(buffer.get());
		// a last record with no terminator that fills whole reads
		buffer = new DataBuffer(new ByteArrayInputStream(new byte[8 * 5060]));
		assertEquals(8 * 5060, buffer.get().length);
		assertNull(buffer.get());
	}

	@Test
	public void uptimeTableShowsItsFile() throws Exception {
		String line = new String(Files.readAllBytes(new File("conf/uptime.txt").toPath())).trim();
		String status = get("command=status");
		assertTrue(status, status.contains("UPTIME Statistics") && status.contains(line));
		String load = line.substring(line.indexOf("e:") + 2, line.indexOf(',', line.indexOf("e:"))).trim();
		assertTrue(status, status.contains(">" + Double.parseDouble(load) + "<"));
	}

	@Test
	public void jdbcPoolIsShownAfterTablePage() throws Exception {
		CookieManager cookies = new CookieManager();
		WebAppServer.get("command=LOGIN&type=ITEMS", cookies);
		assertTrue(WebAppServer.get("command=item.view", cookies).contains("Table Maintenance"));
		String status = get("command=status&password=fpstatus");
		String pool = find("JDBC Connection Pools.*?<td>pg</td>.*?statuscommand=isa&isa=(W_\\d+&pool=\\d+)\">Details", status.replace("\n", ""));
		String details = get(TOOLS + "isa&isa=" + pool);
		assertTrue(details, details.contains("JDBC Pool Details : pg") && details.contains("PostgreSQL"));
	}

	@Test
	public void requestScriptIsRecorded() throws Exception {
		assertTrue(get("command=scripton").contains("Scripting Activated"));
		get("command=getpage&page=second&count=scripted");
		String script = get("command=scriptoff");
		assertTrue(script, script.contains("GET,http://localhost:8080/fpjava/UIservlet?command=getpage&page=second&count=scripted"));
		assertTrue(get("command=scriptoff").contains("Scripting Not Active"));
	}

	@Test
	public void deniedAddressGets403() throws Exception {
		try (Socket s = new Socket(InetAddress.getByName("127.0.0.1"), WebAppServer.port(), InetAddress.getByName("127.0.0.2"), 0)) {
			assertTrue(request(s, "command=getpage&page=index").startsWith("HTTP/1.1 403"));
		}
		assertTrue(get("command=getpage&page=index").startsWith("200"));
	}

	@Test
	public void wrongPasswordShowsNoTools() throws Exception {
		String status = get("command=status&password=wrong");
		assertTrue(status, status.contains("Application Up Time"));
		assertFalse(status, status.contains("statuscommand="));
		String log = get("command=status&password=wrong&statuscommand=stdout");
		assertFalse(log, log.contains("Standard Out Log"));
	}

	/** one HTTP/1.1 GET over the given socket; the whole response */
	private static String request(Socket s, String query) throws Exception {
		OutputStream out = s.getOutputStream();
		out.write(("GET /fpjava/UIservlet?" + query + " HTTP/1.1\r\nHost: localhost\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
		out.flush();
		InputStream in = s.getInputStream();
		return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
	}
}
