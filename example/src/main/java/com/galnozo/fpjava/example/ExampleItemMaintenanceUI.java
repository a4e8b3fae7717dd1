package com.galnozo.fpjava.example;

import java.rmi.RemoteException;

import com.galnozo.fpjava.al.fpALfactory;
import com.galnozo.fpjava.ui.UIsession;
import com.galnozo.fpjava.ui.web.SimpleServletHandler;

/**
 * The UI wrapper of ExampleItemMaintenance, named by option HAND.ITEMS; the site pages (getpage) are
 * served by a subordinate ServletPageServer, as ITEMS is also the defaultType of web.xml.
 */
public class ExampleItemMaintenanceUI extends SimpleServletHandler {

	public ExampleItemMaintenanceUI(fpALfactory alf, UIsession sess) throws RemoteException {
		super(alf, sess, "com.galnozo.fpjava.example.ExampleItemMaintenance");
		// ServletPageServer answers getpage, so site pages work in a session whose primary handler
		// is this one.
		addSubordinateHandler("com.galnozo.fpjava.ui.web.ServletPageServer");
	}

	/** As the session's primary handler it is also sent the login command: that opens the list. */
	protected int handleHttp(String cmd, String[] parms, String[][] pvals, boolean internalCall) throws RemoteException {
		// LOGIN, matched in any case, opens item.view. Every other command passes through
		// unchanged.
		return super.handleHttp(cmd.equalsIgnoreCase("LOGIN") ? "item.view" : cmd, parms, pvals, internalCall);
	}
}
