package com.galnozo.fpjava.al;

/** mode time
  */
public class motm extends time {

	/** constructor: motm (fieldname, desc)
	  */
	public motm (String fieldname, String desc) {
		super (fieldname, desc, fieldinfo.IOEXIT);
	}

	/** clock it
	  */
	public void ioexit (int event) {
		if (event == fileparent.IO_UPDATE) { clock (); }
	}

	}
