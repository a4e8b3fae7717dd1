package com.galnozo.fpjava.al;

/**  mode operator
 */
public class moop extends oper {

	/** constructor: moop ()
	 */
	public moop (String fldnm, String desc) {
		super (fldnm, desc);
		info.setioexit (true);
	}

	/** clock it
	 */
	public void ioexit (int event) {
		// Unlike the other mode fields, this one clocks on event 1.
		if (event == fileparent.IO_WRITE) { clock (); }
	}

	}
