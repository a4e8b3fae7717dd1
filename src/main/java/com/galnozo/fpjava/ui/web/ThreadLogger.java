/*
 * Background thread that about once a minute writes the name and stack trace of each live thread
 * in the given thread groups to a file in the given folder, until any error ends it.
 */
package com.galnozo.fpjava.ui.web;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ThreadLogger extends Thread
{
  private ThreadGroup[] groups;
  private File folder;
  
  public ThreadLogger(File fld, ThreadGroup[] groups)
  {
    super("ThreadLogger|" + new Date().toString());
    
    this.folder = fld;
    this.groups = groups;
  }
  
  public void run()
  {
    try
    {
      System.out.println(getClass().getName() + " Starting....");
      
      while (true)
      {
        Calendar cal = new GregorianCalendar();
        int min = cal.get(Calendar.MINUTE);
        // Files are named by minute of the hour, threadlog.0 to threadlog.59, so each is
        // overwritten on a later hour.
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(folder.getAbsolutePath() + File.separatorChar + "threadlog." + min)));
        
        for (int i=0; i < groups.length; i++)
        {
          System.out.println("Processing thread group : " + groups[i].getName());
          logThreads(bw, groups[i]);
        }
        
        bw.flush();
        bw.close();
        
        Thread.sleep(60000);
      }
    }
    catch (Throwable th)
    {
      // An interrupt during sleep or an I/O error ends the loop; the trace goes to both stderr and
      // stdout.
      th.printStackTrace();
      th.printStackTrace(System.out);
    }
  }
  
  private void logThreads(BufferedWriter bw, ThreadGroup tg)
    throws Throwable
  {
    bw.write("------------------------------\n");
    bw.write("Thread Group: " + tg.getName() + " Active Count = " + tg.activeCount() + "\n");
    // activeCount is only an estimate: enumerate fills at most threads.length slots, so threads
    // started since then are left out and unfilled slots stay null, which the loop skips.
    Thread[] threads = new Thread[tg.activeCount()];
    tg.enumerate(threads);
    
    for (int i=0; i < threads.length; i++)
    {
      if (threads[i] != null)
      {
        bw.write("\n" + (i+1) + ": " + threads[i].getName());
        StackTraceElement[] elements = threads[i].getStackTrace();
        
        for (int j=0; j < elements.length; j++)
        {
          bw.write("\n" + elements[j].toString());
        }
        
        bw.write("\n");
      }
    }
  }
}
