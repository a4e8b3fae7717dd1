/*
 * Buffers an HTML table of headers, cells, per-cell inline styles and per-row CSS classes, then
 * writes it in one pass to a PrintWriter. Callers add headers, add cells with addColumn (the
 * newrow flag starts a row), call setNextRowClass before a row's first cell, and set width,
 * sorting or hiding before output. Output writes a style block and the table, widening the last
 * cell of short rows to fill the widest row. When sorting is allowed it also writes a script that
 * reorders body rows when a header is clicked.
 */
package com.galnozo.fpjava.ui.web;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Data table with some javascript to format and sort it, doesn't depend on external libraries
 */
public class UIservletStatusTable {
	/**
	 * Largest column count seen so far across the header row and every data row; output uses it to
	 * compute colspan so each row spans the full table width.
	 */
	int maxcol=0;
	ArrayList<String> headers;
	/**
	 * data, dataStyle and dataRowClass are parallel lists indexed by row; they are created
	 * together and each new row adds one entry to all three so indices stay aligned.
	 */
	ArrayList<ArrayList<String>> data;
	ArrayList<String> currentRow;
	ArrayList<ArrayList<String>> dataStyle;
	ArrayList<String> currentStyle;
	PrintWriter pw;
	/**
	 * Null means no width attribute is written; setWidthPix stores a bare number and
	 * setWidthPercent appends a percent sign.
	 */
	private String width="100%";
	private boolean bAllowSorting=false;
	ArrayList<String> dataRowClass;
	/**
	 * Pending class for the next row to be started; it is consumed and reset to null when that row
	 * begins, so it applies to one row only.
	 */
	private String currRowClass=null;
	/**
	 * When true the table is written with display none and visibility hidden.
	 */
	private boolean bHidden;
	
	public UIservletStatusTable(PrintWriter pwx) {
		this(pwx, false);
	}
	
	public UIservletStatusTable(PrintWriter pwx, boolean hidden) {
		pw=pwx;
		bHidden = hidden;
	}
	
	/**
	 * Headers also raise maxcol, so a header row longer than every data row makes the data rows'
	 * last cells span the extra columns.
	 */
	public void addHeader(String heading) {
		if (headers==null) headers=new ArrayList<String>();
		headers.add(heading);
		if (headers.size()>maxcol) maxcol=headers.size();
	}
	
	public void addColumn(String val) {
		addColumn(false,val,false);
	}
	public void addColumn(String val,boolean strong) {
		addColumn(false,val,strong);
	}
	public void addColumn(String val,String style) {
		addColumn(false,val,style);
	}
	/**
	 * Strong maps to a bold style string; otherwise the style stays null and the cell is written
	 * without a span wrapper.
	 */
	public void addColumn(boolean newrow,String val,boolean strong) {
		String style=null;
		if (strong) style="font-weight: bold;";
		addColumn(newrow,val,style);
	}
	
	/**
	 * The very first cell always starts a row, even with newrow false, because currentRow and the
	 * lists do not exist until then.
	 */
	public void addColumn(boolean newrow,String val,String style) {
		if (data==null) {
			newrow=true;
			data=new ArrayList<ArrayList<String>>();
			dataStyle=new ArrayList<ArrayList<String>>();
			dataRowClass=new ArrayList<String>();
		}
		if (newrow) {
			currentRow=new ArrayList<String>();
			data.add(currentRow);
			currentStyle=new ArrayList<String>();
			dataStyle.add(currentStyle);
			// Stores the pending class for this row, or null when none was set.
			dataRowClass.add(currRowClass);
			currRowClass=null;
		}
		currentRow.add(val);
		currentStyle.add(style);
		if (currentRow.size()>maxcol) maxcol=currentRow.size();
	}
	
	public void addColumn(boolean newrow,String val) { addColumn(newrow,val,false); }
	
	/**
	 * Must be called before the addColumn that starts the row, for example
	 * setNextRowClass("inrequest r") then addColumn(true, "x").
	 */
	public void setNextRowClass(String nCls) {
		currRowClass=nCls;
	}
	
	/// output immediately to print writer
	public void output() {
		printStyles();
		String wd="";
		// For example setWidthPix(600) writes width="600" and setWidthPercent(50) writes
		// width="50%".
		if (width != null) wd = "width=\"" + width + "\"";
		String cls = " class=\"UIservletStatusTable";
		if (bAllowSorting) cls += " sortable";
		cls += "\"";
		String hide = "";
		if (bHidden) hide = " style=\"display: none; visibility: hidden;\"";
		pw.println("<table " + wd + cls + hide + ">");
		pw.println("<thead>");
		if (headers != null) {
			pw.println("<tr valign=\"top\">");
			for (int i=0; i<headers.size(); i++) {
				String colSpan = "";
				// Only the last header may span. With 3 headers and maxcol 5, the header at index
				// 2 gets colspan 3, covering the columns to the right.
				if (i==headers.size()-1 && i < maxcol - 1) colSpan = " colspan=\"" + (maxcol - i) + "\" ";
				pw.println("<th" + colSpan + ">" + headers.get(i) +"</th>");
			}
			pw.println("</tr>");
		}
		pw.println("</thead><tbody>");
		if (data != null) {
			for (int i=0; i<data.size(); i++) {
				currentRow=data.get(i);
				currentStyle=dataStyle.get(i);
				// The class stored when the row was started is written on the tr element.
				if (dataRowClass.get(i) != null) pw.println("<tr class=\"" + dataRowClass.get(i) + "\">");
				else pw.println("<tr>");
				for (int j=0; j<currentRow.size(); j++) {
					String colSpan="";
					// Same rule for cells: a 2-cell row with maxcol 4 gives its cell at index 1
					// colspan 3.
					if (j==currentRow.size()-1 && j < maxcol - 1) colSpan = " colspan=\"" + (maxcol - j) + "\" ";
					String val=currentRow.get(j);
					// A non-null style wraps the value in a span; the value itself is written as
					// given.
					if (currentStyle != null && currentStyle.get(j) != null) {
						val="<span style=\"" + currentStyle.get(j) + "\">" + val + "</span>";
					}
					pw.println("<td" + colSpan + ">" + val +"</td>");
				}
				pw.println("</tr>");
			}
		}
		pw.println("</tbody>");
		pw.println("</table>");
		pw.println("<hr size=\"1\" noshade />");
		// The script is written after the table so its header query finds this table's header
		// cells.
		printSortScript();
	}

	public void setWidthPix(int pix) {
		width = pix + "";
	}
	
	public void setWidthPercent(int percent) {
		width = percent + "%";
	}
	
	public void clearWidth() { width = null; }
	
	public void setAllowSorting(boolean as) {
		bAllowSorting=as;
	}
	
	private void printStyles() {
		pw.println("<style>");
		pw.println("	.UIservletStatusTable {");
		pw.println("		border: none;");
		pw.println("		border-spacing: 0;");
		pw.println("		border-collapse: collapse;");
		pw.println("	}");
		pw.println("	.UIservletStatusTable td { padding: 2px; font-size: 11px; }");
		pw.println("	.UIservletStatusTable tr:nth-child(even) { background-color: #eaeaea; }");
		// These row selectors match classes set through setNextRowClass; combined classes such as
		// "inrequest y" pick the more specific colour.
		pw.println("	.UIservletStatusTable tr.async { background-color: #e155bc; }");
		pw.println("	.UIservletStatusTable tr.inrequest { background-color: rgba(103,207,120,0.75); }");
		pw.println("	.UIservletStatusTable tr.inrequest.y { background-color: rgba(255,255,120,0.75); }");
		pw.println("	.UIservletStatusTable tr.inrequest.o { background-color: rgba(255,207,120,0.75); }");
		pw.println("	.UIservletStatusTable tr.inrequest.r { background-color: rgba(255,120,120,0.75) }");
		if (bAllowSorting) pw.println("	.UIservletStatusTable.sortable th:hover {text-decoration:underline; cursor:pointer;}");
		pw.println("</style>");
	}
	
	private void printSortScript() {
		// Writes nothing unless sorting is allowed, which is also the only case in which output
		// adds the sortable class the script looks for.
		if (!bAllowSorting) return;
		pw.println("<script>");
		pw.println("class SortHandler {");
		pw.println("	/**");
		pw.println("	 * When applied as an event handler to a <th> element in a table,");
		pw.println("	 * sorts the table. Toggles between ascending and descending sort");
		pw.println("	 * @param {Boolean} sortAscending true if initial sort should be ascending, false if not");
		pw.println("	 * @returns {Function} A n event handler meant to be on a <th> element on a table");
		pw.println("	 */");
		// Returning the bound handler from the constructor makes new SortHandler(true) evaluate to
		// a function usable with addEventListener; each header gets its own instance, so the
		// direction toggles per header.
		pw.println("	constructor(sortAscending) {");
		pw.println("		this.sortAscending = sortAscending;");
		pw.println("		this.columnIndex = 0;");
		pw.println("		return this._eventHandler.bind(this);");
		pw.println("	}");
		pw.println("	/**");
		pw.println("	 * When this is triggered, sort the table it was triggered on.");
		pw.println("	 */");
		pw.println("	_eventHandler(event) {");
		// The comparer orders rows descending, and reverse runs when the flag is false. On the
		// first click true becomes false, so the cells 2 and 10 compare as 10 - 2 = 8, giving [10,
		// 2], and the reverse gives ascending [2, 10].
		pw.println("		this.sortAscending = !this.sortAscending;");
		pw.println("		this.columnIndex = Array.from(event.target.parentNode.children).indexOf(event.target);");
		pw.println("		");
		pw.println("		let table = event.target.closest('table').querySelector('tbody');");
		pw.println("		let bodyRows = table.querySelectorAll('tr');");
		pw.println("		let sortedRows = Array.from(bodyRows).sort(this._comparer.bind(this));");
		pw.println("		if (!this.sortAscending) {");
		pw.println("			sortedRows.reverse();");
		pw.println("		}");
		pw.println("		sortedRows.forEach(tr => {");
		// Appending a row that is already in the tbody moves it, so the rows are reordered in
		// place.
		pw.println("			table.appendChild(tr);");
		pw.println("		});");
		pw.println("	}");
		pw.println("	/**");
		pw.println("	 * A custom compare function for Array.sort.");
		pw.println("	 */");
		pw.println("		/**");
		pw.println("		 * A custom compare function for Array.sort.");
		pw.println("		 */");
		pw.println("		_comparer(row1, row2) {");
		pw.println("			let cell1 = row1.children[this.columnIndex].textContent;");
		pw.println("			let cell2 = row2.children[this.columnIndex].textContent;");
		// Checks run in order: a pair with an empty cell is handled first, then date, dotted
		// digits, plain integer, and finally locale text comparison.
		pw.println("			let isNull = cell1 === '' || cell2 === '';");
		pw.println("			let isDate = !isNaN(Date.parse(cell1)) && !isNaN(Date.parse(cell2));");
		pw.println("			let isIP = /^[\\d\\.]+$/.test(cell1) && /^[\\d\\.]+$/.test(cell2);");
		pw.println("			let isInt = /^\\d+$/.test(cell1) && /^\\d+$/.test(cell2);");
		pw.println("			if (!isNull) {");
		pw.println("				if (isDate) {");
		pw.println("					return Date.parse(cell2) - Date.parse(cell1);");
		pw.println("				} else if (isIP) {");
		pw.println("					return this._getVersionSortVal(cell2).localeCompare(this._getVersionSortVal(cell1));");
		pw.println("				} else if (isInt) {");
		pw.println("					return parseInt(cell2) - parseInt(cell1);");
		pw.println("				} else {");
		pw.println("					return cell2.localeCompare(cell1);");
		pw.println("				}");
		pw.println("			} else {");
		pw.println("				// Null values should be at the bottom in ascending (default) order");
		pw.println("				if (!cell1) return -1;");
		pw.println("				else return 1;");
		pw.println("			}");
		pw.println("		}");
		pw.println("		// Allows _comparer to sort IP addresses properly");
		pw.println("		// (e.g. 1.2.3.4 and 10.20.30.40 will sort as expected because");
		pw.println("		//	instead we sort strings 000001.000002.000003.000004 and 000010.000020.000030.000040)");
		pw.println("		// Searches for a number within the text. First one it finds is parsed as a IP address.");
		pw.println("		_getVersionSortVal(val) {");
		pw.println("			// split on spaces to find a number somewhere. First number found in string is used");
		pw.println("			var versionOut = '';");
		pw.println("			var possibleVersionNums = val.split(' ');");
		pw.println("			possibleVersionNums = possibleVersionNums.filter(function(str) {");
		pw.println("				return !isNaN(parseInt(str)); // find something with a number in it.");
		pw.println("			});");
		pw.println("			if (possibleVersionNums.length > 0) {");
		pw.println("				versionOut = possibleVersionNums[0];");
		pw.println("			}");
		pw.println("			// Split on IP separator (period) and pad each part with 0s so it will sort correctly");
		pw.println("			versionOut = versionOut.split('.');");
		pw.println("			for (var i2 = 0; i2 < versionOut.length; i2++) {");
		pw.println("				versionOut[i2] = versionOut[i2].padStart(6, '0');");
		pw.println("			}");
		pw.println("			return versionOut.join('');");
		pw.println("		}");
		pw.println("	}");
		pw.println("");
		// Handlers are attached to every header cell of every sortable table present in the
		// document when the script runs.
		pw.println("let tableHeaders = document.querySelectorAll('.UIservletStatusTable.sortable th');");
		pw.println("tableHeaders.forEach(function(tableHeader) {");
		pw.println("	tableHeader.addEventListener('click', new SortHandler(true));");
		pw.println("});");
		pw.println("</script>");
	}
}
