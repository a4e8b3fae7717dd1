/*
 * A ten-character fstring for phone numbers, shown with a (NNN) NNN-NNNN mask as split inputs.
 */
package com.galnozo.fpjava.al;

public class PhoneNumber extends fstring {

    public PhoneNumber() {
	this("phone","Phone Number");
    }

    public PhoneNumber(String fieldname, String desc) {
	super(10,fieldname,desc);
	info.setEditMask("(NNN) NNN-NNNN");
	info.setPreferredHttpControl(fieldinfo.HttpSplitMaskControl);
    }

}
