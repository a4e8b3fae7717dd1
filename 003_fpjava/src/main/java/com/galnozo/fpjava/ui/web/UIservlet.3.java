/*
 * A servlet's session bookkeeping and admin status helpers. Live UIsession objects sit in a static
 * set guarded by UIServletLOCK: drop and killSession remove or terminate sessions, and the count
 * and activity queries read the set. The remaining helpers serve status-page requests. They show
 * the tail of a log file as HTML or send it as a download, export dispatching and
 * entity-verification CSVs, list and rotate numbered log files, and start a single respawning
 * stats-logging thread. Request parameters "suffix", "lines" and "sessid" pick which numbered
 * file, how many lines, and which sessions.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.al.Entity;
import com.galnozo.fpjava.al.EntityMatchData;
import com.galnozo.fpjava.al.messageinfo;
import com.galnozo.fpjava.fpnumberformat;
import com.galnozo.fpjava.ui.UIsession;
import com.galnozo.fpjava.util.Respawner;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UIservlet extends HttpServlet implements fpServlet, DebugLogContributor {
	/**
	 * Shared by every servlet instance; each access shown here holds UIServletLOCK.
	 */
	private static Set<UIsession> currentSessions;
	/**
	 * Static, so initLogThread creates and starts it at most once per class loader, whatever the
	 * number of servlet instances.
	 */
	static Respawner logThread = null;
	/**
	 * lastSessionStart returns this when set and otherwise falls back to starttime, so it can
	 * return null if neither was assigned.
	 */
	static Date lastStart = null;
	DebugLogHandle dlh;
	DebugLogToken dlt;
	String relativeToRoot = "";
	String zone = "servlet";
	String alias = "UIservlet";
	static Date starttime;
	DebugLogStatusAgent dbgAgent;
	/**
	 * Opened once by initAppPrintWriter; until then AppPrintln does nothing.
	 */
	private static PrintWriter appPW=null;
	/**
	 * Supplies the yyyy-MM-dd text that fixDateFilenames puts in place of $DATE$.
	 */
	private static SimpleDateFormat logFilenameDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Plain monitor; drop, killSession and the static session queries all synchronize on it before
	 * touching currentSessions.
	 */
	private static Object UIServletLOCK = new Object();
	/**
	 * Defaults to false, which makes killSession return at once without reading its parameters.
	 */
	private boolean allowSessionKillsFromStatusPage = false;

	/**
	 * Logs the message at level -4, then writes a minimal SESSION ERROR page containing the
	 * message and closes the writer.
	 */
	private void error(HttpServletResponse res, String message) {
		dlh.writeLog(-4, dlt, "Error, " + message);
		res.setContentType("text/html");
		PrintWriter htmlout = null;
		try {
			htmlout = res.getWriter();
		}
		catch (IOException e) {
			reportException(e);
		}
		htmlout.println("<head><title>Example Vendor Apps</title></head>");
		htmlout.println("<body><h1>SESSION ERROR</h1>");
		htmlout.println("<p>" + message);
		htmlout.println("</body>");
		htmlout.close();
	}
	
	//------------------------------------------------------------
	//Report session dropped
	//------------------------------------------------------------
	@Override
	public void drop(UIsession sess) {
		// Removal, controller flush, terminate and invalidate all happen under the lock, so
		// session queries never see a half-dropped session.
		synchronized (UIServletLOCK) {
			currentSessions.remove(sess);
			HttpSession hsess = sess.getHttpSession();				
			try {
				dlh.writeLog(3, dlt, "Drop Session " + sess.getname() + " " + hsess.getId());
				if (hsess.getId()!=null) {
					// A stored HTTP session id that differs from the live one is only recorded
					// with a stack trace; the drop continues.
					if (!sess.getHttpSessionId().equals(hsess.getId())) {
						dlh.captureStackTrace(3, dlt, "Session ID Mismatch");
					}
				}
			}
			catch (Exception e) {
				dlh.reportException(dlt, e);
			}
			HttpUIcontroller uicon = (HttpUIcontroller)sess.getdispobj();
			if (uicon != null) {		
				// A pending request still waits for a response, so it gets a final page (with
				// "Session Terminated" when the session reports errors to the client) before the
				// session is torn down.
				if (uicon.gethasRequest()) { //if we have a request pending
					if (sess.reportErrorsToClient()) {
						messageinfo mi = new messageinfo();
						mi.addtext("Session Terminated");
						try {
							sess.message(mi); //send a message
						} catch (Exception e) {}
					}
					uicon.outputHTML(true, false);
				}
			}
			// Terminated before the HTTP session is invalidated; the session's name is still read
			// afterwards for the log line.
			sess.terminate();
			if (hsess!=null) {
				try {
					String s1 = hsess.getId();					
					dlh.writeLog(3, dlt, "Session [" + sess.getname() + "][" + s1 + "]" + " Invalidated-dropped");
					hsess.invalidate();				
				} catch (Exception e) {
					dlh.writeLog(-3, dlt, "Session invalid according to engine on Drop " + e.toString());
				}
			}
		}
 }
	
	//------------------------------------------------------------
	//Write a page saying we are logged out
	//------------------------------------------------------------
	@Override
	public void logout(HttpServletRequest req, HttpServletResponse res) {
		// If the response writer cannot be obtained, the method returns without writing anything.
		res.setContentType("text/html");
		PrintWriter htmlout = null;
		try {
			htmlout = res.getWriter();
		}
		catch (IOException e) {
			return;
		}
		htmlout.println("<head><title>Example Vendor Apps</title></head>");
		htmlout.println("<body><h1>LOGOUT</h1>");
		htmlout.println("<p>Goodbye");
		htmlout.println("</body>");
		htmlout.close();
	}
	
        
    /**
     * Opens the file in append mode on the first call only; later calls return at once even when
     * fn names a different file.
     */
    public static void initAppPrintWriter(String fn) throws IOException {
		if (appPW != null) {
			return;
		}
		appPW = new PrintWriter(new FileOutputStream(fn, true));
    }

    /**
     * Flushes after every line so that each entry reaches the file at once.
     */
    public static void AppPrintln(String s) {
		if (appPW != null) {
			appPW.println(s);
			appPW.flush();
		}    	
    }
    
	
	//------------------------------------------------------------
	//Kill a session on request from admin
	//------------------------------------------------------------
	private void killSession(HttpServletRequest req, HttpServletResponse res) {
		// Check if we are allowed to do this...
		if (!allowSessionKillsFromStatusPage) return;

		// Only the first "sessid" value is used, as a comma-separated list of session hash codes,
		// e.g. "123,456".
		String[] sessIdParams = req.getParameterValues("sessid");
		Set<Integer> sessionsToKill = new HashSet<Integer>();
		// Bad session ids abort the request quietly
		if (sessIdParams != null) {
			try {
				// Any token that fails Integer.parseInt aborts the whole request, so no session is
				// killed if one id is bad.
				String[] sessIds = sessIdParams[0].split(",");
				for (int i = 0; i < sessIds.length; i++) {
					dlh.writeLog(3, dlt, "Attempting to kill session " + sessIds[i]);
					sessionsToKill.add(Integer.parseInt(sessIds[i]));
				}
			} catch (Exception e) { 
				return;
			}
			// Matches are collected first and terminated in a second pass, so the set is not
			// iterated while sessions are being terminated.
			List<UIsession> sessionsToTerminate = new ArrayList<UIsession>();
			// loop through each of the sessions, terminate certain ones				
			synchronized (UIServletLOCK) {
				Iterator<UIsession> sessIt = currentSessions.iterator();
				while (sessIt.hasNext()) {					
					UIsession sess = sessIt.next();
					
					// Sessions are identified by hashCode, the same number written next to the
					// description in the kill log line.
					if (sessionsToKill.contains(sess.hashCode())) {
						sessionsToTerminate.add(sess);
					}
				}
				
				Iterator<UIsession> termIt = sessionsToTerminate.iterator();
				while (termIt.hasNext()) {
					UIsession sess = termIt.next();
					sess.terminate();
					dlh.writeLog(3, dlt, "--Session " + sess.getDescription() + 
							":" + sess.hashCode() + " Killed by Administrator-- ");
				}
			}
		}
		
	}
	
	/**
	 * Replaces the first $DATE$ token, matched in any letter case, with today's date in yyyy-MM-dd
	 * form; for example "app_$date$.log" becomes "app_" + date + ".log". Names without the token
	 * come back unchanged.
	 */
	private String fixDateFilenames(String filename)
	{
		String upper = filename.toUpperCase();
		int index = upper.indexOf("$DATE$");
		if(index == -1)
		{
			return filename;
		}
		// Filename contains DATE
		return filename.substring(0, index) + logFilenameDateFormat.format(new Date()) + filename.substring(index + 6);
	}
	
	/**
	 * Runs once per instance: it registers the status URL built from zone and alias with
	 * fpServletHandler before asking it for the debug status agent.
	 */
	private void initDbgAgent() {
		if(dbgAgent == null) {
			fpServletHandler.setStatusUrls(getHostPath(true)+"/"+zone+"/"+alias+"?command=status&statuscommand=isa", getHostPath(true)+relativeToRoot, this);
			dbgAgent = (DebugLogStatusAgent)fpServletHandler.getStatusAgent("com.galnozo.fpjava.ui.web.DebugLogStatusAgent");
		}
	}
	
	/**
	 * time is in seconds. Hours are omitted when zero, and spaces in each two-character field
	 * become zeros. With space padding, 3725 gives hours 1, minutes 2, seconds 5 and reads
	 * 01:02:05, while 125 reads 02:05.
	 */
	private String formatTime(long time) {
		int hours=(int)(time/3600);
		int minutes=(int)((time%3600)/60);
		int seconds=(int)(time%60);
		if (hours==0) {
			return(fpnumberformat.toString(minutes, 2).replace(' ', '0') + ":" + fpnumberformat.toString(seconds, 2).replace(' ', '0'));
		}			
		else {
			return(fpnumberformat.toString(hours, 2).replace(' ', '0') + ":" + fpnumberformat.toString(minutes, 2).replace(' ', '0') + ":" + fpnumberformat.toString(seconds,2).replace(' ', '0'));
		}
	}
	
	/**
	 * Sends the stored CSV bytes for one app as a download named app_dispatching.csv; an unknown
	 * app yields an empty file.
	 */
	private void outputDispatching(String app, HttpServletResponse res) throws IOException
	{
		res.setContentType("application");
		res.setHeader("Content-Disposition", "filename=\"" + app + "_dispatching.csv\"");
		Map<String, byte[]> dispatchData = UIsession.getDispatchingDataCSV();
		byte[] data = null;
		// The shared map is read under its own monitor. The bytes are decoded with the platform
		// default charset when written.
		synchronized(dispatchData) {
			data = dispatchData.get(app);
		}
		Writer writer = res.getWriter();
		if(data != null)
			writer.write(new String(data));
		writer.close();
	}
	
	/**
	 * Writes one CSV row per column mismatch, or a single "All Columns matched" row for an entity
	 * without mismatches. The map stays locked while the whole body is written.
	 */
	private void outputEntityVerification(HttpServletResponse res) throws IOException
	{
		res.setContentType("application");
		res.setHeader("Content-Disposition", "filename=\"EntityVerification.csv\"");
		Map<String, EntityMatchData> matches = Entity.getEntityVerification();
		Writer writer = res.getWriter();
		writer.write("Entity Class, Table, Column,Message\n");
		synchronized(matches){
			Iterator<String> keyIt = matches.keySet().iterator();
			while(keyIt.hasNext())
			{
				String key = keyIt.next();
				EntityMatchData emd = matches.get(key);
				// Each row is key, table, then the two mismatch fields row[0] and row[1].
				if(emd.hasMismatches())				
				{
					List<String[]> mismatches = emd.getMismatches();
					Iterator<String[]> mismatchIt = mismatches.iterator();
					while(mismatchIt.hasNext())
					{
						String[] row = mismatchIt.next();
						writer.write(key + "," + emd.getTableName() + "," + row[0] + "," + row[1] + "\n");
					}
				}
				else
				{
					writer.write(key + "," + emd.getTableName() + ",,All Columns matched\n");
				}
			}
		}
		writer.close();
	}

	/**
	 * Sends a file to the client as a download.
	 * @param dwnldname The name of the file in the header
	 * @param fname The actual filename
	 */
	private void download(String dwnldname, String fname, HttpServletRequest req, HttpServletResponse res) {
		download(dwnldname, fname, false, req, res);
	}
	/**
	 * Given a "suffix" parameter, keepExtension appends it ("logs/app.log" plus "3" gives
	 * "logs/app.log.3"). Otherwise it replaces the text after the last dot ("logs/app.3").
	 */
	private void download(String dwnldname, String fname, boolean keepExtension,
			HttpServletRequest req, HttpServletResponse res) {
		try {
			String baseFname = fname;
			String[] suffixes = req.getParameterValues("suffix");
			if(suffixes != null)
			{
				if(keepExtension)
				{
					fname = fname + "." + suffixes[0];
				}
				else
				{
					// lastIndexOf finds the last dot, so only the final extension is swapped.
					int dotIndex = fname.lastIndexOf(".");
					fname = fname.substring(0, dotIndex) + "." + suffixes[0];
				}
			}
			// The suffixed name must resolve to the same directory as the unsuffixed one;
			// otherwise FileNotFoundException goes to the error page below.
			checkSameFolder(baseFname, fname);
			// The file is copied line by line with println, so the line endings sent are the
			// writer's, not the file's.
			BufferedReader reader=new BufferedReader(new InputStreamReader(new FileInputStream(fname)));
			PrintWriter out = res.getWriter();
			res.setContentType("application");
			res.setHeader("Content-Disposition", "filename=\"" + dwnldname + "\"");
			while (true) {
				String line=reader.readLine();
				if (line==null) {
					break;
				} 
				else {
					out.println(line);
				}
			}				
			out.close();
			reader.close();
		}
		catch (IOException e) {
			// Any IOException, including a missing file or a folder mismatch, becomes an HTML page
			// with the exception and its stack trace; failures while writing that page are
			// ignored.
			PrintWriter html;
			try {
				html = res.getWriter();
				res.setContentType("text/html");
				html.println("<head><title>Example Vendor Apps</title></head>");
				html.println("<body><h1>UIservlet Status</h1>");
				html.println("<p>");
				html.println("Error downloading file : " + e.toString());
				html.println("<p>");
				e.printStackTrace(html);
				html.println("</body></html>");
			} catch (Exception ex) {
				// Do nothing
			}
			
		}
	}
	

	private void outputLog(String title, String fname, boolean keepExtension, HttpServletRequest req, HttpServletResponse res) {
		outputLog(title, fname, keepExtension, null, false, req, res);
	}
	
	private void outputLog(String title, String fname, HttpServletRequest req, HttpServletResponse res) {
		outputLog(title, fname, false, null, false, req, res);
	}
	
	private void outputLog(String title, String fname, String contentType, boolean header, HttpServletRequest req, HttpServletResponse res) {
		outputLog(title, fname, false, contentType, header, req, res);
	}
	/**
	 * Shows the last lines of a log file as an HTML page. For
	 * contentType != "text/html" the raw lines are sent as a file.
	 */
	private void outputLog(String title, String fname, boolean keepExtension, String contentType, boolean header, HttpServletRequest req, HttpServletResponse res) {
		// Resolves the file name from "suffix" the same way download does. dname keeps the
		// unsuffixed name, which is later used for the folder check and the download file name.
		String[] suffixes = req.getParameterValues("suffix");
		dlh.writeLog(-1, dlt, "Output log : " + fname + ", contentType=" + contentType + ", suffix=" + (suffixes != null ? suffixes[0] : "null"));
		String dname = fname;
		if(suffixes != null)
		{
			if(keepExtension)
			{
				fname = fname + "." + suffixes[0];
			}
			else
			{
				int dotIndex = fname.lastIndexOf(".");
				fname = fname.substring(0, dotIndex) + "." + suffixes[0];
			}
		}		
		// A null contentType means HTML. Any other value, compared exactly with "text/html", sends
		// raw lines as an attachment.
		if(contentType == null) contentType = "text/html";
		boolean cHtml = true;
		if(!contentType.equals("text/html")) cHtml = false;
		String headerRow = null;
		try {
			File dfile = new File(dname);
			checkSameFolder(dname, fname);
			File lfile = new File(fname);
			// A path that is not a regular file, such as a missing file or a directory, gets a
			// FILE NOT FOUND page instead of an exception.
			if (!lfile.isFile()) {
				res.setContentType("text/html");
				PrintWriter html = res.getWriter();				
				html.println("<!DOCTYPE html>");
			    html.println("<html>");					
				html.println("<head>");
				html.println("<title>Example Vendor Apps</title>");
				html.println("<meta name=\"google\" content=\"notranslate\">");
				html.println("<link href=\"" + getHostPath(false) + relativeToRoot + "/cat2/css/catalyst.css\" rel=\"stylesheet\" type=\"text/css\" />\n");
				html.println("<style type=\"text/css\">body { padding: 10px; }</style>");
				html.println("</head>");
				html.println("<body><h1>" + title + "</h1>");
				html.println("<br><a href=\"javascript:void(0);\" onclick=\"window.history.back();\">Back to Status Screen</a><br><hr>");
				html.println("File : " + lfile.getCanonicalPath() + "<br>");
				html.println("<red><h2>FILE NOT FOUND</h2></red>");
				html.println("</body></html>");
				html.close();
				return;
			}
			BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(fname)));
			res.setContentType(contentType);
			if(!cHtml)
			{
				res.setHeader("Content-Disposition", "filename=\"" + dfile.getName() + "\"");
			}
			PrintWriter html = res.getWriter();
			if(cHtml)
			{
				html.println("<!DOCTYPE html>");
			    html.println("<html>");					
				html.println("<head>");
				html.println("<title>Example Vendor Apps</title>");
				html.println("<meta name=\"google\" content=\"notranslate\">");
				html.println("<link href=\"" + getHostPath(false) + relativeToRoot + "/cat2/css/catalyst.css\" rel=\"stylesheet\" type=\"text/css\" />\n");
				html.println("<style type=\"text/css\">body { padding: 10px; }</style>");
				html.println("</head>");
				html.println("<body><h1>" + title + "</h1>");
				html.println("<br><a href=\"javascript:void(0);\" onclick=\"window.history.back();\">Back to Status Screen</a><br><hr>");
				html.println("File : " + lfile.getCanonicalPath() + "<br>");
				html.println("Change Date : " + new Date(lfile.lastModified()).toString() + "<br>");
				html.println("File Size : " + lfile.length() + "<br>");
			}
			// Keeps the last 100 lines unless "lines" holds a number; non-numeric values are
			// ignored and the default stays.
			int count = 100;			
			String[] lines = req.getParameterValues("lines");
			if (lines!=null) {
				try {
					count = Integer.parseInt(lines[0]);
				} catch (NumberFormatException e) {}
			}
			Vector<String> outLines=new Vector<String>();
			int linecnt = 0;
			while (true) {
				String inLine=in.readLine();
				if (inLine==null) {
					if(cHtml)
					{
						html.println("Total Lines: " + linecnt + "<BR>");
						html.println("<p>");
					}
					break;
				}									
				// With header set, the first line read is held apart so it is always printed
				// first, even when it falls outside the tail window.
				if(headerRow == null && header)
				{
					headerRow = inLine;
				}
				else
				{
					outLines.addElement(inLine);
				}
				if (outLines.size()>count) {
					outLines.removeElementAt(0);
				}
				linecnt++;
			}					
			in.close();
			Enumeration<String> eout = outLines.elements();
			// The header line is printed as-is, without the HTML escaping applied to the other
			// lines.
			if(header)				
				html.println(headerRow);
			while (eout.hasMoreElements()) {
				String line=eout.nextElement();
				if(cHtml)
				{
					line = filterForHtml(line);
					html.println("<NOBR>" + line + "</NOBR><BR>");
				}
				else
				{					
					html.println(line);
				}
			}
			if(cHtml)
				html.println("</body></html>");
			html.close();
		}
		catch (IOException e) {
			PrintWriter html;
			try {
				res.setContentType("text/html");
				html = res.getWriter();
				html.println("<!DOCTYPE html>");
				html.println("<html>");				
				html.println("<head>");
				html.println("<title>Example Vendor Apps</title>");
				html.println("<meta name=\"google\" content=\"notranslate\">");
				html.println("<link href=\"" + getHostPath(false) + relativeToRoot + "/cat2/css/catalyst.css\" rel=\"stylesheet\" type=\"text/css\" />\n");
				html.println("<style type=\"text/css\">body { padding: 10px; }</style>");
				html.println("</head>");
				html.println("<body><h1>UIservlet Status</h1>");
				html.println("<br><a href=\"javascript:void(0);\" onclick=\"window.history.back();\">Back to Status Screen</a><br><hr>");
				html.println("<p>");
				html.println("Error downloading file : " + e.toString());
				html.println("<p>");
				e.printStackTrace(html);
				html.println("</body></html>");
			} catch (Exception ex) {
				// Do nothing
			}
			
		}
	}
	
	/**
	 * Compares the canonical parent directories of both names. For example, base "logs/app.log"
	 * with fname "logs/app.../x" resolves to different parents and throws FileNotFoundException.
	 * Both parents being null counts as the same.
	 */
	private static void checkSameFolder(String base, String fname) throws IOException
	{
		File baseDir = new File(base).getCanonicalFile().getParentFile();
		File dir = new File(fname).getCanonicalFile().getParentFile();
		if (baseDir == null ? dir != null : !baseDir.equals(dir)) {
			throw new FileNotFoundException(fname);
		}
	}
	
	/**
	 * Escapes only < and >, so "a<b>" becomes "a&lt;b&gt;"; other characters, including &, pass
	 * through unchanged.
	 */
	private String filterForHtml(String text)
	{
		text = filterForHtml(text, '<', "&lt;");
		text = filterForHtml(text, '>', "&gt;");
		return text;
	}
	
	/**
	 * Builds a new string for each occurrence of ch, replacing it with repString.
	 */
	private String filterForHtml(String text, char ch, String repString)
	{
		int pos = 0;
		// Rescans from the start after each replacement. This ends only because repString does not
		// contain ch, as with "&lt;" and "&gt;".
		while((pos = text.indexOf(ch)) != -1)
		{			
			if(text.length() > pos)
			{
				text = text.substring(0, pos) + repString + text.substring(pos + 1);
			}
			else
			{
				text = text.substring(0, pos) + repString;
			}
		}
		return text;
	}
	
	
	/**
	 * Splits on "|" and then at the first "*" of each token: "a*1|b*x*y|c" gives a=1 and b=x*y,
	 * and c is skipped. Repeated keys keep the last value.
	 */
	private static Hashtable<String, String> parseDefaultParms(String parmString) {
		Hashtable<String, String> result = new Hashtable<String, String>();
		StringTokenizer tokenizer = new StringTokenizer(parmString, "|");
		while (tokenizer.hasMoreElements()) {
			String tok = tokenizer.nextToken();
			int star = tok.indexOf("*");
			if (star == -1)
				continue;
			String key = tok.substring(0, star);
			String val = tok.substring(star + 1, tok.length());
			result.put(key, val);
		}
		return result;
	}

	/**
	 * Read under the lock so the size agrees with concurrent drops and kills.
	 */
	public static int getCurrentSessionCount() {
		synchronized (UIServletLOCK) {
			return currentSessions.size();
		}
	}
	
	/**
	 * Returns the highest activity level among current sessions, or 0 when there are none.
	 */
	public static int getCurrentActivityLevel() {
		int level=0;
		synchronized (UIServletLOCK) {
			Iterator<UIsession> it = currentSessions.iterator();
			while (it.hasNext()) {
				// Skip null entries in the session set
				Object o = (Object) it.next();
				if (o != null) {
					UIsession sess = (UIsession)o;
					int sessLevel = sess.getActivityLevel();
					if (sessLevel>level) {
						level = sessLevel;
					}
				}
			}
			return level;
		}
	}
	
	public static Date lastSessionStart() {
		if (lastStart!=null) {
			return lastStart;
		}
		else {
			return starttime;
		}
	}
	
	/**
	 * Loads UIservletLogThread by name and hands its constructor to a Respawner. A non-null ldir
	 * selects the String constructor; null selects the no-argument one.
	 */
	private void initLogThread(String ldir) {
		if(logThread!=null) {
			return;
		}
		try {
			Class runclass = Class.forName("com.galnozo.fpjava.ui.web.UIservletLogThread");
			Class[] makertypes={Class.forName("java.lang.String")};
			Object[] makerparms={ldir};
			// The empty arrays make getConstructor look up the no-argument constructor and call it
			// with no arguments.
			if (ldir==null) {
				makertypes = new Class[0];
				makerparms = new Class[0];
			}
			Constructor maker = runclass.getConstructor(makertypes);
			// Assigned before start, so a later call sees a non-null logThread and returns; a
			// failure here is reported, and logThread stays null when the lookup or construction
			// throws.
			logThread = new Respawner("Stat logger", maker, makerparms, 10, 1);
			logThread.start();
		}
		catch (Exception e) {
			reportException(e);
		}
	}
	
	/**
	 * Rotates numbered logs from the top down so each target is freed before it is reused:
	 * basename.8 moves to .9, replacing any existing .9, and so on down to the live file, which
	 * becomes basename.0. The base name is cut at the first dot, so "app.log" uses "app".
	 */
	private static void saveLogs(String fname) {
		int dotPos = fname.indexOf('.');
		String basename = fname;
		if (dotPos != -1) {
			basename = fname.substring(0, dotPos);
		}
		// Going downward matters; an upward order would rename .0 onto .1 before .1 had moved.
		for (int idx = 9; idx > -1; idx--) {
			File lfile;
			int prevIdx = idx - 1;
			if (idx != 0) {
				lfile = new File(basename + "." + prevIdx);
			} else {
				lfile = new File(fname);
			}
			if (!lfile.isFile()) {				
				continue;
			}
			File mfile = new File(basename + "." + idx);
			if (mfile.isFile()) {				
				mfile.delete();
			}			
			// renameTo's boolean result is not checked, so a failed rename leaves that file where
			// it was.
			lfile.renameTo(mfile);
		}
	}
	
	/**
	 * Lists which of basename.0 to basename.9 exist as suffix strings in ascending order, cutting
	 * the base name at the first dot.
	 */
	private static String[] getAvailLogsOLD(String fname) {
		String[] logs = new String[10];
		int foundcnt = 0;
		String and;
		String basename = fname;
		int idx = fname.indexOf('.');
		if (idx != -1) {
			basename = fname.substring(0, idx);
		}
		for (idx = 0; idx < 10; idx++) {
			File lfile = new File(basename + "." + idx);
			if (lfile.isFile()) {
				and = Integer.toString(idx);
				logs[idx] = and;
				foundcnt++;
			}
		}
		// All ten present returns the full array; otherwise the null gaps are squeezed out,
		// keeping ascending order.
		if (foundcnt == 10) {
			return logs;
		}
		String[] compacted = new String[foundcnt];
		int outIdx=0;
		for (idx = 0; idx < 10; idx++) {			
			if (logs[idx]!=null) {
				compacted[outIdx]=logs[idx];
				outIdx++;
			}
		}
		return compacted;
	}
	
	/**
	 * Get an array of available logs. In addition to a list of file suffixes, this method
	 * will also return the last modified date of each of the files.
	 * 
	 * @param fname The base filename (with or without extensions)
	 * @param keepExtension Whether to keep the file extension
	 * @return the suffixes in row 0 and the change dates in row 1
	 */
	private static String[][] getAvailLogs(String fname, boolean keepExtension) {
		// Names whose stripped base ends in "catalina" are handed to getAvailCatalinaLogs with
		// ".out" appended instead of the numbered scan.
		String sBaseName = stripExtension(fname);
		if(sBaseName.endsWith("catalina"))
		{
			return getAvailCatalinaLogs(sBaseName + ".out");
		}
		String[][] logs = new String[2][10];
		int foundcnt = 0;
		String and;
		// keepExtension probes "app.log.0" to "app.log.9"; otherwise it probes the stripped name,
		// e.g. "app.0" to "app.9".
		String basename = (keepExtension ? fname : sBaseName);
		int idx=0;
 		for (idx = 0; idx < 10; idx++) {
			File lfile = new File(basename + "." + idx);
			if (lfile.isFile()) {
				and = Integer.toString(idx);
				logs[0][idx] = and;
				logs[1][idx] = (new Date(lfile.lastModified())).toString();
				foundcnt++;
			}
		}
		if (foundcnt == 10) {
			return logs;
		}
		// Compacts both rows together so each suffix stays paired with its date. With only app.0
		// and app.3 present, the result is {"0","3"} over their two change dates.
		String[][] compacted = new String[2][foundcnt];
		int outIdx=0;
		for (idx = 0; idx < 10; idx++) {			
			if (logs[0][idx]!=null) {
				compacted[0][outIdx] = logs[0][idx];
				compacted[1][outIdx] = logs[1][idx];
				outIdx++;
			}
		}
		return compacted;
	}
}
