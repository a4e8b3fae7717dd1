/*
 * Runs one connection check for a ConnectionType on its own thread, so the caller can poll done
 * and give up after a timeout. Up to three attempts are made, and returnValue holds the number of
 * the attempt under way when the loop ended: 1 means the first attempt passed, and 3 means the
 * third passed or all three failed. Each attempt gets a connection from the session, opens and
 * closes a test file on it, and on success stores the server greeting. The test File is cached in
 * the shared ConnectionType and cleared on every failure so that the next attempt rebuilds it.
 */
package com.galnozo.fpjava.ui.web;

import com.dbcswc.fs.Connection;
import com.dbcswc.fs.File;
import com.dbcswc.fs.FileException;
import com.galnozo.fpjava.al.ALsession;

import java.util.Date;

class FsSAThread extends Thread {
    ConnectionType conType;
    boolean done = false;
    int returnValue = -1;

    FsSAThread(ConnectionType ct) {
        conType = ct;
    }

    public void run() {
        for (int tries = 0; tries < 3; tries++) {
            try {
                returnValue = tries + 1;
                Connection con = conType.session.getFSConnection(conType.conType);
                if (tryFileIO(con) == false) {
                    // Drops the current FS connections keyed by this connection's hash before
                    // retrying; continue also skips the 100 ms pause.
                    ALsession.discontinueCurrentFSConnections(Integer.toString(con.hashCode()));
                    continue;
                }
                conType.greeting = Connection.getgreeting(con.getserver());
                break;
            } catch (Exception e) {
                // Only the first exception of a run stamps lastFailure, so later retries in the
                // same check keep the original time.
                if (tries == 0)
                    conType.lastFailure = new Date();
                conType.session.reportException(e);
                conType.testFile = null;
                conType.lastError = e.toString();
            }
            try {
                Thread.sleep(100);
            } catch (Exception e2) {
            }
        }
        done = true;
    }

    private boolean tryFileIO(Connection con) {
        // The test File is built once per connection and reused until a failure nulls it.
        if (conType.testFile == null) {
            conType.testFile = new File(con);
            conType.testFile.setoptions(1081344);
            conType.testFile.setrecsize(1);
            conType.testFile.setdatafile("bogusbugus:DATA");
        }
        try {
            // Holding the connection's lock keeps open and close from interleaving with other code
            // that locks the same connection.
            synchronized (con) {
                conType.testFile.open();
                conType.testFile.close();
            }
        } catch (FileException e) {
            conType.testFile = null;
            // error 601 from the placeholder file still counts as a working connection
            if (e.geterror() != 601) {
                System.err.println("FS AGENT ERROR : " + new Date().toString());
                e.printStackTrace();
                System.out.println("FS AGENT ERROR : " + new Date().toString());
                e.printStackTrace(System.out);
                return false;
            }
        } catch (Exception e) {
            conType.testFile = null;
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
