/*
 * Accumulates the count and total milliseconds for one named event, and keeps the 10 longest
 * ProfileEntry objects in an array sorted by ascending duration, shortest at index 0. compareTo
 * orders items by total time.
 */
package com.galnozo.fpjava;

public class ProfileItem implements Comparable
{
	private String name;
	private long occurances,totalMilli;
	private ProfileEntry[] longestDurations;
	private static final int NUMBER_OF_LONGS_TO_TRACK = 10;
	
	public	ProfileItem(String name)
	{
		this.name = name;
		this.longestDurations = new ProfileEntry[NUMBER_OF_LONGS_TO_TRACK];
	}

	public void addEntry(ProfileEntry entry)
	{
		long duration = entry.getDuration();
		occurances++;
		totalMilli += duration;
		// While the last slot is empty the array is still filling. The loop walks past shorter
		// entries, then fills the first empty slot or shifts the rest right and inserts, so a new
		// entry goes before any entry of equal duration.
		if (longestDurations[NUMBER_OF_LONGS_TO_TRACK - 1] == null)
		{
			int ptr = 0;
			while(true)
			{
				if (longestDurations[ptr] == null)
				{
					longestDurations[ptr] = entry;
					break;
				}
				if (longestDurations[ptr].getDuration() < duration)
					ptr++;
				else
				{
					for (int i = NUMBER_OF_LONGS_TO_TRACK - 1; i > ptr; i--)
						longestDurations[i] = longestDurations[i - 1];
					longestDurations[ptr] = entry;
					break;
				}
			}
		}
		else
		if (duration > longestDurations[0].getDuration())
		{
			// drop the shortest tracked entry and insert in ascending order
			int ptr;
			for (ptr = 0; ptr < NUMBER_OF_LONGS_TO_TRACK && duration > longestDurations[ptr].getDuration(); ptr++)
				;
			// Example: with durations 1 to 10 and a new 5.5, the scan stops at index 5 and ptr
			// becomes 4. Indexes 0-3 then hold 2, 3, 4, 5 (dropping 1), and the entry lands at 4.
			ptr--;
			if (ptr > 0)
			{
				for (int i = 0; i < ptr; i++)
					longestDurations[i] = longestDurations[i + 1];
			}
			longestDurations[ptr] = entry;
		}
	}
	@Override
	public int compareTo(Object arg0) 
	{
		if (arg0 instanceof ProfileItem)
			return (int)(this.totalMilli - ((ProfileItem)arg0).totalMilli);
		throw new java.lang.UnsupportedOperationException("Cannot compare ProfileItem to "
			+ arg0.getClass().getName());
	}

	public ProfileEntry[] getLongestDurations()
	{
		return longestDurations;
	}

	public String getName()
	{
		return name;
	}

	public long getOccurances()
	{
		return occurances;
	}
	public long getTotalMilli()
	{
		return totalMilli;
	}
}
