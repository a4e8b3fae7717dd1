package com.galnozo.fpjava.al;

/**
 * Contains an Yes or No Value
 */
public class yn extends fstring {

	/**
	 * 
	 * No argument constructor
	 */
	public yn() {
		this("","");
	}

	/**
	 * @param fieldname
	 * @param desc
	 */
	public yn(String fieldname, String desc) {
		// One character wide; the two strings are the name and description.
		super (1, fieldname, desc, fieldinfo.UPPERCASE);
		String[] xval = {"N", "Y"};
		fieldinfo fi = getfieldinfo();
		fi.setValidValues(xval);
		// Maps the field to a boolean: "Y" is true, "N" is false.
		fi.setBooleanTrueValue("Y");
		fi.setBooleanFalseValue("N");
		// A new field starts as "N", so an unset flag reads as false.
		setInitialValue("N");
	}
}
