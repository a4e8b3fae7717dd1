package com.galnozo.fpjava.example;

import com.galnozo.fpjava.ui.SecurityMonitor;
import com.galnozo.fpjava.ui.UIsession;

/** The example's security monitor (option SecurityMonitor.<TYPE>): logs each access check to the session log. */
public class ExampleSecurityMonitor implements SecurityMonitor {

	public ExampleSecurityMonitor(UIsession sess) {
	}

	public void monitorCheckAccess(UIsession session, String user, boolean authorized, String m, String a,
			String[] p, String[][] permissions) {
		// One line per check, allowed or denied. p and permissions are not logged.
		session.println("Access check: user " + user + ", " + m + " " + a + (authorized ? " allowed" : " denied"));
	}
}
