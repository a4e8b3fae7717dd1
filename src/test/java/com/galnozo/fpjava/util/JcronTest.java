/*
 * Runs Jcron three ways: standalone from a master list, inside the webapp's status page, and
 * directly on a tab with errors. Each test judges Jcron by its side effects: the .lasts properties
 * file written beside each tab, and the failure mails caught by an in-process GreenMail SMTP
 * server. startMail must run first, because it sets the SMTP port the tabs' mail host is reached
 * on and creates the directory that tab writes into. Jobs finish asynchronously, so checks poll
 * through await.
 */
package com.galnozo.fpjava.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.net.CookieManager;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galnozo.fpjava.WebAppServer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/** Jcron's jobs: standalone from a master list, inside the servlet's status page, and with mistakes in a tab. */
public class JcronTest {
	/**
	 * Received messages pile up across tests, which is why mailsAbout filters them by subject.
	 */
	private static GreenMail mail;
	private static File dir;

	@BeforeClass
	public static void startMail() throws Exception {
		// A dynamic port, so the test needs no fixed free port.
		mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
		// Mailer sends through JavaMail's system properties; the tabs name mail-host 127.0.0.1
		System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
		// A directory stamped with the current time, so each run starts with no tab or lasts files
		// left over.
		dir = new File("target/jcron-test-" + System.currentTimeMillis());
		dir.mkdirs();
	}

	@AfterClass
	public static void stopMail() {
		mail.stop();
	}

	/** writes a tab with failure notifications by mail to ops@localhost; returns its path without the ending */
	static String tab(String name, String... jobLines) throws Exception {
		List<String> lines = new ArrayList<String>(Arrays.asList("name " + name, "mail-host 127.0.0.1",
				"notification-from jcron@localhost", "notification ops", "email ops@localhost", "notify-failure ops"));
		lines.addAll(Arrays.asList(jobLines));
		File tab = new File(dir, name + ".jcron");
		Files.write(tab.toPath(), lines);
		// The returned base path has no .jcron ending; that is the form the master list and Jcron
		// take, and lasts adds .lasts to the same base.
		return new File(dir, name).getPath();
	}

	static Properties lasts(String tab) throws Exception {
		Properties p = new Properties();
		// A missing file gives empty properties, so await can poll before any job has run.
		File f = new File(tab + ".lasts");
		if (f.exists()) {
			try (FileInputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		}
		return p;
	}

	static void await(Callable<Boolean> done) throws Exception {
		// Up to 100 checks 100 ms apart (about ten seconds). The last call outside the loop turns
		// a timeout into an assertion failure.
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.call());
	}

	static List<MimeMessage> mailsAbout(String job) throws Exception {
		List<MimeMessage> found = new ArrayList<MimeMessage>();
		for (MimeMessage m : mail.getReceivedMessages()) {
			// The trailing space keeps job "gc" from matching a job whose name only starts with
			// gc.
			if (m.getSubject().startsWith("Job " + job + " ")) found.add(m);
		}
		return found;
	}

	@Test
	public void standaloneRunsTabJobsWritesLastsAndMailsFailure() throws Exception {
		String tab = tab("standalone",
				"job test", "class com.galnozo.fpjava.util.JcronTestJob", "parm standalone", "cycle C", "MINUTES 1",
				"job gc", "class com.galnozo.fpjava.util.RunGC", "cycle I",
				// a job that takes a servlet session fails to start without a servlet
				"job web", "class com.galnozo.fpjava.util.WebJobRunner", "parm status", "parm none", "parm nobody", "cycle I");
		File list = new File(dir, "list.ini");
		// A comment line and a blank line come before the tab path, so main has to skip both.
		Files.write(list.toPath(), Arrays.asList("# master list", "   ", tab));

		Jcron.main(new String[] {list.getPath()});

		// HeartBeat is recorded alongside the three named jobs.
		await(() -> lasts(tab).keySet().containsAll(Arrays.asList("test", "gc", "web", "HeartBeat")));
		await(() -> mailsAbout("web").size() == 1);
		MimeMessage m = mailsAbout("web").get(0);
		// The subject has two spaces between the job name and FAILED.
		assertEquals("Job web  FAILED", m.getSubject());
		assertEquals("ops@localhost", m.getAllRecipients()[0].toString());
		assertTrue(GreenMailUtil.getBody(m), GreenMailUtil.getBody(m).startsWith("Job failed to start java.lang.NullPointerException"));
	}

	@Test
	public void statusPageListsSampleJobsAndRunsOneNow() throws Exception {
		WebAppServer.start();
		CookieManager cookies = new CookieManager();
		// Captures only the query part of the showJobs link in the conf/sample row, dropping
		// everything up to the '?'.
		Pattern link = Pattern.compile("conf/sample</td>\\s*<td[^>]*><a href=\"[^\"?]*\\?([^\"]*jcroncmd=showJobs[^\"]*)\"");
		// A one-element array, so the lambda can store the match; locals a lambda captures must be
		// effectively final.
		String[] showJobs = new String[1];
		await(() -> {
			Matcher m = link.matcher(WebAppServer.get("command=status&password=fpstatus", cookies));
			if (m.find()) showJobs[0] = m.group(1);
			// Also waits for the gc entry, so the lasts values read below exist.
			return showJobs[0] != null && lasts("conf/sample").getProperty("gc") != null;
		});
		String jobs = WebAppServer.get(showJobs[0], cookies);
		assertTrue(jobs, jobs.contains("com.galnozo.fpjava.util.RunGC") && jobs.contains("Upon Initialization"));
		assertTrue(jobs, jobs.contains("com.galnozo.fpjava.util.JcronTestJob") && jobs.contains("Continuous"));
		assertTrue(jobs, jobs.contains(lasts("conf/sample").getProperty("gc_stamp")));

		long before = Long.parseLong(lasts("conf/sample").getProperty("gc"));
		// A short pause so the value recorded by the next run can differ from the one read before
		// it.
		Thread.sleep(5);
		String run = WebAppServer.get(showJobs[0].replace("jcroncmd=showJobs", "jcroncmd=runjob") + "&jobname=gc", cookies);
		assertTrue(run, run.contains("Attempting Start"));
		// Read right after the response, with no polling, so the run must have been recorded
		// before the page returned.
		assertTrue(Long.parseLong(lasts("conf/sample").getProperty("gc")) > before);
	}

	@Test
	public void mistakesAreReportedAndOtherJobsStillRun() throws Exception {
		String tab = tab("mistakes",
				"job nosuch", "class com.galnozo.fpjava.util.NoSuchJob", "cycle I",
				"job daily", "class com.galnozo.fpjava.util.RunGC", "cycle D",
				"job gc", "class com.galnozo.fpjava.util.RunGC", "cycle I");
		// Built with null in place of a servlet, so its log goes to stdout.
		Jcron jc = new Jcron(tab, null);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// Stdout is captured only around getJobs and restored in finally, even if getJobs throws.
		System.setOut(new PrintStream(out, true));
		JcronJob[] jobs;
		try {
			jobs = jc.getJobs();
		} finally {
			System.setOut(stdout);
		}
		// the log goes to stdout without a servlet, else to the log's file
		String log = out.toString();
		String logFile = jc.getDebugLogHandle().getDebugLog().getFileName();
		if (logFile != null) log += new String(Files.readAllBytes(new File(logFile).toPath()));
		assertTrue(log, log.contains("Failed to create job : daily No run window for Daily Job"));
		// daily is dropped at load because a daily cycle needs a run window. nosuch is kept, since
		// its missing class fails only when it starts.
		assertEquals(2, jobs.length);

		jc.start();
		await(() -> mailsAbout("nosuch").size() == 1);
		assertTrue(GreenMailUtil.getBody(mailsAbout("nosuch").get(0)).startsWith(
				"Job failed to start java.lang.ClassNotFoundException: com.galnozo.fpjava.util.NoSuchJob"));
		await(() -> lasts(tab).getProperty("gc") != null && jc.getRunningJobs().isEmpty());
		// nosuch gets a lasts entry even though it failed, while daily, never loaded, gets none.
		assertNotNull(lasts(tab).getProperty("nosuch"));
		assertEquals(null, lasts(tab).getProperty("daily"));
		// RunGC reports success, so it sends no failure notice
		assertEquals(0, mailsAbout("gc").size());
	}
}
