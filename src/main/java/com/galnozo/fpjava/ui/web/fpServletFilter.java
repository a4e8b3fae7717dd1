/*
 * Rewrites relative ../CSS and ../IMAGES references in HTML into absolute URLs on the given host
 * and port, then hands the result to the next chained filter if one was added. The protocol is
 * HTTPS when the controller reports SSL, HTTP otherwise.
 */
package com.galnozo.fpjava.ui.web;

import java.util.Enumeration;
import java.util.Vector;

public class fpServletFilter implements htmlFilter {

    private htmlFilter nextfilter;
    
    private String hostaddr,port;
    private HttpUIcontroller httpcon;
    
    public fpServletFilter(String host,String prt,HttpUIcontroller con){
        hostaddr=host;
        port=prt;
        httpcon=con;
    }
     
     public Vector filter(Vector inp) {
		Vector retval = new Vector();
		Enumeration inpEnum=inp.elements();
		
        while(inpEnum.hasMoreElements()){
            // Every element must be a String; any other object fails the cast.
            retval.addElement(filterString((String)inpEnum.nextElement()));
        }
	    
	    if(nextfilter==null)
	        { return retval;}
		else 
		{ return nextfilter.filter(retval);}
	}
     
     public String filter(String inp){
        if (nextfilter==null)
            { return filterString(inp); }
        else
            { return nextfilter.filter(filterString(inp)); }
     }
     
     
     private String filterString(String inString) {
        String outString=inString;
        int offs = 0;
     
        String protocol="HTTP";
        if(httpcon.getSsl())
            protocol="HTTPS";
        
        
        offs=0;
        while(true){
	        String tmp = outString.toUpperCase();
	        int mark = tmp.indexOf("../CSS",offs);
	        if(mark==-1) 
	            break;
	        offs=mark;
            outString=outString.substring(0,mark) + protocol + "://" + hostaddr + port + outString.substring(mark+2,outString.length());
	    }

	    offs=0;
        while(true){
	        String tmp = outString.toUpperCase();
	        int mark = tmp.indexOf("../IMAGES",offs);
	        if(mark==-1) 
	            break;
	        offs=mark;
            outString=outString.substring(0,mark) + protocol + "://" + hostaddr + port + outString.substring(mark+2,outString.length());
	    }
	
		return outString;
     }
     
     
    /**
     * Appends the stage at the end of the chain by recursing through each existing stage.
     */
    public void addFilter(htmlFilter newstage){
    	if (nextfilter==null)
        {
    		nextfilter=newstage;
        }
        else
        {
            nextfilter.addFilter(newstage);
        }
    }
    
}
// fpServletFilter
