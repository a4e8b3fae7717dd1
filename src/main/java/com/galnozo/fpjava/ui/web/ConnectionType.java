/*
 * Per-connection-type record shared between FsStatusAgent and its FsSAThread checks: the session
 * and type used to connect, the cached test file, the last greeting and error text, and the counts
 * and dates of good pings, reconnects and failures. dump prints all of it, showing "-none-" for
 * unset dates.
 */
package com.galnozo.fpjava.ui.web;

import com.dbcswc.fs.File;
import com.galnozo.fpjava.al.ALsession;

import java.util.Date;

class ConnectionType {
	ALsession session;
	String conType, lastError = "-none-", greeting;
	Date lastFailure, lastReconnect;
	int goodPings, reconnects, failedPings;
	File testFile;

	ConnectionType( ALsession sess, String conT ) {
		this.session = sess;
		this.conType = conT;
	}
	public void dump() {
		System.out.println(""+
			"ConnectionType[" + conType + "]"+
			": lastFailure=" + (lastFailure == null ? "-none-" : lastFailure.toString())+
			", lastReconnect=" + (lastReconnect == null ? "-none-" : lastReconnect.toString())+
			", lastError=" + lastError +
			", greeting=" + greeting +
			", goodPings=" + goodPings +
			", reconnects=" + reconnects +
			", failedPings=" + failedPings +
			", testFile is null? " + (testFile == null)
		);
	}

}
