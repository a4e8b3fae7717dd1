/*
 * Assembles rows of cells into an HTML table element, optionally preceded by a title row. The
 * addRow overloads, addHeader and add wrap strings, numbers, field lists, single cells or nested
 * tables into RenderableRow objects, and every path ends in addRow(RenderableRow). toHtml writes
 * the table attributes that are set, then a centred heading row when a title exists, then each row
 * in order.
 */
package com.galnozo.fpjava.ui;

import com.galnozo.fpjava.al.field;
import com.galnozo.fpjava.al.fieldlist;

import java.util.ArrayList;
import java.util.List;

public class RenderableTable implements Renderable{

	/**
	 * Widest row added so far, kept by addRow(RenderableRow); the title row uses getLargestRowSize
	 * instead.
	 */
	private int maxCols = 0;
	private ArrayList<RenderableRow> rows;
	private int width;
	private int height;
	private int border;
	private String bgColor;
	private boolean widthPercent;
	private boolean heightPercent;
	private String title; 
	private String cssClass;
	private int cellSpacing;
	private int cellPadding;
	private String align;
	
	public RenderableTable() {
		initAll();
	}

	public RenderableTable(int border) {
		initAll();
		this.border = border;
	}
	public RenderableTable(String cssClass) {
		initAll();
		this.cssClass = cssClass;
	}

	public RenderableTable(String title, int width, boolean widthPercent,
			int border) {
		initAll();
		this.title = title;
		this.width = width;
		this.widthPercent = widthPercent;
		this.border = border;
	}

	public RenderableTable(String css, int cellSpacing, int cellPadding) {
		initAll();
		this.cssClass = css;
		this.cellSpacing = cellSpacing;
		this.cellPadding = cellPadding;
	}
	
	public RenderableTable(String title, String[] header, int border) {
		initAll();
		this.title = title;
		this.border = border;
		this.addHeader(header);
	}


	/**
	 * Unlike the other constructors, this one does not call initAll, so cssClass stays null and
	 * cellSpacing and cellPadding stay 0; toHtml checks cssClass for null and omits it.
	 */
	public RenderableTable(String title, int width, boolean widthPercent,
			int height, boolean heightPercent, String align, int border,
			String bgColor) {
		this.title = title;
		this.align = align;
		this.width = width;
		this.widthPercent = widthPercent;
		this.height = height;
		this.heightPercent = heightPercent;
		this.border= border;
		this.bgColor = bgColor;
		rows = new ArrayList<RenderableRow>();
		
	}

	public void add(Renderable r) {
		// A nested table becomes a one-cell row whose cell renders the whole table, and any other
		// Renderable, such as a button, adds nothing.
		if (r instanceof RenderableTable) {
			RenderableTable table = (RenderableTable)r;
			RenderableRow row = new RenderableRow();
			row.addCell(new RenderableCell(table));
			this.add(row);
		} else if (r instanceof RenderableRow) {
			this.addRow((RenderableRow)r);
		} else if (r instanceof RenderableCell) {
			RenderableRow row = new RenderableRow();
			row.addCell((RenderableCell)r);
			this.addRow(row);
		}
	}
	
	public RenderableRow addHeader(String[] values) {
		RenderableRow row = new RenderableRow();
		// A null array adds nothing and returns an empty row that is not attached to the table.
		if (values != null) {
			for (String value : values) {
				// Colspan 0 and an empty alignment mean the cell writes neither attribute.
				row.addCell(new RenderableCell(value, true, false, false, 0,""));
			}
			this.addRow(row);
			return row;
		}
		return row;
	}
	
	public RenderableRow addRow(List<String> values) {
		return addRow(values.toArray(new String[0]));
	}
	public RenderableRow addRow(String value) {
		return this.addRow(new String[]{value});
	}
	public RenderableRow addRow(int[] values) {
		String[] strVals = new String[values.length];
		int count = 0;
		// Converts each int with Integer.toString, e.g. {3, 14} becomes the cells "3" and "14".
		for (int v : values) {
			strVals[count] = Integer.toString(v);
			count ++;
		}
        return this.addRow(strVals);
	}
	public RenderableRow addRow(fieldlist fl1) {
		RenderableRow row = new RenderableRow();
		// Each cell holds the text f.format() returns, in the order getfields yields the fields.
		for (field f : fl1.getfields()) {
			row.addCell(new RenderableCell(f.format(),false, false, false, 0, ""));
		}
		this.addRow(row);
		return row;
	}
	public RenderableRow addRow(RenderableRow row) {
		rows.add(row);
		// Keeps the largest row size seen, e.g. rows of 2, then 5, then 3 cells leave it at 5.
		if (row.size() > maxCols) {
			maxCols = row.size();
		}
		return row;
	}

	public RenderableRow addRow(String[] values) {
		RenderableRow row = new RenderableRow();
		for (String value : values) {
			row.addCell(new RenderableCell(value,false, false, false, 0,""));
		}
		this.addRow(row);
		return row;
	}
	
	public void addTitle(String title) {
		this.title = title;
	}
	
	private int getLargestRowSize() {
		int size = 0;
		for (RenderableRow r : rows) {
			if (r.size() > size) {
				size = r.size();
			}
		}
		return size;
	}
	/**
	 * The heading cell's colspan is the widest row, so a title over rows of 4 cells spans 4
	 * columns; with no rows the colspan is 0 and is omitted.
	 */
	private String getTitle() {
		RenderableRow r = new RenderableRow();
		r.addCell(new RenderableCell(title, true, false, false, 
				getLargestRowSize(),
				"center"));
		return r.toHtml();
	}
	private void initAll() {
		this.title = null;
		this.width = 0;
		this.widthPercent = false;
		this.height = 0;
		this.heightPercent = true;
		this.border = 0;
		this.bgColor = "";
		maxCols = 0;
		rows = new ArrayList<RenderableRow>();			
		this.cssClass = "";		
		this.cellSpacing = 0;
		this.cellPadding = 0;
	}

	public String toHtml() {
		StringBuffer html = new StringBuffer();
		html.append("\n\t<table");
		if (border > 0) {
			html.append(" border='" + border + "'");
		}
		if (cssClass != null && cssClass.length() > 0) {
			html.append(" class=\"" + cssClass + "\"");
		}
		if (align != null && align.length() > 0) {
			html.append(" align='" + align + "'");
		}
		if (width > 0) {
			html.append(" width='" + width);
			if (widthPercent) {
				html.append("%");
			}
			html.append("'");
		}
		if (height > 0) {
			html.append(" height='" + height);
			if (heightPercent) {
				html.append("%");
			}
			html.append("'");
		}
		if (bgColor != null && !bgColor.equals("")) {
			html.append(" bgcolor='");
			// A leading # is added when missing, so "ff0000" and "#ff0000" render the same.
			if (!bgColor.startsWith("#")) {
			    html.append("#");
			}
			html.append(bgColor+"'");
		}
		if (cellSpacing > 0) {
			html.append(" cellspacing='");
			html.append(cellSpacing);
			html.append("'");
		}

		if (cellPadding > 0) {
			html.append(" cellpadding='");
			html.append(cellPadding);
			html.append("'");
		}
		
		html.append(">");
		// The title row is built at render time, so it spans the widest row present when toHtml
		// runs.
		if (title != null) {
			html.append(getTitle());
		}
		for (RenderableRow row : rows) {
			html.append(row.toHtml());
		}
		html.append("\n\t</table>\n");
		return html.toString();
	}
	public String getCssClass() {
		return cssClass;
	}
	public void setCssClass(String cssClass) {
		this.cssClass = cssClass;
	}

}
