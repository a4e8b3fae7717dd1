/*
 * Runs one SQL query, or one query per FOPQueryReportParm, and renders the rows as an XSL-FO table
 * tree, a CSV file or an Excel workbook, with subtotals on control breaks and grand totals. init()
 * opens a connection, executes the query into a scrollable result set and enforces the row limit.
 * The process methods then rewind that result set and format each row through columnFormater. Each
 * row runs through the optional exit handler, then break detection, then total accumulation, with
 * processBreaks and printTotal shared by all three formats. The many setters form mutable
 * per-report state: initFromParm loads it for each parm and clearSettings wipes it, so per-parm
 * loops must call them in that order around each section.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.ProfileEntry;
import com.galnozo.fpjava.WorkName;
import com.galnozo.fpjava.fpException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A report writer whose column layout, totals and breaks are all driven by per-column arrays
 * indexed by zero-based result-set column number.
 */
public class FOPQueryReportWriter
extends FOPReportWriter
{
	/**
	 * Output selectors passed through processBreaks to printTotal so the break logic is written
	 * once for PDF, CSV and XLS.
	 */
	private static final int OUTPUT_PDF = 0;
	private static final int OUTPUT_CSV = 1;
	private static final int OUTPUT_XLS = 2;
	/**
	 * Name handed to the session to obtain a pooled connection in init().
	 */
	private String connectionType;
	private Connection con;
	private String query;
	/**
	 * Scroll-insensitive result set; init() leaves its cursor on the last row, so every consumer
	 * calls beforeFirst() before iterating.
	 */
	private ResultSet results;
	private String tableHeadings[];
	private Attribute cellAttributes[][];
	private Attribute defaultCellAttributes[];
	private Attribute headerAttributes[][];
	private Attribute blockAttributes[][];
	private Attribute defaultBlockAttributes[];
	private String columnWidths[];
	/**
	 * Column count and the two PDF total-row layout values below are recomputed by
	 * processQueryTable for each query.
	 */
	private int columnCount;
	/**
	 * Number of visible columns before the first totalled column; the PDF total label cell spans
	 * them.
	 */
	private int colsToSpan;
	private int firstTotalColumn;
	/**
	 * Columns whose value change starts a new FO table, and so a new page.
	 */
	private boolean pageBreakFields[];
	/**
	 * Deepest (largest) break level found in totalBreakFields, recomputed whenever that array is
	 * set.
	 */
	private int maxBreak;

	/**
	 * Break level per column; 0 means the column is not a break column, smaller numbers are outer
	 * groups.
	 */
	private int totalBreakFields[];
	private boolean totalFields[];
	/**
	 * Indexed by the reportTotals row being printed (break column index, or
	 * totalBreakFields.length for the grand total); false hides the record count.
	 */
	private boolean totalDisplayRecords[];
	/**
	 * Same indexing as totalDisplayRecords; the value "*" replaces "Total for " with a run of
	 * asterisks whose length grows toward outer levels.
	 */
	private String totalLabelFormat[];
	private boolean hideColumns[];
	/**
	 * Extra lines written before the column headings, each inner array being one line of cells.
	 */
	private String csvHeaders[][];
	private String queryHeader;
	
	private boolean suppressSubtotals = false;
	
	private HSSFCellStyle xlsHeadingsStyles[];
	private HSSFCellStyle xlsRowStyles[];
	private HSSFCellStyle xlsAltRowStyles[];
	private HSSFCellStyle xlsTotalStyles[];
	private int xlsColumnWidths[];
	/**
	 * Multiplies the sheet's default row height for the XLS heading row; 0 leaves the height
	 * untouched.
	 */
	private Double xlsHeaderRowMultiplier = 0.0;
	/**
	 * Workbook created lazily by getXLS and shared by every sheet written in generateXLS.
	 */
	HSSFWorkbook xls = null;
	
	private FOPQueryReportParm  reportParms[];
	/**
	 * Any object; rowExit and doubleColumnExit look up optional methods on it by reflection.
	 */
	private Object exitHandler;
	private Method rowExitMethod;
	/**
	 * The Checked flags make the reflective lookup run only once per writer, even when the method
	 * is absent.
	 */
	private boolean rowExitMethodChecked;
	private Method colExitDoubleMethod;
	private boolean colExitDoubleMethodChecked;
	// use this if only one setting applies
	private boolean suppressLeadingTickOnCSV = false;
	// this can override the default per column
	private boolean suppressLeadingTickOnCSVByColumn[] = null;

	public static final int ROW_LIMIT = 10000;
	public static final int ROW_LIMIT_NONPDF = 40000;
	/**
	 * Maximum row count init() accepts; 0 turns the check off.
	 */
	private int row_limit = ROW_LIMIT;

    public FOPQueryReportWriter(
    	ALsession sess, String templateFile, String conType, String query)  
        throws fpException
	{
		// The base class receives the session and template; the query is only stored here and runs
		// in init().
		super(sess, templateFile);
		connectionType = conType;
		this.query = query;
	}
    
    public void init() 
    	throws fpException, RemoteException, FpFOPException
    {
		// The connection stays open after init() so the formatters and row exit can use it;
		// cleanUp() must release it.
		con = session.getDBconnection(connectionType);
		try
		{
			// A scrollable, read-only result is needed because the code jumps to last() to count
			// rows and back to beforeFirst() to read them.
			Statement stmt = con.createStatement(
				ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			int conFlav = ConnectionFlavor.getFlavor(con);
			// The query text is passed through ConnectionFlavor.formatSql for the flavor reported
			// for this connection before it is logged and run.
			query = ConnectionFlavor.formatSql(conFlav, query);
			dlh.writeLog(-1, dlt, "SQL Query:" + query);
			ProfileEntry pe =
				dlh.beginProfile(
					"Query-Report", this.getClass().getName(), query);
			results = stmt.executeQuery(query);
			pe.endEvent();
			// The row count is the index of the last row; on an empty result last() finds no row
			// and getRow() gives 0.
			results.last();
			int rowCount = results.getRow();
			dlh.writeLog(-1, dlt, "SQL Result :" + rowCount + " Rows");
			// With a limit of 10000, a 10001-row result throws here; this exception is not an
			// SQLException, so it escapes the catch unchanged.
			if(row_limit != 0 && rowCount > row_limit)
			{
				throw new FpFOPException(
					"Row limit " + row_limit + " exceeded " + rowCount);
			}
		}
		catch(SQLException sqe)
		{
			dlh.reportException(dlt, sqe);
			throw new fpException(this, "init", sqe.toString());
		}
    }
    
    public void cleanUp()
    	throws fpException, RemoteException
    {
    	// Nulling the field makes a second call a no-op, which lets the per-parm loops call this
    	// freely before and after init().
    	if(con != null)
    	{
    		session.releaseDBconnection(con);
    		con = null;
    	}
    }
    
    public void customizeFlowElement(Element flowEl)
    	throws fpException, RemoteException
    {
    	// Each parm becomes its own table section: its settings replace the current ones, the
    	// previous connection is released and the parm's query is run.
    	if(reportParms != null)
    	{
    		for(int i=0; i < reportParms.length; i++) 
    		{
    			initFromParm(reportParms[i]);
    			try
    			{
    				cleanUp();
    				init();
    			}
    			catch(FpFOPException e)
    			{
    				throw new fpException(e);
    			}
    			// A parm may be skipped when it returns no rows; the next initFromParm overwrites
    			// every field clearSettings would have reset, so skipping clearSettings here
    			// leaves nothing stale.
    			if(reportParms[i].getSkipIfNoRows())
    			{
    				int rowCount = 0;
    				try
    				{
    					results.last();
    					rowCount = results.getRow();
    				}
    				catch(SQLException e)
    				{
    					session.reportException(e);
    				}
    				if(rowCount == 0)
    					continue;
    			}
    			// The connection of the last parm stays open after the loop until cleanUp() is
    			// called.
    			processQueryTable(flowEl);
    			clearSettings();
    		}
    	}
    	else
    	{
    		// Without parms, the results must already come from an earlier init() call.
    		processQueryTable(flowEl);
    	}
    }
    
    public void processQueryTable(Element flowEl)
    	throws fpException, RemoteException
    {   	
		dlh.writeLog(-1, dlt, "Customize Flow");
		try
		{
			ResultSetMetaData meta = results.getMetaData();
			columnCount = meta.getColumnCount();
			// Works out the PDF total-row layout: the label spans the visible columns before the
			// first totalled one. Example: totalFields {false,false,true} with no hidden columns
			// gives firstTotalColumn 2 and colsToSpan 2.
			colsToSpan = 0;
			firstTotalColumn = 0;
			if(totalFields == null)
			{
				// Without totalled columns the label spans every column, and printTotalPDF adds no
				// further cells.
				colsToSpan = columnCount;
				firstTotalColumn = columnCount;
			}
			else
			{
				while(firstTotalColumn < columnCount)
				{
					if(totalFields.length > firstTotalColumn &&
						totalFields[firstTotalColumn])
						break;
					if(hideColumns == null ||
						hideColumns.length <= firstTotalColumn ||
						!hideColumns[firstTotalColumn])
						colsToSpan++;
					firstTotalColumn++;
				}
			}
			Element body = makeTable(flowEl, meta, columnCount);
			columnFormater fmts[] =
				columnFormater.createFormats(meta, this);
			// init() left the cursor on the last row while counting, so it must be rewound before
			// reading.
			results.beforeFirst();
			double reportTotals[][] = null;
			String currentData[] = new String[columnCount];
			String oldData[] = new String[columnCount];
			// One totals row per column position of totalBreakFields plus a final grand-total row;
			// each has one slot per column and a last slot counting records.
			if(totalBreakFields != null)
			{
				reportTotals =
					new double[totalBreakFields.length + 1][columnCount + 1];
			}
			else
				reportTotals = new double[1][columnCount + 1];
			while(results.next())
			{
				// A row rejected by the exit handler is dropped completely: no output, no break
				// check and no totals.
				if(!rowExit(results, con))
					continue;
				for(int i=0; i < columnCount; i++)
				{
					currentData[i] = fmts[i].format(results, i + 1, con);
				}
				// The oldData check skips break detection on the first kept row, since there is no
				// previous group yet.
				if(totalBreakFields != null && oldData[0] != null)
				{
					// Breaks are flushed before this row's values are added to the totals, so a
					// closed group's subtotal excludes the row that ended it.
					processBreaks(body, oldData, currentData, reportTotals,
						fmts, false);
				}
				// Subtotals are written before the new table is created, so they land at the end
				// of the old table.
				if(pageBreakFields != null && oldData[0] != null)
				{
					boolean doPageBreak = false;
					for(int i=0; i < pageBreakFields.length; i++)
					{
						if(pageBreakFields[i] &&
							!currentData[i].equals(oldData[i]))
						{
							doPageBreak = true;
							break;
						}
					}
					if(doPageBreak)
					{
						// Each table carries break-after="page", so starting a new table here
						// moves the following rows onto a new page.
						body = makeTable(flowEl, meta, columnCount);
					}
				}
				// Every totals row accumulates every kept row; printTotal zeroes a row after
				// printing it, so each row restarts at its own break.
				for(int i=0; i < reportTotals.length; i++)
				{
					for(int j=0; j < columnCount; j++)
					{
						if(totalFields != null && j < totalFields.length)
						{
							if(totalFields[j])
							{
								// Sums use the raw column value from the result set, not the
								// formatted text.
								reportTotals[i][j] += results.getDouble(j + 1);
							}
						}
					}
					reportTotals[i][columnCount] += 1;
				}
				Element row = new Element("table-row", foNs);
				body.addContent(row);
				for(int i=0; i < columnCount; i++)
				{
					// oldData is copied before the hidden-column test, so hidden columns still
					// take part in break and page-break detection.
					oldData[i] = currentData[i];
					if(hideColumns != null &&
						hideColumns.length > i &&
						hideColumns[i])
					{
						continue;
					}
					Element cell = new Element("table-cell", foNs);
					applyCellAttributes(cell, i, false);
					row.addContent(cell);
					Element block = new Element("block", foNs);
					applyBlockAttributes(block, i);
					cell.addContent(block);
					block.setText(currentData[i]);
				}
			}
			// End of report always prints every level's remaining totals followed by the grand
			// total.
			processBreaks(body, oldData, currentData, reportTotals,
				fmts, true);		
		}
		catch(Exception e)
		{
			dlh.reportException(dlt, e);
			throw new fpException(this, "processFlowElement", e.toString());
		}
    }
    
    /**
     * The three wrappers fill in the arguments their format does not use; the PDF and CSV callers
     * ignore the returned row index.
     */
    private int processBreaks(Element tbody, String oldData[], String currentData[],
    	double reportTotals[][], columnFormater fmts[], boolean endOfReport)
    {
    	return processBreaks(OUTPUT_PDF, tbody, null, null, 0, oldData, currentData,
    		reportTotals, fmts, endOfReport);
    }
    
    private int processBreaksCSV(PrintWriter pw, String oldData[], String currentData[],
        	double reportTotals[][], columnFormater fmts[], boolean endOfReport)
    {
    	return processBreaks(OUTPUT_CSV, null, pw, null, 0, oldData, currentData,
        		reportTotals, fmts, endOfReport);
    }
    
    private int processBreaksXLS(HSSFSheet sheet, int curRow, String oldData[], String currentData[],
    	double reportTotals[][], columnFormater fmts[], boolean endOfReport)
    {
    	return processBreaks(OUTPUT_XLS, null, null, sheet, curRow, oldData, currentData,
        		reportTotals, fmts, endOfReport);
    }
    
    
    
    private int processBreaks(int outputType, Element tbody, PrintWriter pw, HSSFSheet sheet, int currow, String oldData[], String currentData[],
    	double reportTotals[][], columnFormater fmts[], boolean endOfReport)
    {
		// breakLevel ends as the outermost (smallest nonzero) level among break columns whose
		// value changed, or -1 if none changed.
		int breakLevel = -1;
		if(!endOfReport)
		{
			// Subtotals are suppressed only between groups; the end-of-report path still prints
			// them.
			if(suppressSubtotals)
				return currow;
			for(int i=0; i < totalBreakFields.length; i++)
			{
				// Example: levels {1,2,0} with column 1 changing from "X" to "Y" gives breakLevel
				// 2; if column 0 also changed, the <= test lowers it to 1.
				if(totalBreakFields[i] != 0 && 
					(breakLevel == -1 || totalBreakFields[i] <= breakLevel) &&
					!oldData[i].equals(currentData[i]))
				{
					breakLevel = totalBreakFields[i];
				}
			}
		}
		else
			breakLevel = 0;
		if(breakLevel == -1)
			return currow;
		int breakLevel2 = breakLevel;
		// Level 0 is not a break level, so the loop stops at 1; with maxBreak 0 the loop is empty,
		// which keeps a null totalBreakFields from being read.
		if(breakLevel2 == 0)
			breakLevel2 = 1;
		// Totals print from the innermost level outward. Example: maxBreak 2 and breakLevel 1
		// print the level-2 total, then the level-1 total.
		for(int i=maxBreak; i >= breakLevel2; i--)
		{
			for(int j=0; j < totalBreakFields.length; j++)
			{
				// The column index j doubles as the reportTotals row that holds that column's
				// totals.
				if(totalBreakFields[j] == i)
				{
					// The row index is advanced before each total so XLS totals go on new rows
					// after the last data row.
					currow = currow + 1;
					printTotal(outputType, i, j, tbody, pw, sheet, currow, oldData, reportTotals, fmts);
				}
			}
		}
		if(endOfReport)
		{
			int idx = 0;
			// The grand total is the last reportTotals row, or row 0 when there are no break
			// columns.
			if(totalBreakFields != null)
				idx = totalBreakFields.length;
			currow = currow + 1;
			printTotal(outputType, 0, idx, tbody, pw, sheet, currow, oldData, reportTotals, fmts);
		}
		return currow;
    }
    
    private void printTotal(int outputType, int level, int totalField, Element tbody,
        	PrintWriter pw, HSSFSheet sheet, int curRow, String oldData[], 
        	double reportTotals[][], columnFormater fmts[])
    {
    	switch(outputType)
    	{
    		case OUTPUT_PDF: printTotalPDF(level, totalField, tbody, oldData,
    			reportTotals, fmts);
    			break;
    		case OUTPUT_CSV: printTotalCSV(level, totalField, pw, oldData,
    			reportTotals, fmts);
    			break;
    		case OUTPUT_XLS: printTotalXLS(level, totalField, sheet, curRow, oldData,
        			reportTotals, fmts);
        			break;
    	}
    }
    
    
    
    private void printTotalPDF(int level, int totals, Element tbody, String oldData[], 
    	double reportTotals[][], columnFormater fmts[])
    {
		Element row = new Element("table-row", foNs);
		tbody.addContent(row);
		Element cell = new Element("table-cell", foNs);
		// The label cell uses column 0's styling.
		applyCellAttributes(cell, 0, false);
		row.addContent(cell);
		Element block = new Element("block", foNs);
		applyBlockAttributes(block, 0);
		cell.addContent(block);
		String label = null;
		// With no break columns, printTotal is only called for the grand total at index 0.
		if(totalBreakFields == null)
		{
			if(totals == 0)
				label = "Report Totals";
			else
			{
				if(totalLabelFormat != null &&
					totalLabelFormat.length > totals)
				{
					// Star labels grow toward outer levels: with maxBreak 2, level 2 gets "* " and
					// level 1 gets "** ".
					if(totalLabelFormat[totals].equals("*"))
					{
						label = "";
						for(int i=level; i <= maxBreak; i++)
							label = label + "*";
						label = label + " ";
					}
					else
						label = "Total for ";
				}
				else
					label = "Total for ";
				
				// The label ends with the break column's value from the group just closed.
				label = label + oldData[totals];
			}
		}
		else
		{
			// Index totalBreakFields.length is the grand-total row.
			if(totals == totalBreakFields.length)
				label = "Report Totals";
			else
			{
				if(totalLabelFormat != null &&
					totalLabelFormat.length > totals)
				{
					if(totalLabelFormat[totals].equals("*"))
					{
						label = "";
						for(int i=level; i <= maxBreak; i++)
							label = label + "*";
						label = label + " ";
					}
					else
						label = "Total for ";
				}
				else
					label = "Total for ";
				label = label + oldData[totals];
			}
		}
		// Shows the record count unless totalDisplayRecords has an entry for this row that is
		// false.
		if(totalDisplayRecords == null ||
			totalDisplayRecords.length <= totals ||
			totalDisplayRecords[totals])
		{
			block.setText(label + " " +
				(int) reportTotals[totals][columnCount] + " Records");
		}
		else
			block.setText(label);
		// Resetting the counter starts the next group at zero; the grand total is printed last and
		// is reset too.
		reportTotals[totals][columnCount] = 0;
		
		if(colsToSpan > 1)
		{
			// The spanned label cell fills the columns left of firstTotalColumn, keeping total
			// values under their columns.
			cell.setAttribute("number-columns-spanned",
				colsToSpan + "");
		}
		if(totalFields != null)
		{
			// Cells are emitted only up to the length of totalFields, so the total row may have
			// fewer cells than data rows.
			for(int i=firstTotalColumn; 
				i < totalFields.length; i++)
			{
				if(hideColumns != null &&
					hideColumns.length > i &&
					hideColumns[i])
					continue;
				cell = new Element("table-cell", foNs);
				applyCellAttributes(cell, i, false);
				row.addContent(cell);
				block = new Element("block", foNs);
				applyBlockAttributes(block, i);
				cell.addContent(block);
				if(totalFields[i])
				{
					block.setText(fmts[i].format(reportTotals[totals][i]));
				}
				else
					block.setText("");
				// Non-total columns are zeroed too; they never accumulate, so this has no effect
				// on them.
				reportTotals[totals][i] = 0;
			}
		}
    }
    private void printTotalCSV(int level, int totalField, PrintWriter pw, String oldData[], 
        	double reportTotals[][], columnFormater fmts[])
    {
    	StringBuffer sb  = new StringBuffer();
    	String label = null;
		// The CSV label never varies with totalLabelFormat or totalDisplayRecords; the record
		// count is always written.
		if(totalBreakFields == null)
			label = "Report Totals";
		else
		{
			if(totalField == totalBreakFields.length)
				label = "Report Totals ";
			else
				label = "Total for " + oldData[totalField] + " ";
		}
	
		// The label and count fill the first CSV field.
		sb.append(label + " Records: " +
			(int) reportTotals[totalField][columnCount]);
		reportTotals[totalField][columnCount] = 0;
			
		if(totalFields != null)
		{
			// The loop starts at column 1 because column 0's field is taken by the label.
			for(int i=1; 
				i < totalFields.length; i++)
			{
				if(hideColumns != null &&
					hideColumns.length > i &&
					hideColumns[i])
					continue;
				if(totalFields[i])
				{
					// Each visible column from 1 on adds one field, empty when the column is not
					// totalled.
					sb.append("," + 
						fmts[i].formatCSV(reportTotals[totalField][i]));
				}
				else
					sb.append(",");
				reportTotals[totalField][i] = 0;
			}
		}
		pw.println(sb.toString());
    }
    
    private void printTotalXLS(int level, int totalField, HSSFSheet sheet, int rowInSheet, String oldData[], 
        	double reportTotals[][], columnFormater fmts[])
    {
    	// rowInSheet comes from processBreaks, which advanced it just before this call.
    	HSSFRow row = sheet.createRow(rowInSheet);
    	String label = null;
		if(totalBreakFields == null)
			label = "Report Totals";
		else
		{
			if(totalField == totalBreakFields.length)
				label = "Report Totals ";
			else
				label = "Total for " + oldData[totalField] + " ";
		}
		HSSFCell cell = row.createCell(0);
		setXlsStyle(cell, 0, xlsTotalStyles);
		cell.setCellValue(label + " Records: " +
			(int) reportTotals[totalField][columnCount]);
		reportTotals[totalField][columnCount] = 0;
		// curCol counts visible columns from index 1 so total cells line up with the data cells of
		// those columns.
		int curCol = 0;
		if(totalFields != null)
		{
			for(int i=1; 
				i < totalFields.length; i++)
			{
				if(hideColumns != null &&
					hideColumns.length > i &&
					hideColumns[i])
					continue;
				curCol++;
				if(totalFields[i])
				{
					// Cells are created only for totalled columns, leaving the other positions
					// empty.
					cell = row.createCell(curCol);
					setXlsStyle(cell, curCol, xlsTotalStyles);
					cell.setCellValue(reportTotals[totalField][i]);
				}
				reportTotals[totalField][i] = 0;
			}
		}
    }
    
    private Element makeTable(Element flowEl, ResultSetMetaData meta, int columnCount)
    	throws SQLException
    {
    	Element table = new Element("table", foNs);
    	flowEl.addContent(table);
    	// Every table ends with a page break, so each table, including the first, is followed by a
    	// new page.
    	table.setAttribute("break-after", "page");
		// One table-column per visible column, with an optional width string taken directly as the
		// FO column-width.
		for(int i=0; i < columnCount; i++)
		{
			if(hideColumns != null &&
				hideColumns.length > i &&
				hideColumns[i])
				continue;
			Element column = new Element("table-column", foNs);
			table.addContent(column);
			if(columnWidths != null &&
				columnWidths.length > i &&
				columnWidths[i] != null)
			{
				column.setAttribute("column-width", columnWidths[i]);
			}
		}
		Element header = new Element("table-header", foNs);
		table.addContent(header);
		Element hdrrow = new Element("table-row", foNs);
		header.addContent(hdrrow);
		for(int i=0; i < columnCount; i++)
		{
			if(hideColumns != null &&
				hideColumns.length > i &&
				hideColumns[i])
				continue;
			// Headings default to the database column name unless tableHeadings has a non-null
			// entry for that column.
			String colHdr = meta.getColumnName(i + 1);
			if(tableHeadings != null &&
				tableHeadings.length > i &&
				tableHeadings[i] != null)
			{
				colHdr = tableHeadings[i];
			}
			Element cell = new Element("table-cell", foNs);
			hdrrow.addContent(cell);
			applyCellAttributes(cell, i, true);
			Element block = new Element("block", foNs);
			cell.addContent(block);
			block.setText(colHdr);
		}
		// Rows and totals are added to the returned body.
		Element body = new Element("table-body", foNs);
		table.addContent(body);
		return body;
    }
    
    private void applyCellAttributes(Element cell, int col, boolean header)
    {		
		Attribute attrs[] = null;
		if(cellAttributes != null &&
			cellAttributes.length > col &&
			cellAttributes[col] != null)
		{
			attrs = cellAttributes[col];
		}
		// For heading cells, headerAttributes for the column wins over cellAttributes;
		// defaultCellAttributes applies only when neither exists.
		if(header)
		{
			if(headerAttributes != null &&
				headerAttributes.length > col &&
				headerAttributes[col] != null)
			{
				attrs = headerAttributes[col];
			}
		}
		if(attrs == null)
			attrs = defaultCellAttributes;
		if(attrs == null)
			return;
		for(int i=0; i < attrs.length; i++)
		{
			// Each attribute is cloned because a JDOM Attribute can belong to only one element,
			// and the same arrays are applied to every row.
			cell.setAttribute((Attribute) attrs[i].clone());
		}
    }
    
    private void applyBlockAttributes(Element block, int col)
    {			
		Attribute attrs[] = null;
		// Per-column block attributes, falling back to the defaults; with neither, the block keeps
		// no extra attributes.
		if(blockAttributes != null &&
			blockAttributes.length > col &&
			blockAttributes[col] != null)
		{
			attrs = blockAttributes[col];
		}
		if(attrs == null)
			attrs = defaultBlockAttributes;
		if(attrs == null)
			return;
		for(int i=0; i < attrs.length; i++)
		{
			block.setAttribute((Attribute) attrs[i].clone());
		}
    }

	/**
	 * @return String[]
	 */
	public String[] getTableHeadings() {
		return tableHeadings;
	}

	/**
	 * Sets the tableHeadings.
	 * @param tableHeadings The tableHeadings to set
	 */
	public void setTableHeadings(String[] tableHeadings) {
		this.tableHeadings = tableHeadings;
	}

	/**
	 * @return Attribute[][]
	 */
	public Attribute[][] getCellAttributes() {
		return cellAttributes;
	}

	/**
	 * Sets the cellAttributes.
	 * @param cellAttributes The cellAttributes to set
	 */
	public void setCellAttributes(Attribute[][] cellAttributes) {
		this.cellAttributes = cellAttributes;
	}
	
	public void setCellAttributes(Attribute cellAttr[], int col)
	{
		// Grows the array to hold column col while keeping existing entries. Example: length 2 and
		// col 4 give length 5, with entries 2 and 3 null.
		if(cellAttributes == null)
			cellAttributes = new Attribute[col + 1][];
		if(cellAttributes.length < col + 1)
		{
			Attribute newCells[][] = new Attribute[col + 1][];
			for(int i=0; i < cellAttributes.length; i++)
				newCells[i] = cellAttributes[i];
			cellAttributes = newCells;
		}
		cellAttributes[col] = cellAttr;
	}

	/**
	 * @return Attribute[][]
	 */
	public Attribute[][] getBlockAttributes() {
		return blockAttributes;
	}

	/**
	 * Sets the blockAttributes.
	 * @param blockAttributes The blockAttributes to set
	 */
	public void setBlockAttributes(Attribute[][] blockAttributes) {
		this.blockAttributes = blockAttributes;
	}
	
	public void setBlockAttributes(Attribute blkAttr[], int col)
	{
		// Grows the array just like the cell version; new gaps stay null and fall back to the
		// defaults.
		if(blockAttributes == null)
			blockAttributes = new Attribute[col + 1][];
		if(blockAttributes.length < col + 1)
		{
			Attribute newBlocks[][] = new Attribute[col + 1][];
			for(int i=0; i < blockAttributes.length; i++)
				newBlocks[i] = blockAttributes[i];
			blockAttributes = newBlocks;
		}
		blockAttributes[col] = blkAttr;
	}

	/**
	 * @return String[]
	 */
	public String[] getColumnWidths() {
		return columnWidths;
	}

	/**
	 * Sets the columnWidths.
	 * @param columnWidths The columnWidths to set
	 */
	public void setColumnWidths(String[] columnWidths) {
		this.columnWidths = columnWidths;
	}

	/**
	 * @return boolean[]
	 */
	public boolean[] getPageBreakFields() {
		return pageBreakFields;
	}

	/**
	 * Sets the pageBreakFields.
	 * @param pageBreakFields The pageBreakFields to set
	 */
	public void setPageBreakFields(boolean[] pageBreakFields) {
		this.pageBreakFields = pageBreakFields;
	}

	/**
	 * @return int[]
	 */
	public int[] getTotalBreakFields() {
		return totalBreakFields;
	}

	/**
	 * Sets the totalBreakFields.
	 * @param totalBreakFields The totalBreakFields to set
	 */
	public void setTotalBreakFields(int[] totalBreakFields) {
		this.totalBreakFields = totalBreakFields;
		// maxBreak is the deepest break level. Null (no breaks) is allowed, as initFromParm passes
		// it for a parm without break fields.
		maxBreak = 0;
		// Example: {1,2,0} gives maxBreak 2; an empty or null array gives 0.
		for(int i=0; totalBreakFields != null && i < totalBreakFields.length; i++)
		{
			if(totalBreakFields[i] > maxBreak)
				maxBreak = totalBreakFields[i];
		}
	}

	/**
	 * @return boolean[]
	 */
	public boolean[] getTotalFields() {
		return totalFields;
	}

	/**
	 * Sets the totalFields.
	 * @param totalFields The totalFields to set
	 */
	public void setTotalFields(boolean[] totalFields) {
		this.totalFields = totalFields;
	}

	/**
	 * @return boolean[]
	 */
	public boolean[] getTotalDisplayRecords() {
		return totalDisplayRecords;
	}

	/**
	 * Sets the totalDisplayRecords.
	 * @param totalDisplayRecords The totalDisplayRecords to set
	 */
	public void setTotalDisplayRecords(boolean totalDisplayRecords[]) {
		this.totalDisplayRecords = totalDisplayRecords;
	}
	/**
	 * @return String[]
	 */
	public String[] getTotalLabelFormat() {
		return totalLabelFormat;
	}

	/**
	 * Sets the totalLabelFormat.
	 * @param totalLabelFormat The totalLabelFormat to set
	 */
	public void setTotalLabelFormat(String[] totalLabelFormat) {
		this.totalLabelFormat = totalLabelFormat;
	}
	
	/**
	 * @return Attribute[]
	 */
	public Attribute[] getDefaultCellAttributes() {
		return defaultCellAttributes;
	}

	/**
	 * Sets the defaultCellAttributes.
	 * @param defaultCellAttributes The defaultCellAttributes to set
	 */
	public void setDefaultCellAttributes(Attribute[] defaultCellAttributes) {
		this.defaultCellAttributes = defaultCellAttributes;
	}

	/**
	 * @return Attribute[]
	 */
	public Attribute[] getDefaultBlockAttributes() {
		return defaultBlockAttributes;
	}

	/**
	 * Sets the defaultBlockAttributes.
	 * @param defaultBlockAttributes The defaultBlockAttributes to set
	 */
	public void setDefaultBlockAttributes(Attribute[] defaultBlockAttributes) {
		this.defaultBlockAttributes = defaultBlockAttributes;
	}

	/**
	 * @return Attribute[][]
	 */
	public Attribute[][] getHeaderAttributes() {
		return headerAttributes;
	}

	/**
	 * Sets the headerAttributes.
	 * @param headerAttributes The headerAttributes to set
	 */
	public void setHeaderAttributes(Attribute[][] headerAttributes) {
		this.headerAttributes = headerAttributes;
	}
	
	public void setHeaderAttributes(Attribute hdrAttr[], int col)
	{
		// Grows the array just like the cell version; null entries fall back to cell, then default
		// attributes.
		if(headerAttributes == null)
			headerAttributes = new Attribute[col + 1][];
		if(headerAttributes.length < col + 1)
		{
			Attribute newHeaders[][] = new Attribute[col + 1][];
			for(int i=0; i < headerAttributes.length; i++)
				newHeaders[i] = headerAttributes[i];
			headerAttributes = newHeaders;
		}
		headerAttributes[col] = hdrAttr;
	}
	public File generateCSV()
		throws fpException
	{
		// The output goes to a new work file under FOPDIR; the caller receives the File.
		String tmpFile = FOPDIR + File.separator + WorkName.getWorkName(10);
		File retval = new File(tmpFile);
		dlh.writeLog(-1, dlt, 
			"Writing output to " + retval.getName());
		try
		{
			PrintWriter pw = new PrintWriter(new OutputStreamWriter(
				new FileOutputStream(retval)));
			if(reportParms != null)
			{
				for(int i=0; i < reportParms.length; i++) 
				{
					initFromParm(reportParms[i]);
					try
					{
						// No cleanUp precedes init here, since each pass of the loop releases its
						// connection at the end.
						init();
					}
					catch(FpFOPException e)
					{
						throw new fpException(e);
					}
					if(reportParms[i].getSkipIfNoRows())
					{
						int rowCount = 0;
						try
						{
							results.last();
							rowCount = results.getRow();
						}
						catch(SQLException e)
						{
							session.reportException(e);
						}
						// A skipped parm continues without clearSettings(), but its connection is
						// released first.
						if(rowCount == 0)
						{
							// A skipped parm still releases the connection its init() opened.
							cleanUp();
							continue;
						}
					}
					processQueryTableCSV(pw);
					// A blank line separates one parm's section from the next.
					pw.println("");
					clearSettings();
					cleanUp();
				}
			}
			else
			{
				// Single-query mode runs init() itself, and its connection is not released here.
				init();
				processQueryTableCSV(pw);
			}						
			pw.flush();
			pw.close();
			return retval;
		}
		catch(Throwable ex)
		{
			dlh.reportException(dlt, ex);
			throw new fpException(this, "generateCSV", ex.toString());
		}
	}
	
	public File generateXLS()
		throws fpException
	{
		String tmpFile = FOPDIR + File.separator + WorkName.getWorkName(10);
		File retval = new File(tmpFile);
		dlh.writeLog(-1, dlt, 
			"Writing output to " + retval.getName());
		try
		{
			// All parms share one workbook, each getting its own sheet.
			getXLS();
			// Resetting the counter makes sheet names start at "Sheet 1" for each generated file.
			sheetNum = 0; 
			if(reportParms != null)
			{
				for(int i=0; i < reportParms.length; i++) 
				{
					initFromParm(reportParms[i]);
					try
					{
						init();
					}
					catch(FpFOPException e)
					{
						throw new fpException(e);
					}
					if(reportParms[i].getSkipIfNoRows())
					{
						int rowCount = 0;
						try
						{
							results.last();
							rowCount = results.getRow();
						}
						catch(SQLException e)
						{
							session.reportException(e);
						}
						if(rowCount == 0)
						{
							cleanUp();
							continue;
						}
					}
					processQueryTableXLS(this.xls);
					clearSettings();
					cleanUp();
				}
			}
			else
			{
				init();
				processQueryTableXLS(this.xls);
			}						
			// The whole workbook is written only after every sheet is built.
			FileOutputStream fos = new FileOutputStream(retval);
			this.xls.write(fos);
			fos.close();
			return retval;
		}
		catch(Throwable ex)
		{
			dlh.reportException(dlt, ex);
			throw new fpException(this, "generateCSV", ex.toString());
		}
	}
	public HSSFWorkbook getXLS()
	{
		if(xls == null)
			xls = new HSSFWorkbook();
		return xls;
	}
	protected void processQueryTableCSV(PrintWriter pw)
		throws fpException
	{		
		StringBuffer sb = null;
		try
		{
			// Optional preamble lines; each cell is wrapped in double quotes and joined with
			// commas.
			if(csvHeaders != null)
			{
				for(int i=0; i < csvHeaders.length; i++)
				{
					sb = new StringBuffer();
					for(int j=0; j < csvHeaders[i].length; j++)
					{
						if(j != 0)
							sb.append(",");
						sb.append("\"" + csvHeaders[i][j] + "\"");
					}
					pw.println(sb.toString());
				}
			}
			
			boolean first;		
			ResultSetMetaData meta = results.getMetaData();
			columnCount = meta.getColumnCount();
			columnFormater fmts[] =
				columnFormater.createFormats(meta, this);
			// Report Headers
			sb = new StringBuffer();
			first = true;
			for(int i = 0; i < columnCount; i++)
			{
				
				if(hideColumns != null &&
					hideColumns.length > i &&
					hideColumns[i])
					
				{
					continue;
				}
				if(!first)
					sb.append(",");
				else
					first = false;
				// A heading array that covers the column wins over the database column name; the
				// value is quoted.
				if(tableHeadings != null && tableHeadings.length > i)
				{
					sb.append("\"" + tableHeadings[i] + "\"");
				}
				else
				{
					sb.append("\"" + meta.getColumnName(i + 1) + "\"");
				}
			}
			pw.println(sb.toString());
			double reportTotals[][];
			if(totalBreakFields != null)
			{
				reportTotals =
					new double[totalBreakFields.length + 1][columnCount + 1];
			}
			else
				reportTotals = new double[1][columnCount + 1];
			String currentData[] = new String[columnCount];
			String oldData[] = new String[columnCount];
			results.beforeFirst();
			while(results.next())
			{
				if(!rowExit(results, con))
					continue;
				sb = new StringBuffer();
				first = true;
				for(int i = 0; i < columnCount; i++)
				{
					currentData[i] = fmts[i].format(results, i + 1, con);
				}
				// Breaks are flushed before the current row is written, so subtotal lines come
				// between groups.
				if(totalBreakFields != null && oldData[0] != null)
				{
					processBreaksCSV(pw, 
						oldData, currentData, reportTotals, fmts, false);
				}
				for(int i = 0; i < columnCount; i++)
				{
					oldData[i] = currentData[i];
					if(hideColumns != null &&
						hideColumns.length > i &&
						hideColumns[i])
					{
						continue;
					}
					if(!first)
						sb.append(",");
					else
						first = false;
					// The writer-wide tick setting applies unless the per-column array has an
					// entry for this column.
					boolean suppressTick = suppressLeadingTickOnCSV;
					if(suppressLeadingTickOnCSVByColumn != null && 
						suppressLeadingTickOnCSVByColumn.length > i)
					{
						suppressTick = suppressLeadingTickOnCSVByColumn[i];
					}
					// CSV fields are formatted again from the result set with the tick setting,
					// instead of reusing currentData.
					sb.append(fmts[i].formatCSV(results, i + 1, suppressTick));
				}
				// The data line is printed before this row is added to the totals, matching the
				// PDF order.
				pw.println(sb.toString());
				for(int i=0; i < reportTotals.length; i++)
				{
					for(int j=0; j < columnCount; j++)
					{
						if(totalFields != null && j < totalFields.length)
						{
							if(totalFields[j])
							{
								reportTotals[i][j] += results.getDouble(j + 1);
							}
						}
					}
					reportTotals[i][columnCount] += 1;
				}
			}	
			processBreaksCSV(pw, oldData, currentData, reportTotals,
				fmts, true);
		}
		catch(Throwable ex)
		{
			dlh.reportException(dlt, ex);
			throw new fpException(this, "generateCSV", ex.toString());
		}
	}
	
	private int sheetNum;
	protected void processQueryTableXLS(HSSFWorkbook xls)
		throws fpException
	{		
		StringBuffer sb = null;
		try
		{
			// Each call adds one sheet named from the running counter.
			sheetNum++;
			HSSFSheet sheet = xls.createSheet("Sheet " + sheetNum);
			if(xlsColumnWidths != null)
			{
				for(int i=0; i < xlsColumnWidths.length; i++)
					sheet.setColumnWidth(i, xlsColumnWidths[i] * 256);
			}
			int rowMax = 0;
			HSSFRow row = null;
			HSSFCell cell = null;
			if(csvHeaders != null)
			{
				for(int i=0; i < csvHeaders.length; i++)
				{
					row = sheet.createRow(i);
					// rowMax tracks the last used row index; with no preamble it stays 0, so the
					// heading row goes at index 1.
					rowMax = i;
					
					for(int j=0; j < csvHeaders[i].length; j++)
					{
						cell = row.createCell(j);
						cell.setCellValue(csvHeaders[i][j]);
					}
				}
			}
			
			ResultSetMetaData meta = results.getMetaData();
			columnCount = meta.getColumnCount();
			columnFormater fmts[] =
				columnFormater.createFormats(meta, this);
			// Report Headers
			sb = new StringBuffer();
			
			rowMax = rowMax + 1;
			int colCur = 0;
			row = sheet.createRow(rowMax);
			if(xlsHeaderRowMultiplier != 0)
				row.setHeight((short)(sheet.getDefaultRowHeight() * xlsHeaderRowMultiplier));
			for(int i = 0; i < columnCount; i++)
			{
				
				if(hideColumns != null &&
					hideColumns.length > i &&
					hideColumns[i])
					
				{
					continue;
				}
				cell = row.createCell(colCur);
				if(tableHeadings != null && tableHeadings.length > i)
				{
					cell.setCellValue(tableHeadings[i]);
				}
				else
				{
					cell.setCellValue(meta.getColumnName(i + 1));
				}
				// Heading styles are looked up by the visible column position before colCur is
				// incremented.
				setXlsStyle(cell, colCur, xlsHeadingsStyles);
				colCur++;
			}
			
			double reportTotals[][];
			if(totalBreakFields != null)
			{
				reportTotals =
					new double[totalBreakFields.length + 1][columnCount + 1];
			}
			else
				reportTotals = new double[1][columnCount + 1];
			String currentData[] = new String[columnCount];
			String oldData[] = new String[columnCount];
			results.beforeFirst();
			while(results.next())
			{
				if(!rowExit(results, con))
					continue;
				for(int i = 0; i < columnCount; i++)
				{
					currentData[i] = fmts[i].format(results, i + 1, con);
				}
				if(totalBreakFields != null && oldData[0] != null)
				{
					// processBreaksXLS returns the index of the last total row written, so the
					// data row goes below any subtotals.
					rowMax = processBreaksXLS(sheet, rowMax, 
						oldData, currentData, reportTotals, fmts, false);
				}
				rowMax++;
				row = sheet.createRow(rowMax);
				colCur = 0;
				for(int i = 0; i < columnCount; i++)
				{
					oldData[i] = currentData[i];
					if(hideColumns != null &&
						hideColumns.length > i &&
						hideColumns[i])
					{
						continue;
					}
					cell = row.createCell(colCur);
					colCur++;
					// colCur has already been incremented, so the first visible column looks up
					// style index 1; odd positions use the alternate styles when they are set.
					if(colCur % 2 == 1 && xlsAltRowStyles != null)
						setXlsStyle(cell, colCur, xlsAltRowStyles);
					else
						setXlsStyle(cell, colCur, xlsRowStyles);
					boolean suppressTick = suppressLeadingTickOnCSV;
					if(suppressLeadingTickOnCSVByColumn != null && 
						suppressLeadingTickOnCSVByColumn.length > i)
					{
						suppressTick = suppressLeadingTickOnCSVByColumn[i];
					}
					
					// format 2 columns are written as numeric cell values
					if(fmts[i].getFormat() == columnFormater.FORMAT_DECIMAL)
					{
						if(fmts[i].isIntNum())
							cell.setCellValue(results.getLong(i + 1));
						else
							cell.setCellValue(results.getDouble(i + 1));
					}
					else
						cell.setCellValue(
							fmts[i].formatCSV(results, i + 1, suppressTick));
				}
				for(int i=0; i < reportTotals.length; i++)
				{
					for(int j=0; j < columnCount; j++)
					{
						if(totalFields != null && j < totalFields.length)
						{
							if(totalFields[j])
							{
								reportTotals[i][j] += results.getDouble(j + 1);
							}
						}
					}
					reportTotals[i][columnCount] += 1;
				}
				
			}
			// The final totals are placed after the last data row.
			rowMax = processBreaksXLS(sheet, rowMax, oldData, 
				currentData, reportTotals, fmts, true);
		}
		catch(Throwable ex)
		{
			dlh.reportException(dlt, ex);
			throw new fpException(this, "generateCSV", ex.toString());
		}
	}
	
	private void setXlsStyle(HSSFCell cell, int col, HSSFCellStyle styles[])
	{
		if(styles == null)
			return;
		// A missing or null style entry leaves the cell with the workbook default style.
		if(styles.length > col && styles[col] != null)
		{
			cell.setCellStyle(styles[col]);
		}
		return;
	}
	
	protected boolean rowExit(ResultSet results, Connection con)
		throws fpException
	{
		if(exitHandler != null)
		{
			// The lookup runs once; any failure is swallowed and leaves rowExitMethod null, which
			// means every row is kept.
			if(!rowExitMethodChecked)
			{
				rowExitMethodChecked = true;
				dlh.writeLog(-1, dlt,
					"Checking to see if exitHandler " + 
					exitHandler.getClass().getName() +
					" has a rowExit implementation");
				
				try
				{
					Class exitClass = exitHandler.getClass();
					Class methParms[] = {
						Class.forName("java.sql.ResultSet"),
						Class.forName("java.sql.Connection")};
					// The handler needs a public rowExit(ResultSet, Connection) that returns a
					// Boolean; returning false drops the row.
					rowExitMethod = exitClass.getMethod("rowExit", methParms);
					dlh.writeLog(-1, dlt,
						"rowExit implementation found in " + 
						exitHandler.getClass().getName());
				}
				catch(Exception pass){}
			}
			if(rowExitMethod != null)
			{
				try
				{
					// An exception thrown by the handler, or a non-Boolean result, is reported and
					// turned into an fpException, ending the report.
					return ((Boolean) rowExitMethod.invoke(exitHandler, 
						new Object[]{results, con}))
						.booleanValue();
				}
				catch(Exception e)
				{
					dlh.reportException(dlt, e);
					throw new fpException(this, "rowExit", e.toString());
				}
			}
		}
		return true;
	}
	protected double doubleColumnExit(int colNumber, double input,
		ResultSet rs)
		throws fpException
	{
		double retval = input;
		if(exitHandler != null)
		{
			// Same one-time lookup as rowExit, for a public colExitDouble(Double, Integer,
			// ResultSet, Connection) returning Double.
			if(!colExitDoubleMethodChecked)
			{
				colExitDoubleMethodChecked = true;
				dlh.writeLog(-1, dlt,
					"Checking to see if exitHandler " + 
					exitHandler.getClass().getName() +
					" has a colExitDouble implementation");
				
				try
				{
					Class exitClass = exitHandler.getClass();
					Class methParms[] = {
						Class.forName("java.lang.Double"), 
						Class.forName("java.lang.Integer"),
						Class.forName("java.sql.ResultSet"),
						Class.forName("java.sql.Connection")};
					colExitDoubleMethod =
						exitClass.getMethod("colExitDouble", methParms);
					dlh.writeLog(-1, dlt,
						"doubleColumnExit implementation found in " + 
						exitHandler.getClass().getName());
				}
				catch(Exception pass){}
			}
			if(colExitDoubleMethod != null)
			{
				try
				{
					// The handler's result replaces the input value; without a handler the input
					// is returned unchanged.
					return ((Double) colExitDoubleMethod.invoke(exitHandler, 
						new Object[]{new Double(input), new Integer(colNumber), results, con}))
						.doubleValue();
				}
				catch(Exception e)
				{
					dlh.reportException(dlt, e);
					throw new fpException(this, "doubleColmnExit", e.toString());
				}
			}
		}
		return retval;
	}

	public void setExitHandler(Object exitHandler)
	{
		this.exitHandler = exitHandler;
	}
	/**
	 * @return boolean[]
	 */
	public boolean[] getHideColumns() {
		return hideColumns;
	}

	/**
	 * Sets the hideColumns.
	 * @param hideColumns The hideColumns to set
	 */
	public void setHideColumns(boolean[] hideColumns) {
		this.hideColumns = hideColumns;
	}

	/**
	 * @return String[][]
	 */
	public String[][] getCsvHeaders() {
		return csvHeaders;
	}

	/**
	 * Sets the csvHeaders.
	 * @param csvHeaders The csvHeaders to set
	 */
	public void setCsvHeaders(String[][] csvHeaders) {
		this.csvHeaders = csvHeaders;
	}

	/**
	 * @return int
	 */
	public int getRow_limit()
	{
		return row_limit;
	}

	/**
	 * Sets the row_limit.
	 * @param row_limit The row_limit to set
	 */
	public void setRow_limit(int row_limit)
	{
		this.row_limit = row_limit;
	}
	
	public void setQuery(String query)
	{
		this.query = query;
	}

	public FOPQueryReportParm[] getReportParms()
	{
		return reportParms;
	}

	public void setReportParms(FOPQueryReportParm[] parms)
	{
		// Requires a non-null array. Each parm inherits the writer's current attribute, layout and
		// total settings wherever its own are null, so those defaults must be set before this
		// call.
		reportParms = parms;
		for(int i=0; i < reportParms.length; i++) 
		{
			if(reportParms[i].getCellAttributes() == null && 
				getCellAttributes() != null)
				reportParms[i].setCellAttributes(getCellAttributes());
			if(reportParms[i].getBlockAttributes() == null && 
				getBlockAttributes() != null)
				reportParms[i].setBlockAttributes(getBlockAttributes());
			if(reportParms[i].getHeaderAttributes() == null && 
				getHeaderAttributes() != null)
				reportParms[i].setHeaderAttributes(getHeaderAttributes());
			if(reportParms[i].getDefaultCellAttributes() == null && 
				getDefaultCellAttributes() != null)
				reportParms[i].setDefaultCellAttributes(getDefaultCellAttributes());
			if(reportParms[i].getDefaultBlockAttributes() == null && 
				getDefaultBlockAttributes() != null)
				reportParms[i].setDefaultBlockAttributes(getDefaultBlockAttributes());
			if(reportParms[i].getColumnWidths() == null && 
				getColumnWidths() != null)
				reportParms[i].setColumnWidths(getColumnWidths());
			if(reportParms[i].getPageBreakFields() == null && 
				getPageBreakFields() != null)
				reportParms[i].setPageBreakFields(getPageBreakFields());
			if(reportParms[i].getTotalBreakFields() == null && 
				getTotalBreakFields() != null)
				reportParms[i].setTotalBreakFields(getTotalBreakFields());
			if(reportParms[i].getTotalFields() == null && 
				getTotalFields() != null)
				reportParms[i].setTotalFields(getTotalFields());
			if(reportParms[i].getTotalDisplayRecords() == null && 
				getTotalDisplayRecords() != null)
				reportParms[i].setTotalDisplayRecords(getTotalDisplayRecords());
			if(reportParms[i].getTotalLabelFormat() == null && 
				getTotalLabelFormat() != null)
				reportParms[i].setTotalLabelFormat(getTotalLabelFormat());
			if(reportParms[i].getHideColumns() == null && 
				getHideColumns() != null)
				reportParms[i].setHideColumns(getHideColumns());
		}
	}
	public void clearSettings()
	{
		// Resets every per-report setting that initFromParm loads; row_limit 0 turns the row limit
		// off until a parm sets one.
		query = "";
		tableHeadings = null;
		cellAttributes = null;
		blockAttributes = null;
		headerAttributes = null;
		defaultCellAttributes = null;
		defaultBlockAttributes = null;
		columnWidths = null;
		pageBreakFields  = null;
		totalBreakFields = null;
		totalFields= null;
		totalDisplayRecords= null;
		totalLabelFormat = null;
		hideColumns= null;
		csvHeaders= null;
		row_limit = 0;
	}
	public void initFromParm(FOPQueryReportParm parm)
	{
		setQuery(parm.getQuery());
		setTableHeadings(parm.getTableHeadings());
		setCellAttributes(parm.getCellAttributes());
		setBlockAttributes(parm.getBlockAttributes());
		setHeaderAttributes(parm.getHeaderAttributes());
		setDefaultCellAttributes(parm.getDefaultCellAttributes());
		setDefaultBlockAttributes(parm.getDefaultBlockAttributes());
		setColumnWidths(parm.getColumnWidths());
		setPageBreakFields(parm.getPageBreakFields());
		// Goes through the setter so maxBreak is recomputed for the parm's break fields.
		setTotalBreakFields(parm.getTotalBreakFields());
		setTotalFields(parm.getTotalFields());
		setTotalDisplayRecords(parm.getTotalDisplayRecords());
		setTotalLabelFormat(parm.getTotalLabelFormat());
		setHideColumns(parm.getHideColumns());
		setCsvHeaders(parm.getCsvHeaders());
		setRow_limit(parm.getRow_limit());
	}

	public boolean isSuppressLeadingTickOnCSV()
	{
		return suppressLeadingTickOnCSV;
	}

	public void setSuppressLeadingTickOnCSV(boolean suppressLeadingTickOnCSV)
	{
		this.suppressLeadingTickOnCSV = suppressLeadingTickOnCSV;
	}

	public boolean[] getSuppressLeadingTickOnCSVByColumn()
	{
		return suppressLeadingTickOnCSVByColumn;
	}

	public void setSuppressLeadingTickOnCSVByColumn(boolean[] suppressLeadingTickOnCSVByColumn)
	{
		this.suppressLeadingTickOnCSVByColumn = suppressLeadingTickOnCSVByColumn;
	}

	/**
	 * @return the xlsHeadingsStyles
	 */
	public HSSFCellStyle[] getXlsHeadingsStyles() {
		return xlsHeadingsStyles;
	}

	/**
	 * @param xlsHeadingsStyles the xlsHeadingsStyles to set
	 */
	public void setXlsHeadingsStyles(HSSFCellStyle[] xlsHeadingsStyles) {
		this.xlsHeadingsStyles = xlsHeadingsStyles;
	}

	/**
	 * @return the xlsRowStyles
	 */
	public HSSFCellStyle[] getXlsRowStyles() {
		return xlsRowStyles;
	}

	/**
	 * @param xlsRowStyles the xlsRowStyles to set
	 */
	public void setXlsRowStyles(HSSFCellStyle[] xlsRowStyles) {
		this.xlsRowStyles = xlsRowStyles;
	}

	/**
	 * @return the xlsAltRowStyles
	 */
	public HSSFCellStyle[] getXlsAltRowStyles() {
		return xlsAltRowStyles;
	}

	/**
	 * @param xlsAltRowStyles the xlsAltRowStyles to set
	 */
	public void setXlsAltRowStyles(HSSFCellStyle[] xlsAltRowStyles) {
		this.xlsAltRowStyles = xlsAltRowStyles;
	}

	/**
	 * @return the xlsTotalStyles
	 */
	public HSSFCellStyle[] getXlsTotalStyles() {
		return xlsTotalStyles;
	}

	/**
	 * @param xlsTotalStyles the xlsTotalStyles to set
	 */
	public void setXlsTotalStyles(HSSFCellStyle[] xlsTotalStyles) {
		this.xlsTotalStyles = xlsTotalStyles;
	}

	/**
	 * @return the xlsColumnWidths
	 */
	public int[] getXlsColumnWidths() {
		return xlsColumnWidths;
	}

	/**
	 * @param xlsColumnWidths the xlsColumnWidths to set
	 */
	public void setXlsColumnWidths(int[] xlsColumnWidths) {
		this.xlsColumnWidths = xlsColumnWidths;
	}

	/**
	 * @return the xlsHeaderRowMultiplier
	 */
	public double getXlsHeaderRowMultiplier() {
		return xlsHeaderRowMultiplier;
	}

	/**
	 * @param xlsHeaderRowMultiplier the xlsHeaderRowMultiplier to set
	 */
	public void setXlsHeaderRowMultiplier(double xlsHeaderRowMultiplier) {
		this.xlsHeaderRowMultiplier = xlsHeaderRowMultiplier;
	}

	public boolean isSuppressSubtotals()
	{
		return suppressSubtotals;
	}

	public void setSuppressSubtotals(boolean suppressSubtotals)
	{
		this.suppressSubtotals = suppressSubtotals;
	}
}
