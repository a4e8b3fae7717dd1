/*
 * Three-character uppercase field that clock() loads from the session's CAINTL runtime variable
 * when a session exists.
 */
package com.galnozo.fpjava.al;

/**
 * @see field
 */
public class initials extends fstring {

	public initials(String fname, String desc, int options) {
		super(3,fname,desc,(fieldinfo.UPPERCASE+options));
	}

	/**
	 * @see field#clock();
	 */
	public void clock() {
		if (session!=null) {
			load(session.getruntimevar("CAINTL"));
		}
	}
}
