package com.galnozo.fpjava.al;

import java.util.Date;

public class CachedLookupValue implements Comparable
{
	public Date stamp = new Date();
	public String value;
	public String description;
	public String lookupValue;
	public String[] tagAlongValues;
	
	public int compareTo(Object other)
	{
		if(other instanceof CachedLookupValue)
		{
			// Any other type is rejected with IllegalArgumentException rather than a
			// ClassCastException.
			return compareTo((CachedLookupValue)other);
		}
		else
		{
			throw new IllegalArgumentException("Cannot compare CachedLookupValue to "+
			other.getClass().getName());
		}
	}

	/**
	 *   orders by stamp in reverse, so the newest objects come first in a tree
	 *   and the oldest come last
	 */
	public int compareTo(CachedLookupValue arg)
	{
		// Equal stamps are ordered by hashCode, so distinct objects with the same time are not
		// treated as duplicates in a sorted collection.
		if(stamp.compareTo(arg.stamp) == 0) return hashCode() - arg.hashCode();
		return stamp.compareTo(arg.stamp) * -1;
	}
	

}
