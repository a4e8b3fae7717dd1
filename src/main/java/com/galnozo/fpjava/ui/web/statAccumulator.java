package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.al.fnumber;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Collects the statistics stored as property files named
 * <i>date</i>_<i>hour</i> in a statistics log directory.
 */

class statAccumulator {

    String[] columns = new String[0],dateTimes = new String[0];
    Hashtable values = new Hashtable(); // date_time + statistic name => value 
    fnumber form2 = new fnumber(2);


    
	void accumStats(String date, int time, String statLogDir) {
	    form2.load(time);
		// The hour is padded to two digits, so hour 7 gives "date_07".
		String dt = date+"_"+form2.toString().replace(' ','0');
		String filename = statLogDir + "/" + dt;
		Properties props = null;
		try { FileInputStream inp = new FileInputStream(filename);
		    props = new Properties();
		    props.load(inp); 
		    inp.close(); 
		} catch (Exception e) {
		}
		// A missing or unreadable hourly file is skipped silently and adds no row.
		if (props == null) return;
		dateTimes = addToList(dateTimes, dt);
		Enumeration propNames = props.propertyNames();
		String name;
		while (propNames.hasMoreElements()) {
		    name = (String)propNames.nextElement();
		    columns = addToList(columns, name);
		    // The key joins the date-hour and the statistic name with no separator.
		    values.put(dt+name, props.get(name));
		}
	    
	}//accumStats(String,int,String)
	// Returns the sorted list with the item inserted, unless it is already present
	String[] addToList(String[] oldlist, String item) {
	    String[] newlist;
	    for (int index = 0; index < oldlist.length; index++) {
                if (oldlist[index].equals(item)) return oldlist;
                else if (item.compareTo(oldlist[index]) < 0) {     // insert a new one
                    newlist = new String[oldlist.length+1];
                    for (int i = 0; i < index; i++) {
                        newlist[i] = oldlist[i];
                    }
                    newlist[index] = item;
                    for (int i = index+1; i < newlist.length; i++) {
                        newlist[i] = oldlist[i-1];
                    }
                    return newlist;
                }
            }
	    newlist = new String[oldlist.length + 1];
	    for (int i = 0; i < oldlist.length; i++) newlist[i] = oldlist[i];
	    newlist[oldlist.length] = item;
	    return newlist;
	}//addToList(String[],String)
	
	// Writes the collected statistics as CSV: one column per statistic, one row per date_hour
	void output(java.io.PrintWriter out) {
	    out.print("date_hour");
	    for (int c = 0; c < columns.length; c++) out.print("," + columns[c]);
	    out.println();
	    for (int r = 0; r < dateTimes.length; r++) {
	        out.print(dateTimes[r]);
	        for (int c = 0; c < columns.length; c++) {
	            Object value = values.get(dateTimes[r]+columns[c]);
	            out.print("," + (value == null ? "" : value));
	        }
	        out.println();
	    }
	    out.flush();
	}//output(PrintWriter)
	
}//class statAccumulator
