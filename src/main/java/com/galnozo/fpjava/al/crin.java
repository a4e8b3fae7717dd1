/*
 * An initials field that restamps itself through clock() on each IO_WRITE event and ignores other
 * events.
 */
package com.galnozo.fpjava.al;

public class crin extends initials
{
    public crin(String fldnm, String desc)
    {
        super(fldnm, desc, fieldinfo.IOEXIT);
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
