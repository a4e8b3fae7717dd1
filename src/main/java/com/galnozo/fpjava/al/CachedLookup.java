/*
 * Caches lookup results for a field, leaving the actual lookups to subclasses through lookup and
 * lookupMatches. Single-value results live in a map keyed by value, class name and trimmed
 * predicate values; get fills it on a miss and reorganizes it once it grows past 512 entries,
 * keeping the 256 most recently used. getMatches keeps a separate bounded list of recent match
 * searches and also feeds each match into the value map. Request, hit and miss counters are
 * static, so they total across all subclasses.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public abstract class CachedLookup 
{

	private static int reorgCount = 512;
	private static int keepSize = 256;

	/**
	 * Upper bound checked before adding to the recent-search list, see getMatches.
	 */
	private static int searchRentionListSize = 64;
	protected int searchMaxListSize = 20;
	protected HashMap<String, CachedLookupValue> values;
	protected fieldinfo info;
	/**
	 * searchValues and searchResults are parallel lists: each search key sits at the same index as
	 * its result array.
	 */
	protected ArrayList<String> searchValues;
	protected ArrayList<CachedLookupValue[]>searchResults;
	protected String[] predicateColumnNames;
	protected String[] predicateFieldNames;
	protected String[] tagAlongColumnNames;
	
	protected String unknownDescription = "-unknown-";
	
	private static int lookupRequests;
	private static int matchRequests;
	private static int lookupCacheHits;
	private static int matchCacheHits;
	private static int lookupCacheMisses;
	private static int matchCacheMisses;	
	
	protected CachedLookup()
	{
		values = new HashMap<String, CachedLookupValue>();
	}

	public boolean validateValue(ALsession session, String val, String[] predicateValues)
		throws fpException
	{
		if(get(session, val, predicateValues) == null) return false;
		return true;
	}

	public String lookupDescription(ALsession session, String val, String[] predicateValues)
		throws fpException
	{
		CachedLookupValue clv = get(session, val, predicateValues);
		if(clv == null) return unknownDescription;
		return clv.description;
	}


	public String[] lookupTagAlongVals(ALsession session, String val, String[] predicateValues)
	throws fpException
	{
		CachedLookupValue clv = get(session, val, predicateValues);
		if(clv == null) return null;
		return clv.tagAlongValues;
	}

	
	public CachedLookupValue get(ALsession session, String val, String[] predicateValues)
		throws fpException
	{
		session.writeLog(-1, "Cached Lookup Validating ["+val+"]");

		lookupRequests ++;
		CachedLookupValue retval = null;
		// Key example: val "A" with predicates {" x ", null} in a class named C becomes "A|C.x.",
		// and the null slot in the caller's own array is replaced by "".
		String lookupVal = val+"|"+this.getClass().getName();
		if(predicateValues != null)
		{
			for(int i=0;i<predicateValues.length;i++)
			{
				if(predicateValues[i] == null) predicateValues[i] = "";
				lookupVal += "."+predicateValues[i].trim();
			}
		}
	
		session.getDebugLogHandle().writeLog(-1, session.getDebugLogToken(),
			"Cached Lookup for "+lookupVal);
		
		synchronized(values)
		{
			retval = values.get(lookupVal);
		}

		if(retval == null)
		{
			lookupCacheMisses ++;
			session.getDebugLogHandle().writeLog(-1, session.getDebugLogToken(), "Cache Miss ");

			// Only non-null results are stored, so a value the subclass cannot find is looked up
			// again on every request.
			retval = lookup(session, val, predicateValues);
			if(retval != null)
			{
				retval.lookupValue = lookupVal;
				synchronized(values)
				{
					values.put(lookupVal, retval);  //cache all found values
				}
			}
		}
		else
		{
			session.getDebugLogHandle().writeLog(-1, session.getDebugLogToken(), "Cache hit ");

			lookupCacheHits ++ ;
		}

		// Stamping every returned value, whether a hit or freshly looked up, marks it as recently
		// used for reorganize.
		if(retval != null) retval.stamp = new Date();

		if(values.size() > reorgCount) reorganize(session);

		return retval;
	}

	public CachedLookupValue[] getMatches(ALsession sess, String scanVal, String[] predV, boolean limit)
		throws fpException
	{
		matchRequests ++;
		
		if(searchValues == null)
		{
			searchValues = new ArrayList<String>();
			searchResults = new ArrayList<CachedLookupValue[]>();
		}

		// Search key is the trimmed scan value, the class name and each trimmed predicate (null as
		// empty); lookupSfx holds just the predicate part, used later to key individual matches.
		String scanVal2 = scanVal.trim()+"|"+this.getClass().getName();
		String lookupSfx = "";
		
		if(predV != null)
		{
			for(int i=0;i<predV.length;i++)
			{
				String predx = "";
				if(predV[i] != null) predx = predV[i].trim();
				scanVal2 += "."+predx;
				lookupSfx += "."+predx;
			}
		}

		sess.getDebugLogHandle().writeLog(-1, sess.getDebugLogToken(),
		"Scan Cache :  [" + scanVal + "][" + scanVal2 + "] ");

		if(!scanVal2.equals("*"))
		{
			// Only the value passed to lookupMatches is lowercased; the cache key scanVal2 keeps
			// its original case.
			scanVal = scanVal.toLowerCase();
			synchronized(searchValues)
			{
				// Linear scan over the recent searches; a hit returns the cached array itself, not
				// a copy.
				for(int i=0;i<searchValues.size();i++)
				{
					String sval=searchValues.get(i);
					if(sval.equals(scanVal2)) 
					{
						matchCacheHits ++;
						sess.getDebugLogHandle().writeLog(-1, sess.getDebugLogToken(),
								"Cache HIT :  [" + scanVal + "][" + scanVal2 + "] "+
								((CachedLookupValue[])searchResults.get(i)).length+" Values");
						
						return (CachedLookupValue[]) searchResults.get(i);
					}
				}
			}
			matchCacheMisses ++;
		}					

		sess.getDebugLogHandle().writeLog(-1, sess.getDebugLogToken(),
		"Cached Lookup, getMatches :  [" + scanVal + "][" + scanVal2 + "]");
		

		CachedLookupValue[] retval = lookupMatches(sess, scanVal, predV, limit);
		synchronized(searchValues)
		{
			// Drops the oldest entries first, keeping both lists aligned by index; since trimming
			// happens before the add, the list tops out at 65 entries (64 kept plus the new one).
			while(searchValues.size() > searchRentionListSize)
			{
				searchValues.remove(0);
				searchResults.remove(0);
			}
			searchValues.add(scanVal2);
			searchResults.add(retval);
		}
		
		for(int i=0;i<retval.length;i++)
		{
			synchronized(values)
			{
				// Each match is also placed in the value map under its trimmed value plus the
				// predicate suffix, and lookupValue is set to that same key, which reorganize uses
				// to rebuild the map.
				values.put( (retval[i].value.trim())+lookupSfx, retval[i]);
				retval[i].lookupValue = (retval[i].value.trim())+lookupSfx;
			}
		}		
		
		// for control type 8 (JSON select) copy the matches into the fieldinfo's valid values
		if(info.getPreferredHttpControl() == fieldinfo.HttpPredicateDropDown) {
			String[] vVals = new String[retval.length];
			String[] vDescs = new String[retval.length];
			for(int j=0;j<retval.length;j++) {
				vVals[j] = retval[j].value;
				vDescs[j] = retval[j].description;
			}
			this.info.setValidValues(vVals);
			this.info.setValidValueDescriptions(vDescs);
		}		
		
		return retval;
	}


	//remove oldest values from cache, keeping the most recently used
	private void reorganize(ALsession sess)
	{
		synchronized(values)
		{
			dumpValues(sess, "Before reorg");
			// The TreeSet orders by CachedLookupValue.compareTo, newest stamp first with hash-code
			// tie breaks, so the first keepSize entries are the 256 most recently used.
			TreeSet<CachedLookupValue> ts = new TreeSet<CachedLookupValue>();
			ts.addAll( values.values() );
			sess.writeLog(-1, "Treeset size="+ts.size());
			
			Iterator<CachedLookupValue> it = ts.iterator();
			HashMap<String, CachedLookupValue> nval = new HashMap<String, CachedLookupValue>();
			// Reached only when the map holds more than 512 entries, so the iterator cannot run
			// out before 256.
			for(int i=0;i<keepSize;i++)
			{
				CachedLookupValue clv = it.next();
				nval.put(clv.lookupValue, clv);
			}
			values.clear();
			values.putAll(nval);
			dumpValues(sess, "After reorg");
		}
	}
	
	private void dumpValues(ALsession sess, String message)
	{
	    sess.writeLog(-1, "Dumping contents of Cached Lookup "+message);
	    int i = 0;
	    Iterator<CachedLookupValue> it = values.values().iterator();
	    while(it.hasNext())
	    {
	        CachedLookupValue cv = it.next();
	        sess.writeLog(-1,i+" "+cv.lookupValue+" "+cv.value+" "+cv.stamp.toString());
	        i++;
	    }
		
	}

	public String[] getPredicateFieldNames()
	{
		 return predicateFieldNames; 
	}

	public fieldinfo getfieldinfo()
	{
		return info;
	}

	protected abstract CachedLookupValue lookup(ALsession sess, String value, String[] predicateValues)
		throws fpException;

	protected abstract CachedLookupValue[] lookupMatches(ALsession sess, String value, String[] predicateValues, boolean limit)
		throws fpException;

	public static int getLookupCacheHits() {
		return lookupCacheHits;
	}

	public static int getLookupCacheMisses() {
		return lookupCacheMisses;
	}

	public static int getLookupRequests() {
		return lookupRequests;
	}

	public static int getMatchCacheHits() {
		return matchCacheHits;
	}

	public static int getMatchCacheMisses() {
		return matchCacheMisses;
	}

	public static int getMatchRequests() {
		return matchRequests;
	}
	
	public int getSearchMaxListSize()
	{
		return searchMaxListSize;
	}
	
	public void setSearchMaxListSize(int searchMaxListSize)
	{
		this.searchMaxListSize = searchMaxListSize;
	}
}
