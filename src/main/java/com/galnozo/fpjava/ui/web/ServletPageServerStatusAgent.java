package com.galnozo.fpjava.ui.web;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

/**
 * Contains page serving statistics counters.
 */
public class ServletPageServerStatusAgent implements ServletHandlerStatusAgent
{
  /**
   * Counters are shared by all instances and are reset after each logStatus call.
   */
  private static HashMap<String, Integer> increments = new HashMap<String, Integer>();

  /**
   * Increments the statistics counter stored for the given
   * key by 1.
   */
  public static void incrementCounter(String key)
  {
    // The map object itself is replaced in logStatus, so this lock only covers threads that read
    // the same reference.
    synchronized(increments)
    {
      Integer oldVal = increments.get(key);
      Integer newVal = null;

      if(oldVal == null)
        newVal = new Integer(1);
      else
        newVal = new Integer(1+oldVal.intValue());

      increments.put(key, newVal);
    }
  }

  /**
   * Add the stored statistics to the logging Properties and clear the stored statistics.
   */
  public void logStatus(Properties prop) 
  {
    synchronized(increments)
    {
      Set<String> keys = increments.keySet();
      // Values are added to any count already in prop, so prop keeps a running total across
      // logging intervals. A non-numeric existing value throws NumberFormatException.
      for(String key : keys)
      {
        String oldValStr = prop.getProperty(key);
        int oldVal = 0;
        if(oldValStr != null)
          oldVal = Integer.parseInt(oldValStr);

        oldVal += increments.get(key).intValue();

        prop.setProperty(key, String.valueOf(oldVal));
      }
      
      increments = new HashMap<String, Integer>();
    }
  }

  /**
   * Does nothing.
   */
  public void status(PrintWriter out) {  }
}
