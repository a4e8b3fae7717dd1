package com.galnozo.fpjava.ui.web;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Properties;

/**
 * Provides a display of current output of the UPTIME program 
 * in an HTML table. A <i>UptimeStatusAgent</i> initially is 
 * constructed by specifying a properties file which can point 
 * to multiple output files. The format of one entry in the
 * property file is:
 * <br>
 * <tt>
 * <i>filepath</i>=<i>description</i>
 * </tt>
 * <br>
 * Only one property file is processed.
 */

public class UptimeStatusAgent implements ServletHandlerStatusAgent {

    private String[] fileNames;
	private String[] descriptions;
	private String[] uptimeOutputs;
	private double[] currentLoads;
	
	private static UptimeStatusAgent instance;
	/**
	 * Returns the most recently constructed UptimeStatusAgent,
	 * or null if none has been constructed.
	 */
	public static UptimeStatusAgent getInstance() {
	    return instance;
	}
	
	
	/**
	 * Construct the UptimeStatusAgent. Parameterize with a String
	 * property file which points to the file(s) to be displayed
	 * on the admin/status page.
	 */
	public UptimeStatusAgent(Object propFile) {
	    // Lets the agent be built from an untyped argument; any value other than a String throws
	    // ClassCastException.
	    this((String)propFile);
	    }
	    
	public UptimeStatusAgent(String propFile) {
		Properties props = new Properties();
		try {
		    props.load(new FileInputStream(propFile));
		    } 
		catch (IOException ioe) { 
		    ioe.printStackTrace(); 
		    }
		// If the file cannot be read, props stays empty and status() reports an initialization
		// error.
		int count = props.size();
		Iterator keys = props.keySet().iterator();
		fileNames = new String[count]; 
		descriptions = new String[count];
		for (int i = 0; i < count; i++) {
		    fileNames[i] = (String)keys.next();
		    descriptions[i] = props.getProperty(fileNames[i]);
		}
		instance = this;
	}//UptimeStatusAgent(String)
	

	/**
	 * Presents the html to show UPTIME output.
	 */
	public void status(java.io.PrintWriter out) {
		UIservletStatusTable table = new UIservletStatusTable(out);
		table.addHeader("UPTIME Statistics");
		if (fileNames.length != 0) {
		    update();
		    for (int i = 0; i < fileNames.length; i++) {
			table.addColumn(true, descriptions[i]);
			table.addColumn(uptimeOutputs[i]);
			table.addColumn(currentLoads[i]+"", true);
		    }
		}
		else table.addColumn(true, "INITIALIZATION ERROR");
		table.output();
	}//status(PrintWriter)
	/**
	 * Do nothing.
	 */
	public void logStatus (java.util.Properties prop) {}
	
	
	
	
	
	
	private synchronized void update() {
	    uptimeOutputs = new String[fileNames.length];
	    currentLoads = new double[fileNames.length];
	    for (int i = 0; i < fileNames.length; i++) {
		// This message stays in place when the file cannot be opened; a later failure while
		// parsing leaves the line read and a load of 0.
		uptimeOutputs[i] = "ERROR READING UPTIME LOG FILE";
		try { 
		    BufferedReader reader = new BufferedReader(new InputStreamReader( new FileInputStream(fileNames[i])));
		    uptimeOutputs[i] = reader.readLine();
		    reader.close();
		    // Takes the first load value after "e:" (as in "load average:"), up to the next comma.
		    int colonIndex = uptimeOutputs[i].indexOf("e:");
		    int commaIndex = uptimeOutputs[i].indexOf(',',colonIndex);
		    System.out.println("UPTIME:"+uptimeOutputs[i]+" "+colonIndex+" "+commaIndex+" "+uptimeOutputs[i].substring(colonIndex+2, commaIndex).trim());
		    currentLoads[i] = Double.parseDouble(uptimeOutputs[i].substring(colonIndex+2, commaIndex).trim());
		    }
		catch (Exception e) { e.printStackTrace(); }
	    }
	}//update()
	
	
	
	
	
	
	
	
	/**
	 * Accesses the current maximum value of the average load among all
	 * the load values in the uptime output.
	 */
	public double getCurrentLoad() {
		// Starting at 0.0 means an agent with no files, or only unreadable ones, reports a load of
		// 0.
		double maxLoad = 0.0;
	    update();
	    for (int i = 0; i < currentLoads.length; i++) {
		if (currentLoads[i] > maxLoad) maxLoad = currentLoads[i];
	    }
	    return maxLoad;
	}//getCurrentLoad()
	
	
}//class UptimeStatusAgent
