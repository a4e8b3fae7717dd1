/*
 * Holds one user session for the web front end, exported as an RMI remote object, and ties an HTTP
 * controller and a primary servlet handler to an application-logic factory that is either created
 * locally or looked up on a remote server. The servlet constructor runs init to obtain and
 * configure the factory, then builds the primary handler, URL encoding, security monitor and audit
 * agent from the login type's user options; startup then creates and starts the HttpUIcontroller.
 * Requests pass through getHttpUIcontroller, checkAccess and dispatchHttp to the handler, while
 * runtime fields, options and role checks are delegated to the factory. Static state shared by
 * every session holds the pagers, the catalyst cookie lookup and the per-login-type dispatching
 * tables. terminate tears the session down once and removes it from its servlet and from the
 * cookie lookup.
 */
package com.galnozo.fpjava.ui;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.al.ALServletHandler;
import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.FormProcessor;
import com.galnozo.fpjava.al.HandlerResult;
import com.galnozo.fpjava.al.JobStoreHandler;
import com.galnozo.fpjava.al.ParameterStoreHandler;
import com.galnozo.fpjava.al.fpALcontrolRMI;
import com.galnozo.fpjava.al.fpALfactory;
import com.galnozo.fpjava.al.genericinfo;
import com.galnozo.fpjava.al.menuinfo;
import com.galnozo.fpjava.al.messageinfo;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;
import com.galnozo.fpjava.ui.web.BlowFishURLEncodingFilter;
import com.galnozo.fpjava.ui.web.HttpUIcontroller;
import com.galnozo.fpjava.ui.web.Httpmessage;
import com.galnozo.fpjava.ui.web.SimpleServletHandler;
import com.galnozo.fpjava.ui.web.URLEncodingFilter;
import com.galnozo.fpjava.ui.web.fpServlet;
import com.galnozo.fpjava.ui.web.fpServletHandler;
import com.galnozo.fpjava.util.Pager;
import com.galnozo.fpjava.util.PagerFactory;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.JFrame;

/**
 * 
 * This object provides the following services.
 * <ol>
 * <li>Maintains connectivity to business logic.
 * <li>Acts as a factory and locator for handler (<a href="../al/ALServletHandler.html">Handlers</a>).
 * <li>Handles post and get request from browswer and routes to apropriate handler.
 * <li>Generates Session Audit and Debug events.
 * </ol>
 * 
 *
 */

public class UIsession extends UnicastRemoteObject implements UIconnection, DebugLogContributor {

    /**
     * Integer code to indicate a headless session.
     */

    public static final int MD_HEADLESS = 0;

    /**
     * Integer code to indicate a http session.  These 
     * are sessions initiated through a browser.
     */

    public static final int MD_UISERVLET = 1;

    /**
     * List of events supported for Debug Logging.
     */

    public final static String [] customEvents = {
	"Request-Flow",
	"Http-Trace",
	"init-parms",
	"Session-Tracking",
	"Cookie-Tracking"};

    /**
     * The event code for <i>rquest-flow</i> events.
     */

    final public static int REQFLOW = 0;

    /**
     * The event code for <i>http-trace</i> events.
     */

    final public static int HTTPTRACE = 1;

    /**
     * The event code for <i>init-parm</i> events.
     */

    final public static int INITPARMS = 2;

    /**
     * The event code for <i>Session-Tracking</i> events.
     */

    final public static int SESSTRAK = 3;

    /**
     * The event code for <i>Cookie-Tracking</i> events.
     */

    final public static int COOKIETRAK = 4;

    /**
     * Shared by every session in the JVM: maps an upper-cased login type to its primary handler's
     * dispatching table as CSV. The first session of each type fills it in the servlet
     * constructor, synchronizing on the map itself.
     */
    private static Map dispatchingDataCSV = new HashMap();

    /**
     * Optional audit sink built by reflection from the "audit" user option. Every audit method
     * checks it for null, so with no option set auditing does nothing.
     */
    private SessionAuditAgent auditAgent;
    /**
     * Process-wide lookup from a catalyst cookie value to the session that issued it. Entries are
     * added by putCatalystCookie and removed when that session terminates.
     */
    private static final Map catalystCookieMap = Collections.synchronizedMap(new HashMap());
    /**
     * The value this session last placed in catalystCookieMap, kept so terminate can remove
     * exactly its own entry.
     */
    private String catalystCookie = null;
    private String currentCommand;

    /**
     * Lifetime in seconds of the catalyst cookie: 144000 / 3600 gives 40 hours.
     */
    private static final int LONGTIME = 144000;

    public static final String CATALYST_COOKIE_NAME = "swc-catalyst";    // Catalyst

    /**
     * Stays MD_HEADLESS with the standalone constructor; only the servlet constructor switches it
     * to MD_UISERVLET, which is what startup, message, initSecurity and logout test.
     */
    int mode = MD_HEADLESS;	// Operating Mode
    /**
     * In servlet mode startup stores the same HttpUIcontroller here, in Httpdispobj and in
     * controller; terminate and getHttpUIcontroller cast it to HttpUIcontroller.
     */
    Object dispobj = null;	// Screen or Thread UI dispatches to

    /**
     * Once getSignonStatus or initSecurity sets this, only initSecurity sets it back to false.
     */
    private boolean signedon = false;

    JFrame mainframe = null;

    /**
     * 
     * UIsession secondary constructor.
     * 
     *@param args String arry of runtime arguments.
     *
     */
    
    public UIsession(String[] args) throws  java.rmi.RemoteException {
	
	// Here mode keeps MD_HEADLESS, so the startup call below does nothing; any exception from
	// startup is logged and ends the JVM with status 1. The log handle is created first because
	// init writes to it at once.
	name = "standlone";
        starttime = new Date();
	myargs = args;
	// args[0] is the option file, as the servlet builds the arguments
	optionFile = args[0];
	try {
	    dlh = new DebugLogHandle(this, name, name);
	    dlh.registerContributor(this);
	} catch (fpException fpe) {
	    fpe.printStackTrace();
	}
	init();
	initPingThread();
	try {
	    startup();
	} catch (Exception e) {
	    reportException(e);
	    System.exit(1);
	}
    }

    /**
     * Implementation of DebugLogContributor.
     */

    @Override
    public String [] getDebugLogEventNames() {

	// Position matters: the event code constants are indexes into this array, e.g. HTTPTRACE = 1
	// names "Http-Trace" and COOKIETRAK = 4 names "Cookie-Tracking".
	return customEvents;
    }

    /**
     * Implementation of DebugLogContributor.
     */

    @Override
    public void setDebugLogToken(DebugLogToken xdlt) {

	dlt = xdlt;
    }

    /**
     * Implementation of DebugLogContributor.
     */

    @Override
    public void setDebugLogHandle(DebugLogHandle xdlh) {

	dlh = xdlh;
    }

    /**
     * 
     * In servlet mode startup creates the primary
     * HTTP controller, initializes the servlet handler
     * for it and starts the controller.
     * <p>
     * In any other mode no operations will occur.
     * 
     */
    
    public void startup() {

	// Only servlet mode has work to do; a headless session leaves dispobj, controller and
	// Httpdispobj null.
	switch (mode) {
	case MD_UISERVLET:
	    Httpdispobj = new HttpUIcontroller(this, HttpReq, HttpResp, "Primary", false);
	    dispobj = Httpdispobj;
	    controller = Httpdispobj;
	    // A timeout passed to setTimeOut before the controller existed was parked in timeOut; -1
	    // means none was given, so the controller keeps its own default.
	    if (timeOut != -1) {
		Httpdispobj.setTimeOut(timeOut);
	    }
	    // The handler's initUIcon runs after the controller fields are set and before the
	    // controller is started.
	    if (servletHandler != null) {
		servletHandler.initUIcon();
	    }
	    Httpdispobj.start();
	    break;

	default:
	    break;
	}
	
    }
    
    @Override
    public String getname() {

	return name;
    }

    /**
     * Set a description for the session.
     * 
     *@param desc Description of connection.
     *
     */
    
    public void setDescription(String desc) {

	// Stored as the runtime field SESSION-DESC inside the AL factory, not in this object, so it is
	// lost to a remote failure just like any other runtime field.
	setruntimefield("SESSION-DESC", desc);
    }

    /**
     * Get the description for the session.
     */    
    
    public String getDescription() {
	
	return getruntimefield("SESSION-DESC");
    }

    /**
     * Set the "user" field for the session.
     * 
     *@param user User ID.
     * 
     */
    
    public void setUser(String user) {

	setruntimefield("SESSION-USER", user);
    }
    
    /**
     * Get the value of the user field from the session.
     * 
     *@return Value saved in the UserField
     *
     */
    
    public String getUser() {

	return getruntimefield("SESSION-USER");
    }

    /**
     * Initializes state of application.
     * Connects to the remote AL server when a server
     * name is given in the arguments, otherwise creates
     * a local ALsession, then applies the FS, JDBC and
     * option file configuration.
     * 
     */

    public void init() {

	// Argument layout: index 1 is the FS config, index 2 the JDBC config, and a fourth entry
	// (index 3) is the RMI server name that switches the session to remote mode.
	dlh.writeLog(-1, dlt, "init");

	// Remote mode: the defALserver entry hands back the name of a factory for this session, which
	// is then looked up in the same registry. On failure init returns early, leaving myALfactory
	// null and skipping all configuration below.
	if(myargs.length > 3) {
	    RMI = true;
	    System.out.println("Connecting to Server........");
	    servername = myargs[3];
	    try {

		// Login to ALfactory

		System.out.println("Server Name : " + servername + "/defALserver");
		myALserver = (fpALcontrolRMI)Naming.lookup(servername + "/defALserver" );
		String factoryname = myALserver.getALfactory(this);
		myALfactory = (fpALfactory)Naming.lookup(servername + "/" + factoryname );
		System.out.println("<<Connection Completed>>");
	    } catch(Exception e) {
		reportException(e);
                return;
	    }
        } else {
	    try {
		// Local mode runs the AL session in-process. RMI is still false on this path, so the local
		// session is registered for debug logging every time.
		myALfactory = new ALsession(name, this);
		if (!RMI) {

		    // Register ALsession as Contributor if Local

		    dlh.registerContributor((ALsession)myALfactory);
		}
		
	    }catch(java.rmi.RemoteException e) {
		System.err.println("Exception : " + e.toString());
		// A servlet session must not stop the web container, so only a headless session exits
		// here.
		if(mode != MD_UISERVLET)System.exit(0);
	    }
	}
	
	try {
	    dlh.writeLog(-1, dlt,"init - 1");
	    // fscfg keeps args[1] even when it is null; setFScfg and setJDBCcfg are called only for
	    // non-null values, and two arguments skip the JDBC step entirely.
	    fscfg = myargs[1];
	    if(fscfg != null) myALfactory.setFScfg(myargs[1]);
	    if(myargs.length > 2) {
		if(myargs[2] != null)myALfactory.setJDBCcfg(myargs[2]);
	    }
	    // Without an option file the factory instead receives the two default session options set
	    // by setSWC.
	    if (optionFile != null) {
		myALfactory.setOptionFile(optionFile);
	    }
	    else {
		println("No option file specified - SWC Defaults");
		setSWC();
	    }
	} catch(java.rmi.RemoteException e) {
	    dlh.writeLog(-4, dlt, "Error Setting DBC FS Config : " + e.toString());
	    dlh.reportException(dlt, e);
	    if(mode != MD_UISERVLET)System.exit(1);
	}
	dlh.writeLog(-1, dlt,"Init() COMPLETE");
    }

    /**
     *  Get the signon status.
     *  This method will attempt to set the signon
     *  status (if not set) if the handler indicates
     *  an anonymous command is supported.
     * 
     *  This is used to verify that a command can
     *  be dispatched (set signon if required) or whether
     *  a specific signon command should be forced.
     * 
     */
    
    public boolean getSignonStatus() {

	// Anonymous access is checked only while not yet signed on; once granted it stays granted for
	// the rest of the session.
	if(!signedon && servletHandler != null) {
	    if (servletHandler.allowAnonymousAccess()) {
		signedon = true;
	    } else {
		dlh.writeLog(-2, dlt,"No Anonymous commands - signon function will be required");
	    }
	}
	return signedon;
    }

    public void initSecurity() {

	dlh.writeLog(-1, dlt, "initSecurity");


	try {

	    // Each call starts from signed off, so an earlier state cannot mask a failed servlet
	    // signon.
	    signedon = false;

	    // always give a shot at servlet specific signon

		if(servletHandler != null) {
                    // Only a handler that overrides signon can sign the session on here; with no
                    // handler or no override signedon stays false and the session is terminated
                    // just below.
                    if(servletHandler.overrideSignon()) {
                        dlh.writeLog(-1, dlt, "Attempting Servlet Signon");
                        signedon = servletHandler.signon();
                        if(!signedon) {
                            // terminate(String) shows the text on the controller before tearing
                            // down, so the browser sees why access was denied.
                            terminate("\nSecurity Restriction - Access Denied");
                            return;
                        } else {
			    dlh.writeLog(-1, dlt, "Servlet Signon Complete");
			}
                    }
                }

		if(!signedon){
		            terminate("No Main Handler Defined");
			    return;
		}
	} catch(Exception ex) {
	    reportError(ex.toString());
	    terminate(ex.toString()+"\nSecurity Restriction - Access Denied");
            dlh.reportException(dlt, ex);
	    return;
	}

	// Skipped once the session is terminated, so the HTTP_TERMINATED status set by terminate is
	// not overwritten.
	if (mode == MD_UISERVLET && !terminated) {
	    ((HttpUIcontroller) dispobj).setStatus(HttpUIcontroller.HTTP_LOGGED_IN);	// signed on
	}
	signedon = true;
    }

    private void setSWC() throws java.rmi.RemoteException {

	println("Setting to SWC Basic options");
	// Option slots 0 and 1 both receive the same profile class name.
	myALfactory.setSessionOption(0, "com.galnozo.ss.custom.SWSecurityProfile");
        myALfactory.setSessionOption(1, "com.galnozo.ss.custom.SWSecurityProfile");
    }

    private void initPingThread() {
	// Only remote sessions need the keep-alive; local ones return without creating a thread.
	if( !RMI) return;

	PingThread = new Thread () {

		@Override
		public void run() {

		    // Pings the factory every 30 seconds so it is contacted even between user
		    // transactions. The loop ends on interrupt or on the first remote failure and is not
		    // restarted.
		    while(true) {
			try {
			    sleep(30000);
			    myALfactory.ALping(); 
			} catch(InterruptedException e) {
			    break;
			} catch(java.rmi.RemoteException e) {
			    break;
			}
		    }
		}
	    };
	PingThread.start();
    }

    /**
     * dispatchHttp uses the handler to process the
     * transaction within the session.
     * The Target handler is determined by
     * the <b>comp=</b> parameter passed
     * to the primary entry level.   All
     * subobjects are addressed directly
     * to the handler.
     * <p>
     * Any transaction <i>not</i> supported
     * by the selected handle will be
     * flagged as an error.
     * <p>
     */


    public HandlerResult dispatchHttp(String command, String[] pnames, 
			       String[][] pvals) throws java.rmi.RemoteException {

	dlh.writeLog(0, dlt,"dispatchHttp [" + command + "]");

	    // Passes false as the last argument; dispatchCommand makes the same call with true, which
	    // is the only difference between the two entry points.
	    return servletHandler.dispatchHttp(command, pnames,pvals, false);
    }

    /**
     * Generate an audit entry for a command prior to 
     * dispatching the command.
     * <p>
     * When called <b>auditCommandComplete()</b> 
     * must also be called.
     * 
     */

    public void auditCommandStart(String cmd, String[]pnams,String[][] pvals){

	// The description comes from the primary handler, and a null one is recorded as an empty
	// string. Event code 1 here pairs with code 2 in auditCommandComplete.
	if (auditAgent != null){
	  String cmdDesc = null;
	  cmdDesc = servletHandler.getCommandDescription(cmd);
	  if (cmdDesc == null)
	    cmdDesc = "";
	  auditAgent.recordEvent(httpSessionId, 1,	// command start
				 cmd, cmdDesc, pnams, pvals, -1);
	}

    }

    /**
     * Generate an audit entry for a
     * completed command. 
     * <p>
     * @see <a href="UIsession.html#auditCommandStart(java.lang.String, java.lang.String[], java.lang.String[][])">auditCommandStart()</a>
     * 
     */
    
    public void auditCommandComplete(String cmd, String[]pnams,String[][] pvals){

	if (auditAgent != null){
	  String cmdDesc = null;
	  cmdDesc = servletHandler.getCommandDescription(cmd);
	  if (cmdDesc == null)
	    cmdDesc = "";

	  auditAgent.recordEvent(httpSessionId, 2,	// command complete
				 cmd, cmdDesc, pnams, pvals, -1);
	}

    }

    /**
     * <b>dispatchCommand</b> uses the Handler
     * to process a command and <i>return
     * the HandlerResult</i> directly
     * rather than sending the info
     * back to a browser.
     * <p>
     *@param command The command processsed by the Handler.
     *@param pnames Names of parameters lised in pvals array.
     *@param pvals values matching pnames.
     *
     */


    @Override
    public HandlerResult dispatchCommand(String command, String[] pnames, 
				   String[][] pvals) throws java.rmi.RemoteException {
	
		dlh.writeLog(-1, dlt, "dispatchCommand [" + command + "]");
		return servletHandler.dispatchHttp(command, pnames,pvals, true);
    }

    public String getUserOpt(String ocode, String oname) throws java.rmi.RemoteException {
	return myALfactory.getUserOpt(ocode, oname);
    }
    
    @Override
    public void recordEvent(int eventCode) throws RemoteException {

	// Each recordEvent overload forwards to the audit agent with this session's HTTP session id
	// and does nothing when no agent was configured.
	if (auditAgent != null) {
	    auditAgent.recordEvent(httpSessionId, eventCode);
	}
    }
    
    @Override
    public void recordEvent(int eventCode, String parm1) throws RemoteException {

	if (auditAgent != null) {
	    auditAgent.recordEvent(httpSessionId, eventCode, parm1);
	}
    }
    
    @Override
    public void recordEvent(int eventCode, String parm1, String parm2)
	throws RemoteException {

	if (auditAgent != null) {
	    auditAgent.recordEvent(httpSessionId, eventCode, parm1, parm2);
	}
    }

    @Override
    public void recordEvent(int eventCode, String command, String cmdDesc,
			    String [] pnams, String [][] pvals, int stat)
	throws RemoteException {

	if (auditAgent != null) {
	    auditAgent.recordEvent(httpSessionId, eventCode, command, cmdDesc,
				   pnams, pvals, stat);
	}
    }

    public boolean hasAuditAgent() {

	if (auditAgent == null) {
	    return false;
	}
	return true;
    }

    /**
     * Terminate the session.
     * 
     */

    public void terminate() {
	// Tears down without showing a message to the user; the real work is in terminate(boolean).
	terminate(true);
    }

    /**
     * Terminate the session after reporting
     * the given error.
     * 
     */

    public void terminate(Throwable e) {

	// The error is reported first, so pagers and the client hear of it while the controller is
	// still live; a failure to bump the servlet's error counter is only logged. Event code 5
	// carries the text and stack trace.
	reportError(e.toString());
	try{
	    incErrorCounter(e.toString());
	} catch (RemoteException re1){
          dlh.reportException(dlt, e);
	}
	if(auditAgent != null)
	  auditAgent.recordEvent(httpSessionId, 5,	// session error
				 e.toString(), fpstringformat.getStackTrace(e));
	terminate(true);
    }

    private void terminate(String byebye) {

	// The message goes out before teardown, because terminate(boolean) marks the controller
	// terminated.
	message(mode, dispobj, new messageinfo(byebye));
	terminate(false);
    }

    private void terminate(boolean exit) {

	// This guard makes teardown run once, even when several paths such as errors, failed signon or
	// explicit calls ask for it.
	if(terminated) return;
	terminated = true;
	dlh.writeLog(3, dlt, "UIsession : Terminating Session : " + name);

	if(auditAgent != null)
	  auditAgent.recordEvent(httpSessionId, 7);	// session terminated

	// Work files registered by getTemporaryFile are deleted by name; the list is then dropped so
	// nothing is deleted twice.
	if(workfiles != null) {
	    String wfilename;
	    for(Enumeration wfiles = workfiles.elements();wfiles.hasMoreElements();){
		wfilename = (String) wfiles.nextElement();
		File delfile = new File(wfilename);
		dlh.writeLog(3, dlt, "terminate deleting [" + wfilename + "]");
		delfile.delete();
	    }
	}

	workfiles = null;
	try {
	    if (myALfactory != null) myALfactory.terminate();
	}catch(java.rmi.RemoteException e) {
            dlh.reportException(dlt, e);
	}

	// dispobj is null in headless mode, so the cast only happens for servlet sessions.
	if(dispobj != null) {
	    ((HttpUIcontroller)dispobj).setStatus(HttpUIcontroller.HTTP_TERMINATED);	// terminated
	}

	if(Httpdispobj != null) Httpdispobj.terminate();

	
	// After these two steps neither the servlet nor the catalyst cookie lookup can hand out this
	// session again.
	if (myservlet != null) {
	    myservlet.drop(this);
	}
	if (catalystCookie != null){
	    catalystCookieMap.remove(catalystCookie);
	}
    }

    /**
     * Sends an error message to Log.
     * Dispatchs error to paging services
     * if enabled.  Displays error
     * on the HTTP interface if 
     * <a href="#reportErrorsToClient()">reportErrorsToClient()</a> returns true.
     *@param error Error messsage to  be logged.
     *
     */


    public void reportError(String error) {

	// The user comes from the SESSION-USER runtime field; e.g. user "u1" and error "E" give
	// "User(u1)E". Pagers always get the text, the client only when reportErrorsToClient allows
	// it.
	String user = getUser();
	if (user != null && !user.equals(""))
	    error = "User(" + user + ")" + error;
	dispatchErrorMessages(error);
	if (reportErrorsToClient()) {
	    messageinfo mi = new messageinfo("Program Error", messageinfo.ACK);
	    // The error text is wrapped at a width of 50 inside an acknowledge-style message titled
	    // "Program Error".
	    mi.addtextwrap(error, 50);
	    message(mode, dispobj, mi);
	}
    }

    /**
     * Receives all messages and parses
     * to appropraite device via mode.
     */

    public static void message(int mode, Object screen, messageinfo mi) {

	Httpmessage hmes;
	HttpUIcontroller Httpcon;

	// Only servlet mode renders anything; headless messages are dropped. run() is called directly,
	// so the message is produced on the caller's thread.
	switch (mode) {
	case MD_UISERVLET:
	    Httpcon = (HttpUIcontroller) screen;
	    hmes = new Httpmessage(mi, Httpcon);
	    hmes.run();
	    break;

	default:
	    break;
	}
    }

    /**
     * Add pagers used to notify an
     * operator based on error conditions.
     */

    public static String [] addPagers(String fileName) {
	
	// Returns the new pagers' string forms so callers can show what was added; null when the
	// factory returns null, in which case nothing is added.
	Pager [] npgr = PagerFactory.createPagers(fileName);
	if (npgr == null) {
	    return null;
	}
	String [] retval = new String[npgr.length];
	for (int i = 0; i < npgr.length; i++) {
	    retval[i] = npgr[i].toString();
	}

	addPagers(npgr);
	return retval;
    }

    /**
     * Add a pager used to notify an
     * operator based on error conditions.
     */

    public static boolean addPager(String className, String parm) {

	Pager npgr = PagerFactory.createPager(className, parm);
	if (npgr == null) {
	    return false;
	}
	addPager(npgr);
	return true;
    }

    private static void addPager(Pager pgr) {

	Pager [] seedit = new Pager [1];
	seedit[0] = pgr;
	addPagers(seedit);
    }

    private static void addPagers(Pager [] newPagers) {

	// Grows the shared static array by copying: 2 existing pagers plus 1 new give a new array of 3
	// with the new one last. The first call adopts the given array itself.
	if (pagers != null) {
	    Pager [] oldPagers = pagers;
	    pagers = new Pager[oldPagers.length
			       + newPagers.length];
	    int idx = 0;
	    int i;
	    for (i = 0; i < oldPagers.length; i++) {
		pagers[idx] = oldPagers[i];
		idx++;
	    }
	    for (i = 0; i < newPagers.length; i++) {
		pagers[idx] = newPagers[i];
		idx++;
	    }
	} else {
	    pagers = newPagers;
	}
    }

    /**
     * Dispatch a notification to every {@link Pager}.
     *@param msg Message to be sent as a notification.
     *@return Number of notifications generated.
     * 
     */
    public static int dispatchErrorMessages(String msg) {

	// Returns 0 when no pagers are defined or they are disabled; otherwise sends one page per
	// pager and returns the pager count.
	if (pagers == null) {
	    return 0;
	}
	if (!pagersEnabled) {
	    return 0;
	}
	for (int i = 0; i < pagers.length; i++) {

	    String msg1 = msg;

	    try {
		// Each page is prefixed as address:hostname:message for this host; if the lookup throws,
		// the bare message is sent. Console output shows the unprefixed text.
		msg1 = InetAddress.getLocalHost().getHostAddress() + ":" + 
		    InetAddress.getLocalHost().getHostName() + ":" + msg;
	    } catch (Exception ex) {
		msg1 = msg;
	    }

	    pagers[i].page(msg1);

	    System.out.println("Page Sent [" + pagers[i].toString() +
			       "][" + msg + "]");
	    System.err.println("Page Sent [" + pagers[i].toString() +
			       "][" + msg + "]");
	}
	return pagers.length;
    }

    /**
     * Shared by all sessions in the JVM and null until the first addPager or addPagers call.
     */
    static Pager [] pagers;
    static boolean pagersEnabled = true;

    /**
     * Enable or disable notification pagers.
     *
     *@param val true to enable the pagers.
     *
     */
    public static void enablePagers(boolean val) {

	pagersEnabled = val;
    }

    /**
     *@return Pagers: 0=No Pagers Defined
     * n &gt; 0 Pagers Defined and Enabled 
     * n &lt; 0 Pagers Defined but Disabled.
     *
     * 
     */
     
    public static int getPagerStatus() {

	if (pagers == null) {
	    return 0;
	}
	if (pagersEnabled) {
            return pagers.length;
        } 
	// Disabled pagers report a negative count, e.g. 3 disabled pagers give -3.
	return (pagers.length * -1);
    }

    /**
     * Retieve the startime set by the creator.
     *
     */

    public Date getStartTime() {

	return starttime;
    }

    /**
     * Retrieve the "display" mode for this session.
     *@see #MD_HEADLESS
     *@see #MD_UISERVLET
     */

    public int getmode() {

	return mode;
    }

    /**
     * Session name given by the creator.
     */

    String name;

    UIcontroller controller;

    // fpServlet instance ref

    fpServlet myservlet;	

    /**
     * Set once by terminate(boolean); getActivityLevel and isTerminated read it.
     */
    boolean terminated = false;

    boolean terminatePending = false;

    int guiCharWidth = -1;

    String module;

    Date starttime;     // Time of Instantiation

    private boolean activity = false;

    /**
     * Filled by getTemporaryFile and emptied by terminate.
     */
    Vector<String> workfiles;   // Name of temp work files to be deleted on terminate

    int workcount = 0;

    int idle = -1;

    private String hostaddr;
    private String port;
    private String zone;
    private String alias;

    /**
     * Set true only by init when a server name is supplied; initPingThread reads it.
     */
    boolean RMI = false;       // Session RMI connected to Server

    fpALcontrolRMI myALserver;  // Only instantatated if above is true

    String initialCommand;

    String [] initParmNames;

    String [][] initParmVals;

    /**
     * Blocks both setInitialCommand forms until clearInitialCommand resets it.
     */
    boolean initCmd;

    int activityLevel = 0;

    /**
     * 
     * Return the runtime field value.
     * Returns null if the value could not
     * be retrieved.
     * 
     *@param fld Runtime field name.
     *
     */
    
    public String getruntimefield(String fld) {

	// Any remote failure yields null. The flag stops recursion: reportError calls getUser, which
	// calls back into this method, so without it an unreachable factory would loop; finally clears
	// the flag even if reporting throws.
	try{
	    return myALfactory.getruntimefield(fld);
	}catch(RemoteException e){
	    reportException(e);
	    if (!reportingFieldError) {
		reportingFieldError = true;
		try {
		    reportError(e.toString());
		} finally {
		    reportingFieldError = false;
		}
	    }
	}
	return null;
    }

    private boolean reportingFieldError = false;

    /**
     * 
     * Set a runtime field value.
     * 
     *@param fld Runtime field name.
     *@param val Value to be assiged to the name.
     *
     */
    
    public void setruntimefield(String fld, String val) {

	try{
	    myALfactory.setruntimefield(fld,val);
	}catch(RemoteException e){
	    // Failures are logged and shown through reportError; the value is simply not stored.
	    reportException(e);
            reportError(e.toString());
	}
    }

    /**
     * 
     * Open a temporary file in the specified
     * filepath.  This file will be monitored
     * and deleted on session termination.
     * If the file is NOT specifically deleted,
     * this will be done on session exit.
     *@param fname Complete file path name of workfile.
     *@return PrinterWriter to be used for writing
     * to the file.
     *
     */
    
    public PrintWriter getTemporaryFile(String fname) throws IOException{

	// The name is recorded before the file is opened, so terminate deletes it even if the caller
	// never does. FileOutputStream replaces any existing file of that name.
	if (workfiles == null) {
	    workfiles = new Vector<String>();
	}
	workfiles.addElement(fname);
	return new PrintWriter(new FileOutputStream(fname));
    }

    String servername = "";
    public UIcontroller getController(){return controller;}

    public void reportException(Throwable e) {

	dlh.reportException(dlt, e);
    }
    
    public void println(String line) {

	dlh.writeLog(-1, dlt, line);
    }
    
    /**
     * 
     * Apply a <i>messageinfo</i> object.
     * Usually this is used to display a messageinfo
     * result to the user.
     *@param mi Messageinfo to be used to generate
     * the message.
     *
     */
    
    @Override
    public void message(messageinfo mi) throws java.rmi.RemoteException {

	message(mode, dispobj, mi);
    }

    public void passCommand(String command) {
    }

    int timeOut = -1;

    public void selectExit(genericinfo gi) {
    }

    public void focusExit(genericinfo gi) {
    }

    public void menuExit(menuinfo mi, int tree) {

    }

    public int getScreenHeight() {
        return 0;
    }

    public int getScreenWidth() {
        return 0;
    }

    /**
     * 
     * This method returns a reference to the actual
     * user interface object.   
     * 
     */
    
    public Object getdispobj() {

	return dispobj;
    }

    /**
     * Turned on by the ENC user option in the servlet constructor; getEncodingFilter relies on
     * encodeURLMeth being set whenever this is true.
     */
    boolean encodeURLs = false;
    String encodeURLMeth = null;
    URLEncodingFilter encodingFilter;

    /**
     * Keys are upper-cased command names, written by bindCommands and read by getHttpUIcontroller;
     * null until the first binding.
     */
    Hashtable AltControllers = null;  // controllers bound to specific commands

    Hashtable parmReturns = null;

    private SecurityMonitor securityMonitor;
    private int webHitCount = 1;
    private String loginType;
    private String webSiteURL;
    private boolean autoCompleteHandlerAdded = false;
    private boolean parameterStoreHandlerAdded = false;
    private boolean jobStoreHandlerAdded = false;
    
    public UIsession(String [] args, fpServlet sv, HttpServletRequest req, HttpServletResponse res,
		     HttpSession hsess, String xname, String ltype, Hashtable defaultParms, String uopts,
		     String adr, String prt, String zne, String al, String debugLogN)
 	 throws java.rmi.RemoteException {
	// Everything after super() is wrapped in a catch of Throwable: any failure is logged and
	// terminates the session instead of reaching the caller, who then gets an object whose
	// isTerminated() is true.
	super();

	try {
	    debugLogName = debugLogN;

	    try {
		// Logging comes first because setHttpSession and init write to dlh.
		dlh = new DebugLogHandle(this, debugLogName, debugLogName);
		dlh.registerContributor(this);
	    } catch (fpException fpe) {
		fpe.printStackTrace();
		fpe.printStackTrace(System.out);
	    }
	    // Runs before name is assigned, so setHttpSession logs an empty session name.
	    setHttpSession(hsess);
	    optionFile = uopts;
	    hostaddr = adr;
	    port = prt;
	    zone = zne;
	    alias = al;
	    
	    // Upper-cased once here; option lookups and the dispatchingDataCSV key use this form, so
	    // ltype must not be null.
	    loginType = ltype.toUpperCase();
	    mode = MD_UISERVLET;
	    starttime = new Date();
	    myargs = args;
	    name = xname;

	    // init fills myALfactory; REMOTE_IP is then written straight to it, using "none" when
	    // there is no request.
	    init();
	    initPingThread();

	    String remoteIP="none";
	    if (req!=null)
		remoteIP = req.getRemoteAddr();
	    myALfactory.setruntimefield("REMOTE_IP",remoteIP);

	    dlh.writeLog(-2, dlt, 
			 "Making Instance type [" + 
			 loginType + "]");
	    HttpResp = res;
	    HttpReq = req;
	    myservlet = sv;
	    workfiles = new Vector<String>();
	    String compParam[] = null;
	    // The primary handler component is the request's first comp value, falling back to the
	    // comp entry of defaultParms, else null.
	    if(req != null) {
		compParam = req.getParameterValues("comp");
	    }
	    String comp = null;
	    if (compParam != null) {
		comp = compParam[0];
	    } else {
		if (defaultParms != null) {
		    comp = (String) defaultParms.get("comp");
		}
	    }

	    // Login type "application", in any case, skips creating the handler, URL encoding, page
	    // directory and security monitor; servletHandler then stays null and reportErrorsToClient
	    // falls back to true.
	    if (!loginType.equalsIgnoreCase("application")) {
		String value = this.getUserOpt(loginType,"useObfuscator");
		// This is a static default, so the last session built sets it for all FormProcessor users.
		// It is set before handlerFactory, which may build the AL handler: SqlTableMaintenanceHandler copies it then.
		if (value != null && value.equalsIgnoreCase("true")) {
		    FormProcessor.setDefault_useObfuscator(true);
		} else {
		    FormProcessor.setDefault_useObfuscator(false);
		}
		
		servletHandler = fpServletHandler.handlerFactory(this, myALfactory,
								 loginType,
		     comp, false);
		if (servletHandler != null) {
		    // A handler with zero commands is only logged as a warning and the session carries on.
		    int commandCount = servletHandler.getSupportedCommands().length;
		    dlh.writeLog(-2, dlt, 
				 "Primary servlet handler " + servletHandler.getClass().getName()
				 + " Created servicing " + commandCount + " commands");
		    if (commandCount == 0) {
			dlh.writeLog(-3, dlt, 
				 "Primary Handler does not indicate any command supported");
		    }
		    // Only the first session for a login type stores its CSV; later sessions leave the
		    // existing entry untouched.
		    synchronized(dispatchingDataCSV) {
			if (!dispatchingDataCSV.containsKey(loginType.toUpperCase())) {
			    dispatchingDataCSV.put(loginType.toUpperCase(),
			       servletHandler.debugDispatchingAsCSV());
			}
		    }
		} else {
		    dlh.writeLog(-2, dlt, 
				 "Failed to create Primary servlet handler for login type "
				 + loginType);
		}
		// Any non-null ENC option turns encoding on and keeps the option text as the method string
		// read by getEncodingFilter.
		String eFilter = this.getUserOpt(loginType, "ENC");
		if (eFilter != null) {
		    println("URL Encoding Activated");
		    encodeURLs = true;
		    encodeURLMeth = eFilter;
		}
		value = this.getUserOpt(loginType, "servletPages");
		if (value != null){
		    setServletPageDirectory(value);
		}

		value = this.getUserOpt(loginType,"SecurityMonitor");
		if(value != null){
		    try{
			// The monitor class needs a public constructor taking this object's runtime class. Any
			// failure is logged and leaves securityMonitor null, which checkAccess allows for.
			Class smClass = Class.forName(value);
			Class [] makerTypes = { this.getClass() };
			Object [] makerParms = new Object [] { this };
			Constructor maker = smClass.getConstructor(makerTypes);
			securityMonitor = (SecurityMonitor)maker.newInstance(makerParms);
		    }catch(Exception ex){
			dlh.reportException(dlt, ex);
		    }		     
		}

	    }

	    String agentType = this.getUserOpt(loginType, "audit");
	    if (agentType != null) {
		ArrayList auditParms = null;
		int parmCount = 0;
		String pval = null;
		int parmNum = 1;
		// Audit parameters are numbered from 1 and read until the first missing one: auditparm1
		// and auditparm2 set with auditparm3 absent gives parmCount 2.
		while ((pval = this.getUserOpt(loginType, "auditparm" + parmNum))
		       != null) {
		    if (auditParms == null) {
			auditParms = new ArrayList();
		    }
		    auditParms.add(pval);
		    parmCount++;
		    parmNum++;
		}
		try{
		    // The agent needs a public constructor of this session's class followed by parmCount
		    // Strings, e.g. two parameters need (UIsession, String, String). Any failure leaves
		    // auditAgent null, so auditing is off.
		    Class agentClass = Class.forName(agentType);
		    Class [] makerTypes = new Class[1+parmCount];
		    Object [] makerParms = new Object[1+parmCount];
		    makerTypes[0] = this.getClass();

		    makerParms[0] = this;

		    if (parmCount > 0) {
			for (int i = 0; i < parmCount; i++) {
			    makerParms[i+1] = (String)auditParms.get(i);
			    makerTypes[i+1] = String.class;
			}
		    }
		    Constructor maker = agentClass.getConstructor(makerTypes);
		    auditAgent = (SessionAuditAgent)maker.newInstance(makerParms);
		} catch (InvocationTargetException ite) {
		    reportException(ite);
		    // The wrapped cause is logged as well, because it holds the constructor's own
		    // exception.
		    reportException(ite.getTargetException());
		    auditAgent = null;
		} catch (Exception ex) {
		    reportException(ex);
		    auditAgent = null;
		}
	    }

	    if (auditAgent != null) {
		// Session start is event code 0 and is recorded only once the agent exists, so it comes
		// before any command events.
		auditAgent.recordEvent(httpSessionId, 0);	// session start
	    }

	    
	    
	} catch (Throwable e) {
	    dlh.reportException(dlt, e);
	    this.terminate(e);
	}
	
    }

    public fpServletHandler getServletHandler(){
    	return servletHandler;
    }
    private List<String> jsFiles;
    private Set jsCode;
    private Set cssFiles;
    private boolean servletAccessCheck = false;
    private boolean rebuildHandlers = false;

    private fpServletHandler servletHandler=null;
    private PrintWriter incrementalPW;

    /**
     * Each new session copies this default into servletPageDirectory at construction, so changing
     * the default affects only sessions built afterwards.
     */
    private static String defaultServletPageDirectory="webdocs/servletpages";
    private String servletPageDirectory=defaultServletPageDirectory;
    private DebugLogHandle dlh;
    private DebugLogToken dlt;
    private String debugLogName;

    /**
     * Returns the controller bound to the command, or the
     * primary controller if none is bound.  Internal handlers
     * for auto complete, parameter store and job store commands
     * are added on first use.
     */

    public HttpUIcontroller getHttpUIcontroller(String command) throws RemoteException {

	// Internal subordinate handlers are added the first time their command appears; the flags add
	// each one once per session, and the lock keeps two concurrent requests from both adding it.
	// "__autocomplete__" must match whole, ignoring case, while e.g. "__job_store__.list" matches
	// by prefix.
	synchronized (this) {
	    if (command.equalsIgnoreCase("__autocomplete__") && !autoCompleteHandlerAdded) {
		fpServletHandler acHandler = new SimpleServletHandler(myALfactory,
		    this, "com.galnozo.fpjava.al.AutoCompleteHandler", true);
		acHandler.setStackRequests(true);
		acHandler.initUIcon();
		servletHandler.addSubordinateHandler(acHandler);
		autoCompleteHandlerAdded = true;
	    }
	    if (command.toLowerCase().startsWith("__parameter_store__.") && !parameterStoreHandlerAdded) {
		fpServletHandler psHandler = new SimpleServletHandler(myALfactory,
		    this, "com.galnozo.fpjava.al.ParameterStoreHandler");
		servletHandler.addSubordinateHandler(psHandler);
		parameterStoreHandlerAdded = true;
	    }
	    if (command.toLowerCase().startsWith("__job_store__.") && !jobStoreHandlerAdded) {
		fpServletHandler psHandler = new SimpleServletHandler(myALfactory,
		    this, "com.galnozo.fpjava.al.JobStoreHandler");
		servletHandler.addSubordinateHandler(psHandler);
		jobStoreHandlerAdded = true;
	    }
	}
	// Without bindings every command goes to the primary controller; with bindings the upper-cased
	// command is looked up and falls back to the primary.
	if (AltControllers == null) {
	    return (HttpUIcontroller) dispobj;
	}
	String CAP = command.toUpperCase();
	Object selected = AltControllers.get(CAP);
	if (selected == null) {
	    selected = dispobj;
	}
	dlh.writeLog(-1, dlt, 
		     "Selected Controller [" + ((HttpUIcontroller) selected).getControllerName()
		     + "] for command [" + CAP + "]");
	return (HttpUIcontroller) selected;
    }

    /**
     * A null list is ignored. Keys are upper-cased, so "save" and "SAVE" share one entry and a
     * later binding replaces an earlier one.
     */
    public void bindCommands(String [] cmds, HttpUIcontroller altCon) {

	if (cmds == null) {
	    return;
	}
	if (AltControllers == null) {
	    AltControllers = new Hashtable();
	}
	for (int i = 0; i < cmds.length; i++) {
	    String CAP = cmds[i].toUpperCase();
	    AltControllers.put(CAP, altCon);
	    dlh.writeLog(-1, dlt, 
			 "Command [" + CAP + "] bound to controller ["
			 + altCon.getControllerName() + "]");
	}
    }

    public void logout() {

	dlh.writeLog(-1, dlt, "logout");
	// Forwards only while the controller holds a request, because the servlet logout needs that
	// request and response.
	if (mode == MD_UISERVLET && Httpdispobj.gethasRequest()) {
	    myservlet.logout(Httpdispobj.getHttpRequest(), Httpdispobj.getHttpResponse());
	}
    }

    @Override
    public void setSsl(boolean val) {

	Httpdispobj.setSsl(val);
    }

    /**
     * Set this session's timeout and publish it as the
     * system property <i>name</i>.httpTimeOut.
     */

    @Override
    public void setTimeOut(int val, String name) {

	setTimeOut(val);
	String s1 = String.valueOf(val);
	// System properties are process-wide, so the last call for a given name wins for every
	// session; e.g. name "app" and val 30 set "app.httpTimeOut" to "30".
	System.getProperties().put(name + ".httpTimeOut", s1);
    }
    
    /**
     * 
     * Set this session's timeout.
     *@param val Timeout value.

     */
    
    @Override
    public void setTimeOut(int val) {

	// Before startup the value waits in timeOut and startup applies it; afterwards it goes
	// straight to the controller.
	if (Httpdispobj != null) {
	    Httpdispobj.setTimeOut(val);
	} else {
	    timeOut = val;
	}
    }


    /**
     * Get the timeout for this session's interface.
     *@return The timeout for the session, 0 if no controller exists.
     */

    @Override
    public int getTimeOut() {

	if (Httpdispobj == null) {
	    return 0;
	}
	return Httpdispobj.getTimeOut();
    }
    
    String optionFile = null;

    HttpServletResponse HttpResp;		// Servlet connection resonse

    HttpUIcontroller Httpdispobj;

    private HttpSession httpSession;
    
    private String httpSessionId;

    HttpServletRequest HttpReq;

    Thread PingThread;	// Used if RMI (incase no trasactions get to server)

    fpALfactory myALfactory=null;	//This object gets instantiated on init.

    String [] myargs;

    String fscfg;

    public void setTerminatePending() {

	this.terminatePending = true;
    }

    public boolean isTerminatePending() {

	return this.terminatePending;
    }


    @Override
    public void setTerminatePendingRem() throws RemoteException {

	setTerminatePending();
    }

    public String getHtmlSuffix() {

	if (servletHandler != null) {
	    return servletHandler.getHtmlSuffix();
	}
	return "";

    }

    @Override
    public void setCurrentHtmlPage(String pgnm) throws RemoteException {

	Httpdispobj.setCurrentHtmlPage(pgnm);
    }

    @Override
    public void setCurrentHtmlPage(int type, String pgnm) throws RemoteException {

	Httpdispobj.setCurrentHtmlPage(type, pgnm);
    }

    public boolean isTerminated() {

	return terminated;
    }

    @Override
    public boolean isTerminatedREM() throws RemoteException {

	return terminated;
    }

    public void setIdle(int idl) {
	idle = idl;
    }

    public int getIdle() {
	return idle;
    }
    
    public boolean reportErrorsToClient() {

	// With no handler, as for the "application" login type or before one is built, errors are
	// shown to the client.
	if (servletHandler == null) {
	    return true;
	}
	return servletHandler.reportErrorsToClient();
    }

    public void setOptionFile(String fname) {
	optionFile = fname;
    }

    @Override
    public void incErrorCounter(String s1) throws RemoteException {
	// Only a session attached to a servlet has an error counter to bump; otherwise nothing
	// happens.
	if (myservlet != null) {
	    myservlet.incErrorCounter(this, s1);
	}
    }

    public boolean hasInitialCommand() {
	if (initialCommand != null) {
	    return true;
	}
	return false;
    }

    @Override
    public boolean hasInitialCommandRem() throws RemoteException {
	return hasInitialCommand();
    }

    public void setInitialCommand(String cmd) {

	setInitialCommand(cmd, HttpReq, HttpResp, null);
    }
	
    public String getInitialCommand() {
	return initialCommand;
    }
	
    public void setInitialCommand(
	String cmd, String [] nams, String [][] vals) {

	// Only the first call counts until clearInitialCommand. Ensures the parameters carry a
	// "command" entry equal to cmd: names {"a"} become {"a","command"} with values {va, {cmd}}; if
	// "command" exists in any case, its first value is overwritten in the caller's own array.
	if (initCmd) {
	    return;
	}
	initCmd = true;
	dlh.writeLog(-1, dlt, 
		     "Initial Command set to [" + cmd + "]");
	initialCommand = cmd;
        initParmNames = nams;
	initParmVals = vals;
	int idx = 0;
	for (idx = 0;
	     (idx < nams.length
	      && !nams[idx].equalsIgnoreCase("command"));
	     idx++) {;}
	if (idx == nams.length) {
	    String [] nnams = new String[nams.length+1];
	    for (int i = 0; i < nams.length; i++) {
		nnams[i] = nams[i];
	    }
	    nnams[nams.length] = "command";
	    initParmNames = nnams;
	    String [][] nvals = new String[nams.length+1][];
	    for (int i = 0; i < nams.length; i++) {
		nvals[i] = vals[i];
	    }
	    String [] nvals1 = new String[1];
	    nvals1[0] = cmd;
	    nvals[nams.length] = nvals1;
	    initParmVals = nvals;
	} else {
	    initParmVals[idx][0] = cmd;
	}
    }
    
    @Override
    public void setInitialCommandRem(
	String cmd, String [] nams, String [][] vals) throws RemoteException {
	setInitialCommand(cmd, nams, vals);
    }

    public void setInitialCommand(String cmd, HttpServletRequest req, HttpServletResponse res,
				  Hashtable defaultParms) {

	if (initCmd) {
	    return;
	}
	initCmd = true;
	dlh.writeLog(-1, dlt, 
		     "Initial Command set to [" + cmd + "]");
	initialCommand = cmd;
	// Request parameter names come first, then defaultParms keys; fromReq marks the split. E.g.
	// two request parameters and one default give three names, and index 2 gets a one-element
	// array holding the default value.
	Enumeration eparm = req.getParameterNames();
	Vector vparm = new Vector();
	while (eparm.hasMoreElements()) {
	    vparm.addElement(eparm.nextElement());
	}
	int fromReq = vparm.size();
	if (defaultParms != null) {
	    eparm = defaultParms.keys();
	    while (eparm.hasMoreElements()) {
		vparm.addElement(eparm.nextElement());
	    }
	}
	initParmNames = new String[vparm.size()];
	for (int i = 0; i < initParmNames.length; i++) {
	    initParmNames[i] = (String)vparm.elementAt(i);
	}
	initParmVals = new String[initParmNames.length][];
	String [] nvals;
	for (int i = 0; i < initParmVals.length; i++) {
	    if (i < fromReq) {
		initParmVals[i] = req.getParameterValues(initParmNames[i]);
	    } else {
		nvals = new String[1];
		nvals[0] = (String)defaultParms.get(initParmNames[i]);
		initParmVals[i] = nvals;
	    }
	}
    }
    
    @Override
    public String getInitialCommand_rem() throws RemoteException {
	return initialCommand;
    }
    @Override
    public String [] getInitialParameterNames_rem() throws RemoteException {
	return initParmNames;
    }
    @Override
    public String [][] getInitialParameterValues_rem() throws RemoteException {
	return initParmVals;
    }
    public String [] getInitialParameterNames() {
	return initParmNames;
    }
    public String [][] getInitialParameterValues() {
	return initParmVals;
    }
    
    public void dispatchInitialCommand() throws RemoteException {
	// Copies then clears before dispatching, so a handler that sets a new initial command during
	// dispatch is not blocked by initCmd and its value is not wiped afterwards.
	String icmd = initialCommand;
	String[] iparm = initParmNames;
	String[][] ivals = initParmVals;
	clearInitialCommand();
	dispatchHttp(icmd, iparm, ivals);
    }
    
    public void clearInitialCommand() {
	dlh.writeLog(-1, dlt, 
		     "Initial Command Cleared, was [" + initialCommand + "]");
	initialCommand = null;
	initParmNames = null;
	initParmVals = null;
	initCmd = false;
    }

    public void setRoleBasedAccessControl(String classname) {
	try {
	    myALfactory.setRoleBasedAccessControl(classname);
	    // Role checks in checkAccess(String, String, ...) start only after a successful call here;
	    // a remote failure terminates the session.
	    servletAccessCheck = true;
	}catch(java.rmi.RemoteException e) {
	    reportException(e);
	    terminate();
	}
    }

    public boolean getInRequest() {
	return Httpdispobj.gethasRequest();
    }

    @Override
    public boolean checkAccess(String cmd) throws RemoteException {

	// The store handlers can also be added here, when their init command is checked, before the
	// primary handler decides access.
	if (cmd.equals(ParameterStoreHandler.CMD_INIT) 
	    && !parameterStoreHandlerAdded) {

	    fpServletHandler psHandler = new SimpleServletHandler(myALfactory,
		this, "com.galnozo.fpjava.al.ParameterStoreHandler");
	    servletHandler.addSubordinateHandler(psHandler);
	    parameterStoreHandlerAdded = true;
	}
	if (cmd.equals(JobStoreHandler.CMD_INIT)
	    && !jobStoreHandlerAdded) {
	    
	    fpServletHandler psHandler = new SimpleServletHandler(myALfactory,
		this, "com.galnozo.fpjava.al.JobStoreHandler");
	    servletHandler.addSubordinateHandler(psHandler);
	    jobStoreHandlerAdded = true;
	}
	return servletHandler.checkAccess(cmd);
    }

    public boolean checkAccess(String handlerClass, String cmd, String [] pnams, String [][] pvals)
	throws RemoteException {

	// With no role-based control set up every command is allowed. Otherwise the factory decides
	// and the monitor, if present, only observes the result.
	if (!servletAccessCheck) {
	    return true;
	}
	boolean retval = myALfactory.checkAccess(cmd, handlerClass, loginType, pnams, pvals);
	if (securityMonitor != null) {
	    securityMonitor.monitorCheckAccess
		(this, this.getUser(), retval, handlerClass, cmd, pnams, pvals);
	}

	return retval;
    }

    public String getFScfg() {
	return fscfg;
    }
    public fpALfactory getALfactory() {
	return myALfactory;
    }

    public boolean hasAsyncProcessRunning() throws RemoteException {
	if (myALfactory != null) {
	    return myALfactory.hasAsyncProcessRunning();
	}
	return false;
    }

    public void setActivity() {

	activity = true;
    }

    public boolean activity() {

	// Read-and-clear: a second call returns false unless setActivity ran in between.
	boolean retval = activity;
	activity = false;
	return retval;
    }

    public String getHostAddress() {
	return hostaddr;
    }

    @Override
    public Vector[] getHTML(int type) throws RemoteException {
	return Httpdispobj.getHTML(type);
    }

    @Override
    public Vector[] getHTML() throws RemoteException {
	return Httpdispobj.getHTML();
    }

    public String getPort() {
	return port;
    }

    public String getAlias() {
	return alias;
    }

    public String getZone() {
	return zone;
    }

    @Override
    public com.galnozo.fpjava.DebugLogHandle getDebugLogHandle() {
	return dlh;
    }

    @Override
    public void setHostAddressRem(String addr) throws RemoteException {
	hostaddr = addr;
	servletHandler.setHostAddress(addr);
    }

    @Override
    public void setPortRem(String prt) throws RemoteException {
	port = prt;
	servletHandler.setPort(prt);
    }

    @Override
    public void setZoneRem(String zn) throws RemoteException {
	zone = zn;
	servletHandler.setZone(zn);
    }

    @Override
    public void setAliasRem(String al) throws RemoteException {
	alias = al;
	servletHandler.setAlias(al);
    }

    @Override
    public String getHostAddressRem() throws RemoteException {
	return hostaddr;
    }

    @Override
    public String getPortRem() throws RemoteException {
	return port;
    }

    @Override
    public String getAliasRem() throws RemoteException {
	return alias;
    }

    @Override
    public String getZoneRem() throws RemoteException {
	return zone;
    }

    @Override
    public void setActivityLevelRem(int lev) throws RemoteException {
	activityLevel = lev;
    }
	
    public void setActivityLevel(int lev) {
	activityLevel = lev;
    }
	
    @Override
    public int getActivityLevelRem() throws RemoteException {
	return getActivityLevel();
    }
	
    public int getActivityLevel() {
	// A terminated session reports level 0 whatever was last set.
	if (terminated) {
	    return 0;
	}
	return activityLevel;
    }

    public String getParmVal(String key) {

	// Needs the request stored by the servlet constructor; for a repeated parameter only the first
	// value is returned.
	String [] rets = HttpReq.getParameterValues(key);
	if (rets == null) {
	    return null;
	}
	return rets[0];
    }

    public HttpSession getHttpSession() {
	return httpSession;
    }

    public void setHttpSession(HttpSession hsess) {
	// Null is ignored, so an existing HTTP session is never cleared here.
	if (hsess == null) {
	    return;
	}
	httpSession = hsess;
	setHttpSessionId(hsess.getId());
	String sessName = name;
	if (sessName == null) {
	    sessName = "";
	}
	dlh.writeLog(3, dlt, 
		     "setHttpSession:" + sessName + " " +
		     httpSessionId);
    }


    public java.awt.Component getFocusItem() {
	return null;
    }
    public void pushFocusItem(Component c, String nm) {
    }
    public void popFocusItem(Component c, String nm) {
    }

    @Override
    public void setRegionContent(String name, Vector content) throws RemoteException {
	setRegionContent(name, content, false);
    }
    @Override
    public void setRegionContent(String name, Vector content, boolean persist) throws RemoteException {
	Httpdispobj.setRegionContent(name, content, persist);
    }
    @Override
    public void clearAllRegions() throws RemoteException {
	Httpdispobj.clearAllRegions();
    }
    @Override
    public void clearRegion(String nm) throws RemoteException {
	Httpdispobj.clearRegion(nm);
    }

    @Override
    public String getCookieValue(String name) throws RemoteException {
	if (Httpdispobj == null) {
	    return null;
	}
	HttpServletRequest req = Httpdispobj.getHttpRequest();
	if (req == null) {
	    return null;
	}
	Cookie [] kookies = req.getCookies();
	if (kookies == null) {
	    return null;
	}
	// Names are compared exactly and case-sensitively; the first matching cookie wins.
	for (int i = 0; i < kookies.length; i++) {
	    if (kookies[i].getName().equals(name)) 
		return kookies[i].getValue();
	}
	return null;
    }

    @Override
    public Locale getRequestLocale() throws RemoteException {
	return Httpdispobj.getHttpRequest().getLocale();
    }



    @Override
    public void putCookie(String name, String value,
			  String domain, String path, int secs) throws RemoteException {

	Cookie kookie = new Cookie(name, value);
	// -1 keeps the servlet default max age; a null path or domain leaves that attribute unset.
	if (secs != -1) {
	    kookie.setMaxAge(secs);
	}
	if (path != null) {
	    kookie.setPath(path);
	}
	if (domain != null) {
	    kookie.setDomain(domain);
	}
	Httpdispobj.getHttpResponse().addCookie(kookie);
    }

    @Override
    public void setSignedOn(boolean val) throws RemoteException {

	if (mode == MD_UISERVLET) {
	    if (val) {
		// move from no status to signed on; a handler made before startup() has no controller yet
		if (Httpdispobj != null && Httpdispobj.getStatus() == HttpUIcontroller.HTTP_LOGGING_IN) {
		    Httpdispobj.setStatus(HttpUIcontroller.HTTP_LOGGED_IN);
		}
	    }
	}
    }

    @Override
    public Vector applyHtmlFilters(Vector html) throws RemoteException {
	return Httpdispobj.getHtmlFilter().filter(html);
    }

    @Override
    public String applyHtmlFilters(String html) throws RemoteException {
	return Httpdispobj.getHtmlFilter().filter(html);
    }

    @Override
    public void addCommand(ALServletHandler hdlr, String cmd) throws RemoteException {
	servletHandler.addCommand(hdlr, cmd);
    }

    @Override
    public void addAnonymousCommand(ALServletHandler hdlr, String cmd) throws RemoteException {
	servletHandler.addAnonymousCommand(hdlr, cmd);
    }

    public boolean encodingURLs() {
	return encodeURLs;
    }

    public com.galnozo.fpjava.ui.web.URLEncodingFilter getEncodingFilter() {
	if (encodingFilter == null) {
	    // A method such as "blowfish:k1", with the prefix in any case, yields key "k1" after the
	    // 9-character prefix; anything else gives the plain filter. The filter is built once and
	    // reused.
	    if (encodeURLMeth.toLowerCase().startsWith("blowfish:")) {
		String bfKey = encodeURLMeth.substring(9);
		encodingFilter = new BlowFishURLEncodingFilter(this, bfKey);
	    } else {
		encodingFilter = new URLEncodingFilter(this);
	    }
	    println("Created URLEncodingFilter : " + encodingFilter.toString());
	}
	return encodingFilter;
    }

    public void incrementHitCount() {
	webHitCount++;
    }

    public int getHitCount() {
	return webHitCount;
    }

    public String getServletPageDirectory() {
	return servletPageDirectory;
    }

    @Override
    public String getServletPageDirectory_rem() throws RemoteException {
	return servletPageDirectory;
    }
    
    public void setServletPageDirectory(String servletPageDirectory) {
	this.servletPageDirectory = servletPageDirectory;
    }

    public String getLoginType() {
	return loginType;
    }

    @Override
    public String getLoginType_rem() throws RemoteException {
	return loginType;
    }

    @Override
    public void putCatalystCookie(String val) throws RemoteException {

	// Registers this session under the value in the shared map and sends a cookie lasting LONGTIME
	// seconds, with no domain or path set.
	catalystCookie = val;
	catalystCookieMap.put(val,this);
	putCookie(CATALYST_COOKIE_NAME,
		       val, null, null, LONGTIME);
    }

    public static UIsession getSessionByCatalystCookie(String val) {
	return (UIsession)catalystCookieMap.get(val);
    }

    public static String getDefaultServletPageDirectory() {
	return defaultServletPageDirectory;
    }

    public static void setDefaultServletPageDirectory(String defaultServletPageDirectory) {
	UIsession.defaultServletPageDirectory = defaultServletPageDirectory;
    }

    public com.galnozo.fpjava.DebugLogToken getDebugLogToken() {
	return dlt;
    }
    
    private void setHttpSessionId(String httpSessionId) {
	this.httpSessionId = httpSessionId;
    }
    
    public String getURL(){
	return getURL(false);
    }

    public String getURL(boolean https) {

	if (https) {
	    return "https://" + hostaddr + port 
		+ "/" + zone + "/" + alias;
	} else {
	    return "http://" + hostaddr + port 
		+ "/" + zone + "/" + alias;
	}
    }

    public String getWebSiteURL() {
	return getWebSiteURL(false);
    }

    public String getWebSiteURL(boolean https) {
	// Built once from the host address and the login type's relativeToRoot option, empty if
	// missing or if the lookup throws, and then cached; only the protocol changes between calls.
	if (webSiteURL == null) {
	    String relative = null;
	    try{
		relative = getUserOpt(getLoginType_rem(),
				      "relativeToRoot" ) ;
	    }catch(Exception e){ }
	      
	    if (relative == null) {
		relative = "";
	    }
	    webSiteURL = getHostAddress() + relative;
	}
	String protocol = "http://";
	if (https) {
	    protocol = "https://";
	}
	return protocol + webSiteURL;
    }
    
    public String getHttpSessionId() {
	return httpSessionId;
    }
    
    @Override
    public void insertJavaScriptFile(String string) throws RemoteException {
	if (jsFiles == null) {
	    jsFiles = new ArrayList();
	}
	// JavaScript files keep insertion order and skip duplicates; code and CSS go into hash sets,
	// so the getters return them in no defined order.
	if (jsFiles.contains(string)==false)
	    jsFiles.add(string);
    }

    @Override
    public void insertJavaScriptCode(String code) throws RemoteException {
	if (jsCode == null) {
	    jsCode = new HashSet();
	}
	jsCode.add(code);
    }

    @Override
    public void insertCssFile(String string) throws RemoteException {
    	if (cssFiles==null){
    		cssFiles=new HashSet();
    	}
    	cssFiles.add(string);
    	
    }

    public String[] getJavaScriptFiles(){
	if (jsFiles == null) {
	    return null;
	}
	// Copies into a fresh array; null rather than empty when nothing was ever inserted.
	String [] retval = new String [jsFiles.size()];
	Iterator it = jsFiles.iterator();
	for (int i = 0; i < retval.length; i++) {
	    retval[i] = (String)it.next();
	}
	return retval;
    }
    public String[] getCssFiles(){
    	if (cssFiles==null){
    		return null;
    	}
    	String [] retval=new String[cssFiles.size()];
    	Iterator it=cssFiles.iterator();
    	for (int i=0;i<retval.length;i++){
    		retval[i]=(String) it.next();
    	}
    	return retval;
    }


    public String[] getJavaScriptCode() {
	if (jsCode == null) {
	    return null;
	}
	String [] retval = new String [jsCode.size()];
	Iterator it = jsCode.iterator();
	for (int i = 0; i < retval.length; i++) {
	    retval[i] = (String)it.next();
	}
	return retval;
    }
    
    @Override
    public String getCurrentServletPageName(int type) throws RemoteException {
	return Httpdispobj.getCurrentServletPageName(type);
    }

    @Override
    public void resetServletPagesToDefault() throws RemoteException {
	Httpdispobj.resetServletPagesToDefault();
    }

    @Override
    public void incrementalHtmlPush(String s1) throws RemoteException {
    	// incrementalPW is set by initializeIncrementalPageWithVector, which has to run first;
    	// each line is flushed at once.
    	incrementalPW.println(s1);
    	incrementalPW.flush();
    }

    @Override
    public void initializeIncrementalPageWithVector() throws RemoteException {
	incrementalPW = servletHandler.prepareIncrementalPageWithVectorResult();
    }

    @Override
    public String getCurrentCommand() {
	return currentCommand;
    }

    public void setCurrentCommand(String currentCommand) {
	this.currentCommand = currentCommand;
    }

    public String[] deObfuscate(String[] parmNames) {
	// On a remote failure the failure is logged and the names are returned unchanged.
	try {
	    return myALfactory.deObfuscate_rem(parmNames);
	} catch (java.rmi.RemoteException remoteEx) {
	    dlh.reportException(dlt, remoteEx);
	}
	//  On error return original nameset.
	return parmNames;
    }

    /**
     * Returns the shared map itself, not a copy; writers synchronize on it.
     */
    public static java.util.Map getDispatchingDataCSV() {
	return dispatchingDataCSV;
    }

    @Override
    public void refreshHandlers() throws RemoteException {
	// Only raises the flag; whoever reads getRebuildHandlers acts on it.
	this.setRebuildHandlers(true);
    }

    public boolean getRebuildHandlers() {
	return rebuildHandlers;
    }

    public void setRebuildHandlers(boolean rebuildHandlers) {
	this.rebuildHandlers = rebuildHandlers;
    }

    public boolean signedOn() {
	// Asks the factory rather than the local signedon flag; false with no factory or on a remote
	// failure.
	if (myALfactory == null) {
	    return false;
	}
	try {
	    return myALfactory.signedOnREM();
	} catch (RemoteException ex) {
	    dlh.reportException(dlt, ex);
	}
	return false;
    }

    @Override
    public String [] getSupportedCommands() throws RemoteException {

	return servletHandler.getSupportedCommands();
    }
}
