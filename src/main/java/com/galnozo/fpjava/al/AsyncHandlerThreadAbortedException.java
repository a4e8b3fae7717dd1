package com.galnozo.fpjava.al;

/**
 * Thrown inside an asynchronous handler's work method (through checkAbort)
 * once the thread running it has been aborted.
 */
public class AsyncHandlerThreadAbortedException extends Exception {

	/**
	 * checkAbort passes the aborted thread's name followed by " aborted".
	 */
	public AsyncHandlerThreadAbortedException(String msg) {
		super(msg);
	}
}
