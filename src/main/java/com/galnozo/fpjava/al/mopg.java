package com.galnozo.fpjava.al;

/**  mode program name
 */
public class mopg extends programstamp {

	/** constructor: mopg ()
	 */
	public mopg (String name, String desc) {
		super (name, desc);
		info.setioexit (true);
	}

	/** clock it
	 */
	public void ioexit (int event) {
		// This loads the program name read when the session was set.
		if (event == fileparent.IO_UPDATE) { clock (); }
	}

	}
