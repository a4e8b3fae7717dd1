package com.galnozo.fpjava;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A class token is used to save information about a class, in the context
 * of DebugLog.
 * 
 * 
 */
public class DebugLogClassToken implements Comparable {
    
    /**
     * Per-class logging switches: standard events are indexed by -event-1, custom events by their
     * index in customEventNames.
     */
    private boolean includeStackTraces = false;
    
    private int[] standardEvents;

    private int[] customEvents;

    private String[] customEventNames;

    private String createdForClass;

    private boolean logHandleNumber = true;

    private boolean logClassName = true;
    
    private boolean logHandleOwnerClass = false;    

    private boolean createdForParentClass = false;
    
    private boolean UIservletRunning = false;
    
    /**
     * Shared by all tokens and read from the system property only once, so later property changes
     * have no effect.
     */
    private static String stdOutEventTypes = null;
    
    private TreeSet children = null;
    
    /**
     * For internal use only.
     */
    protected DebugLogClassToken(Class contribClass, DebugLog dbg) {
        // Parent-class tokens have no custom events, so any non-negative event is out of range for
        // them.
        customEventNames = new String[0];
        standardEvents = dbg.getStandardEventSwitches(contribClass);
        customEvents = new int[0];
        createdForClass = contribClass.getName();
        createdForParentClass = true;
        UIservletRunning = dbg.isUIservletRunning();
    }

    public DebugLogClassToken(DebugLogContributor dlc, DebugLog dbg) {
        customEventNames = dlc.getDebugLogEventNames();
        standardEvents = dbg.getStandardEventSwitches(dlc);
        customEvents = dbg.getCustomEventSwitches(dlc);
        createdForClass = dlc.getClass().getName();
        UIservletRunning = dbg.isUIservletRunning();
    }

    /**
     * Checks to see whether events of a particular type should be written
     * to the log or not. This is used when {@link DebugLogHandle#writeLog(int, DebugLogToken, String)
     * writeLog} is called.
     * 
     * @param event
     *            the internal event type number
     * 
     * @return true if the the application has configured that this event be
     *         written to the log
     */
    public boolean checkEventForLogging(int event) {
        // if UI logging is not running then correctly route will be determined by
    	// a system property - Catalyst.debug.log="Error|Warning"
    	if (UIservletRunning) {
        // Settings above 0 mean the event is logged; an out-of-range event prints the trace and is
        // logged anyway.
        try {
            if (event < 0) {
                // Standard events are negative: DEBUG -1 maps to index 0 and ERROR -4 to index 3.
                if (standardEvents[-1 * event - 1] > 0) {
                    return true;
                }
                return false;
            }
            if (customEvents[event] <= 0) {
                return false;
            }
            return true;
        } catch (ArrayIndexOutOfBoundsException aiob) {
            aiob.printStackTrace();
            return true;
        }
    	}else {
            // Without the UI servlet, the event name is matched as a case-insensitive substring of
            // the property, defaulting to "WARNING|ERROR-EXCEPTION".
            if (stdOutEventTypes == null) {
                stdOutEventTypes = System.getProperty("Catalyst.debug.log");
                if (stdOutEventTypes == null) {
                    stdOutEventTypes = DebugLogContributor.DBG_STANDARD_EVENTS[2] + "|" + DebugLogContributor.DBG_STANDARD_EVENTS[3];
                }
                stdOutEventTypes = stdOutEventTypes.toUpperCase();
            }
            // check for ALL
            if (stdOutEventTypes.indexOf("ALL") != -1) {
            	return true;
            }

            String scanFor = null;
            if (event < 0) {
                scanFor = DebugLogContributor.DBG_STANDARD_EVENTS[event * -1 - 1];
            } else {
                // Unlike the UI branch, an out-of-range event throws here instead of being caught.
                scanFor = customEventNames[event];
            }
            scanFor = scanFor.toUpperCase();
            if (stdOutEventTypes.indexOf(scanFor) != -1) { 
                return true;
            }
            return false;
    	}
    }

    /**
     * Returns the current set-behavior of a custom event type for this class.
     * 
     * @param event
     *            the index of the custom event for which the behavior is being
     *            requested
     * @return 0 : event is not written to log 1 : event is written to log but
     *         with less detail 2 : event is written to log with greater detail
     */
    public int getCustomEventSetting(int event) {
        return customEvents[event];
    }

    /**
     * Checks to see whether events of a particular type should be shown on
     * the debug windows (Tools). This is currently only tested by DebugLog and
     * should normally not be used by applications.
     * 
     * @param event
     *            the internal event type number
     * @return true if the the application has configured that this event be
     *         shown
     */
    public boolean checkEventForDisplay(int event) {
        // Display needs a setting above 1, which is stricter than logging's above 0.
        try {
            if (event < 0) {
                if (standardEvents[-1 * event - 1] > 1) {
                    return true;
                }
                return false;
            }
            if (customEvents[event] <= 1) {
                return false;
            }
            return true;
        } catch (ArrayIndexOutOfBoundsException aiob) {
            aiob.printStackTrace();
            return true;
        }
    }

    /**
     * Translates an internal event type number into a user displayable string. The type
     * is passed as the first parameter to {@link DebugLogHandle#writeLog(int, DebugLogToken, String)
     * writeLog}.
     * 
     * @param eventType
     *            the internal event type number
     * @return a user displayable event type string
     */
    public String getEventName(int eventType) {
        try {
            if (eventType < 0) {
                return DebugLogContributor.DBG_STANDARD_EVENTS[eventType * -1 - 1];
            }
            return customEventNames[eventType];
        } catch (ArrayIndexOutOfBoundsException aie) {
            aie.printStackTrace();
            // Unknown types get a placeholder name rather than an exception, so a log line is
            // still written.
            return "UNKNOWNTYPE[" + createdForClass + "][" + eventType + "]";
        }
    }

    public boolean isIncludeStackTraces() {
        return includeStackTraces;
    }

    void setIncludeStackTraces(boolean includeStackTraces) {
        this.includeStackTraces = includeStackTraces;
    }

    public boolean isLogClassName() {
        return logClassName;
    }

    public boolean isLogHandleNumber() {
        return logHandleNumber;
    }
    
    public boolean isLogHandleOwnerClass() {
        return logHandleOwnerClass;
    }

    public void setLogClassName(boolean logClassName) {
        this.logClassName = logClassName;
    }

    public void setLogHandleNumber(boolean logHandleNumber) {
        this.logHandleNumber = logHandleNumber;
    }
    
    public void setLogHandleOwnerClass(boolean logHandleOwnerClass) {
        this.logHandleOwnerClass = logHandleOwnerClass;
    }

    public String getCreatedForClass() {
        return createdForClass;
    }

    public void setCreatedForClass(String createdForClass) {
        this.createdForClass = createdForClass;
    }
    
    public void addChild(DebugLogClassToken child) {
        if (children == null) {
            children = new TreeSet();
        }
        children.add(child);
    }

    public int[] getStandardEvents() {
        return standardEvents;
    }

    /**
     * Overrides the default standard event types for this class; entries
     * set to -1 are left unchanged.
     * @param standardEvents
     */
    public void setStandardEvents(int[] standardEvents) {
        // Writes into the existing array in place, which may be shared with whatever
        // getStandardEvents returned; a longer input array throws.
        for(int i=0; i<standardEvents.length; i++) {
            if (standardEvents[i] != DebugLog.SWITCH_NA) {
                this.standardEvents[i] = standardEvents[i];
            } 
        }
    }
    
    /**
     * Unknown names are ignored silently; only the first match is set.
     */
    public void setCustomEventSwitch(String eventName, int val) {
        if (customEventNames != null) {
            for (int i = 0; i < customEventNames.length; i++) {
                if (customEventNames[i].equals(eventName)) {
                    this.customEvents[i] = val;
                    return;
                }
            }
        }
    }
    
    public Map getCustomSettings() {
        HashMap retval = new HashMap();
        if (customEventNames != null) {
            for (int i=0; i<customEventNames.length; i++) {
                retval.put(customEventNames[i], new Integer(customEvents[i]));
            }
            return retval;
        }
        return retval;
    }
    
    public String[] getSubClassNames() {
        if (children == null) return new String[0];
        String[] retval = new String[children.size()];
        Iterator iterator = children.iterator();
        for(int i=0; i<retval.length; i++) {
            DebugLogClassToken dlct = (DebugLogClassToken) iterator.next();
            retval[i] = dlct.getCreatedForClass();
        }
        return retval;
    }
    
    /**
     * Returns this token together with all descendants, ordered and de-duplicated by class name
     * through compareTo.
     */
    public Set getEntireHierarchy() {
        TreeSet retval = null;
        if (children != null) {
            retval = new TreeSet(children);
            Iterator iterator = children.iterator();
            while (iterator.hasNext()) {
                DebugLogClassToken dlct = (DebugLogClassToken) iterator.next();
                dlct.addChildrenToSet(retval);
            }
        } else {
            retval = new TreeSet();
        }
        // add self...
        retval.add(this);
        return retval;
    } 
    
    private void addChildrenToSet(Set set) {
        if (children == null) return;
        set.addAll(children);
        Iterator iterator = children.iterator();
        while (iterator.hasNext()) {
            DebugLogClassToken dlct = (DebugLogClassToken) iterator.next();
            dlct.addChildrenToSet(set);
        }
    }
    
    /** 
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object other) {
        if (other instanceof DebugLogClassToken) {
            return compareTo((DebugLogClassToken) other);
        } else {
            throw new UnsupportedOperationException("compare to : " + other.getClass().getName());
        }
    }
    
    /**
     * Tokens for the same class name compare as equal, so a TreeSet keeps only one of them.
     */
    public int compareTo(DebugLogClassToken other) {
        return createdForClass.compareTo(other.createdForClass);
    }

    
    public boolean isCreatedForParentClass() {
        return createdForParentClass;
    }
}
