/*
 * Holds one query's string and result rows, stamped with the time it was built, and hands out
 * copies of the rows.
 */
package com.galnozo.fpjava.al;

import java.util.Date;

public class CachedEntityQueryResult
{
	private long queryTime;
	private String queryString;
	private EntityRow[] rows;

	
	public CachedEntityQueryResult(String qS, EntityRow[] era)
	{
		queryString = qS;
		rows = era;
		queryTime = new Date().getTime();
	}

	public long getQueryTime()
	{
		return queryTime;
	}

	public String getQueryString()
	{
		return queryString;
	}

	public EntityRow[] getRows()
	{
		// Each row is cloned; a row whose clone fails is logged and left null in the returned
		// array.
		EntityRow[] retval = new EntityRow[rows.length];
		
		for(int i=0;i<rows.length;i++)
		{
			try
			{
				retval[i] = (EntityRow) rows[i].clone();

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return retval;
	}
	
}
