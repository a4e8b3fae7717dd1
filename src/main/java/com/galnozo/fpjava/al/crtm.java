/*
 * A time field created with the IOEXIT option that calls clock() on IO_WRITE and ignores other
 * events.
 */
package com.galnozo.fpjava.al;

public class crtm extends time
{
    public crtm(String fieldname, String desc)
    {
        super(fieldname, desc, fieldinfo.IOEXIT);
    }

    public void ioexit(int event)
    {
        switch(event)
        {
            case fileparent.IO_WRITE:
                clock();
                break;
        }
    }
}
