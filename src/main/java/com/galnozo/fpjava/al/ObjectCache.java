package com.galnozo.fpjava.al;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

public class ObjectCache 
{
	private Hashtable cache;                   //cache of objects
	
    /**
     * constructor
     */
	public ObjectCache()
	{
		 cache = new Hashtable();
	}
	

	
	
    /**
     * Gets Cached Object, returns null if the object has
     * expired.  If there is associated with the object a
     * CachedValidValues, then when a CacheObject is expired
     * the CachedValidValues is set to invalid.  
     */
	public synchronized Object get(Object key)
	{
		Object found = cache.get(key);
		if(found == null)
			return null;
		// Every value stored here is a CacheObject, because put is the only place that adds
		// entries.
		CacheObject cacheObject = (CacheObject)found;
		// An expired entry stays in the table and returns null here, so repeated gets return null
		// until expired() removes it.
		if(cacheObject.expired())
		{
			Object inner = cacheObject.getObject();
			
			if(inner instanceof CachedValidValues)
			{
				CachedValidValues vals = (CachedValidValues)inner;
				vals.setInvalid(true);
			}
			
			return null;
		}
		else
		{
			return cacheObject.getObject();		
		}
	}
	
	/**
	 * Returns a Set of keys, after cleaning up the cache
	 * by removing expired objects
	 * @return the keys of the cache
	 */
	public synchronized Set getKeys()
	{
		//get an array of keys
		Object[] curKeys = cache.keySet().toArray();
		
		//go through each key to verify if object has expired
		//and if so the expired() method will remove it
		for(int i=0;i<curKeys.length;i++)
		{
			Object found = cache.get(curKeys[i]);
			if(found != null)
			{
				CacheObject ccb = (CacheObject)found;
			    ccb.expired();
			}
		}
		
		//return the keys
		return cache.keySet();
	}
	
	/**
	 * puts object in cache
	 * @param key
	 * @param obj
	 * @param timeout number of seconds that the cached object is good for, after which it expires
	 */
	public synchronized void put(Object key, Object obj, int timeout)
	{
		// The table is handed to the entry so that expired() can remove the entry itself.
		CacheObject cacheObject =  new CacheObject(obj, key, timeout, cache);
		cache.put(key, cacheObject);
	}

	/**
	 * go through hashtable removing expired
	 * objects 
	 */
	public synchronized void gc()
	{
		Enumeration en = cache.elements();
		while(en.hasMoreElements())
		{
			 CacheObject ccb = (CacheObject)en.nextElement();
			 ccb.expired();
		}
	}
}
