package com.galnozo.fpjava.util;

/**
 * Pager is an interface to sending pages to a user
 */
public interface Pager{
  /**
   * @param msg Message to send to Pager
   */
  void page(String msg);
  /**
   * Declared so each pager gives a readable description of its destination.
   */
  String toString();
}
