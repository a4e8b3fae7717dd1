/*
 * Holds an int counter set to 0 and a doIt that returns 1 for any argument.
 */
package com.galnozo.fpjava;

public class TestIP {
	int counter = 0;

	public int doIt(int x) {
		return 1;
	}

}
