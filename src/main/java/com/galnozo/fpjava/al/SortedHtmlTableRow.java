/*
 * Holds one row's display cells, sort keys and per-cell CSS classes, filled left to right;
 * ordering reads the owning table's sortCol and sortAscending, so Arrays.sort on the table's rows
 * follows that table's current sort setting.
 */
package com.galnozo.fpjava.al;

public class SortedHtmlTableRow implements Comparable {
    String[] html;
    String[] sortKey;
    String[] tdClass;
    SortedHtmlTable table;
    int lastFill = -1;
    
    public SortedHtmlTableRow(SortedHtmlTable tbl,int cols) {
        html = new String[cols];
        sortKey = new String[cols];
        tdClass= new String[cols];
        table = tbl;
    }
    
    /**
     * Each call fills the next cell and returns its index; a call beyond cols cells throws
     * ArrayIndexOutOfBoundsException.
     */
    public int addData(String item,String tdclass,String key) {
        lastFill++;
        html[lastFill] = item;
        sortKey[lastFill] = key;
        tdClass[lastFill] = tdclass;
        return lastFill;
    }
    
    public String getSortVal() {
        // A null key sorts as the empty string, so keyless cells come first when ascending.
        String retval = sortKey[table.sortCol]; 
        if (retval == null)
            return "";
        else
            return retval;
    }

    public int compareTo(SortedHtmlTableRow tr) {
        if (table.sortAscending)
            return getSortVal().compareTo(tr.getSortVal());
        else
            return (getSortVal().compareTo(tr.getSortVal()) * -1);
    }
    
    public int compareTo(Object o) {
        if (o instanceof SortedHtmlTableRow)
            return compareTo((SortedHtmlTableRow) o);
        throw new ClassCastException("Cannot Make Comparison to "+o.getClass().getName());
    }
}
