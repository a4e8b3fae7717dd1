/*
 * Keeps a time of day to the second as HH:MM:SS in an eight-character field. clock stamps the
 * current time, toInt reads seconds since midnight from fixed positions, and loadInt writes
 * seconds back in the same layout.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpnumberformat;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**  A field: 8 chars
 *   Basically one second granularity
 */
public class time8 extends fstring {

	/** constructor:  time ("time", "time")
	 */
	public time8() {
		this ("time", "time");
	}

	/** constructor: time (fieldname, desc)
	 */
	public time8(String fieldname, String desc) {
		this (fieldname, desc, 0);
	}

	/** constructor: time (fieldname, desc, opts)
	 */
	public time8(String fieldname, String desc, int opts) {
		super (8, fieldname, desc, opts);
	}

	/** clock it;
	 */
	public void clock () {
		GregorianCalendar now = new GregorianCalendar ();
		int hours = now.get (Calendar.HOUR_OF_DAY);			// 24-hour
		int mins = now.get (Calendar.MINUTE);
		int secs = now.get (Calendar.SECOND);

		// Clears first so the new time replaces the stored one.
		value.setLength (0);
		value.append (fpnumberformat.toString (hours, 2).replace (' ', '0'));
		value.append (':');
		value.append (fpnumberformat.toString (mins, 2).replace (' ', '0'));
		value.append (':');
		value.append (fpnumberformat.toString (secs, 2).replace (' ', '0'));
	}

	/** toInt
	 */
	public int toInt () {
		// Returns -1 for blank text and for any text that does not parse.
		if (chop ().equals ("")) {
			return (-1);
		}

		int retval = -1;
		try {
			String text = toString ();
			// Digits sit at offsets 0, 3 and 6, past the colons; 13:45:09 gives 13*3600 + 45*60 +
			// 9 = 49509.
			retval = (Integer.parseInt (text.substring (0, 2)) * 3600) + 
				(Integer.parseInt (text.substring (3, 5)) * 60) + 
				Integer.parseInt (text.substring (6, 8));
		} catch (Exception xx) { }
		return (retval);
	}

	/** loadInt
	 */
	public void loadInt (int seconds) {
		// Inverse of toInt: 49509 becomes 13:45:09. Hours are not wrapped at 24, so 90000 becomes
		// 25:00:00.
		int hours = seconds / 3600;
		int mins = (seconds % 3600) / 60;
		int secs = (seconds % 3600) % 60;
		value.setLength (0);
		value.append (fpnumberformat.toString (hours, 2).replace (' ', '0'));
		value.append (':');
		value.append (fpnumberformat.toString (mins, 2).replace (' ', '0'));
		value.append (':');
		value.append (fpnumberformat.toString (secs, 2).replace (' ', '0'));
	}

	}
