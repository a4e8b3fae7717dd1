/*
 * Measures how full a disk path is and dispatches a warning through UIsession once usage reaches
 * 85 percent, with a stronger message from 95 percent, sending each level at most once per hour.
 * The last-sent times are static, so the hourly limit is shared by all instances and all disks
 * checked. convertToStringRepresentation formats byte counts for the messages, and getCurrentUsage
 * returns the same usage fraction without alerting.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.ui.UIsession;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class DiskSpaceAlert {
    /**
     * Binary units, each 1024 times the previous one.
     */
    public static final long K          = 1024l; 
    public static final long M          = K * K;
    public static final long G          = K * M;
    public static final long T          = K * G;

    private static final long FREQUENCY = 1000 * 60 * 60; // minimum number of milliseconds between two alerts of the same level (1hr)
    private static final double LOW_THRESHOLD = .85; 
    private static final double VERY_LOW_THRESHOLD = .95; 

    /**
     * Starting at -1 lets the first alert of each level always pass the hourly check.
     */
    private static long lLastLowSent = -1; 
    private static long lLastVeryLowSent = -1; 
    private static DiskSpaceAlert single_instance = null;

    /**
     * Picks the largest unit not above the value; for example 1536 is below T, G and M but not K,
     * giving 1536 / 1024 = 1.5 and "1.5 KB". Values below one byte throw.
     */
    public static String convertToStringRepresentation(final long value){
        final long[] dividers = new long[] { T, G, M, K, 1 };
        final String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
        if(value < 1){
            throw new IllegalArgumentException("Invalid file size: " + value);
        }
        String result = null;
        for(int i = 0; i < dividers.length; i++){
            final long divider = dividers[i];
            if(value >= divider){
                result = format(value, divider, units[i]);
                break;
            }
        }
        return result;
    }

    private static String format(final long value, final long divider, final String unit){
        // Bytes are not divided; the pattern keeps at most one decimal and groups thousands.
        final double result = divider > 1 ? (double) value / (double) divider : (double) value;
        return new DecimalFormat("#,##0.#").format(result) + " " + unit;
    }


    public void sendSpaceAlert(String sDiskString) throws IOException
    {
        String sDiskName = sDiskString;
        File file = new File(sDiskName);

        long lTotalSpace = file.getTotalSpace();
        long lFreeSpace = file.getFreeSpace();
        long lUsedSpace = lTotalSpace - lFreeSpace;
        // A fraction from 0 to 1; for example 100 GB total with 10 GB free gives 0.9, which falls
        // in the low band.
        double dPercentUsage = (double) lUsedSpace / lTotalSpace;
        DecimalFormat df = new DecimalFormat("##.##");
        long lCurrentTime = System.currentTimeMillis();

        if (dPercentUsage >= LOW_THRESHOLD && dPercentUsage < VERY_LOW_THRESHOLD) { 

            // Must be strictly more than one hour after the last send; a repeat inside the hour is
            // dropped silently.
            if (lCurrentTime > lLastLowSent + FREQUENCY)
            { 
                lLastLowSent = lCurrentTime; 


                UIsession.dispatchErrorMessages ("WARNING: Server disk " + sDiskName + " is running low on disk space. "+
                                "Currently using " + df.format(dPercentUsage*100) + "% of disk space " +
                                convertToStringRepresentation(lFreeSpace) + " remaining out of " + convertToStringRepresentation(lTotalSpace));
            } 
        } else if (dPercentUsage >= VERY_LOW_THRESHOLD){ 
            if (lCurrentTime > lLastVeryLowSent + FREQUENCY)
            {
                lLastVeryLowSent = lCurrentTime; 


                UIsession.dispatchErrorMessages("WARNING: Server disk " + sDiskName + " is running VERY low on disk space. "+
                                "Currently using " + df.format(dPercentUsage*100) + "% of disk space " +
                                (lFreeSpace < 1 ? "0 B" : convertToStringRepresentation(lFreeSpace)) + " remaining out of " + convertToStringRepresentation(lTotalSpace));
            } 

        }
    }

    public static double getCurrentUsage(String sDiskString) throws IOException
    {
        File file = new File(sDiskString);

        long lTotalSpace = file.getTotalSpace();
        long lFreeSpace = file.getFreeSpace();
        long lUsedSpace = lTotalSpace - lFreeSpace;
        return (double) lUsedSpace / lTotalSpace;
    }

    /**
     * Lazily creates one shared instance on the first call.
     */
    public static com.galnozo.fpjava.ui.web.DiskSpaceAlert getInstance()
    {
        if (single_instance == null)
        {
            single_instance = new DiskSpaceAlert();
        }
        return single_instance;
    }

}
