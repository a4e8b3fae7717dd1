package com.galnozo.fpjava.al;

/**
----------------------------------------------------------------------
Class: ModifyTimeStamp
----------------------------------------------------------------------
This class is a time stamp class intended to store the system
time on modification.
*/
public class ModifyTimeStamp extends TimeStamp {

	/**
	Constructor
	@param xName the application name
	@param xDesc the field english prompt
	*/
	public ModifyTimeStamp(String xName,String xDesc)	{
		// IOEXIT makes the field take part in I/O exits, so ioexit below is called around each
		// write and update.
		super(xName,xDesc,fieldinfo.IOEXIT);
	}

	/**
	I/O Exit Code.
	This method is called around an I/O operation, so it does whatever cleanup the class needs.
	@param event the I/O event (fileparent.IO_WRITE or IO_UPDATE).
	*/
	public void ioexit(int event) {
		// Only an update refreshes the stamp; this method does nothing for IO_WRITE or any other
		// event.
		if (event == fileparent.IO_UPDATE) clock();
	}
}
