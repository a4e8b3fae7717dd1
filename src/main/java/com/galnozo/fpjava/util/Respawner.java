package com.galnozo.fpjava.util;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.mail.Mailer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

/*! Respawner allows you to create and monitor a thread object that could run and fail.
	This might occur is if the thread is resource intensive and sometimes the resources
	are not available. This class recreates the thread after it fails and send a notification
	of failure.<p>
	The Class is set up with the name, a Constructor, an Object[] of the parameters to use on the
	newInstance Call on that constructor, the delay time and the minimum run time.
	A pager and/or email address for notifications can be set afterwards.<p>
	The constructor must be the constructor for a Runnable object.<p>
	After creation the object is instantiated and the run method called. If the run method
	terminates, a respawn is attempted.<p>
	Given the delay time in seconds, the system will wait that long between respawn attempts.
	You can change this value to any int. <p>
	The attempt to respawn can cause the respawner to give up. If the thread runs for less than the
	minimumRunTime in seconds then the respawn object gives up.<p>
	If an error is thrown while running, a notification is sent to the pager and email address.
*/
public class Respawner extends Thread implements DebugLogContributor
{
	private String name;
	private String className;
	private Runnable runObject;
	private Constructor makeObject;
	private Object[] createParms;
	private int minRun;
	private int delay;
	private int delaySec;
	private int minNotify;
	private String notifyEmail;
	private Pager notifyPager;
	private Date lastNotify;
	private DebugLogHandle dlh;
	private DebugLogToken dlt;

	/*! Constructs a Respawner Object.*/
	public Respawner(String name, Constructor makeObject, Object[] createParms, int delaySec, int minRunSec)
	{
		this.name = name;
		this.makeObject = makeObject;
		this.createParms = createParms;
		this.delaySec = delaySec;
		// Seconds become milliseconds in int arithmetic. Above 2,147,483 seconds (about 24.8 days)
		// the product overflows.
		this.delay = (delaySec * 1000);
		this.minRun = (minRunSec * 1000);
		// At most one notification per hour until setMinNotify changes it.
		minNotify = (3600 * 1000);
		this.setName("Respawner "+name);
	}

	/*! run sets up thread to run only if run has worked to the extent of MinimumRunTime<p>
	*/
	public void run()
	{
		// The loop ends only by the return after a run shorter than minRun. Creation failures and
		// thrown errors retry after the delay forever.
		while (true)
		{
			try //I want to make sure an instantiation will proceed
			{
				println("Respawner : "+name+" : attempting to create Runnable Object");
				// The same createParms array is passed to every new instance and must match the
				// constructor's parameters.
				runObject = (Runnable)makeObject.newInstance(createParms);
				// Taken from the first created object only. Log and notify lines show null until
				// then.
				if (className == null)
				{
					className = runObject.getClass().getName();
				}
				println("Respawner : "+name+" : Runnable Object Created");
				// Only objects created after setDebugLogHandle has been called are registered.
				if (dlh != null)
				{
				if (runObject instanceof DebugLogContributor)
				{
					dlh.registerContributor((DebugLogContributor)runObject);
				}
				}
			}
			catch (InvocationTargetException e)
			{
				// The constructor threw. Its cause is logged and reported, then creation is
				// retried after the delay. Creation failures send no notification.
				Throwable t = e.getTargetException();
				e.printStackTrace();
				t.printStackTrace();
				println("Fatal instantiation error "+e.toString());
				println("Target Exception "+t.toString());
				if (dlh != null)
				{
					dlh.reportException(dlt,e);
				}
				try
				{
					sleep(delay);
				}
				catch (Exception se)
				{
				}
				continue;
			}
			catch (Exception e) //allow it to retry most non fatal errors
			{
				// Other creation failures, such as a ClassCastException when the object is not
				// Runnable, are retried the same way.
				e.printStackTrace();
				println("Fatal instantiation error "+e.toString());
				if (dlh != null)
				{
					dlh.reportException(dlt,e);
				}
				try
				{
					sleep(delay);
				}
				catch (Exception se)
				{
				}
				continue;
			}

			Date startTime = null;

			try //I want to try to recover from errors
			{
				println("Minimum Run Time set to "+minRun);
				println("ReCycle time set to "+delay);

				println ("Starting Process");
				startTime = new Date(); //creation of runnable should be instantaneous
				runObject.run(); //this will run till it has a problem .
				println("Run loop terminated");
				// A normal stop is notified even when a respawn follows.
				notify("Stopped");
				Date endTime = new Date();
				// With minRun 60000, a 45 s run gives up, while a run of 60 s or more sleeps the
				// delay and respawns. Wall-clock times are compared, so clock changes shift the
				// result.
				if ((endTime.getTime() - startTime.getTime()) >= minRun)
				{
					println(" Will Attempt Respawn in "+delaySec+" Seconds");
					try
					{
						sleep(delay);
					}
					catch (Exception se)
					{
					}
					continue;
				}
				println("Fatal Run error , Respawn did not run for Minimum Time");
				return;
			}

			catch (Throwable e) //allow it to retry
			{
				// Catching Throwable means Errors from run also lead to a retry. The minimum-run
				// rule is not applied here, so a run that fails fast keeps respawning.
				e.printStackTrace();
				println("Error "+e.toString());
				notify("Error "+e.toString());
				try
				{
					sleep(delay);
				}
				catch (Exception se)
				{
				}
			}
		}
	}

	/*! Change the notification time window. This is the minimum time between
		notifications. If an error occurs and a notification is sent, then no
		other notifications are sent until this time period has elapsed. */
	public void setMinNotify(int notifySec)
	{
		// Same int millisecond overflow as the constructor for large values.
		minNotify = (notifySec * 1000);
	}

	private void println(String line)
	{
		if (dlh != null)
		{
			dlh.writeLog(-1,dlt,className+" | "+line);
		}
		else
		{
			System.out.println(new java.util.Date().toString()+" | Respawner|"+name+"|"+className+"|"+line);
		}
	}

	/**
	 * Overloads Object.notify by argument type. It does not wake waiting threads.
	 */
	private void notify(String line)
	{
		if ((notifyPager == null) && (notifyEmail == null))
		{
			return;
		}
		// The first notification always goes out. Later ones within minNotify ms of the last one
		// sent are dropped and logged.
		if (lastNotify != null)
		{
		Date now = new Date();
		if ((now.getTime() - lastNotify.getTime()) < minNotify)
		{
			println("Notify Suppressed, to little time since last Notify");
			return;
		}
		}
		// Set before sending, so a page or mail that fails still starts the quiet window.
		lastNotify = new Date();
		String message = new java.util.Date().toString()+" | Respawner|"+name+"|"+className+"|"+line;
		if (notifyPager != null)
		{
			notifyPager.page(message);
		}
		if (notifyEmail != null)
		{
			Mailer cliff = new Mailer();
			cliff.sendMail(notifyEmail,"respawner","Failure Notification",message);
		}
	}

	public void setPager(Pager pgr)
	{
		notifyPager = pgr;
	}

	public void setEmail(String adr)
	{
		notifyEmail = adr;
	}

	public void setMinimumRunTime(int seconds)
	{
		// Read when the next run ends, so it applies to the run in progress.
		minRun = (seconds * 1000);
	}

	public void setRecycleTime(int seconds)
	{
		delaySec = seconds;
		// Both fields change together. delaySec is used only in the respawn log message.
		delay = (seconds * 1000);
	}

	public String[] getDebugLogEventNames()
	{
		// No named debug events.
		return null;
	}
	public void setDebugLogHandle(DebugLogHandle dlh)
	{
		this.dlh = dlh;
	}
	public void setDebugLogToken(DebugLogToken dlt)
	{
		this.dlt = dlt;
	}
	public DebugLogHandle getDebugLogHandle()
	{
		return dlh;
	}
}
