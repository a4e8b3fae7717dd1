/*
 * Holds a 16-character timestamp that clock() fills from the system clock and formatSql() renders
 * as a quoted SQL literal. formatSql expects the layout that clock() writes: the date in the first
 * eight characters, then hour, minute, second and two hundredths digits.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpnumberformat;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeStamp extends fstring
{
    public TimeStamp(String xfname, String xdesc)
    {
        this(xfname, xdesc, 0);
    }

    public TimeStamp(String xfname, String xdesc, int opts)
    {
        // The fixed width of 16 covers the eight date characters, HHMMSS and the two trailing
        // hundredths digits.
        super(16, xfname, xdesc, opts);
    }

    public void clock()
    {
        GregorianCalendar now = new GregorianCalendar();
        int hours = now.get(Calendar.HOUR_OF_DAY);
        int mins = now.get(Calendar.MINUTE);
        int sec = now.get(Calendar.SECOND);
        value.setLength(0);
        value.append(systemClock.date());
        // Padding blanks become zeros, so an hour of 7 is written as 07 and each part stays two
        // characters.
        value.append(fpnumberformat.toString(hours, 2).replace(' ', '0'));
        value.append(fpnumberformat.toString(mins, 2).replace(' ', '0'));
        value.append(fpnumberformat.toString(sec, 2).replace(' ', '0'));
        // The hundredths are not read from the calendar and are always 00.
        value.append("00");
    }

    /**
     * Reads characters 0 to 15 directly, so a value shorter than 16 characters throws
     * StringIndexOutOfBoundsException.
     */
    public String formatSql()
    {
        /* Wrap in Quotes        -- YYYY-MM-DD HH:MM:SS-CC   */
        StringBuffer temp = new StringBuffer();
        temp.append('\'');
        temp.append(value.charAt(0));
        temp.append(value.charAt(1));
        temp.append(value.charAt(2));
        temp.append(value.charAt(3));
        temp.append('-');
        temp.append(value.charAt(4));
        temp.append(value.charAt(5));
        temp.append('-');
        temp.append(value.charAt(6));
        temp.append(value.charAt(7));
        temp.append(' ');
        temp.append(value.charAt(8));
        temp.append(value.charAt(9));
        temp.append(':');
        temp.append(value.charAt(10));
        temp.append(value.charAt(11));
        temp.append(':');
        temp.append(value.charAt(12));
        temp.append(value.charAt(13));
        temp.append('-');
        temp.append(value.charAt(14));
        temp.append(value.charAt(15));
        temp.append('\'');
        return (temp.toString());
    }
}
