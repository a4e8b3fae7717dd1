package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.WorkName;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.ui.Renderable;
import com.galnozo.fpjava.ui.UIsession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
 * Implements a simple URL encoding filter for FPJava web-enabled applications. Since FPJava 
 * applications pass command names and args via the query string in the URL, this filter
 * replaces the query string of every application URL with an encoded command value.
 * 
 * Note that it may be necessary to apply other filters to use this URL encoding filter. In 
 * order to facilitate this, the user may construct other filters and use addFilter() to 
 * incorporate them in the filter chain.   
 * 
 */

public class URLEncodingFilter implements htmlFilter {
	
	protected UIsession session;
	private String URL;
	private htmlFilter nextFilter;
	private Hashtable encToUrl;
	private Hashtable urlToEnc;
	private int urlLen;
	private int changeCount;
	protected static final String ender = "||";
	private static final SimpleDateFormat df = new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss.SSS");
	
	
	
	public URLEncodingFilter(UIsession in_UIsession) {
		super();
		this.session = in_UIsession;
		// The prefix is upper-cased once here because filterString matches it against an
		// upper-cased copy of each line; urlLen is its length, used to find where the query string
		// starts.
		this.URL = "://" + session.getHostAddress() + session.getPort() + "/" + session.getZone() + "/" + session.getAlias() + "?";
		this.URL = this.URL.toUpperCase();
		this.urlLen = URL.length();
		this.encToUrl = new Hashtable();
		this.urlToEnc = new Hashtable();
		
	}
		
	
	
	public String toString() {
		return (getClass().getName() + " " + hashCode());
	} // toString
	
	
	
	
	
	
	
	
    public Vector filter(Vector inp) {
    	int lineCnt = 0;
		Vector retval = new Vector();
		Object obj;
		String line;
		Renderable rdr;
		Enumeration invect = inp.elements(); 
		this.changeCount = 0;
		while (invect.hasMoreElements()) {
			lineCnt++;
		    obj = invect.nextElement();
		    if (obj instanceof String) {
		        line = (String) obj;
				retval.addElement(filterString(line));
		    }
		    else {
		        rdr= (Renderable) obj;
		        retval.addElement(filterString(rdr.toHtml()));
		    }
		}
		println("Page processed, " + lineCnt + " lines, " + this.changeCount + " URLs encoded");
		if (nextFilter == null) return retval;
		else return nextFilter.filter(retval);
		
    } //filter
    
    
    
    private void println(String line) {
    	session.println(df.format(new java.util.Date()) + " | " + this.getClass().getName() + " | " + line);
    } // println
   
    
    
	

    public String filter(String inp) {
		String retval = filterString(inp);
		if (nextFilter == null) return retval;
		else return nextFilter.filter(retval);
    } // filter()
    
	
	
	
	public void addFilter(htmlFilter stage) {
		if (nextFilter == null) nextFilter = stage;
		else nextFilter.addFilter(stage);
		
	} // addFilter
	
	
	
    
	/**
	 * 
	 * Replaces the query string of every application URL with an encoded
	 * command. When a single quote comes before the next double quote, the
	 * URL ends at the single quote only if a single quote stands directly
	 * before its HTTP or HTTPS prefix.
	 * 
	 *
	 */
	private String filterString(String inString) {
		int offs = 0;
		int pos = -1;
		String upper = inString.toUpperCase();
		// Each match is rewritten in the original string, and the upper-case copy is rebuilt
		// afterwards so that both keep the same offsets for the next search.
		while ((pos = upper.indexOf(URL,offs)) != -1) {
			int q = upper.indexOf("\"",pos);
			int a = upper.indexOf("'",pos);
			// A URL with no closing quote of either kind ends the scan, and the rest of the line
			// is left unchanged.
			if (q==-1 && a==-1) break;
			if (a!=-1 && (q==-1 || a<q)) {
				
				// Have single quote first - verify HTTP vs. HTTPS usage
				
				boolean done = false;
				// Going back 5 characters from "://" reaches the character before "HTTP", and 6
				// reaches the one before "HTTPS"; 'H' means it is the HTTPS case, so the loop
				// checks one character further back.
				int loc=pos-5;
				for (int x=0;x<2;x++) {
					char ch = upper.charAt(loc);
					switch (ch) {
					    
					case 'H':
					    break;
					    
					case '"':
					    done = true;
					    break;
					    
					case '\'':
					    // The URL counts as single-quoted only when the quote is found before the
					    // scheme, so q moves back to the single quote.
					    q=a;
					    done = true;
					    break;
					    
					default:
					    done = true;
					}
					loc--;
					if (done) break;
				}
			} 
			if (q==-1) break;
			String params = inString.substring(pos+urlLen,q);
			
			params = this.fixPercent20(params);
			// The query string is taken from HTML, where a separator may be written "&amp;"; the
			// decoded string is split on "&" alone.
			params = params.replace("&amp;", "&");
			String encCommand = null;
			try {
				encCommand = getEncodedParameters(params);
			} catch (fpException fpe) { 
				fpe.printStackTrace();
				fpe.printStackTrace( System.out );
				throw new UnsupportedOperationException(getClass().getName() + " - " + " Cannot complete URL encoding functions - see stderr");
			}
			inString = inString.substring(0, pos + urlLen) + "command=" + encCommand + inString.substring(q); 
			// Searching restarts just after the prefix, so the newly inserted "command=" value is
			// not scanned as a URL again.
			offs = pos + urlLen;
			upper = inString.toUpperCase();
			this.changeCount++;
		}
	return inString;
	
	} // filterString
	
	
	
	
	
	
	/*
	 * Convert query string into an encoded value
	 */
	
	public String getEncodedParameters(String param) throws fpException {
		Object cached = urlToEnc.get(param);
		String encCommand = null; 
		if (cached != null) encCommand = (String) cached;
		else {
			// A new encoded value is made only for a query string not seen before, so the same
			// query string always maps to the same command within this filter.
			encCommand = WorkName.getWorkName(30) + ender;
			encToUrl.put(encCommand, param);
			urlToEnc.put(param, encCommand);
		}
		return encCommand;
	} // getEncodedParameters

	
	
	
	
	/* Convert an encoded value to query string
	 */
	public String getUrl(String enc) throws fpException {
		int end = enc.indexOf(ender);
		if (end == -1) return null;
		// The key is everything up to and including the "||" marker; anything after it is appended
		// unchanged to the decoded query string.
		String firstPart = enc.substring(0, end + ender.length());
		String secondPart = "";
		if (end != enc.length() - 2) secondPart = enc.substring(end + ender.length());
		String decoded = decodeParameters(firstPart);
		if (decoded == null) return null;
		return decoded + secondPart;
	} // getUrl
	
	
	/*
	 * Convert an encoded value to query string
	 */
	
	public String decodeParameters(String firstPart) throws fpException {
		Object cached = encToUrl.get( firstPart );
		if (cached == null) return null;
		return (String) cached;
		
	} // decodeParameters

	
	/*
	 *  Replaces every %20 with a space.
	 */
	
	
	private String fixPercent20(String inString) {
		int offs = 0;
		int pos = -1;
		while ((pos = inString.indexOf("%20",offs)) != -1) {
			inString = inString.substring(0,pos) + " " + inString.substring(pos+3);
			// Searching resumes at the inserted space, which cannot start another "%20".
			offs = pos;
		}
		return inString;	
	} // fixPercent20

	
	
} // class URLEncodingFilter
