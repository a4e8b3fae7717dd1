/*
 * Holds an hour and minute in a string field of width 5 (HH:MM) or 4 (HHMM). The colon flag set at
 * construction fixes both the width and every substring offset used by getHourMinute, clock and
 * toInt.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpnumberformat;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** A field: 5 chars (w/ colon) or 4 (no colon)
 */
public class time extends fstring {
	private boolean colon;

	/** constructor:  time ("time", "time")
	 */
	public time() {
		this ("time", "time", 0, true);
	}

	/** constructor: time (fieldname, desc)
	 */
	public time(String fieldname, String desc) {
		this (fieldname, desc, 0, true);
	}

	/** constructor: time (fieldname, desc, opts)
	 */
	public time(String fieldname, String desc, int opts) {
		this (fieldname, desc, opts, true);
	}

	/* constructor: time(fieldname, desc, opties, useColon) */
	public time(String fieldname, String desc, int opties, boolean useColon) {
		super(useColon ? 5 : 4, fieldname, desc, opties);
		colon = useColon;
	}

	/* get hourMinute string. " pm" if >= 12 */
	public String getHourMinute() {
		String value = toString();
		String hour = value.substring(0, 2);
		String am = " am";
		int iHour = 0;

		// An hour that cannot be parsed counts as 0.
		try {
			iHour = Integer.parseInt(hour);
		}
		catch (java.lang.NumberFormatException e) {
			iHour = 0;
		}
		// 12-hour conversion: 13:45 gives 1:45 pm and 12:05 stays 12:05 pm, while 00:30 gives 0:30
		// am because hour 0 is not mapped to 12.
		if (iHour >= 12) {
			am = " pm";
			if (iHour > 12) {
				iHour -= 12;
			}
		}

		// zero suppress
		hour = String.valueOf(iHour);

		String minute = colon ? value.substring(3, 5) : value.substring(2, 4);
		if (colon) {
			return (hour + ":" + minute + am);
		} else {
			// Without the colon no am/pm suffix is added, so 1345 returns 145.
			return (hour + minute);
		}
	}

	/* clock - 24-hour */
	public void clock () {
		GregorianCalendar now = new GregorianCalendar ();
		int hours = now.get (Calendar.HOUR_OF_DAY);	// 24-hour
		int mins = now.get (Calendar.MINUTE);

		value.setLength (0);
		value.append(fpnumberformat.toString (hours, 2).replace(' ', '0'));
		if (colon) {
			value.append(':');
		}
		value.append(fpnumberformat.toString (mins, 2).replace(' ', '0'));
	}

	/* toInt: minutes since midnight */
	public int toInt () {
		// A blank field yields -1, and so does any parse failure below.
		if (chop ().equals ("")) {
			return (-1);
		}

		int retval = -1;
		try {
			String text = toString ();
			if (colon) {
				// Minutes since midnight, e.g. 13:45 gives 13*60+45 = 825.
				retval = (Integer.parseInt (text.substring (0, 2)) * 60) + 
					Integer.parseInt (text.substring (3, 5));
			}
			else {
				retval = (Integer.parseInt (text.substring (0, 2)) * 60) + 
					Integer.parseInt (text.substring (2, 4));
			}
		} catch (Exception xx) { }
		return (retval);
	}

	}
