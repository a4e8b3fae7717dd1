package com.galnozo.fpjava.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;

import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.mail.QueMailer;

/**
 * The example's queued mailer, started by UIservlet (init-params QMAILER, QMMailHost, QMfs) or
 * from the command line. Its queue is the directory given as the QueMailer's file-system config
 * (QMfs): each file in it is one request, a properties file with to, subject and letter (a
 * form-letter file whose ?NAME parameters come from the request's own keys). Requests are taken
 * in file-name order and removed as they are taken.
 */
public class ExampleQueMailer extends QueMailer {

	static {
		// This usage text is printed by format() when main gets fewer than three arguments.
		formatString = "java com.galnozo.fpjava.example.ExampleQueMailer <mail host> <queue directory> <wait seconds> [nogui]";
	}

	private File queue;
	private File current;

	public ExampleQueMailer(String hst, String jscfg, String wait, Boolean gui) throws fpException {
		super(hst, jscfg, wait, gui);
		// The file-system config string doubles as the queue directory's path.
		queue = new File(jscfg);
		defaultFrom = "quemailer@localhost";
		defaultSubject = "Queued mail";
		title = "Example Que Mailer";
		checkStartup();
		if (GUI) initConsole();
	}

	public boolean popQueue() throws fpException {
		String[] names = queue.list();
		// list() gives null for a missing or unreadable directory, which counts as an empty queue.
		if (names == null || names.length == 0) return false;
		// The lowest name goes first, so 001.req is sent before 002.req. The file stays in place
		// until createParms reads it.
		Arrays.sort(names);
		current = new File(queue, names[0]);
		return true;
	}

	protected Hashtable createParms() throws fpException {
		Properties parms = new Properties();
		try (FileInputStream in = new FileInputStream(current)) {
			parms.load(in);
		} catch (IOException e) {
			throw new fpException(e);
		} finally {
			// Deleted in finally even when loading fails, so an unreadable request is never taken
			// again.
			current.delete();
		}
		return parms;
	}

	public void Send() throws fpException, IOException {
		Properties parms = (Properties) createParms();
		String to = parms.getProperty("to");
		String subject = parms.getProperty("subject", defaultSubject);
		// A request without "letter" passes an empty form-letter name.
		String letter = parms.getProperty("letter", "");
		// A request that is not approved is dropped. Its file is already gone.
		if (!approved(to, letter, defaultFrom, subject, parms, null, null, null)) return;
		if (cliff.formLetter(to, letter, defaultFrom, subject, parms)) {
			last = to + " : " + subject;
			emailCount++;
			if (GUI) con.println("Sent " + last);
		} else {
			// current still names the deleted request file, which identifies the failed request.
			reportError(current.getName());
		}
	}

	public void endLoop() throws fpException {
	}

	public void cleanUp() throws fpException {
	}

	/** Runs until Quit (or the window is closed), then ends the program. */
	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			format();
			System.exit(1);
		}
		// Any fourth argument turns the console off, so exactly three arguments means the GUI is
		// on.
		ExampleQueMailer qm = new ExampleQueMailer(args[0], args[1], args[2], Boolean.valueOf(args.length < 4));
		qm.start();
		qm.join();
		System.exit(0);
	}
}
