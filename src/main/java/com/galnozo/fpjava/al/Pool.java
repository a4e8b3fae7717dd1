/*
 * Keeps a pool of JDBC connections for one driver, URL and credential set. getConnection hands out
 * the most recently returned live connection, or makes a new one while under max, or sleeps and
 * tries again. rePool takes connections back, and manage() hard-closes issued connections idle
 * past timeout and available ones idle past idle while more than min remain. The available and
 * issued PoolMember lists are guarded by the pool's own monitor, and each connection this pool
 * makes is recorded in owner.conMap under that map's lock. dlh is used without a null check, so
 * setDebugLogHandle must run before any connection or management call.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;
import com.galnozo.fpjava.ui.web.UIservletStatusTable;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

class Pool implements DebugLogContributor {
	/**
	 * Idle PoolMember entries used as a stack: getConnection removes from the end and rePool
	 * appends to the end, so the most recently returned connection is reused first.
	 */
	ArrayList available;
	/**
	 * PoolMember entries handed out and not yet returned; rePool and closeConnection find an entry
	 * by reference equality of its con.
	 */
	ArrayList issued;
	HashMap<String,String> requestStackTrace = new HashMap<String,String> ();
	DebugLogToken dlt;
	DebugLogHandle dlh;
	/**
	 * JDBCPool and MANAGEJDBCPOOL index into this array when logging, and getDebugLogEventNames
	 * exposes it.
	 */
	private static String[] eventTypes = {"JDBC-Pool", "Manage-JDBC-Pool"};
	private static final int JDBCPool = 0;
	private static final int MANAGEJDBCPOOL = 1;

	String logicalConnectionType = null;
	int id;
	/**
	 * max -1 means no upper limit, because getConnection tests max < 0. A negative timeout turns
	 * pooling off, since rePool then closes every returned connection. timeout and idle are
	 * seconds, multiplied by 1000 against millisecond times.
	 */
	int min=0,max=-1,timeout=-1, idle=600;

	/**
	 * Counters are only incremented and shown by statusDetails; none is ever reset.
	 */
	int connectionsIssued,  connectionsReleased, connectionsExpired, connectionsClosed, connectionsIdled;
	
	long waitCount =0;
	int connectionsMade, peakConnections, peakIssued, peakAvailable;
	/**
	 * Static and shared by every pool, so Class.forName runs once per driver class name across all
	 * pools.
	 */
	static HashMap driverChk;
	static int nextId;
	String url, username, password, driver, connectionType,connectionDescription, connectionFlavorType;
	Date lastManaged;

	Properties driverProperties;
	JdbcConnectionPool owner;
	/**
	 * A driver that cannot be loaded aborts construction with fpException before any list or
	 * setting is initialised.
	 */
	Pool(JdbcConnectionPool own, String xdriver, String xurl, String xusername, String xpassword, String smin, String smax,String stimeout,String sidle, String ct, String lc, Properties dp) throws fpException {
		owner = own;
		url=xurl;
		username=xusername;
		password=xpassword;
		driver=xdriver;
		connectionType=ct;
		logicalConnectionType=lc;
		driverProperties = dp;
		if (driverChk==null) driverChk=new HashMap();
		Object  existing = driverChk.get(driver);
		if (existing == null)
			try {
				 Class.forName(driver);
				 driverChk.put(driver, driver);
				
			} catch (Exception e) {
				e.printStackTrace();
				throw new fpException(this,"Create Pool, could not create Driver connection type=["+ct+"] driver=["+driver+"]", e.toString());
			}
		available =new ArrayList();
		issued =  new ArrayList();
		// Each string setting falls back to its field default, for example smin " 5 " gives 5,
		// smax "abc" keeps -1 and a null sidle keeps 600.
		min=intValue(min,smin);
		max=intValue(max,smax);
		timeout=intValue(timeout,stimeout);
		idle=intValue(idle,sidle);
		nextId++; // not thread safe
		id = nextId;

	}
	int getId() {
		return id;
	}

	/**
	 * Trims then parses; null or unparsable input returns defVal unchanged rather than throwing.
	 */
	private int intValue(int defVal, String sval) {
		if (sval==null) return defVal;
		int retval=defVal;
		try {
			retval = Integer.parseInt(sval.trim());
		} catch (NumberFormatException nf) {}
		return retval;
	}

	/**
	 * Never returns null: it either returns a connection, throws fpException after three failed
	 * connects, or loops forever while the pool stays exhausted.
	 */
	Connection getConnection(ALsession sess) throws fpException {
		dlh.writeLog(JDBCPool,dlt,"JDBC Connection Requested "+fpstringformat.getStackTrace());
		while (true) {
			synchronized(this) {
				while (available.size() > 0) {
					// Closed connections taken here are dropped, not put back, and the loop tries
					// the next entry.
					PoolMember pm=(PoolMember)available.remove(available.size()-1);
					try {
						if (pm.con.isClosed()) {
							connectionsClosed++;
							dlh.writeLog(JDBCPool,dlt,"Pooled Connection Closed (spontaineously): "+getId()+" "+pm.getId()+" "+pm.con.hashCode() + " lastInfo= "+pm.lastInfo);
							continue;
						}
					} catch (SQLException se) {
						dlh.reportException(dlt,se);
						dlh.writeLog(JDBCPool,dlt,"Pooled Connection Closed (spontaineously): "+getId()+" "+pm.getId()+" "+pm.con.hashCode()+" lastInfo= "+pm.lastInfo);
						continue;
					}
					// Stamping with the session records last activity, which manage() later
					// compares against timeout.
					pm.stamp(sess);
					pm.setRequestStackTrace();
					issued.add(pm);
					dlh.writeLog(JDBCPool,dlt,"Pooled Connection Issued: "+getId()+" "+pm.getId()+" "+pm.con.hashCode() + " lastInfo= "+pm.lastInfo);
					connectionsIssued++;
					updatePeaks();
					return pm.con;
				}
				// Reached only when available is empty. For example, with max 10 and 10 issued no
				// connection is made and control falls through to the wait below.
				if (max < 0 || max > issued.size()) {
					Connection retval = null;
					int tries=0;

					dlh.writeLog(JDBCPool,dlt,"Preparing to make new JDBC Pool Connection ["+connectionType+"]["+logicalConnectionType+"]");
					// Up to three connect attempts 15 ms apart. tries becomes 1 and 2 on the first
					// two failures and retries, and on the third failure ++tries is 3, so the
					// error is reported and thrown. An interrupt skips the sleep but still
					// retries.
					for(;;) {
						try {
							if (driverProperties == null)
								retval = DriverManager.getConnection(url, username, password);
							else {
								// Credentials are written into the shared driverProperties object
								// before every connect.
								driverProperties.setProperty("user", username);
								driverProperties.setProperty("password", password);
								retval = DriverManager.getConnection(url, driverProperties);
							}
							// The description and flavor come from the first connection made and
							// are not refreshed afterwards.
							if (connectionDescription == null) {
								connectionDescription = ConnectionFlavor.getFlavorDescription(retval);
								connectionFlavorType = ConnectionFlavor.description[ConnectionFlavor.getFlavor(retval)];
							}
						} catch (SQLException e) {
							if (++tries<3)
								try {
									dlh.writeLog(JDBCPool,dlt,"Retry # "+tries);
									Thread.sleep(15); continue;
								} catch (InterruptedException ie) {
									continue;
								}
							dlh.reportException(dlt,e);
							throw new fpException(this,"getDBconnection","Error getting Connection "+e.toString());
						}
						PoolMember pm = new PoolMember(retval);
						pm.stamp(sess);
						pm.setRequestStackTrace();
						issued.add(pm);
						dlh.writeLog(JDBCPool,dlt,"JDBC Pool Connection ["+connectionType+"] made "+pm.getId()+" "+connectionDescription+" "+pm.con.hashCode()+ " lastInfo= "+pm.lastInfo);
						// The pool monitor is held while conMap is locked; manage() and rePool
						// take the two locks in the same order.
						synchronized(owner.conMap)  {
							owner.conMap.put(retval,this);
						}
						connectionsIssued++;
						connectionsMade++;
						updatePeaks();
						return retval;
					}
				}
			}
			// pool exhausted - wait outside the lock for a connection to be returned
			try {
				// The sleep runs outside the synchronized block so that rePool, which needs the
				// monitor, can return a connection. waitCount grows by one per 50 ms sleep, not
				// per waiting caller, and interrupts are ignored.
				dlh.writeLog(JDBCPool,dlt,"Waiting for free connection");
				Thread.sleep(50);
				waitCount++;
			} catch (InterruptedException ie) {}
		}
	}

	/**
	 * viable only records whether the connection may go back into available. An unviable one is
	 * still removed from issued and counted as released.
	 */
	synchronized void rePool(Connection con) throws SQLException {
		dlh.writeLog(JDBCPool,dlt,"Attempting to re-pool connection "+con.hashCode()+fpstringformat.getStackTrace());
		boolean viable=true;
		try {
			if (con.isClosed()) viable=false;
		} catch (Exception e1) {
			dlh.reportException(dlt,e1,"Failed viability checks");
			viable=false;
		}
		int sz=issued.size(),i=0;
		PoolMember pm=null;
		// With pooling off, or nothing issued, the connection is passed to closeConnection; when
		// issued is empty that path hard-closes it as unknown.
		if (sz==0 || timeout < 0 ) {
			closeConnection(con); return;
		}

		for (;i<sz;i++){
			pm=(PoolMember)issued.get(i);
			if (pm==null) {
				dlh.writeLog(JDBCPool,dlt, "Issued list member "+i+" is null - removing from list.");
				dlh.writeLog(-3,dlt,"Issued list member "+i+" is null - removing from list.");
				issued.remove(i);
			} else {
				if (con==pm.con) break;
			}
		}

		if (i==sz) {		// could not locate member - throw it out, lets not re-pool an unknown one
			dlh.writeLog(JDBCPool,dlt,"Error locating pool member, DB Connection -- hard close "+con.hashCode());
			dlh.writeLog(-3,dlt,"Error locating pool member, DB Connection -- hard close "+con.hashCode());
			// The close is delegated to a started ConnectionCloser instead of calling close on
			// this thread.
			ConnectionCloser cc = new ConnectionCloser(con,dlh,dlt);
			cc.start();
			synchronized(owner.conMap)  {owner.conMap.remove(con);	}
			return;
		} else {
			issued.remove(i);
			pm.stamp();
			connectionsReleased++;
			if (viable) {
				dlh.writeLog(JDBCPool,dlt,"Re-pooling Pool:"+id+" Con:"+pm.getId()+" "+con.hashCode() + " lastInfo= "+pm.lastInfo);
				available.add(pm);
			} else {
				dlh.writeLog(JDBCPool,dlt,"Discarding closed connection Pool:"+id+" Con:"+pm.getId()+" "+con.hashCode() + " lastInfo= "+pm.lastInfo);
			}
		}
		updatePeaks();

	}

	/**
	 * Not synchronized itself; when reached from rePool the pool monitor is already held. A
	 * matched member is counted as both released and closed.
	 */
	void closeConnection(Connection con) throws SQLException {
		int sz=issued.size();
		int i=0;
		PoolMember pm=null;
		if (sz==0) {
			dlh.writeLog(JDBCPool,dlt,"Error locating pool member, DB Connection -- hard close "+con.hashCode());
			dlh.writeLog(-3,dlt,"Error locating pool member, DB Connection -- hard close "+con.hashCode());
			ConnectionCloser cc = new ConnectionCloser(con,dlh,dlt);
			cc.start();
			synchronized(owner.conMap)  { owner.conMap.remove(con); }
			return;
		}

		for (;i<sz;i++){
			pm=(PoolMember)issued.get(i);
			if (con==pm.con) break;
		}

		if (i==sz) {		// could not locate member - throw it out, lets not re-pool an unknown one
			dlh.writeLog(JDBCPool,dlt,"Error locating pool member, DB Connection -- hard close "+con.hashCode());
			dlh.writeLog(-3,dlt,"Error locating pool member, DB Connection -- hard close "+con.hashCode());
			synchronized(owner.conMap)  {owner.conMap.remove(con);	}
			ConnectionCloser cc = new ConnectionCloser(con,dlh,dlt);
			cc.start();
			return;
		} else {
			
			issued.remove(i);
			synchronized(owner.conMap)  { owner.conMap.remove(con); }
			ConnectionCloser cc = new ConnectionCloser(pm.con,dlh,dlt);
			cc.start();
			pm.stamp();
			dlh.writeLog(JDBCPool,dlt,"Closing Pool Member by Request :"+id+" Con:"+pm.getId()+" "+con.hashCode() + " lastInfo= "+pm.lastInfo);
			connectionsReleased++;
			connectionsClosed++;
		}
		updatePeaks();

	}


	/**
	 * Two passes: hard-close issued members past timeout, then close available members past idle
	 * while keeping at least min available.
	 */
	synchronized void  manage() {
		dlh.writeLog(MANAGEJDBCPOOL,dlt,"Managing Pool : "+getId()+"; issued.size= "+issued.size()+", available.size= "+available.size());
		long now= (new Date()).getTime();
		Iterator it1=issued.iterator();
		ArrayList remove=null;
		PoolMember pm;
		// Issued expiry runs only for a positive timeout. With timeout 300 and last activity 301 s
		// ago, 301000 > 300000, so the member is closed and counted as expired.
		if (timeout>0) {
			while(it1.hasNext()) {
				pm=(PoolMember)it1.next();
				if (pm==null) {
					dlh.writeLog(JDBCPool,dlt, "Null issued list member found - removing from list.");
					dlh.writeLog(-3,dlt,"Null issued list member found - removing from list.");
					it1.remove();
				} else {
					dlh.writeLog(MANAGEJDBCPOOL,dlt,"Checking issued member ["+pm.getId()+"] for timeout; lastInfo= "+pm.lastInfo);
					if ((now-pm.lastActivity.getTime()) > timeout*1000  ) {
						dlh.writeLog(MANAGEJDBCPOOL,dlt,"Pooled Connection Timed Out, hard-close "+id+" "+pm.getId()+" "+pm.con.hashCode()+" lastInfo= "+pm.lastInfo);
						connectionsExpired++;
						ConnectionCloser cc = new ConnectionCloser(pm.con, dlh, dlt);
						cc.start();
						synchronized(owner.conMap)  { owner.conMap.remove(pm.con); }
						if (remove==null) remove = new ArrayList();
						remove.add(pm);
					}
				}
			}
		}

		// Expired members are removed after the iteration, by object equality, from the collected
		// list.
		if (remove!=null) 
			for (Iterator iremove=remove.iterator();iremove.hasNext();) 
				issued.remove(iremove.next());
		// With available at or below min no idle closing happens. For example, min 2 with 5
		// available gives maxrem 3, so at most 3 are closed even if all 5 are idle.
		if (min>=available.size()) {
			lastManaged=new Date();
			dlh.writeLog(MANAGEJDBCPOOL,dlt,"Managing Pool : "+getId()+" Complete");
			return;
		}
		int maxrem=available.size() - min;
		it1=available.iterator();
		remove=null;
		while (it1.hasNext() && maxrem >0) {
			pm=(PoolMember)it1.next();
			dlh.writeLog(MANAGEJDBCPOOL,dlt,"Checking available member ["+pm.getId()+"] for timeout; lastInfo= "+pm.lastInfo);

			// With idle 600, a member unused for 601 s is closed, since 601000 > 600000.
			if ((now - pm.lastActivity.getTime()) > idle * 1000 ) { 
				dlh.writeLog(MANAGEJDBCPOOL,dlt,"Pooled Connection Idle time-out, close "+id+" "+pm.getId()+pm.con.hashCode() + " lastInfo= "+pm.lastInfo);
				ConnectionCloser cc = new ConnectionCloser(pm.con,dlh,dlt);
				cc.start();
				synchronized(owner.conMap)  {owner.conMap.remove(pm.con);	}
				if (remove==null) remove = new ArrayList();
				remove.add(pm);
				connectionsIdled++;
				maxrem--;
			}
		}
		if (remove!=null) 
			for (Iterator iremove=remove.iterator();iremove.hasNext();) 
				available.remove(iremove.next());
		lastManaged=new Date();
		dlh.writeLog(MANAGEJDBCPOOL,dlt,"Managing Pool : "+getId()+" Complete");
	}

	/**
	 * Called after list changes. peakConnections is the largest combined size of both lists seen
	 * at those calls.
	 */
	void updatePeaks() {
		int avail=available.size(), iss=issued.size();

		if (avail > peakAvailable) peakAvailable=avail;
		if (iss > peakIssued) peakIssued=iss;
		if ((avail + iss ) > peakConnections) peakConnections = avail+iss;
	}

	/**
	 * Builds the three tables first and then writes each heading and table in order. Holding the
	 * monitor keeps the lists from changing mid-report.
	 */
	synchronized void statusDetails(PrintWriter pw, boolean withStack) {

		UIservletStatusTable statTable = new UIservletStatusTable(pw);
		statTable.addHeader("Parameter");
		statTable.addHeader("Value");
		statTable.addColumn(true,"Database Information");
		statTable.addColumn(connectionDescription);
		statTable.addColumn(true,"Catalyst Detected JDBC Connection Type");
		statTable.addColumn(connectionFlavorType);

		String message="";

		// With pooling off, one message replaces the time-out, idle-out and last-managed rows.
		if (timeout < 0) {
			message="\nNOT POOLING These connections, time-out < 0";
			statTable.addColumn(message);
		} else {
			statTable.addColumn(true,"Time-out");
			statTable.addColumn(""+timeout);
			statTable.addColumn(true,"Idle-out");
			statTable.addColumn(""+idle);
			statTable.addColumn(true,"Last Managed");


			if (lastManaged!=null)
				statTable.addColumn(lastManaged.toString());
			else
				statTable.addColumn("never");
		}
		statTable.addColumn(true,"Connections Made");
		statTable.addColumn(""+connectionsMade);

		statTable.addColumn(true,"Connections Available");
		statTable.addColumn(""+available.size());
		statTable.addColumn(true,"Connections in Use");
		statTable.addColumn(""+issued.size());
		statTable.addColumn(true,"Connections Issued");
		statTable.addColumn(""+connectionsIssued);
		statTable.addColumn(true,"Connections Released");
		statTable.addColumn(""+connectionsReleased);
		statTable.addColumn(true,"Connections Expired");
		boolean bval = false;
		// Passes true with the expired count only when at least one connection has expired.
		if (connectionsExpired > 0)
			bval = true;
		statTable.addColumn(""+connectionsExpired,bval);
		statTable.addColumn(true,"Connections Closed");
		statTable.addColumn(""+connectionsClosed);
		statTable.addColumn(true,"Connections Idled Out");
		statTable.addColumn(""+connectionsIdled);

		statTable.addColumn(true,"Peak Connections");
		statTable.addColumn(""+peakConnections);

		statTable.addColumn(true,"Peak Available");
		statTable.addColumn(""+peakAvailable);

		statTable.addColumn(true,"Peak Issued");
		statTable.addColumn(""+peakIssued);

		statTable.addColumn(true,"Minimum Connections ");
		statTable.addColumn(""+min);

		statTable.addColumn(true,"Maximum Connections");
		statTable.addColumn(""+max);
		statTable.addColumn(true,"Wait Count");
		statTable.addColumn(""+waitCount);

		UIservletStatusTable availTable= new UIservletStatusTable(pw);
		availTable.addHeader("Connection");
		availTable.addHeader("Created");
		availTable.addHeader("Last Activity");
		availTable.addHeader("Last used for");
		if (available.size()>0)
			for (Iterator iavail=available.iterator(); iavail.hasNext();) {
				PoolMember pm= (PoolMember)iavail.next();
				availTable.addColumn(true,""+pm.id+" "+pm.con.hashCode());
				availTable.addColumn(pm.created.toString());
				availTable.addColumn(pm.lastActivity.toString());
				availTable.addColumn(pm.lastInfo);
			} else 
				availTable.addColumn("No connections available");
		UIservletStatusTable issueTable= new UIservletStatusTable(pw);
		issueTable.addHeader("Connection");
		issueTable.addHeader("Created");
		issueTable.addHeader("Last Activity");
		issueTable.addHeader("Last used for");
		// With withStack, each issued row gains a column holding the member's request stack trace
		// passed through fpstringformat.fixForHtml.
		if (withStack) issueTable.addHeader("Stack-Trace");
		if (issued.size()>0)
			for (Iterator iissued=issued.iterator(); iissued.hasNext();) {
				PoolMember pm= (PoolMember)iissued.next();
				issueTable.addColumn(true,""+pm.id+" "+pm.con.hashCode());
				issueTable.addColumn(pm.created.toString());
				issueTable.addColumn(pm.lastActivity.toString());
				issueTable.addColumn(pm.lastInfo);
				if (withStack)
					issueTable.addColumn(fpstringformat.fixForHtml(pm.getRequestStackTrace()));
			} else 
				issueTable.addColumn("No connections In Use");

		pw.write("<strong>Connection Parameters</strong><br/>");

		statTable.output();

		pw.write("<strong>Available Connections</strong><br/>");

		availTable.output();

		pw.write("<strong>Connections in use</strong><br/>");

		issueTable.output();

	}


	/**
	 * Adds one summary row for this pool. The Details link appends "&pool=" plus pos, so url must
	 * already carry a query string.
	 */
	synchronized void statusSummary(UIservletStatusTable table, String url,int pos) {

		int avail=0,iss=0;
		if (available!=null) avail=available.size();
		if (issued!= null) iss=issued.size();
		int current=avail+iss;
		table.addColumn(true, logicalConnectionType);
		table.addColumn(""+ timeout);
		table.addColumn(""+current);
		table.addColumn(""+avail);
		table.addColumn(""+iss);
		table.addColumn("<a href=\""+url+"&pool="+pos+"\">Details</a>");



	}

	/**
	 * Log event names, indexed by JDBCPool and MANAGEJDBCPOOL.
	 */
	public String[] getDebugLogEventNames() {
		return eventTypes;
	}
	public void setDebugLogHandle(DebugLogHandle handle) {
		dlh=handle;

	}
	public void setDebugLogToken(DebugLogToken logToken) {
		dlt=logToken;

	}
	public DebugLogHandle getDebugLogHandle() {
		return dlh;
	}


}
