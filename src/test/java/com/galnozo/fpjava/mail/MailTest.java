/*
 * Runs the mail programs against an in-process GreenMail server. Its SMTP, IMAP and POP3 ports are
 * picked at start and handed to this JVM, for direct Mailer calls, and to each child JVM that run
 * starts for a command's main. Each test starts from empty mailboxes. It then checks what arrived
 * through getReceivedMessages, or what a command wrote under a TemporaryFolder root: inbound
 * records, saved attachments and RTF output. Queued-mailer tests start the mailer as a thread,
 * wait for its mail, and stop it through its terminate flag or its quit button.
 */
package com.galnozo.fpjava.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.net.CookieManager;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.swing.text.Document;
import javax.swing.text.rtf.RTFEditorKit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.galnozo.fpjava.MainRunner;
import com.galnozo.fpjava.WebAppServer;
import com.galnozo.fpjava.example.ExampleQueMailer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** The mail programs against a GreenMail server on free loopback ports. */
public class MailTest {
	/**
	 * Shared by every test; started once before the class and stopped after it, so only the
	 * mailboxes are reset between tests.
	 */
	private static GreenMail mail;
	/**
	 * Port numbers kept as text, ready for system properties and -D options.
	 */
	private static String smtp, imap, pop3;

	/**
	 * Each test gets a fresh folder, deleted afterwards, for bodies, attachments, properties files
	 * and program output.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startMail() {
		// Port 0 on loopback for each protocol, passed through dynamicPort, asks GreenMail for
		// free ports; getPort below reads back the ports actually used.
		mail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] {
				new ServerSetup(0, "127.0.0.1", "smtp"), new ServerSetup(0, "127.0.0.1", "imap"),
				new ServerSetup(0, "127.0.0.1", "pop3") }));
		mail.start();
		// Two accounts with logins and passwords: user1 is the mailbox the retrieval programs log
		// into, and user2 receives the Cc copy.
		mail.setUser("user1@localhost", "user1", "pw1");
		mail.setUser("user2@localhost", "user2", "pw2");
		smtp = "" + mail.getSmtp().getPort();
		imap = "" + mail.getImap().getPort();
		pop3 = "" + mail.getPop3().getPort();
		// Mailer and MessageRetrieval read the JVM's system properties
		System.setProperty("mail.smtp.port", smtp);
		System.setProperty("mail.imap.port", imap);
		System.setProperty("mail.pop3.port", pop3);
	}

	@AfterClass
	public static void stopMail() {
		mail.stop();
	}

	@Before
	public void emptyMailboxes() throws Exception {
		// Emptied before every test, so received-message counts and inbound runs see only the mail
		// that test sends.
		mail.purgeEmailFromAllMailboxes();
	}

	/** Runs a program's main in its own JVM, as a user would; returns its exit code and output. */
	private String run(File dir, Class<?> main, String... args) throws Exception {
		// Passes the three port options so the child reaches the same GreenMail server.
		Process p = MainRunner.start(dir, null, Arrays.asList("-Dmail.smtp.port=" + smtp, "-Dmail.imap.port=" + imap,
				"-Dmail.pop3.port=" + pop3), main.getName(), args);
		// Reading all output before waitFor drains the pipe, so a child with a lot of output
		// cannot block on a full buffer; readAllBytes returns once the child closes its output.
		String out = new String(p.getInputStream().readAllBytes());
		// Fails if the child runs past 60 seconds, because exitValue throws on a process that is
		// still alive.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		// The exit code comes first and then a newline, so callers test success with startsWith on
		// 0 and a newline, and pass the whole text as the failure message.
		return p.exitValue() + "\n" + out;
	}

	private File file(String name, byte[] content) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), content);
		return f;
	}

	/**
	 * Assumes the content is a Multipart, since a single-part message would fail the cast; parts
	 * keep MIME order, so index 0 is the body and the attachments follow.
	 */
	private static List<Part> parts(Message m) throws Exception {
		List<Part> list = new ArrayList<>();
		Multipart mp = (Multipart) m.getContent();
		for (int i = 0; i < mp.getCount(); i++) list.add(mp.getBodyPart(i));
		return list;
	}

	/**
	 * Reads the part's decoded content in 4096-byte chunks until read returns -1, so transfer
	 * encodings such as base64 are undone before comparing.
	 */
	private static byte[] bytes(Part p) throws Exception {
		java.io.InputStream in = p.getInputStream();
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) >= 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/**
	 * Each of the 10000 bytes is i*31 cut to a byte; for example, i=9 gives 279, stored as 23.
	 * Because 31 is odd, every 256 bytes run through all byte values, so any text-mode handling or
	 * truncation shows up as a mismatch.
	 */
	private static byte[] binary() {
		byte[] b = new byte[10000];
		for (int i = 0; i < b.length; i++) b[i] = (byte) (i * 31);
		return b;
	}

	@Test
	public void mailCommandSendsSubjectBodyFileAndTwoAttachmentsWhole() throws Exception {
		File body = file("body.txt", "first line\nsecond line\n".getBytes());
		File a1 = file("a1.txt", "attachment one\n".getBytes());
		File a2 = file("a2.bin", binary());
		// After the class come the host, the user1 recipient and a sender address, then -s with
		// the subject, -f with the body file and -a with two attachment paths.
		String out = run(tmp.getRoot(), MailCommand.class, "127.0.0.1", "user1@localhost", "me@localhost",
				"-s", "Weekly report", "-f", body.getPath(), "-a", a1.getPath(), a2.getPath());
		assertTrue(out, out.startsWith("0\n"));
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals(1, got.length);
		assertEquals("Weekly report", got[0].getSubject());
		List<Part> parts = parts(got[0]);
		// One body part plus one part per attachment.
		assertEquals(3, parts.size());
		// Lines come back with CRLF ends after SMTP, so carriage returns are dropped before
		// comparing.
		assertEquals("first line\nsecond line\n", ((String) parts.get(0).getContent()).replace("\r", ""));
		assertEquals("a1.txt", parts.get(1).getFileName());
		assertArrayEquals("attachment one\n".getBytes(), bytes(parts.get(1)));
		assertEquals("a2.bin", parts.get(2).getFileName());
		assertArrayEquals(binary(), bytes(parts.get(2)));
	}

	@Test
	public void mailerSendsHtmlToCcAndBccWithoutShowingBcc() throws Exception {
		Mailer m = new Mailer("127.0.0.1");
		MailerAttachment[] att = { m.prepareAttachment(file("n.txt", "note".getBytes()).getPath(), "n.txt", "text/plain", "7bit", false) };
		// The arguments are from, to, subject, Cc, Bcc, body, attachments and content type; true
		// means the send succeeded.
		assertTrue(m.sendMail("me@localhost", "user1@localhost", "html", "user2@localhost", "hidden@localhost",
				"<b>bold</b>", att, "text/html"));
		MimeMessage[] got = mail.getReceivedMessages();
		// One delivery each for To, Cc and Bcc, each stored as its own received message.
		assertEquals(3, got.length);
		// The Bcc recipient gets a copy, but the header is not in what was sent.
		assertNull(got[0].getHeader("Bcc"));
		assertEquals("user2@localhost", got[0].getHeader("Cc")[0]);
		Part html = parts(got[0]).get(0);
		assertTrue(html.getContentType(), html.isMimeType("text/html"));
		assertEquals("<b>bold</b>", html.getContent());
		assertEquals("note", parts(got[0]).get(1).getContent());
	}

	@Test
	public void mailerSendsAnAttachmentStreamThatArrivesInPiecesWhole() throws Exception {
		Mailer m = new Mailer("127.0.0.1");
		// Two chained streams, so the first read yields only 10 bytes; a copy that stopped at a
		// short read would lose the other 9990.
		java.io.InputStream in = new java.io.SequenceInputStream(new java.io.ByteArrayInputStream(binary(), 0, 10),
				new java.io.ByteArrayInputStream(binary(), 10, 9990));
		MailerAttachment[] att = { m.prepareAttachment(in, "b.bin", "application/octet-stream", "base64") };
		assertTrue(m.sendMail("me@localhost", "user1@localhost", "pieces", null, null, "body", att, null));
		// Part 0 is the body, so the attachment is part 1.
		assertArrayEquals(binary(), bytes(parts(mail.getReceivedMessages()[0]).get(1)));
	}

	/**
	 * Creates root and root/attach, so it can run only once per test because newFolder fails on an
	 * existing folder. MailRoot ends in a slash, and extra is appended as further lines.
	 */
	private File jmailProps(String extra) throws Exception {
		File root = tmp.newFolder("root");
		new File(root, "attach").mkdir();
		return file("jmail.properties", ("MailHost=127.0.0.1\nMailBox=INBOX\nMailUser=user1\npassword=pw1\n"
				+ "MailRoot=" + root.getPath() + "/\n" + extra).getBytes());
	}

	@Test
	public void javaMailCommandSendsThenFetchesOverImapAndPop3() throws Exception {
		// an empty Pager value is a run without a pager
		File props = jmailProps("Pager=\n");
		// The folder jmailProps made; INBOUND.TXT and attach are looked for under it.
		File root = new File(tmp.getRoot(), "root");
		File a = file("a.bin", binary());
		// Sends message one, carrying the binary a.bin, to user1.
		String out = run(tmp.getRoot(), JavaMailCommand.class, props.getPath(), "-to", "user1@localhost",
				"-from", "me@localhost", "-subject", "one", "-message", "first", "-attach", a.getPath());
		assertTrue(out, out.startsWith("0\n"));
		// A second message for user1, so the IMAP pass finds two.
		new Mailer("127.0.0.1").sendMail("you@localhost", "user1@localhost", "two", null, null, "second", null, null);
		for (String protocol : new String[] { "imap", "pop3" }) {
			if (protocol.equals("pop3")) {
				// The four-argument sendMail takes the recipient first and the sender second, as
				// the from/to display in the MailboxUtility test shows. These two refill user1's
				// inbox, which the IMAP pass emptied, for the POP3 pass.
				new Mailer("127.0.0.1").sendMail("user1@localhost", "me@localhost", "three", "third");
				new Mailer("127.0.0.1").sendMail("user1@localhost", "me@localhost", "four", "fourth");
			}
			out = run(tmp.getRoot(), JavaMailCommand.class, props.getPath(), "-in", "-attachments", "-protocol", protocol);
			assertTrue(out, out.startsWith("0\n"));
			String inbound = new String(Files.readAllBytes(new File(root, "INBOUND.TXT").toPath()));
			// Counts the [From] markers. Split with limit -1 keeps trailing empty strings, so a
			// text ending in a marker still counts: x[From]a[From] splits into 3 pieces, giving 2.
			// Finding 2 again on the POP3 pass means the file holds only that run's records.
			assertEquals(inbound, 2, inbound.split("\\[From\\]", -1).length - 1);
			// each record lists only its own message's attachments
			assertTrue(inbound, inbound.endsWith("[Attachments] \n"));
			// The run removed every message it fetched from the server.
			assertEquals(0, mail.getReceivedMessages().length);
		}
		// Only message one had an attachment, so one file is saved across both passes.
		String[] saved = new File(root, "attach").list();
		assertEquals(1, saved.length);
		// The saved name starts with the attachment name and a dash, followed by text that varies.
		assertTrue(saved[0], saved[0].startsWith("a.bin-"));
		assertArrayEquals(binary(), Files.readAllBytes(new File(root, "attach/" + saved[0]).toPath()));
		// The blocker file is gone once a run ends.
		assertFalse(new File(root, "INBOUND.BLOCK").exists());
	}

	@Test
	public void inboundRunLeavesAMessageWhoseRecordCannotBeWrittenOnTheServer() throws Exception {
		File props = jmailProps("Pager=\n");
		new Mailer("127.0.0.1").sendMail("you@localhost", "user1@localhost", "kept", null, null, "body", null, null);
		// The message directory does not exist, so the record cannot be written; the exit code is
		// not checked.
		run(tmp.getRoot(), JavaMailCommand.class, props.getPath(), "-in", "-msgdir", new File(tmp.getRoot(), "nosuchdir").getPath());
		// The message stays on the server instead of being deleted.
		assertEquals(1, mail.getReceivedMessages().length);
	}

	@Test
	public void javaMailCommandStopsOnAMissingRequiredProperty() throws Exception {
		// Every property jmailProps writes except MailRoot.
		File props = file("bad.properties", "MailHost=127.0.0.1\nMailBox=INBOX\nMailUser=user1\npassword=pw1\n".getBytes());
		String out = run(tmp.getRoot(), JavaMailCommand.class, props.getPath(), "-to", "user1@localhost", "-message", "x");
		assertTrue(out, out.contains("Missing Required Property MailRoot"));
		// Nothing is sent once the property is found missing.
		assertEquals(0, mail.getReceivedMessages().length);
	}

	@Test
	public void mailboxUtilityDisplaysAndMessageRetrievalEmpties() throws Exception {
		// Four-argument form: recipient, sender, subject, body.
		new Mailer("127.0.0.1").sendMail("user1@localhost", "me@localhost", "a", "1");
		new Mailer("127.0.0.1").sendMail("user1@localhost", "you@localhost", "b", "2");
		File props = file("mbu.properties", "host=127.0.0.1\nuser=user1\npassword=pw1\nmailbox=INBOX\nprotocol=imap\n".getBytes());
		String out = run(tmp.getRoot(), MailboxUtility.class, props.getPath(), "display");
		assertTrue(out, out.contains("2 Messages found"));
		// The message from you@localhost, sent second, is listed as Message : 1.
		assertTrue(out, out.contains("Message : 1 from you@localhost to user1@localhost null appears to be ok"));
		assertTrue(out, out.contains("0 bad messages found"));
		// The arguments are protocol, host, user, password and mailbox; the program deletes what
		// it finds.
		out = run(tmp.getRoot(), MessageRetrieval.class, "imap", "127.0.0.1", "user1", "pw1", "INBOX");
		assertTrue(out, out.contains("Deleted 2 messages."));
		assertEquals(0, mail.getReceivedMessages().length);
	}

	/**
	 * Parses the file with Swing's RTF kit and returns plain text, so tests compare content
	 * without control words.
	 */
	private static String rtfText(File rtf) throws Exception {
		RTFEditorKit kit = new RTFEditorKit();
		Document doc = kit.createDefaultDocument();
		kit.read(new StringReader(new String(Files.readAllBytes(rtf.toPath()))), doc, 0);
		return doc.getText(0, doc.getLength());
	}

	@Test
	public void convertPrt2RTFTurnsATwoPagePrintFileIntoRTF() throws Exception {
		// The form feed starts page two; the braces must survive as text, since braces group in
		// RTF.
		File prt = file("two.prt", "PAGE ONE\r\nline {a}\r\n\fPAGE TWO\r\nlast\r\n\r\n".getBytes());
		File rtf = new File(tmp.getRoot(), "two.rtf");
		run(tmp.getRoot(), ConvertPrt2RTF.class, prt.getPath(), rtf.getPath());
		String out = new String(Files.readAllBytes(rtf.toPath()));
		// Counts occurrences of the \page control word; two pages need exactly one break.
		assertEquals(out, 1, out.split("\\\\page", -1).length - 1);
		// Short lines give 12-point text, since fs counts half points, and no landscape setting.
		assertTrue(out, out.contains("\\fs24") && !out.contains("landscape"));
		// The parsed text starts with one newline, removed here, and the trailing blank line does
		// not appear.
		assertEquals("PAGE ONE\nline {a}\nPAGE TWO\nlast\n", rtfText(rtf).replaceFirst("^\n", ""));
	}

	@Test
	public void convertPrt2RTFOverprintsAndTurnsWideFilesToLandscape() throws Exception {
		// A lone CR returns to the start of the line, so " X" overprints "abc": the space leaves
		// a, X replaces b and c stays, giving aXc. The 120-character line makes the file wide.
		File prt = file("wide.prt", ("abc\r X\r\n" + "w".repeat(120) + "\r\n").getBytes());
		File rtf = new File(tmp.getRoot(), "wide.rtf");
		run(tmp.getRoot(), ConvertPrt2RTF.class, prt.getPath(), rtf.getPath());
		String out = new String(Files.readAllBytes(rtf.toPath()));
		// Wide output switches to landscape and 9-point text.
		assertTrue(out, out.contains("\\landscape") && out.contains("\\fs18"));
		assertTrue(out, out.contains("\\par aXc\n"));
	}

	/**
	 * The mailer is a thread; start begins its work on the queue folder, with or without a window
	 * according to gui.
	 */
	private static ExampleQueMailer startQueMailer(File queue, boolean gui) throws Exception {
		ExampleQueMailer qm = new ExampleQueMailer("127.0.0.1", queue.getPath(), "1", gui);
		qm.start();
		return qm;
	}

	@Test
	public void queuedMailerSendsWhatItsQueueHolds() throws Exception {
		File letter = file("letter.txt", "Dear ?NAME,\norder ?ORDER has shipped.\n".getBytes());
		File queue = tmp.newFolder("queue");
		// Each .req file holds key=value lines: to, subject, the letter file, and the values
		// substituted for the ?NAME and ?ORDER placeholders.
		Files.write(new File(queue, "1.req").toPath(), ("to=user1@localhost\nsubject=Shipped\nletter=" + letter.getPath() + "\nNAME=Ann\nORDER=9001\n").getBytes());
		// Has no subject line, to check the default subject and sender.
		Files.write(new File(queue, "2.req").toPath(), ("to=user2@localhost\nletter=" + letter.getPath() + "\nNAME=Bob\nORDER=9002\n").getBytes());
		ExampleQueMailer qm = startQueMailer(queue, false);
		// Waits up to 20 seconds for both messages.
		assertTrue(mail.waitForIncomingEmail(20000, 2));
		// Setting terminate ends the thread's work; join gives it 5 seconds.
		qm.terminate = true;
		qm.join(5000);
		MimeMessage[] got = mail.getReceivedMessages();
		assertEquals("Shipped", got[0].getSubject());
		// The placeholders are replaced by the request's values; the expected text keeps a space
		// after the comma, and CRs are dropped.
		assertEquals("Dear Ann, \norder 9001 has shipped.", GreenMailUtil.getBody(got[0]).replace("\r", "").trim());
		assertEquals("Queued mail", got[1].getSubject());
		assertEquals("quemailer@localhost", got[1].getFrom()[0].toString());
		// Processed requests are removed from the queue folder.
		assertEquals(0, queue.list().length);
		assertFalse(qm.isAlive());
	}

	@Test
	public void queuedMailerStartedByTheServletReportsOnTheStatusPage() throws Exception {
		// Starts the web application, whose servlet starts a queued mailer.
		WebAppServer.start();
		String status = "";
		// Polls every 100 ms, up to 50 times (5 seconds), until the status page names the mailer.
		for (int i = 0; i < 50 && !status.contains("Que Mailer"); i++) {
			Thread.sleep(100);
			status = WebAppServer.get("command=status", new CookieManager());
		}
		assertTrue(status, status.contains("<bold>Que Mailer</bold>"));
		assertTrue(status, status.contains("Emails Processed"));
	}

	@Test
	public void queuedMailerWindowShowsItsWorkAndQuits() throws Exception {
		// Skipped without a display, since this run opens a window.
		org.junit.Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
		File letter = file("letter.txt", "Hello ?NAME\n".getBytes());
		File queue = tmp.newFolder("queue");
		Files.write(new File(queue, "1.req").toPath(), ("to=user1@localhost\nsubject=Window\nletter=" + letter.getPath() + "\nNAME=Cy\n").getBytes());
		ExampleQueMailer qm = startQueMailer(queue, true);
		assertTrue(mail.waitForIncomingEmail(20000, 1));
		// The window holding qm.con is the mailer's frame.
		javax.swing.JFrame frame = (javax.swing.JFrame) javax.swing.SwingUtilities.getWindowAncestor(qm.con);
		assertTrue(frame.isShowing());
		assertEquals("Example Que Mailer", frame.getTitle());
		// The last label is the newest line; it is polled for up to 5 seconds because it can
		// change after the mail arrives.
		javax.swing.JLabel lastLine = (javax.swing.JLabel) qm.con.getComponent(qm.con.getComponentCount() - 1);
		for (int i = 0; i < 50 && !lastLine.getText().startsWith(" Sent"); i++) Thread.sleep(100);
		assertEquals(" Sent user1@localhost : Window", lastLine.getText());
		// The quit button ends the thread, which join and isAlive then confirm.
		qm.quitButton.doClick();
		qm.join(5000);
		assertFalse(qm.isAlive());
		// Disposed so the window does not outlast the test.
		frame.dispose();
	}

	@Test
	public void inboundRunWaitsWhileTheBlockerFileStands() throws Exception {
		// No Pager property in this file.
		File props = jmailProps("");
		File blocker = new File(tmp.getRoot(), "root/INBOUND.BLOCK");
		// A standing INBOUND.BLOCK under MailRoot makes the inbound run refuse to start.
		Files.write(blocker.toPath(), "running".getBytes());
		new Mailer("127.0.0.1").sendMail("user1@localhost", "me@localhost", "kept", "1");
		String out = run(tmp.getRoot(), JavaMailCommand.class, props.getPath(), "-in");
		assertTrue(out, out.contains("Cannot process inbound mail, blocker file") && out.contains("INBOUND.BLOCK Exists"));
		// The message is neither fetched nor deleted, and no inbound record is written.
		assertEquals(1, mail.getReceivedMessages().length);
		assertFalse(new File(tmp.getRoot(), "root/INBOUND.TXT").exists());
	}
}
