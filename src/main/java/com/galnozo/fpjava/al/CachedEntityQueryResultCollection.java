/*
 * Keeps one cache of query results per entity class in a static map, with each cache keyed by
 * query string. setupCaching finds or creates the collection for an entity's class and attaches it
 * to the entity; select returns copied rows no older than the caller's maximum age, and addToCache
 * stores new results. Every 500 selects, entries older than the largest age ever configured for
 * that collection are purged. Attempt, hit and miss counts are static, so they total across all
 * collections.
 */
package com.galnozo.fpjava.al;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class CachedEntityQueryResultCollection 
{
	private static Map<String, CachedEntityQueryResultCollection> cacheResultCollections;
	
	private static final int MANAGEMENT_COUNT = 500;
	private static final int MINIMUM_MAXIMUM_ALLOWABLE_AGE = 1000;
	private int hits_since_last_managed = 0;
	private int max_allowable_age = MINIMUM_MAXIMUM_ALLOWABLE_AGE;
	
	private static int cacheAttempts = 0;
	private static int cacheHits = 0;
	private static int cacheMisses = 0;
	
	private String entityName;
	private Map<String, CachedEntityQueryResult> results = new HashMap<String, CachedEntityQueryResult>();
	

	protected static synchronized void setupCaching(Entity ent, int seconds)
	{
		if(cacheResultCollections == null)
		{
			cacheResultCollections = new HashMap<String, CachedEntityQueryResultCollection>();
		}
		
		CachedEntityQueryResultCollection collection = (CachedEntityQueryResultCollection)
		cacheResultCollections.get(ent.getClass().getName());
		
		if(collection == null)
		{
			// The constructor puts the new collection into the static map itself, so no put is
			// needed here.
			collection = new CachedEntityQueryResultCollection(ent.getClass().getName());
		}
		
		collection.checkMax(seconds);
		ent.setQueryCache(collection);
		
	}

	private CachedEntityQueryResultCollection(String entClass) 
	{
		cacheResultCollections.put(entClass, this);
	}
	
	/**
	 * Only raises the purge age, never lowers it: calls with 5 then 2 seconds leave 5000 ms, and
	 * anything under 1 second keeps the 1000 ms floor.
	 */
	private void checkMax(int newmax)
	{
		if((newmax * 1000) > max_allowable_age)
		{
			max_allowable_age = newmax * 1000;
		}
	}


	protected synchronized EntityRow[] select(String qstring, int maxAge)
	{
		
		hits_since_last_managed ++;
		if(hits_since_last_managed >= MANAGEMENT_COUNT)
		{
			hits_since_last_managed = 0;
			manageCache();
		}
		
		cacheAttempts ++;
		CachedEntityQueryResult result =
		results.get(qstring);
		if(result == null)
		{
			cacheMisses ++;
			return null;
		}
		
		Date now = new Date();
		// maxAge is in seconds: with maxAge 60, a result 61000 ms old is removed and counted as a
		// miss.
		if((now.getTime() - result.getQueryTime()) > (maxAge * 1000))
		{
			results.remove(qstring);
			cacheMisses ++;
			return null;
		}
		cacheHits ++;
		return result.getRows();
	}
	
	/**
	 * remove out of date queries 
	 */
	private synchronized void manageCache()
	{
		HashSet<String> discards = null;
		long now = new Date().getTime();
		Iterator<CachedEntityQueryResult> resultIt = results.values().iterator();
		CachedEntityQueryResult result = null;
		while(resultIt.hasNext())
		{
			result = resultIt.next();
			// Keys are collected first and removed afterwards, because removing from the map while
			// iterating its values would break the iterator.
			if((now - result.getQueryTime()) > max_allowable_age)
			{
				if(discards == null)
				{
					discards = new HashSet<String>();
				}
				discards.add(result.getQueryString());
			}
		}
		if(discards != null)
		{
			Iterator<String> discardIt = discards.iterator();
			while(discardIt.hasNext())
			{
				String qs = discardIt.next();
				results.remove(qs);
			}
		}
		
	}

	protected synchronized void addToCache(String qString, EntityRow[] rows)
	{
		results.put(qString, new CachedEntityQueryResult(qString, rows));
	}
	
	public static int getCacheAttempts()
	{
		return cacheAttempts;
	}
	public static int getCacheHits()
	{
		return cacheHits;
	}
	public static int getCacheMisses()
	{
		return cacheMisses;
	}
	
}
