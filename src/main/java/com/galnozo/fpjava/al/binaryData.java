package com.galnozo.fpjava.al;

/** binary data field
 */
public class binaryData
    extends field
{
    private String value;
    private int length;

    public binaryData(int len, String xname, String desc)
    {
        length = len;
        this.info = new fieldinfo(len, xname, desc);
    }

    public binaryData(int len)
    {
        length = len;
        this.info = new fieldinfo(len);
    }

    /**
     * Attempts to load the string into the field structure;
     * returns 1 if it had to be truncated, otherwise 0
     */
    public int load(String in)
    {
        value = in;
        if(value.length() > length)
        {
            value = value.substring(0, length);
            return (1);
        }
        else return (0);
    }

    public String toString()
    {
        // An unloaded field reads as an empty string.
        if(value == null) return ("");
        else return (value);
    }

    public String toStringx()
    {
        return toString();
    }
}
