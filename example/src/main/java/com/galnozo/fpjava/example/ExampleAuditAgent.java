package com.galnozo.fpjava.example;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import com.galnozo.fpjava.ui.SessionAuditAgent;
import com.galnozo.fpjava.ui.UIsession;

/**
 * The example's session audit agent (option audit.<TYPE>): appends one line per event to the file
 * named by auditparm1.<TYPE>: time, session id, event code and the event's text.
 */
public class ExampleAuditAgent implements SessionAuditAgent {
	private UIsession session;
	private String file;

	public ExampleAuditAgent(UIsession sess, String file) {
		session = sess;
		this.file = file;
	}

	public void recordEvent(String sessionId, int eventCode) {
		write(sessionId, eventCode, "");
	}

	public void recordEvent(String sessionId, int eventCode, String parm1) {
		write(sessionId, eventCode, parm1);
	}

	public void recordEvent(String sessionId, int eventCode, String parm1, String parm2) {
		write(sessionId, eventCode, parm1 + " " + parm2);
	}

	/**
	 * Only the command and its status are written. The description and the parameters are not.
	 */
	public void recordEvent(String sessionId, int eventCode, String command, String cmdDesc,
			String[] pnams, String[][] pvals, int stat) {
		write(sessionId, eventCode, command + " " + stat);
	}

	/**
	 * Synchronized on this agent, so concurrent events through it are appended as whole lines. The
	 * file is opened in append mode and closed again for each event. A write failure is reported
	 * to the session and not thrown to the caller.
	 */
	private synchronized void write(String sessionId, int eventCode, String text) {
		try (FileWriter out = new FileWriter(file, true)) {
			out.write(new Date() + "\t" + sessionId + "\t" + eventCode + "\t" + text + "\n");
		} catch (IOException e) {
			session.reportException(e);
		}
	}
}
