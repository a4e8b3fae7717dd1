/*
 * Serves the current time and date as strings from static fields created lazily on the first call
 * and shared by every caller. Each public method runs initialize if needed, calls clock on its
 * field to refresh it, then formats the result. Every one is synchronized, so one thread's refresh
 * and read can't interleave with another's.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpdateformat;
import com.galnozo.fpjava.fpstringformat;

public class systemClock {
  private static time CURtime;
  private static fdate CURdate;
  private static longTime CURtimeLong;
  private static boolean initialized = false;

  private static void initialize() {
    initialized = true;
    CURtime = new time();
    CURdate = new fdate();
    CURtimeLong = new longTime();
  }

  /**
   * The default time is built with a colon, so this gives HH:MM, for example 09:05.
   */
  public static synchronized String time() {
    if (!initialized) {
      initialize();
    }
    CURtime.clock();
    return CURtime.toString();
  }

  public static synchronized String longTime() {
    if (!initialized) {
      initialize();
    }
    CURtimeLong.clock();
    return CURtimeLong.toString();
  }

  public static synchronized String longTimeRaw() {
    if (!initialized) {
      initialize();
    }
    CURtimeLong.clock();
    // Dots and colons become spaces before the text is squeezed.
    return fpstringformat.squeeze(CURtimeLong.toString().replace('.', ' ').replace(':', ' '));
  }

  public static synchronized String date() {
    if (!initialized) {
      initialize();
    }
    CURdate.clock();
    return CURdate.toString();
  }

  public static synchronized String date(int format) {
    if (!initialized) {
      initialize();
    }
    CURdate.clock();
    return fpdateformat.toString(CURdate.getValue(), format);
  }

  public static synchronized String dateFormatted() {
    if (!initialized) {
      initialize();
    }
    CURdate.clock();
    return CURdate.format();
  }

  public static synchronized int dateInt() {
    if (!initialized) {
      initialize();
    }
    CURdate.clock();
    return CURdate.toInt();
  }
}
