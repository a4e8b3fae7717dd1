package com.galnozo.fpjava.util;

import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;

/*! Calls the Java Garbage collector as a Jcron job and logs memory before and after.
    <p>
    A DebugLogHandle and DebugLogToken must be set before running.
 */
public class RunGC extends Thread implements JcronReportBackJob
{
	private DebugLogHandle dlh;
	private DebugLogToken dlt;

	/*! Basic empty params Constructor.*/
	public RunGC()
	{
			
	}

	private boolean success=false;
	private String completionMessage=null;
	/*! returns the success flag of the job.*/
	public boolean checkSuccess()
	{
		return success;
	}	
	
	//completion message of the job, if any.
	public String getCompletionMessage()
	{
		return completionMessage;
	}
	
	/*! run loop */  
	public void run()
	{					
		// dlh and dlt must be set first; with no handle this call throws and success stays false.
		dlh.writeLog(-1, dlt, "Before GC Total Memory="+Runtime.getRuntime().totalMemory()+" Free Memory="+Runtime.getRuntime().freeMemory());									
		// System.gc is only a request; the after figures can equal the before ones.
		System.gc();
		dlh.writeLog(-1, dlt, "After GC Total Memory="+Runtime.getRuntime().totalMemory()+" Free Memory="+Runtime.getRuntime().freeMemory());									
		// Reached only when both log writes return.
		success=true;
	}

	public String[] getDebugLogEventNames()
	{
		return null;
	}
	public DebugLogHandle getDebugLogHandle()
	{
		return dlh;
	}
	public void setDebugLogHandle(DebugLogHandle dlh)
	{
		this.dlh = dlh;
	}
	public void setDebugLogToken(DebugLogToken dlt)
	{
		this.dlt = dlt;
	}
}
