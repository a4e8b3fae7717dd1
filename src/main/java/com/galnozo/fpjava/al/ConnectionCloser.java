package com.galnozo.fpjava.al;

import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;

import java.sql.Connection;

/**
 * Thread object for closing a database connection.
 */
class ConnectionCloser extends Thread {

  private Connection con;
  private DebugLogHandle dlh;
  private DebugLogToken dlt;
    
    
  private static int closeAttempts=0;   // how many connection close attempts.
  private static int closeCompletes=0;   // how many connections actually closed.
    
  /**
   * construct a thread object for closing a connection.
   * @param cn the database connection to close.
   * @param debuglog a debug log.
   * @param debugtoken the debug log token.
   */
  public ConnectionCloser(Connection cn,DebugLogHandle debuglog,DebugLogToken debugtoken) {
    con=cn;
    dlh=debuglog;
    dlt=debugtoken;
  }
    
  /**
   * thread's run method.
   */
  @Override
  public void run() {
    // The counters are static and updated without synchronization, so they are only approximate
    // when several closers run at once.
    closeAttempts++;
      
    if(con!=null) {
      try {
        con.close();
      } catch (Exception e) {
        // failures to close are ignored
      }
    }
      
    // Counted even when close threw or con was null, so this counts finished attempts rather than
    // successful closes.
    closeCompletes++;
  }
    
  /**
   * return how many close attempts have been made.
   */
  public static int getCloseAttempts() {
    return closeAttempts;
  }
    
  /**
   * return how many connections have been closed.
   */
  public static int getCloseCompletes() {
    return closeCompletes;
  }    
}
