package com.galnozo.fpjava.al;

import org.jdom.Attribute;

public class FOPQueryReportParm {

	private String query;
	private String[] tableHeadings; 
	/**
	 * Indexed by column first, then by attribute within that column. Rows may be null for columns
	 * never set.
	 */
	private Attribute[][] cellAttributes;
	private Attribute[][] blockAttributes;
	private Attribute[][] headerAttributes; 
	private Attribute[] defaultCellAttributes;
	private Attribute[] defaultBlockAttributes;
	private String[] columnWidths;
	private boolean[] pageBreakFields; // whether to put page-break-after on a cell
	private int[] totalBreakFields;     // the field number to watch for control-breaks in totalling
	private boolean[] totalFields;        // whether to display totals for a field
	private boolean[] totalDisplayRecords; // whether to display records per page or per level
	private String[] totalLabelFormat;   // the label grand or subtotal to display
	private boolean[] hideColumns;
	/**
	 * Defaults to 0 when never set. Nothing here checks the value.
	 */
	private int row_limit;  // maximun number of rows to inlcude in query
	private String[][] csvHeaders;
	/**
	 * False unless setSkipIfNoRows is called.
	 */
	private boolean skipIfNoRows = false;
	private String queryHeader;
	
	/**
	 * sets query
	 * @param the query
	 */
	public void setQuery( String query) {
	  this.query = query;
	}
	/**
	 * gets query
	 * @return the query
	 */
	public String getQuery( ) {
	  return query;
	}
	/** 
	 * gets tableHeadings 
	 * @return tableHeadings 
	 */
	public String[] getTableHeadings() {
	  return tableHeadings;
	}
	/** 
	 * sets tableHeadings 
	 * @param the tableHeadings 
	 */
	public void setTableHeadings(String[] headings) {
	  this.tableHeadings = headings;
	}
	/** 
	 * gets cellAttributes
	 * @return cellAttributes
	 */
	public Attribute[][] getCellAttributes() {
	  return cellAttributes;
	}
	/** 
	 * sets Cell Attributes
	 * @param cellAttributes
	 */
	public void setCellAttributes(Attribute[][] cellAttr) {
	  // Keeps the caller's array itself, so later changes by the caller show here. Getters hand
	  // back the same array. The per-column setter may swap in a longer array, after which the
	  // caller's array is no longer used.
	  this.cellAttributes = cellAttr;
	}

	/**
	 * Stores one column's attributes and grows the array as needed, so columns can be set in any
	 * order. Columns skipped over stay null, so readers must allow null entries. A negative col
	 * makes the array allocation or the store throw.
	 */
	public void setCellAttributes(Attribute[] cellAttr, int col) {
	  if(cellAttributes == null) {
	    // Sized to exactly col+1, so setting column 3 first gives length 4 with slots 0 to 2 null.
	    cellAttributes = new Attribute[col+1][];
	  }
	  // grow the array so that it can hold column col
	  if(cellAttributes.length <col+1) {
	    // Grows only to col+1, not beyond. Setting columns 0,1,2 in turn reallocates each time.
	    // Existing column arrays are moved by reference, not copied.
	    Attribute[][] nca = new Attribute[col+1][];
	    for (int i=0; i<cellAttributes.length; i++) nca[i] = cellAttributes[i];
	    cellAttributes = nca;
	  }
	  // Replaces any attributes already held for this column. Null is accepted and clears the
	  // column.
	  cellAttributes[col] = cellAttr;
	}

	public void setBlockAttributes(Attribute[][] blkAttributes) {
	  this.blockAttributes  = blkAttributes;
	}
	
	/**
	 * Same grow-on-demand rule as setCellAttributes(Attribute[], int), applied to blockAttributes.
	 * The two arrays grow independently, so their lengths can differ.
	 */
	public void setBlockAttributes(Attribute[] blkAttr, int col) {
	  if(blockAttributes == null) {
	    blockAttributes = new Attribute[col+1][];
	  }
	  // grow the array so that it can hold column col
	  if(blockAttributes.length <col+1) {
	    Attribute[][] nba = new Attribute[col+1][];
	    for (int i=0; i<blockAttributes.length; i++) nba[i] = blockAttributes[i];
	    blockAttributes = nba;
	  }
	  blockAttributes[col] = blkAttr;
	}

	public Attribute[][] getBlockAttributes() {
	  return blockAttributes;
	}
	
	/**
	 * Same grow-on-demand rule as the other per-column setters. The whole-array setter below
	 * replaces everything set column by column.
	 */
	public void setHeaderAttributes(Attribute[] hdrAttr, int col) {
	  if(headerAttributes == null) {
	    headerAttributes = new Attribute[col+1][];
	  }
	// grow the array so that it can hold column col
	if(headerAttributes.length <col+1) {
	  Attribute[][] nha = new Attribute[col+1][];
	  for (int i=0; i<headerAttributes.length; i++) nha[i] = headerAttributes[i];
	   headerAttributes = nha;
	}
	headerAttributes[col] = hdrAttr;
	}
	
	
	public Attribute[][] getHeaderAttributes() {
	  return headerAttributes;
	}	
	
	public void setHeaderAttributes(Attribute[][] headerAttributes) {
	  this.headerAttributes = headerAttributes;
	}	


	/** 
	 * gets defaultCellAttribute
	 * @return defaultCellAttribute
	 */
	public Attribute[] getDefaultCellAttributes() {
	  return defaultCellAttributes;
	}
	/** 
	 * sets  defaultCellAttribute
	 * @param defaultCellAttribute
	 */
	public void setDefaultCellAttributes( Attribute[] cellAttr) {
	  this.defaultCellAttributes = cellAttr;
	}	

	/** 
	 * gets defaultBlockAttributes
	 * @return defaultBlockAttributes
	 */
	public Attribute[] getDefaultBlockAttributes() {
	  return defaultBlockAttributes;
	}
	/** 
	 * sets  defaultBlockAttributes
	 * @param defaultBlockAttributes
	 */
	public void setDefaultBlockAttributes( Attribute[] defBlkAttr) {
	  this.defaultBlockAttributes = defBlkAttr;
	}		
	
	/** 
	 * gets  columnWidths
	 * @return  the columnWidths
	 */
	public String[] getColumnWidths() {
	  return columnWidths;
	}
	/** 
	 * sets  columnWidths
	 * @param  the columnWidths
	 */
	public void setColumnWidths(String[] widths) {
	  this.columnWidths = widths;
	}
	/** 
	 * gets  pageBreakFields
	 * @return  the pageBreakFields
	 */
	public boolean[] getPageBreakFields() {
	  return pageBreakFields;
	}
	/** 
	 * sets  pageBreakFields
	 * @param  the pageBreakFields
	 */
	public void setPageBreakFields(boolean[] breakFields) {
	  this.pageBreakFields = breakFields;
	}
	
	/** 
	 * gets  totalBreakFields
	 * @return  the totalBreakFields
	 */
	public int[] getTotalBreakFields() {
	  return totalBreakFields;
	}
	/** 
	 * sets  totalBreakFields
	 * @param  the totalBreakFields
	 */
	public void setTotalBreakFields(int[] breakFields) {
	  this.totalBreakFields = breakFields;
	}

	/** 
	 * gets  totalFields
	 * @return  the totalFields
	 */
	public boolean[] getTotalFields() {
	  return totalFields;
	}
	/** 
	 * sets  totalFields
	 * @param  the totalFields
	 */
	public void setTotalFields(boolean[] fields) {
	  this.totalFields = fields;
	}
	
	/** 
	 * gets totalDisplayRescords
	 * @return totalDisplayRescords
	 */
	public boolean[] getTotalDisplayRecords() {
	  return totalDisplayRecords;
	}
	/** 
	 * sets totalDisplayRescords
	 * @param  totalDisplayRescords
	 */
	public void setTotalDisplayRecords( boolean[] display) {
	  this.totalDisplayRecords = display;
	}

	/** 
	 * gets  totalLabelFormat
	 * @return  the totalLabelFormat 
	 */
	public String[] getTotalLabelFormat() {
	  return totalLabelFormat;
	}
	/** 
	 * sets  totalLabelFormat 
	 * @param  the totalLabelFormat
	 */
	public void setTotalLabelFormat( String[] format) {
	  this.totalLabelFormat = format;
	}

	/** 
	 * gets  hideColumns
	 * @return  the hideColumns
	 */
	public boolean[] getHideColumns() {
	  return hideColumns;
	}
	/** 
	 * sets  hideColumns
	 * @param  the hideColumns
	 */
	public void setHideColumns(boolean[] hidden) {
	  this.hideColumns = hidden;
	}

   /** 
	 * gets  csvheader
	 * @return  the csvheader
	 */
	public String[][] getCsvHeaders() {
	  return csvHeaders;
	}
	/** 
	 * sets  csvHeader
	 * @param  the csvHeader
	 */
	public void setCsvHeaders(String[][] headers) {
	  this.csvHeaders = headers;
	}

	public int getRow_limit() {
		return row_limit;
	}

	public void setRow_limit(int row_limit) {
		this.row_limit = row_limit;
	}
	/**
	 * skip query if no rows returned
	 */
	 public boolean getSkipIfNoRows() {
	 	return skipIfNoRows;
	 }

	 /**
	  * skip query if no rows returned - default is false
	  */	 
	 public void setSkipIfNoRows(boolean skip) {
	 	skipIfNoRows = skip;
	 }

	 public String getQueryHeader()
	 	{
	 		return queryHeader;
	 	}

	 public void setQueryHeader(String header)
	 {
		queryHeader = header;
	 }

	 /**
	  * Builds a new Attribute on every call, so the same instance is never shared between
	  * elements.
	  */
	 public Attribute getAtt(String property, String value) {
	    return new Attribute(property, value);
	 }
	 /**
	  * Converts the number to its decimal text first, e.g. 12 becomes "12", and negative values
	  * keep the sign, e.g. -5 becomes "-5".
	  */
	 public Attribute getAtt(String property, int value) {
	  return getAtt(property, String.valueOf(value));
	}
}
