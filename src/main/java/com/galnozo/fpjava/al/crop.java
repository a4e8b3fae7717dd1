package com.galnozo.fpjava.al;

/**
 *
 * crop is a special purpose oper field that stamps itself
 *  with the current oper (user) on io event 1.
 *
 */
public class crop extends oper
{
    public crop(String fldnm, String desc)
    {
        super(fldnm, desc);
        this.info.setioexit(true);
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
