package com.galnozo.fpjava;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 *  ProfileProcessor is a singleton class used for processing the profiles added to each log.
 *  This class is for use only with the DebugLog class.
 */
public class ProfileProcessor extends Thread
{
	private static ProfileProcessor instance = null;
	/**
	 * A bag is handed to the worker thread once it holds this many entries.
	 */
	private static final int MAXBAG = 256;
	private int currentBagCount = 0;
	private List bagsToProcess = null;
	private List currentBag = null;
	private static final Object sync = new Object();
	private boolean busy;

	/**
	 * ProfileProcessor is a singleton class.  Its private constructor ensures it will
	 * only be constructed by the getInstance() static method
	 */
	private ProfileProcessor()
	{
		// The thread starts inside the constructor, so the one instance begins waiting for bags as
		// soon as it is created.
		this.setPriority(Thread.MIN_PRIORITY);
		this.start();
	}

	/**
	 * DebugLog uses getInstance() to retrieve the singular instance of this class.
	 * @return The ProfileProcessor singular instance
	 */
	public static ProfileProcessor getInstance()
	{
		synchronized(sync)
		{
			if (instance == null)
				instance = new ProfileProcessor();
			return instance;
		}
	}

	/**
	 * Add a ProfileEntry to the current bag for later processing.  This method is called
	 * by various log contributors' methods that add the profile events to this class's queue.
	 * @param ent A ProfileEntry
	 */
	public void addEvent(ProfileEntry ent)
	{
		synchronized (sync)
		{
			// Entries sit in the current bag until it fills or switchBag is called. Only then can
			// the thread process them.
			if (currentBagCount >= MAXBAG)
			{
				switchBag();
			}
			if (currentBag == null)
			{
				currentBag = new ArrayList();
			}
			currentBag.add(ent);
			currentBagCount++;
		}
	}

	/**
	 * Mark the current bag for processing and set to null for future event entries.
	 * A new bag is automatically created as needed when the next event entry is added.
	 */
	public void switchBag()
	{
		synchronized (sync)
		{
			// An empty or absent bag is not queued and the thread is not woken.
			if (currentBag == null)
				return;
			if (bagsToProcess == null)
			{
				bagsToProcess = new ArrayList();
			}
			bagsToProcess.add(currentBag);
			currentBag = null;
			currentBagCount = 0;
			// Taking the monitor of this is required before notify. It wakes the thread blocked in
			// wait in run.
			synchronized (this)
			{
				notify();
				busy = true;
			}
		}
	}

	@Override
	public void run()
	{
		for(;;)
		{
			try
			{
				boolean activity = false;
				// busy stays true while bags are drained. It only drops to false just before
				// waiting.
				busy = true;	//have to start in the busy mode so the wait will work
				activity = process();
				if (!activity)
				{
					synchronized (this)
					{
						busy = false;	//we are stopping
						wait();
					}
				}
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				// After an error the queued bags are discarded. Processing resumes with the next
				// switched bag.
				bagsToProcess = null;	//clear the processing bags and should recover after another switch
			}
		}
	}

	/**
	 * The main processing loop for removing events from the queue one by one
	 * and adding them to the Profiler.
	 * @return True if there was work processed
	 * @throws fpException
	 */
	private boolean process() throws fpException
	{
		// One bag is handled per call. run calls again until this returns false.
		if (bagsToProcess == null || bagsToProcess.size() < 1)
			return false;
		List bag = null;
		synchronized (sync)
		{
			bag = (List)bagsToProcess.remove(0);	//get the first bag
		}
		Iterator iterator = bag.iterator();
		while(iterator.hasNext())
		{
			ProfileEntry entry = (ProfileEntry)iterator.next();
			// Each entry goes to the Profiler of its own DebugLog.
			entry.getDebugLog().getProfiler().addProfileEntry(entry);
		}
		return true;
	}

	/**
	 *
	 * @return True if the processor is processing entries, False if there is no work to do
	 */
	public boolean isBusy()
	{
		return busy;
	}


}
