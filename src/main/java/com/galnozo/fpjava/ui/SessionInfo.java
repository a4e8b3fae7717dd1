package com.galnozo.fpjava.ui;

/**
 * What the servlet hands out about one of its current sessions
 * (UIservlet.getCurrentSessionInfo); terminateSession finds the session again
 * by its HTTP session id.
 */
public class SessionInfo {

	private String sessionId;

	public SessionInfo(UIsession session) {
		// Only the id is copied; no reference to the session is kept.
		sessionId = session.getHttpSessionId();
	}

	public String getSessionId() {
		return sessionId;
	}
}
