/*
 * Wraps a cached value with its insertion time and lifetime, and removes its own key from the
 * shared table once that lifetime has passed.
 */
package com.galnozo.fpjava.al;

import java.util.Date;
import java.util.Hashtable;

/**
 * CacheObject embodies a cached object.
 */
class CacheObject {

  long            putInCache          = new Date().getTime();
  int             mseconds;
  Object          obj;
  Object          key;
  Hashtable       cache;

  CacheObject(Object value, Object key, int secs, Hashtable cache) {
    obj = value;
    this.key = key;
    // Seconds become milliseconds, e.g. 30 gives 30000; a negative value means expired() never
    // reports expiry.
    this.mseconds = secs * 1000;
    this.cache = cache;
  }

  Object getObject() {
    return obj;
  }

  boolean expired() {
    if(mseconds < 0) return false;
    long nowTime = new Date().getTime();
    if((nowTime - putInCache) < mseconds) return false;
    cache.remove(key);
    return true;
  }
}
