/*
 * Defines a nine-character field with a three-two-four edit mask, split-mask HTTP control and
 * auto-tab, defaulting its name to ssno.
 */
package com.galnozo.fpjava.al;

public class SocialSecurityNumber extends fstring {
    public SocialSecurityNumber() {
        this("ssno","Social Security Number");
    }
    public SocialSecurityNumber(String fieldname, String desc) {
        super(9,fieldname,desc);
        info.setEditMask("AAA-AA-AAAA");
        info.setPreferredHttpControl(fieldinfo.HttpSplitMaskControl);
        info.setAutoTab(true);
    }
}
