package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpnumberformat;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
* Handles the smarts of dealing with time field.
*
* A time of day held in an fstring as hours and minutes.  By default the
* field is 5 characters long with a colon separator (HH:MM); a constructor
* option allows 4 character times without the separator (HHMM).
*/

public class time extends fstring {

  private boolean colon;

  /*
   *  Constructors
   */
  public time() {
    this("time", "time", 0, true);
  }

  public time(String fieldname, String desc) {
    this(fieldname, desc, 0, true);
  }

  public time(String fieldname, String desc, int opts) {
    this(fieldname, desc, opts, true);
  }

  public time(String fieldname, String desc, int opts, boolean useColon) {
    // The field is 5 characters with the colon (HH:MM) and 4 without (HHMM).
    super(useColon ? 5 : 4, fieldname, desc, opts);
    this.colon = useColon;
  }

  /*
   *  Instance methods
   */

  /**
  * Set the field to the current time of day.
  */
  public void clock() {
    GregorianCalendar now = (new GregorianCalendar());
    int hours = now.get(Calendar.HOUR_OF_DAY);
    int mins = now.get(Calendar.MINUTE);
    value.setLength(0);
    // Hours and minutes are zero padded to two digits, so 9:05 becomes "09:05", which keeps the
    // fixed offsets used by toInt.
    value.append(fpnumberformat.toString(hours, 2).replace(' ', '0'));
    if (colon) {
      value.append(':');
    }
    value.append(fpnumberformat.toString(mins, 2).replace(' ', '0'));
  }

  /**
  * Returns the field as an integer.
  * If the fl_time is blank, return -1, all other
  * fl_times will return the number of minutes from midnight that the
  * time represents, or -1 if it can't be read.
  */
  public int toInt() {
    // A blank time gives -1, and so does text that won't parse, so callers can't tell these two
    // cases apart.
    if (chop().equals("")) {
      return -1;
    }
    int retval = -1;
    try {
      String s1 = toString();
      // minutes follow the colon when there is one
      int minStart = colon ? 3 : 2;
      // Counts minutes from midnight: "13:45" gives 13*60+45 = 825.
      retval = Integer.parseInt(s1.substring(0, 2)) * 60 + Integer.parseInt(s1.substring(minStart, minStart + 2));
    } catch (Exception e) {
    }
    ;
    return retval;
  }
}
;
