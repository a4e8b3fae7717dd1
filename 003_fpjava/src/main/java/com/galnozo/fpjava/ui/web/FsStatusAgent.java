/*
 * Renders an HTML table of file-system connection health, one row per registered connection type,
 * by running a fresh FsSAThread for each type at display time and reading back the counters it
 * updated. Connection types are registered through addConnectionType, which shares one ALsession
 * per configuration. It also prints the number of open files with a link back to its own URL, and
 * processRequest renders the open-file list as a separate table. The URL and owner used there come
 * from setUrls and setUIservlet.
 */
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
 * Status agent reporting the state of the DBC FS connections.
 *
 * Each registered connection type is checked by its own FsSAThread, one after the other.
 */
public class FsStatusAgent implements InteractiveServletHandlerStatusAgent{

	/**
	 * Keyed by connection type name plus the session's hash code, so the same name under two
	 * configurations gets two rows; the TreeMap orders the rows by that key.
	 */
	private TreeMap<String, ConnectionType> conTypes = new TreeMap<String, ConnectionType>();
	private TreeMap<String, ALsession> sessions = new TreeMap<String, ALsession>();
	private String hostName;
	private String url;
	private UIservlet owner;

	public FsStatusAgent() throws RemoteException {}

	public void addConnectionType( String fsConfig, String sConnectionType ) throws RemoteException {
		ALsession sess = sessions.get(fsConfig);
		if( sess == null ) {
			sess = new ALsession();
			sess.setFScfg(fsConfig);
			sessions.put(fsConfig,sess);
		}
		ConnectionType ct = new ConnectionType(sess,sConnectionType);
		// Registering the same pair again replaces the entry with a fresh ConnectionType whose
		// counters start at zero.
		conTypes.put(sConnectionType + sess.hashCode(), ct);
	}

	/* called for every status display request */
	public synchronized void status( PrintWriter out ) {
		out.println("<strong>DBC FS Connections</strong>");
		UIservletStatusTable table = new UIservletStatusTable( out );

		table.addHeader(" ");
		table.addHeader("Connection Type");
		table.addHeader("Status");
		table.addHeader("Good Pings");
		table.addHeader("Reconnects");
		table.addHeader("Last Failure");
		table.addHeader("Last Reconnect");


		Iterator<String> it = conTypes.keySet().iterator();
		while( it.hasNext() ) {
			String key = it.next();
			ConnectionType ct = conTypes.get(key);
			FsSAThread saThread = new FsSAThread(ct);
			saThread.start();
			// Waits at most ten seconds per connection type, so a display with n types can block
			// for up to n times ten seconds; a thread still running after the wait is left running
			// and its current status is read.
			try {saThread.join(10000L);}catch(InterruptedException ixp) {
				System.out.println(new Date().toString()+ " | FsStatusAgent thread was interrupted");
			}
			String mainMessage = "";
			// A status matching none of the cases leaves the message empty.
			switch(saThread.getStatus()) {
			case FsSAThread.STATUS_FS_OK :
    			mainMessage = ct.greeting;
                System.out.println(new Date().toString()+ " | FsStatusAgent STATUS_FS_OK, good pings="+ct.goodPings+", hash="+ct.hashCode());
				break;
			case FsSAThread.STATUS_FS_RECONNECT :
    			mainMessage  = ct.greeting + "<br><b>Connection failed and was re-established</b>";
                System.out.println(new Date().toString()+ " | FsStatusAgent STATUS_FS_RECONNECT, reconnects="+ct.reconnects+", hash="+ct.hashCode());
				break;
			case FsSAThread.STATUS_FS_DOWN :
    			// lastError here is the text the failure branch of the check thread sets,
    			// "Connection Timed Out".
    			mainMessage = "Error Attempting FS Connection " + ct.lastError + "<UISERVLETPING FS Connection " + hostName + " " + ct.conType + " is Down>";
                System.out.println(new Date().toString()+ " | FsStatusAgent STATUS_FS_DOWN, failedPings="+ct.failedPings+", hash="+ct.hashCode());
				break;
			}

			boolean bEncryption = false;
			try {bEncryption =ct.session.isFSEncryptionUsed(ct.conType);}catch(Exception e) {}

			// The first column shows one of two HTML icon entities chosen by whether encryption is
			// used; if the query throws, the row counts as unencrypted.
			table.addColumn(true,bEncryption ? "&#x1F512;" : "&#9888;");

			table.addColumn(ct.conType);
			table.addColumn(mainMessage);

			table.addColumn(String.valueOf(ct.goodPings));
			table.addColumn(String.valueOf(ct.reconnects));


			if (ct.lastFailure != null) {
				table.addColumn(ct.lastFailure.toString());
			}else {
				table.addColumn("none");
			}
			if (ct.lastReconnect != null) {
				table.addColumn(ct.lastReconnect.toString());
			}else {
				table.addColumn("none");
			}
		}
		table.output();

		int openCount = FileContext.getOpenCount();
		out.println("<strong>DBC FS has "+openCount+" Files Currently Open </strong> ");
		if( openCount > 0 ) {
			// The link adds fs=list to this agent's URL and is shown only when at least one file
			// is open.
			out.println("<a href=\"" + url + "&fs=list\">Display Open Files</a>");
		}
		out.println("<br>");
	}

	/**
	 * Does nothing; this agent writes no properties.
	 */
	public void logStatus( Properties prop ) {}

	public String getHostName() {return hostName;}
	public void setHostName(String s) { hostName = s; }



	@Override
	public void processRequest(HttpServletRequest req, HttpServletResponse res) {
		try {
			String files[][] = FileContext.getOpenFiles();
			PrintWriter pw = owner.getStatusHeader( req, res );

			pw.println("<strong>Open DBC FS Files</strong><br/>");
			UIservletStatusTable table = new UIservletStatusTable( pw );
			table.addHeader("Owner / Access Object");
			table.addHeader("Filename");
			table.addHeader("Time Opened");
			for( int fn = 0; fn < files.length; fn++ ) {
				table.addColumn(true,files[fn][0]);
				// Each info string is split on spaces: the first token is the filename, the second
				// is rearranged as characters 4–5, then 6 onward, then 0–3, so a yyyyMMdd token
				// becomes MM/dd/yyyy, followed by the third token.
				String[] sFileInfo = files[fn][1].split(" ");
				table.addColumn(sFileInfo[0]);
				if (sFileInfo.length >= 3) {
					table.addColumn(sFileInfo[1].substring(4,6) + "/" + sFileInfo[1].substring(6) + "/" + sFileInfo[1].substring(0,4) + " " + sFileInfo[2]);

				}else {
					// Fewer than three tokens leave the time column empty.
					table.addColumn("");
				}
			}
			table.output();
		} catch( Exception e ) {
			// Any exception is printed to both standard error and standard output and the table is
			// abandoned.
			e.printStackTrace();
			e.printStackTrace(System.out);
		}
	}

	@Override
	public void setUIservlet(UIservlet uiServletInstance) {
		this.owner = uiServletInstance;
	}


	@Override
	public void	setUrls(String url,String staticUrl) {
		// staticUrl is not kept.
		this.url = url;
	}

}
