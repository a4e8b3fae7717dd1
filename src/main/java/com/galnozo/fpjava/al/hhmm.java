package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpstringformat;

/**
 * A four-character fstring with options 4, filled by clock from the system time.
 */
public class hhmm extends fstring {
	
	/**
	 * A hhmm object.
	 *
	 * @param fieldname the field name
	 * @param desc the field description
	 */
	public hhmm(String fieldname, String desc) {
		super(4, fieldname, desc, fieldinfo.DIGITENTRY);
	}
	
	/**
	 * @see	field#clock();
	 */
	public void clock() {
		
		//Get the System Time
		String s = systemClock.time().replace(':',' ');
		// Colons become spaces and are then squeezed out, so a time like 09:30 loads as 0930.
		load(fpstringformat.squeeze(s));
	}

}
