package com.galnozo.fpjava.al;

/**  oper: current application user.
 */
public class oper extends fstring {

	/** oper (fname, desc)
	 *		constructor
	 */
	public oper (String fname, String desc) {
		super (10, fname, desc, 16);
	}

	/** sync up with the process
	 */
	public void clock () {
		// With no session the current value stays as it is.
		if (session != null) {
			load (session.getruntimevar ("CAOPER"));
		}
	}

	}
