package com.galnozo.fpjava.al;

import java.io.Serializable;

/** tell the printspooler something it needs to know.
 */
public class printControl implements Serializable {


	/** type */
	private int type;

	/** int parms */
	private int[] intParms;

	/** string parms */
	private String[] stringParms;

	/** constructor construct(int)
	 */
	public printControl (int typ) {
		this (typ, null, null);
	}

	/** constructor construct (int, int[], String[])
	 */
	public printControl (int typ, int[] ints, String[] strs) {
		type = typ;
		intParms = ints;
		stringParms = strs;
	}

	/** constructor construct (int, int/String)
	 */
	public printControl (int typ, int iprm) {
		// A single value is wrapped in a one-element array so getIntParm() finds it at index 0.
		this (typ, makeiarray (iprm), null);
	}
	public printControl (int typ, String sval) {
		this (typ, null, makesarray (sval));
	}
	public printControl (int typ, int ival, String sval) {
		this (typ, makeiarray (ival), makesarray (sval));
	}

	/** makearray */
	private static int[] makeiarray (int value) {
		int[] ia = new int[1];
		ia[0] = value;
		return (ia);
	}

	/** make string array */
	private static String[] makesarray (String value) {
		String[] sa = new String[1];
		sa[0] = value;
		return (sa);
	}

	/** getType  */
	public int getType () { return (type); }

	/** get intParm (default: 0) */
	public int getIntParm () { return (getIntParm (0)); }

	/** get stringParm (default: 0) */
	public String getStringParm () { return (getStringParm (0)); }

	/** get intParm (int) */
	public int getIntParm (int indx) {
		// -999999 marks a missing int parameter, either from a null array or an index past the
		// end; a negative index still throws.
		if ((intParms) == null || (indx >= intParms.length)) { return (-999999); }
		return (intParms[indx]);
	}

	/** get stringParm (int) */
	public String getStringParm (int indx) {
		// A missing string parameter returns null; a negative index still throws.
		if ((stringParms) == null || (indx >= stringParms.length)) { return (null); }
		return (stringParms[indx]);
	}

	/** get intParms */
	public int[] getIntParms () { return (intParms); }

	/** get stringParms */
	public String[] getStringParms () { return (stringParms); }

	}
