package com.galnozo.fpjava.al;

import java.io.Serializable;

/** aggregate result: includes raw input & result itself
 */
public class result implements Serializable {

	/** raw input */
	private String input;

	/** return value */
	private String outvalue = null;

	/** display value */
	private String outdisplay;

	/** problem type */
	private int problemType;

	/** validity flag */
	private boolean valid;

	/** search flag */
	private boolean search = false;

	/** abort flag */
	private boolean abort = false;

	/** asynchronous flag */
	private boolean async = false;

	/** type - unspecified */
	public static final int PROBLEM_UNSPECIFIED = 0;
	
	/** type - required */
	public static final int PROBLEM_REQUIRED = 1;

	/** type - regex failed */
	public static final int PROBLEM_REGEX_FAILED = 2;

	/** type - custom__date_format_not_matched */
	public static final int PROBLEM_CUSTOM__DATE_FORMAT_NOT_MATCHED = 3;

	/** type - editmask mismatch */
	public static final int PROBLEM_EDIT_MASK_MISMATCH = 4;
	
	/** type - digit entry only */
	public static final int PROBLEM_DIGIT_ENTRY_ONLY = 5;

	/** type - not in validValues */
	public static final int PROBLEM_NOT_IN_VALID_VALUES = 6;

	/** type - not a number */
	public static final int PROBLEM_NOT_A_NUMBER = 7;

	/** type - not a date */
	public static final int PROBLEM_NOT_A_DATE = 8;

	/** type - not a email address */
	public static final int PROBLEM_NOT_A_EMAILADDRESS = 9;

	/** type - outside of range */
	public static final int PROBLEM_OUTSIDE_RANGE = 10;

	/** type - must fill completely */
	public static final int PROBLEM_MUST_FILL_COMPLETELY = 11;

	/** constructor result (inp)
	 */
	public result (String inp) {
		// A result starts as invalid until setvalid is called.
		valid = false;
		outdisplay = "";
		input = inp;
	}

	/** constructor result (inp)
	 */
	public result (char[] inp) {
		valid = false;
		outdisplay = "";

		// char-array input, up to the first NUL
		StringBuffer tmp = new StringBuffer (inp.length);
		for (int ii = 0; ii < inp.length; ii++) {
			// A NUL char ends the input, and the chars after it are dropped.
			if (inp[ii] == 0) { break; }
			tmp.append (inp[ii]);
		}
		input = tmp.toString ();
	}

	/** set value
	 */
	public void setvalue (String nval) {
		outvalue = nval;
	}

	/** get value
	 */
	public String getvalue () {
		// Until a value is set, the raw input serves as the value.
		if (outvalue == null) { return (input); }
		return (outvalue);
	}

	/** set display (echo)
	 */
	public void setdisplay (String ndsp) {
		outdisplay = ndsp;
	}

	/** get display
	 */
	public String getdisplay () {
		// An empty display falls back to the value, so "" cannot be shown on its own.
		if (outdisplay.equals ("")) { return (getvalue ()); }
		return (outdisplay);
	}

	/** valid?
	 */
	public boolean isvalid () {
		return (valid);
	}

	/** validate: default: true
	 */
	public void setvalid () {
		valid = true;
	}
	/** validate
	 */
	public void setvalid (boolean nval) {
		valid = nval;
	}

	/** search
	 */
	public void setsearch (boolean val) {
		search = val;
	}

	/** get search
	 */
	public boolean getsearch () {
		return (search);
	}

	/** set abort
	 */
	public void setAbort () {
		abort = true;
	}

	/** get abort
	 */
	public boolean getAbort () {
		return (abort);
	}

	/** async
	 */
	public void setAsync (boolean val) {
		async = val;
	}

	/** async (get)
	 */
	public boolean getAsync () {
		return (async);
	}

	/** Returns the type of problem that arose with the input value.
	 */
	public int getProblemType() {
		return problemType;
	}

	/** Sets the type of problem that arose with the input value.
	 */
	public void setProblemType(int problemType) {
		this.problemType = problemType;
	}

	}
