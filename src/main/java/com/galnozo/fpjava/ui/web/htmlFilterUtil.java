package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.ui.UIsession;

import java.util.StringTokenizer;

/**
 * This utility class provides some methods for processing
 * HTML to make command-to-command hyperlinks work as 
 * specified. ONLY USEFUL FOR PROGRAMMING WITH FPJAVA.
 */

public class htmlFilterUtil {

	/**
	 * Rewrites every <tt>href="<i>link</i>"</tt> in the input string
	 * into a link to the given command. Links of the form
	 * <tt>href="<i>link</i>&amp;...</tt> keep their extra parameters,
	 * with <tt>~<i>fieldname</i></tt> references replaced by the
	 * runtime field values.
	 * All substitutions are performed IN THE CONTEXT of
	 * the given UIsession.
	 * @param inString The HTML string to be filtered.
	 * @param link The href value to be remapped.
	 * @param command The command to be linked.
	 * @param sess The UIsession providing context.
	 * @return The resulting HTML string.
	 */	
	public static String filter(String inString, String link, String command, UIsession sess) {
	    return filter(inString, link, command, sess,false);
	}
	
	public static String filter(String inString, String link, String command, UIsession sess, boolean ssl) {
	    String retval=inString;
		String upper, tmp;
		int linkI;
		// Exact links are rewritten first; once none remain, links that carry "&" parameters are
		// handled in the inner loop.
		String scanFor = "HREF=\"" + link.toUpperCase() + "\"";
		while (true) {
		    upper = retval.toUpperCase();
			linkI = upper.indexOf(scanFor);
			if (linkI == -1) {
			    scanFor = "HREF=\"" + link.toUpperCase() + "&";
			    while (true) {
			        upper = retval.toUpperCase();
				linkI = upper.indexOf(scanFor);
				if (linkI == -1) {
					return retval;
				}
				int closeQuote = upper.indexOf("\"", linkI + scanFor.length());
				if (closeQuote == -1) return retval;
				String parmString = retval.substring(linkI + scanFor.length(), closeQuote);
				int offs = 0;
				while (true) {
					int tildeI = parmString.indexOf("~", offs);
					if (tildeI == -1 || tildeI == parmString.length() - 1) break;
					int aI = parmString.indexOf("&", tildeI);
					int eqI = parmString.indexOf("=", tildeI);
					// aI squared is 1 only when aI is -1, meaning no "&" follows; in that case the
					// field name runs to the end. A negative square could only come from int
					// overflow.
					int x = aI * aI;
					if (x < 0) x = x * -1;
					else if (x == 1) x = parmString.length();
					else if (aI > eqI) x = eqI;
					else x = aI;
					tmp = parmString.substring(tildeI + 1, x);
					String val = sess.getruntimefield(tmp);
					// An empty value leaves "~name" in place, and the scan continues one character
					// after the tilde.
					if (val != null && !val.equals("")) parmString = parmString.substring(0, tildeI) + val + parmString.substring(x, parmString.length()); 
					offs = tildeI + 1;
				}
				String protocol="http";
				// https is chosen only when the session port is empty, because an explicit port
				// would already make the scheme clear.
				if(ssl && sess.getPort().equals("")){ protocol="https";} 
				retval = retval.substring(0, linkI) + "href=\"" + protocol + "://" + sess.getHostAddress() + 
					sess.getPort() + "/" + sess.getZone() + "/" + sess.getAlias() + "?command=" + command + "&" +
					parmString + retval.substring(closeQuote, retval.length());
			    }
			}
			String protocol="http";
			if(ssl && sess.getPort().equals("")){ protocol="https";}
			retval = retval.substring(0, linkI) + "href=\"" + protocol + "://" + sess.getHostAddress() + sess.getPort() + 
				"/" + sess.getZone() + "/" + 
				sess.getAlias() + "?command=" + command + "\"" + retval.substring(linkI + 
				scanFor.length(), retval.length());
		
		}
	}//filter()
	
	
	
	
	
	
	
	/**
	 * Rewrites every <tt>href="<i>link</i>,<i>value</i>"</tt> in the
	 * input string into a link to the given command, passing the
	 * value under the given parameter name.
	 * All substitutions are performed IN THE CONTEXT of
	 * the given UIsession.
	 * @param inString The HTML string to be filtered.
	 * @param link The href value to be remapped.
	 * @param command The command to be linked.
	 * @param parmName The name of the passed parameter.
	 * @param sess The UIsession providing context.
	 * @return The resulting HTML string.
	 */	
	public static String filterWithParm(String inString, String link, String command, String parmName, UIsession sess) {
	    String[] parmNames = {parmName};
	    return filterWithParms(inString,link,command,parmNames,sess,false);
	}
	
	
	/**
	 * Rewrites every <tt>href="<i>link</i>,<i>value</i>"</tt> in the
	 * input string into a link to the given command, passing the
	 * value under the given parameter name.
	 * All substitutions are performed IN THE CONTEXT of
	 * the given UIsession.
	 * @param inString The HTML string to be filtered.
	 * @param link The href value to be remapped.
	 * @param command The command to be linked.
	 * @param parmName The name of the passed parameter.
	 * @param sess The UIsession providing context.
	 * @param ssl Whether to use https when the session has no port.
	 * @return The resulting HTML string.
	 */	
	public static String filterWithParm(String inString, String link, String command, String parmName, UIsession sess, boolean ssl) {
	    String[] parmNames = {parmName};
	    return filterWithParms(inString,link,command,parmNames,sess,ssl);
	}
	
	
	/**
	 * Rewrites every <tt>href="<i>link</i>,<i>value1</i>,<i>value2</i>..."</tt>
	 * in the input string into a link to the given command.
	 * 
	 * <p>
	 * The values after the link are a comma-delimited list whose
	 * length must exactly match the number of parameter names;
	 * links with another number of values are left unchanged.
	 * Each value is passed under the parameter name at the same position.
	 * </p>
	 *
	 * @param inString The HTML string to be filtered
	 * @param link The href value to be remapped
	 * @param command The command to be linked
	 * @param parmNames The array of parameter names to be used in order of occurrence
	 * @param sess The UIsession providing context
	 */
	
	public static String filterWithParms(String inString, String link, String command, String[] parmNames, UIsession sess) {
	    return filterWithParms(inString,link,command,parmNames, sess,false);
	}
	
	
	/**
	 * Rewrites every <tt>href="<i>link</i>,<i>value1</i>,<i>value2</i>..."</tt>
	 * in the input string into a link to the given command.
	 * 
	 * <p>
	 * The values after the link are a comma-delimited list whose
	 * length must exactly match the number of parameter names;
	 * links with another number of values are left unchanged.
	 * Each value is passed under the parameter name at the same position.
	 * </p>
	 *
	 * @param inString The HTML string to be filtered
	 * @param link The href value to be remapped
	 * @param command The command to be linked
	 * @param parmNames The array of parameter names to be used in order of occurrence
	 * @param sess The UIsession providing context
	 * @param ssl Whether to use https when the session has no port
	 */
	
	public static String filterWithParms(String inString, String link, String command, String[] parmNames, UIsession sess, boolean ssl) {
	    String retval=inString;
		String upper;
		int linkI,closeQuote;
		String scanFor = "HREF=\"" + link.toUpperCase() + ",";
		int offset=0;
		String parms;
		StringTokenizer tokens;
		while (true) {
		    upper = retval.toUpperCase();
			linkI = upper.indexOf(scanFor,offset);
			if (linkI == -1) {
				return retval;
			}
			// Advancing by one ensures that a link left unchanged because its value count does not
			// match is not found again.
			offset=linkI+1;
		    closeQuote=upper.indexOf("\"",linkI+scanFor.length());
			parms=retval.substring(linkI+scanFor.length(),closeQuote);
			// Empty values between commas are not counted by StringTokenizer, so "a,,b" is two
			// values.
			tokens = new StringTokenizer(parms,",");
			if (tokens.countTokens()!=parmNames.length) {
				continue;
			} else {
				StringBuffer insert=new StringBuffer();
				for(int i=0;i<parmNames.length;i++) {
					if(i!=0) {
						insert.append("&"); 
					} 
					insert.append(parmNames[i]+"="+tokens.nextToken());
				}
				String protocol="http";
				if(ssl && sess.getPort().equals("")){ protocol="https";} 
				retval=retval.substring(0,linkI)+ "href=\"" + protocol + "://" + sess.getHostAddress() + sess.getPort() + 
				"/" + sess.getZone() + "/" + sess.getAlias() + "?command=" + command + "&" +
					insert + retval.substring(closeQuote, retval.length());
			}
		
		}
    }//filterWithParms()
	
	
	
	
	
	/**
	 * Filters the input string, replacing all occurrences of the
	 * character pattern <tt>~<i>fieldname</i></tt> with the
	 * corresponding current value of the named runtime field 
	 * or computed attribute. Works in the context of the given 
	 * UIsession.
	 */
	public static String filterTilde(String inString, UIsession sess) {
		String retval = inString;
		int offs = 0;
		int tildeIndex, endIndex,ampIndex;
		while ((tildeIndex = retval.indexOf("~", offs)) != -1) {
			endIndex = retval.indexOf("\"",tildeIndex);
			ampIndex = retval.indexOf("&",tildeIndex);
			if (endIndex == -1)
				endIndex = retval.length();
			if (ampIndex == -1)
				ampIndex = retval.length();
			if (ampIndex < endIndex)
				endIndex = ampIndex;
			// A bare "~" directly before a quote, an ampersand or the end of the string is left as
			// it is.
			if (endIndex > tildeIndex + 1) {
				String name = retval.substring(tildeIndex + 1, endIndex);
				String val =
					sess.getruntimefield(name);

				//check computed fields	
				if (val == null || val.trim().length() == 0)
					val =
						sess.getruntimefield("CA" + name);
				if (val != null && val.trim().length() > 0) {
					retval =
						retval.substring(0, tildeIndex)
							+ val.trim()
							+ retval.substring(endIndex);
					endIndex = tildeIndex + val.trim().length();
				}
			}
			// Searching resumes after the substituted value, or at the end of the name when
			// nothing was substituted.
			offs = endIndex;
		}
		return retval;

	} // filterTilde

	public static boolean checkHREF(String inString) {
    	String upper = inString.toUpperCase();
    	if(upper.indexOf("HREF")==-1) {
    		// Matches "href" in any case, anywhere in the string, including in plain text.
    		return false;
    	} else {
    		return true;
    	}
    }
} // class htmlFilterUtil
