/*
 * Serves an administrative status page for the running application and handles the status
 * sub-commands that page links to. doStatus first checks the statuscommand value: some commands
 * write their own response and return (ping, restart, thread dump, log download or view,
 * statistics, chart JSON, stored PNG graphs), while others only set a note message or toggle a
 * flag and then fall through to the full HTML render. The render reads static counters and the
 * shared session set. It holds UIServletLOCK whenever it walks currentSessions, and it locks
 * failedHandlers and the dispatching map on themselves while iterating them.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.al.AsynchHandlerThread;
import com.galnozo.fpjava.ui.UIcontroller;
import com.galnozo.fpjava.ui.UIsession;
import com.galnozo.fpjava.util.ThreadWatcher;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The base servlet for producing a web based user interface.
 */
public class UIservlet extends HttpServlet implements fpServlet, DebugLogContributor {

  /** the number of sessions, this is incremented for each new session */
  static int sessioncnt = 0;

  /** the maximum number of simultaneous users ever on the system */
  static int sessionmax = 0;

  /**
   * Count of major errors; the page shows "-none-" at zero, otherwise a link that re-renders with
   * statuscommand=showerrorlist.
   */
  static int majorErrors = 0;

  /** the number of times a http request has come into this servlet */
  static int hitCount = 0;

  /** the current sessions in the server */
  private static Set<UIsession> currentSessions;

  /** the directory for log files **/
  static String statLogDir = "logs";
  /**
   * Maps a handler key to its failure message; while null the failed-handlers table is skipped
   * entirely, and it is iterated while locked on the map itself.
   */
  private static TreeMap<String,String> failedHandlers = null;
  /**
   * When true the right column gets the resource-graph links and the four chart containers with
   * their scripts.
   */
  static boolean statisticalLogs;
  /**
   * When set, the Notes table carries an out-of-memory banner.
   */
  private static boolean OOMErrors = false;

  /** the root debug log handle for this application */
  DebugLogHandle dlh;

  /** the debug log status token */
  DebugLogToken dlt;


  /**
   * Here it only chooses between the "Session Correction On" and "Off" notes.
   */
  private boolean sessionFix = false;

  /**
   * Shown in the first status table's header, followed by zone and alias.
   */
  String hostname;

  /** correction for relative url's that pass in to the root of the site */
  String relativeToRoot = "";
  /**
   * -1 means no limit, reported as "DoS Prevention Off"; any other value is printed as the per-IP
   * session limit.
   */
  int iMaxSessionsPerAddress = -1;
  /**
   * -1 means no limit, reported as "Session Limit Off"; any other value is printed as the
   * simultaneous-session limit.
   */
  int iMaxTotalSessions = -1;

  /** the handler zone that corresponds to this controller */
  String zone = "servlet";

  /** the handler alias for this controller */
  String alias = "UIservlet";

  /**
   * These four arrays are refilled on each full render from getAvailLogs: element 0 of its result
   * gives the names, element 1 the matching last-update texts, paired by index.
   */
  String[] avail_out_logs;
  String[] avail_err_logs;
  String[] avail_out_log_last_updates;
  String[] avail_err_log_last_updates;
  /**
   * Base for the uptime figure; it must be non-null by the time a full page renders, since the
   * uptime math dereferences it.
   */
  static Date starttime;
  /**
   * Set only by the ping command; while null the page shows "-none-" as the last ping.
   */
  static Date lastPing;
  /**
   * Toggled by the pingertest and pingertestend commands; while true the page carries the ping
   * marker tag near its top.
   */
  boolean pingerTest = false;
  /**
   * The restart link is hidden when this value starts with Y in either case, for example "yes" or
   * "Y".
   */
  String sOptionHideRestart;

  /** the debug log agent used to build linkages to the dlf on disk */
  DebugLogStatusAgent dbgAgent;

  /**
   * Lets the status URLs be handed to fpServletHandler on the first full render only.
   */
  private boolean firstStatus = true;
  /**
   * When set, an empty-password warning is shown and the page is not reported as secure.
   */
  private boolean passwordWarning = false;
  /**
   * Starts true, so by default the "open requests" warning shows and the secure note is
   * suppressed.
   */
  private boolean bAllowInsecureRequests = true;

  /**
   * The additional-log arrays are parallel and read by the same index: display name, file path,
   * availability list, last updates, content type and header flag for each log.
   */
  private static String[] additionalLogs;
  private static String[] additionalLogNames;
  private static String[][] additionalLogAvails;
  private static String[][] additionalLogLastUpdates;
  private static String[] additionalLogContentTypes;
  private static boolean[] additionalLogHeaders;

  /**
   * Three fixed decimals for chart percentages, for example 42.5 prints as "42.500".
   */
  private static DecimalFormat percentFormat = new DecimalFormat ("##0.000");
  /**
   * Groups thousands for byte counts, for example 1073741824 prints as "1,073,741,824".
   */
  private static DecimalFormat bytesFormat = new DecimalFormat ("###,###,###,##0");
  /**
   * Each entry is printed as-is into the error table when statuscommand=showerrorlist.
   */
  private static ArrayList<String> errorList;

  /**
   * Passed through fixDateFilenames before each use, both for viewing and downloading.
   */
  private static String stdoutLog = "logs/stdout.log";
  /**
   * While null, no stderr log control is built; it is also skipped when its base name ends with
   * "catalina".
   */
  private static String stderrLog = null;
  private boolean bKeepFileExtOnStdOutLog = false;
  /**
   * Its activeCount is shown as the application server thread count, so it must be set before a
   * full render.
   */
  private static ThreadGroup requestGroup = null;
  /**
   * Guards currentSessions: the session counts and the session table are both produced while
   * holding it.
   */
  private static Object UIServletLOCK = new Object();
  /**
   * Enables the Kill header, a checkbox per session row and the submit script that builds the
   * killsession request.
   */
  private boolean allowSessionKillsFromStatusPage = false;


  /**
   * Produces the status response for one request; statusCmd may be null, which skips every command
   * branch and renders the plain page.
   */
  private void doStatus (HttpServletRequest req, HttpServletResponse res, String statusCmd) throws Exception {
    boolean ping = false;
    boolean download = false;
    // A ping records the time and clears any buffered response, returning an empty reply without
    // the page.
    if ((statusCmd != null) && (statusCmd.equalsIgnoreCase("ping"))) {
      ping = true;
      lastPing = new Date ();
      res.reset();
      return;
    }
    String message = null;

    // Only the presence of a download parameter matters; its values are ignored.
    String [] downloadParams = req.getParameterValues ("download");
    if (downloadParams != null) {
      download = true;
    }
    String refresh = "";
    if (statusCmd != null) {
      // Commands that write their own response return here, so no status page follows them.
      if (statusCmd.equalsIgnoreCase ("downserverkill")) {
        shutdown (res);
        return;
      }
      if (statusCmd.equalsIgnoreCase ("threaddump")) {
        threadDump (res);
        return;
      }
      // Runs the pager test and keeps its result as the note, then falls through to the normal
      // page.
      if (statusCmd.equalsIgnoreCase ("pagertest")) {
        message = pagerTest();
      }
      // The download checks come before the view checks, so stdout or stderr with a download
      // parameter sends the file instead of rendering it inline.
      if (download) {
        if (statusCmd.equalsIgnoreCase ("stdout")) {
          // Only the stdout log passes the keep-extension flag; stderr uses the overload without
          // it.
          download ("stdout.log", fixDateFilenames (stdoutLog), bKeepFileExtOnStdOutLog, req, res);
          return;
        }
        if (statusCmd.equalsIgnoreCase ("stderr")) {
          download ("stderr.log", fixDateFilenames (stderrLog), req, res);
          return;
        }
      }
      if (statusCmd.equalsIgnoreCase ("stdout")) {
        outputLog ("Standard Out Log", fixDateFilenames (stdoutLog), bKeepFileExtOnStdOutLog, req, res);
        return;
      }
      if (statusCmd.equalsIgnoreCase ("stderr")) {
        outputLog ("Standard Error Log", fixDateFilenames (stderrLog), req, res);
        return;
      }
      // Matched case-sensitively, unlike most commands; without an app parameter the request falls
      // through to the normal page.
      if (statusCmd.equals ("getDispatching")) {
        String app = req.getParameter ("app");
        if (app != null) {
          outputDispatching (app, res);
          return;
        }
      }
      if (statusCmd.equals ("displayEntityVerification")) {
        outputEntityVerification (res);
      }
      if (statusCmd.equalsIgnoreCase ("killsession")) {
        killSession (req, res);
      }
      // An additional log is chosen by its name with spaces turned to underscores, compared
      // case-sensitively, for example "Audit Log" matches statuscommand=Audit_Log.
      if (additionalLogNames != null) {
        for (int i=0; i<additionalLogNames.length; i++) {
          if (statusCmd.equals (additionalLogNames[i].replace (' ', '_'))) {
            outputLog (additionalLogNames[i], additionalLogs[i], additionalLogContentTypes[i], additionalLogHeaders[i], req, res);
            return;
          }
        }
      }
      if (statusCmd.equalsIgnoreCase ("statistics")) {
        outputStatistics (req, res);
        return;
      }
      // Returns chart data as JSON built from the first chart parameter; with no chart parameter
      // the body is empty.
      if (statusCmd.equalsIgnoreCase ("highchart")) {
        res.setContentType("application/json");
        OutputStream out = res.getOutputStream();
        String[] saChart = req.getParameterValues ("chart");
        if (saChart != null && saChart.length > 0) {
          out.write (outputHighchartJson (saChart[0], 1).getBytes());
        }
        out.flush();
        out.close();
        return;
      }
      // Asks the runtime for a collection and records a note, then renders the page.
      if (statusCmd.equalsIgnoreCase ("garbagecollect")) {
        Runtime.getRuntime().gc();
        message = "Garbage Collector Run";
      }
      // Handed to the status agent unless a noisa parameter is present; if the agent declines, the
      // normal page is rendered.
      if (statusCmd.equalsIgnoreCase ("isa") && req.getParameter ("noisa") == null) {
        if (fpServletHandler.dispatchStatusAgent (req, res)) {
          return;
        }
      }
      // Pager enable and disable act on UIsession's static pager state and leave a note for the
      // page.
      if (statusCmd.equalsIgnoreCase ("suspendpagers")) {
        UIsession.enablePagers (false);
        message = "Pagers Disabled";
      }
      if (statusCmd.equalsIgnoreCase ("enablepagers")) {
        UIsession.enablePagers (true);
        message = "Pagers Enabled";
      }
      if (statusCmd.equalsIgnoreCase ("pingertest")) {
        pingerTest = true;
        message = "Pinger Test Started";
      }
      if (statusCmd.equalsIgnoreCase ("pingertestend")) {
        pingerTest = false;
        message = "Pinger Test Ended";
      }
      // The meta tag reloads the page after 20 seconds with statuscommand=refresh, so each reload
      // keeps refreshing.
      if (statusCmd.equalsIgnoreCase ("refresh")) {
        refresh = "<meta http-equiv=\"refresh\" content=\"20;url=" + getHostPath (true) + "/" + zone + "/" + alias + "?command=status&statuscommand=refresh\">";
      }
      // Streams a stored graph image from the statistics log directory.
      if (statusCmd.equalsIgnoreCase ("getstatpng")) {
        res.setContentType("image/png");
        String[] filenameParams = req.getParameterValues ("filename");
        File statBase = new File (statLogDir + "/").getCanonicalFile ();
        File statFile = new File (statLogDir + "/" + filenameParams[0]);
        // Both paths are made canonical before comparing, so a name that resolves outside
        // statLogDir, for example one starting with "../", gets a 404 instead of an image.
        if (! statFile.getCanonicalFile ().toPath ().startsWith (statBase.toPath ())) {
          res.reset ();
          res.sendError (HttpServletResponse.SC_NOT_FOUND);
          return;
        }
        // The file is decoded and re-encoded as PNG rather than copied byte for byte.
        BufferedImage image = ImageIO.read (statFile);
        OutputStream out = res.getOutputStream();
        ImageIO.write (image, "png", out);
        out.close();
        return;
      }
    }
    // Every branch that has not returned by here produces the full HTML page.
    dlh.writeLog (-1, dlt, "Status Requested");

    // The refresh string is empty unless the refresh command ran, in which case the header carries
    // the reload meta tag.
    PrintWriter html = getStatusHeader (req, res, refresh);
    html.println("<div id=\"Container\">");
    // left column
    html.println("<div id=\"MainContent\">\n <div class=\"wsmall\"> <table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"4\">\n<tr>\n<td  valign=\"top\" id=\"statusCol\" nowrap>");
    if (pingerTest) {
      html.println ("<UISERVLETPING Ping Test>");
    }
    // Uptime in whole seconds is split into days, hours, minutes and seconds by successive
    // division and remainder; for example 93784 seconds gives 1 day 2 hours 3 minutes 4 seconds.
    Date now = new Date ();
    long lnow = now.getTime ();
    long uptime = starttime.getTime ();
    uptime = lnow - uptime;
    uptime = uptime / 1000;
    long days, hours, minutes, seconds;
    days = uptime / (24 * 60 * 60);
    uptime = uptime % (24 * 60 * 60);
    hours = uptime / (60 * 60);
    uptime = uptime % (60 * 60);
    minutes = uptime / 60;
    uptime = uptime % 60;
    seconds = uptime;


    html.println ("<strong>Northwind Labs - Catalyst 2.12.12</strong>");

    // Each status table is built as alternating label and value cells and written out by output().
    UIservletStatusTable statusTable = new UIservletStatusTable (html);
    statusTable.addHeader ("Status");
    statusTable.addColumn (hostname + " " + zone + "/" + alias, true);

    statusTable.addColumn (true, "OS Version", true);
    statusTable.addColumn (getOSVersion ());
    statusTable.addColumn (true, "Processors", true);
    statusTable.addColumn (String.valueOf (ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors ()));
    statusTable.addColumn (true, "System Load", true);
    statusTable.addColumn (getServerLoad());

    statusTable.addColumn (true, "Java Version", true);
    statusTable.addColumn (System.getProperty ("java.version"));
    statusTable.addColumn (true, "Tomcat Version", true);
    statusTable.addColumn (getTomcatVersion());
    statusTable.addColumn (true, "Current Time", true);
    statusTable.addColumn (now.toString ());
    statusTable.addColumn (true, "Application Started", true);
    statusTable.addColumn (starttime.toString ());
    statusTable.addColumn (true, "Application Up Time", true);
    statusTable.addColumn (days + " days " + hours + " hours " + minutes + " minutes " + seconds + " seconds");
    statusTable.output ();

    // Both counts are taken inside one lock so the current-session total and the in-request tally
    // come from the same pass over the set.
    int sessionSize = 0;
    int sessionsInRequest;
    // dump session status
    synchronized (UIServletLOCK) {
      sessionSize = currentSessions.size ();
      // get the in request status
      sessionsInRequest = 0;
      Iterator<UIsession> sessionIterator = currentSessions.iterator ();
      while (sessionIterator.hasNext ()) {
        UIsession session = sessionIterator.next ();
        if (session.getInRequest ()) {
          sessionsInRequest++;
        }
      }
    }
    statusTable = new UIservletStatusTable (html);
    statusTable.addColumn ("Total Hits", true);
    statusTable.addColumn ((String.valueOf (hitCount)));
    statusTable.addColumn (true, "Sessions to Date", true);
    statusTable.addColumn ((String.valueOf (sessioncnt)));
    statusTable.addColumn (true, "Current Sessions", true);
    statusTable.addColumn (sessionSize + "");
    statusTable.addColumn (true, "Max Concurrent Sessions", true);
    statusTable.addColumn (String.valueOf (sessionmax));
    statusTable.addColumn (true, "Sessions in Request", true);
    statusTable.addColumn (String.valueOf (sessionsInRequest));
    String lastPingText = "-none-";
    if (lastPing != null) {
      lastPingText = lastPing.toString ();
    }
    statusTable.addColumn (true, "Last Ping", true);
    statusTable.addColumn (lastPingText);

    if (majorErrors == 0) {
      statusTable.addColumn (true, "Major Errors", true);
      statusTable.addColumn ("-none-");
    }
    else {
      // With errors present, the label becomes a link that re-renders the page with the error
      // list.
      statusTable.addColumn (true, statusLink ("Major Errors", "showerrorlist"), true);
      statusTable.addColumn (majorErrors + "");
    }
    statusTable.output ();

    statusTable = new UIservletStatusTable (html, true);
    statusTable.addHeader ("Memory");
    statusTable.addHeader ("Bytes");
    // In-use memory is total minus free, for example 512 MB total with 200 MB free gives 312 MB in
    // use.
    long tmax = Runtime.getRuntime().maxMemory();
    long tmem = Runtime.getRuntime().totalMemory();
    long fmem = Runtime.getRuntime().freeMemory();
    long umem = tmem - fmem;

    statusTable.addColumn (true, "Maximum");
    statusTable.addColumn (bytesFormat.format (tmax));
    statusTable.addColumn (true, "In Use");
    statusTable.addColumn (bytesFormat.format (umem));
    statusTable.addColumn (true, "Free");
    statusTable.addColumn (bytesFormat.format (fmem));
    statusTable.output ();

    if (failedHandlers != null) {
      synchronized (failedHandlers) {
        statusTable = new UIservletStatusTable (html);
        // showfailedhandlers
        if ((statusCmd != null) && (statusCmd.equals ("showfailedhandlers"))) {
          statusTable.addHeader ("FAILED HANDLERS");
          statusTable.addHeader ("Message");
          Iterator<String> keyIterator = failedHandlers.keySet().iterator ();
          while (keyIterator.hasNext ()) {
            String key = keyIterator.next ();
            statusTable.addColumn (true, key);
            String error = failedHandlers.get(key);
            statusTable.addColumn (error);
          }
        }
        else {
          statusTable.addHeader (statusLink ("FAILED HANDLERS", "showfailedhandlers"));
          Iterator<String> keyIterator = failedHandlers.keySet().iterator ();
          while (keyIterator.hasNext ()) {
            String key = keyIterator.next ();
            statusTable.addColumn (true, key);
          }
        }
        statusTable.output ();
      }
    }

    statusTable = new UIservletStatusTable (html);
    statusTable.addHeader ("Tools");
    // The restart link is shown when the option is unset or does not start with Y.
    if ((sOptionHideRestart == null) ||  (sOptionHideRestart.toUpperCase().startsWith("Y") == false)) {
      statusTable.addColumn (true, statusLink
                             ("<span style=\"font-size:11pt;\">&#9760;</span> Restart JVM <span style=\"font-size:11pt;\">&#9760;</span>", "downserverkill"));
    }
    statusTable.addColumn (true, statusLink ("Run Garbage Collection", "garbagecollect"));
    if (! pingerTest) {
      statusTable.addColumn (true, statusLink ("Test Pinger", "pingertest"));
    }
    else {
      statusTable.addColumn (true, statusLink ("End Pinger Test", "pingertestend"));
    }
    // The sign carries the pager state: a positive count offers test and disable, a negative one
    // offers enable with its magnitude, for example -3 gives "Enable 3 Pagers", and zero adds no
    // pager links.
    int pagerStat = UIsession.getPagerStatus();
    if (pagerStat > 0) {
      statusTable.addColumn (true, statusLink ("Test " + pagerStat + " Pagers", "pagertest"));
      statusTable.addColumn (true, statusLink ("Disable " + pagerStat + " Pagers", "suspendpagers"));
    }
    if (pagerStat < 0) {
      statusTable.addColumn (true, statusLink ("Enable " + (pagerStat * -1) + " Pagers", "enablepagers"));
    }


    statusTable.addColumn (true, statusLink ("Turn on Refresh", "refresh"));
    // The map is locked while its keys are read; each key becomes a download link whose app
    // parameter feeds the getDispatching command.
    Map<String,byte[]> dispMap = UIsession.getDispatchingDataCSV();
    if (dispMap != null) {
      synchronized (dispMap) {
        Iterator<String> keyIterator = dispMap.keySet().iterator ();
        while (keyIterator.hasNext ()) {
          String key = keyIterator.next ();
          statusTable.addColumn (true, statusLink ("Download dispatching for : " + key, "getDispatching&app=" + key));
        }
      }
    }

    // The restore dropdown appears only when the jar status is exactly 1.
    if (getJarsStatus() == 1) {
      statusTable.addColumn (true, buildRestoreDropdown());
    }
    statusTable.addColumn (true, commandLink ("Logout", "status.logout"));

    statusTable.output ();
    statusTable = new UIservletStatusTable (html);
    statusTable.addHeader ("Threading Statistics");
    // Thread counts come from activeCount on each group, so they are estimates taken at render
    // time.
    ThreadGroup group = requestGroup;
    statusTable.addColumn (true, statusLink ("Application Server Threads", "threaddump"));
    statusTable.addColumn ("" + group.activeCount ());

    group = UIcontroller.getGroup ();
    statusTable.addColumn (true, "Controllers");
    statusTable.addColumn ("" + group.activeCount ());

    group = AsynchHandlerThread.getGroup ();
    statusTable.addColumn (true, "Async Threads");
    statusTable.addColumn ("" + group.activeCount ());

    group = ThreadWatcher.getGroup ();
    statusTable.addColumn (true, "Thread Watchers");
    statusTable.addColumn ("" + group.activeCount ());

    statusTable.addColumn (true, "Controllers Created");
    statusTable.addColumn ("" + UIcontroller.getControllers_made ());
    statusTable.addColumn (true, "Controllers Started");
    statusTable.addColumn ("" + UIcontroller.getControllers_started ());
    statusTable.addColumn (true, "Controllers Finished");
    statusTable.addColumn ("" + UIcontroller.getControllers_stopped ());
    statusTable.addColumn (true, "Controllers Active");
    // Active counts are started minus finished, for example 120 started and 117 stopped shows 3.
    statusTable.addColumn ("" + (UIcontroller.getControllers_started () - UIcontroller.getControllers_stopped ()));

    statusTable.addColumn (true, "Async Threads Created");
    statusTable.addColumn ("" + AsynchHandlerThread.getAsyncThreads_created ());
    statusTable.addColumn (true, "Async Threads Started");
    statusTable.addColumn ("" + AsynchHandlerThread.getAsyncThreads_started ());
    statusTable.addColumn (true, "Async Threads Finished");
    statusTable.addColumn ("" + AsynchHandlerThread.getAsyncThreads_finished ());
    statusTable.addColumn (true, "Async Threads Active");
    statusTable.addColumn ("" + (AsynchHandlerThread.getAsyncThreads_started () - AsynchHandlerThread.getAsyncThreads_finished ()));

    statusTable.output ();
    statusTable = new UIservletStatusTable (html);
    statusTable.addHeader ("Notes");
    if (message != null) {
      statusTable.addColumn (true, message);
    }
    if (OOMErrors) {
      statusTable.addColumn (true, "<h2>OUT OF MEMORY ERRORS</h2>");
    }
    // Starts true; each warning below clears it, and the secure note appears only if none fired.
    boolean secure = true;
    // warn about an empty status password
    if (passwordWarning) {
      statusTable.addColumn (true, formatWarning ("Status Password is empty!"));
      secure = false;
    }
    if (bAllowInsecureRequests) {
      statusTable.addColumn (true, formatWarning ("Status Available to Open Requests"));
      secure = false;
    }
    if (checkHttpTrace()) {
      statusTable.addColumn (true, formatWarning ("Http Trace is Enabled"));
      secure = false;
    }
    if (secure) {
      statusTable.addColumn (true, formatGood ("Status page is secure"));
    }

    if (sessionFix) {
      statusTable.addColumn (true, formatGood ("Session Correction On"));
    }
    else {
      statusTable.addColumn (true, formatWarning ("Session Correction Off"));
    }
    // -1 in either limit field is shown as a warning; any other value is printed in a positive
    // note.
    if (iMaxSessionsPerAddress == -1) {
      statusTable.addColumn (true, formatWarning ("DoS Prevention Off"));
    }
    else {
      statusTable.addColumn (true, formatGood ("DoS Prevention On: " + " Limit of " + iMaxSessionsPerAddress + " sessions per IP"));
    }
    if (iMaxTotalSessions == -1) {
      statusTable.addColumn (true, formatWarning ("Session Limit Off"));
    }
    else {
      statusTable.addColumn (true, formatGood ("Session Limit On: " + " Limit of " + iMaxTotalSessions + " simultaneous sessions"));
    }
    statusTable.output ();

    html.println("</td></tr></table></div> <!-- end wsmall -->");

    // RIGHT COLUMN
    html.println("<div class=\"wbig\"><table><tr><td valign=\"top\">");
    // The right column is only populated with graphs when statistical logging is on.
    if (statisticalLogs) {
      html.println("\n<strong>Resource Graphs</strong><br>");
      html.println("<table><tr><td>");
      // Each range link re-requests the page with statuscommand=statistics and a days value of 1,
      // 7, 30, 180 or 365.
      html.println("<a href=\"" + getHostPath (true) + "/" + zone + "/" + alias + "?command=status&statuscommand=statistics&days=1\">Today</a>" + " | ");
      html.println("<a href=\"" + getHostPath (true) + "/" + zone + "/" + alias + "?command=status&statuscommand=statistics&days=7\">Last 7 Days</a>" + " | ");
      html.println("<a href=\"" + getHostPath (true) + "/" + zone + "/" + alias + "?command=status&statuscommand=statistics&days=30\">Last 30 Days</a>" + " | ");
      html.println("<a href=\"" + getHostPath (true) + "/" + zone + "/" + alias + "?command=status&statuscommand=statistics&days=180\">Last 180 Days</a>" + " | ");
      html.println("<a href=\"" + getHostPath (true) + "/" + zone + "/" + alias + "?command=status&statuscommand=statistics&days=365\">Last 365 Days</a>");
      html.println ("<br><br>");

      // JAVA MEMORY
      int width = 441;
      int height = 213;


      html.println ("<div class=\"chartcontainer\" id=\"containerM\" style=\"float:left; margin: 5px; border:1px solid #ddd; height: " + height + "px; width: " + width + "px;\"></div>");
      html.println ("<div class=\"chartcontainer\" id=\"container0\" style=\"float:left; margin: 5px; border:1px solid #ddd; height: " + height + "px; width: " + width + "px;\"></div>");

      html.println ("<div class=\"chartcontainer\" id=\"container1\" style=\"float:left; margin: 5px; border:1px solid #ddd; height: " + height + "px; width: " + width + "px;\"></div>");
      html.println ("<div class=\"chartcontainer\" id=\"container2\" style=\"float:left; margin: 5px; border:1px solid #ddd; height: " + height + "px; width: " + width + "px;\"></div>");


      html.println ("<script>\n");

      // memory
      double upct = umem * 100.0 / tmax;
      double fpct = fmem * 100.0 / tmax;
      html.println ("Highcharts.chart('containerM', {");
      html.println ("chart: { plotBackgroundColor: null, type: 'pie' },");
      // The per-session figure is only added when sessionSize is above zero, which avoids dividing
      // by zero; 600 MB in use over 3 sessions shows 200 MB.
      html.println ("title: { text: 'Current Memory Usage " + (sessionSize > 0 ? ("(" + bytesFormat.format ((umem / sessionSize) / 1024 / 1024) + " MB per session)") : "") + "',");
      html.println ("style: {\"fontSize\": \"14px\" } }, credits:false,");
      html.println ("tooltip: { pointFormat: '{series.name}: <b>{point.percentage:.1f}%</b>' },");
      html.println ("plotOptions: {");
      html.println ("pie: {");
      html.println ("allowPointSelect: true,");
      html.println ("cursor: 'pointer',");
      html.println ("showInLegend: true,");
      html.println ("dataLabels: {");
      html.println ("enabled: false,");
      html.println ("style: {");
      html.println ("color: (Highcharts.theme && Highcharts.theme.contrastTextColor) || 'black' } } } },");
      html.println ("series: [{");
      html.println ("   name: 'Memory Usage',");
      html.println ("colorByPoint: true,");
      html.println ("data: [{");
      html.println ("name: 'Allocated " + bytesFormat.format ((tmem / 1024 / 1024)) + " MB',");
      html.println ("y: " + percentFormat.format (fpct));
      html.println ("}, {");
      html.println ("name: 'In Use " + bytesFormat.format ((umem / 1024 / 1024)) + " MB',");
      html.println ("y: " + percentFormat.format (upct));
      html.println ("}, {");
      html.println ("name: 'Free " + bytesFormat.format (((tmax - tmem) / 1024 / 1024)) + " MB',");
      html.println ("y: " + percentFormat.format (100 - (fpct + upct)));
      html.println ("}]");

      html.println ("}]");
      html.println ("});");

      // time stuff

      Date dateNow = new Date ();
      TimeZone tzone = TimeZone.getDefault();
      // The default zone's offset at this moment is turned from milliseconds into minutes, for
      // example -18000000 ms gives -300.
      int iOffsetMinutes = ((tzone.getOffset (dateNow.getTime ())) / 1000) / 60;
      String sTimeZone = tzone.getID ();
      String sTimeZoneShort = tzone.getDisplayName (tzone.inDaylightTime (dateNow), TimeZone.SHORT);

      // others

      String[] saCharts = {"InUseMemory", "Sessions", "LoadAverage"};
      for (int chartIndex = 0; chartIndex < saCharts.length; chartIndex++) {
        // The jQuery callback receives the JSON series and draws an area chart into the matching
        // container.
        html.println ("$.getJSON(\"" + getHostPath (true) + "/" + zone + "/" + alias + "?command=status&statuscommand=highchart&chart=" + saCharts[chartIndex] + "\",function(a){ " +
                      "Highcharts.chart('container" + chartIndex + "', {" +
                      "time: { useUTC: true, timezone: '" + sTimeZone + "', timezoneOffset: " + iOffsetMinutes+ " }," +
                      "title:{text:\"" + saCharts[chartIndex] + " Last 24 hours (" + sTimeZoneShort + ")\", style: {\"fontSize\": \"14px\" }}," +
                      "credits:false,legend:{enabled:!1},xAxis:{type:\"datetime\"},yAxis: { title: { text: '" + saCharts[chartIndex] + "' } }," +
                      "series:[{type:\"area\",fillColor:{linearGradient:{x1:0,y1:0,x2:0,y2:1},stops:[[0,Highcharts.getOptions().colors[0]]," +
                      "[1,Highcharts.Color(Highcharts.getOptions().colors[0]).setOpacity(0).get(\"rgba\")]]},data:a}]})" +
                      "});\n");
      }
      html.println ("</script>\n");

      html.println("</td></tr></table>\n");
    }
    // CONTENTS

    if (firstStatus) {
      // The status-agent URL and the site root are registered only on the first full render;
      // firstStatus is cleared right after.
      fpServletHandler.setStatusUrls (getHostPath (true) + "/" + zone + "/" + alias + "?command=status" + "&statuscommand=isa", getHostPath (true) + relativeToRoot ,this);
    }
    firstStatus = false;
    fpServletHandler.status (html, true);

    html.println("<br>");

    html.println("<strong>Logs</strong><br>");
    html.println("<table class =\"center\">");

    // Rescans the stdout log files on every render, so the list reflects files created since the
    // last request.
    String[][] logAvails = getAvailLogs (stdoutLog, bKeepFileExtOnStdOutLog);
    avail_out_logs = logAvails[0];
    avail_out_log_last_updates = logAvails[1];
    createLogControl (html, "stdout", "Standard Out Log", avail_out_logs, avail_out_log_last_updates);

    // The stderr control is left out when no stderr log is configured or when its base name ends
    // with "catalina".
    if ((stderrLog != null) && (! stripExtension (stderrLog).endsWith ("catalina"))) {
      logAvails = getAvailLogs (stderrLog, false);
      avail_err_logs = logAvails[0];
      avail_err_log_last_updates = logAvails[1];
      createLogControl (html, "stderr", "Standard Error Log", avail_err_logs, avail_err_log_last_updates);

    }
    // Additional logs use their stored availability arrays rather than rescanning, and each
    // control uses the underscored name as its command.
    if (additionalLogs != null) {
      for (int logIndex=0; logIndex<additionalLogs.length; logIndex++) {
        createLogControl (html, additionalLogNames[logIndex].replace (' ', '_'), additionalLogNames[logIndex], additionalLogAvails[logIndex], additionalLogLastUpdates[logIndex]);

      }
    }


    html.println("</table>");

    html.println("</td>\n</tr>");
    // process errors
    if ((statusCmd != null) && (statusCmd.equalsIgnoreCase ("showerrorlist"))) {
      if (errorList != null) {
        html.println("\t\t<tr><td colspan=\"2\">");
        Iterator<String> errorIterator = errorList.iterator ();
        html.println ("<table border=\"0\">");
        while (errorIterator.hasNext ()) {
          String errorText = errorIterator.next();
          html.println (errorText);
        }
        html.println ("</table>");
      }
    }

    // ********************************
    // * 		Output the Session list			*
    // ********************************


    synchronized (UIServletLOCK) {

      Iterator<UIsession> sessionRows = currentSessions.iterator ();
      if (sessionRows.hasNext()) {
        html.println("<tr><td colspan=\"2\" >");

        // form used to kill sessions from the page
        html.println ("<form id=\"killsessions-form\" action=\"#\">");

        UIservletStatusTable sessionTable = new UIservletStatusTable (html);
        sessionTable.setAllowSorting (true);
        sessionTable.addHeader ("User");
        sessionTable.addHeader ("Session Description");
        sessionTable.addHeader ("Activity Level");
        sessionTable.addHeader ("Session No");
        sessionTable.addHeader ("IP Address");
        sessionTable.addHeader ("Time Online");
        sessionTable.addHeader ("Time Idle");
        sessionTable.addHeader ("Time Out");
        sessionTable.addHeader ("Remaining");
        sessionTable.addHeader ("Hits");
        sessionTable.addHeader ("In Request");
        if (allowSessionKillsFromStatusPage) {
          sessionTable.addHeader ("<input type=\"submit\" value=\"Kill\">");
        }


        // Prepares the debug log agent before the rows ask it for log links and profile anchors.
        initDbgAgent();

        while (sessionRows.hasNext ()) {
          UIsession sess = sessionRows.next ();
          if (sess != null) {
            String sname = sess.getname ();
            String[] nameIP = sname.split (":");
            String sIP = nameIP[2];
            int sessionNum = Integer.parseInt (nameIP[1]);
            String sLog = " <a href=\"" + dbgAgent.getLink (sess) + "\">View Log</a> ";
            String sProfile = "";
            if (dbgAgent != null) {
              sProfile = dbgAgent.getProfileAnchor (sess);
            }
            String killCell = "";
            if (allowSessionKillsFromStatusPage) {
              // The checkbox carries the session's hashCode, which the kill script sends back in
              // the sessid list.
              killCell = "<input type=\"checkbox\" value=\"" + sess.hashCode() + "\" data-desc=\"" + sess.getDescription() + "\">";
            }
            String sdesc = sess.getDescription ();
            Date start = sess.getStartTime ();

            // Time online is measured against lnow, the same instant used for the uptime figure.
            long stime = start.getTime ();
            long rtime = (lnow - stime);
            long sec = rtime / 1000;
            String mmss = formatTime (sec);

            String idl = "";
            long idle = sess.getIdle ();
            long timeOut = sess.getTimeOut();
            String remain = "";
            // Idle and remaining time are shown only when idle is positive; remaining is timeout
            // minus idle, for example 1800 and 300 gives 1500.
            if (idle > 0) {
              idl = formatTime (idle);
              remain = formatTime (timeOut - idle);
            }
            String timO = formatTime (timeOut);
            long secondsInReq = 0;

            // An async process takes precedence over in-request colouring; otherwise the row class
            // is graded by seconds since the last request: over 5 y, over 15 o, over 30 r, so 20
            // seconds gives "inrequest o".
            if (sess.hasAsyncProcessRunning()) {
              sessionTable.setNextRowClass ("async");
            }
            else if (sess.getInRequest ()) {
              sessionTable.setNextRowClass ("inrequest");
              Date dlreq = sess.getLastReqTime ();
              if (dlreq != null) {
                secondsInReq = ((new Date ()).getTime () - dlreq.getTime ()) / 1000;
                if (secondsInReq > 30) {
                  sessionTable.setNextRowClass ("inrequest r");
                }
                else if (secondsInReq > 15) {
                  sessionTable.setNextRowClass ("inrequest o");
                }
                else if (secondsInReq > 5) {
                  sessionTable.setNextRowClass ("inrequest y");
                }
              }
            }

            sessionTable.addColumn (true, sess.getUser());
            sessionTable.addColumn (sdesc);
            sessionTable.addColumn (sess.getActivityLevel() + "");
            sessionTable.addColumn (sessionNum+ "  " + sLog + " "  + sProfile);
            sessionTable.addColumn (sIP);
            sessionTable.addColumn (mmss);
            sessionTable.addColumn (idl);
            sessionTable.addColumn (timO);
            sessionTable.addColumn (remain);
            sessionTable.addColumn (sess.getHitCount() + "");
            sessionTable.addColumn (sess.getInRequest () ? (secondsInReq + "s") : "false");
            sessionTable.addColumn (killCell);
          }
        }
        sessionTable.output();
        html.println("</form>");
        html.println("</td></tr>");

        // The script gathers checked checkbox values and their descriptions, asks for
        // confirmation, then navigates to the killsession command with the values joined by
        // commas.
        if (allowSessionKillsFromStatusPage) {

          html.println ("<script>");
          html.println ("$('#killsessions-form').on('submit', function(event) {");
          html.println ("  event.preventDefault();");
          html.println ("  var sessions = $('#killsessions-form input:checked');");
          html.println ("  var sessionHashes = [];");
          html.println ("  var sessionDescs = [];");
          html.println ("  sessions.each(function (index, element) {");
          html.println ("    sessionHashes.push(element.value);");
          html.println ("    sessionDescs.push($(element).data('desc'));");
          html.println ("  });");
          html.println ("  if (confirm ('Are you sure you want to kill ' + sessionHashes.length + ' session(s): ' + sessionDescs.join(\", \") + '?')) {");
          html.println ("    location.href='" +  getHostPath (true) + "/" + zone + "/" + alias + "?command=status&statuscommand=killsession&sessid=' + sessionHashes.join(\",\");");
          html.println ("  }");
          html.println ("});");
          html.println ("</script>");
        }

      }
    }


    html.println ("</table>\n</div> <!-- end wbig -->\n</div> <!-- end MainContent -->\n");


    if (statusCmd != null && statusCmd.equalsIgnoreCase ("ping")) {
      if (pingerTest) {
        html.println ("<UISERVLETPING Ping Test>");
      }
    }

    html.println("</div> <!-- end Container -->");

    html.println("</body>\n</html>");

    // Closing the writer ends the HTML response.
    html.close ();

  }

}
