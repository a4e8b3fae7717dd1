/*
 * Chooses an output format for each column from JDBC result-set metadata and renders column values
 * for a report and for CSV. createFormats builds one formatter per column. Decimal values pass
 * through the owning FOPQueryReportWriter's doubleColumnExit before formatting. Report output uses
 * grouped patterns and CSV uses ungrouped ones.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class columnFormater
{
    private int format;

    public static final int FORMAT_NONE=0;
    public static final int FORMAT_DATE=1;
    public static final int FORMAT_DECIMAL=2;
    public static final int FORMAT_TIMESTAMP=3;

    private boolean intNum=false;

    private DecimalFormat dFmt;
    private DecimalFormat dFmt2;

    private SimpleDateFormat dtFmt;

    /**
     * The owning report writer, used only for its doubleColumnExit hook on decimal values.
     */
    private FOPQueryReportWriter parent;

    static columnFormater[] createFormats(ResultSetMetaData rsm,FOPQueryReportWriter par)
	throws SQLException
    {
	int count = rsm.getColumnCount();

	columnFormater[] retval = new columnFormater[count];

	for (int index=0;index<count;index++)
	    {
		// Array slots start at zero while JDBC columns start at one, so slot i describes column
		// i+1.
		retval[index]=new columnFormater(rsm,index+1,par);
	    }

	return retval;
    }

    columnFormater(ResultSetMetaData rsm,int col,FOPQueryReportWriter par )
	throws SQLException
    {				
	parent=par;

	int type=rsm.getColumnType(col);

	switch(type)
	    {
	    case Types.FLOAT:
	    case Types.NUMERIC:
	    case Types.DECIMAL:
		StringBuffer sb1=new StringBuffer("###,###,##0");
		StringBuffer sb2=new StringBuffer("########0");


		int dec=rsm.getScale(col);
		dec=rsm.getPrecision(col);
		// Any nonzero precision gives exactly two decimal places, e.g. "###,###,##0.00" for the
		// report and "########0.00" for CSV. Zero precision gives whole numbers.
		if (dec!=0)
		    {
			dec=2;
			sb1.append(".");
			sb2.append(".");
			for(int k=0;k<dec;k++) {sb1.append("0");sb2.append("0");}
		    }
		format=FORMAT_DECIMAL;
		dFmt=new DecimalFormat(sb1.toString());
		dFmt2=new DecimalFormat(sb2.toString());
		break;
	    case Types.DATE:
		dtFmt=new SimpleDateFormat("MM/dd/yyyy");
		format=FORMAT_DATE;
		break;
	    case Types.TIMESTAMP:
		dtFmt=new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a");
		format=FORMAT_TIMESTAMP;
		break;
	    // Integer types share the decimal path. intNum is set so that CSV output reads these
	    // columns as long.
	    case Types.TINYINT:
	    case Types.BIGINT:
	    case Types.SMALLINT:
	    case Types.INTEGER:
		dFmt=new DecimalFormat("###,###,##0");
		dFmt2=new DecimalFormat("########0");
		format=FORMAT_DECIMAL;
		intNum=true;
		break;
	    default:
		format=FORMAT_NONE;
		break;
	    }		
    }

    /**
     * Null strings, dates and timestamps render as empty text. Decimal columns are read with
     * getDouble, so SQL NULL reaches the exit as 0, and report integers are formatted through
     * double.
     */
    String format(ResultSet rs,int col,Connection con)
	throws fpException , SQLException
    {
	String retval;
	switch(format)
	    {
	    case FORMAT_NONE:
		retval=rs.getString(col);
		return retval==null?"":retval;
	    case FORMAT_DATE:
		Date date=rs.getDate(col);
		if (date==null)
		    return "";
		else
		    return dtFmt.format(date);
	    case FORMAT_DECIMAL:
		return dFmt.format(parent.doubleColumnExit(col,rs.getDouble(col),rs));
	    case FORMAT_TIMESTAMP:
		date=rs.getTimestamp(col);
		if (date==null)
		    return "";
		else
		    return dtFmt.format(date);
	    default:
		return "X?X?X?X";
	    }
    }



    String formatCSV(ResultSet rs,int col,boolean suppressTick)
	throws fpException , SQLException
    {
	String retval;
	switch(format)
	    {
	    case FORMAT_NONE:
		retval=rs.getString(col);
		// Unless the tick is suppressed, a value of 13 or more digits gets a leading apostrophe.
		// Commas are then replaced by spaces so the value stays one CSV field.
		if (retval!=null&&!suppressTick)
		   retval=prefixLongDigitStringsWithTick(retval);
		return retval==null?"":retval.replace(',',' ');
	    case FORMAT_DATE:
		Date date=rs.getDate(col);
		if (date==null)
		    return "";
		else
		    return dtFmt.format(date);
	    case FORMAT_DECIMAL:
		// Integers are written from getLong without grouping. Other decimals pass through
		// doubleColumnExit and are printed by string concatenation, not by dFmt2.
		if (intNum)
		    return ""+rs.getLong(col);
		else
		    return ""+parent.doubleColumnExit(col,rs.getDouble(col),rs);
	    case FORMAT_TIMESTAMP:
		date=rs.getTimestamp(col);
		if (date==null)
		    return "";
		else
		    return dtFmt.format(date);
	    default:
		return "X?X?X?X";
	    }
    }

    private String prefixLongDigitStringsWithTick(String inp)
    {
	String wrk=inp.trim();
	// Length is measured after trimming, and the trimmed text is what gets the tick, e.g. "
	// 1234567890123" becomes "'1234567890123".
	if (wrk.length()<13) return inp;
	char[] chrs=wrk.toCharArray();

	for(int idx=0;idx<chrs.length;idx++)
	    if (!Character.isDigit(chrs[idx])) return inp;

	return "'"+wrk;
	
    }

    /**
     * Formats a value supplied directly rather than read from a row. Only decimal columns have a
     * pattern here.
     */
    String format(double val)
    {
	switch(format)
	    {
	    case FORMAT_DECIMAL:
		return dFmt.format(val);
	    default:
		return "X?X?X?X";
	    }
    }

    /**
     * Uses the ungrouped CSV pattern, e.g. 1234.5 with two places gives "1234.50".
     */
    String formatCSV(double val)
    {
	switch(format)
	    {
	    case FORMAT_DECIMAL:
		return dFmt2.format(val);
	    default:
		return "X?X?X?X";
	    }
    }


    int getFormat()
    {
	return format;
    }

    public boolean isIntNum()
    {
	return intNum;
    }

}
