package com.galnozo.fpjava.ui.web;

/*************************************************************************************

 This logthread checks for low diskspace and flushes the servlet logs.

*************************************************************************************/
public class UIservletLogThread extends Thread
{
  /**
   * The location of logs
   */
  String dir;

  /**
   * Default constructor, just sets the location of logs
   */
  public UIservletLogThread()
  {
    dir = "logs";
  } 

  
  /**
   * Constructor, sets the location of logs to the
   * passed ld
   */
  public UIservletLogThread(String ld)
  {
    dir = ld;
  } 

  
  /**
   * Implements the run method, which controls the log thread. Every 60 seconds
   * the log thread checks the disk space of / and /var and flushes the logs.
   */
  public void run()
  {
    try
    { 
      // Each exception ends the loop for good. After that no disk checks or log flushes happen
      // until a new thread is started.
      while(true) 
      {
          // Disk space checks run before the logs are flushed.

          DiskSpaceAlert.getInstance().sendSpaceAlert( "/" );
          DiskSpaceAlert.getInstance().sendSpaceAlert( "/var" );
	  
          UIservlet.flushLogs(dir);
	  
          // The sleep of 60 seconds sets the interval for both the disk space alerts and the log
          // flushes.
          sleep(60l * 1000);
      }  //-- end of while 
	
    } catch(Exception e)
    { 
      e.printStackTrace(); 
    }

  }//-----  run end  ---------------
}
