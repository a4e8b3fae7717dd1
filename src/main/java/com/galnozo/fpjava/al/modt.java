/*
 * A YYMD date field with an I/O exit and with error_on_bad_format turned off. It calls clock
 * whenever an update event arrives.
 */
package com.galnozo.fpjava.al;

/**  modt: mode date
 */
public class modt extends fdate {

	/** construct
	 */
	public modt (String fieldname, String desc) {
		super (com.galnozo.fpjava.fpdateformat.FORMAT_YYMD, fieldname, desc, fieldinfo.IOEXIT);
		error_on_bad_format = false;
	}

	/** clock it
	 */
	public void ioexit (int event) {
		if (event == fileparent.IO_UPDATE) { clock (); }
	}

	}
