package com.galnozo.fpjava;

import com.galnozo.fpjava.al.field;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class fpTimeFormat {

    public static final int FORMAT_HMM_AMPM = 0;
    public static final int FORMAT_HMM_AMPM_ZONE = 1;
    public static final int FORMAT_HMMSS_AMPM = 2;
    public static final int FORMAT_HMMSS_AMPM_ZONE = 3;
    public static final int FORMAT_HMM_24 = 4;
    public static final int FORMAT_HMM_24_ZONE = 5;
    public static final int FORMAT_HMMSS_24 = 6;
    public static final int FORMAT_HMMSS_24_ZONE = 7;

    /**
     * Passes the chopped field value on to the string converter.
     */
    public synchronized static String toString(field value, int formatIn,
            int formatOut) {
        return toString(value.chop(), formatIn, formatOut);
    }

    /**
     * Converts a time string from one of the formats above to another. A value
     * without colons gets a colon after every two characters first.
     * 
     * @param value
     *            the time to convert
     * @param formatIn
     *            the format of the input field
     * @param formatOut
     *            the desired output format
     * @return the converted time, or value if it cannot be parsed
     */
    public synchronized static String toString(String value, int formatIn,
            int formatOut) {
        // Inserts a colon after every pair of characters, so "1430" becomes "14:30:". An odd-length
        // value starts with a single character, so "930" becomes "9:30:".
        if (value.indexOf(":") == -1) {
            int start = 0;
            StringBuffer newVal = new StringBuffer();
            for (int end = 2 - value.length() % 2; end <= value.length(); end += 2) {
                newVal.append(value.substring(start, end));
                newVal.append(":");
                start = end;
            }
            value = newVal.toString();
        }
        String inputFormat = getFormatString(formatIn);
        String outputFormat = getFormatString(formatOut);
        return toString(value, inputFormat, outputFormat);
    }

    /**
     * The formatters are built afresh on each call because SimpleDateFormat is not thread-safe.
     */
    public synchronized static String toString(String value,
            String formatIn, String formatOut) {
        String returnValue = "";
        SimpleDateFormat inputFormatter = new SimpleDateFormat(formatIn);
        SimpleDateFormat outputFormatter = new SimpleDateFormat(formatOut);
        Date timeIn;
        try {
            timeIn = inputFormatter.parse(value);
            returnValue = outputFormatter.format(timeIn);
        } catch (ParseException pe) {
            returnValue = value;
        }
        return returnValue;
    }

    private synchronized static String getFormatString(int formatValue) {
        String returnValue = "";
        switch (formatValue) {
            case FORMAT_HMM_AMPM:
                returnValue = "h:mm a";
                break;
            case FORMAT_HMM_AMPM_ZONE:
                returnValue = "h:mm a z";
                break;
            case FORMAT_HMMSS_AMPM:
                returnValue = "h:mm:ss a";
                break;
            case FORMAT_HMMSS_AMPM_ZONE:
                returnValue = "h:mm:ss a z";
                break;
            case FORMAT_HMM_24:
                returnValue = "HH:mm";
                break;
            case FORMAT_HMM_24_ZONE:
                returnValue = "HH:mm z";
                break;
            case FORMAT_HMMSS_24:
                returnValue = "HH:mm:ss";
                break;
            case FORMAT_HMMSS_24_ZONE:
                returnValue = "HH:mm:ss z";
                break;
            // An unknown format code falls back to 24-hour "HH:mm".
            default:
                returnValue = "HH:mm";
                break;            
        }

        return returnValue;
    }
}
