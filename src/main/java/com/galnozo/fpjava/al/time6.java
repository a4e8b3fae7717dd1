/*
 * Keeps a time of day to the second as six digits, HHMMSS, with no separators. clock stamps the
 * current time, toInt turns the text into seconds since midnight, and loadInt does the reverse, so
 * values round-trip through both.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpnumberformat;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**  A field: 6 chars
 *   Basically one second granularity
 */
public class time6 extends fstring {

	/** constructor:  time ("time", "time")
	 */
	public time6() {
		this ("time", "time");
	}

	/** constructor: time (fieldname, desc)
	 */
	public time6(String fieldname, String desc) {
		this (fieldname, desc, 0);
	}

	/** constructor: time (fieldname, desc, opts)
	 */
	public time6(String fieldname, String desc, int opts) {
		super (6, fieldname, desc, opts);
	}

	/** clock it;
	 */
	public void clock () {
		GregorianCalendar now = new GregorianCalendar ();
		int hours = now.get (Calendar.HOUR_OF_DAY);			// 24-hour
		int mins = now.get (Calendar.MINUTE);
		int secs = now.get (Calendar.SECOND);

		// Clears the buffer so the new digits replace the old value rather than being appended to
		// it.
		value.setLength (0);
		value.append (fpnumberformat.toString (hours, 2).replace (' ', '0'));
		value.append (fpnumberformat.toString (mins, 2).replace (' ', '0'));
		value.append (fpnumberformat.toString (secs, 2).replace (' ', '0'));
	}

	/** toInt
	 */
	public int toInt () {
		// Blank text gives -1, as does any text that fails to parse.
		if (chop ().equals ("")) {
			return (-1);
		}

		int retval = -1;
		try {
			String text = toString ();
			// For 134509: 13*3600 + 45*60 + 9 = 49509.
			retval = (Integer.parseInt (text.substring (0, 2)) * 3600) + 
				(Integer.parseInt (text.substring (2, 4)) * 60) + 
				Integer.parseInt (text.substring (4, 6));
		} catch (Exception xx) { }
		return (retval);
	}

	/** loadInt
	 */
	public void loadInt (int seconds) {
		// 49509 splits into 13 hours, 45 minutes and 9 seconds. Nothing limits hours, so 90000
		// gives hour 25.
		int hours = seconds / 3600;
		int mins = (seconds % 3600) / 60;
		int secs = (seconds % 3600) % 60;
		value.setLength (0);
		value.append (fpnumberformat.toString (hours, 2).replace (' ', '0'));
		value.append (fpnumberformat.toString (mins, 2).replace (' ', '0'));
		value.append (fpnumberformat.toString (secs, 2).replace (' ', '0'));
	}

	}
