package com.galnozo.fpjava.al;

/** mode time
  */
public class motm extends time {

	/** constructor: motm (fieldname, desc)
	  */
	public motm (String fieldname, String desc) {
		super (fieldname, desc, 32768);
	}

	/** clock it
	  */
	public void ioexit (int event) {
		if (event == 2) { clock (); }
	}

	}
