package com.galnozo.fpjava.al;

/**
 * a timestamp that is clocked on io event 1.
 **/

public class CreateTimeStamp extends TimeStamp {
/**
 * make a createtimestamp.
 *
 *   @param xname text of name to use (for debugging purposes).
 *   @param xdesc text decription of this field (for debugging purposes).
 *
 **/
    public CreateTimeStamp (String  xname, String  xdesc) {
	// 32768 is passed on to TimeStamp unchanged; its meaning is defined there.
	super(xname, xdesc, fieldinfo.IOEXIT);
    }
/**
 * called on io events; clocks the timestamp on event 1.
 *
 **/
    @Override
    public void ioexit(int event) {
	// Only event 1 stamps the time; every other io event leaves the value unchanged, so the field
	// records creation and is not touched by later updates.
	if (event != fileparent.IO_WRITE) {
	    return;
	}
        clock();
    }
}
