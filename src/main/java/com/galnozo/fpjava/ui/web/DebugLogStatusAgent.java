/*
 * Serves the web pages for debug logs. processRequest picks a page from the "dbgcommand"
 * parameter: recent log entries, a CSV download, the event switch settings for a log or one
 * contributor, or the profiler view and its zip export. Most pages get their writer from header(),
 * which asks the UIservlet set by setUIservlet for the page start and prints the status rows for
 * the given log key. trailer() prints those rows again and closes the writer. Status rows collect
 * their JavaScript in a Vector that is printed after the rows. Every link starts from the url
 * field, so setUrls and setUIservlet must be called before requests are handled.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.DebugLog;
import com.galnozo.fpjava.DebugLogClassToken;
import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.ProfileEntry;
import com.galnozo.fpjava.ProfileItem;
import com.galnozo.fpjava.ProfileProcessor;
import com.galnozo.fpjava.Profiler;
import com.galnozo.fpjava.fpstringformat;
import com.galnozo.fpjava.ui.UIsession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DebugLogStatusAgent implements InteractiveServletHandlerStatusAgent {
	/**
	 * url is the prefix of every link this class writes, and each link appends "&name=value" pairs
	 * to it directly.
	 */
	private String url,  staticUrl;
	private UIservlet uiservlet;
	/**
	 * The integer digits are grouped in threes and exactly three decimals are shown, so 1234.5 is
	 * formatted as "1,234.500".
	 */
	private DecimalFormat decFmt = new DecimalFormat("#,###,####,##0.000");
	public void processRequest(HttpServletRequest req,
			HttpServletResponse res) {
		// Command names are compared case-insensitively. Any value that matches no branch gets the
		// "Unable to process request" page.
		String dbgCommand = req.getParameter("dbgcommand");
		if (dbgCommand.equalsIgnoreCase("getlog")) {
			getLog(req, res);
		} else if (dbgCommand.equalsIgnoreCase("administer")) {
			administer(req, res);
		} else if (dbgCommand.equalsIgnoreCase("adminsubmit")) {
			adminSubmit(req, res);
		} else if (dbgCommand.equalsIgnoreCase("download")) {
			downloadLog(req, res);
		} else if (dbgCommand.equalsIgnoreCase("profile")) {
			profiler(req, res);
		} else if (dbgCommand.equalsIgnoreCase("sessionProfile")) {
			// sessionProfile writes nothing when it succeeds, so profiler() then draws the profile
			// page for the same logkey after the handle's profiling flag has changed.
			sessionProfile(req, res);
			profiler(req, res);
		} else {
			unknown(req, res);
		}
	}
	/**
	 * Resolves the log from "logkey" and applies an optional "profilecommand". It then draws a
	 * table with one row per event type and the global action links. When "detailkey" is given, it
	 * adds that type's item table, and when "name" is also given, it adds the longest durations
	 * for that item.
	 */
	private void profiler(HttpServletRequest req, HttpServletResponse res) {
		String key = req.getParameter("logkey");
		if (key == null) {
			unknown(req, res);
			return;
		}
		DebugLog dl = DebugLog.getDebugLog(key);
		if (dl == null) {
			unknown(req, res);
			return;
		}
		ProfileProcessor pp1 = dl.getProfileProcessorInstance();
		// After switchBag this polls every 100 ms until the processor is no longer busy, so the
		// profiler below is read only once that work has finished. An interrupt is printed, and
		// the loop keeps waiting.
		pp1.switchBag();
		while (pp1.isBusy()) {
			try {Thread.sleep(100); } catch (InterruptedException e) {e.printStackTrace();}
		}
		Profiler prof = dl.getProfiler();
		String pCmd = req.getParameter("profilecommand");
		if (pCmd != null) {
			// Profile commands are matched case-sensitively, unlike dbgcommand.
			if (pCmd.equals("clearall")) {
				prof.clear();
			} else if (pCmd.equals("activateall")) {
				prof.setActivation(true);
			} else if (pCmd.equals("deactivateall")) {
				prof.setActivation(false);
			} else if (pCmd.equals("download")) {
				// A successful download writes the zip as the whole response and returns without
				// HTML. On failure the stack trace goes to stderr, to stdout and into an HTML
				// page.
				try {
					download(prof, req, res);
					return;
				} catch (Exception e) {
					e.printStackTrace();
					e.printStackTrace(System.out);
					PrintWriter pw2 = header(req, res, key);
					e.printStackTrace(pw2);
					trailer(pw2, key);
				}
				return;
			} else {
				// Per-type commands need a non-negative integer "key". Integer.parseInt(null) also
				// throws NumberFormatException, so a missing or non-numeric key leaves -1 and the
				// command is skipped.
				int nkey = -1;
				try {nkey = Integer.parseInt(req.getParameter("key"));} catch (NumberFormatException e) {}
				if (nkey >= 0) {
					if (pCmd.equals("activate")) {
						prof.setActivation(nkey, true);
					} else if (pCmd.equals("deactivate")) {
						prof.setActivation(nkey, false);
					} else if (pCmd.equals("clear")) {
						prof.clear(nkey);
					}
				}
			}
		}
		PrintWriter html = header(req, res, key);
		html.println("<h2>Profile Information</h2>");
		UIservletStatusTable statTble = new UIservletStatusTable(html);
		statTble.addHeader("Event Type");
		statTble.addHeader("Event Count");
		statTble.addHeader("Active");
		statTble.addHeader("Change");
		statTble.addHeader("clear data");
		statTble.setWidthPix(400);
		// The position i of each event type is the number that the activate, deactivate and clear
		// links send back as "key", and the one that "detailkey" selects.
		String[] EventTypes = prof.getProfileEventTypes();
		for (int i = 0;i < EventTypes.length;i++) {
			String link = new StringBuilder("<a href=\"").append(url).append("&logkey=").append(key).append("&dbgcommand=profile&detailkey=").append(i).append("\">").append(EventTypes[i]).append("</a></td>").toString();
			statTble.addColumn(true, link);
			statTble.addColumn(false, new StringBuilder().append(dl.getProfiler().getEventsProfiled(i)).toString());
			boolean act = prof.getActivation(i);
			String active = "no";
			String switcher = new StringBuilder("<a href=\"").append(url).append("&logkey=").append(key).append("&dbgcommand=profile&profilecommand=activate&key=").append(i).append("\">").append("Activate</a>").toString();
			String cleardata = new StringBuilder("<a href=\"").append(url).append("&logkey=").append(key).append("&dbgcommand=profile&profilecommand=clear&key=").append(i).append("\">").append("clear</a>").toString();
			// The switch link offers the opposite of the current state: an active type gets a
			// deactivate link, and an inactive type gets an activate link.
			if (act) {
				active = "Yes";
				switcher = new StringBuilder("<a href=\"").append(url).append("&logkey=").append(key).append("&dbgcommand=profile&profilecommand=deactivate&key=").append(i).append("\">").append("deactivate</a>").toString();
			}
			statTble.addColumn(false, active);
			statTble.addColumn(false, switcher);
			statTble.addColumn(false, cleardata);
		}
		statTble.output();
		html.println(new StringBuilder("<a href=\"").append(url).append("&logkey=").append(key).append("&dbgcommand=profile&profilecommand=download\">").append("Download</a><br/>").toString());
		html.println(new StringBuilder("<a href=\"").append(url).append("&logkey=").append(key).append("&dbgcommand=profile&profilecommand=clearall\">").append("Clear All</a><br/>").toString());
		html.println(new StringBuilder("<a href=\"").append(url).append("&logkey=").append(key).append("&dbgcommand=profile&profilecommand=activateall\">").append("Activate All</a><br/>").toString());
		html.println(new StringBuilder("<a href=\"").append(url).append("&logkey=").append(key).append("&dbgcommand=profile&profilecommand=deactivateall&key=\">").append("Deactivate All</a><br/>").toString());
		
		String detailKey = req.getParameter("detailkey");
		if (detailKey != null) {
			int ptr = -1;
			// A detailkey that is not numeric leaves ptr at -1. That value, or any index past the
			// last event type, skips the detail section.
			try {ptr = Integer.parseInt(detailKey); } catch (NumberFormatException e) {}
			String[] eventTypes = prof.getProfileEventTypes();
			if ((ptr >= 0) && (ptr < eventTypes.length)) {
				// Two-cell layout: the items of the chosen type go on the left, and the longest
				// durations of the chosen item go on the right.
				html.println("<table border=\"1\" width=\"100%\"><tr><td valign=\"top\">");
				html.println(new StringBuilder("<h3>").append("Profile : ").append(eventTypes[ptr]).append("</h3>").toString());
				UIservletStatusTable leftTable = new UIservletStatusTable(html);
				leftTable.addHeader("Event");
				leftTable.addHeader("Occurances");
				leftTable.addHeader("Total Seconds");
				leftTable.addHeader("Ave Seconds");
				Iterator it = null;
				it = dl.getProfiler().iterator(ptr);
				while (it.hasNext()) {
					ProfileItem item = (ProfileItem)it.next();
					String itemLink = new StringBuilder("<a href=\"").append(url).append("&logkey=").append(key).append("&dbgcommand=profile&detailkey=").append(ptr).append("&name=").append(item.getName()).append("\">").append(item.getName()).append("</a>").toString();
					leftTable.addColumn(true, itemLink);
					leftTable.addColumn(new StringBuilder().append(item.getOccurances()).toString());
					// Worked example: a total of 2500 ms over 4 occurrences gives 2.5 s total and
					// 0.625 s average, shown as "2.500" and "0.625".
					double sec = item.getTotalMilli()/1000.0;
					double ave = sec/item.getOccurances();
					leftTable.addColumn(decFmt.format(sec));
					leftTable.addColumn(decFmt.format(ave));
				}
				leftTable.output();
				
				html.println("</td><td valign=\"top\">");
				String name = req.getParameter("name");
				if (name != null) {
					ProfileEntry[] events = dl.getProfiler().getLongestDurations(ptr, name);
					// A null result leaves the right-hand cell empty.
					if (events != null) {
						html.println(new StringBuilder("<h3>").append(escapeHtml(name)).append(" Longest Durations</h3>").toString());
						UIservletStatusTable rightTable = new UIservletStatusTable(html);
						rightTable.addHeader("Details");
						rightTable.addHeader("Started");
						rightTable.addHeader("Finished");
						rightTable.addHeader("Duration");
						for (int i = 0;i < events.length;i++) {
							// Each detail links to the log view filtered to the handle that
							// recorded the event, built by getLink(DebugLog, int).
							String link = getLink(dl, events[i].getDebugLogHandleId());
							String detailLink = new StringBuilder("<a href=\"").append(link).append("\">").append(events[i].getEventDetails()).append("</a>").toString();
							rightTable.addColumn(true, detailLink);
							rightTable.addColumn(events[i].getEventStart().toString());
							rightTable.addColumn(events[i].getEventEnd().toString());
							// The duration comes from the millisecond timestamps. A start at
							// 10:00:00.250 and an end at 10:00:01.750 give 1.5, shown as "1.500".
							double sec = (events[i].getEventEnd().getTime() - events[i].getEventStart().getTime())/1000.0;
							rightTable.addColumn(decFmt.format(sec));
						}
						rightTable.output();
					}
				}
				html.println("</td></tr></table>");
			}
		}
		// trailer repeats the status rows for this log, ends the page and closes the writer.
		trailer(html, key);
	}
	private void download(Profiler prof, HttpServletRequest req, HttpServletResponse res) throws IOException {
		// Any failure to export or open the file propagates to the caller in profiler(), which
		// prints it into an HTML page.
		File zipFile = prof.exportToZipFile();
		res.setContentType("application/octet-stream");
		res.setHeader("Content-Disposition", "attachment; filename=\"profile_data.zip\"");
		OutputStream os = res.getOutputStream();
		FileInputStream fis = new FileInputStream(zipFile);
		try {
			byte[] buffer = new byte[4096];
			int bytesRead = 0;
			// read returns 0 only for an empty buffer, so with a 4096-byte buffer the > 0 test
			// ends the loop at end of stream (-1).
			while ((bytesRead = fis.read(buffer)) > 0) {
				os.write(buffer, 0, bytesRead);
			}
		} finally {
			// The file stream is closed in finally even if a write fails. The response stream is
			// closed only after a full copy.
			fis.close();
		}
		os.close();
	}
	/**
	 * Sets or clears profiling for one debug log handle. "dlh" must parse to a non-negative int,
	 * otherwise the method returns silently. Any Throwable from parsing is swallowed, which covers
	 * a missing parameter. A "val" of "no", in any case, switches profiling off. Any other value,
	 * or none, switches it on.
	 */
	private void sessionProfile(HttpServletRequest req, HttpServletResponse res) {
		String key = req.getParameter("logkey");
		if (key == null) {
			unknown(req, res);
			return;
		}
		DebugLog dl = DebugLog.getDebugLog(key);
		if (dl == null) {
			unknown(req, res);
			return;
		}
		int dlh = -1;
		try {
			dlh = Integer.parseInt(req.getParameter("dlh"));
		} catch (Throwable e) {}
		if (dlh < 0) return;
		boolean bval = true;
		String val = req.getParameter("val");
		if ((val != null) && (val.equalsIgnoreCase("no"))) {
			bval = false;
		}
		Profiler prof = dl.getProfiler();
		// A log without a profiler is left unchanged.
		if (prof != null) {
			prof.setHandleProfiling(dlh, bval);
		}
	}
	/**
	 * Returns null if the UIservlet cannot supply a writer. With a key, the status rows for that
	 * one log are printed inside a table, or after a rule in the old layout, followed by a link
	 * back to the status screen. Scripts gathered by status() are printed after the table.
	 */
	private PrintWriter header(HttpServletRequest req,
			HttpServletResponse res, String key) {
		PrintWriter retval = null;
		try {
			retval = uiservlet.getStatusHeader(req, res);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}
		retval.println("<h2>Debug Log</h2>");
		Vector script = new Vector();
		if (key != null) {
			if (UIservlet.isOldStatus()) {
				retval.println("<hr/>");
			} else {
				retval.println("<table>");
			}
			status(retval, script, key);
			if (!UIservlet.isOldStatus()) {
				retval.println("</table>");
			}
			retval.println(new StringBuilder("<br><a href=\"").append(url).append("&noisa=yes\">Back to Status Screen</a><br>").toString());
		}
		outputScript(retval, script);
		return retval;
	}
	private void outputScript(PrintWriter pw, Vector script) {
		// Prints the collected script lines in the order they were added.
		Iterator it = script.iterator();
		while (it.hasNext()) {
			String line = (String)it.next();
			pw.println(line);
		}
	}
	/**
	 * With a null key only the closing tags are written. Closing the writer ends the page, so
	 * nothing may be written to it afterwards.
	 */
	private void trailer(PrintWriter pw, String key) {
		if (key != null) {
			Vector script = new Vector();
			if (!UIservlet.isOldStatus())
				pw.println("<table>");
			status(pw, script, key);
			if (!UIservlet.isOldStatus())
				pw.println("</table>");
			outputScript(pw, script);
			pw.println(new StringBuilder("<br><a href=\"").append(url).append("&noisa=yes\">Back to Status Screen</a><br><hr>").toString());
		}
		pw.println("</body></html>");
		pw.close();
	}
	private void downloadLog(HttpServletRequest req, HttpServletResponse res) {
		String logKey = req.getParameter("logkey");
		// A missing or unknown logkey gets the "Unable to process request" page.
		DebugLog dl = DebugLog.getDebugLog(logKey);
		if (dl == null) {
			unknown(req, res);
			return;
		}
		String oldFile = req.getParameter("oldfile");
		
		// The content type and attachment name are set before the output stream is fetched. Errors
		// from downloadCSV are only printed, so the client may get a partial file.
		res.setContentType("text/csv");
		res.setHeader("Content-Disposition", "attachment; filename=\"DebugLog.csv\"");
		try {
			dl.downloadCSV(res.getOutputStream(), oldFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getLog(HttpServletRequest req, HttpServletResponse res) {
		// Shows 100 lines when "lines" is absent or not a number.
		int lines = 100;
		try {
			String lineText = req.getParameter("lines");
			lines = Integer.parseInt(lineText);
		} catch (NumberFormatException e) {}
		
		String logKey = req.getParameter("logkey");
		DebugLog dl = DebugLog.getDebugLog(logKey);
		if (dl == null) {
			unknown(req, res);
			return;
		}
		String oldFile = req.getParameter("oldfile");
		
		// The full request URL is rebuilt, so entries and Clear links can point back at this same
		// view.
		String appUrl = req.getRequestURI() + "?" + req.getQueryString();
		
		PrintWriter pw = header(req, res, logKey);
		boolean gotFilters = false;
		// There is one slot per filter, read from parameters limit0 up to limit(getFilterMax()-1).
		// Each slot that is present is listed with a link that drops it.
		String[] filters = new String[DebugLog.getFilterMax()];
		for (int i = 0;i < filters.length;i++) {
			filters[i] = req.getParameter("limit" + i);
			if (filters[i] != null) {
				gotFilters = true;
				// Worked example: "/s?a=1&limit1=7&lines=100" gives before "/s?a=1&" and after
				// "lines=100", so the Clear URL is "/s?a=1&lines=100". When the filter is last,
				// after stays empty and the URL ends in "&".
				int start = appUrl.indexOf("limit" + i);
				int end = appUrl.indexOf("&", start);
				String before = appUrl.substring(0, start);
				String after = "";
				if (end != -1) {
					after = appUrl.substring(end + 1);
				}
				String clearUrl = before + after;
				pw.println("Filter: " + DebugLog.getFilterName(i) + " = "
						+ escapeHtml(filters[i]) + " " + "<a href=\"" + escapeHtml(clearUrl)
						+ "\">Clear</a><br>");
			}
		}
		if (!gotFilters) {
			// A null array means no filtering is asked for.
			filters = null;
		} else {
			pw.println("<hr/>");
		}
		String entries[] = dl.getLastEntriesHtml(lines, appUrl, filters, oldFile);
		for (int j = 0;j < entries.length;j++) {
			pw.println(entries[j]);
		}
		// Status rows were already printed by header() at the top, so the trailer only ends the
		// page.
		trailer(pw, null);
	}
	// Escapes request text before it is written into the page
	private static String escapeHtml(String text) {
		// Worked example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Calling this with a null text
		// throws NullPointerException at text.length().
		StringBuilder sb = new StringBuilder();
		for (int i = 0;i < text.length();i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	private void unknown(HttpServletRequest req, HttpServletResponse res) {
		// Prints the error page without status rows, because no key is passed.
		PrintWriter pw = header(req, res, null);
		pw.println("Unable to process request");
		trailer(pw, null);
	}
	/**
	 * Builds a form that posts back to url with dbgcommand=adminsubmit. Without "contrib", or when
	 * the contributor is not found, it edits the log's global settings and lists the top-level
	 * contributors. Otherwise it edits that contributor and lists its subclasses. Each listed name
	 * links to this page again with that contrib.
	 */
	private void administer(HttpServletRequest req, HttpServletResponse res) {
		String logKey = req.getParameter("logkey");
		DebugLog dl = DebugLog.getDebugLog(logKey);
		if (dl == null) {
			unknown(req, res);
			return;
		}
		String contrib = req.getParameter("contrib");
		DebugLogClassToken dlct = null;
		if (contrib != null) {
			dlct = dl.getContributor(contrib);
		}
		PrintWriter pw = header(req, res, null);
		pw.println(new StringBuilder("<form method=\"post\" action=\"").append(url).append("\">").toString());
		pw.println("<input type=\"hidden\" name=\"dbgcommand\" value=\"adminsubmit\">");
		pw.println(new StringBuilder("<input type=\"hidden\" name=\"logkey\" value=\"").append(logKey).append("\">").toString());
		if (dlct != null) {
			// The contributor's class name is carried as a hidden field, so adminSubmit applies
			// the changes to the same contributor.
			pw.println(new StringBuilder("<input type=\"hidden\" name=\"contrib\" value=\"").append(dlct.getCreatedForClass() ).append("\">").toString());
		}
		pw.println(new StringBuilder("<h2>Administer : ").append(dl.getLogName()).append("</h2>").toString());
		pw.println("<hr/>");
		pw.println("<table><tr><td valign=\"top\">");
		if (dlct == null) {
			pw.println("<h3>Global Settings</h3>");
		} else {
			pw.println(new StringBuilder("<h3>Contributor : ").append(dlct.getCreatedForClass()).append("</h3>").toString());
		}
		pw.println("<table border=\"1\">");
		pw.print("<tr><th>Entry Type</th>");
		if (dlct == null) {
			pw.print("<th>No Setting</th>");
		}
		pw
				.println("<th>Logging Off</th><th>Log/No Display</th><th>Log/Display</th></tr>");
		// Each entry of sel holds " checked " for one radio column, at index setting+1. So -1 is
		// No Setting, 0 is Logging Off, 1 is Log/No Display and 2 is Log/Display. A setting of 1
		// checks sel[2].
		String[] sel = new String[4];
		int[] seglobals = null;
		if (dlct == null) {
			seglobals = dl.getGlobalStandardEventSwitches();
		} else {
			seglobals = dlct.getStandardEvents();
		}
		for (int i = 0; i < DebugLogContributor.DBG_STANDARD_EVENTS.length; i++) {
			sel[0] = "";
			sel[1] = "";
			sel[2] = "";
			sel[3] = "";
			// With no switch array, No Setting is checked. The contributor view has no No Setting
			// column, so none of its buttons shows as checked.
			if (seglobals != null) {
				sel[seglobals[i] + 1] = " checked ";
			} else {
				sel[0] = " checked ";
			}
			pw.println(new StringBuilder("<tr><td>").append(DebugLogContributor.DBG_STANDARD_EVENTS[i]).append("</td>").toString());
			if (dlct == null)
				pw.println(new StringBuilder("<td align=\"center\"><input type=\"radio\" name=\"std").append(i).append("\" value=\"-1\"").append(sel[0]).append("></td>").toString());
			pw.println(new StringBuilder("<td align=\"center\"><input type=\"radio\" name=\"std").append(i).append("\" value=\"0\"").append(sel[1]).append("></td>").append("<td align=\"center\"><input type=\"radio\" name=\"std").append(i).append("\" value=\"1\"").append(sel[2]).append("></td>").append("<td align=\"center\"><input type=\"radio\" name=\"std").append(i).append("\" value=\"2\"").append(sel[3]).append("></td>").append("</td></tr>").toString());
		}

		// Custom switches are numbered cus0, cus1 and so on, in map iteration order. The hidden
		// cus_name field carries the switch name, so adminSubmit can match each posted index back
		// to its key.
		Map customSwitches = null;
		if (dlct == null) {
			customSwitches = dl.getGlobalCustomEventSwitches();
		} else {
			customSwitches = dlct.getCustomSettings();
		}
		if (customSwitches != null) {
			Iterator it = customSwitches.keySet().iterator();
			int i = 0;
			while (it.hasNext()) {
				String key = (String) it.next();
				Integer setting = (Integer) customSwitches.get(key);
				sel[0] = "";
				sel[1] = "";
				sel[2] = "";
				sel[3] = "";
				// A stored setting outside -1..2 would fall outside the four-slot sel array.
				sel[setting.intValue() + 1] = " checked ";
				pw.println(new StringBuilder("<tr><td>").append(key).append("</td>").toString());
				if (dlct == null)
					pw.println(new StringBuilder("<td align=\"center\"><input type=\"radio\" name=\"cus").append(i).append("\" value=\"-1\"").append(sel[0]).append(">").toString());
				pw.println(new StringBuilder("<input type=\"hidden\" name=\"cus_name").append(i).append("\" value=\"").append(key).append("\"</td>").append("<td align=\"center\"><input type=\"radio\" name=\"cus").append(i).append("\" value=\"0\"").append(sel[1]).append("></td>").append("<td align=\"center\"><input type=\"radio\" name=\"cus").append(i).append("\" value=\"1\"").append(sel[2]).append("></td>").append("<td align=\"center\"><input type=\"radio\" name=\"cus").append(i).append("\" value=\"2\"").append(sel[3]).append("></td>").append("</td></tr>").toString());
				i++;
			}
		}
		pw.println("</table>");
		pw.println("</td><td valign=\"top\">");
		String[] names = null;
		if (dlct == null) {
			pw.println("<h3>Top Level Contributors</h3>");
			names = dl.getTopLevelContributorNames();
		} else {
			pw.println("<h3>SubClasses</h3>");
			names = dlct.getSubClassNames();
		}
		// Each name links back to administer with that name as contrib, so the hierarchy is
		// browsed one level per page.
		for (int i = 0; i < names.length; i++) {
			pw.println(new StringBuilder("<a href=\"").append(url).append("&dbgcommand=administer").append("&logkey=").append(logKey).append("&contrib=").append(names[i]).append("\">").append(names[i]).append("</a><br>").toString());
		}
		pw.println("</td></tr></table>");
		// These two fields are parsed by adminSubmit, and its current values are kept when parsing
		// fails.
		pw.println(new StringBuilder("Number of Debug logs to keep <input type=\"text\"  size=\"10\" name=\"maxLogs\" value=\"").append(dl.getMaxFilesToKeep()).append("\"><br/>").toString());
		pw.println(new StringBuilder("Auto-Roll logs size (in bytes, -1 for no maximum) <input type=\"text\" size=\"10\" name=\"autoRollSize\" value=\"").append(dl.getAutoRollFileSize()).append("\"><br/>").toString());
		pw
				.println("<input type=\"submit\" name=\"subcommand\" value=\"submit\">");
		pw.println("<hr>");
		pw.println("</form>");
		trailer(pw, logKey);
	}
	public void setUrls(String url, String sUrl) {
		this.url = url;
		this.staticUrl = sUrl;
	}
	/**
	 * Standard events that were not posted default to -1. Globally, the new array is stored as the
	 * global switches and pushed to every contributor of the log. For a contributor, the array is
	 * pushed to every token in its entire hierarchy. Each updated contributor's class name is
	 * printed.
	 */
	private void adminSubmit(HttpServletRequest req, HttpServletResponse res) {
		String logKey = req.getParameter("logkey");
		DebugLog dl = DebugLog.getDebugLog(logKey);
		if (dl == null) {
			unknown(req, res);
			return;
		}
		DebugLogClassToken dlct = null;
		String contrib = req.getParameter("contrib");
		if (contrib != null) {
			dlct = dl.getContributor(contrib);
		}
		PrintWriter pw = header(req, res, null);
		pw.println("<h3>Updating</h3>");
		int[] newstd = new int[DebugLogContributor.DBG_STANDARD_EVENTS.length];
		for (int i = 0; i < DebugLogContributor.DBG_STANDARD_EVENTS.length; i++) {
			String stdValue = req.getParameter("std" + i);
			if (stdValue != null) {
				newstd[i] = Integer.parseInt(stdValue);
			} else {
				newstd[i] = -1;
			}
		}
		Iterator it = null;
		Set dlctH = null;
		if (dlct == null) {
			dl.setGlobalStandardEventSwitches(newstd);
			it = dl.getContributors().iterator();
		} else {
			dlctH = dlct.getEntireHierarchy();
			it = dlctH.iterator();
		}
		while (it.hasNext()) {
			DebugLogClassToken dlct2 = (DebugLogClassToken) it.next();
			dlct2.setStandardEvents(newstd);
			pw.println(new StringBuilder().append(dlct2.getCreatedForClass()).append("<br>").toString());
		}
		// The loop bound is the size of the global custom map, and its indexes match the
		// cus/cus_name pairs the form posted. Only pairs where both parameters are present are
		// applied.
		int swtCnt = dl.getGlobalCustomEventSwitches().size();
		for (int i = 0; i < swtCnt; i++) {
			String cusValue = req.getParameter("cus" + i);
			String cusName = req.getParameter("cus_name" + i);
			if ((cusValue != null) && (cusName != null)) {
				int setting = Integer.parseInt(cusValue);
				Iterator it2 = null;
				if (dlct == null) {
					dl.setGlobalCustomEventSwitch(cusName, setting);
					it2 = dl.getContributors().iterator();
				} else {
					// dlctH was filled above for the contributor case, so the same hierarchy gets
					// each custom switch.
					it2 = dlctH.iterator();
				}
				while (it2.hasNext()) {
					DebugLogClassToken dlct2 = (DebugLogClassToken) it2.next();
					dlct2.setCustomEventSwitch(cusName, setting);
				}
			}
		}
		int maxLogs = dl.getMaxFilesToKeep();
		int autoRollSize = dl.getAutoRollFileSize();
		// Both values are parsed in one try block. If maxLogs parses but autoRollSize does not,
		// the new maxLogs is kept and the roll size stays unchanged. If maxLogs fails, neither
		// changes.
		try {
			maxLogs = Integer.parseInt(req.getParameter("maxLogs"));
			autoRollSize = Integer.parseInt(req.getParameter("autoRollSize"));
		} catch (Exception e) {
		}
		dl.setAutoRollFileSize(autoRollSize);
		dl.setMaxFilesToKeep(maxLogs);
		// The settings are saved after both values are applied.
		dl.saveSettings();
		trailer(pw, logKey);
	}
	/**
	 * Writes a block for every registered log key, in sorted order. The rows share one table in
	 * the new layout, and the gathered scripts are printed after it closes.
	 */
	public void status(PrintWriter out) {
		String[] keys = DebugLog.getKeys();
		Arrays.sort(keys);
		Vector script = new Vector();
		out.println("<strong>Debug Logs</strong><br>");
		if (!UIservlet.isOldStatus())
			out.println("<table>");
		for (int i = 0; i < keys.length; i++) {
			if (UIservlet.isOldStatus())
				out.println("<hr/>");
			status(out, script, keys[i]);
		}
		if (!UIservlet.isOldStatus())
			out.println("</table>");
		outputScript(out, script);
	}
	/**
	 * In the old layout, each log shows its name, its file and plain links. Otherwise a single
	 * table row with controls is written.
	 */
	private void status(PrintWriter out, Vector script, String key) {
		DebugLog dl = DebugLog.getDebugLog(key);
		if (UIservlet.isOldStatus()) {
			out.println(new StringBuilder("<h3>").append(dl.getLogName()).append(" ").append(dl.getFileName()).append("</h3>").toString());
			writeLinks(out, dl, key, "Display Last 1000 Entries",
					"&dbgcommand=getlog&lines=1000");
			writeLinks(out, dl, key, "Display Last 10000 Entries",
					"&dbgcommand=getlog&lines=10000");
			writeLinks(out, dl, key, "Download Entire Log", "&dbgcommand=download");
			out.println(new StringBuilder("<a href=\"").append(url).append("&dbgcommand=administer&logkey=").append(key).append("\">").append("Administer").append("</a>").toString());
			out.println("<br>");
		} else {
			writeControl(out, dl, key, script, dl.hasProfiler());
		}
	}
	private void writeControl(PrintWriter out, DebugLog dl, String key, Vector script, boolean profiler) {
		// Only letters and digits are kept, so the key can be used in element ids and a JavaScript
		// function name. For example, "app.main-log" becomes "appmainlog".
		char[] chars = key.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0;i < chars.length;i++)
			if (Character.isLetterOrDigit(chars[i]))
				sb.append(chars[i]);
		String xkey = sb.toString();
		out.println(new StringBuilder("<tr><td><strong>").append(dl.getLogName()).append("</strong></td>").toString());
		out.println(new StringBuilder("<td><select id=\"").append(xkey).append("_lines\" name=\"").append(xkey).append("_lines\">").toString());
		// Option values are fragments that the script appends after "dbgcommand=". With
		// "getlog&lines=1000" and file "oldfile=2", the result is
		// url&logkey=K&dbgcommand=getlog&lines=1000&oldfile=2. "Current" adds an empty file part.
		out.println("<option value=\"getlog&lines=100\">Last 100 Lines</option>");
		out.println("<option value=\"getlog&lines=1000\">Last 1000 Lines</option>");
		out.println("<option value=\"getlog&lines=10000\">Last 10000 Lines</option>");
		out.println("<option value=\"download\">DOWNLOAD</option>");
		out.println("</select></td>");
		out.println(new StringBuilder("<td><select id=\"").append(xkey).append("_file\" name=\"").append(xkey).append("_file\">").toString());
		out.println("<option value=\"\">Current</option>");
		// Only indexes flagged true are offered, and each label takes its date from the parallel
		// date array at the same index.
		for (int i = 0; i < dl.getAvailibleOldLogs().length; i++) {
			if (dl.getAvailibleOldLogs()[i]) {
				out.println(new StringBuilder("<option value=\"oldfile=").append(i).append("\">").append("Log ending ").append(dl.getAvailibleOldLogDates()[i].toString()).append("</option>").toString());
			}
		}
		out.println("</select>");
		out.println(new StringBuilder("<a class=\"gobutton\" href=\"#\" onclick=\"").append(xkey).append("_fetchDL()\">GO</a></td>").toString());
		out.println(new StringBuilder("<td><a class=\"adminlink\" href=\"").append(url).append("&logkey=").append(key).append("&dbgcommand=administer\">Administer</a></td>").toString());
		if (profiler) {
			out.println(new StringBuilder("<td class=\"adminlink\"><a href=\"").append(url).append("&logkey=").append(key).append("&dbgcommand=profile\">Profiler</a></td>").toString());
		}
		out.println("</tr>");
		// The script is queued rather than printed, so it lands after the table that holds this
		// row.
		script.addElement("<script language=\"JAVASCRIPT\">");
		script.addElement(new StringBuilder("function ").append(xkey).append("_fetchDL() {").toString());
		script.addElement("var lines = \"rec\"");
		script.addElement("var file = \"rec\"");
		script.addElement(new StringBuilder("var opts = document.getElementById(\"").append(xkey).append("_file\").options;").toString());
		script.addElement(new StringBuilder("var ptr = document.getElementById(\"").append(xkey).append("_file\").selectedIndex;").toString());
		script.addElement("file = opts[ptr].value;");
		script.addElement(new StringBuilder("opts = document.getElementById(\"").append(xkey).append("_lines\").options;").toString());
		script.addElement(new StringBuilder("ptr = document.getElementById(\"").append(xkey).append("_lines\").selectedIndex;").toString());
		script.addElement("lines = opts[ptr].value;");
		script.addElement(new StringBuilder("window.location=\"").append(url).append("&logkey=").append(key).append("&dbgcommand=\" + lines + \"&\" + file;").toString());
		script.addElement("}");
		script.addElement("</script>");
	}

	/**
	 * Writes the link for the current log, then a numbered link for each old log flagged as
	 * available.
	 */
	private void writeLinks(PrintWriter out, DebugLog dl, String key,
			String text, String urlApp) {
		out.println(new StringBuilder("<a href=\"").append(url).append(urlApp).append("&logkey=").append(key).append("\">").append(text).append("</a>").toString());
		boolean[] old = dl.getAvailibleOldLogs();
		for (int i = 0; i < old.length; i++) {
			if (old[i]) {
				out.println(new StringBuilder("<a href=\"").append(url).append(urlApp).append("&logkey=").append(key).append("&oldfile=").append(i).append("\">").append(i).append("</a>").toString());
			}
		}
		out.println("<br>");
	}
	public void logStatus(Properties prop) {
	}
	public String getLink(UIsession sess) {
		// The overloads chain from session to handle to log plus handle number.
		return getLink(sess.getDebugLogHandle());
	}
	public String getLink(DebugLogHandle logHandle) {
		return getLink(logHandle.getDebugLog(), logHandle.getHandleNumber());
	}
	public String getLink(DebugLog debugLog, int handleNumber) {
		// Opens the last 1000 lines with filter slot 1 set to the handle number. The log's name,
		// passed through fixForUrl, is used as the logkey parameter.
		return url + "&dbgcommand=getlog&lines=1000&logkey="
				+ fpstringformat.fixForUrl(debugLog.getLogName())
				+ "&limit1=" + handleNumber;
	}
	/**
	 * Returns an empty string when the log has no profiler. The link asks sessionProfile to switch
	 * on profiling with val=yes, or to switch it off with val=no when the handle is already
	 * profiled. That request then shows the profile page.
	 */
	public String getProfileAnchor(UIsession session) {
		DebugLogHandle dlh = session.getDebugLogHandle();
		String val = "yes";
		String pdesc = "Profile";
		Profiler prof = dlh.getDebugLog().getProfiler();
		if (prof == null) return "";
		if (prof.isHandleProfiling(dlh.getHandleNumber())) {
			val = "no";
			pdesc = "Stop Profiling";
		}
		return  "<a href=\"" + url + "&dbgcommand=sessionProfile&lines=1000&logkey="
				+ fpstringformat.fixForUrl(dlh.getDebugLog().getLogName())
				+ "&dlh=" + dlh.getHandleNumber()
				+ "&val=" + val + "\">"
				+ pdesc 
				+ "</a>";
	}
	/**
	 * Must be set before any page is drawn, because header() gets its writer from this servlet.
	 */
	public void setUIservlet(UIservlet uiServletInstance) {
		uiservlet = uiServletInstance;
	}
}
