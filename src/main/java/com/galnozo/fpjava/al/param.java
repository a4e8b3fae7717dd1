/*
 * Pairs a name with an array of values and orders params by name alone, so sorting ignores the
 * values.
 */
package com.galnozo.fpjava.al;

/**  parm: a parameter
  */
class param implements Comparable {

	/** name */
	String pnam;

	/** value */
	String[] pval;

	/** constructor */
	param (String nam, String[] vals) {
		pnam = nam;
		pval = vals;
	}

	/** comparable criteria */
	public int compareTo (Object anyob) {
		// Anything other than a param is rejected with UnsupportedOperationException.
		if (anyob instanceof param) { return (compareTo ((param) anyob)); }
		throw new UnsupportedOperationException ("Compare param to " + anyob.getClass ().getName ());
	}
	public int compareTo (param other) {
		return (pnam.compareTo (other.pnam));
	}

	}
