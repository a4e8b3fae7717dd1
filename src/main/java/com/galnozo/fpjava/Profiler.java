/*
 * Aggregates ProfileEntry timings into per-event-type tables and exports them as CSV files in a
 * zip archive. getEventIndex gives each type an index the first time it is seen and grows four
 * parallel arrays together: type names, TreeMaps of ProfileItem keyed by event name, counts and
 * activation flags. addProfileEntry records an entry only when its type is activated or its handle
 * was marked with setHandleProfiling. Activation settings persist in a properties file named after
 * the log, loaded by the constructor and rewritten by each setActivation call.
 */
package com.galnozo.fpjava;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 *   Profiler is a DebugLog contributor, generally used for the additional
 *   profiling needs for a section of code.
 *
 */
public class Profiler implements DebugLogContributor
{
	private DebugLog debugLog;
	private Map[] profiledEvents;
	private DebugLogHandle dlh;
	private DebugLogToken dlt;
	private String[] logEventTypes = new String[]{"PROFILING"};
	private int[] eventsProfiled;
	private String[] profileEventTypes = new String[0];
	private boolean[] activated = new boolean[0];
	private Properties activationProperties;
	private Set specificHandles;

	/**
	 * The arrays start empty and grow in getEventIndex. loadActivationProperties must run before
	 * any entry arrives, because getEventIndex reads activationProperties.
	 */
	protected Profiler(DebugLog log)
	{
		this.debugLog = log;
		this.profiledEvents = new Map[0];
		this.eventsProfiled = new int[0];
		try
		{
			this.dlh = new DebugLogHandle(this,log);
		}
		catch (fpException fpe)
		{
			fpe.printStackTrace();
		}
		dlh.registerContributor(this);
		loadActivationProperties();
	}

	public void addProfileEntry(ProfileEntry entry)
	{
		// getEventIndex registers an unseen type and returns its new slot, so the arrays are
		// already large enough when activated[ptr] is read.
		int ptr = getEventIndex(entry.getEventType());
		if (isHandleProfiling(entry.getDebugLogHandleId()) || activated[ptr])
		{
			if (ptr >= 0 && ptr < profiledEvents.length)
			{
				eventsProfiled[ptr]++;
				// Maps are created here on first use and dropped again by clear, so a slot may be
				// null.
				if (profiledEvents[ptr] == null)
				{
					profiledEvents[ptr] = new TreeMap();
				}
				ProfileItem item = (ProfileItem)profiledEvents[ptr].get(entry.getEvent());
				if (item == null)
				{
					item = new ProfileItem(entry.getEvent());
					profiledEvents[ptr].put(entry.getEvent(), item);
				}
				item.addEntry(entry);
			}
			else
			{
				dlh.writeLog(-3, dlt,
						"Profile Event out of range = " + ptr + " Profile entry discarded");
			}
		}
	}

	public boolean isHandleProfiling(int handleNum)
	{
		if (this.specificHandles == null)
			return false;
		Integer handle = new Integer(handleNum);
		return specificHandles.contains(handle);
	}

	public void setHandleProfiling(int handleNum, boolean val)
	{
		Integer handle = new Integer(handleNum);
		if (this.specificHandles == null)
			this.specificHandles = new HashSet();
		if (val)
			this.specificHandles.add(handle);
		else
			this.specificHandles.remove(handle);
		// An empty set is reset to null, so isHandleProfiling returns false without a lookup.
		if (this.specificHandles.size() == 0)
			this.specificHandles = null;
	}

	/**
	 * Matching ignores case, but the activation property is read using the type exactly as first
	 * seen, so the properties key must use that spelling.
	 */
	private int getEventIndex(String type)
	{
		//find it if it exists
		int retval;
		for (retval = 0; retval < this.profileEventTypes.length; retval++)
		{
			if (type.equalsIgnoreCase(profileEventTypes[retval]))
			{
				return retval;	//return the index
			}
		}
		//none found, we are at the end.  Replace all with additional slot
		Map[] nprofiledEvents = new Map[profiledEvents.length + 1];
		// On a miss retval equals the old length, so the copies keep every existing slot and the
		// new type takes the last one, with count 0 and a null map.
		String[] nprofileEventTypes = new String[this.profileEventTypes.length + 1];
		int[] neventsProfiled = new int[this.eventsProfiled.length + 1];
		boolean[] nactivated = new boolean[this.activated.length + 1];
		for (int i = 0; i < retval; i++)
		{
			nprofiledEvents[i] = profiledEvents[i];
			nprofileEventTypes[i] = this.profileEventTypes[i];
			neventsProfiled[i] = this.eventsProfiled[i];
			nactivated[i] = this.activated[i];
		}
		profiledEvents = nprofiledEvents;
		this.profileEventTypes = nprofileEventTypes;
		this.eventsProfiled = neventsProfiled;
		this.activated = nactivated;
		profileEventTypes[retval] = type;	//retval is the end
		String value = this.activationProperties.getProperty(type);
		// Only the exact value yes activates a new type; no, a missing key or any other value
		// leaves it off.
		if (value != null && value.equals("yes"))
			activated[retval] = true;
		return retval ;	//return the index
	}

	/**
	 * A missing or unreadable file is ignored and leaves an empty Properties, so every type then
	 * starts inactive.
	 */
	private void loadActivationProperties()
	{
		activationProperties = new Properties();
		try
		{
			FileInputStream fis = new FileInputStream(getPropertiesFileName());
			activationProperties.load(fis);
			fis.close();
		}
		catch (Throwable t)
		{

		}
	}

	/**
	 * Rewrites the whole file from activationProperties; write failures are swallowed and the
	 * stream is closed in finally.
	 */
	private void storeActivationProperties()
	{

		FileOutputStream fos = null;
		try
		{

			fos = new FileOutputStream(getPropertiesFileName());
			activationProperties.store(fos, "Profiler Properties");
		}
		catch (Throwable t)
		{
			;
		}
		finally
		{
			if (fos != null)
				try{fos.close();}catch(Exception e){}
		}

	}
	private String getPropertiesFileName()
	{
		return debugLog.getLogName() + ".profiler";
	}

	/**
	 * Returns a snapshot of the type's ProfileItems in event-name order, since each map is a
	 * TreeMap. It returns an empty iterator if the slot was cleared or never filled.
	 */
	public Iterator iterator(int num)
	{
		ArrayList list = new ArrayList();
		if (this.profiledEvents[num] == null)
			return list.iterator();
		Iterator keys = this.profiledEvents[num].keySet().iterator();
		while (keys.hasNext())
		{
			list.add(this.profiledEvents[num].get(keys.next()));
		}
		return list.iterator();
	}

	/**
	 * Returns null for a bad index, an absent map or an unknown name; otherwise returns the
	 * tracked entries without their empty slots.
	 */
	public ProfileEntry[] getLongestDurations(int num, String name)
	{
		if (num < 0 || num >= this.profiledEvents.length)
			return null;
		Map map = this.profiledEvents[num];
		if (map == null)
			return null;
		ProfileItem item = (ProfileItem)map.get(name);
		if (item == null)
			return null;
		ProfileEntry[] retval = item.getLongestDurations();
		if (retval == null)
			return null;
		//we need to trim this array
		if (retval[retval.length - 1] != null)
			return retval;	//they are all full
		//we have less than the max values, must be trimmed
		int size = retval.length - 1;
		// An item exists only after one entry was added, so slot 0 is filled and this scan stops
		// at 1 or more. With 3 entries it walks from 9 down to 3.
		while (retval[size - 1] == null)
			size --;
		ProfileEntry[] trimmed = new ProfileEntry[size];
		for (int i = 0; i < size; i++)
			trimmed[i] = retval[i];
		return trimmed;
	}

	@Override
	public String[] getDebugLogEventNames()
	{
		return this.logEventTypes;
	}

	@Override
	public DebugLogHandle getDebugLogHandle()
	{
		return this.dlh;
	}

	@Override
	public void setDebugLogHandle(DebugLogHandle dlh)
	{
		this.dlh = dlh;
	}

	@Override
	public void setDebugLogToken(DebugLogToken dlt)
	{
		this.dlt = dlt;
	}

	public int getEventsProfiled(int ptr)
	{
		return eventsProfiled[ptr];
	}

	public boolean getActivation(int ptr)
	{
		return activated[ptr];
	}

	/**
	 * Turning all off replaces the properties with an empty set, which also drops settings for
	 * types not yet seen. Turning all on writes yes only for the types already known.
	 */
	public void setActivation(boolean val)
	{
		//set them all
		for (int i = 0; i < activated.length; i++)
		{
			activated[i] = val;
			if (val)
				activationProperties.setProperty(profileEventTypes[i], "yes");
		}
		if (!val)
			activationProperties = new Properties();
		storeActivationProperties();
	}

	/**
	 * Turning a type off stores an explicit no, which getEventIndex treats as inactive, the same
	 * as a missing key.
	 */
	public void setActivation(int ptr,boolean val)
	{
		activated[ptr] = val;
		if (val)
			activationProperties.setProperty(profileEventTypes[ptr], "yes");
		else
			activationProperties.setProperty(profileEventTypes[ptr],"no");
		storeActivationProperties();
	}

	public String[] getProfileEventTypes()
	{
		return this.profileEventTypes;
	}

	/**
	 * Discards the collected items and the count for one type but keeps its name and activation
	 * flag.
	 */
	public void clear(int ptr)
	{
		profiledEvents[ptr] = null;
		eventsProfiled[ptr] = 0;
	}

	public void clear()
	{
		for (int i = 0; i < this.profiledEvents.length; i++)
			clear(i);
	}

	/**
	 * Writes profile_data.zip in the working directory with three CSV entries: per-type counts,
	 * per-item occurrences with total and average seconds, and one row per tracked longest entry.
	 * For example, an item with 2500 ms over 4 occurrences shows 2.500 and 0.625.
	 */
	public File exportToZipFile() throws IOException
	{
		ZipOutputStream zout = new ZipOutputStream(new FileOutputStream("profile_data.zip"));
		DecimalFormat decFmt = new DecimalFormat("##########0.000");
		StringBuffer event_sb = new StringBuffer();
		StringBuffer event_list =  new StringBuffer();
		StringBuffer event_details = new StringBuffer();

		event_sb.append("\"Event Type\",\"Event Count\"\n");
		event_list.append("\"Event Type\",\"Event\",\"Occurances\",\"Total Seconds\",\"Ave Sec\"\n");
		event_details.append("\"Event Type\",\"Event\",\"Details\",\"Started\",\"Ended\",\"Duration\"\n");

		for (int typeIndex = 0; typeIndex < this.profileEventTypes.length; typeIndex++)
		{
			event_sb.append("\"" + profileEventTypes[typeIndex] + "\"," +
			eventsProfiled[typeIndex] + "\n");
			Iterator items = iterator(typeIndex);
			while (items.hasNext())
			{
				ProfileItem item = (ProfileItem)items.next();
				double sec = ((double)item.getTotalMilli())/1000.0;
				// Occurrences is at least 1 for every item, because addProfileEntry creates an
				// item only just before calling addEntry on it.
				double ave = sec/item.getOccurances();
				event_list.append("\"" + profileEventTypes[typeIndex] + "\",\"" + item.getName()
					+ "\"," + item.getOccurances() + "," + decFmt.format(sec)
					+ "," + decFmt.format(ave) + "\n");
				ProfileEntry[] entries = item.getLongestDurations();
				for (int entryIndex = 0; entryIndex < entries.length; entryIndex++)
				{
					// Skips the empty slots of items with fewer than 10 tracked entries.
					if (entries[entryIndex] != null)
					{
						event_details.append("\"" + profileEventTypes[typeIndex] + "\",\"" + item.getName()
							+ "\",\"" + entries[entryIndex].getEventDetails()
							+ "\",\"" + entries[entryIndex].getEventStart().toString()
							+ "\",\"" + entries[entryIndex].getEventEnd().toString()
							+ "\"," + decFmt.format(((double)entries[entryIndex].duration)/1000.0)
							+"\n");

					}
				}
			}
		}
		addCsvToZip(zout, "Event_types", event_sb);
		addCsvToZip(zout, "Event_list", event_list);
		addCsvToZip(zout, "Event_details", event_details);

		zout.flush();
		zout.close();
		return new File("profile_data.zip");
	}

	private void addCsvToZip(ZipOutputStream zout, String name, StringBuffer csvData)
		throws IOException
	{
		ZipEntry ze = new ZipEntry(name + ".csv");
		zout.putNextEntry(ze);
		// getBytes encodes with the platform default charset.
		zout.write(csvData.toString().getBytes());
		zout.closeEntry();
	}
}
