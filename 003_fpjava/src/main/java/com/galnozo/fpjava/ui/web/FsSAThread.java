/*
 * Checks one file-system connection on its own thread by opening, locking and closing a test file,
 * up to three times one second apart, and records the outcome in the shared ConnectionType
 * counters and dates. The caller starts the thread, waits for it and then reads getStatus. A
 * failed attempt clears the test file and, when a connection was obtained, discontinues the
 * connections under its hash so the next attempt fetches a fresh one. Each ConnectionType object
 * also gets a single JVM shutdown hook that disconnects its connection.
 */
package com.galnozo.fpjava.ui.web;

import com.dbcswc.fs.Connection;
import com.dbcswc.fs.File;
import com.dbcswc.fs.FileException;
import com.galnozo.fpjava.al.ALsession;

import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Performs fs status agent checks for one connection specified by a ConnectionType object.
 */
public class FsSAThread extends Thread {
	public static final int STATUS_FS_OK = 1, STATUS_FS_RECONNECT = 2, STATUS_FS_DOWN = 3;
	private static final int RETRIES = 3, RETRY_DELAY_SECS = 1;
	/**
	 * Identity-based, so each ConnectionType object gets exactly one hook however many check
	 * threads are built for it.
	 */
	private static final Set<ConnectionType> HOOKED = Collections.synchronizedSet(
		Collections.newSetFromMap(new IdentityHashMap<ConnectionType, Boolean>()));
	private ConnectionType ct;
	private int status;

	FsSAThread( ConnectionType ct ) {
		this.ct = ct;
	
		// disconnect the FS connection when the JVM shuts down (one hook per connection type)
		if( HOOKED.add(ct) ) Runtime.getRuntime().addShutdownHook(
			new Thread() {
				public void run() {
					try {
						Connection con = ct.session.getFSConnection(ct.conType);
						System.out.println(new Date().toString()+ " | FsStatusAgent Disconnecting FS Connection for hash " +con.hashCode());
						con.disconnect();
					}catch(Exception ex ) {}
				}
			}
		);
	}

	public void run() {
        int tries = 0; 
        status = STATUS_FS_DOWN;
		Connection con = null;
        while (tries < RETRIES) {
        	// interrupted() clears the interrupt flag; an interrupt seen before an attempt ends
        	// the loop with the status still DOWN.
        	if( interrupted() ) break;
            try {
                con = ct.session.getFSConnection(ct.conType);
                tryFileIO(con);
                ct.goodPings++;
                status = STATUS_FS_OK;
        		break;
            } catch (Exception e) {
            	// only the failure of the last attempt is reported
            	if( tries + 1 == RETRIES ) ct.session.reportException(e);
                // Clearing the test file makes tryFileIO rebuild it against the connection fetched
                // by the next attempt.
                ct.testFile = null;
                ct.lastError = e.toString();
        		if( con != null ) {
                    ALsession.discontinueCurrentFSConnections(Integer.toString(con.hashCode()));
					System.out.println(new Date().toString()+ " | FsStatusAgent Discontinue FS Connections for hash " +con.hashCode());
        		}
                try {Thread.currentThread().sleep(RETRY_DELAY_SECS * 1000);} catch (Exception interrupted) {}
	            tries++;
            }
        }

		if( status == STATUS_FS_OK ) {
			// good connection or re-connection ...
			if( tries > 0 ) {
                ct.reconnects++;
                ct.lastReconnect = new Date();
                status = STATUS_FS_RECONNECT;
			}
            try {
            	ct.greeting = Connection.getgreeting(con.getserver(), -1, ct.session.isFSEncryptionUsed(ct.conType), null);
            }catch(Exception greetingError) {
            	ct.greeting = "unknown";
            }
		}else {
            ct.lastReconnect = null;
            ct.goodPings = 0;
            ct.reconnects = 0;
            ct.failedPings++;
            ct.lastFailure = new Date();
            // Overwrites the exception text stored during the retries.
            ct.lastError = "Connection Timed Out";
		}
	}

	public int getStatus() { return status; }

	private void tryFileIO( Connection con ) throws FileException {
		try {
			// the test file object is created once per connection type and reset after a failure
			if (ct.testFile == null ) {
				ct.testFile = new File(con);
				ct.testFile.setoptions( 1081344 );
				ct.testFile.setrecsize(1);
				ct.testFile.setdatafile("bogusbugus:DATA");
			}

			// The open, lock and close sequence is serialized with any other code synchronizing on
			// the same connection object.
			synchronized (con) {
				ct.testFile.open();
				ct.testFile.filelock();
				ct.testFile.close();
			}
		}catch(FileException fe) {
			// errors 701 and 601 do not count as a failed connection
			if( fe.geterror() != 701 && fe.geterror() != 601 ) {
				// Exceptions other than FileException pass through unchanged and count as a failed
				// attempt.
				throw fe;
			}
		}
	}
}
