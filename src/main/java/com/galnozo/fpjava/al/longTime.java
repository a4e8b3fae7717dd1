/*
 * Fills a 12-character string field with the current wall-clock time as HH:MM:SS.mmm. The
 * constructors only chain down to the width-12 superclass call, and each call to clock overwrites
 * the buffer.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpnumberformat;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**  A field: 12 chars
 */
public class longTime extends fstring {

	/** constructor:  longTime ("time", "time")
	 */
	public longTime() {
		this ("time", "time");
	}

	/** constructor: longTime (fieldname, desc)
	 */
	public longTime (String fieldname, String desc) {
		this (fieldname, desc, 0);
	}

	/** constructor: longTime (fieldname, desc, opts)
	 */
	public longTime (String fieldname, String desc, int opts) {
		super (12, fieldname, desc, opts);
	}

	/** clock it: HH:MM:SS.mmm
	 */
	public void clock () {
		// One calendar is read for all four parts, so they come from the same instant. Padding
		// spaces become zeros, so 9:05:03.007 is stored as 09:05:03.007.
		GregorianCalendar now = new GregorianCalendar ();
		int hours = now.get (Calendar.HOUR_OF_DAY);			// 24-hour
		int mins = now.get (Calendar.MINUTE);
		int sec = now.get (Calendar.SECOND);
		int milli = now.get (Calendar.MILLISECOND);
		value.setLength (0);
		value.append (fpnumberformat.toString (hours, 2).replace (' ', '0'));
		value.append (':');
		value.append (fpnumberformat.toString (mins, 2).replace (' ', '0'));
		value.append (':');
		value.append (fpnumberformat.toString (sec, 2).replace (' ', '0'));
		value.append ('.');
		value.append (fpnumberformat.toString (milli, 3).replace (' ', '0'));
	}

	}
