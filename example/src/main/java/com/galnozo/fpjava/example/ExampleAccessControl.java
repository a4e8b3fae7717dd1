/*
 * Answers access checks with no super-user bypass. getRoles builds a one-element array from the
 * session on each call. The per-command roles and both context checks go unchanged to a single
 * XmlCommandAccessControl built in the constructor.
 */
package com.galnozo.fpjava.example;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.RoleBasedAccessControl;
import com.galnozo.fpjava.al.XmlCommandAccessControl;
import com.galnozo.fpjava.fpException;

/**
 * The example's role-based command access: the session's role is the login's comp parameter
 * (runtime field CACOMP); the roles of each command come from conf/example-access.xml.
 */
public class ExampleAccessControl extends RoleBasedAccessControl {
	private XmlCommandAccessControl xml;

	public ExampleAccessControl(ALsession sess) throws fpException {
		super(sess);
		// The stream is closed once parsing returns. An unreadable file is rethrown as
		// fpException, so the constructor never finishes without its rules.
		try (InputStream in = new FileInputStream("conf/example-access.xml")) {
			xml = new XmlCommandAccessControl(in, sess);
		} catch (IOException e) {
			throw new fpException(e);
		}
	}

	public boolean getSuperUser() {
		return false;
	}

	public String[] getRoles() {
		return new String[] {session.getruntimevar("CACOMP")};
	}

	public String[] getCommandRoles(String cmd, String hdlr, String appType) {
		return xml.getCommandRoles(cmd, hdlr, appType);
	}

	public boolean checkContextRequired(String cmd, String hdlr, String appType) throws fpException {
		return xml.checkContextRequired(cmd, hdlr, appType);
	}

	public boolean checkCurrentContext(String cmd, String hdlr, String appType, String[] pnams,
			String[][] pvals) throws fpException {
		return xml.checkCurrentContext(cmd, hdlr, appType, pnams, pvals);
	}
}
