/*
 * Static helpers that each build a new time or date field, call clock on it and return its text or
 * number, so every call reads the clock afresh.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpdateformat;
import com.galnozo.fpjava.fpstringformat;

/** system clock content
  */
public class systemClock {

	/** hh:mm (24)
	  */
	public static String time () {
		time CURtime = new time ();
		CURtime.clock ();
		return (CURtime.toString ());
	}

	/** hh:mm:ss.mmm (24)
	  */
	public static String longTime () {
		longTime CURtimeLong = new longTime ();
		CURtimeLong.clock ();
		return (CURtimeLong.toString ());
	}

	/** hhmmssmmm (24, no separator)
	  */
	public static String longTimeRaw () {
		longTime CURtimeLong = new longTime ();
		CURtimeLong.clock ();
		// Both separators become spaces before squeeze, so 13:05:09.042 is meant to come out as
		// 130509042.
		return (fpstringformat.squeeze (CURtimeLong.toString ().replace ('.', ' ').replace (':', ' ')));
	}

	/** current date
	  */
	public static String date () {
		fdate CURdate = new fdate ();
		CURdate.clock ();
		return (CURdate.toString ());
	}

	/** current date in the given format
	  */
	public static String date (int format) {
		fdate CURdate = new fdate ();
		CURdate.clock ();
		// Reformats the clocked value into the caller's format code rather than the field's own.
		return (fpdateformat.toString (CURdate.getValue (), format));
	}

	/** current date via format
	  */
	public static String dateFormatted () {
		fdate CURdate = new fdate ();
		CURdate.clock ();
		return (CURdate.format ());
	}

	/** current date as int
	  */
	public static int dateInt () {
		fdate CURdate = new fdate ();
		CURdate.clock ();
		return (CURdate.toInt ());
	}

	}
