package com.galnozo.fpjava.al;

/**
 * This class hosts an exception thrown when a security violation
 * is detected.
 *
 */ 

public class fpSecurityException extends Exception {

	private String violation;

	public fpSecurityException( String message ) {
		// The message is kept only in this field, not passed to Exception, so getMessage returns
		// null.
		violation = message;
	}

	public String toString() {
		return "Security Violation : "+violation;
	}

}
