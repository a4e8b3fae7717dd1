/*
 * Holds the settings for a valid-value list: table, conType, data, description and quick-key
 * fields, where filters, ordering, a where clause and additional values with their insert mode. It
 * is a plain holder filled through its setters and copied with clone.
 */
package com.galnozo.fpjava.al;

public class CachedValidValueInfo implements Cloneable
{
	protected String[] additionalValues;
	protected String[] additionalValueDescriptions;
	protected int additionalValueInsertMode;

	protected String table;
	protected String conType;
	protected String dataField;
	protected String descField;
	protected String quickKeyField;
	protected String[] whereFields;
	protected String[] whereVals;
	protected String[] allWhereFields;
	protected String[] allWhereVals;
	protected String orderBy;
	protected String whereClause;
	/**
	 * A single shared zero-length array, used by createAllList for both all-where arrays.
	 */
	private static final String[] empty = new String[0];
	
	public CachedValidValueInfo(String tbl, String cType, String dataFld, String dscField)
	{
		table = tbl;
		conType = cType;
		dataField = dataFld;
		descField = dscField;

	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares every array with the original; the
	 * catch cannot run because the class implements Cloneable.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			throw new Error("This should never happen!");
		}
	}


	public void setWhere(String[] wfn, String[] wfv)
	{
		whereFields = wfn;
		whereVals = wfv;
	}
	
	public void setAdditionalValues(String[] av, String[] avd)
	{
		additionalValues = av;
		additionalValueDescriptions = avd;
	}


	public void setAllInfo(String[] allWhereFields, String[] allWhereValues)
	{
		this.allWhereFields = allWhereFields;
		this.allWhereVals = allWhereValues;
	}


	public void setDataField(String dataField)
	{
		this.dataField = dataField;
	}


	public void setDescField(String descField)
	{
		this.descField = descField;
	}


	public void setQuickKeyField(String quickKeyField)
	{
		this.quickKeyField = quickKeyField;
	}


	public void setOrderBy(String orderBy)
	{
		this.orderBy = orderBy;
	}


	public void setAdditionalValueInsertMode(int additionalValueInsertMode)
	{
		this.additionalValueInsertMode = additionalValueInsertMode;
	}


	public void setWhereClause(String whereClause)
	{
		this.whereClause = whereClause;
	}
	
	public void createAllList()
	{
		// Only allWhereFields is tested; when it is null both all-where arrays become empty,
		// otherwise both are left as they are.
		if(allWhereFields == null)
		{
			setAllInfo(empty, empty);
		}
	}
	
}
