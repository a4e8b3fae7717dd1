/*
 * Receives the details of an access check, including whether it was authorized.
 */
package com.galnozo.fpjava.ui;

public interface SecurityMonitor {

	void monitorCheckAccess(UIsession session, String user, boolean authorized, String m, String a, String[] p, String[][] permissions);

}
