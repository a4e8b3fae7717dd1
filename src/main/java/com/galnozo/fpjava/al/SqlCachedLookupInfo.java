package com.galnozo.fpjava.al;

/**
 * This is a bean that contains the parameters for an instance of Trelllis. A
 * trelllis connects back by SQL to a table in a dbms and searches (and caches)
 * on the indicated column. For example, if it was a zipcode, then it would
 * search on field Zipcode Eg Zipcode = Myzipcode.Zipcode Zipcode can be
 * multiple fields.
 */
public class SqlCachedLookupInfo
{
	/**
	 * Table Name. The name of the database table, in lowercase. It must be the
	 * same as the table name in the lookup table entity.
	 */
	private String tableName;

	/**
	 * Value Column. The column that stores the value. This might be zipcode or
	 * elabxrefnbr, or zipcode and zip+4.
	 */
	private String valueColumn;

	/**
	 * Description Column. The column that stores the description, which should
	 * be returned by the call back
	 */
	private String descriptionColumn;

	/**
	 * Connection type. The type of connection that should be used to access the
	 * dbms. Since it can be unpredictable, each cached lookup instance has its
	 * own connection type.
	 */
	private String connectionType;

	/**
	 * The fieldinfo for this lookup.
	 */
	private fieldinfo info;

	/**
	 * PredicateColumnNames. If there are predicates, they should be listed here
	 * The predicates should be in the same order as the PredicateFieldNames
	 */
	private String[] predicateColumnNames;

	/**
	 * PredicateFieldNames. If there are predicates, they should be listed here
	 * The predicates should be in the same order as the PredicateColumNames
	 */
	private String[] predicateFieldNames;

	/**
	 * Names of additional columns to bring along with the lookup.
	 */
	private String[] tagAlongColumnNames;

	/*
	 * The description of the unknown key (for keys not in the cache nor
	 * returned by the dbms).
	 */
	private String unknownDescription;

	/**
	 * Whether the cache should be refreshed. This will be set to true, to
	 * indicate that the cache should be refreshed upon the next request. If
	 * there are multiple entries in the cache the refresh will be for those
	 * that match the predicate, if any.
	 */
	private boolean refresh;

	/**
	 * Static Values. The cached lookup may have some static values.
	 */
	private String[] staticValues;

	/**
	 * Static Value Descriptions. The cached lookup may have some static values,
	 * and what to describe them.
	 */
	private String[] staticValueDescriptions;
 
	/**
	 * Stored as given, with no validation.
	 */
	private String orderBy;
	
	/**
	 * Paired index by index with whereValues.
	 */
	private String[] whereFields;
	
	private String[] whereValues;
	
	
	/**
	 * Predicates, statics, where lists and the unknown description all start null, and refresh
	 * starts false.
	 */
	public SqlCachedLookupInfo(String tbName, String vCol, String dCol,
			String ctype, fieldinfo inf)
    {
		tableName = tbName;
		valueColumn = vCol;
		descriptionColumn = dCol;
		connectionType = ctype;
		info = inf;
    }

	/**
	 * @return Returns the tableName.
	 */
	public String getTableName()
	{
		return tableName;
	}

	/**
	 * @param tableName
	 *            The tableName to set.
	 */
	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	/**
	 * @return Returns the valueColumn.
	 */
	public String getValueColumn()
	{
		return valueColumn;
	}

	/**
	 * @param valueColumn
	 *            The valueColumn to set.
	 */
	public void setValueColumn(String valueColumn)
	{
		this.valueColumn = valueColumn;
	}

	/**
	 * @return Returns the displayColumn.
	 */
	public String getDisplayColumn()
	{
		// This returns descriptionColumn; "display" and "description" name the same column.
		return descriptionColumn;
	}

	/**
	 * @param displayColumn
	 *            The displayColumn to set.
	 */
	public void setDisplayColumn(String displayColumn)
	{
		this.descriptionColumn = displayColumn;
	}

	/**
	 * @return Returns the connectionType.
	 */
	public String getConnectionType()
	{
		return connectionType;
	}

	/**
	 * @param connectionType
	 *            The connectionType to set.
	 */
	public void setConnectionType(String connectionType)
	{
		this.connectionType = connectionType;
	}

	/**
	 * @return Returns the info.
	 */
	public fieldinfo getInfo()
	{
		return info;
	}

	/**
	 * @param info
	 *            The info to set.
	 */
	public void setInfo(fieldinfo info)
	{
		this.info = info;
	}

	/**
	 * @return Returns the predicates.
	 */
	public String[] getPredicateColumnNames()
	{
		// The array is returned as is, so changes made by the caller show up in this object.
		return predicateColumnNames;
	}

	/**
	 * @param predicateColumnNames
	 *            The predicates to set.
	 */
	public void setPredicateColumnNames(String[] predicateColumnNames)
	{
		this.predicateColumnNames = predicateColumnNames;
	}
	
	/**
	 * @return Returns the predicates.
	 */
	public String[] getPredicateFieldNames()
	{
		return predicateFieldNames;
	}
	/**
	 * @param predicateFieldNames
	 *            The predicates to set.
	 */
	public void setPredicateFieldNames(String[] predicateFieldNames)
	{
		this.predicateFieldNames = predicateFieldNames;
	}

	/**
	 * @return Returns the tagAlongColumnNames.
	 */
	public String[] getTagAlongColumnNames()
	{
		return tagAlongColumnNames;
	}

	/**
	 * @param tagAlongColumnNames
	 *            The tagAlongColumnNames to set.
	 */
	public void setTagAlongColumnNames(String[] tagAlongColumnNames)
	{
		this.tagAlongColumnNames = tagAlongColumnNames;
	}

	/**
	 * @return Returns the unknownDescription.
	 */
	public String getUnknownDescription()
	{
		return unknownDescription;
	}

	/**
	 * @param unknownDescription
	 *            The unknownDescription to set.
	 */
	public void setUnknownDescription(String unknownDescription)
	{
		this.unknownDescription = unknownDescription;
	}
	
	/**
	 * @return  Returns the refresh
	 */
	public boolean isRefresh() {
		return refresh;
	}
	
	/**
	 * @param  refresh The refresh to set.
	 */
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}
	
	/**
	 * @return Returns the staticValues.
	 */
	public String[] getStaticValues()
	{
		return staticValues;
	}

	/**
	 * @param staticValues
	 *            The staticValues to set.
	 */
	public void setStaticValues(String[] staticValues)
	{
		this.staticValues = staticValues;
	}
	 
	/**
	 * @return Returns the staticValueDescriptions.
	 */
	public String[] getStaticValueDescriptions()
	{
		return staticValueDescriptions;
	}

	/**
	 * @param staticValueDescriptions
	 *            The staticValueDescriptions to set.
	 */
	public void setStaticValueDescriptions(String[] staticValueDescriptions)
	{
		this.staticValueDescriptions = staticValueDescriptions;
	}

	/*
	 * Bulk set methods.
	 */
	public void setPredicates(String[] colNames, String[] fieldNames) {
		predicateColumnNames = colNames;
		predicateFieldNames = fieldNames;
	}
	
	/**
	 * Sets values and descriptions together; their lengths are not checked.
	 */
	public void setStatics(String[] svs, String[] svds) {
		staticValues = svs;
		staticValueDescriptions = svds;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String[] getWhereFields() {
		return whereFields;
	}

	public void setWhereFields(String[] whereFields) {
		this.whereFields = whereFields;
	}

	public String[] getWhereValues() {
		return whereValues;
	}

	public void setWhereValues(String[] whereValues) {
		this.whereValues = whereValues;
	}
}
