package com.galnozo.fpjava.ui;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.al.messageinfo;
import com.galnozo.fpjava.ui.web.HttpUIcontroller;
import com.galnozo.fpjava.ui.web.UIservlet;
import com.galnozo.fpjava.ui.web.fpWaitHttpException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/** 
  *  This class holds the per session thread controlling Java code that starts and stops the session thread.
  */
public abstract class UIcontroller extends Thread implements DebugLogContributor{

  /** The session this controller belongs to.   */
  protected UIsession session ;

  /** This is false unless the run method has indicated we are ready to stop running.   */
  private boolean terminate ;

  /** This is false unless the run method has indicated we are ready to complete the execution of the run method.   */
  private boolean stop ;

  /** This indicates whether this instance was  user initiated.   */
  protected boolean primary = true ;

  // Debug log items
  protected DebugLogHandle dlh ;

  protected DebugLogToken dlt ;

  protected static final String[] customEvents = {
    "Request-Flow",
    "Session-Tracking",
    "SSL-Filter"
    } ;

  /** The index for the "Request Flow" for this Object, in the DebugLog Token table.   */
  protected final int REQFLOW = 0 ;

  /** The index for the "Session Tracking" for this Object, in the DebugLog Token table.   */
  protected final int SESSTRAK = 1 ;

  /** The index for the "SSL Filter" for this Object, in the DebugLog Token table.   */
  protected final int SSLFILTER = 2 ;

  /** Dispatch durations, in nanoseconds, of the handled requests.   */
  private static java.util.List alRequestTimes = Collections.synchronizedList( new ArrayList() );

  // This is used because all threads must be in a group
  private static final ThreadGroup group = new ThreadGroup("UIcontroller") ;

  /** Name of the controllers' thread group.   */
  public static final String GroupName = "UIcontroller" ;

  /** Number of controller threads that have started running.   */
  private static int controllers_started = 0 ;

  /** Number of controller threads that have stopped running.   */
  private static int controllers_stopped = 0 ;

  private static int controllers_made = 0 ;

  public UIcontroller( UIsession psession ){
    // The thread name joins the session name and creation time with '|' so each session thread can
    // be told apart in thread dumps.
    super(group, "Session Thread|" + psession.getname() + "|" + new Date().toString()) ;
    session = psession ;
    // Registering the contributor is what supplies dlh and dlt through the setters, so it must run
    // before the writeLog call that uses them.
    session.getDebugLogHandle().registerContributor( this ) ;
    dlh.writeLog( -2, dlt, "Created " + this.getClass().getName() ) ;
    // Not synchronized; under concurrent construction the count may miss increments.
    controllers_made++ ;
  }

  /** Returns the average time, in seconds, spent dispatching the recorded requests, or zero if none were recorded.   */
  public static double getRequestAverageTime() {
   // Number of recorded samples, used as the divisor; averaging over zero samples returns 0 rather
   // than dividing by zero.
   int iTotal = 0 ;
   double dTotalSeconds = 0 ;

   // The synchronized list only locks single calls, so iteration must hold its lock or a
   // concurrent add could throw ConcurrentModificationException.
   synchronized (alRequestTimes) {
     iTotal = alRequestTimes.size() ;
     Iterator iter = alRequestTimes.iterator() ;
     while (iter.hasNext()) {
       Long lDuration = (Long) iter.next() ;
       // Nanoseconds to seconds, e.g. 1500000000 ns adds 1.5.
       dTotalSeconds += (lDuration/1000000000.0);
     }

     return (iTotal == 0 ? 0 : dTotalSeconds/iTotal) ;
   }
  }

  /** Calculates the "apdex" score for the recorded request times:

   (Satisfied Count + Tolerating Count/2) / (Total Samples)

   Requests of up to 3 seconds count as satisfied, up to 6 seconds as tolerated.
   Returns 1 if no requests were recorded.   */
  public static double getRequestApdexScore() {
   int iSatisfied = 0 ;
   int iTolerated = 0 ;
   int iTotal = 0 ;

   synchronized (alRequestTimes) {
     // For example 6 samples with 3 satisfied and 2 tolerated give (3 + 2/2.0)/6 = 0.667.
     iTotal = alRequestTimes.size() ;
     Iterator iter = alRequestTimes.iterator() ;
     while (iter.hasNext()) {
       Long lDuration = (Long) iter.next() ;
       double dSecondsSpent = lDuration/1000000000.0 ;

       if (dSecondsSpent <= 3) {
         iSatisfied++ ;
       }
       else {
         // Samples over 6 seconds count only in the total, lowering the score.
         if (dSecondsSpent <= 6) {
           iTolerated++ ;
         }
       }
     }
   }

   // Dividing by 2.0 keeps the tolerated half fractional; iTolerated/2 would drop odd counts.
   return (iTotal == 0 ? 1 : (iSatisfied+iTolerated/2.0)/iTotal) ;
  }

  /** Clears all historical information about average request times.   */
  public static void resetRequestTracker() {
   synchronized (alRequestTimes) {
     alRequestTimes.clear() ;
   }
  }

  /**
   * Converts an interrupt into fpWaitHttpException so callers in the request loop handle it like
   * other wait failures.
   */
  public void sleep2(long milli) throws fpWaitHttpException {
    try {
      sleep(milli);
    }
    catch (InterruptedException e) {
      throw new fpWaitHttpException(this, "sleep2", "") ;
    }
  }

  public boolean getStop() {
  	return stop ;
  }

  public void setStop(boolean val) {
  	stop = val ;
  }

  /** Terminates the session and flags the run loop of this controller to end.
    */
  public void terminate() {
    terminate(null) ;
  }

  /** Terminates the session, with the given cause if not null, and flags the
    * run loop of this controller to end.
    */
  public void terminate(Throwable t) {
	// The session is terminated before the flag is set, so the run loop sees terminate only after
	// the session is already down.
	dlh.writeLog(1, dlt, "terminate") ;
  	if (t == null) session.terminate() ;
  	else session.terminate(t) ;
  	terminate = true ;
  }

  /** This is implements the DebugLogContributor interface, specifying
    * the custom events that this class will log messages for.
	  * They include the following messages:<br>
	  * 0 Request-Flow-- method flow.<br>
	  * 1 Session-Tracking-- session creation and deletion<br>
	  * 2 SSL-Filter<br>
	  */
  public String[] getDebugLogEventNames() {
	return customEvents ;
  }

  /** This method is from the DebugLogContributor interface. You should never
    * have to call this method.
    */
  public void setDebugLogHandle(DebugLogHandle dlh) {
	this.dlh = dlh ;
  }

  /** This method is from the DebugLogContributor interface. You should never
    * have to call this method.
    */
  public void setDebugLogToken(DebugLogToken dlt) {
	this.dlt = dlt ;
  }

  /** This method is from the DebugLogContributor interface. You should never
    * have to call this method.
    */
  public DebugLogHandle getDebugLogHandle() {
	return dlh ;
  }

  /**
   * These counters are plain static ints updated without locking, so the values are approximate
   * under concurrency.
   */
  public static int getControllers_made() {
  	return controllers_made ;
  }

  public static int getControllers_started() {
  	return controllers_started ;
  }

  public static int getControllers_stopped() {
  	return controllers_stopped ;
  }

  public static ThreadGroup getGroup() {
  	return group ;
  }

/** Main loop: waits for HTTP requests and dispatches their commands to the session.  */
  public void run() {
  	try {
      HttpUIcontroller Httpcon ;
	  // The flags are reset here so that a controller restarted after an earlier run enters the
	  // loop again.
	  controllers_started++ ;
	  terminate = false ;
	  stop = false ;

	  while(!terminate) {

		// Only a primary controller whose user is not signed on runs the security step; others go
		// straight to waiting for requests.
		if(!(session.getSignonStatus()) && primary) {
		  	session.initSecurity() ;

		  	// If terminate was called in initSecurity, loop again and terminate.
		  	if (!session.isTerminated()) {
				// The cast assumes every concrete controller is an HttpUIcontroller; any other
				// subclass fails here with ClassCastException.
				Httpcon = (HttpUIcontroller) this ;

				if(session.hasInitialCommand()) {
			  		session.dispatchInitialCommand() ;
					// The initial command produces the page itself, so the default page output
					// below is skipped.
					continue ;
				}

				Httpcon.outputHTML(false) ;
		  	}
		}
		else {
		  	Httpcon = (HttpUIcontroller) this ;
		    try {
			  	// Blocks until the next client request arrives or the wait times out.
			  	Httpcon.waitHttp(true, false) ;
			}
			catch (fpTimeOutException tox) {
			  	dlh.writeLog(1, dlt, session.getname() + " Timed Out") ;
			  	// The guard avoids terminating the session twice if it was already flagged.
			  	if (!terminate) terminate() ;
			  	// The early returns skip the final counter increment, so each one counts the stop
			  	// itself.
			  	controllers_stopped++ ;
		      	return ;
			}
			catch(Exception e) {
			  	// log some sort of error
			  	dlh.reportException(dlt, e) ;
			  	if (!terminate) terminate(e) ;
			  	controllers_stopped++ ;
		      	return ;
			}

			// If the session was terminated while waiting, just terminate the thread.
		    if (session.isTerminated()) {
			  	terminate() ;
			  	controllers_stopped++ ;
		      	return ;
        	}

			// reset the idle counter
			session.setIdle(0) ;

			// Parameter names are copied into an array in enumeration order; pvals is built in the
			// same order so index i pairs name and values.
			HttpServletRequest req = Httpcon.getHttpRequest() ;
			Enumeration eparm = req.getParameterNames() ;
			Vector vparm = new Vector() ;
			while( eparm.hasMoreElements() ) {
			  	vparm.addElement(eparm.nextElement()) ;
			}

			// Build parms and pvals
			String[] parms = new String[vparm.size()] ;
			for( int i=0 ; i < parms.length ; i++ ) {
			  	parms[i] = (String)vparm.elementAt(i) ;
			}

			String[][] pvals = new String[parms.length][] ;
			for( int i=0 ; i < pvals.length ; i++ ) {
			  	pvals[i] = req.getParameterValues(parms[i]) ;
			}

			// Now, read the url for hidden command parameters, if we can do it.
			String[] cmdold = req.getParameterValues("command") ;
			// A single "command" parameter may be an encoded URL key; the filter maps it back to
			// the real query string.
			if(cmdold != null && parms.length == 1 && session.encodingURLs()) {
			  	String realparms = session.getEncodingFilter().getUrl(cmdold[0]) ;
                if(realparms != null) {
                  	dlh.writeLog(-1, dlt, "Encoded Parameters Found [" + realparms + "]") ;
                  	// The decoded string is split on '&'; a pair without '=' gets an empty value,
                  	// and only the text before the first '=' becomes the name.
                  	StringTokenizer st1 = new StringTokenizer (realparms, "&") ;
                  	int cnt = st1.countTokens() ;
                  	parms = new String[cnt] ;
                  	// Decoded parameters always carry exactly one value each.
                  	pvals = new String[cnt][1] ;
                  	for(int i=0; i < cnt; i++) {
                	  	String s1 = st1.nextToken() ;
                	  	int i3 = s1.indexOf("=") ;
                	  	if(i3 == -1) {
                        	parms[i] = s1 ;
                        	pvals[i][0] = "" ;
	                  	} else {
                        	parms[i] = s1.substring(0,i3) ;
                        	pvals[i][0] = s1.substring(i3+1) ;
	                  	}
	                  	dlh.writeLog( -1, dlt, "Decoded Parameters : " + parms[i] + "=" + pvals[i][0]) ;

	                  	// Keep track of the command that was given, so that have it handy later.
	                  	if (parms[i].equals("command")) {
	                    	// The decoded command replaces the encoded key, so the dispatch below
	                    	// uses the real command name.
	                    	cmdold[0] = pvals[i][0] ;
	                  	}
                	}
                }
			}

		    // De-obfuscate parameters
            parms = session.deObfuscate(parms) ;

		    try {
			  	if(cmdold != null) {
                 	String _cmd = cmdold[0] ;
                 	dlh.writeLog(0, dlt, "About to dispatchHttp, command=" + _cmd) ;

                    // START RECORDING DISPATCH TIME ---------------------------
                    long start = System.nanoTime();
                    session.dispatchHttp( _cmd, parms, pvals ) ;
                    alRequestTimes.add( System.nanoTime() - start );
                    //END RECORDING DISPATCH TIME -----------------------------
                    continue ;
			  	}

			  	// A request with no command parameter gets an error message and a fresh page
			  	// instead of a dispatch.
			  	messageinfo mi = new messageinfo() ;
			  	mi.addtext("Request not understood") ;
			  	session.message(mi) ;
			  	Httpcon.outputHTML(false) ;
		    }
		    catch(Throwable e) {
		    	// The servlet is flagged about the out-of-memory state before any other handling.
		    	if (e instanceof OutOfMemoryError) {
		    		UIservlet.setOutOfMemoryError() ;
		    	}

		    	dlh.reportException(dlt, e) ;

		        if (session.reportErrorsToClient()) {
				  	messageinfo mi = new messageinfo() ;
				  	mi.addtext( e.toString() ) ;
				  	session.message(mi) ;
					dlh.writeLog(1, dlt, "Error message will be displayed on the client browser" ) ;
		        }
		        else {
					dlh.writeLog(1, dlt, "Error message not sent to Client" ) ;
		        }

			  	// Any error during dispatch ends the session; the loop then exits on the terminate
			  	// flag.
			  	if (!terminate) terminate(e) ;
		    }
		}
      }

      dlh.writeLog(1, dlt,  "run loop terminated") ;
    }
    catch(Exception e) {
      // Failures outside the per-request handling also end the session, passing along the cause.
      session.reportException(e) ;
      session.terminate(e) ;
    }
	controllers_stopped++ ;
  }
}
