package com.galnozo.fpjava.al;

/**
 * Thrown by the FOP report writers when a report cannot be produced,
 * e.g. when a query returns more rows than the report's row limit.
 */
public class FpFOPException extends Exception {

	/**
	 * The message is the only detail carried; no cause is chained.
	 */
	public FpFOPException(String msg) {
		super(msg);
	}
}
