package com.galnozo.fpjava.al;

/**
 * A subclass of fstring holding Y, N or blank.
 */
public class ynb extends fstring {

	/**
	 * @param fieldname
	 * @param desc
	 */
	public ynb(String fieldname, String desc) {
		super (1, fieldname, desc, fieldinfo.UPPERCASE);
		// The blank entry lets the field stay unset; no initial value or boolean mapping is set.
		String[] vals = {"N","Y", " "};
		getfieldinfo().setValidValues(vals);
	}

}
