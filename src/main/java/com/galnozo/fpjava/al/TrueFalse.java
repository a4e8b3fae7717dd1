/*
 * A one-character field whose only valid values are "f" and "t", mapped to false and true; clear()
 * resets it to "f".
 */
package com.galnozo.fpjava.al;

public class TrueFalse extends fstring
{
    public TrueFalse()
    {
        this("", "");
    }

    public TrueFalse(String fieldname, String desc)
    {
        super(1, fieldname, desc);
        String[] xval = {"f", "t"};
        fieldinfo fi = getfieldinfo();
        fi.setValidValues(xval);
        fi.setBooleanTrueValue("t");
        fi.setBooleanFalseValue("f");
    }

    public void clear()
    {
        load("f");
    }
}
