package com.galnozo.fpjava.al;

import com.galnozo.fpjava.ui.UIconnection;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *	The AL server of the remote mode: bound as <i>defALserver</i> in the RMI registry of
 *	this machine, it creates one ALsession for each UI connection that asks for one.
 *	<p>
 *	java com.galnozo.fpjava.al.fpALcontrol [registry port]
 */

public class fpALcontrol extends UnicastRemoteObject implements fpALcontrolRMI {

	private String servername;
	/**
	 * This only ever increases, so each session name stays unique even after terminate empties the
	 * table.
	 */
	private int sessionCount = 0;
	private Hashtable sessions = new Hashtable();

	public fpALcontrol(String servername) throws RemoteException {
		super();
		this.servername = servername;
	}

	/**
	 * Creates an ALsession for the UI connection, binds it under a new name beside
	 * defALserver and returns that name.
	 */
	@Override
	public synchronized String getALfactory(UIconnection request) throws RemoteException {
		sessionCount++;
		String name = "ALsession" + sessionCount;
		ALsession session = new ALsession(name, request);
		try {
			// rebind replaces any object already bound under this name instead of failing.
			Naming.rebind(servername + "/" + name, session);
		}
		catch (java.net.MalformedURLException e) {
			throw new RemoteException(e.toString());
		}
		// The session is recorded only after binding succeeds, so a failed bind leaves no entry
		// for terminate.
		sessions.put(name, session);
		return name;
	}

	/**
	 * Terminates every ALsession, unbinds them and this server, and ends the
	 * server's VM with the run level as its exit status.
	 */
	@Override
	public synchronized void terminate(final int runlevel) throws RemoteException {
		Enumeration names = sessions.keys();
		while (names.hasMoreElements()) {
			String name = (String)names.nextElement();
			ALsession session = (ALsession)sessions.get(name);
			session.terminate();
			try {
				Naming.unbind(servername + "/" + name);
				// With force set to true, the session is unexported even while calls to it are
				// still in progress.
				UnicastRemoteObject.unexportObject(session, true);
			}
			catch (Exception e) {}
		}
		sessions.clear();
		try {
			Naming.unbind(servername + "/defALserver");
		}
		catch (Exception e) {}
		// the reply goes back before the VM ends
		new Thread() {
			@Override
			public void run() {
				try {
					// The 500 ms pause lets this call's RMI reply go out before the VM exits.
					sleep(500);
				}
				catch (InterruptedException e) {}
				System.exit(runlevel);
			}
		}.start();
	}

	public static void main(String[] args) throws Exception {
		int port = Registry.REGISTRY_PORT;
		if (args.length > 0) {
			// A non-numeric port argument throws NumberFormatException, and nothing is bound.
			port = Integer.parseInt(args[0]);
		}
		try {
			LocateRegistry.createRegistry(port);
		}
		catch (ExportException e) {
			// a registry already runs on this port: join it
		}
		String servername = "//localhost:" + port;
		// The server name carries the port, so every session is bound in this same registry.
		Naming.rebind(servername + "/defALserver", new fpALcontrol(servername));
		System.out.println("AL server bound as " + servername + "/defALserver");
	}
}
