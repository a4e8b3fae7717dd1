package com.galnozo.fpjava;

import com.galnozo.fpjava.al.systemClock;

import java.lang.reflect.InvocationTargetException;

/**
 * A DebugLogHandle accesses the DebugLog. It is totally useless without an 
 * associated DebugLog instance.
 * 
 *
 */
public class DebugLogHandle {

    private Object owner;
    
    private DebugLog dbg;
    
    private int handleNumber;
  
    /**
     * Shared across all handles; init() locks on the class so each handle gets a distinct number.
     */
    private static int handleInc = 0;
    
    public DebugLogHandle(Object own, String logfile, String logName) throws fpException {
        owner = own;
        dbg = DebugLog.getDebugLog(logfile, logName);
        init();
    }
    
    public DebugLogHandle(Object own, DebugLog dbg) throws fpException {
        owner = own;
        this.dbg = dbg;
        init();
    }
    
    private void init() {
        synchronized (getClass()) {
            handleNumber = handleInc;
            handleInc++;
        }
    }
    
    public void registerContributor(DebugLogContributor dlc) {
        dlc.setDebugLogToken(dbg.getToken(dlc, this));
        dlc.setDebugLogHandle(this);
    }
    
    /**
     * Writes an event to the log.
     * 
     * @param eventType
     *            the number of the event type
     * @param dlt 
     * 			  the DebugLogToken of the contribution that has issued 
     * 			  the text of this log
     * @param text
     *            the text of the log
     */
    public void writeLog(int eventType, DebugLogToken dlt, String text) {
		// The logging switch is checked here first, so a disabled event never reaches DebugLog.
		if (!dlt.checkEventForLogging(eventType)) {
			return;
        }
        dbg.writeLog(eventType, dlt, text);
    }

    /**
     * Dumps an exception to stderr and writes the exception including the
     * complete stack trace to the log.
     * 
      * @param dlt 
     * 			  the DebugLogToken of the contribution that has issued 
     * 			  the text of this log 
     * 
     * @param th
     */
    public void reportException(DebugLogToken dlt, Throwable th) {
        reportException(dlt, th, null);
    }

    /**
     * Writes the current stack trace to the log if events of the given
     * type are logged.
     * 
     * @param eventType
     *            the number of the event type
     * @param dlt 
     * 			  the DebugLogToken of the contribution that has issued 
     * 			  the text of this log 
     */
    public void captureStackTrace(int eventType, DebugLogToken dlt) {
        captureStackTrace(eventType, dlt, null);
    }

	/**
	 * 
	 * @param eventType  
     *            the number of the event type
	 * @param dlt
     * 			  the DebugLogToken of the contribution that has issued 
     * 			  the text of this log
	 * @param msg
	 *            an optional message written before the stack trace
	 */
	public void captureStackTrace(int eventType, DebugLogToken dlt, String msg) {
 		if (!dlt.checkEventForLogging(eventType)) {
			return;
        }
		if (msg != null) {
	        dbg.writeLog(eventType, dlt, msg);
		}
		try {
			// Throwing and catching an exception records the current call stack for
			// reportException.
			throw new Exception("Capture Stacktrace");
		}catch (Exception e) {
			reportException(dlt, e);
	    }
	}

	/**
	 * Starts a profile entry for the given event.
	 *     
	 * @return the new profile entry
	 */
	public ProfileEntry beginProfile(String type, String event, String details) {
		// Called only for its side effect; the result is discarded.
		dbg.getProfiler(); 
		return new ProfileEntry(type, event, details, this);
	}

	/**
	 * close profile entry dumping its contents to dump file.
	 * @param ent
	 */
	public void endProfile(ProfileEntry ent) {
	    ent.endEvent();
	}
    
    /**
     * Dumps an exception to stderr and writes the exception including the
     * complete stack trace to the log.
     * 
     * @param dlt 
     * 			  the DebugLogToken of the contribution that has issued 
     * 			  the text of this log
     * 
     * @param throwable
     * @param text
     *            a message to be included in the log
     */
    public void reportException(DebugLogToken dlt, Throwable throwable, String text) {
        // Always echoed to stderr; the log and stdout get it only when ERROR logging is enabled.
        String stamp = systemClock.dateFormatted() + " " + systemClock.longTime() + " | " + throwable.toString();
        System.err.println(stamp + " " + throwable.toString());
        throwable.printStackTrace();
        if (dlt.checkEventForLogging(DebugLogContributor.ERROR)) {
            System.out.println(stamp + " " + throwable.toString());
            throwable.printStackTrace(System.out);
            if (text != null)
                dbg.writeLog(DebugLogContributor.ERROR, dlt, "Exception : " + text);
            dbg.writeLog(DebugLogContributor.ERROR, dlt, "Exception : " + throwable.toString());
            dbg.writeLog(DebugLogContributor.ERROR, dlt, fpstringformat.getStackTrace(throwable));
            // Logs each wrapped cause in turn, stopping at the first one that is not an
            // InvocationTargetException or is null.
            while (throwable instanceof InvocationTargetException) {
                throwable = ((InvocationTargetException) throwable).getCause();
                if (throwable == null)
                    break;
                dbg.writeLog(DebugLogContributor.ERROR, dlt,
                        "Caused by exception : ");
                dbg.writeLog(DebugLogContributor.ERROR, dlt, "Exception : " + throwable.toString());
                dbg.writeLog(DebugLogContributor.ERROR,  dlt, fpstringformat.getStackTrace(throwable));
            }    
        }
        // throwable has already been unwrapped above while ERROR is enabled, so this recursion
        // happens only when ERROR logging is off.
        if (throwable instanceof InvocationTargetException) {
            InvocationTargetException ite = (InvocationTargetException) throwable;
            reportException(dlt, ite.getTargetException());
        }
    }

    public int getHandleNumber() {
        return handleNumber;
    }
    
    public void setHandleNumber(int handleNumber) {
        this.handleNumber = handleNumber;
    }
    
    public Object getOwner() {
        return owner;
    }
    
    public DebugLog getDebugLog() {
        return dbg;
    }
}
