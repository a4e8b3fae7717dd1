/*
 * Extends genericinfo with a boolean centerText flag, read by getCenterText and changed by
 * setCenterText; it starts as false.
 */
package com.galnozo.fpjava.al;

public class dspboxinfo extends genericinfo
{
    private boolean centerText;

    public dspboxinfo(verbExits cl)
    {
    }


    public void setCenterText(boolean t)
    {
        centerText = t;
    }

    public boolean getCenterText()
    {
        return(centerText);
    }

    public void setControl(String c)
    {
    }

    public void setText(String t)
    {
    }
}
