package com.galnozo.fpjava.ui;

/**
 * Records a session's events for auditing. The class is named by the user
 * option "audit" of the login type and built by UIsession with a constructor of
 * (UIsession, String ...) taking the "auditparmN" options. Event codes used by
 * UIsession: 0 session start, 1 command start, 2 command complete, 5 session
 * error, 7 session terminated.
 */
public interface SessionAuditAgent {

	/**
	 * Each overload takes one of the event codes listed above; the overloads differ only in how
	 * many details accompany it.
	 */
	public void recordEvent(String sessionId, int eventCode);

	public void recordEvent(String sessionId, int eventCode, String parm1);

	public void recordEvent(String sessionId, int eventCode, String parm1, String parm2);

	public void recordEvent(String sessionId, int eventCode, String command, String cmdDesc,
			String[] pnams, String[][] pvals, int stat);
}
