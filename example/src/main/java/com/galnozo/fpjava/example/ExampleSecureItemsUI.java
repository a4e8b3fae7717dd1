package com.galnozo.fpjava.example;

import java.rmi.RemoteException;

import com.galnozo.fpjava.al.fpALfactory;
import com.galnozo.fpjava.ui.UIsession;

/**
 * The table page with role-based command access switched on (ExampleAccessControl), named by
 * option HAND.SECITEMS; the login's comp parameter is the role.
 */
public class ExampleSecureItemsUI extends ExampleItemMaintenanceUI {

	public ExampleSecureItemsUI(fpALfactory alf, UIsession sess) throws RemoteException {
		super(alf, sess);
		// Set on the session, so every command of this session is checked with the login's comp as
		// its role.
		sess.setRoleBasedAccessControl("com.galnozo.fpjava.example.ExampleAccessControl");
	}
}
