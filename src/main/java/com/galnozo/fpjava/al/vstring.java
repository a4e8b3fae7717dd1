package com.galnozo.fpjava.al;

/**
 * Holds data of unknown length.  You can start adding data, and
 * it will grow the length of the data.
 * int() will return Integer.MAX_VALUE if
 * the information is not numeric.
 *
 * @see         field
 */
public class vstring extends field {
	
	/**
	 * Unlike a fixed-length field, the buffer grows with each load or add, so there is no length
	 * limit to pad or truncate to.
	 */
	protected StringBuilder value;

	/*** Constructor for a variable length data
	 * 
	 */	
	public vstring() {
		
		info = new fieldinfo(0);
		value = new StringBuilder();
		info.setvariablelength(true);
	}
	
	/*** Constructor for a variable length string
	 * 
	 * @param name
	 */
	public vstring(String name) {
	
		this();
		info.setname(name);
	}
	
	public vstring(String name, String desc) {
		this(name);
		info.setdescription(desc);
	}
	
	public String toString() {
	
		return value.toString();
	}
	
	public int toInt() {
	
		try {
			// Surrounding blanks are trimmed first, so " 42 " gives 42; anything non-numeric,
			// including an empty value, gives Integer.MAX_VALUE.
			return Integer.parseInt(toString().trim());	
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Loads the value with the text of an int
	 * 
	 * @param ldint An int
	 */
	public int load(int ldint) {
		
		return load(Integer.toString(ldint));
	}
	
	/**
	 * Loads the value with the text of a double
	 * 
	 * @param doub A double
	 */
	public int load(double doub) {
		
		return load(Double.toString(doub));
	}

	/**
	 * Loads the value with a string
	 * 
	 * @param ldstr A string
	 */
	public int load(String ldstr) {
		
		// The old contents are dropped first, so a load always replaces rather than appends.
		value.setLength(0);
		value.append(ldstr);
		
		// Replace embedded null characters with spaces
		for (int index=0; index < value.length(); index++) {
			if (value.charAt(index) == '\0') value.setCharAt(index, ' ');
		}
		
		// Always returns 0; no input is rejected.
		return 0;  // Return a zero
	}
	
	/**
	 * Reset the contents of the data
	 */
	public void clear() {
		value.setLength(0);
		if (initialValue != null) {
			load(initialValue);
		}
	}

	/**
	 * Appends without the null-to-space replacement that load applies.
	 */
	public void add(String s1) {
		
		value.append(s1);
	}

	public void add(char c1) {
		
		value.append(c1);
	}
}
