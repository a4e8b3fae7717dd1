package com.galnozo.fpjava.al;

/** crpg is a special purpose program stamp field that records
 * the current program name on io event 1.
 *
 */
public class crpg extends programstamp
{
    public crpg(String name, String desc)
    {
        super(name,desc);
        this.info.setioexit(true);
    }

    /**
     * Only event 1 stamps the field; every other event is ignored.
     */
    public void ioexit(int event)
    {
        switch(event)
        {
            case fileparent.IO_WRITE: clock(); break;
        }
    }
}
