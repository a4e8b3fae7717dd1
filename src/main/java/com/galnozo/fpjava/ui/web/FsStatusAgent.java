package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.FileContext;

import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reports status on DBC FS connections and open files.
 */
public class FsStatusAgent implements InteractiveServletHandlerStatusAgent {
	/**
	 * Master table of connection types. Lists all the differnt connection
	 * string types being used including the configuration as well as some
	 * connection statistics.
	 */
	private TreeMap conTypes = new TreeMap();
	/**
	 * List of configuration strings and the session object associated with them
	 * which are being used to make con nections. Which in each case holds
	 * connections.
	 */
	private TreeMap sessions = new TreeMap();

	private String hostName;

	private String url;

	private UIservlet owner;

	public FsStatusAgent() throws RemoteException {
	}

	/**
	 * Add a fs connection t the types being monitored
	 * 
	 * @param fsConfig
	 *            =the fs configuration
	 * @param conType
	 *            =a name describing the connection type; used in the status
	 *            table.
	 */
	public void addConnectionType(String fsConfig, String conType) throws RemoteException {
		// Sessions are shared per fsConfig, so several connection types with one config use the
		// same ALsession.
		ALsession sess = (ALsession) sessions.get(fsConfig);
		if (sess == null) {
			sess = new ALsession();
			sess.setFScfg(fsConfig);
			sessions.put(fsConfig, sess);
		}
		ConnectionType ct = new ConnectionType(sess, conType);

		// The key adds the session hash to the type name, so one name under different configs
		// gives separate entries.
		conTypes.put(conType + sess.hashCode(), ct);
	}

	public void status(PrintWriter out) {
		out.println("<strong>DBC FS Connections</strong>");
		UIservletStatusTable table = new UIservletStatusTable(out);
		table.addHeader("Connection Type");
		table.addHeader("Status");
		table.addHeader("Good Pings");
		table.addHeader("Reconnects");
		table.addHeader("Last Failure");
		table.addHeader("Last Reconnect");
		int tries;
		ConnectionType ct;
		String mainMessage;
		for (Iterator it = conTypes.keySet().iterator(); it.hasNext();) {
			String key = (String) it.next();
			ct = (ConnectionType) conTypes.get(key);
			mainMessage = "";
			// Each status call runs a live check for every connection type, taking up to about ten
			// seconds each on timeout.
			tries = checkConnection(ct);
			// 1 means the first attempt worked, 2 means a retry worked, 3 means failure or
			// timeout; other values leave the message empty.
			switch (tries) {
			case 1:
				mainMessage = ct.greeting;
				ct.goodPings++;
				break;
			case 2:
				mainMessage = ct.greeting
						+ "<br><b>Connection failed and was re-established</b>";
				ct.reconnects++;
				ct.lastReconnect = new Date();
				break;
			case 3:
				ct.failedPings++;
				// The UISERVLETPING marker is what Pinger.println looks for to flag an error in
				// the saved page.
				mainMessage = "Error Attempting FS Connection " + ct.lastError
						+ "<UISERVLETPING FS Connection " + hostName + " "
						+ ct.conType + " is Down>";
				break;
			}
			table.addColumn(true, ct.conType);
			table.addColumn(mainMessage);
			table.addColumn("" + ct.goodPings);
			table.addColumn("" + ct.reconnects);
			if (ct.lastFailure != null)
				table.addColumn(ct.lastFailure.toString());
			else
				table.addColumn("none");
			if (ct.lastReconnect != null)
				table.addColumn(ct.lastReconnect.toString());
			else
				table.addColumn("none");
		}
		table.output();

		int openCount = FileContext.getOpenCount();
		if (openCount > 0)
			out
					.println("<strong>"
							+ openCount
							+ " Files Currently Open </strong> "
							+ "<a href=\""
							+ url
							+ "&fs=list\">Display Open Files</a>");
		else
			out.println("<strong>no files currently open</strong>");
	}

	int checkConnection(ConnectionType ct) {
		FsSAThread saThread = new FsSAThread(ct);
		saThread.start();
		int waits = 0;
		while (!saThread.done) {
			// About 41 sleeps of 250 ms, roughly 10 seconds, before giving up; the probe thread
			// keeps running and may still change ct later.
			if (waits > 40) {
				ct.lastError = "Connection Timed Out";
				return 3;
			}
			waits++;
			try {
				Thread.sleep(250);
			} catch (Exception e) {
				;
			}
		}
		return saThread.returnValue;
	}

	public void logStatus(Properties prop) {
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * Process a request for information. Should cause a html page to be written
	 * to the output stream.
	 */
	public void processRequest(HttpServletRequest req, HttpServletResponse res) {
		try {
			String[][] openFiles = FileContext.getOpenFiles();
			PrintWriter pw = owner.getStatusHeader(req, res);
			pw.println("<strong>Open DBC FS Files</strong><br/>");
			UIservletStatusTable table = new UIservletStatusTable(pw);
			table.addHeader("Owner / Access Object");
			table.addHeader("Filename / Openned Time");

			for (int i = 0; i < openFiles.length; i++) {
				table.addColumn(true, openFiles[i][0]);
				table.addColumn(openFiles[i][1]);
			}
			table.output();
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.printStackTrace(System.out);
		}

	}

	public void setUIservlet(UIservlet uiServletInstance) {
		owner = uiServletInstance;
	}

	public void setUrls(String url, String staticUrl) {
		this.url = url;
	}

}
