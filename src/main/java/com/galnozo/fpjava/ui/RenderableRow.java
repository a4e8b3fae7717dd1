/*
 * Collects cells into one table row and renders them in insertion order between tr tags, with
 * property setters that forward to one cell or to all of them.
 */
package com.galnozo.fpjava.ui;

import java.util.ArrayList;
import java.util.List;

public class RenderableRow implements Renderable{

	ArrayList<RenderableCell> row;
	/**
	 * Counts the cells added through addCell and addCells; size() returns this counter rather than
	 * the list's own size.
	 */
	private int size = 0;
	public RenderableRow() {
		row = new ArrayList<RenderableCell>();
	}
	
	public void addCell(RenderableCell cell) {
		row.add(cell);
		size++;
	}
	
	public void addCells(List<RenderableCell> cell) {
		for (RenderableCell c : cell) row.add(c);
		size += cell.size();
	}
	
	public void addRow(List<String> row) {
		this.addRow(row.toArray(new String[0]));
	}
	
	public void addRow(String[] row) {
		for (String s : row) this.addCell(new RenderableCell(s));
	}
	public int size() {
		return size;
	}

	public String toHtml() {
		StringBuffer html = new StringBuffer();
		html.append("\n\t\t<tr>");
		for (RenderableCell cell : row) {
			html.append(cell.toHtml());
		}
		html.append("\n\t\t</tr>");
		return html.toString();
	}

	public void setProperty(int prop, String val) {
		for (int i=0;i<row.size();i++) {
			row.get(i).setProperty(prop, val);
		}
		
	}

	/**
	 * position is a zero-based index; out of range, ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public void setProperty(int position, int prop, String val) {
		row.get(position).setProperty(prop, val);		
	}
}
