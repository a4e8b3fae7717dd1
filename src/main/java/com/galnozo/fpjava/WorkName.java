package com.galnozo.fpjava;

import java.util.Date;

public class WorkName {

    static String revStrt = null;
    static volatile int workcount = 0;

    /**
     * Reverses the digits of the current time in milliseconds, so the digits that change fastest
     * come first and still differ when a short platformMaxLength cuts the tail.
     */
    private static void initRevStrt() {
        String start = Long.toString(new Date().getTime());
        char[] tmpca = new char[start.length()];
        for (int i = tmpca.length - 1; i >= 0; i--) {
            tmpca[i] = start.charAt(tmpca.length - i - 1);
        }
        revStrt = new String(tmpca);
    }

    /**
     * Generates a short unique name made of "W_", a four-digit counter and the
     * reversed start time, so that names differ from those of a prior launch.
     * 
     * @param platformMaxLength
     *            the maximum length of the returned name
     * @return the generated name, cut to platformMaxLength
     */
    synchronized public static String getWorkName(int platformMaxLength) {
        // After 9999 names the counter restarts at 1 with a fresh time suffix, so the four-digit
        // field never overflows.
        if (workcount == 9999) {
            revStrt = null;
            workcount = 0;
        }
        if (revStrt == null) {
            initRevStrt();
        }
        ++workcount;
        String retval = "W_" + fpnumberformat.toString(workcount, 4) + revStrt;
        // Replaces spaces with zeros in case the counter comes back space-padded.
        retval = retval.replace(' ', '0');
        if (retval.length() > platformMaxLength) {
            retval = retval.substring(0, platformMaxLength);
        }
        return retval;
    }

}
