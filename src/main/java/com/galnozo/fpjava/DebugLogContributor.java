package com.galnozo.fpjava;

public interface DebugLogContributor {

    /**
     * Standard event numbers are negative so they never clash with custom indexes from 0 up; -n
     * maps to DBG_STANDARD_EVENTS[n-1].
     */
    public static final int DEBUG = -1;

    public static final int INSTANTIATION = -2;

    public static final int WARNING = -3;

    public static final int ERROR = -4;

    public String[] DBG_STANDARD_EVENTS = new String[] { "Debug", "Instantiation",
            "Warning", "Error-Exception" };

    /**
     * Defaults line up with DBG_STANDARD_EVENTS: 1 means logged, 2 means logged and displayed.
     */
    public int[] DBG_STANDARD_DEFAULTS = new int[]{1,  1,  2,  2 };

    /**
     * This is used internally by DebugLog to give a DebugLogContributor its
     * DebugLogToken
     * 
     * @param dlct
     */
    public void setDebugLogToken(DebugLogToken dlct);

    /**
     * This is used internally by DebugLog to give a DebugLogContributor its
     * DebugLogHandle.
     * 
     * @param dlh
     */
    public void setDebugLogHandle(DebugLogHandle dlh);

    /**
     * Return a list of custom event types.
     * 
     * @return the list of custom log types.
     */
    public String[] getDebugLogEventNames();

    public DebugLogHandle getDebugLogHandle();

}
