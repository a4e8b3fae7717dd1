package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;

/**
----------------------------------------------------------------------
Class: AutoCompleteHandler
----------------------------------------------------------------------
Answers the auto-suggest requests of FormProcessor lookup fields.

The following commands are supported:
<ul>
	<li> __autocomplete__ </li>
</ul>

---------- parameters ----------
<ul>
	<li><b> srcid (required) </b>
		The handle of the CachedLookup, as given by registerCachedLookup.</li>
	<li><b> ent </b>
		The text typed so far.</li>
	<li><b> predicate fields </b>
		The values of the lookup's predicate fields, under the field names
		(upper case, possibly obfuscated).</li>
</ul>

The answer is an XML document with one rs element per match, at most the
lookup's search list size:
<pre>
&lt;results&gt;&lt;rs id="value" info="description" ta0="tag-along 1" ...&gt;value&lt;/rs&gt;...&lt;/results&gt;
</pre>
@see com.galnozo.fpjava.al.CachedLookup
@see com.galnozo.fpjava.al.FormProcessor
*/
public class AutoCompleteHandler extends ALServletHandlerObj	{

	public static final String CMD_AUTOCOMPLETE = "__autocomplete__";

	private static final String ADVERT_PREFIX = "_ac_";

	private static final String[] commands = { CMD_AUTOCOMPLETE };

	public AutoCompleteHandler(ALsession sess) throws RemoteException {
		super(sess);
	}

	/**
	Makes the lookup reachable from auto-suggest requests of this session and returns its
	handle, the srcid of those requests.
	*/
	public static String registerCachedLookup(ALsession session, CachedLookup lookup) {
		// The same lookup object always gets the same handle, so registering it again replaces the
		// advertised entry rather than adding one.
		String handle = String.valueOf(lookup.hashCode());
		session.advertiseObject(ADVERT_PREFIX + handle, lookup);
		return handle;
	}

	/**
	Handle the http requests
	*/
	public int handleHttp(String cmd, String[] pnams, String[][] pvals)
	throws RemoteException	{

		// Any other command returns 0 and produces no output.
		if (!cmd.equalsIgnoreCase(CMD_AUTOCOMPLETE)) {
			return 0;
		}

		StringBuffer xml = new StringBuffer();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<results>");

		String srcid = getParmVal("srcid",pnams,pvals);
		CachedLookup lookup = null;
		if (srcid != null) {
			lookup = (CachedLookup) session.getAdvertisedObject(ADVERT_PREFIX + srcid);
		}

		// A missing or unknown srcid is only logged; the reply is still a valid, empty results
		// document.
		if (lookup == null) {
			dlh.writeLog(-3, dlt, "No Cached Lookup registered for srcid [" + srcid + "]");
		}
		else {
			String ent = getParmVal("ent",pnams,pvals);
			// Missing text becomes "" because getMatches trims it.
			if (ent == null) {
				ent = "";
			}
			try {
				// true asks the lookup for a limited list, at most its search list size.
				CachedLookupValue[] matches = lookup.getMatches(session, ent,
						getPredicateValues(lookup,pnams,pvals), true);
				for (int i = 0; i < matches.length; i++) {
					// Every value is trimmed and escaped for XML; the value appears both as the id
					// attribute and as the element text.
					xml.append("\n<rs id=\"").append(fpstringformat.fixForXml(matches[i].value.trim()))
					   .append("\" info=\"").append(fpstringformat.fixForXml(matches[i].description.trim())).append("\"");
					if (matches[i].tagAlongValues != null) {
						for (int j = 0; j < matches[i].tagAlongValues.length; j++) {
							// Tag-along values become attributes ta0, ta1, ... in their array
							// order.
							xml.append(" ta").append(j).append("=\"")
							   .append(fpstringformat.fixForXml(matches[i].tagAlongValues[j].trim())).append("\"");
						}
					}
					xml.append(">").append(fpstringformat.fixForXml(matches[i].value.trim())).append("</rs>");
				}
			}
			catch (fpException e) {
				dlh.reportException(dlt,e);
			}
		}
		xml.append("\n</results>\n");

		try {
			// Encoded as UTF-8 to match the XML declaration and the content type set below.
			setDataStream(new ByteArrayInputStream(xml.toString().getBytes("UTF-8")));
		}
		catch (UnsupportedEncodingException e) {
			dlh.reportException(dlt,e);
			return 0;
		}
		setContentType("text/xml; charset=UTF-8");
		setHttpHeaders(new String[] {"Cache-Control"}, new String[] {"no-cache, must-revalidate"});
		return DATA_STREAM;
	}

	/**
	The values of the lookup's predicate fields as sent with the request; a field that was not
	sent gives "".
	*/
	private String[] getPredicateValues(CachedLookup lookup, String[] pnams, String[][] pvals) {
		String[] predNames = lookup.getPredicateFieldNames();
		if (predNames == null) {
			// No predicate fields gives null, which getMatches treats as having no predicate
			// suffix.
			return null;
		}

		String[] names = new String[pnams.length];
		System.arraycopy(pnams,0,names,0,pnams.length);
		session.deObfuscate(names);

		String[] retval = new String[predNames.length];
		for (int i = 0; i < predNames.length; i++) {
			retval[i] = "";
			for (int j = 0; j < names.length; j++) {
				// Names are compared without regard to case; the first matching parameter wins and
				// only its first value is used.
				if (names[j].equalsIgnoreCase(predNames[i])) {
					retval[i] = pvals[j][0];
					break;
				}
			}
		}
		return retval;
	}

	/**
	Override to indicate what commands your handler deals with.
	*/
	public String[] getCommands() throws RemoteException {
		return commands;
	}

}
