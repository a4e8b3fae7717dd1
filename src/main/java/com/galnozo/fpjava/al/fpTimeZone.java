package com.galnozo.fpjava.al;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * This class is a subclass of java's SimpleTimeZone class that never uses
 * daylight saving time.
 *
 * @see SimpleTimeZone
 *
 */ 
public class fpTimeZone extends SimpleTimeZone {

	// flag for setting the default time zone
	private static boolean defaultset = false;

	/**
	 * Construct a SimpleTimeZone with the given base time zone offset from GMT and time zone ID with no daylight saving time schedule.
	 */
	public fpTimeZone(int Rawoffset, String ID) {
		super(Rawoffset,ID);
	}

	/**
	 * Always returns false
	 */
	public boolean useDaylightTime() {
		// Reporting no daylight time keeps local times at the raw offset all year.
		return false;
	}

	/**
	 * Set an instance of this class, built from the current default, as the default time zone (only once).
	 */
	public static void setAsDefault() {
		// The flag is checked and set without synchronization.
		if(defaultset) return;

		defaultset = true;

		TimeZone tz = TimeZone.getDefault();
		// Only the raw offset and ID are copied; the default zone's daylight rules are dropped.
		fpTimeZone fptz = new fpTimeZone(tz.getRawOffset(), tz.getID());
		TimeZone.setDefault(fptz);
	}

}
