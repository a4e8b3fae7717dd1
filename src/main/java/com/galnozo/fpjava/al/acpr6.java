/*
 * Numeric field created by passing 6 and 0 to fnumber.
 */
package com.galnozo.fpjava.al;

/**
 * account profit ratio
 */
public class acpr6 extends fnumber
{
    public acpr6(String fname ,String desc)
    {
        super(6, 0, fname, desc);
    }
}
