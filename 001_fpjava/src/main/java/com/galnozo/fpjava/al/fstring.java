package com.galnozo.fpjava.al;

/**
 * fstring is a fixed length ASCII string field.  The string will not be allowed to
 * grow beyond the initial length specified.  This differs from java.lang.String, as
 * once a String is created its length can't be changed.  fstring allow for the same
 * modification as normal FORTRAN strings do.  c'est la vie.
 */
public class fstring extends field {

  protected StringBuffer value;

  /**
   * Construct a fstring of the given length.
   */
  public fstring(int len) {
    info = new fieldinfo(len);
    value = new StringBuffer(len);
  }

  /**
   * Construct a fstring of the given length and name.
   */
  public fstring(int len, String xname) {
    info = new fieldinfo(len, xname);
    value = new StringBuffer(info.getlength());
  }

  /**
   * Construct a fstring of the given length and storage type.
   *
   * @param       opts            storage options.
   */
  public fstring(int len, int opts) {
    info = new fieldinfo(len, "", "", opts);
    value = new StringBuffer(info.getlength());
  }

  /**
   * Construct a fstring of the given length, name, and description.
   */
  public fstring(int len, String xname, String desc) {
    info = new fieldinfo(len, xname, desc);
    value = new StringBuffer(info.getlength());
  }

  /**
   * Construct a fstring using the given String to set the length and value.
   * @param initstr  a String to base the initial contents and length off of.
   */
  public fstring(String initstr) {
    info = new fieldinfo(initstr.length());
    value = new StringBuffer(initstr);
  }

  /**
   * Construct a fstring of the given length, name, description, and options.
   */
  public fstring(int len, String xname, String desc, int options) {
    info = new fieldinfo(len, xname, desc, options);
    value = new StringBuffer(info.getlength());
  }

  /**
   * Return the fstring as a string.
   */
  public String toString() {
    return value.toString();
  }

  /**
   * Return an extended string: the fstring is padded with spaces if it isn't 
   * of sufficient length.
   */
  public String toStringx() {
    // The buffer may be shorter than the field length after a short load or a clear; this pads it
    // back out, so a length 5 field holding "AB" gives "AB   ".
    StringBuffer extstring = new StringBuffer(info.getlength());
    extstring.append(value);
    while (extstring.length()
            < info.getlength()) {
      extstring.append(" ");
    }
    return extstring.toString();
  }

  /**
   * Return the integer value of the field value.  A blank field gives 0;
   * a value that isn't an integer gives Integer.MAX_VALUE.
   */
  public int toInt() {
    try {
      // A blank field gives 0 rather than MAX_VALUE, since parseInt would throw on an empty
      // string.
      if (toString().trim().equals("")) {
        return 0;
      }
      return Integer.parseInt(toString().trim());
    } catch (NumberFormatException e) {
      // Integer.MAX_VALUE marks a value that won't parse, so it can't be told apart from a field
      // that really holds that number.
      return Integer.MAX_VALUE;
    }


  }

  /**
   * Assign a integer value to the field by first converting
   * the int to a STRING via the toString method.
   *
   * @return               0 if load successful;
   *                       1 if load truncated the string
   */
  public int load(int ldint) {
    return load(Integer.toString(ldint));
  }

  /**
   * Assign a double floating point value to the field by
   * first converting the float to a STRING via the toString
   * method.
   *
   * @return               0 if load successful;
   *                       1 if load truncated the string
   */
  public int load(double doub) {
    return load(Double.toString(doub));
  }

  /**
   * Assign a String as the value of a specified field.
   *
   * @return               0 if load successful;
   *                       1 if load truncated the string
   */
  public int load(String ldstr) {
    // Truncation is checked after the whole string is appended and NULs are replaced, so the
    // return value reports whether any characters beyond the field length were dropped.
    value.setLength(0);
    value.append(ldstr);
    for (int i = 0; i
            < value.length(); i++) {
      if (value.charAt(i)
              == (char) 0) {
        // NUL characters become spaces so the value trims and pads like ordinary blank text.
        value.setCharAt(i, ' ');
      }

    }
    if (value.length()
            > info.getlength()) {
      // Loading "123456" into a length 4 field keeps "1234" and returns 1.
      value.setLength(info.getlength());
      return 1;
    } else {
      return 0;
    }

  }

  /**
   * Clear the string to either the initial value, or empty if none exists.
   */
  public void clear() {
    // With no initial value the field is left empty, not space filled; toStringx restores the
    // padding.
    value.setLength(0);
    if (initialValue
            != null) {
      load(initialValue);
    }

  }

  /**
   * Center the field.
   */
  public void center() {
    String tstring = value.toString().trim();
    // Integer division puts any odd blank to the right: "ABC" in a length 8 field gets 2 leading
    // blanks. The result isn't padded on the right, and text longer than the field makes blnks
    // negative, so no blanks are added and the text isn't truncated.
    int blnks = (info.getlength()
            - tstring.length())
            / 2;
    value.setLength(0);
    for (int i = 0; i
            < blnks; i++) {
      value.append(" ");
    }
    value.append(tstring);
  }

  /**
   * Add a string to the end of the field.
   */
  public void add(String str) {
    // Appending past the field length silently drops the excess and reports nothing, unlike load.
    value.append(str);
    if (value.length()
            > info.getlength()) {
      value.setLength(info.getlength());
    }
  }

  /**
   * Add a character to the end of the field.
   */
  public void add(char ch) {
    value.append(ch);
    if (value.length()
            > info.getlength()) {
      value.setLength(info.getlength());
    }
  }
}
