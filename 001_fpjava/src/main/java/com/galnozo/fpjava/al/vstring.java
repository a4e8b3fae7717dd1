package com.galnozo.fpjava.al;

/**
 * vstring is a variable length string field.  Its initial length is zero
 * (0), and it is guaranteed that the length of the string will match the
 * length of the StringBuffer that it manipulates internally.
 */
public class vstring extends field {

  /**
   * The buffer grows freely; the field info is flagged variable length, and its length stays 0
   * from the constructors.
   */
  protected StringBuffer value;

  /**
   * Construct a vstring of the 0 length.
   */
  public vstring() {
    info = new fieldinfo(0);
    value = new StringBuffer();
    info.setvariablelength(true);
  }

  /**
   * Construct a vstring of the 0 length and given name.
   */
  public vstring(String name) {
    // The name is set after this() has built the field info, which would otherwise not exist yet.
    this();
    info.setname(name);
  }

  /**
   * Construct a vstring of the 0 length and given name and description.
   */
  public vstring(String name, String desc) {
    this(name);
    info.setdescription(desc);
  }

  /**
   * Return the vstring as a string.
   */
  public String toString() {
    return value.toString();
  }

  /**
   * Return the integer value of the field value, or Integer.MAX_VALUE if
   * the value isn't an integer.
   */
  public int toInt() {
    try {
      // Unlike fstring, a blank value isn't treated as 0: the empty string fails to parse and
      // gives Integer.MAX_VALUE.
      return Integer.parseInt(toString().trim());
    } catch (NumberFormatException e) {
      return Integer.MAX_VALUE;
    }


  }

  /**
   * Assign a integer value to the field by first converting
   * the int to a STRING via the toString method.
   *
   * @return               0
   */
  public int load(int ldint) {
    return load(Integer.toString(ldint));
  }

  /**
   * Assign a double floating point value to the field by
   * first converting the float to a STRING via the toString
   * method.
   *
   * @return               0
   */
  public int load(double doub) {
    return load(Double.toString(doub));
  }

  /**
   * Assign a String as the value of a specified field.
   *
   * @return               0
   */
  public int load(String ldstr) {
    // Nothing is ever truncated here, so this always returns 0; the int return only matches
    // fstring.load.
    value.setLength(0);
    value.append(ldstr);
    for (int i = 0; i
            < value.length(); i++) {
      if (value.charAt(i)
              == (char) 0) {
        // NUL characters are turned into spaces, the same as in fstring.
        value.setCharAt(i, ' ');
      }

    }
    return 0;
  }

  /**
   * Clear the string to either the initial value, or empty if none exists.
   */
  public void clear() {
    // Resets to the initial value when there is one; otherwise the field is left at length 0.
    value.setLength(0);
    if (initialValue
            != null) {
      load(initialValue);
    }

  }

  /**
   * Add a string to the end of the field.
   */
  public void add(String str) {
    value.append(str);
  }

  /**
   * Add a character to the end of the field.
   */
  public void add(char ch) {
    value.append(ch);
  }
}
