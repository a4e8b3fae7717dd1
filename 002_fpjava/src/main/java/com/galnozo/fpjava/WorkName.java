/*
 * Builds names from W_, a three-place counter and the millisecond time written backwards, with
 * spaces made zeros and the whole cut to len; the counter and time string are shared static state
 * guarded by the synchronized method.
 */
package com.galnozo.fpjava;

import java.util.Date;

public class WorkName
{

    static String revStrt;
    static volatile int workcount = 0;

    private static void initRevStrt()
    {

        String start = Long.toString(new Date().getTime());
        char[] tmpca = new char[start.length()];
        for (int i = tmpca.length - 1; i >= 0; i--)
        {
            tmpca[i] = start.charAt(tmpca.length - i - 1);
        }
        revStrt = new String(tmpca);
    }

    public static synchronized String getWorkName(int len)
    {
        // After the 999th name both reset, so counts run 1 to 999 for each time string.
        if (workcount == 999)
        {
            revStrt = null;
            workcount = 0;
        }
        if (revStrt == null)
        {
            initRevStrt();
        }
        workcount++;
        String retval = "W_" + fpnumberformat.toString(workcount, 3) + revStrt;
        retval = retval.replace(' ', '0');
        if (retval.length() > len)
        {
            retval = retval.substring(0, len);
        }
        return retval;
    }
}
