package com.galnozo.fpjava.al;

/**  initials field: mode initials
 */
public  class moin extends initials {

	/** constructor: moin (name, desc)
	 */
	public moin (String fieldname, String desc) {
		super (fieldname, desc, fieldinfo.IOEXIT);
	}

	/** clock it
	 */
	public void ioexit (int event) {
		// The initials are stamped only on event 2.
		if (event == fileparent.IO_UPDATE) { clock (); }
	}

	}
