package com.galnozo.fpjava.example;

import java.rmi.RemoteException;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.CalendarHandler;

/** The example's calendar pop-up: months January 2020 to December 2030, opening on the last. */
public class ExampleCalendar extends CalendarHandler {

	public ExampleCalendar(ALsession sess, String name) throws RemoteException {
		super(sess, name);
		setBeginYear(2020);
		// Months are zero-based here: 0 is January and 11 is December.
		setBeginMonth(0);
		setEndYear(2030);
		setEndMonth(11);
	}
}
