package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpstringformat;

import java.sql.Connection;
import java.util.Date;

/**
 * One pooled JDBC connection of a Pool, with its id, when it was made, when it
 * was last issued or returned, what it was last issued for and the stack of
 * the last request.
 */
class PoolMember {
	Connection con;
	int id;
	Date created;
	Date lastActivity;
	String lastInfo = "";
	private String requestStackTrace = "";

	// Ids start at 1 and are shared by the members of all pools.
	private static int nextId;

	PoolMember(Connection xcon) {
		con = xcon;
		// nextId is shared by every pool, so the class lock keeps two members from getting the
		// same id.
		synchronized (PoolMember.class) {
			nextId++;
			id = nextId;
		}
		created = new Date();
		lastActivity = created;
	}

	int getId() {
		return id;
	}

	/**
	 * Records activity now (the connection was returned or closed).
	 */
	void stamp() {
		lastActivity = new Date();
	}

	/**
	 * Records activity now and the session the connection is issued to.
	 */
	void stamp(ALsession sess) {
		stamp();
		// lastInfo keeps what the connection was last issued for. The plain stamp on return leaves
		// it as it is.
		lastInfo = "Session " + sess.getSessionNumber() + " user [" + sess.getUser() + "] command [" + sess.getCurrentCommand() + "]";
	}

	/**
	 * Keeps the current thread's stack, i.e. who asked for the connection.
	 */
	void setRequestStackTrace() {
		requestStackTrace = fpstringformat.getStackTrace();
	}

	String getRequestStackTrace() {
		return requestStackTrace;
	}
}
