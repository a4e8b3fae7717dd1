/*
 * A date field in YYMD format, with error_on_bad_format switched off, that restamps itself through
 * clock() whenever an IO_WRITE event reaches ioexit.
 */
package com.galnozo.fpjava.al;

public class crdt extends fdate
{
    public crdt(String fieldname, String desc)
    {
        super(com.galnozo.fpjava.fpdateformat.FORMAT_YYMD, fieldname, desc, fieldinfo.IOEXIT);
        error_on_bad_format = false;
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
