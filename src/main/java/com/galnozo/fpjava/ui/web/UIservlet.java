/*
 * Runs a servlet that routes browser requests to per-user UIsession objects, keeps the set of live
 * sessions with usage counters, and serves an administrative status page with log viewing and
 * control commands. init reads the web.xml parameters once into fields and statics, rotates logs,
 * and may start pagers, a mail queue, cron jobs and a statistics thread. Each GET or POST goes
 * through service, which either handles a LOGIN, status or scripting command itself or passes the
 * named function to processfunction. processfunction finds the caller's session and hands the
 * request to that session's controller. The static currentSessions set is shared by every instance
 * and is read and changed under UIServletLOCK, while the counters ending in _nl are written out
 * and reset by flushLogs.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.al.AsynchHandlerThread;
import com.galnozo.fpjava.al.CachedEntityQueryResultCollection;
import com.galnozo.fpjava.al.CachedLookup;
import com.galnozo.fpjava.al.CachedValidValues;
import com.galnozo.fpjava.al.Entity;
import com.galnozo.fpjava.al.EntityMatchData;
import com.galnozo.fpjava.al.fdate;
import com.galnozo.fpjava.al.messageinfo;
import com.galnozo.fpjava.al.systemClock;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpnumberformat;
import com.galnozo.fpjava.fpstringformat;
import com.galnozo.fpjava.ui.SessionInfo;
import com.galnozo.fpjava.ui.UIcontroller;
import com.galnozo.fpjava.ui.UIsession;
import com.galnozo.fpjava.ui.fpTimeOutException;
import com.galnozo.fpjava.util.DirectorySweeper;
import com.galnozo.fpjava.util.Jcron;
import com.galnozo.fpjava.util.Respawner;
import com.galnozo.fpjava.util.ThreadWatcher;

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
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Also a DebugLogContributor: init registers it with its own DebugLogHandle, the setters near the
 * end receive the handle and token, and getDebugLogEventNames supplies customEvents as its event
 * names.
 */
public class UIservlet extends HttpServlet implements fpServlet, DebugLogContributor
{
    /**
     * Shown in the title of the newer status page built by getStatusHeader.
     */
    final static String VERSION = "2.5";

    /**
     * Lifetime counters shared by every servlet instance in the JVM. hitCount rises once per
     * accepted request in service, sessioncnt once per session made in createSession, majorErrors
     * once per caught failure, and sessionmax tracks the largest size of currentSessions seen so
     * far.
     */
    static int sessioncnt=0,sessionmax=0,sessionmin=999999,majorErrors=0,hitCount=0;
    /**
     * Live sessions across all instances, created once by the first init; the methods that iterate
     * or change it do so while holding UIServletLOCK.
     */
    private static Set currentSessions;

    //   statistics by interval
    static int sessioncnt_nl=0,sessionmax_nl=0,sessionmin_nl=999999,majorErrors_nl=0,hitCount_nl=0;
    /**
     * Name of the statistics file last written by flushLogs; a change of name marks a new file and
     * resets the interval session high and low. It is empty before the first flush, which
     * therefore does not count as a change.
     */
    static String lastLog="";
    // Statistical Log Stuff
    static Respawner logThread=null;
    /**
     * Directory for the per-hour statistics files; init replaces it with statlogDir when that is
     * given, initLogThread hands it to the logger thread, and outputStatistics reads from it.
     */
    static String statLogDir="logs";

    /**
     * Set to the zone parameter in init and returned by getJdbcLog; it stays "default" when no
     * zone is configured.
     */
    static String jdbcLog="default";

    /**
     * Set true as soon as any instance starts init and read through isInitiated.
     */
    private static boolean initiated=false;

    /**
     * Maps a class name to the stack trace text recorded by addFailedHandler; it is null until the
     * first report and, being a TreeMap, lists names in sorted order on the status page.
     */
    private static TreeMap failedHandlers=null;

    /**
     * True whenever the statlog parameter is present, whatever its value; it gates flushLogs and
     * the statistics links on both status pages.
     */
    static boolean statisticalLogs;

    /**
     * Event names returned from getDebugLogEventNames, taken from UIsession.
     */
    protected final static String customEvents[] = UIsession.customEvents;

    private final int REQFLOW=0,HTTPTRACE=1,INITPARMS=2,SESSTRAK=3,COOKIETRAK=4;

    /**
     * Sticky flag raised by setOutOfMemoryError and shown in the Notes table of the newer status
     * page; nothing here clears it.
     */
    private static boolean OOMErrors=false;

    /**
     * Names of cron configurations already started in this JVM. init checks it under the starttime
     * lock, so a second servlet naming the same JCRONINI file does not start those crons again.
     */
    static String[] jcronsStarted;

    /**
     * JCRONINI file handed to Jcron.createCrons; when null, the default crons are created and the
     * name "default" is recorded in jcronsStarted.
     */
    String jcronini;
    /**
     * Customer logo path relative to the web root, replaced by statusLogo and placed in the page
     * header by getStatusHeader.
     */
    private String logoFilename = "cat2/media/logo_catalyst.gif";
    /**
     * When set, a session that fails verifySession is refused, and processfunction may rebind a
     * UIsession found by its JSESSIONID cookie to a new HttpSession.
     */
    private boolean sessionFix=false;
    /**
     * Turns on the address and ID comparison in verifySession and the cookie scan in
     * processfunction; init sets it in both branches, so it is on after any init.
     */
    private boolean sessionChk=false;
     /**
      * zone and alias with slashes turned to underscores, used to name this servlet's debug log.
      */
     String debugLogName;

    /**
     * Time the most recent session was created; lastSessionStart returns it.
     */
    static Date lastStart;


// cmd line parms
    String clogname,args[],jdbcCfg;
    /**
     * Value of the userOptions parameter, passed unchanged to each UIsession.
     */
    String userOptFile;

    /**
     * Most methods log through this handle and token; reportException alone falls back to the
     * standard streams when the handle is null.
     */
    DebugLogHandle dlh;
    DebugLogToken   dlt;

//  reporting and status stuff
    String hostname,statusHostName,relativeToRoot="";
    /**
     * Port suffix appended straight after the host name, so it carries its own colon: ":8000" in
     * noWWW mode, "" otherwise. The port parameter replaces it exactly as given.
     */
    String port,statusPort;
    /**
     * zone and alias form the "/zone/alias" path in every status and script URL built here.
     * processfunction also compares alias with the session's alias and ends sessions that belong
     * to another alias.
     */
    String zone="servlet";
    String alias="UIservlet";
    /**
     * Status page password from statusPW. While it is null no supplied password can match, because
     * String.equals(null) is false.
     */
    String statusPassWord=null;
    /**
     * Lists of rotated suffixes for stdout, stderr and the connection log, built in init. For
     * example, {"0","1","3"} means only those numbered copies exist. The out and err lists have
     * matching last-update strings in the next field.
     */
    String[] avail_out_logs,avail_err_logs,avail_con_logs;
    String[] avail_out_log_last_updates, avail_err_log_last_updates;
    /**
     * Set once by the first init. It also serves as the monitor for the JCRON start check, which
     * holds only because the field is never replaced afterwards.
     */
    static Date starttime;
    /**
     * Last time a status request carried statuscommand=ping; shown as Last Ping.
     */
    static Date lastPing;
    /**
     * While true, the status pages emit the tag <UISERVLETPING Ping Test>; the pingertest and
     * pingertestend commands switch it.
     */
    boolean pingerTest=false;
    /**
     * Scheme used in generated status links; it becomes "https" when statusSSL is set and noWWW is
     * off.
     */
    static String statusProtocol="http";
    /**
     * Set by the noWWW parameter. It selects HostIP or "localhost" with port ":8000", and it skips
     * the statusSSL setting.
     */
    private boolean noWWW=false;
    /**
     * Upper-cased defaultType. It serves logins without a type parameter and sessions created
     * automatically when none is found; when it is null, such requests get the "Session Timed Out"
     * page.
     */
    String defaultType;
    /**
     * Key/value pairs parsed from defaultParms by parseDefaultParms and handed to each new
     * session.
     */
    Hashtable defaultParms;
    /**
     * Created lazily by initDbgAgent; it supplies the per-session debug links on the status pages
     * and in the errorList rows.
     */
    DebugLogStatusAgent dbgAgent;
    /**
     * Makes a password-holding status page push the agent URLs to fpServletHandler only the first
     * time it is drawn.
     */
    private boolean firstStatus=true;
    /**
     * Application log opened by initAppPrintWriter and written by AppPrintln; the file name is
     * kept for the apppw status command.
     */
    private static PrintWriter appPW;
    private static String appPWFileName;
    /**
     * Mail queue thread run under a Respawner, started at most once per JVM from the QMAILER class
     * name.
     */
    private static Respawner qmailer;
    /**
     * fs configuration for the mail queue: the QMfs parameter, or the fs parameter when QMfs is
     * absent.
     */
    private static String QMfscfg=null;
    /**
     * Mail host passed to the mail queue constructor; the QMMailHost parameter replaces it.
     */
    private String QMMailHost = "127.0.0.1";

    /*                      Script recording                       */

    private boolean scripting=false;
    /**
     * Recordings made while scripting is on, mapping a client address to a Vector of request lines
     * built by doScripting; null when nothing is recording.
     */
    private Hashtable scripts;

    /**
     * Cleared when statusPW is configured; while it is true, both status pages warn that the
     * password needs changing.
     */
    private boolean 							passwordWarning 		= true;
    /**
     * Cleared by statusSSL. While it is false, the status pages refuse plain-http requests other
     * than pings; while it is true, they show a warning instead.
     */
    private boolean 							statusSSLWarning 		= true;
    /**
     * Parallel arrays for logs registered through addRegisteredLog. Entry i of each array holds
     * the file path, display name, rotated suffixes, their last-modified times, download content
     * type and header flag of the same log. They always grow together by one per registration.
     */
    private static String[] 				    additionalLogs,additionalLogNames;
    private static String[][] 				    additionalLogAvails;
    private static String[][] 				    additionalLogLastUpdates;
    private static String[]                     additionalLogContentTypes;
    private static boolean[]                    additionalLogHeaders;


    /**
     * percentFormat shows 75.0 as "75.000"; bytesFormat groups thousands, so 150000000 prints as
     * "150,000,000".
     */
    private static DecimalFormat percentFormat = new DecimalFormat("##0.000");
    private static DecimalFormat bytesFormat   = new DecimalFormat("###,###,###,##0");
    /**
     * Optional client-address filters built from the IPValidater and statusIPValidater parameters;
     * an address they reject gets a 403 on every request, or on status requests.
     */
    private IPAddressValidater IPvalid=null;
    private IPAddressValidater statusIPvalid=null;
    /**
     * HTML table rows added by incErrorCounter and printed by the showerrorlist status command;
     * the list is never trimmed here.
     */
    private static ArrayList errorList;
    /**
     * Chooses doStatusOLD over doStatus for command=status. init clears it when STATUSFMT has any
     * value other than OLD, or when the stylesheet probe succeeds.
     */
    private static boolean oldStatus=true;
    /**
     * servletRoot parameter, which init makes end in a slash or backslash; it is prefixed to the
     * default log paths.
     */
    private static String servletRoot="";
    /**
     * Default stdout and stderr paths. init prefixes servletRoot to them unless the stdout or
     * stderr parameter gives the full value. A path may contain $DATE$, which fixDateFilenames
     * expands when the log is viewed.
     */
    private static String stdoutLog = "logs/stdout.log";
    private static String stderrLog = "logs/stderr.log";

    /**
     * Formats today's date for the $DATE$ token in log names.
     */
    private static SimpleDateFormat logFilenameDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Monitor guarding currentSessions and the session creation paths.
	 */
	private static Object UIServletLOCK = new Object();

	/**
	 * Set from KillSessionsFromStatusPage; it enables the Kill column on the newer page and makes
	 * killSession act.
	 */
	private boolean allowSessionKillsFromStatusPage=false;


    public void init(ServletConfig config)  throws ServletException
    {
    	super.init(config);
    	// A root such as "/opt/app" becomes "/opt/app/", so the default "logs/stdout.log" resolves
    	// to "/opt/app/logs/stdout.log".
    	String sr = config.getInitParameter("servletRoot");
    	if (sr != null)
    	{
    		servletRoot = sr;
    		if (!servletRoot.endsWith("/") && !servletRoot.endsWith("\\"))
    		{
    			servletRoot += "/";
    		}
    	}
    	// An explicit stdout or stderr parameter is used as given and is not prefixed with
    	// servletRoot.
    	String stdout = config.getInitParameter("stdout");
    	if (stdout != null)
    	{
    		stdoutLog = stdout;
    	}
    	else
    	{
    		stdoutLog = servletRoot + stdoutLog;
    	}
    	String stderr = config.getInitParameter("stderr");
    	if (stderr != null)
    	{
    		stderrLog = stderr;
    	}
    	else
    	{
    		stderrLog = servletRoot + stderrLog;
    	}
        File pwd=new File(".");
		System.out.println("UIservlet Initializing PWD=" + pwd.getAbsolutePath());
		// Marked before anything else, so isInitiated reports true even if a later step fails.
		initiated=true;
        // Any value of sessionFix turns on both flags; without it only the check is on.
        String sessFix = config.getInitParameter("sessionFix");
		if (sessFix != null)
		{
		    sessionFix=true;
		    sessionChk=true;
		}
		else
		{
		    sessionChk = true;
		}
	    // Only the first instance creates the set, so every servlet in the JVM shares it.
	    // Insertion order makes the status pages list sessions from oldest to newest.
	    if (currentSessions == null)
	    {
	        // Use the linked set when available (Java 1.4+), otherwise a plain hash set
	        try
	        {
	            Class.forName("java.util.LinkedHashSet");
	            currentSessions = new LinkedHashSet();
	        }
	        catch (ClassNotFoundException cnfe)
	        {
	            currentSessions = new HashSet();
	        }
	    }

	    // Only the first init sets the start time, so uptime covers the whole JVM rather than each
	    // instance.
	    if (starttime == null) starttime = new Date();

        // uipropfile, fs and jdbc later become args[0], args[1] and args[2], which every UIsession
        // receives.
        String uiprop = config.getInitParameter("uipropfile");
        String fscfg = config.getInitParameter("fs");
        jdbcCfg = config.getInitParameter("jdbc");
        userOptFile = config.getInitParameter("userOptions");

        // A configured zone also names the JDBC log returned by getJdbcLog.
        String xzone = config.getInitParameter("zone");
        if (xzone != null)
        {
           zone = xzone;
           jdbcLog = xzone;
        }
        String xalias = config.getInitParameter("alias");
        if (xalias != null) alias = xalias;

        // For example, zone "servlet" and alias "app/main" give "servlet_app_main".
        debugLogName = (zone.replace('/','_') + '_' + alias.replace('/','_'));
        // If the handle cannot be created, the failure is printed to both standard streams and
        // init carries on.
        try
        {
            dlh = new DebugLogHandle(this,debugLogName,"UIservlet "+debugLogName);
            dlh.registerContributor(this);
        }
        catch (fpException fpe)
        {
            fpe.printStackTrace();
            fpe.printStackTrace(System.out);
        }

        // Register additional logs
        String rlogs = config.getInitParameter("registerLog");
        // The four parameters are pipe-separated lists read in step: the n-th file pairs with the
        // n-th name, content type and header flag. Types and flags are read only when
        // registerLogNames is present, and a missing name defaults to the file path.
        String rlogNames = config.getInitParameter("registerLogNames");
        String rcontent = config.getInitParameter("registerLogContent");
        String rheader = config.getInitParameter("registerLogHeader");

        if (rlogs != null)
        {
            StringTokenizer rlogST = new StringTokenizer(rlogs,"|");
            StringTokenizer rlnST = null;
            StringTokenizer rlct = null;
            StringTokenizer rlhd = null;

            if (rlogNames != null) rlnST = new StringTokenizer(rlogNames,"|");
            if (rcontent != null) rlct = new StringTokenizer(rcontent,"|");
            if (rheader != null) rlhd = new StringTokenizer(rheader,"|");

            // Example: registerLog "a.log|b.csv", names "A|B", content "text/html|text/csv" and
            // header "no|yes" register A as an HTML view without a header, and B as CSV whose
            // first line is kept as its header row.
            while (rlogST.hasMoreTokens())
            {
                String logf = rlogST.nextToken();
                String logfn = logf;
                String logct = null;
                boolean loghd = false;
                String headerFlag=null;

                if (rlnST != null)
                {
                    if (rlnST.hasMoreTokens()) logfn = rlnST.nextToken();
                    if (rlct != null && rlct.hasMoreTokens())
                    {
                        logct = rlct.nextToken();
                    }
                    if (rlhd != null && rlhd.hasMoreTokens())
                    {
                        headerFlag = rlhd.nextToken();
                        // Only "yes", in any case, sets the header flag.
                        if (headerFlag.equalsIgnoreCase("yes")) loghd=true;
                     }
                }
                // This overload marks the log as rolling, so each registered log is rotated to its
                // .0 copy at startup.
                addRegisteredLog(logf,logfn,logct,loghd);
            }
        }


        // The encoding is logged before and after forcing UTF-8, so the log shows what the JVM
        // started with.
        dlh.writeLog(-1,dlt,"Encoding: " + System.getProperty("file.encoding"));
        System.setProperty("file.encoding","UTF-8");
        dlh.writeLog(-1,dlt,"Encoding: " + System.getProperty("file.encoding"));
        dlh.writeLog(-1,dlt,"Locale:" + Locale.getDefault().toString());
        if (sessionChk) dlh.writeLog(2,dlt,"Session Check activated");
        if (sessionFix) dlh.writeLog(2,dlt,"Session Fix activated");

        // stripExtension turns "logs/stdout.log" into "logs/stdout", and getAvailLogs then looks
        // for logs/stdout.0 through logs/stdout.9.
        String avail[][] = getAvailLogs(stripExtension(stdoutLog));
        avail_out_logs = avail[0];
        avail_out_log_last_updates = avail[1];
        avail = getAvailLogs(stripExtension(stderrLog));
        avail_err_logs = avail[0];
        avail_err_log_last_updates = avail[1];

        // Every init parameter is written to the debug log, with statusPW masked.
        Enumeration names = config.getInitParameterNames();
        while (names.hasMoreElements())
        {
            String name = (String) names.nextElement();
            String value = config.getInitParameter(name);
            if (name.equals("statusPW")) value = "****";  // keep the status password out of the log
            dlh.writeLog(2,dlt,name + "=" + value);
        }
        String ipvINI=config.getInitParameter("IPValidater");
        if (ipvINI != null)
            IPvalid = new IPAddressValidater(ipvINI);

        String statIpvINI=config.getInitParameter("statusIPValidater");
        if (statIpvINI != null)
            statusIPvalid = new IPAddressValidater(statIpvINI);


        String wwwtest = config.getInitParameter("noWWW");

        clogname=config.getInitParameter("connectionlog");

        String cghost=config.getInitParameter("HostIP");


        String qmailerClass = config.getInitParameter("QMAILER");
        String qmmh=config.getInitParameter("QMMailHost");
        if (qmmh != null) QMMailHost = qmmh;

        String jcronParm = config.getInitParameter("JCRON");
        jcronini = config.getInitParameter("JCRONINI");
        defaultType = config.getInitParameter("defaultType");
        // Upper-cased so it compares with the upper-cased type parameter in doLogin.
        if (defaultType != null) defaultType = defaultType.toUpperCase();

        String dp = config.getInitParameter("defaultParms");
        if (dp != null) defaultParms = parseDefaultParms(dp);

        // The logger thread starts even when only the default directory is available.
        String statLog = config.getInitParameter("statlog");
        if (statLog != null)
        {
            statisticalLogs=true;
            String logDir = config.getInitParameter("statlogDir");
            if (logDir != null)
            {
                statLogDir = logDir;
            }
            initLogThread(statLogDir);
            // A sweeper runs only when both statlogDays and statlogDir are given. Days are scaled
            // by 86400, the seconds in a day, so 7 passes 604800. A non-numeric value is reported
            // and no sweeper starts.
            String days = config.getInitParameter("statlogDays");
            if (days != null && logDir != null)
            {
                try
                {
                    int idays = Integer.parseInt(days);
                    DirectorySweeper sweeper = new DirectorySweeper(statLogDir,3600L,86400 * idays,false);
                    sweeper.start();
                }
                catch (Exception e)
                {
                    dlh.reportException(dlt,e);
                }
            }

        }
        String servletPages = config.getInitParameter("servletPages");
        if (servletPages != null)
        {
            UIsession.setDefaultServletPageDirectory(servletPages);
        }

        // TIMEOUT is trimmed and parsed; a bad number is reported and the controller default is
        // left unchanged.
        String timeout = config.getInitParameter("TIMEOUT");
        if (timeout != null)
        {
            try
            {
                int timeoutValue = Integer.parseInt(timeout.trim());
                HttpUIcontroller.setDefaultTimeOut(timeoutValue);
            }
            catch (Exception e)
            {
                reportException(e);
            }
        }

        // Because statusPassWord starts as null, any configured value is taken and the password
        // warning is dropped.
        String spw = config.getInitParameter("statusPW");
        if (spw != null && !spw.equals(statusPassWord))
        {
            statusPassWord=spw;
            passwordWarning=false;
        }
        // The connection log defaults to connection.log and is rotated here, before its numbered
        // copies are listed.
        if (clogname == null) clogname="connection.log";
        try
        {
            saveLogs(clogname);
        }
		catch (Exception e)
        {
            reportException(e);
        }
        avail_con_logs = getAvailLogsOLD("connection");
        // statusSSL is honoured only when noWWW is off.
        if (wwwtest != null) noWWW=true;
        if (!noWWW)
        {
           String statusSSL = config.getInitParameter("statusSSL");
           if (statusSSL != null)
           {
               statusProtocol="https";
               statusSSLWarning=false;
           }
        }
        // Each of the two named pager parameters adds one pager by class name; the pagers
        // parameter can add several at once and returns the ones that started.
        String pmart = config.getInitParameter("PageMart");
        if (pmart != null)
        {
           if (UIsession.addPager("com.galnozo.fpjava.util.PageMartPage",pmart))
           {
               dlh.writeLog(2,dlt,"Page Mart Pager Initialized, pin=" + pmart);
           }
        }
        String nextel = config.getInitParameter("nextel");
        if (nextel != null)
        {
           if (UIsession.addPager("com.galnozo.fpjava.util.NextelPager",nextel))
           {
               dlh.writeLog(2,dlt,"Nextel Pager Initialized, Number=" + nextel);
           }
        }

        String pagerINI = config.getInitParameter("pagers");
        if (pagerINI != null)
        {
            String pgrs[] = UIsession.addPagers(pagerINI);
            if (pgrs != null)
            {
                for (int i=0;i<pgrs.length;i++)
                {
                    dlh.writeLog(2,dlt,"Pager Initialized : " + pgrs[i]);
                }
            }
        }


        String uptimeAg = config.getInitParameter("UptimeStatusAgent");
        if (uptimeAg != null)
        {
            fpServletHandler.initializeStatusAgent("com.galnozo.fpjava.ui.web.UptimeStatusAgent",uptimeAg);
        }
        QMfscfg=config.getInitParameter("QMfs");
        if (QMfscfg == null) QMfscfg=fscfg;


        // UIsession receives these three configuration values as one array, in this order.
        args = new String[3];
        args[0]=uiprop;
        args[1]=fscfg;
        args[2]=jdbcCfg;
        try
        {
            // Picks the host and port used in script URLs and passed to sessions. noWWW gives
            // HostIP or "localhost" with ":8000"; otherwise HostIP or this machine's address with
            // no port. The port parameter overrides either. An unresolvable local host is reported
            // and hostname stays null.
            if (noWWW)
            {
                if (cghost == null)
                    hostname="localhost";
                else
                    hostname=cghost;
                port = ":8000";
            }
            else
            {
                if (cghost != null)
                    hostname=cghost;
                else
                    hostname=InetAddress.getLocalHost().getHostAddress();
                port = "";
            }
            dlh.writeLog(2,dlt,"Host Address[" + hostname +"]");
            String xprt = config.getInitParameter("port");
            if (xprt != null) port=xprt;
            dlh.writeLog(2,dlt,"Port[" + port + "]");
        }
        catch (UnknownHostException e)
        {
            reportException(e);
        }
        // Status links use StatusHostIP when it is non-blank, and the host chosen above otherwise.
        statusHostName=hostname;
        String sHost = config.getInitParameter("StatusHostIP");
        if (sHost != null && sHost.trim().length()>0) statusHostName=sHost;
        statusPort = config.getInitParameter("statusPort");
        dlh.writeLog(-2,dlt,"Status Port = " + statusPort);
        String rootParm = config.getInitParameter("relativeToRoot");
        if (rootParm != null) relativeToRoot = rootParm;

        String killSessionAllowed = config.getInitParameter("KillSessionsFromStatusPage");
        // Any value starting with Y or y enables session kills; any other value, or none, disables
        // them.
        if (killSessionAllowed != null && killSessionAllowed.toUpperCase().startsWith("Y"))
        {
        	allowSessionKillsFromStatusPage=true;
        } 
        else
        {
        	allowSessionKillsFromStatusPage=false;
        }
        // Starts the mail queue once per JVM. Its class must have a public constructor taking
        // (String, String, String, Boolean) and is given the mail host, the fs config, "20" and
        // false. Any failure counts as a major error.
        if (qmailer == null && qmailerClass != null)
        {
            try
            {
                Class qmc = Class.forName(qmailerClass);
                Class stringClass = Class.forName("java.lang.String");
                Class cparms[] = {stringClass,stringClass,stringClass,Class.forName("java.lang.Boolean")};
                Constructor maker=qmc.getConstructor(cparms);
                Object makerparms[] = {QMMailHost,QMfscfg,"20",new Boolean(false)};
                qmailer = new Respawner("QueMailer",maker,makerparms,15,20);
                qmailer.start();
                dlh.writeLog(2,dlt,"QueMailer : " + qmailerClass + " started");
            }
            catch (Exception e)
            {
                majorErrors++;
                majorErrors_nl++;
                reportException(e);
            }
        }

        // Synchronised on the shared start time, so two servlets initialising together cannot both
        // decide to start the same cron set.
        synchronized (starttime)
        {
            if (jcronParm != null)
            {
                String jcronName = jcronini;
                if (jcronName == null) jcronName = "default";
                boolean start=true;
                // When the list does not exist yet, it is seeded with this name and start stays
                // true, so the first servlet still starts its crons; a later servlet with the same
                // name finds it and skips.
                if (jcronsStarted != null)
                {
                    for (int i=0;i<jcronsStarted.length;i++)
                    {
                        if (jcronsStarted[i].equals(jcronName))
                        {
                            start=false;
                            break;
                        }
                    }
                }
                else
                {
                    jcronsStarted=new String[1];
                    jcronsStarted[0]=jcronName;
                }
                if (start)
                {
                    // Grows the array by one to record the name, then creates the crons.
                    String njs[] = new String[jcronsStarted.length+1];
                    for (int i=0;i<jcronsStarted.length;i++)
                    {
                        njs[i] = jcronsStarted[i];
                    }
                    njs[jcronsStarted.length] = jcronName;
                    jcronsStarted = njs;
                    dlh.writeLog(2,dlt,"starting JCRON [" + jcronName + "]");
                    // Without JCRONINI the default crons are created; otherwise the named file is
                    // used and this servlet is passed along.
                    if (jcronini == null) Jcron.createCrons();
                    else Jcron.createCrons(jcronini,this);
                }
            }
        }

        // Without STATUSFMT, the newer page is chosen only if its stylesheet answers 200 at the
        // status host; any other code, or a connection failure, keeps the old page. STATUSFMT
        // "OLD" keeps the old page and any other value picks the newer one.
        String statusFMT = config.getInitParameter("STATUSFMT");
        if (statusFMT == null)
        {
            // Try to find it
            try
            {
                String cssUrl =statusProtocol + "://" + statusHostName + relativeToRoot + "/cat2/css/catalyst.css";
                dlh.writeLog(-2,dlt,"Checking for CAT CSS at " + cssUrl);
                URL cssURL = new URL(cssUrl);
                HttpURLConnection connection = (HttpURLConnection) cssURL.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(false);
                connection.setRequestMethod("GET");
                connection.connect();
                if (connection.getResponseCode() == 200)
                {
                    dlh.writeLog(-2,dlt,"CAT CSS Found");
                    oldStatus=false;
                }
                else
                {
                    dlh.writeLog(-2,dlt,"CSS Not found, return code = " + connection.getResponseCode());
                }
            }
            catch (Exception ex)
            {
                dlh.reportException(dlt,ex);
            }
        }
        else if (!statusFMT.equalsIgnoreCase("OLD"))
        {
            oldStatus = false;
        }
        String logo = config.getInitParameter("statusLogo");
        if (logo != null)
        {
            logoFilename = logo;
        }

        // The same line goes to both streams, so either log shows which host, zone and alias came
        // up.
        System.out.println(new Date() + this.getClass().getName() + " Initialized " + hostname + " " + zone + " " + alias);
        System.err.println(new Date() + this.getClass().getName() + " Initialized " + hostname + " " + zone + " " + alias);

    }

    /**
     * Cuts at the last dot: "logs/stdout.log" gives "logs/stdout", "a.b.log" gives "a.b", and a
     * name with no dot comes back unchanged.
     */
    public static String stripExtension(String filename)
    {
		int dot = filename.lastIndexOf('.');
		if (dot == -1) 	return filename;
		return filename.substring(0,dot);
	}


    /**
     * public interface to register an additional log to be shown in the status page.
     */
    public static void addRegisteredLog(String filename, String name)
    {
        // Registers a rolling log with no content type, so it is viewed as HTML, and no header
        // row.
        addRegisteredLog(filename,name,true,null,false);
    }

    /**
     * adds an additional log to be shown in the status page, here you can specify a content type.
     */
    public static void addRegisteredLog(String filename, String name,String ctype,boolean header)
    {
        // Registers a rolling log with the given content type and header flag; init uses this
        // form.
        addRegisteredLog(filename,name,true,ctype,header);
    }


    /**
     * public interface to register an additional log to be shown in the status page.
     * @param filename    path to the log
     * @param name        display name for the log
     * @param roll        true if the log rolls to multiple files.
     */
    public static void addRegisteredLog(String filename, String name,boolean roll)
    {
        // Registers a log with no content type and no header, rolling only when roll is true.
        addRegisteredLog(filename,name,roll,null,false);
    }
    /**
     * Register an additional log to be shown in the status page.
     * @param filename        path to the log.
     * @param name            display name for the log.
     * @param roll            true if the log rolls to multiple files.
     * @param contentType     type to set when it is downloaded
     * @param header          true if the log has a header row.
     */
    public static void addRegisteredLog(String filename, String name,boolean roll,String contentType,boolean header)
    {

        // Not synchronised. The six arrays are rebuilt one element longer by copying and then
        // replaced, keeping entry i aligned across all of them. For example, with two logs
        // registered, the third call builds length-3 arrays and writes at index 2.
        if (additionalLogs != null)
        {
            String al[] = new String[additionalLogs.length+1];
            String aln[] = new String[additionalLogs.length+1];
            String ala[][] = new String[additionalLogs.length+1][];
            String alnu[][] = new String[additionalLogs.length+1][];
            String alct[]= new String[additionalLogs.length+1];
            boolean alhd[]= new boolean[additionalLogs.length+1];
            for (int i=0;i<additionalLogs.length;i++)
            {
                al[i] = additionalLogs[i];
                aln[i] = additionalLogNames[i];
                ala[i] = additionalLogAvails[i];
                alct[i] = additionalLogContentTypes[i];
                alhd[i] = additionalLogHeaders[i];
                alnu[i] = additionalLogLastUpdates[i];
             }
            additionalLogs = al;
            additionalLogAvails = ala;
            additionalLogNames = aln;
            additionalLogContentTypes = alct;
            additionalLogHeaders = alhd;
            additionalLogLastUpdates = alnu;
        }
        else
        {
            additionalLogs = new String[1];
            additionalLogNames = new String[1];
            additionalLogAvails = new String[1][];
            additionalLogLastUpdates = new String[1][];
            additionalLogContentTypes = new String[1];
            additionalLogHeaders = new boolean[1];

        }
        additionalLogs[additionalLogs.length-1] = filename;
        additionalLogNames[additionalLogs.length-1] = name;
        additionalLogContentTypes[additionalLogs.length-1] = contentType;
        additionalLogHeaders[additionalLogs.length-1] = header;
        // A rolling log is rotated first (current to .0, .0 to .1 and so on) and its numbered
        // copies are then listed. A non-rolling log gets empty lists, so its status controls offer
        // only the current file.
        if (roll)
        {
            saveLogs(filename);
            String avail[][] = getAvailLogs(filename);
            additionalLogAvails[additionalLogs.length-1]= avail[0];
            additionalLogLastUpdates[additionalLogs.length-1]= avail[1];
        }
        else
        {
            additionalLogAvails[additionalLogs.length-1]= new String[0];
            additionalLogLastUpdates[additionalLogs.length-1]= new String[0];
        }
    }

    /**
     * Logs the thread and client, then hands over to service with post=false, which lets a GET
     * without a command be refused there.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)  throws IOException
     {
        dlh.writeLog(0,dlt,Thread.currentThread().hashCode() + " HttpGet:" +
            req.getRemoteAddr());
        service(req,res,false);
     }

     /**
      * Takes the session type from the first type parameter, upper-cased, else from defaultType,
      * else "APPLICATION". The request is recorded first if scripting is on. The inner doLogin
      * takes UIServletLOCK again, which does not block because Java monitors are re-entrant.
      */
     private UIsession doLogin(HttpServletRequest req, HttpServletResponse res)
     {
         synchronized (UIServletLOCK)
         {
     		if (scripting)	doScripting(req);

     		String logintype;
     		String[] types = req.getParameterValues("type");
     		if (types == null)
     		{
     		    if (defaultType != null) logintype = defaultType;
     		    else logintype="APPLICATION";
            }
     		else logintype = types[0].toUpperCase();
     		return doLogin(req,res,logintype);
         }
     }

     /**
      * Creates a new UIsession for this browser under the session lock, ending any older session
      * it can find. If anything throws, it reports the failure, writes a "Signon Failed" page and
      * returns null.
      */
     private UIsession doLogin(HttpServletRequest req, HttpServletResponse res,String logintype)
     {
         synchronized (UIServletLOCK)
         {
            UIsession isession;
            try
            {
                res.setContentType("text/html");
                dlh.writeLog(0,dlt,"Create new session type=" + logintype);

                String remoteUser = req.getRemoteUser();
                dlh.writeLog(-1,dlt,"REMOTE_USER=" + remoteUser);

                ArrayList dropList=null;
                String sessSuffix="";

                // A suffixed session replaces any older session from the same address with that suffix
                String sfx[] = req.getParameterValues("sessSuffix");
                if (sfx != null)  sessSuffix = sfx[0];
                // A suffix lets one client hold several sessions. Sessions whose names end in ":"
                // + address + suffix, and whose recorded REMOTE_IP is that same address, are
                // collected first. They are terminated after the scan, so terminate never runs
                // while the iterator over currentSessions is open.
                if (!sessSuffix.equals(""))
                {
                    Iterator isess = currentSessions.iterator();
                    String suffixKey = ":" + req.getRemoteAddr() + sessSuffix;
                    while (isess.hasNext())
                    {
                        UIsession xsess = (UIsession) isess.next();
                        if (xsess.getname().endsWith(suffixKey) && req.getRemoteAddr().equals(xsess.getruntimefield("REMOTE_IP")))
                        {
                            dlh.writeLog(3,dlt,"Terminate old Session with the same suffix : " + xsess.getname());
                            if (dropList == null)   dropList = new ArrayList();
                            dropList.add(xsess);
                        }

                    }
                }
                if (dropList != null)
                {
                    Iterator idrop = dropList.iterator();
                    while (idrop.hasNext())
                    {
                        UIsession xsess = (UIsession) idrop.next();
                        xsess.terminate();
                    }
                }
                // With sessioncnt at 41, address A and suffix "B", the name is "session:41:" + A +
                // "B"; the counter is raised later in createSession.
                String name = "session:" + sessioncnt + ":" +	req.getRemoteAddr()  + sessSuffix;
                HttpSession oldsess = null;

                // The browser's existing HttpSession and its UIsession are ended, so the new
                // UIsession gets a fresh session ID. An exception from invalidate, for example on
                // an already invalid session, is ignored.
                oldsess = req.getSession(false); // Kill old session
                if (oldsess != null)
                {
                    Object attr = oldsess.getAttribute("UIsession");
                    if (attr != null)
                    {
                        UIsession oldUIsess = (UIsession)attr;
                        oldUIsess.terminate();
                    }

                    try
                    {
                        dlh.writeLog(3,dlt,"Invalidating old Session : " + oldsess.getId());
                        oldsess.invalidate();
                    }
                    catch (Exception e)
                    {

                    }
                }

                HttpSession newHttpSess = null;
                newHttpSess=req.getSession(true);
                isession = createSession(req,res,newHttpSess,name,logintype,remoteUser);
            }
            catch (Throwable e)
            {
                reportException(e);

                isession = null;
                error(res,"Signon Failed");
            }
            return isession;
         }
     }

     /**
      * create a non-browser based session.
      *
      */
     public UIsession createNonBrowserSession() throws RemoteException
     {
         // Named "jcron:" plus the counter and built with no request, response or HttpSession, so
         // createSession skips the runtime fields. The session uses defaultType, which may be
         // null, and is returned already started.
         String name = "jcron:" + sessioncnt;
         UIsession retval = createSession(null,null,null,name,defaultType,"local-jcron");
         retval.startup();
         return retval;
     }

     /**
      * Create a session.
      */
     private UIsession createSession(HttpServletRequest req,
                                     HttpServletResponse res,
                                     HttpSession newHttpSess,
                                     String name,
                                     String logintype,
                                     String remoteUser) throws RemoteException
     {
         // Builds the UIsession, adds it to currentSessions and, for browser sessions, binds it to
         // the HttpSession under the "UIsession" attribute that processfunction reads back. The
         // runtime fields record the session ID and client details used by verifySession, the
         // suffix match and the status pages. Counters and lastStart are updated last.
         synchronized (UIServletLOCK)
         {
            UIsession newsess=new UIsession(args,this,req,res,newHttpSess,name,logintype,defaultParms,userOptFile,hostname,port,zone,alias,dlh.getDebugLog().getLogName());

            dlh.writeLog(3,dlt,"New Session : " + newsess.getname() + " created");

            currentSessions.add(newsess);


            if (req != null) dlh.writeLog(3,dlt,req.getRemoteAddr() + " New Session : " + newHttpSess.getId());
            if (newHttpSess != null)
            {
                newHttpSess.setAttribute("UIsession",newsess);
                newsess.setruntimefield("SESSION_ID",newHttpSess.getId());
                newsess.setruntimefield("REMOTE_IP",req.getRemoteAddr());
                newsess.setruntimefield("REMOTE_HOST",req.getRemoteHost());
                newsess.setruntimefield("PROTOCOL",req.getProtocol());
                if (remoteUser != null) newsess.setruntimefield("REMOTE_USER",remoteUser);
                // The header is looked up under both spellings before giving up.
                String agent = req.getHeader("USER_AGENT");
                if (agent == null) agent = req.getHeader("user-agent");
                if (agent != null) newsess.setruntimefield("USER_AGENT",agent);
            }
            sessioncnt++;
            sessioncnt_nl++;

            // The count includes the session just added: with 4 sessions already live, the count
            // is 5, which becomes sessionmax if it is higher. The interval high and low feed
            // flushLogs.
            int cursess = getCurrentSessionCount();
            if (cursess > sessionmax)
                sessionmax=cursess;
            if (cursess > sessionmax_nl)
                sessionmax_nl=cursess;
            if (cursess < sessionmin_nl)
                sessionmin_nl=cursess;

            lastStart = new Date();
            return newsess;
        }
     }

     /**
      * Without a debug log handle, for example when init could not build one, the exception goes
      * to both standard streams with a clock stamp.
      */
     private void reportException(Throwable e)
     {
         if (dlh != null)
         {
             dlh.reportException(dlt,e);
         }
         else
         {
             String stamp = systemClock.dateFormatted() + " " + systemClock.longTime() + " | " + e.toString();
             System.out.println(stamp + " " +  e.toString());
             e.printStackTrace(System.out);
             System.err.println(stamp + " " +  e.toString());
             e.printStackTrace();
         }
     }

    /**
     * Same stamped output for static callers such as flushLogs, which have no debug handle.
     */
    private static void reportExceptionStatic(Throwable e)
    {
        String stamp = systemClock.dateFormatted() + " " + systemClock.longTime() + " | " + e.toString();
        System.out.println(stamp + " " +  e.toString());
        e.printStackTrace(System.out);
        System.err.println(stamp + " " +  e.toString());
        e.printStackTrace();
    }


    public void doPost(HttpServletRequest req, HttpServletResponse res)  throws IOException
    {
        dlh.writeLog(0,dlt,Thread.currentThread().hashCode() + " HttpPost:" +
            req.getRemoteAddr());
	    service(req,res,true);
	}

    /**
     * Thread group of the first request thread seen. doStatus reports its active count, which it
     * can do because the status request itself passes through service first.
     */
    private static ThreadGroup requestGroup = null;
    /**
     * Shared by GET and POST. It applies the address filter, counts the hit and traces the
     * request. LOGIN, the status variants and script on/off are handled inside one catch that
     * answers "Cannot Connect". The response content type is then set, and every other command
     * goes to processfunction.
     */
    public void service(HttpServletRequest req, HttpServletResponse res,
        boolean post) throws IOException
    {
        dlh.writeLog(0,dlt,Thread.currentThread().hashCode() + " Start Service Method");
        if (requestGroup == null)
        {
            requestGroup = Thread.currentThread().getThreadGroup();
            // The thread logger runs only if a directory named ThreadLog exists in the working
            // directory.
            File threadLog = new File("ThreadLog");
            if (threadLog.isDirectory())
            {
                ThreadGroup tga[] = {requestGroup,UIcontroller.getGroup(),AsynchHandlerThread.getGroup(),ThreadWatcher.getGroup()};

                ThreadLogger tl = new ThreadLogger(threadLog,tga);
                tl.start();
            }

        }
        // Rejected clients are turned away before the hit counters, so they do not appear in the
        // statistics.
        if (IPvalid != null)
        {
            if (!IPvalid.checkAddress(req.getRemoteAddr()))
            {
                res.sendError(403,"Insecure Access Denied");
                dlh.writeLog(0,dlt,"Service Denied, IP address failed validation");
                return;
            }
        }
        hitCount++;
        hitCount_nl++;
        requestInfo(req,null);
        UIsession sess;

        // A GET must name a command unless it carries sessSuffix; a POST, or a suffixed GET,
        // without one is treated as the command "OK" and passed on as a function.
        String funcs[] = req.getParameterValues("command");
        if (funcs == null && !post)
        {
            String suf[] = req.getParameterValues("sessSuffix");
            if (suf == null)
            {
                error(res,"NO COMMAND PARM IN URL");
                dlh.writeLog(0,dlt,"No Command in URL");
                return;
            }
        }
        String func;
        if (funcs == null)
        {
            func="OK";
        }
        else
            func=funcs[0];
        try
        {
            // After login the controller is waited on with waitHttp; an fpException or timeout
            // from that wait simply ends the request.
            if (func.equalsIgnoreCase("LOGIN"))
            {
                sess = doLogin(req,res);
		        sess.startup();
		        requestInfo(req,sess);
		        HttpUIcontroller ucon = (HttpUIcontroller) sess.getdispobj();
                try
                {
                    ucon.waitHttp(false,true);
                    dlh.writeLog(0,dlt,"HttpLogin:" + req.getRemoteAddr() + " satisfied");
                }
		        catch (fpException e)
		        {
	                return;
		        }
		        catch (fpTimeOutException e)
		        {
	                return;
		        }
                return;
            }
            if (func.equalsIgnoreCase("statusold"))
            {
                // Forces the old layout for this one request and then restores the configured
                // choice.
                boolean tmp = oldStatus;
                oldStatus = true;
                doStatusOLD(req,res);
                oldStatus = tmp;
                dlh.writeLog(0,dlt,"Status returned");
                return;
            }
            if (func.equalsIgnoreCase("statusnew"))
            {
                boolean tmp = oldStatus;
                oldStatus = false;
                doStatus(req,res);
                dlh.writeLog(0,dlt,"Status returned");
                oldStatus = tmp;
                return;
            }
            if (func.equalsIgnoreCase("status"))
            {
                if (oldStatus)
                {
                    doStatusOLD(req, res);
                }
                else
                {
                    doStatus(req, res);
                }
                dlh.writeLog(0,dlt,"Status returned");
                return;
            }
            if (func.equalsIgnoreCase("scripton"))
            {
                 startScript(req,res);
                 dlh.writeLog(0,dlt,"Scripting Activated");
                 return;
            }
            if (func.equalsIgnoreCase("scriptoff"))
            {
                 stopScript(req,res);
                 dlh.writeLog(0,dlt,"Scripting deactivated");
                 return;
            }
        }
        catch (Throwable e)
        {
            majorErrors++;
            majorErrors_nl++;
            reportException(e);
            error(res,"Cannot Connect");
            dlh.writeLog(0,dlt,"Request failed");
            return;
        }
        // DOWNLOAD, given as the command or as the function parameter, makes the reply an RTF
        // attachment named report.rtf. Otherwise a content-type parameter, with an optional
        // filename, sets the type, and HTML is the default. All of this is set before the
        // controller writes.
        boolean download=false;
        if (func.equalsIgnoreCase("DOWNLOAD"))
            download=true;
        else
        {
            String functionParms[] = req.getParameterValues("function");
            if (functionParms != null)
            {
                if (functionParms[0].equalsIgnoreCase("DOWNLOAD"))
                    download=true;
            }
        }
        if (download)
        {
            dlh.writeLog(0,dlt,"ID:" + req.getRequestedSessionId());
            res.setContentType("application/rtf");
            res.setHeader("Content-Disposition","filename=\"report.rtf\"");

        }
        else
        {

            String specContent[] = req.getParameterValues("content-type");
            if (specContent != null)
            {
                res.setContentType(specContent[0]);
                String fname[] = req.getParameterValues("filename");
                if (fname != null)
                {
                    res.setHeader("Content-Disposition","filename=\"" + fname[0] + "\"");
                }
                dlh.writeLog(-1,dlt,"Content type = " + specContent[0]);
            }
            else
                res.setContentType("text/html");
        }
        // Recording happens after the early commands, so logins are recorded inside doLogin and
        // status or script commands are never recorded.
        if (scripting)
            doScripting(req);

        try
        {
            // command=function names the real function in the function parameter; any other
            // command is itself used as the function name.
            if (func.equalsIgnoreCase("function"))
            {
                String functionValues[] = req.getParameterValues("function");
                if (functionValues == null)
                {
                    error(res,"NO FUNCTION PARM IN URL");
                    return;
                }
                processfunction(req,res,functionValues[0]);
                dlh.writeLog(0,dlt,"Request Completed");
                return;
            }
            processfunction(req,res,func);
            dlh.writeLog(0,dlt,"Request Completed");
        }
        catch (Exception e)
        {
            majorErrors++;
            majorErrors_nl++;
            reportException(e);
            dlh.writeLog(0,dlt,"Request Failed - exception");
            return;
        }
	}

    /**
     * Writes every parameter value, each cookie, the protocol, the scheme and each header at level
     * 1. It uses the session's own debug log when the session has one, and the servlet's log
     * otherwise. Failures are only reported.
     */
    private void requestInfo(HttpServletRequest req,UIsession sess)
    {
       try
       {
           DebugLogHandle xdlh = dlh;  // Default
           DebugLogToken xdlt = dlt;
           if (sess != null)
           {
               DebugLogHandle sdlh = sess.getDebugLogHandle();
               if (sdlh != null)
               {
                   xdlh = sdlh;
                   xdlt = sess.getDebugLogToken();
               }
           }
           if (xdlh != null && checkHttpTrace())  // Don't walk the enumerations unless tracing
           {
               xdlh.writeLog(1,xdlt,"------------");
               for (Enumeration pnames = req.getParameterNames();pnames.hasMoreElements();)
               {
                   String xname = (String) pnames.nextElement();
                   String parms[]= req.getParameterValues(xname);
                   for (int j=0;j<parms.length;j++)
                   {
                       xdlh.writeLog(1,xdlt,"http trace - Parameter - " + xname + "[" + j + "][" + parms[j] + "]");
                   }
               }
               xdlh.writeLog(1,xdlt,"------------");
               Cookie kookies[] = req.getCookies();
               if (kookies != null)
               {
                   for (int i=0;i<kookies.length;i++)
                   {
                       xdlh.writeLog(1,xdlt,"http Trace - Cookie - " + kookies[i].getName() + "=" + kookies[i].getValue());
                   }
               }
               xdlh.writeLog(1,xdlt,"------------");
               xdlh.writeLog(1,xdlt,"http Trace : Protocol [" + req.getProtocol() + "]");
               xdlh.writeLog(1,xdlt,"http Trace : Scheme [" + req.getScheme() + "]");
               Enumeration hn1 = req.getHeaderNames();
               for(;hn1.hasMoreElements();)
               {
                   String hn = (String)hn1.nextElement();
                   String hdr = req.getHeader(hn);
                   xdlh.writeLog(1,xdlt,"http Trace - Header Value - " +hn + "[" + hdr + "]");
               }
               xdlh.writeLog(1,xdlt,"------------");
          }
      }
      catch (Exception e)
      {
          reportException(e);
      }
    }


    /**
     * Level-1 logging on the servlet's token is what counts as http trace here; both status pages
     * show it as a warning.
     */
    private boolean checkHttpTrace()
    {
        return dlt.checkEventForLogging(1);
    }


    /**
     * Finds the caller's UIsession and passes the request to its controller, blocking until it is
     * answered. Sources are tried in order: the name suffix, the HttpSession attribute checked by
     * verifySession, a JSESSIONID cookie matched against live sessions, then the application's own
     * cookie. A found session can still be dropped for a changed remote user, another alias, being
     * terminated, or a NEWSESSION parameter.
     */
    private void processfunction(HttpServletRequest req ,HttpServletResponse res,String function)
    {
        try
        {
            String sessSuffix=null;
            String sfx[] = req.getParameterValues("sessSuffix");
            if (sfx != null)
                sessSuffix = sfx[0];

            UIsession targsess = null;
            // Suffix "B" from address A matches a session named "session:7:" + A + "B" only while
            // its REMOTE_IP still equals A; the first match wins.
            if (sessSuffix != null && !sessSuffix.equals(""))
            {
                String scanFor = ":" + req.getRemoteAddr() + sessSuffix;
                synchronized (UIServletLOCK)
                {
                    for (Iterator icurr = currentSessions.iterator();icurr.hasNext();)
                    {
                            UIsession xsess = (UIsession) icurr.next();
                            if (xsess.getname().endsWith(scanFor) && req.getRemoteAddr().equals(xsess.getruntimefield("REMOTE_IP")))
                            {
                                targsess = xsess;
                                dlh.writeLog(-1,dlt,"Current session located by suffix " + sessSuffix + " " +  targsess.getname());
                                break;
                            }
                    }
                }
                if (targsess == null)
                {
                    dlh.writeLog(-1,dlt,"Unable to match suffix " + sessSuffix + " to existing session");
                }
            }
            HttpSession httpSess = null;
            if (targsess == null)
            {
                synchronized (UIServletLOCK)
                {
                    httpSess = req.getSession(false);

                }

                // An HttpSession without the attribute, or one that verifySession refuses, leaves
                // targsess null, so the cookie scan runs next.
                if (httpSess != null)
                {
                     dlh.writeLog(0,dlt,"Http Session: " + httpSess.getId() + " found,pending verify");
                     Object o1 = httpSess.getAttribute("UIsession");
                     if (o1 == null)
                     {
                        dlh.writeLog(0,dlt,"UISession not found in httpSession");
                     }
                     else
                     {
                        targsess = (UIsession) o1;
                        if (!verifySession(httpSess,targsess,req))
                        {
                            targsess = null;
                        }
                        else
                        {
                            dlh.writeLog(4,dlt,req.getRemoteAddr() + " Current session located via API " + targsess.getname() +  " " + httpSess.getId());
                        }
                     }
                }
                if (targsess == null)
                {
                    // Only JSESSIONID cookies are compared with each live UIsession's HTTP session
                    // ID, and only when sessionChk is on.
                    dlh.writeLog(0,dlt,"Current session not located via Normal API, try additional Cookies");
                    Cookie kookies[] = req.getCookies();
                    if (kookies != null)
                    {
                        for (int i=0;i<kookies.length;i++)
                        {
                            if (kookies[i].getName().equals("JSESSIONID"))
                            {
                                HttpSession patched=null;
                                String cookieValue = kookies[i].getValue();
                                dlh.writeLog(0,dlt,"Try Cookie : " + cookieValue);
                                if (sessionChk)
                                {
                                   dlh.writeLog(4,dlt,"Doing session check on value : " + cookieValue + " " + req.getRemoteAddr());
                                   synchronized (UIServletLOCK)
                                   {
                                       for (Iterator it1 = currentSessions.iterator();it1.hasNext();)
                                       {
                                           UIsession zsess = (UIsession)it1.next();
                                           String sessId = zsess.getHttpSessionId();
                                           dlh.writeLog(4,dlt,"Current Sessions " + zsess.getname() + " " + sessId);
                                           if (cookieValue.equals(sessId))
                                           {
                                               dlh.writeLog(4,dlt,"MATCH FOUND");
                                               // With sessionFix the match is repaired: a new
                                               // HttpSession is created, the UIsession is attached
                                               // to it and re-pointed, and its REMOTE_IP is set to
                                               // this client so later checks pass. Without
                                               // sessionFix the match is only logged.
                                               if (sessionFix)
                                               {
                                                   dlh.writeLog(4,dlt,"ATTEMPTING to patch");
                                                   patched = req.getSession(true);
                                                   patched.setAttribute("UIsession",zsess);
                                                   zsess.setHttpSession(patched);
                                                   zsess.setruntimefield("REMOTE_IP",req.getRemoteAddr());
                                                   targsess=zsess;

                                               }
                                               else
                                               {
                                                   dlh.writeLog(4,dlt,"Enable sessionFix to attempt repairs");
                                               }
                                               break;
                                           }
                                       }
                                       if (targsess==null && sessionFix) dlh.writeLog(4,dlt,"no matching session " + cookieValue + " " + req.getRemoteAddr());
                                   }
                                }
                            }
                        }
                        // When every cookie fails to find a session, all supplied cookies are
                        // logged for diagnosis.
                        if (targsess == null && kookies != null && kookies.length > 0)
                        {
                            dlh.writeLog(4,dlt,req.getRemoteAddr() + " Session failed to connect with following Cookies");
                            for (int i=0;i<kookies.length;i++)
                            {
                                dlh.writeLog(4,dlt,req.getRemoteAddr() + " Cookie Supplied :" + kookies[i].getName() + "=" + kookies[i].getValue());
                            }
                        }

                    }
                }
            }
            // Last resort: the application's own cookie, resolved through UIsession.
            if (targsess == null)
            {
                Cookie kookies[] = req.getCookies();
                if (kookies != null)
                {
                    for (int i=0;i<kookies.length;i++)
                    {
                        if (kookies[i].getName().equals(UIsession.CATALYST_COOKIE_NAME))
                        {
                            targsess = UIsession.getSessionByCatalystCookie(kookies[i].getValue());
                            break;
                        }
                    }
                }
            }
            if (targsess != null)  // Make sure remote user did not change
            {
                // An empty stored REMOTE_USER skips this check; otherwise a missing or different
                // container user ends the session.
                String old_user = targsess.getruntimefield("REMOTE_USER");
                if (!old_user.equals(""))
                {
                    String remote_user = req.getRemoteUser();
                    if (remote_user == null)
                    {
                        targsess.terminate();
                        targsess=null;
                        dlh.writeLog(0,dlt,"Remote User Has Changed,  no longer set, session terminated");
                    }
                    else if (!old_user.equals(remote_user))
                    {
                        targsess.terminate();
                        targsess=null;
                        dlh.writeLog(3,dlt,"Remote User Has Changed, different val, session terminated");
                    }

                }
            }
            if (targsess != null)  // Make sure servlet indicator did not change
            {
                String talias = targsess.getAlias();
                if (!talias.equals(alias))
                {
                    targsess.terminate();
                    dlh.writeLog(3,dlt,"Switched aliases, session terminated");
                    targsess = null;
                }
                else if (targsess.isTerminated())
                {
                    dlh.writeLog(3,dlt,"Terminated session - make new session");
                    // The HttpSession is invalidated only when the session was found through it,
                    // so a fresh one can be issued.
                    if (httpSess != null) httpSess.invalidate();
                    targsess=null;
                }
            }

            if (targsess != null)
            {
                // NEWSESSION with any value forces a new session on this request.
                String newSession[] =req.getParameterValues("NEWSESSION");
                if (newSession != null)
                {
                    targsess.terminate();
                    dlh.writeLog(3,dlt,"NEWSESSION Parm supplied, session terminated");
                    targsess=null;
                }
            }
            if (targsess != null)
            {
                targsess.incrementHitCount();
                HttpUIcontroller ucon = targsess.getHttpUIcontroller(function);
                grabHeaders(targsess,req);
                requestInfo(req,targsess);
                try
                {
                	// When the controller is already serving a request and does not stack
                	// requests, this one is dropped. Entering the lock before returning makes this
                	// thread wait until the busy request releases it. Exceptions at that point are
                	// ignored.
                	if (ucon.hasRequest && !(ucon.isStackRequests()) )
                	{
                        dlh.writeLog(0,dlt,"Request ignored - Another request is in progress");
                        try
                        {
                        	synchronized (ucon.getLock())
                        	{
                        		return;
                        	}
                        }
                        catch (Exception e)
                        {
                        } 
                	}
                    // Reset and wait happen while holding the controller lock, so another request
                    // for the same controller waits until this one is answered. An fpException
                    // ends quietly, while a timeout is reported.
                    synchronized (ucon.getLock())
                    {
	                    ucon.resetHttp(req,res);
	                    ucon.waitHttp(false,true);
                    }
	                dlh.writeLog(0,dlt,Thread.currentThread().hashCode() + " HttpFunction:" + req.getRemoteAddr() + " satisfied");
                }
                catch  (fpTimeOutException	 e)
                {
                    dlh.reportException(dlt,e);
                }
                catch (fpException e)
                {}
            }
            else
            {
                // With no default type, the browser sees "Session Timed Out".
                if (defaultType == null)
                {
                    dlh.writeLog(3,dlt,"No Session located, no default type, error");
                    error(res,"Session Timed Out");
                }
                else
                {
                    String defparm = "";
                    if (defaultParms != null)
                    {
                        defparm = defaultParms.toString();
                    }
                    dlh.writeLog(3,dlt,"Attempting to create Default Session type: " + defaultType + "\nDefaultParms = " + defparm);
                    // The auto-created session receives the requested function and the default
                    // parameters before startup, so its first response answers this request.
                    UIsession sess = doLogin(req,res,defaultType);
                    sess.setInitialCommand(function,req,res,defaultParms);
                    sess.startup();
                    requestInfo(req,sess);
                    HttpUIcontroller ucon = (HttpUIcontroller) sess.getdispobj();
                    grabHeaders(sess,req);
                    try
                    {
                        ucon.waitHttp(false,true);
                        dlh.writeLog(0,dlt,"HttpAutoConnected:" + req.getRemoteAddr() + " satisfied");
                    }
                    catch (fpException e)
                    {
                        return;
                    }
                    catch (fpTimeOutException e)
                    {
                        return;
                    }
                }

            }
        }
        catch (Exception e)
        {
            // Any failure counts as a major error; no reply is written here.
            majorErrors++;
            majorErrors_nl++;
            reportException(e);
            return;
        }
    }

    /**
     * Returns false only when sessionFix is on and the stored client address or HTTP session ID
     * differs from this request's. Each comparison is skipped when either side is null. Without
     * sessionFix a mismatch is logged at two levels and the session is still used. With sessionChk
     * off nothing is compared.
     */
    private boolean verifySession(HttpSession hsess,UIsession sess,HttpServletRequest req)
    {
        if (!sessionChk) return true;

        String ip = req.getRemoteAddr();
        String ip2 = sess.getruntimefield("REMOTE_IP");
        boolean broken=false;

        if (ip != null && ip2 != null)
        {
            if (!ip.equals(ip2))
            {
                broken=true;
                dlh.writeLog(3,dlt,"Session retrieved does not match by IP, session="+ip2+" and current request=" + ip);
            }
        }
        String sid = hsess.getId();
        String sid2 = sess.getHttpSessionId();
        if (sid != null && sid2 != null)
        {
            if (!sid.equals(sid2))
            {
                broken=true;
                dlh.writeLog(3,dlt,"Session retrieved does not match by session id, session="+sid2+" and current request=" + sid);
            }
        }
        if (broken)
        {
            if (sessionFix)
            {
                 dlh.writeLog(3,dlt,"Session use blocked by sessionfix, will attempt to locate by cookie");
                 return false;
            }
            else
            {
                dlh.writeLog(3,dlt,"Apparent session problem - turn on " + "'Session-fix'" + " in web.xml to enable autocorrection");
                dlh.writeLog(-3,dlt,"Apparent session problem - turn on " + "'Session-fix'" + " in web.xml to enable autocorrection");
            }
        }

        return true;
    }

    /**
     * Copies every header into the session's runtime fields, with the name upper-cased and dashes
     * turned to underscores: "Accept-Language" becomes ACCEPT_LANGUAGE. A null value is stored as
     * "". This runs on every request, so the values follow the latest request.
     */
    private void grabHeaders(UIsession sess,HttpServletRequest req)
    {
        Enumeration hn1 = req.getHeaderNames();
        for(;hn1.hasMoreElements();)
        {
            String name = (String)hn1.nextElement();
            String val = req.getHeader(name);
            name = name.replace('-','_').toUpperCase();
            if (val == null) val="";
            sess.setruntimefield(name,val);
         }
    }

	/**
	 * Counts a major error and keeps an HTML row holding the time and a debug link for the
	 * session, with the text escaped by filterForHtml. initDbgAgent runs first because the row
	 * needs dbgAgent. The showerrorlist command prints the rows.
	 */
	public void incErrorCounter(UIsession sess,String mesg)
	{
		majorErrors++;
		majorErrors_nl++;
		initDbgAgent();
        if (errorList == null) errorList = new ArrayList();
		String entry = "<tr><td>" +  new Date().toString() + "</td><td><a href=\"" + dbgAgent.getLink(sess) + "\">" + filterForHtml(sess.getUser() + " " + sess.getDescription() + " " +  mesg) + "</a></td></tr>";
		errorList.add(entry);
    }

    /**
     * Writes a minimal HTML error page carrying the message and closes the writer, so nothing more
     * can be sent on this response.
     */
    private void error(HttpServletResponse res,String message)
    {
        dlh.writeLog(-4,dlt,"Error, " + message);
        res.setContentType("text/html");
        PrintWriter htmlout=null;
        try
        {
            htmlout=res.getWriter();
        }
        catch (IOException e)
        {
        }
        htmlout.println("<head><title>Example Solutions</title></head>");
        htmlout.println("<body><h1>SESSION ERROR</h1>");
        htmlout.println("<p>" + message);
        htmlout.println("</body>");
        htmlout.close();
    }

    /**
     * Removes the session from the live set and ends it under the session lock. If the controller
     * has a browser request pending, it first sends a "Session Terminated" message (when the
     * session reports errors to clients) and its HTML output, so the waiting request is answered.
     * An ID mismatch with the HttpSession is logged with a stack trace.
     */
    public void drop(UIsession sess)
    {
        synchronized (UIServletLOCK)
        {
            currentSessions.remove(sess);
            HttpSession hsess = sess.getHttpSession();
            try
            {
                dlh.writeLog(3,dlt,"Drop Session " + sess.getname() + " " + hsess.getId());
                String id1 = hsess.getId();
                if (id1 != null)
                {
                    if (!sess.getHttpSessionId().equals(hsess.getId()))
                    {
                        dlh.captureStackTrace(3,dlt,"Session ID Mismatch");
                    }
                }
            }
            catch (Exception e)
            {
                dlh.reportException(dlt,e);
            }
            HttpUIcontroller uicon = (HttpUIcontroller) sess.getdispobj();
            if (uicon != null)
            {
               if (uicon.gethasRequest())
               {
                 if (sess.reportErrorsToClient())
                 {
                    messageinfo mi = new messageinfo();
                    mi.addtext("Session Terminated");
                    try
                    {
                        sess.message(mi);
                    }
                    catch (Exception e)
                    {}
                 }
                 uicon.outputHTML(true,false);
               }
            }
            sess.terminate();
            // Removes the scripting entry held under this HttpSession and turns scripting off once
            // no recordings remain.
            if (scripting) // we don't want any more scripting
            {
                scripts.remove(hsess);
                if (scripts.size() == 0)
                {
                    scripting = false;
                    scripts=null;
                }
            }
        }
    }

    //  Entry point to uiservlet from uisession logout function
    public void logout(HttpServletRequest req, HttpServletResponse res)
    {
        // Plain goodbye page; if no writer can be obtained, nothing is sent.
        res.setContentType("text/html");
        PrintWriter htmlout=null;
        try
        {
            htmlout=res.getWriter();
        }
        catch (IOException e)
        {
            return;
        }
        htmlout.println("<head><title>Example Solutions</title></head>");
        htmlout.println("<body><h1>LOGOUT</h1>");
        htmlout.println("<p>Goodbye");
        htmlout.println("</body>");
        htmlout.close();
    }

    /**
     * Opens the application log in append mode once per JVM. Later calls return early even with
     * another name, so the first name sticks. A failure to open throws IOException to the caller.
     */
    public static void initAppPrintWriter(String fn) throws IOException
    {
        if (appPW != null) return;
        appPW=new PrintWriter(new FileOutputStream(fn,true));
        appPWFileName = fn;

    }

    /**
     * Flushes each line so the status page view stays current; before initAppPrintWriter has run,
     * it does nothing.
     */
    public static void AppPrintln(String s1)
    {
        if (appPW != null)
        {
            appPW.println(s1);
            appPW.flush();
        }
    }

   //
   //  Parameters for scripting
   //


   private void startScript(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        // Turns recording on and starts an empty recording for this client address, replacing any
        // earlier one from the same address.
        scripting=true;
        Vector script = new Vector();
        if (scripts == null)
            scripts = new Hashtable();

        String addr = req.getRemoteAddr();
        scripts.put(addr,script);
        res.setContentType("text/html");
        PrintWriter html=res.getWriter();
        html.println("<head><title>Example Solutions</title></head>");
        html.println("<body><h1>Scripting Activated</h1>");
        html.println("</body>");
        html.close();
    }

    /**
     * Returns the caller's recording as a servlet.script attachment, one request per line, and
     * removes it; when the last recording is taken, the map is dropped. Without a recording for
     * this address, a "Scripting Not Active" page is returned.
     */
    private void stopScript(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        String addr;
        Object o1;
        Vector script;

        if (!scripting)
        {
            notScripting(res);
            return;
        }
        addr = req.getRemoteAddr();
        o1 = scripts.get(addr);
        if (o1 == null)
        {
            notScripting(res);
            return;
        }
        script = (Vector)o1;
        scripts.remove(addr);
        if (scripts.size() == 0)
        {
            scripts=null;
            scripting=false;
        }
        PrintWriter dl = res.getWriter();
        res.setContentType("application");
        res.setHeader("Content-Disposition","filename=\"servlet.script\"");

        Enumeration escript = script.elements();
        while (escript.hasMoreElements())
        {
            String line = (String)escript.nextElement();
            dl.println(line);
        }
        dl.close();
        scripting=false;
    }

    private void notScripting(HttpServletResponse res) throws IOException
    {
        res.setContentType("text/html");
        PrintWriter html=res.getWriter();
        html.println("<head><title>Example Solutions</title></head>");
        html.println("<body>Scripting Not Active");
        html.println("</body>");
        html.close();
    }

    private void doScripting(HttpServletRequest req)
    {
        Object o1;
        Vector script;

        String addr = req.getRemoteAddr();
        o1 = scripts.get(addr);
        if (o1 == null)
            return;
        script = (Vector)o1;
        StringBuffer sb1 = new StringBuffer();
        sb1.append(req.getMethod() + "," +
            "http://" + hostname + port + "/" + zone + "/" + alias + "?");

        // Keeps the "&" separator out of the string before the first parameter; multi-valued
        // parameters repeat their name once per value.
        boolean first=true;

        String pname,sa1[];

        for (Enumeration eparm = req.getParameterNames();
            eparm.hasMoreElements();)
        {
            pname = (String)eparm.nextElement();
            sa1 = req.getParameterValues(pname);
            if (sa1 == null)
            {
                if (first)
                {
                    first=false;
                }
                else
                    sb1.append("&");
                sb1.append(pname);
                continue;
            }
            for (int i=0;i<sa1.length;i++)
            {
                if (first)
                {
                    first=false;
                }
                else
                    sb1.append("&");
                sb1.append(pname + "=" + sa1[i]);
            }
        }
        script.addElement(sb1.toString());
    }


    //       STATUS Page
    private void doStatusOLD(HttpServletRequest req, HttpServletResponse res)  throws Exception
    {
        // Renders the older table-based status page and runs its commands. Access goes through the
        // address filter, the https rule and the password check. With the password, shutdown, the
        // pager test, log downloads and views, statistics, kill, registered logs, GC and status
        // agents run, and some of them end the request. Everyone then sees the summary. A ping
        // without the password also sees the agent status and the session list, but not the tools.
        boolean password=false;
        if (statusIPvalid != null)
        {
            if (!statusIPvalid.checkAddress(req.getRemoteAddr()))
            {
                res.sendError(403,"Insecure Access Denied");
                dlh.writeLog(0,dlt,"Service Denied, IP address failed validation");
                return;
            }
        }

        String cmd;
        String statcmd[] = req.getParameterValues("statuscommand");
        if (statcmd==null)	cmd="";
        else	cmd = statcmd[0];
        String scheme = req.getScheme();
        // Once statusSSL is set, a plain-http request is refused unless it is a ping, so pings
        // still work over http.
        if (  (!scheme.equalsIgnoreCase("https")) && !statusSSLWarning)
        {
            if (!cmd.equalsIgnoreCase("ping"))
            {
                res.sendError(403,"Insecure Access Denied");
                return;
            }
        }
        String protocol="http";
        if (statusProtocol != null) protocol = statusProtocol;
        String pw[] = req.getParameterValues("password");
        String dwld[] = req.getParameterValues("download");
        if (pw != null)
        {
            if (pw[0].equals(statusPassWord))
            {
                password=true;
            }
        }
         if (password)
        {
            if (statcmd != null)
            {
                // The page tells the browser to retry in 10 seconds. The JVM exits from a separate
                // thread after a 1-second sleep, so this response can be finished and sent first.
                if (statcmd[0].equals("downserverkill"))
                {
                    dlh.writeLog(-3,dlt,"SHUTDOWN ordered via status");
                    try
                    {
                        res.setContentType("text/html");
                        PrintWriter pw1 = res.getWriter();
                        pw1.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
                        pw1.println("<HTML>");
                        pw1.println("<head><title>" + hostname + " " + zone + " " + alias + "</title></head>");
                        pw1.println("<meta http-equiv=\"refresh\" content=\"10;url=" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&password=" + statusPassWord + "\">");
                        pw1.println("<body><h1>" + hostname + " " + zone + " " + alias + "<br>UIservlet Status</h1>");
                        pw1.println("Instance: " + this.toString() + "<br>");
                        pw1.println("Java Version: " + System.getProperty("java.version") + "<br>");
                        pw1.println("<p>");
                        pw1.println("<h1>Shutting Down</h1>");
                        pw1.println("<h1>Re-Try in 10 Seconds</h1></body></html>");
                        pw1.close();
                        Thread dieThread = new Thread()
                        {
                            public void run()
                            {
                                try
                                {
                                    Thread.sleep(1000);
                                    System.exit(0);
                                }
                                catch (Exception e){}
                            }
                        };
     					dieThread.start();
                        return;
                    }
                    catch (Exception e)
                    {}
                }
                if (statcmd[0].equals("pagertest"))
                {
                    UIsession.dispatchErrorMessages("Pager Test " + systemClock.dateFormatted() + " " + systemClock.longTime());
                }
            }
            // download plus a known log name streams the file as an attachment, while the same
            // names without download show its tail as a page. Both accept a suffix for rotated
            // copies. The stdout and stderr names have $DATE$ filled in first.
            if (dwld != null && statcmd != null)
            {

               if (statcmd[0].equals("connectionlog"))
               {
                   download("connection.log",clogname,req,res);
                   return;
               }
               if (statcmd[0].equals("stdout"))
               {
                   download("stdout.log",fixDateFilenames(stdoutLog),req,res);
                   return;
               }
               if (statcmd[0].equals("stderr"))
               {
                   download("stderr.log",fixDateFilenames(stderrLog),req,res);
                   return;
               }
               if (statcmd[0].equals("apppw"))
               {
                   download("application.log",appPWFileName,req,res);
                   return;
               }
            }
            if (statcmd != null)
            {
                if (statcmd[0].equals("connectionlog"))
                {
                    outputLog("Connection Log",clogname,req,res);
                    return;
                }
                if (statcmd[0].equals("stdout"))
                {
                    outputLog("Standard Out Log",fixDateFilenames(stdoutLog),req,res);
                    return;
                }
                if (statcmd[0].equals("stderr"))
                {
                    outputLog("Standard Error Log",fixDateFilenames(stderrLog),req,res);
                    return;
                }
                if (statcmd[0].equals("apppw"))
                {
                    outputLog("Application Log",appPWFileName,req,res);
                    return;
                }
                if (statcmd[0].equals("statistics"))
                {
                    outputStatistics(req,res);
                    return;
                }
				if (statcmd[0].equals("killsession"))
				 {
					killSession(req,res);
					return;
				 }
                // Registered logs are matched here by their exact display name; the newer page
                // uses underscores instead of spaces.
                if (additionalLogNames != null)
                {
                    for (int i=0;i<additionalLogNames.length;i++)
                    {
                        if (statcmd[0].equals(additionalLogNames[i]))
                        {
                            outputLog(additionalLogNames[i],
                                    additionalLogs[i],
                                    additionalLogContentTypes[i],
                                    additionalLogHeaders[i],req,res);
                            return;
                        }
                    }
                }
                if (statcmd[0].equals("garbagecollect"))
                    Runtime.getRuntime().gc();
                // isa passes the request to a status agent unless noisa is present; when no agent
                // handles it, the page is drawn as usual.
                if (statcmd[0].equalsIgnoreCase("isa"))
                {

					String noisa = req.getParameter("noisa");
					if (noisa==null)
					{
						if (fpServletHandler.dispatchStatusAgent(req,res))
							return;
					}
                }
            }
        }
        res.setContentType("text/html");
        dlh.writeLog(-1,dlt,"Status Requested");
		PrintWriter html=null;
        try
        {
            html=res.getWriter();
        }
        catch (IOException e)
        {
            return;
        }
        html.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
        html.println("<HTML>");
        html.println("<head><title>Catalyst-2 Status Page " + "DEPRECATED VERSION" + " " +
                hostname + " " + zone + " " + alias+ "</title>");
        html.println("<metahttp-equiv=\"Content-Type\" content=\"text/html; charset=windows-1252\">");
        html.println("<style>");
        html.println(".smallwhite{");
        html.println("\tfont-size: 12px;");
        html.println("\tcolor: #ffffff;");
        html.println("\tfont-weight: bold;");
        html.println("}");
        html.println(".bigwhite{");
        html.println("\tfont-size: 15px; ");
        html.println("\tcolor: #ffffff;");
        html.println("\tfont-weight: bold;");
        html.println("}");
        html.println(".data{");
        html.println("\tfont-size: 12px;");
        html.println("");
        html.println("body{");
        html.println("\tfont-size: 12px;");
        html.println("\tfont-family: Arial, Helvetica, sans-serif;");
        html.println("}");
        html.println(".secureError{");
        html.println("\tfont-size: 12px;");
        html.println("\tfont-family: wingdings;");
        html.println("  font-weight: bold;");
        html.println("  color: #FF0000;");
        html.println("}");
        html.println(".secureOk{");
        html.println("\tfont-size: 12px;");
        html.println("\tfont-family: wingdings;");
        html.println("  font-weight: bold;");
        html.println("  color: #00FF00;");
        html.println("}");
        html.println(".secureError2{");
        html.println("\tfont-size: 12px;");
        html.println("\tfont-family: verdana;");
        html.println("  font-weight: bold;");
        html.println("  color: #FF0000;");
        html.println("}");
        html.println(".secureOk2{");
        html.println("\tfont-size: 12px;");
        html.println("\tfont-family: verdana;");
        html.println("  font-weight: bold;");
        html.println("  color: #00FF00;");
        html.println("}");
        html.println("</style>");
        html.println("</head>");
        html.println("<table width=\"100%\" border=\"0\" cellspacing=\"0\" align=\"left\" cellpadding=\"0\">");
        html.println("  <tr>");
        html.println("\t<td bgcolor=\"#000099\">");
        html.println("\t<table width=\"100%\"><tr><td class=\"bigwhite\">");
        html.println("Catalyst-2 Servlet Status Page DEPRECATED VERSION<br/>");
        html.println(hostname + " " + zone + " " + alias+"<br/>");
        html.println("Java Version: " + System.getProperty("java.version"));
        html.println("\t</td>");
        html.println("   <td>");
        html.println("      <table>");
        boolean secure=true;
        if (passwordWarning)
        {
            statusWarningOLD(html,"Password needs to be Changed");
            secure=false;
        }
        if (statusSSLWarning)
        {
            statusWarningOLD(html,"Status Available to Open Requests");
            secure=false;
        }
        if (checkHttpTrace())
        {
            statusWarningOLD(html,"Http Trace is Enabled");
            secure=false;
        }
        if (secure)
        {
            html.println("<tr><td><div class=\"secureOK\">J</div></td><td><div class=\"secureOk2\">Security Eval</div></td></tr>");
        }
        String lping = "No Pings";
        if (lastPing != null)
        {
            lping = lastPing.toString();
        }
        html.println("<tr><td/><td class=\"smallwhite\">Last Ping : " + lping + "</td></tr>");
        html.println("      </table>");

        html.println("   </td>");

        // Uptime is split into days, hours, minutes and seconds: 93784 seconds gives 1 day, 2
        // hours, 3 minutes and 4 seconds.
        Date now = new Date();
        long lnow = now.getTime();
        long uptime = starttime.getTime();
        uptime = lnow - uptime;
        uptime =  uptime / 1000;
        long days = uptime / 86400;
        uptime = uptime % 86400;
        long hours = uptime / 3600;
        uptime = uptime % 3600;
        long minutes = uptime / 60;
        uptime = uptime % 60;
        long seconds = uptime;
        html.println("\t<td align=\"right\" width=\"50%\">");
        html.println("<table cellspacing=\"0\" border=\"1\">");
        html.println("   <tr><td class=\"smallwhite\">Current Time</td><td class=\"smallwhite\">" + now.toString() + "</td></tr>");
        html.println("   <tr><td class=\"smallwhite\">Application Started</td><td class=\"smallwhite\">" + starttime.toString() + "</td></tr>");
        html.println("   <tr><td class=\"smallwhite\">Application Uptime</td><td class=\"smallwhite\">" + days + " days " + hours + " hours " + minutes + " minutes " + seconds + " seconds</td></tr>");
        html.println("</table>");
        html.println("</td></tr>");
        html.println("</table>");
        html.println("</tr>");
        html.println("<tr><td bgcolor=\"#CCCCFF\">");
        html.println("<table width=\"100%\" valign=\"top\">");
		html.println("   <tr><td bgcolor=\"#FFFF99\">");
		html.println("\t   <table  border=\"1\" cellpadding=\"1\" class=\"data\">");
        int sessionSize=0;
        synchronized (UIServletLOCK)
        {
            sessionSize = currentSessions.size();
        }
        // A session created only to serve this status request is invalidated at once, so status
        // polling does not leave new HTTP sessions behind.
        HttpSession hsess=null;
        synchronized (UIServletLOCK)
        {
            hsess = req.getSession(true);
        }
        if (hsess.isNew())
        {
            hsess.invalidate();
        }
        html.println("<table  border=\"1\" cellpadding=\"1\" class=\"data\">");
        html.println("\t<tr><td>Total Hits</td><td>" + hitCount + "</td></tr>");
        html.println("\t<tr><td>Sessions to Date</td><td>" + sessioncnt + "</td></tr>");
        html.println("\t<tr><td>Current Sessions</td><td>" + sessionSize + "</td></tr>");
        html.println("\t<tr><td>Maximum Concurrent Sessions</td><td>" + sessionmax + "</td></tr>");
        // When there are errors and the password was given, the count links to the showerrorlist
        // view.
        if (majorErrors != 0 && password)
        {
                html.println("\t<tr><td><a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=showerrorlist&password=" + statusPassWord + "\">Major Errors</a></td><td>" + majorErrors + "</td></tr>");
        }
        else
        {
                html.println("\t<tr><td>Major Errors</td><td>" + majorErrors + "</td></tr>");
        }
        html.println("</table>");
		html.println("</td><td align=\"right\" valign=\"top\" bgcolor=\"#CCCCCC\">");

		html.println("\t\t\t<table border=\"1\" cellpadding=\"4\" class=\"data\">");
		html.println("\t\t\t\t<tr><th>Memory</th><th>Bytes</th><th>Percent</th><th>Per Session</th></tr>");
		// For example, 200,000,000 total and 50,000,000 free give 150,000,000 in use, shown as
		// 75.000% and 25.000%. With 3 sessions, the per-session total is 66,666,666. With no
		// sessions the column shows N/A instead of dividing by zero.
		long tmem = Runtime.getRuntime().totalMemory();	
		long fmem = Runtime.getRuntime().freeMemory();
		long umem = tmem - fmem;   /* used memory  */
		double upct = (umem*100.00) / tmem;
		double fpct = (fmem*100.00) / tmem;
		html.println("\t\t\t\t<tr><td>Total Allocated</td><td align=\"right\">" + bytesFormat.format(tmem) + "</td>");
		html.println("\t\t\t\t\t<td align=\"right\">100.000%</td>");
		if (sessionSize > 0)
		{
			html.println("\t\t\t\t\t<td align=\"right\">" + bytesFormat.format(tmem/sessionSize) + "</td>");
		}
		else
		{
			html.println("\t\t\t\t\t<td align=\"center\">N/A</td>");
		}
		html.println("              </tr>");		
		html.println("\t\t\t\t<tr><td>In Use</td><td align=\"right\">" + bytesFormat.format(umem) + "</td>");
		html.println("\t\t\t\t\t<td align=\"right\">" + percentFormat.format(upct) + "%</td>");
		if (sessionSize > 0)
		{
			html.println("\t\t\t\t\t<td align=\"right\">" + bytesFormat.format(umem/sessionSize) + "</td>");
		}
		else
		{
			html.println("\t\t\t\t\t<td align=\"center\">N/A</td>");
		}
		html.println("              </tr>");		
		html.println("\t\t\t\t<tr><td>Free</td><td align=\"right\">" + bytesFormat.format(fmem) + "</td>");
		html.println("\t\t\t\t\t<td align=\"right\">" + percentFormat.format(fpct) + "%</td>");
		if (sessionSize > 0)
		{
			html.println("\t\t\t\t\t<td align=\"right\">" + bytesFormat.format(fmem/sessionSize) + "</td>");
		}
		else
		{
			html.println("\t\t\t\t\t<td align=\"center\">N/A</td>");
		}
		html.println("              </tr>");		

		
		html.println("\t\t</td></tr>");
        html.println("\t</table>");
        html.println("  </td></tr>");
        if (password)
        {

            if (cmd.equalsIgnoreCase("showerrorList"))
            {
                if (errorList != null)
                {
                    html.println("\t\t<tr><td bgcolor=\"#FF66CC\" colspan=\"2\">");
                    html.println("<table>");
                    for (Iterator it1 = errorList.iterator();it1.hasNext();)
                    {
                        String errorLine = (String) it1.next();
                        html.println(errorLine);
                    }
                    html.println("</table>");
                    html.println("      </td></tr>");
                }
            }
        }

        html.println("  <tr><td bgcolor=\"#CCCCFF\" valign=\"top\">");
        boolean ping=false;
        if (statcmd != null)
        {
            // A ping stamps lastPing and, while a pinger test runs, emits the marker tag.
            if (statcmd[0].equals("ping"))
            {
                if (pingerTest)
                {
                    html.println("<UISERVLETPING Ping Test>");
                }
                lastPing = new Date();
                ping=true;
            }

        }
        // Without the password or a ping, the page ends after the summary.
        if (! (password || ping) )
        {
            return;
        }
        if (statcmd != null)
        {
            if (statcmd[0].equalsIgnoreCase("suspendpagers"))
            {
                UIsession.enablePagers(false);
                html.println("<h2>Pagers Disabled</h2>");
            }

            if (statcmd[0].equalsIgnoreCase("enablepagers"))
            {
                UIsession.enablePagers(true);
                html.println("<h2>Pagers Enabled</h2>");
            }

            if (statcmd[0].equalsIgnoreCase("pingertest"))
            {

                pingerTest=true;
                html.println("<h2>Ping Test Requested</h2>");
            }
            if (statcmd[0].equalsIgnoreCase("pingertestend"))
            {
                pingerTest=false;
                html.println("<h2>Ping Test Terminated</h2>");

            }

        }
        // The tool links appear only for password holders, and not on a ping.
        if (password && !ping)
        {
            html.println("<a href=\"" + protocol + "://" + statusHostName +  getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=garbagecollect&password=" + statusPassWord + "\">Run Garbage Collection</a><br>");

            insertFileLinks(html,protocol,statusHostName,getStatusPort(),zone,alias,"connectionlog",statusPassWord,"Connection Log",avail_con_logs);
            if (appPWFileName != null)
            {
                insertFileLinks(html,protocol,statusHostName,getStatusPort(),zone,alias,"apppw",statusPassWord,"Application Log",null);
            }
            if (statisticalLogs)
            {
                html.println("<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=statistics&days=1&password=" + statusPassWord + "\">Site Statistics for Today</a><br>");
                html.println("<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=statistics&days=7&password=" + statusPassWord + "\">Site Statistics for Last 7 Days</a><br>");
                html.println("<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=statistics&days=30&password=" + statusPassWord + "\">Site Statistics for Last 30 Days</a><br>");
                html.println("<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=statistics&days=120&password=" + statusPassWord + "\">Site Statistics for Last 120 Days</a><br>");
            }
            insertFileLinks(html,protocol,statusHostName,getStatusPort(),zone,alias,"stdout",statusPassWord,"Standard Out Log",avail_out_logs);
            insertFileLinks(html,protocol,statusHostName,getStatusPort(),zone,alias,"stderr",statusPassWord,"Standard Error Log",avail_err_logs);
            if (additionalLogs != null)
            {
                for (int i=0;i<additionalLogs.length;i++)
                    insertFileLinks(html,protocol,statusHostName,getStatusPort(),zone,alias,additionalLogNames[i],statusPassWord,additionalLogNames[i],additionalLogAvails[i]);
            }
            // A positive pager status offers test and suspend links showing that number, a
            // negative one offers an enable link showing its magnitude, and zero offers neither.
            int pagerstat = UIsession.getPagerStatus();
            if (pagerstat > 0)
            {
                html.println("<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=pagertest&password=" + statusPassWord + "\">Test " + pagerstat + " pagers</a><br>");
                html.println("<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=suspendpagers&password=" + statusPassWord + "\">Suspend " + pagerstat + " pagers</a><br>");
           }
            if (pagerstat < 0)
            {
                html.println("<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=enablepagers&password=" + statusPassWord + "\">Enable " + (pagerstat * -1) + " pagers</a><br>");
            }
            if (!pingerTest)
            {
                html.println("<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=pingertest&password=" + statusPassWord + "\">Test Pinger</a><br>");
            }
            else
            {
               html.println("<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=pingertestend&password=" + statusPassWord + "\">End Pinger Test</a><br>");
            }

            html.println("<HR align=\"center\">");
            if (!scripting)
            {
                html.println("<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=scripton\">Start Script Recording</a><br>");

            }
            else
            {
                html.println("<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=scriptoff\">Stop Script Recording</a><br>");
            }
            html.println("<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=downserverkill&password=" + statusPassWord + "\"><font face=\"Wingdings\">N</font> Restart JVM <font face=\"Wingdings\">N</font></a>");
        }
        html.println("</td>");
        html.println("<td bgcolor=\"#CCFFCC\">");
        if (password)
        {
            // The agent URLs are pushed to fpServletHandler only on the first password-holding
            // page.
            if (firstStatus)
                fpServletHandler.setStatusUrls(protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&password=" + statusPassWord + "&statuscommand=isa",protocol + "://" + statusHostName + getStatusPort() + relativeToRoot,this);
            firstStatus=false;
            fpServletHandler.status(html,true);
        }
        else
        {
            fpServletHandler.status(html,false);
        }

        html.println("</td></tr>");
        synchronized (UIServletLOCK)
        {
            Iterator sessIter = currentSessions.iterator();
            if (sessIter.hasNext())
            {
                html.println("<tr><td colspan=\"2\" bgcolor=\"FFCCFF\">");
                html.println("<table border=\"3\">");
                html.println("<tr><td>User</td>");
                html.println("<td>Session Description</td>");
                html.println("<td>Activity Level</td>");
                html.println("<td>Session Name</td>");
                html.println("<td>Time Online</td>");
                html.println("<td>Time Idle</td>");
                html.println("<td>Time Out</td>");
                html.println("<td>Remaining</td>");
                html.println("<td>Hits</td>");
                html.println("<td>In Request</td></tr>");
                initDbgAgent();
                while (sessIter.hasNext())
                {
                    UIsession sess=(UIsession) sessIter.next();
                    if (sess != null)
                    {
                        // A row is magenta while an async process runs and green while the session
                        // is in a request.
                        String bg="";
                        if (sess.hasAsyncProcessRunning())
                            bg=" bgcolor=\"#e155bc\"";
                        else if (sess.getInRequest())
                            bg=" bgcolor=\"#67CF78\"";
                        html.println("<tr " + bg + ">");
                        String sname = sess.getname();
                        if (dbgAgent != null)
                        {
                            if (password)
                                sname = "<a href=\"" + dbgAgent.getLink(sess) + "\">" + sname + "</a>";
                        }
                        String sdesc = sess.getDescription();
                        Date start = sess.getStartTime();
                        long stime = start.getTime();
                        // Time online is measured against the page's single clock reading, so all
                        // rows share one "now"; 3725 seconds shows as "01:02:05". The idle and
                        // remaining columns stay empty while idle is 0.
                        long rtime = lnow - stime;
                        long sec = rtime / 1000;
                        String mmss = formatTime(sec);
                        String idl = "";
                        long idle = sess.getIdle();
                        long timeOut = sess.getTimeOut();
                        String remain = "";
                        if (idle > 0)
                        {
                            idl = formatTime(idle);
                            remain = formatTime(timeOut-idle);
                        }
                        String timO = formatTime(timeOut);

                        html.println("<td>" + sess.getUser() + "<td>" + sdesc + "</td><td>" + sess.getActivityLevel() + "</td><td> " + sname + " </td><td> " + mmss + " </td><td> " + idl + " </td><td> " + timO + " </td><td>" + remain + "</td> <td>" + sess.getHitCount() + "</td><td>" + sess.getInRequest() + "</td></tr>");
                    }
                }
            }
            html.println("</table></td></tr>");
        }
        html.println("</table>");
        html.println("</body></html>");
        html.close();
    }


	 /**
	  * Does nothing unless kills are enabled. The sessid parameter is the session's hashCode, as
	  * placed in the Kill link; a non-number leaves 0. The first live session with that hash is
	  * terminated, and no response is written here.
	  */
	 private void killSession(HttpServletRequest req,HttpServletResponse res)
	 {
		if (!allowSessionKillsFromStatusPage) return;
		int hashCodeToKill=0;
		String[] sessionToKill = req.getParameterValues("sessid");
		if (sessionToKill != null)
		{
		   try
		   {
			   hashCodeToKill = Integer.parseInt(sessionToKill[0]);
		   }
		   catch (Exception e)
		   {
		   }
	   		synchronized (UIServletLOCK)
			{
   	    	 	for (Iterator sessIter = currentSessions.iterator();sessIter.hasNext();)
   	     	{
    				UIsession sess = (UIsession) sessIter.next();
					if (sess.hashCode() == hashCodeToKill)
					{
    					dlh.writeLog(3,dlt,"--Session Killed by Administrator--");
						sess.terminate();
						break;
					}
				}
			}	
		}
	 }
	
	/**
	 * Replaces the first $DATE$, in any case, with today's date in yyyy-MM-dd form:
	 * "logs/out_$date$.log" becomes "logs/out_" + date + ".log". The 6 is the token's length.
	 * Names without the token return unchanged.
	 */
	private String fixDateFilenames(String filename)
	{
		String upper = filename.toUpperCase();
		int index = upper.indexOf("$DATE$");
		if (index == -1) return filename;
		return filename.substring(0, index) + logFilenameDateFormat.format(new Date()) + filename.substring(index+6);
	}

    /**
     * Registers the status URLs with fpServletHandler and fetches the debug-log status agent, once
     * per instance. dbgAgent may still be null afterwards, which the status pages check before
     * building links.
     */
    private void initDbgAgent()
    {
        if (dbgAgent == null)
        {
            String protocol="http";
            if (statusProtocol != null) protocol = statusProtocol;

            fpServletHandler.setStatusUrls(protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&password=" + statusPassWord + "&statuscommand=isa",protocol + "://" + statusHostName + getStatusPort() + relativeToRoot,this);
            dbgAgent = (DebugLogStatusAgent) fpServletHandler.getStatusAgent("com.galnozo.fpjava.ui.web.DebugLogStatusAgent");
        }
    }
    /**
     * Turns seconds into mm:ss below an hour and hh:mm:ss from an hour upward, each part padded to
     * two places with pad spaces changed to zeros. For example, 125 gives "02:05" and 3725 gives
     * "01:02:05".
     */
    private String formatTime(long time)
    {
        int hours = (int) (time / 3600);
        int minutes = (int) (time % 3600 / 60);
        int seconds = (int) (time % 60);
        if (hours == 0)
            return fpnumberformat.toString(minutes,2).replace(' ','0') + ":" + fpnumberformat.toString(seconds,2).replace(' ','0');
        return fpnumberformat.toString(hours,2).replace(' ','0') + ":" + fpnumberformat.toString(minutes,2).replace(' ','0') + ":" + fpnumberformat.toString(seconds,2).replace(' ','0');

    }

    /**
     * One warning row in the older page's header box, styled by the secureError classes.
     */
    private void statusWarningOLD(PrintWriter html,String warning)
    {
      html.println("<tr><td><div class=\"secureError\">L</div></td><td><div class=\"secureError2\">" + warning + "</div></td></tr>");
    }

	/**
	 * Prints three link rows for one log: the last 100 lines, the last 1000 lines, and a download.
	 * Each row is followed by one extra link per rotated suffix, for example
	 * "...&lines=100&password=...&suffix=3". A null suffix list gives the current-file links only.
	 */
	private void insertFileLinks(PrintWriter html,String protocol,String ipaddress,String port,String zone,String alias,String scommand,String pw,String desc,String availSuff[])
    {
        String atag = "<a href=\"" + protocol + "://" + ipaddress + port + "/" + zone + "/" + alias + "?command=status&statuscommand=" + scommand + "&lines=100&password=" + pw;
        html.println(atag + "\">" + desc +  ", last 100 Lines</a>");
        if (availSuff != null)
        {
            for (int i=0;i<availSuff.length;i++)
                html.println(atag + "&suffix=" + availSuff[i] + "\">" + availSuff[i] + "</a>");
        }
    	html.println("<br>");
        atag = "<a href=\"" + protocol + "://" + ipaddress + port + "/" + zone + "/" + alias + "?command=status&statuscommand=" + scommand + "&lines=1000&password=" + pw;
        html.println(atag + "\">" + desc +  ", last 1000 Lines</a>");
        if (availSuff != null)
        {
            for (int i=0;i<availSuff.length;i++)
                html.println(atag + "&suffix=" + availSuff[i] + "\">" + availSuff[i] + "</a>");
        }
		html.println("<br>");
        atag = "<a href=\"" + protocol + "://" + ipaddress + port + "/" + zone + "/" + alias + "?command=status&statuscommand=" + scommand + "&download=yes&password=" + pw;
        html.println(atag + "\">Download " + desc +  " </a>");
        if (availSuff != null)
        {
            for (int i=0;i<availSuff.length;i++)
                html.println(atag + "&suffix=" + availSuff[i] + "\">" + availSuff[i] + "</a>");
        }
		html.println("<br>");
	}
    /**
     * Builds a CSV of statistics. The date is moved back by days and then forward one step per
     * pass, so days+1 dates are read, 24 hours each; days=7 means 8 dates and 192 accumStats
     * calls. A missing or non-numeric days keeps 1.
     */
    private void outputStatistics(HttpServletRequest req, HttpServletResponse res)
    {
        res.setContentType("text/csv");
        res.setHeader("Content-Disposition","attachment;filename=\"sitestats.csv\"");
        int days = 1;
        try
        {
            String daysParm[] = req.getParameterValues("days");
            if (daysParm!=null)
            {
                days = Integer.parseInt(daysParm[0]);
            }
        }
        catch (Exception e)
        {}
        fdate cdate = new fdate();
        cdate.clock();
        cdate.add(-1 * days);
        statAccumulator stats = new statAccumulator();
        for (int day=0;day<days+1;day++)
        {
            for (int hour=0;hour<24;hour++)
            {
                stats.accumStats(cdate.toString(),hour,statLogDir);
            }
            cdate.add(1);
        }
        try
        {
            stats.output(res.getWriter());
        }
        catch (Exception e)
        {
            reportException(e);
        }
    }
    /**
     * Sends the stored dispatching CSV for one application as an attachment named after it,
     * reading the map under its own lock. An unknown application gives an empty file. The bytes
     * are turned into text with the platform default charset.
     */
    private void outputDispatching(String app,HttpServletResponse res) throws IOException
	{
		res.setContentType("application");
		res.setHeader("Content-Disposition", "filename=\"" + app + "_dispatching.csv\"");
		byte data[]=null;
		Map dispatchMap = UIsession.getDispatchingDataCSV();
		synchronized (dispatchMap)
		{
			data = (byte[]) dispatchMap.get(app);
		}
		Writer writer = res.getWriter();
		if (data != null)
		{
			writer.write(new String(data));
		}
		writer.close();
	}
    /**
     * CSV with a header row, then one row per column mismatch of each entity, or a single "All
     * Columns matched" row for an entity without mismatches. The map is walked under its own lock.
     */
    private void outputEntityVerification(HttpServletResponse res) throws IOException
	{
		res.setContentType("application");
		res.setHeader("Content-Disposition", "filename=\"EntityVerification.csv\"");
        Map<String,EntityMatchData> entityMap = Entity.getEntityVerification();
		Writer writer = res.getWriter();
		writer.write("Entity Class, Table, Column,Message\n");
		synchronized (entityMap)
        {
            Iterator<String> keys = entityMap.keySet().iterator();
            while (keys.hasNext())
            {
                String key = keys.next();
                EntityMatchData emd = entityMap.get(key);
                if (emd.hasMismatches())
                {
                    List<String[]> mismatches = emd.getMismatches();
                    Iterator<String[]> rows=mismatches.iterator();
                    while (rows.hasNext())
                    {
                        String row[] = rows.next();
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
     * Streams a log file line by line as an attachment named dwnldname. A suffix replaces
     * everything after the first dot, so "logs/stdout.log" with suffix 3 becomes "logs/stdout.3",
     * and the result must pass isLogVariant or it is treated as not found. Read errors become an
     * HTML page showing the stack trace.
     */
    private void download(String dwnldname, String fname, HttpServletRequest req, HttpServletResponse res)
    {
        try
        {
            String sfx[] = req.getParameterValues("suffix");
            if (sfx != null)
            {
                String original = fname;
                int dot = fname.indexOf(".");
                fname = fname.substring(0,dot) + "." + sfx[0];
                if (!isLogVariant(original,sfx[0],fname))
                {
                    throw new FileNotFoundException(fname);
                }
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fname)));
            PrintWriter out  = res.getWriter();
            res.setContentType("application");
            res.setHeader("Content-Disposition","filename=\"" + dwnldname + "\"");
			String line;
			while ( (line = reader.readLine()) != null)
	    	{
	    		out.println(line);
	    	}
	    	out.close();
			reader.close();
        }
        catch (IOException e)
        {
            PrintWriter html;
            try
            {
                html=res.getWriter();
                res.setContentType("text/html");
                html.println("<head><title>Example Solutions</title></head>");
                html.println("<body><h1>UIservlet Status</h1>");
                html.println("<p>");
                html.println("Error downloading file : " + e.toString());
                html.println("<p>");
                e.printStackTrace(html);
                html.println("</body></html>");
                return;
            }
            catch (Exception ex)
            {

            }
        }
    }
    /**
     * Plain HTML view with no header row.
     */
    private void outputLog(String title,String fname,HttpServletRequest req,HttpServletResponse res)
    {
        outputLog(title,fname,null,false,req,res);
    }
    /**
     * Shows the last lines of a log. For HTML, the default, it prints a header with the path, date
     * and size and escapes each line. Any other type is sent raw as an attachment named after the
     * unsuffixed log file. A missing file, or a suffix failing isLogVariant, gets a FILE NOT FOUND
     * page.
     */
    private void outputLog(String title,String fname,String contentType,boolean header,HttpServletRequest req,HttpServletResponse res)
    {
        dlh.writeLog(-1,dlt,"Output log : " + fname + " " + contentType);
        int dot;
        String sfx[] = req.getParameterValues("suffix");

        String dname = fname;
        if (sfx != null)
        {
            dot = fname.indexOf(".");
            fname = fname.substring(0,dot) + "." + sfx[0];
        }
        if (contentType == null)
        {
            contentType = "text/html";
        }
        boolean cHtml=true;
        if (!contentType.equals("text/html")) cHtml=false;

        String row1 = null;

        try
        {
            File dfile = new File(dname);
            File lfile = new File(fname);
            if (!lfile.isFile() || (sfx != null && !isLogVariant(dname,sfx[0],fname)))
            {
                res.setContentType("text/html");
                PrintWriter html=res.getWriter();
                html.println("<head><title>Example Solutions</title></head>");
                html.println("<body><h1>" + title + "</h1>");
                html.println("File : " + fname + "<br>");
                html.println("<red><h2>FILE NOT FOUND</h2></red>");
                html.println("</body></html>");
                html.close();
                return;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fname)));

            res.setContentType(contentType);
            if (!cHtml)
            {
                res.setHeader("Content-Disposition","filename=\"" + dfile.getName() + "\"");
            }
            PrintWriter html=res.getWriter();
            if (cHtml)
            {
                html.println("<head><title>Example Solutions</title></head>");
                html.println("<body><h1>" + title + "</h1>");
                html.println("File : " + fname + "<br>");
                html.println("Full Path : " + lfile.getCanonicalPath() + "<br>");
                html.println("Change Date : " + new Date(lfile.lastModified()).toString() + "<br>");
                html.println("File Size : " + lfile.length() + "<br>");
            }
            // The default is 100 lines; a non-numeric lines value keeps the default.
            int count=100;
            String lines[] = req.getParameterValues("lines");
            if (lines != null)
            {
                try
                {
                    count =  Integer.parseInt(lines[0]);
                }
                catch (NumberFormatException e)
                {}   // Ignore errors, keep the default count
            }

            Vector outLines = new Vector();
            int linecnt=0;
            String xline;
            for ( ;; )
            {
                xline = reader.readLine();
                if (xline == null) break;
                if (row1 == null && header )
                    row1 = xline;
                else
                    outLines.addElement(xline);

                if (outLines.size() > count)
                    outLines.removeElementAt(0);
                linecnt++;
            }
            if (cHtml)
            {
                html.println("Total Lines: " + linecnt + "<BR>");
                html.println("<p>");
            }
            
            Enumeration eout;
            reader.close();
            eout = outLines.elements();
            if (header) html.println(row1);
            while (eout.hasMoreElements())
            {
                String entry = (String)eout.nextElement();
                if (cHtml)
                {
                    entry = filterForHtml(entry);
                    html.println("<NOBR>" + entry + "</NOBR><BR>");
                }
                else
                    html.println(entry);
            }
            if (cHtml)
                html.println("</body></html>");
            html.close();
        }
        catch (IOException e)
        {
            PrintWriter html;
            try
            {
                res.setContentType("text/html");

                html=res.getWriter();
                html.println("<head><title>Example Solutions</title></head>");
                html.println("<body><h1>UIservlet Status</h1>");
                html.println("<p>");
                html.println("Error downloading file : " + e.toString());
                html.println("<p>");
                e.printStackTrace(html);
                html.println("</body></html>");
            }
            catch (Exception ex)
            {
            }

            return;
        }
    }

    /**
     * A rotated name is accepted only if the suffix has no slash or backslash and the variant
     * resolves to the same directory as the base log once both paths are canonicalised. For
     * example, logs/stdout.log and logs/stdout.3 share "logs". Two names with no parent directory
     * also count as matching.
     */
    private static boolean isLogVariant(String fname, String suffix, String variant) throws IOException
    {
        if (suffix.indexOf('/') != -1 || suffix.indexOf('\\') != -1) return false;
        File base = new File(fname).getCanonicalFile().getParentFile();
        File target = new File(variant).getCanonicalFile().getParentFile();
        return base == null ? target == null : base.equals(target);
    }

    /**
     * Escapes angle brackets so log text and error descriptions display literally; "<b>" becomes
     * "&lt;b&gt;".
     */
    private String filterForHtml(String text)
    {
        text = filterForHtml(text,'<',"&lt;");
        text = filterForHtml(text,'>',"&gt;");
        return text;
    }
    /**
     * Replaces one occurrence at a time from the start of the text. For the two calls above, the
     * replacement contains neither bracket, so the loop ends.
     */
    private String filterForHtml(String text,char ch, String repString)
    {
        int pos=0;
        while ( (pos=text.indexOf(ch)) != -1)
        {
            if (text.length() > pos)
            {
                text = text.substring(0,pos) + repString + text.substring(pos+1);
            }
            else
                text = text.substring(0,pos) + repString;
        }
        return text;
    }

    /**
     * Splits on pipes, then splits each token at its first star: "lang*en|mode*x*y" gives lang=en
     * and mode="x*y". Tokens without a star are skipped, and a later duplicate key overwrites an
     * earlier one.
     */
    private static Hashtable parseDefaultParms(String parmString)
    {
        Hashtable retval = new Hashtable();
        StringTokenizer tokens = new StringTokenizer(parmString,"|");
        while (tokens.hasMoreElements())
        {
            String tok = tokens.nextToken();
            int star = tok.indexOf("*");
             if (star == -1) continue;
             String key = tok.substring(0,star);
             String val = tok.substring(star+1,tok.length());
             retval.put(key,val);
        }
        return retval;
    }

    /**
     * get the current session count
     */
    public static int getCurrentSessionCount()
    {
        synchronized (UIServletLOCK)
        {
            return currentSessions.size();
        }
    }
    /**
     * get the current activity level
     */
    public static int getCurrentActivityLevel()
    {
        // Highest activity level among live sessions, read under the session lock; it is 0 when
        // there are none, and negative levels never bring it below 0.
        int retval=0;
        synchronized (UIServletLOCK)
        {
            Iterator sessions = currentSessions.iterator();
            while (sessions.hasNext())
            {
                Object obj = sessions.next();
                if (obj != null)
                {
                    UIsession sess = (UIsession) obj;
                    int level = sess.getActivityLevel();
                    if (level > retval)
                    {
                        retval = level;
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Falls back to the servlet start time until a session has been created.
     */
    public static Date lastSessionStart()
    {
        if (lastStart != null)
            return lastStart;
        return starttime;
    }
    /**
     * Starts the statistics logger once per JVM by loading UIservletLogThread by name and running
     * it under a Respawner. It uses the String constructor for the directory, or the no-argument
     * constructor when ldir is null. Loading errors are reported.
     */
    private void initLogThread(String ldir)
    {
        if (logThread != null)
            return;
        try
        {
            Class runclass = Class.forName("com.galnozo.fpjava.ui.web.UIservletLogThread");
            Class makertypes[] = {Class.forName("java.lang.String")};
            Object makerparms[] = {ldir};
            if (ldir == null)
            {
                makertypes = new Class[0];
                makerparms = new Class[0];
            }
            Constructor maker = runclass.getConstructor(makertypes);
            logThread = new Respawner("Stat logger",maker,makerparms,10,1);
            logThread.start();
        }
        catch (Exception e)
        {
            reportException(e);
        }
    }

    /**
     * Keeps ten generations. For "connection.log" it moves connection.8 to .9 (deleting any old
     * .9), then .7 to .8, and so on down to .0 to .1, and finally connection.log to connection.0.
     * Working from the highest index down means each move lands in a slot already vacated. The
     * base name ends at the first dot.
     */
    private static void saveLogs(String fname)
    {
        int idx = fname.indexOf('.');
        String basename = fname;
        if (idx != -1) basename=fname.substring(0,idx);
        for (idx=9;idx > -1;idx--)
        {
            File lfile;
            int older = idx-1;
            if (idx != 0)
                lfile = new File(basename + '.' + older);
            else
                lfile = new File(fname);

            if (lfile.isFile())
            {
                File mfile  = new File(basename + '.' + idx);
                if (mfile.isFile())
                    mfile.delete();
                lfile.renameTo(mfile);
            }
        }
    }

    /**
     * Lists which numbered copies 0 to 9 exist, in order and without gaps; with .0, .1 and .4
     * present it returns {"0","1","4"}. When all ten exist, the array is returned as built.
     */
    private static String[] getAvailLogsOLD(String fname)
    {
        int i;
        String retval[] = new String[10];
        int foundcnt=0;

        String basename = fname;
        i = fname.indexOf('.');
        if (i != -1) basename=fname.substring(0,i);

        for (i=0;i<10;i++)
        {
            File lfile = new File(basename + '.' + i);
            if (lfile.isFile())
            {
                retval[i] = Integer.toString(i);
                foundcnt++;
            }
        }
        if (foundcnt == 10) return retval;

        String nretval[] = new String[foundcnt];
        int j=0;
        for (i=0;i<10;i++)
        {
            if (retval[i] != null)
            {
                nretval[j] = retval[i];
                j++;
            }
        }
        return nretval;
    }

    /**
     * Same scan as getAvailLogsOLD, with a second row of last-modified times aligned with the
     * suffix row.
     */
    private static String[][] getAvailLogs(String fname)
    {

        int i;
        String retval[][] = new String[2][10];
        int foundcnt=0;

        String basename = fname;
        i = fname.indexOf('.');
        if (i != -1) basename=fname.substring(0,i);

        for (i=0;i<10;i++)
        {
            File lfile = new File(basename + '.' + i);
            if (lfile.isFile())
            {
                retval[0][i] = Integer.toString(i);
                retval[1][i] = new java.util.Date(lfile.lastModified()).toString();
                foundcnt++;
            }
        }
        if (foundcnt == 10) return retval;

        String nretval[][] = new String[2][foundcnt];
        int j=0;
        for (i=0;i<10;i++)
        {
            if (retval[0][i] != null)
            {
                nretval[0][j] = retval[0][i];
                nretval[1][j] = retval[1][i];

                j++;
            }
        }

        return nretval;
    }

    /**
     * Adds this interval's counters into a properties file named from the directory, date and
     * time, then resets them. Repeated flushes into one file accumulate, so flushes of 30 and 20
     * hits leave Hits=50. MaxSessions and MinSessions are overwritten and start again from the
     * current count when the file name changes. A missing or unreadable file starts empty, and
     * fpServletHandler may add values before the write.
     */
    public static void flushLogs(String logDir)
    {
        if (!statisticalLogs) return;
        String time = systemClock.time();
        String date = systemClock.date();
        // The first two characters of the time select the file; outputStatistics reads these files
        // hour by hour.
        String filename = logDir + "/" + date + "_" + time.substring(0,2);
        if (!filename.equals(lastLog) && !lastLog.equals(""))
        {
            // If this is a new file, reset low and high values
            sessionmax_nl = getCurrentSessionCount();
            sessionmin_nl = sessionmax_nl;

        }
        lastLog = filename;

        Properties logProps = new Properties();
        try
        {
            FileInputStream inp = new FileInputStream(filename);
            logProps.load(inp);
            inp.close();
        }
        catch (Exception e)
        {
        }
        if (sessionmin_nl == 999999)
        {
            // Low and high values not yet set, start from the current count
            sessionmax_nl = getCurrentSessionCount();
            sessionmin_nl = sessionmax_nl;
        }
        incLog(logProps,"Hits",hitCount_nl);
        incLog(logProps,"NewSessions",sessioncnt_nl);
        setLog(logProps,"MaxSessions",sessionmax_nl);
        setLog(logProps,"MinSessions",sessionmin_nl);
        setLog(logProps,"TotalMemory",Runtime.getRuntime().totalMemory());

        incLog(logProps,"Errors",majorErrors_nl);
        hitCount_nl = 0;
        sessioncnt_nl = 0;
        majorErrors_nl = 0;

        fpServletHandler.logStatus(logProps);

        try
        {
            FileOutputStream outf = new FileOutputStream(filename);
            logProps.store(outf,"UIservlet Statistics");
            outf.close();
        }
        catch (Exception e)
        {
            reportExceptionStatic(e);
        }

    }
    /**
     * A missing or non-numeric stored value starts from 0.
     */
    public static void incLog(Properties prop,String pnam,long incBy)
    {
        int oldval=0;
        try
        {
            oldval = Integer.parseInt((String) prop.get(pnam));
        }
        catch (Exception e) {}
        oldval += incBy;
        setLog(prop,pnam,oldval);
    }
    public static void setLog(Properties prop,String pnam,long newVal)
    {
        String newval=""+newVal;
        prop.put(pnam,newval);
    }


	/**
	 * Stores the token that all of the servlet's own logging passes to dlh.
	 */
	public void setDebugLogToken(DebugLogToken dltx) {
		dlt=dltx;
	}

	public void setDebugLogHandle(DebugLogHandle dlhx) {
		dlh = dlhx;
	}

	public String[] getDebugLogEventNames() {
		return customEvents;
	}

    public static String getJdbcLog()
    {
        return jdbcLog;
    }

    /**
     * Snapshot taken under the session lock, one SessionInfo per live session in the set's order.
     */
    public static SessionInfo[] getCurrentSessionInfo()
    {
        synchronized (UIServletLOCK)
        {
            int i=0;
            Iterator sessIter = currentSessions.iterator();
            SessionInfo retval[]  = new SessionInfo[currentSessions.size()];
            for (i=0;i<retval.length;i++)
            {
                retval[i] = new SessionInfo((UIsession) sessIter.next());
            }
            return retval;
        }
    }
    /**
     * Matches by HTTP session ID, so sessions without one never match. It ends the first match and
     * returns true, or returns false when nothing matches.
     */
    public static boolean terminateSession(SessionInfo sessInf)
    {
        synchronized (UIServletLOCK)
        {
            Iterator sessIter = currentSessions.iterator();
            while (sessIter.hasNext())
            {
                UIsession sess = (UIsession) sessIter.next();
                if (sess != null && sess.getHttpSessionId() != null && sessInf.getSessionId() != null)
                {
                    if (sess.getHttpSessionId().equals(sessInf.getSessionId()))
                    {
                         sess.terminate();
                         return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isInitiated()
    {
        return initiated;
    }

/* new status page */
    private void doStatus(HttpServletRequest req,HttpServletResponse res) throws Exception
    {
        
        // Draws the newer status page. Access rules match the older page, except that a ping is
        // recorded before the https check and needs no password. With the password, some commands
        // end the request (shutdown, log views, statistics, registered logs, agents), while others
        // leave a message for the Notes table before the page is drawn.
        if (statusIPvalid != null && !statusIPvalid.checkAddress(req.getRemoteAddr()))
        {
            res.sendError(HttpServletResponse.SC_FORBIDDEN,"Insecure Access Denied");
            dlh.writeLog(0,dlt,"Service Denied, IP address failed validation");
            return;
        }
        boolean password=false;
        boolean ping=false;
        String statusCmd=null;
        boolean download=false;
        
        String protocol="http";
        if (statusProtocol != null) protocol = statusProtocol;
        
        String statusParms[] = req.getParameterValues("statuscommand");
        if (statusParms != null)  statusCmd=statusParms[0];
        
        if (statusCmd != null)
        {
            if (statusCmd.equalsIgnoreCase("ping"))
            {
                ping=true;
                lastPing =new Date();
            }
        }
        String scheme = req.getScheme();
        if (  (!scheme.equalsIgnoreCase("https")) && !statusSSLWarning)
        {
            if (!ping)
            {
                res.sendError(HttpServletResponse.SC_FORBIDDEN,"Insecure Access Denied");
                return;
            }
        }
       
        String pwParms[] = req.getParameterValues("password");
        String message=null;
        if (pwParms != null)
   		{
   			if (pwParms[0].equals(statusPassWord))
   			{
   				password=true;
            }
        }
        String downloadParms [] = req.getParameterValues("download");
        if (downloadParms != null) download=true;
         
        String refresh="";
        if (password && statusCmd != null)
        {
            if (statusCmd.equalsIgnoreCase("downserverkill"))
            {
                shutdown(res,protocol);
                return;
            }
            if (statusCmd.equalsIgnoreCase("pagertest"))
            {
                message=pagerTest();
            }

            if (download)
            {
                if (statusCmd.equalsIgnoreCase("stdout"))
                {
                    download("stdout.log",fixDateFilenames(stdoutLog),req,res);
                    return;   
                }
                if (statusCmd.equalsIgnoreCase("stderr"))
                {
                    download("stderr.log",fixDateFilenames(stderrLog),req,res);
                    return;   
                }
            }
            if (statusCmd.equalsIgnoreCase("stdout"))
            {
                outputLog("Standard Out Log",fixDateFilenames(stdoutLog),req,res);
                return;
            }
            if (statusCmd.equalsIgnoreCase("stderr"))
            {
                outputLog("Standard Error Log",fixDateFilenames(stderrLog),req,res);
                return;
            }
			if (statusCmd.equals("getDispatching"))
            {
				String app = req.getParameter("app");
				if (app != null)
				{
					outputDispatching(app,res);
				}
			}
			if (statusCmd.equals("displayEntityVerification"))
			{
				outputEntityVerification(res);
			}

            // The kill runs and the page is still drawn afterwards.
            if (statusCmd.equalsIgnoreCase("killsession"))
            {
    			killSession(req,res);
            }
            if (additionalLogNames != null)
            {
                for (int i=0;i<additionalLogNames.length;i++)
                {
                    // Registered logs are matched by display name with spaces turned to
                    // underscores, the same form createLogControl uses for its element ids and
                    // command.
                    if (statusCmd.equals(additionalLogNames[i].replace(' ', '_')))
                    {
                        outputLog(additionalLogNames[i],
                            additionalLogs[i],
                            additionalLogContentTypes[i],
                            additionalLogHeaders[i],req,res);
                        return;
                    }
                }
            }
            if (statusCmd.equalsIgnoreCase("statistics"))
            {
                outputStatistics(req,res);
                return;
            }
            if (statusCmd.equalsIgnoreCase("garbagecollect"))
            {
                Runtime.getRuntime().gc();
                message="Garbage Collector Run";
            }
            if (statusCmd.equalsIgnoreCase("isa"))
            {
                String noisa = req.getParameter("noisa");
                if (noisa==null)
                {
                    if (fpServletHandler.dispatchStatusAgent(req,res))
                            return;
                }
            }
            if (statusCmd.equalsIgnoreCase("suspendpagers"))
            {
                UIsession.enablePagers(false);
                message="Pagers Disabled";
            }
            if (statusCmd.equalsIgnoreCase("enablepagers"))
            {
                UIsession.enablePagers(true);
                message="Pagers Enabled";
            }
            if (statusCmd.equalsIgnoreCase("pingertest"))
            {

                pingerTest=true;
                message="Pinger Test Started";
            }
            if (statusCmd.equalsIgnoreCase("pingertestend"))
            {
                pingerTest=false;
                message="Pinger Test Ended";

            }
            // Adds a 20-second meta refresh whose URL repeats statuscommand=refresh, so the page
            // keeps reloading itself until it is opened without that command.
            if (statusCmd.equalsIgnoreCase("refresh"))
            {
                refresh = "<meta http-equiv=\"refresh\" content=\"20;url=" + protocol + "://" + 
					statusHostName + getStatusPort() + "/" + 
					zone + "/"+ alias + "?command=status&password=" + statusPassWord + "&statuscommand=refresh" +
						"\">";

            }
        }
         
        dlh.writeLog(-1,dlt,"Status Requested");
         
        // The header opens the container divs that are closed near the end of this method.
        PrintWriter html=getStatusHeader(req,res,refresh);

        html.println("<div id=\"MainContent\">\n<table width=\"100%\"  border=\"0\" cellspacing=\"0\" cellpadding=\"4\">\n<tr>\n<td  valign=\"top\" id=\"statusCol\">");

        if (pingerTest)
        {
            html.println("<UISERVLETPING Ping Test>");
        }


        Date now = new Date();
        long lnow = now.getTime();
        long uptime = starttime.getTime();
        uptime = lnow - uptime;
        uptime =  uptime / 1000;
        long days = uptime / 86400;
        uptime = uptime % 86400;
        long hours = uptime / 3600;
        uptime = uptime % 3600;
        long minutes = uptime / 60;
        uptime = uptime % 60;
        long seconds = uptime;

        UIservletStatusTable st1  = new UIservletStatusTable(html);
  				st1.addHeader("Status");
  				st1.addColumn(hostname+" "+zone+alias,true);
  				st1.addColumn(true,"Java Version",true);
  				st1.addColumn(System.getProperty("java.version"));
  				st1.addColumn(true,"Current Time",true);
  				st1.addColumn(now.toString());
  				st1.addColumn(true,"Application Started",true);
  				st1.addColumn(starttime.toString());
  				st1.addColumn(true,"Application Up Time",true);
  				st1.addColumn(days + " days " + hours + " hours " + minutes + " minutes " + seconds + " seconds");
  				st1.output();
        	   

        int sessionSize=0;
        synchronized (UIServletLOCK)
        {
            sessionSize = currentSessions.size();
        }
        
 			st1 = new UIservletStatusTable(html);
 				st1.addColumn("Total Hits",true);
 				st1.addColumn(String.valueOf(hitCount));
  				st1.addColumn(true,"Sessions to Date",true);
  				st1.addColumn(String.valueOf(sessioncnt));
  				st1.addColumn(true,"Current Sessions",true);
  				st1.addColumn(String.valueOf(sessionSize));
  				st1.addColumn(true,"Max Concurrent Sessions",true);
  				st1.addColumn(String.valueOf(sessionmax));
           if (majorErrors==0)
           {
              st1.addColumn(true,"Major Errors",true);
              st1.addColumn("-none-");
           }
           else
           {
              // Major Errors links to the error list only for password holders; statusLink returns
              // plain text otherwise.
              st1.addColumn(true,statusLink(password,"Major Errors","showerrorlist",protocol),true);
              st1.addColumn(String.valueOf(majorErrors));
           }
		   st1.output();


		   st1 = new UIservletStatusTable(html);
				st1.addHeader("Memory");
				st1.addHeader("Bytes");
				st1.addHeader("Percent");
				st1.addHeader("Per Session");


		long tmem = Runtime.getRuntime().totalMemory();
		long fmem = Runtime.getRuntime().freeMemory();
		long umem = tmem - fmem;   /* used memory  */
		double upct = (umem*100.00) / tmem;
		double fpct = (fmem*100.00) / tmem;
		st1.addColumn(true,"Total Allocated");
		st1.addColumn(bytesFormat.format(tmem));
		st1.addColumn(percentFormat.format(100L));
		if (sessionSize > 0)
			st1.addColumn(bytesFormat.format(tmem/sessionSize));
		else
			st1.addColumn("N/A");

		st1.addColumn(true,"In Use");
		st1.addColumn(bytesFormat.format(umem));
		st1.addColumn(percentFormat.format(upct));
		if (sessionSize > 0)
			st1.addColumn(bytesFormat.format(umem/sessionSize));
		else
			st1.addColumn("N/A");
		st1.addColumn(true,"Free");
		st1.addColumn(bytesFormat.format(fmem));
		st1.addColumn(percentFormat.format(fpct));
		if (sessionSize > 0)
			st1.addColumn(bytesFormat.format(fmem/sessionSize));
		else
			st1.addColumn("N/A");
		st1.output();

        if (password)
        {
            // Normally only the failed handler names are listed, with the header linking to
            // showfailedhandlers; that command lists each stack trace beside its class name.
            if (failedHandlers != null)
            {
        		synchronized (failedHandlers)
        		{
				   st1 = new UIservletStatusTable(html);
                    if (statusCmd != null && statusCmd.equals("showfailedhandlers"))
                    {
                        st1.addHeader("FAILED HANDLERS");
               			st1.addHeader("Message");     	
				        for (Iterator it1 = failedHandlers.keySet().iterator();it1.hasNext();)
				        {
					        String key = (String)it1.next();
					        st1.addColumn(true,key);
						    String error = (String)failedHandlers.get(key);
					        st1.addColumn(error);
				        }
					}
					else
					{
        				st1.addHeader(statusLink(password,"FAILED HANDLERS","showfailedhandlers",protocol));
	         			for (Iterator it1 = failedHandlers.keySet().iterator();it1.hasNext();)
    				    {
    					    String key = (String)it1.next();
							st1.addColumn(true,key);
				
        				}
					}
					st1.output();	         			

    			}
            }
            st1 = new UIservletStatusTable(html);
            	st1.addHeader("Tools");

				st1.addColumn(true,statusLink(password,"Run Garbage Collection","garbagecollect",protocol));

            if (!pingerTest)
            {
				st1.addColumn(true,statusLink(password,"Test Pinger","pingertest",protocol));

            }
            else
            {
				st1.addColumn(true,statusLink(password,"End Pinger Test","pingertestend",protocol));
            }
 			if (!scripting)
           {
				st1.addColumn(true,commandLink(password,"Start Script Recording","scripton",protocol));
           }
           else
           {
				st1.addColumn(password,commandLink(password,"End Script Recording","scriptoff",protocol));
           }

			int pagerStat = UIsession.getPagerStatus();

            if (pagerStat > 0)
            {
				st1.addColumn(true,statusLink(password,"Test " + pagerStat + " Pagers","pagertest",protocol));
				st1.addColumn(true,statusLink(password,"Disable " + pagerStat + " Pagers","suspendpagers",protocol));
            }
            if (pagerStat < 0)
			    st1.addColumn(true,statusLink(password,"Enable " + (pagerStat*-1) + " Pagers","enablepagers",protocol));
						
			st1.addColumn(true,statusLink(password,"Turn on Refresh","refresh",protocol));
			// One download link per application in the dispatching map, built from the
			// getDispatching command with app= appended.
			Map dispMap = UIsession.getDispatchingDataCSV();
			if (dispMap != null)
			{
				synchronized (dispMap)
                {
                    Iterator it1 = dispMap.keySet().iterator();
                    while (it1.hasNext())
                    {
                        String key = (String)it1.next();
                        st1.addColumn(true,
								statusLink(password,	
								 	"Download dispatching for : " + key,
                                 "getDispatching&app=" + key,
                                 protocol)
							  );
                    }
                }
			}
            if (Entity.isEntityMismatchesFound())
            {
                st1.addColumn(true,statusLink(password,"Entity Verification - Mismatches Found","displayEntityVerification",protocol));
            }
            else
            {
                st1.addColumn(true,statusLink(password,"Entity Verification","displayEntityVerification",protocol));
            }
			st1.addColumn(true,statusLink(password,"<font face=\"Wingdings\">N</font> Restart JVM <font face=\"Wingdings\">N</font>","downserverkill",protocol));
					st1.output();
        }

       /* cache statistics */
  		st1 = new UIservletStatusTable(html);
  		st1.addHeader("Cache Statistics");
		st1.addHeader("Attempts");
		st1.addHeader("Misses");
        st1.addHeader("Hits");
		st1.addColumn(true,"Cached Valid Values");
		st1.addColumn(CachedValidValues.getRequests() + "");
		st1.addColumn(CachedValidValues.getNonCached() + "");
		st1.addColumn(CachedValidValues.getCacheHits() + "");
		st1.addColumn(true,"Cached Lookups");
		st1.addColumn(CachedLookup.getLookupRequests() + "");
		st1.addColumn(CachedLookup.getLookupCacheMisses()+ "");
		st1.addColumn(CachedLookup.getLookupCacheHits()+ "");
		st1.addColumn(true,"Cached Match");
		st1.addColumn(CachedLookup.getMatchRequests()+ "");
		st1.addColumn(CachedLookup.getMatchCacheMisses()+ "");
		st1.addColumn(CachedLookup.getMatchCacheHits()+ "");
		st1.addColumn(true,"Entity Query Cache");
		st1.addColumn(CachedEntityQueryResultCollection.getCacheAttempts()+ "");
		st1.addColumn(CachedEntityQueryResultCollection.getCacheMisses()+ "");
		st1.addColumn(CachedEntityQueryResultCollection.getCacheHits()+ "");
		st1.output();

        /* threading stats */
        st1 = new UIservletStatusTable(html);
        st1.addHeader("Threading Statistics");
        ThreadGroup tg1 = requestGroup;
        st1.addColumn(true,"Application Server Threads");
        st1.addColumn(tg1.activeCount() + "");
        tg1 = UIcontroller.getGroup();
        st1.addColumn(true,"Controllers");
        st1.addColumn(tg1.activeCount() + "");
            tg1 = AsynchHandlerThread.getGroup();
        st1.addColumn(true,"Async Threads");
        st1.addColumn(tg1.activeCount() + "");
        tg1 = ThreadWatcher.getGroup();
        st1.addColumn(true,"Thread Watchers");
        st1.addColumn(tg1.activeCount() + "");

        st1.addColumn(true,"Controllers Created");
        st1.addColumn(UIcontroller.getControllers_made() + "");
        st1.addColumn(true,"Controllers Started");
        st1.addColumn(UIcontroller.getControllers_started() + "");
        st1.addColumn(true,"Controllers Finished");
        st1.addColumn(UIcontroller.getControllers_stopped() + "");
        st1.addColumn(true,"Controllers Active");
        // Active counts are started minus finished: 120 started and 117 stopped show 3.
        st1.addColumn((UIcontroller.getControllers_started() - UIcontroller.getControllers_stopped()) + "");
        st1.addColumn(true,"Async Threads Created");
        st1.addColumn(AsynchHandlerThread.getAsyncThreads_created() + "");
        st1.addColumn(true,"Async Threads Started");
        st1.addColumn(AsynchHandlerThread.getAsyncThreads_started() + "");
        st1.addColumn(true,"Async Threads Finished");
        st1.addColumn(AsynchHandlerThread.getAsyncThreads_finished() + "");
        st1.addColumn(true,"Async Threads Active");

        st1.addColumn((AsynchHandlerThread.getAsyncThreads_started() - AsynchHandlerThread.getAsyncThreads_finished()) + "");
        st1.output();


        // NOTES

		st1 = new UIservletStatusTable(html);
		st1.addHeader("Notes");


        // message holds the result of a command run above, such as a garbage collection or a pager
        // change.
        if (message != null)
        {
			st1.addColumn(true,message);
        }

        if (OOMErrors)
        {
			st1.addColumn(true,"<h2>OUT OF MEMORY ERRORS</h2>");
        }
        boolean secure=true;
        if (passwordWarning)
        {
           st1.addColumn(true,formatWarning("Password needs to be Changed"));
           secure=false;
        }
        if (statusSSLWarning)
        {
           st1.addColumn(true,formatWarning("Status Available to Open Requests"));
           secure=false;
        }
        if (checkHttpTrace())
        {
           st1.addColumn(true,formatWarning("Http Trace is Enabled"));
           secure=false;
        }
        if (secure)
        {
           st1.addColumn(true,formatGoodSecurity("Security Eval"));
        }
        if (sessionFix)
           st1.addColumn(true,"Session Correction On");
        else
           st1.addColumn(true,"Session Correction -OFF-");

        String lastPingText = "-None-";
        if (lastPing != null)
        {
            lastPingText = lastPing.toString();
        }

        st1.addColumn(true,"Last Ping : " + lastPingText);

        st1.output();

        html.println("</td><td  valign=\"top\">");
        
        if (password)
        {  
			html.println("<table>");
            createLogControl(html,protocol,"stdout","Standard Out Log",avail_out_logs,avail_out_log_last_updates);
           	createLogControl(html,protocol,"stderr","Standard Error Log",avail_err_logs,avail_err_log_last_updates);
            if (additionalLogs != null)
            {
                for (int i=0;i<additionalLogs.length;i++)
					createLogControl(html,protocol,additionalLogNames[i].replace(' ', '_'),additionalLogNames[i],additionalLogAvails[i],additionalLogLastUpdates[i]);
            }
            html.println("</table>");
                     	
            if (statisticalLogs)
            {
                html.println("<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=statistics&days=1&password=" + statusPassWord + "\">Site Statistics for Today</a><br>");
                html.println("<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=statistics&days=7&password=" + statusPassWord + "\">Site Statistics for Last 7 Days</a><br>");
                html.println("<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=statistics&days=30&password=" + statusPassWord + "\">Site Statistics for Last 30 Days</a><br>");
                html.println("<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=statistics&days=120&password=" + statusPassWord + "\">Site Statistics for Last 120 Days</a><br>");
            }
			if (firstStatus)
                fpServletHandler.setStatusUrls(protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&password=" + statusPassWord + "&statuscommand=isa",protocol + "://" + statusHostName + getStatusPort() + relativeToRoot,this);
            firstStatus=false;
            fpServletHandler.status(html,true);
        }
        else
        {
            fpServletHandler.status(html,false);
        }

        html.println("</td>\n</tr>");
        
//
// Error List
//
        if (statusCmd != null && statusCmd.equalsIgnoreCase("showerrorList"))
        {
            if (errorList != null)
            {
                html.println("\t\t<tr><td colspan=\"2\">");
                html.println("<table border=\"0\">");
                for (Iterator it1 = errorList.iterator();it1.hasNext();)
                {
                    String errorLine = (String) it1.next();
                    html.println(errorLine);
                }
                html.println("</table>");
                html.println("</td></tr>");
            }
        }
		synchronized (UIServletLOCK)
		{
			Iterator sessIter = currentSessions.iterator();
			if (sessIter.hasNext())
            {
     			html.println("<tr><td colspan=\"2\" >");
                html.println("<table border=\"0\">");
				html.println("<tr><th>User</th>");
				html.println("<th>Session Description</th>");
				html.println("<th>Activity Level</th>");
				html.println("<th>Session Name</th>");
				html.println("<th>Time Online</th>");
				html.println("<th>Time Idle</th>");
				html.println("<th>Time Out</th>");
				html.println("<th>Remaining</th>");
				html.println("<th>Hits</th>");
				html.println("<th>In Request</th>");
				if  (allowSessionKillsFromStatusPage)
					html.println("<th>Kill</th>");

				html.println("</tr>");
                initDbgAgent();
                // dinker counts the drawn rows, and every second row is tinted unless an async
                // process or active request overrides the colour.
                int dinker = 0;
                while (sessIter.hasNext())
	  			{
                    UIsession sess=(UIsession) sessIter.next();
                    if (sess != null)
	      				{
                        dinker++;
                        String bg="";
                        if (dinker % 2 == 0) 
                        {
                                bg=" bgcolor=\"#C4E4F4\" ";
                        }
                        if (sess.hasAsyncProcessRunning())
                                bg=" bgcolor=\"#e155bc\"";
                        else if (sess.getInRequest())
                                bg=" bgcolor=\"#67CF78\"";
                        html.println("<tr " + bg + ">");
                        String sname = sess.getname();
                        if (dbgAgent != null)
                        {
                            if (password)
                            {
                                String pdesc = dbgAgent.getProfileAnchor(sess);
                                sname = "<a href=\"" + dbgAgent.getLink(sess) + "\">" + sname + "</a> " + pdesc;
                            }
                        }
						String killCell="";
						if  (allowSessionKillsFromStatusPage && password)
						{
							// The kill link asks for confirmation in the browser and sends the
							// session hashCode that killSession matches.
							killCell= "<td><a href=\"javascript:{if (confirm ('Are you sure you want to kill this session?'))location.href='" + protocol + "://" + hostname + getStatusPort() + "/" + zone + "/" + alias + "?command=status&statuscommand=killsession&sessid=" + sess.hashCode() + "&password=" + statusPassWord + "';}\">Kill</a></td>";
						}
			   				String sdesc = sess.getDescription();
			   				Date start = sess.getStartTime();
			   				long stime = start.getTime();
			   				long rtime = lnow - stime;
			   				long sec = rtime / 1000;
			  					String mmss = formatTime(sec);
			   				String idl = "";
                        long idle = sess.getIdle();
                        long timeOut = sess.getTimeOut();
                        String remain = "";
                        if (idle > 0)
                        {
                            idl=formatTime(idle);
                            remain = formatTime(timeOut-idle);
                        }
                        String timO = formatTime(timeOut);
			
			  					html.println("<td>" + sess.getUser() + "<td>" + sdesc +
			  					"</td><td>" + sess.getActivityLevel() + "</td><td> " + sname + " </td><td> " + mmss +
			  					" </td><td> " + idl + " </td><td> " + timO + " </td><td>" + remain + "</td> <td>" + sess.getHitCount() +
								"</td><td>" + sess.getInRequest() + "</td>" + killCell + "</tr>");

		    		   }
			      }
            }
            html.println("</table></td></tr>");
        }
         
         html.println("</table>\n</div>\n</div>");
         
         if (statusCmd != null)
         {
             if (statusCmd.equalsIgnoreCase("ping"))
             {
                 if (pingerTest)
                 {
                    html.println("<UISERVLETPING Ping Test>");
                 }
             }
          }

         
         html.println("</body>\n</html>");
         html.close();
     }


    /**
     * statusPort, when set, replaces the normal port suffix and must likewise carry its own colon,
     * for example ":8443".
     */
    private String getStatusPort()
    {
        if (statusPort != null) return statusPort;
        return port;
    }

    public PrintWriter getStatusHeader(HttpServletRequest req, HttpServletResponse res) throws IOException
    {
        return getStatusHeader(req,res,"");
    }

    /**
     * Starts a newer-style page. It sets the HTML type and writes the head with the optional
     * refresh tag, the stylesheet and the logos, all based on the request scheme plus hostname and
     * relativeToRoot. It then opens the Container and LogoBar divs and returns the writer still
     * open for the caller to continue.
     */
    public PrintWriter getStatusHeader(HttpServletRequest req, HttpServletResponse res,String refresh) throws IOException
    {
        String scheme = req.getScheme();
        String webURL = scheme + "://" + hostname + relativeToRoot;

        res.setContentType("text/html");

        PrintWriter html = res.getWriter();

        html.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n <html xmlns=\"http://www.w3.org/1999/xhtml\">\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\" />\n"
                + refresh
                + "<title>Catalyst " + VERSION +  "  Status Page</title>\n"
                + "<link href=\"" + webURL + "/cat2/css/catalyst.css\" rel=\"stylesheet\" type=\"text/css\" />\n "
                + "</head>\n"
                + "<body>\n"
                + "<div id=\"Container\">\n"
                + "<div id=\"LogoBar\">\n"
                + "<div id=\"SWClogoarea\"><img src=\"" + webURL + "/cat2/media/catalyst.gif\" width=\"100\"  />\n"
                + "<a href=\"http://www.vendor.example\" target=\"_blank\"><img src=\"" +  webURL +"/cat2/media/SWC_Logo.bmp\" alt=\"Example Solutions\" width=\"275\" height=\"27\" border=\"0\" /></a> </div> \n"
                + "<div id=\"Customerlogoarea\"><img src=\"" +  webURL  + "/" + logoFilename + "\" /></div></div>");
        return html;
    }

    /**
     * One table row with two drop-downs, one for the line count or download and one for the
     * current or a rotated file, plus a button calling a generated script function named log +
     * "_fetchlog". That function builds URLs such as
     * "...&statuscommand=stdout&suffix=3&lines=1000". Current gives an empty file part, as in
     * "&&lines=100". log must also work as an element id and script name.
     */
    private void createLogControl(PrintWriter html,
        String protocol,
        String log,
        String displayName,
        String[] avail_logs,
		String[] avail_log_updates)
    {
        html.println("<tr><td><strong>" + displayName + "</strong></td>");
        html.println("<td><select id=\"" + log + "_lines\" name=\"" + log +"_lines\">");
        html.println("<option value=\"lines=100\">Last 100 Lines</option>");
        html.println("<option value=\"lines=1000\">Last 1000 Lines</option>");
        html.println("<option value=\"lines=10000\">Last 10000 Lines</option>");
        html.println("<option value=\"download=yes\">DOWNLOAD</option>");
        html.println("</select></td>");
		html.println("<td><select id=\"" + log + "_file\" name=\"" + log + "_file\">");
		html.println("<option value=\"\">Current</option>");
		for (int i=0;i<avail_logs.length;i++)
		{
			html.println("<option value=\"suffix=" + avail_logs[i] + "\">" + "Log from " + avail_log_updates[i] + "</option>");
		}
		html.println("</select>");
        html.println("<a href=\"#\" onclick=\"" + log + "_fetchlog()\"><img border=\"0\" src=\"" +
                    protocol + "://" + hostname + port + relativeToRoot + "/cat2/media/go_but.gif\""
                    + " width=\"17\" height=\"17\" /></a></td></tr>");

        html.println("<script language=\"JAVASCRIPT\">");
        html.println("function " + log + "_fetchlog() {");
        html.println("var lines = \"rec\"");
        html.println("var file = \"rec\"");
        html.println("var opts = document.getElementById(\"" + log + "_file\").options;");
        html.println("var ptr = document.getElementById(\"" + log + "_file\").selectedIndex;");
        html.println("file = opts[ptr].value;");
        html.println("opts = document.getElementById(\"" + log + "_lines\").options;");
        html.println("ptr = document.getElementById(\"" + log + "_lines\").selectedIndex;");
        html.println("lines = opts[ptr].value;");
        html.println("window.location=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&password=" + statusPassWord + "&statuscommand=" + log + "&\" + file + \"&\" + lines;");
        html.println("}");
        html.println("</script>");
    }

    /**
     * Without the password the text is returned bare, so the label shows but runs nothing.
     */
    private String statusLink(boolean password,String text,String statCmd,String protocol)
    {
    	if (!password) return text;
        return "<a href=\"" + protocol + "://" + statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?" + "command=status" + "&" + "password=" + statusPassWord + "&" + "statuscommand=" + statCmd + "\">" + text + "</a>";
    }

    /**
     * Like statusLink, but for top-level commands such as scripton, which carry no password.
     */
    private String commandLink(boolean password,String text,String cmd,String protocol)
    {
    	if (!password) return text;
        return "<a href=\"" + protocol + "://" + statusHostName +  getStatusPort() + "/" + zone + "/" + alias + "?" + "command=" + cmd + "\">" + text + "</a>";
    }
    private String formatWarning(String warning)
    {
        return "<div class=\"red\"><font face=\"Wingdings\">L</font> " + warning + " " + "<font face=\"Wingdings\">L</font></div>";
    }
    private String formatGoodSecurity(String msg)
    {
        return "<div class=\"green\"><font face=\"Wingdings\">J</font> " + msg + " " + "<font face=\"Wingdings\">J</font></div>";
    }
    /**
     * The dispatch result is placed before " Test Pages Sent" and shown in the Notes table.
     */
    private String pagerTest()
    {
        return UIsession.dispatchErrorMessages("Pager Test " + systemClock.dateFormatted() + " " + systemClock.longTime()) + " Test Pages Sent";
    }
    /**
     * Same shutdown as the older page: send the retry page, then exit the JVM from a separate
     * thread after one second.
     */
    private void shutdown(HttpServletResponse res,String protocol)
    {
		dlh.writeLog(-3,dlt,"SHUTDOWN ordered via status");
		try
		{
			res.setContentType("text/html");
			PrintWriter pw1 = res.getWriter();
			pw1.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
			pw1.println("<HTML>");
			pw1.println("<head><title>" + hostname + " " + zone + " " + alias + "</title></head>");
			pw1.println("<meta http-equiv=\"refresh\" content=\"10;url=" + protocol + "://" +
				statusHostName + getStatusPort() + "/" + zone + "/" + alias + "?command=status&password=" + statusPassWord + "\">");
			pw1.println("<body><h1>" + hostname + " " + zone + " " + alias + "<br>UIservlet Status</h1>");
			pw1.println("Instance: " + this.toString() + "<br>");
			pw1.println("Java Version: " + System.getProperty("java.version") + "<br>");
			pw1.println("<p>");
			pw1.println("<h1>Shutting Down</h1>");
			pw1.println("<h1>Re-Try in 10 Seconds</h1></body></html>");
			pw1.close();
			Thread dieThread = new Thread()
			{
				public void run()
				{
					try
					{
						Thread.sleep(1000);
						System.exit(0);
					}
					catch (Exception e){}
				}
			};
			dieThread.start();
			return;
		 }
		 catch (Exception e){}
     }

    public static boolean isOldStatus()
    {
        return oldStatus;
    }
    public static String getServletRoot()
    {
        return servletRoot;
    }

    public DebugLogStatusAgent getDebugLogStatusAgent()
    {
        initDbgAgent();
        return dbgAgent;
    }

    public DebugLogHandle getDebugLogHandle()
    {
        return dlh;
    }
    /**
     * Keeps only the first failure reported for each class name; later reports for that name are
     * ignored.
     */
    public static void addFailedHandler(String className,Throwable th1)
    {
        if (failedHandlers == null)
            failedHandlers = new TreeMap();
        synchronized (failedHandlers)
        {
            if (!failedHandlers.containsKey(className))
            {
                failedHandlers.put(className,fpstringformat.getStackTrace(th1));
            }
        }
    }
	public static void setOutOfMemoryError()
	{
		OOMErrors=true;
	}
}
