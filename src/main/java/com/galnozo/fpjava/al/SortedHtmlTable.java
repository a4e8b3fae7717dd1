package com.galnozo.fpjava.al;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Vector;

public class SortedHtmlTable implements dispatchable, httpReturnVals {
    SortedHtmlTableRow[] rows;
    String[] headings;
    String dispatchName;

    fnumber[] coltotals;
    boolean[] colsToTotal;
    private boolean hasrowtotals = false; // will be true if any column is supposed to be totaled.
    private boolean dollarDisplay;
    

    int cols = 0;

    int lastRow = -1;

    int lastCol = -1;

    int sortCol = -1;
    
     private int border = -1;
     private int cellPadding = -1;
     private int cellSpacing = -1;
     private String thClass;
     private String thLinkClass;
     private String trClass;
     private String tdClass;
     private String tableClass;
     private String tableID;
     private String headerBGColor;
     private String region;
     private String oddRowColor;
     private String evenRowColor;
     private boolean persist = true;
     private String pretabletitle;
     private String posttabletitle;
     private boolean sortable = true;
    

    boolean sortAscending = true;

    static final String commands[] = {
        "sortByColumn"
    };

    ALsession session;

    Vector html; // vector of html pieces which will make up the table

    Vector preTableHtml;
    Vector postTableHtml;
    
    
    public SortedHtmlTable(String dn,ALsession sess,ALServletHandlerObj hdlr) {
    	this(dn,sess,hdlr.html);
    } 
    public SortedHtmlTable(String dn,ALsession sess,Vector htmlV) {
        dispatchName = dn;
        session = sess;
        html = htmlV;
    }

    public void setHtml(Vector htmlV) {
        html = htmlV;
    }
    

    public void setColumns(String hdrs[]) {
        headings = new String[hdrs.length];
        for (int i = 0; i < hdrs.length; i++) {
        	if (sortable)
	            headings[i] = "<A HREF=\"" + session.getURL() + "?command="
	                + dispatchName + ".sortByColumn&col=" + i + "\" " + insertAttr("class", thLinkClass) + ">" + hdrs[i] + "</A>";
            else
            	headings[i] = hdrs[i];
        }
        // cols fixes the cell count of every row created afterwards, so set columns before adding
        // data.
        cols = hdrs.length;
    }
    
    /**
     * sets which columns in the table are to be tallied.
     * the totals are output in an extra row at the end of the table.
     * @param hdrsToTot true for each column to be totaled
     * @param dollarDisp display the totals as currency
     */
    public void setColumnsToTotal(boolean hdrsToTot[], boolean dollarDisp) {
    	dollarDisplay = dollarDisp;
    		colsToTotal = hdrsToTot;
    	hasrowtotals = false;
    	for (int i=0;i<colsToTotal.length;i++) {
    		if (colsToTotal[i]) {
    			hasrowtotals = true;
    			break;
    		}
    	}
    	// Earlier totals are dropped here, so call this before adding data.
    	coltotals = new fnumber[hdrsToTot.length];
    }
    
	public String[] getCommands() {
		return commands;
	}
	public String[] getAnonymousCommands() {
		return null;
	}
    public void clear() {
        // Totals, headings and column settings survive clear; only the row data and sort state are
        // reset.
        rows = null;
        lastRow = -1;
        lastCol = -1;
        sortCol = -1;
    }
    

    public void addData(String item) {
        addData(item, null,item);
    }

    public void addData(String item, String tdclass) {
        addData(item, tdclass, item);
    }
    /**
     *
     * @param item - string to display in the cell.
     * @param tdclass - css class of the cell, or null for the table's default.
     * @param key - string to sort on. not display.  often this would be passed as the item, but not always.
     */
    public void addData(String item,String tdclass, String key) {
        if (lastRow == -1) {
            rows = new SortedHtmlTableRow[1];
            rows[0] = new SortedHtmlTableRow(this, cols);
        } else if (lastCol == cols - 1) {
            // The array grows by one per row, copying every existing row each time.
            SortedHtmlTableRow[] nrows = new SortedHtmlTableRow[lastRow + 2];
            for (int i = 0; i < rows.length; i++)
                nrows[i] = rows[i];
            rows = nrows;
            rows[lastRow + 1] = new SortedHtmlTableRow(this, cols);
        }
        lastRow = rows.length - 1;
        lastCol = rows[lastRow].addData(item,tdclass,key);
    	// colsToTotal is indexed by the column just filled, so it must be at least as long as the
    	// column count.
    	if (colsToTotal != null && colsToTotal[lastCol]) {
    		
    			try {
    					if (coltotals[lastCol] == null) {
    						// Totals are created lazily on the first value, so a totaled column
    						// with no data has a null total.
    						coltotals[lastCol] = new fnumber(7,2,"colTotal","Col Total");
    						if (dollarDisplay)
    							coltotals[lastCol].getfieldinfo().setCurrency(true);
    					}
    					// Every item in a totaled column is parsed as a number; text that does not
    					// parse is reported and left out of the total.
    					coltotals[lastCol].add(new Double(item).doubleValue());
    			} catch (NumberFormatException nfe) {
    				session.reportException(nfe);
    			}
    	}
    	
    }
        
    /**
     * handles command from link who's href was sortByColumn&col=[n],
     * and the outputTable command.
     */

    public int handleHttp(String cmd, String pnams[], String pvals[][]) throws RemoteException{
        String CAP = cmd.toUpperCase();
        // Matching on the suffix lets the command carry this table's dispatch name prefix.
        if (CAP.endsWith(".SORTBYCOLUMN"))
            return sortTable(pnams,pvals);
        else if (CAP.endsWith(".OUTPUTTABLE")) 
        	return outputTable();
        html.addElement(getClass().getName() + " unsupported Command [" + cmd + "]");
        return 1;
    }
    /**
     * sorts on the column given by the "col" parameter and outputs the table.
     * @return the result of outputTable()
     */
    public int sortTable(String pnams[], String pvals[][]) {
        String sortString = ALServletHandlerObj.getParmVal("col",pnams, pvals);
        int oldSort = sortCol;
        
        try {
            sortCol = Integer.parseInt(sortString.trim());
        } catch (Exception e) {
        	return outputTable(); //send back the existing html.
        }
        // Clicking the same column again flips the direction; a new column always starts
        // ascending.
        if (oldSort != sortCol)
            sortAscending = true;
        else
            sortAscending = !sortAscending;
        
        // Rows compare through the shared sortCol and sortAscending, so both must be set before
        // this sort.
        Arrays.sort(rows); // the default sort for SortedHtmlTableRow is defined
        // to be the sortCol for the whole table, in which case it
        // just compares the table entries in that column.
        return outputTable();
    }

    // internally sort the table.
    // does not output anything.
    public void sort(int scol) {
        // A repeated sort on the same column sorts descending; it does not toggle like sortTable
        // does.
        if (scol != sortCol)
            sortAscending = true;
        else
            sortAscending = false;
        sortCol = scol;
        Arrays.sort(rows); // the default sort for SortedHtmlTableRow is defined
        // to be the sortCol for the whole table, in which case it
        // just compares the table entries in that column.
    }

    // should be called AFTER any sorting is done if a new sort order is
    // desired
    // (sortTable) will sort AND output.
    // outputTable does not sort. it only fills the "html" vector with
    // the current order of rows. For just a simple display without any
    // concerns for sorting use setColumns then addData then outputtable
    public int outputTable() {
        
        if (preTableHtml != null) {
        	for (int i=0;i<preTableHtml.size();i++)
        		html.addElement(preTableHtml.elementAt(i));
        }
        
        //table title stuff
        if (pretabletitle != null)
        	html.addElement(pretabletitle);
        
        html.addElement("<table " + insertAttr("border",border) + 
        				insertAttr("cellpadding",cellPadding) + 
        				insertAttr("cellspacing",cellSpacing)+
        				insertAttr("class",tableClass)+
        				insertAttr("id",tableID)+">");
              
        html.addElement("<tr valign=\"top\" " + insertAttr("class",trClass) + insertAttr("bgcolor",headerBGColor) + ">");
        for (int i = 0; i < cols; i++)
            html.addElement(
                "<th " + insertAttr("class", thClass) + ">" + headings[i] + "</th>");
        html.addElement("</tr>");
        // rows is null until data is added, so an empty table outputs no data rows.
        for (int i = 0; rows != null && i < rows.length; i++) {
            html.addElement(
                "<tr valign=\"top\" "+ insertAttr("class", trClass) + insertRowColor(i)+">");
            for (int j = 0; j < cols; j++) {
            	// A per-cell class overrides the table-wide td class for that cell only.
            	if (rows[i].tdClass[j] == null)
            		html.addElement("<td " + insertAttr("class", tdClass) + ">");
            	else {
            		html.addElement("<td " + insertAttr("class", rows[i].tdClass[j]) + ">");
            	}
                html.addElement(rows[i].html[j]);
                html.addElement("</td>");
            }
            html.addElement("</tr>");
        }
        
        if (hasrowtotals) {
        	// The totals row continues the odd/even colouring as if it were the row after the last
        	// data row.
        	html.addElement("<tr valign=\"top\" "+ insertAttr("class", trClass) + insertRowColor(rows == null ? 0 : rows.length)+">");
        	for (int i=0;i<coltotals.length;i++) {
        		// coltotals stays null for a totaled column that got no data, which then gets a
        		// blank cell.
        		if (colsToTotal[i] && coltotals[i] != null) 
        			html.addElement("<td " + insertAttr("class", tdClass) + ">"+coltotals[i].format()+"</td>");
        		else
        			//nonnumeric column total == blank cell & nonbreaking space.
        			html.addElement("<td " + insertAttr("class", tdClass) + ">&nbsp;</td>");
        	}
        	html.addElement("</tr>");
        }
        html.addElement("</table>");
        
        //  more table title stuff.
        if (posttabletitle != null)
        	html.addElement(posttabletitle);
        
        if (postTableHtml != null)
        	for (int i=0;i<postTableHtml.size();i++)
        		html.addElement(postTableHtml.elementAt(i));
        
        if (region != null) {
            try {
            	// A copy goes to the session because html is emptied straight after, so the region
            	// keeps its content.
            	Vector copyHtml = (Vector)html.clone();
                session.setRegionContent(region,copyHtml,persist);
            } catch (RemoteException re) {
                session.reportException(re);
            }
            // With a region set, the output only goes to the region and is not left in the shared
            // html vector.
            html.removeAllElements();
        }
        return 1;
    }
    
    private String insertAttr(String attrName,int val) {
    	// -1 means "not set", so the attribute is left out.
    	if (val == -1) 
    		return "";
    	else
    		return attrName + "=\"" + val +"\" ";
    }
    private String insertAttr(String attrName,String val) {
    	if (val == null) 
    		return "";
    	else
    		return attrName + "=\"" + val +"\" ";
    }
    
    private String insertRowColor(int row) {
    	// Row indices start at 0, so the first, third, ... rows use oddRowColor.
    	if (row % 2 == 0 && oddRowColor != null)
    		return "bgcolor=\""+oddRowColor+"\" ";
    	else if (row % 2 ==1 && evenRowColor != null)
    		return "bgcolor=\""+evenRowColor+"\" ";
    	else
    		return "";
    }
    public void setBorder(int val) {
    	border = val;
    }
    public int getBorder() {
        return border;
    }
    public void setCellPadding(int val) {
    	cellPadding = val;
    }
    public int getCellPadding() {
        return cellPadding;
    }
    public void setCellSpacing(int val) {
    	cellSpacing= val;
    }
    public int getCellSpacing() {
        return cellSpacing;
    }
    public void setThClass(String cls) {
    	thClass = cls;
    }
    public String getThClass() {
        return thClass;
    }
    public void setTrClass(String cls) {
    	trClass= cls;
    }
    public String getTrClass() {
        return trClass;
    }
    
    public void setTdClass(String cls) {
    	tdClass= cls;
    }
    public String getTdClass() {
        return tdClass;
    }

	public String getTableClass() {
		return tableClass;
	}

	public void setTableClass(String string) {
		tableClass = string;
	}

	public String getHeaderBGColor() {
		return headerBGColor;
	}

	public void setHeaderBGColor(String string) {
		headerBGColor = string;
	}

	public String getThLinkClass() {
		return thLinkClass;
	}

	public void setThLinkClass(String string) {
		thLinkClass = string;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String string) {
		region = string;
	}

	public boolean isPersist() {
		return persist;
	}

	public void setPersist(boolean b) {
		persist = b;
	}

	public void setPretabletitle(String string) {
		pretabletitle = string;
	}

	public String getPosttabletitle() {
		return posttabletitle;
	}

	public String getPretabletitle() {
		return pretabletitle;
	}
	
	public void setPosttabletitle(String string) {
		posttabletitle = string;
	}

	public String getTableID() {
		return tableID;
	}

	public void setTableID(String string) {
		tableID = string;
	}

	public String getEvenRowColor() {
		return evenRowColor;
	}

	public String getOddRowColor() {
		return oddRowColor;
	}

	public void setEvenRowColor(String string) {
		evenRowColor = string;
	}

	public void setOddRowColor(String string) {
		oddRowColor = string;
	}

	public Vector getPostTableHtml() {
		return postTableHtml;
	}

	public Vector getPreTableHtml() {
		return preTableHtml;
	}

	// html output after the table and its post table title.
	public void setPostTableHtml(Vector v) {
		postTableHtml = v;
	}

	// html output first thing, before the table title and the table.
	public void setPreTableHtml(Vector v) {
		preTableHtml = v;
	}

	public boolean isSortable() {
		return sortable;
	}

	public void setSortable(boolean b) {
		sortable = b;
	}

}
