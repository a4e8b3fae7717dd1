package com.galnozo.fpjava.al;

/**  Program name.
 */
public class programstamp extends fstring {

	/** program name 
	 */
	String program = "";

	/** constructor: programstamp ()
	 */
	public programstamp (String name, String desc) {
		super (8, name, desc);
	}

	/** set session
	 */
	public void setSession (ALsession sess) {
		super.setSession (sess);
		// session must be set by the super call first; the name is read once here, not on every
		// clock.
		program = session.getruntimevar ("CAPROG");
	}

	/** clock it: load the program name
	 */
	public void clock () {
		load (program);
	}

	}
