/*
 * Serves a browser status UI and creates a UIsession per login, recording each in a static set and
 * updating static session counters. Session creation runs under one static lock, so doLogin and
 * createSession never build two sessions at once. Password login sets a cookie whose value is the
 * HTTP session id and records it in a static map with its login time; later requests are
 * authenticated by matching that value, and checkCookies drops entries older than an hour. A
 * static registry of extra logs is kept as parallel arrays, grown by one slot per new name. GET
 * and POST both log the caller and hand off to service with a flag telling them apart.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.al.systemClock;
import com.galnozo.fpjava.ui.UIsession;
import java.io.IOException;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UIservlet extends HttpServlet implements fpServlet, DebugLogContributor
	{
	/**
	 * Total sessions ever created; its current value becomes the number in each new session name,
	 * and createSession increments it afterwards.
	 */
	static int sessioncnt=0;
	/**
	 * Highest live-session count seen, taken from getCurrentSessionCount after each creation.
	 */
	static int sessionmax=0;
	/**
	 * Every UIsession built by createSession is added here; doLogin scans it for sessions to
	 * replace.
	 */
	private static Set<UIsession> currentSessions = new HashSet<UIsession>();
	static int sessioncnt_nl=0;
	static int sessionmax_nl=0;
	/**
	 * Starts high so the first session created lowers it to the real live count.
	 */
	static int sessionmin_nl=999999;
	/**
	 * Time the most recent session was created.
	 */
	static Date lastStart;

	String[] args;
	String userOptFile;
	
	DebugLogHandle dlh;
	DebugLogToken dlt;
	
	String hostname;

	
	String statusHostName;
	 
	boolean bOptionRelativePaths = false;

	String port;
	String zone = "servlet";
	String alias = "UIservlet";
	String statusPassWord = null;
	/**
	 * Static, so the protocol used by getHostPath is shared by all instances.
	 */
	static String sStatusProtocol = "http";


	String defaultType;
	Hashtable<String, String> defaultParms;
    /**
     * When false, the login cookie gets the Secure flag.
     */
    private boolean bAllowInsecureRequests = true;
	
	// Logs registered from outside through addRegisteredLog.
	private static String[] additionalLogs;
	/**
	 * The six additionalLog arrays are parallel: index i in each describes the same registered
	 * log.
	 */
	private static String[] additionalLogNames;
	private static String[][] additionalLogAvails;
	private static String[][] additionalLogLastUpdates;
	private static String[] additionalLogContentTypes;
    private static boolean[] additionalLogHeaders;
	
	private IPAddressValidater statusIPvalid = null;

	/**
	 * Guards session creation; doLogin and createSession both take it, and the lock is reentrant
	 * because doLogin calls createSession while holding it.
	 */
	private static Object UIServletLOCK = new Object();
    /**
     * Maps each issued auth cookie to its login time; lookups scan entries and compare cookie
     * values rather than using the key.
     */
    private static Map<Cookie, Date> mAuthenticatedCookies = new HashMap<Cookie, Date>();
    /**
     * Name of the cookie that carries the session id after a successful password login.
     */
    public String sAuthCookieName = "STATUS_SESSION_ID";

    public String getHostPath(boolean bIncludePort) {
    	if (bOptionRelativePaths) {
    		return "";
    	}
    	return sStatusProtocol + "://" + statusHostName + (bIncludePort ? getStatusPort() : "");
    }
    
	/**
	 * Cuts at the last dot only: "a.b.log" gives "a.b", "README" is returned unchanged and
	 * ".profile" gives "".
	 */
	static public String stripExtension(String filename) {
		int dotIndex = filename.lastIndexOf('.');
		if(dotIndex == -1)
			return filename;
		
		return filename.substring(0, dotIndex);
	}
	
	/**
	 * Registers a log with rolling on, no content type and no header flag.
	 */
	public static void addRegisteredLog(String filename, String name) {
		addRegisteredLog(filename, name, true, null, false);
	}
	
	public static void addRegisteredLog(String filename, String name, String ctype, boolean header) {
		addRegisteredLog(filename, name, true, ctype, header);
	}
	
	public static void addRegisteredLog(String filename, String name, boolean roll) {
		addRegisteredLog(filename, name, roll, null, false);
	}
	
	/**
	 * Grows each parallel array by one, copying the old slots, then fills the last slot. A
	 * repeated name is ignored, but the check only runs once at least one log exists. With roll
	 * on, saveLogs runs first and getAvailLogs then supplies two arrays: entry 0 is stored as the
	 * available list and entry 1 as the last-update list. With roll off, both lists are empty
	 * arrays, so later readers never see null there.
	 */
	public static void addRegisteredLog(String filename, String name, boolean roll, String contentType, boolean header) {
		String[] al;
		String[] aln;
		String[][] ala;
		String[][] alnu;
		String[] alct;
		boolean[] alhd;
		
		// The first registration takes the else branch and creates one-slot arrays.
		if(additionalLogs != null) {
			// skip the add if someone else tried to add with this name
			if(Arrays.asList(additionalLogNames).contains(name)) {
				return;
			}
			al = new String[additionalLogs.length + 1];
			aln = new String[additionalLogs.length + 1];
			ala = new String[additionalLogs.length + 1][];
			alnu = new String[additionalLogs.length + 1][];
			alct = new String[additionalLogs.length + 1];
	    	alhd = new boolean[additionalLogs.length + 1];
			
			for(int i=0; i<additionalLogs.length; i++) {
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
		else {
			additionalLogs = new String[1];
			additionalLogNames = new String[1];
			additionalLogAvails = new String[1][];
			additionalLogLastUpdates = new String[1][];
			additionalLogContentTypes = new String[1];
            additionalLogHeaders = new boolean[1];
		}
		
		// The last index is taken from additionalLogs, which the branch above has already
		// replaced.
		additionalLogs[additionalLogs.length-1] = filename;
		additionalLogNames[additionalLogs.length-1] = name;
		additionalLogContentTypes[additionalLogs.length-1] = contentType;
        additionalLogHeaders[additionalLogs.length-1] = header;
		
		if(roll) {
			saveLogs(filename);
			String[][] avail = getAvailLogs(filename, false);
			additionalLogAvails[additionalLogs.length-1] = avail[0];
            additionalLogLastUpdates[additionalLogs.length - 1] = avail[1];
		}
		else {
			additionalLogAvails[additionalLogs.length-1] = new String[0];
            additionalLogLastUpdates[additionalLogs.length - 1] = new String[0];
		}
	}

	/*============= Handle GET requests =============*/
	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws IOException
	{
		// The thread hash code tags the log line so that later lines written by the same request
		// thread can be matched to it.
		dlh.writeLog(0, dlt,
			Thread.currentThread().hashCode() + " HttpGet:" + getRemoteAddr(req));
		// false marks a GET; doPost passes true to the same service method.
		service(req, res, false);
	}

	private String getRemoteAddr(HttpServletRequest req)
	{
		String remoteIP = req.getRemoteAddr();
		if("127.0.0.1".equals(remoteIP)) {
			String xForwardedFor = req.getHeader("x-forwarded-for");
			if(xForwardedFor != null) {
				// the proxy in front appends the address it saw as the last entry
				String lastHop = xForwardedFor.substring(xForwardedFor.lastIndexOf(',') + 1).trim();
				if(!lastHop.isEmpty()) {
					remoteIP = lastHop;
				}
			}
		}
		return remoteIP;
	}

	/**
	 * Builds a fresh UIsession for a login request. It first ends same-suffix sessions from the
	 * same client, then ends and invalidates the request's current HttpSession. Any Throwable is
	 * reported, an error page "Signon Failed" is written, and null is returned.
	 */
	private UIsession doLogin(HttpServletRequest req, HttpServletResponse res, String logintype)
	{
		synchronized(UIServletLOCK){
            try {
                res.setContentType("text/html");
                dlh.writeLog(0, dlt, "Create new session type="+logintype);
                
                String remoteUser=req.getRemoteUser();
                dlh.writeLog(-1, dlt, "REMOTE_USER="+remoteUser);
                
                ArrayList<UIsession> dropList = null;
                
                String sessSuffix = "";
                // Only the first sessSuffix value counts; a missing parameter leaves the suffix
                // empty, and that skips the replacement scan.
                String[] sfx = req.getParameterValues("sessSuffix");
                if(sfx != null) {
                	sessSuffix = sfx[0];
                }
                
                if(!sessSuffix.equals("")) {
                	Iterator<UIsession> isess = currentSessions.iterator();
                	String s1 = ":" + getRemoteAddr(req) + sessSuffix;
                	while(isess.hasNext()) {
                		UIsession xsess = isess.next();
                		if(xsess.getname().endsWith(s1) && getRemoteAddr(req).equals(xsess.getruntimefield("REMOTE_IP"))) {
                			dlh.writeLog(3, dlt, 
                					"Terminate old Session with the same suffix : " +
                					xsess.getname());
                			if(dropList == null) {
                				dropList = new ArrayList<UIsession>();
                			}
                			dropList.add(xsess);
                		}
                	}
                }
                
                // Termination waits until the scan of currentSessions has finished, so the set is
                // not iterated while sessions are being ended.
                if(dropList != null) {
                	Iterator<UIsession> idrop = dropList.iterator();
                	while(idrop.hasNext()) {
                		UIsession xsess = idrop.next();
                		xsess.terminate();
                	}
                }
                
                
                
                String name = "session:" + sessioncnt + ":" + getRemoteAddr(req) + sessSuffix;
                HttpSession oldsess = null;
                oldsess = req.getSession(false);
                if(oldsess != null) {
                	Object o1 = oldsess.getAttribute("UIsession");
                	if (o1 != null) {
                		UIsession oldUIsess = (UIsession)o1;

                    	oldUIsess.terminate();
                	}
                    
                    
                    try {
                    	// invalidation failures are ignored
                    	dlh.writeLog(3, dlt,
                        	"Invalidating old Session : " + oldsess.getId());
                    	oldsess.invalidate();
                	}
                	catch(Exception e) {}
                }

                HttpSession newHttpSess = null;
                	// Creates the new HttpSession only after the old one has been invalidated, so
                	// the new UIsession is bound to a new session id.
                	newHttpSess = req.getSession(true);
                
                return createSession(req, res, newHttpSess, name, logintype, remoteUser);
            } catch(Throwable e) {
                reportException(e);
                error(res, "Signon Failed");
                return null;
            }
		}
	}
	
	/**
	 * Replaces any buffered output with a centred password form. The form posts command
	 * status.login.submit to hostpath/zone/alias; with relative paths and the defaults that is
	 * "/servlet/UIservlet".
	 */
	private void doCreateLogin (HttpServletRequest req, HttpServletResponse res) throws Exception{
    
        res.reset();
        res.setContentType("text/html");
        res.setStatus(200);
        PrintWriter response=res.getWriter();

        StringBuilder html=new StringBuilder();
        html.append("\n<div style='display:flex;height:100%;'>");
        html.append("\n  <div style='margin:auto'>");
        html.append("\n    <form class='login-form' method='POST' action='"+ getHostPath(true) + "/"+zone+"/"+alias+"'>");
        html.append("\n      <input type='hidden' name='command' value='status.login.submit'>");
        html.append("\n      <input class='login-password' name='login-password' type='password' autocomplete='password' placeholder='Password' autofocus>");
        html.append("\n    </form>");
        html.append("\n  </div>");
        html.append("\n</div>");
        html.append("");
        response.print(html.toString());
        
    }
    
    /**
     * Returns 0 after writing a redirect page on success and -1 on any rejection. Only POST with
     * form-urlencoded content is processed.
     */
    private int doSubmitLogin (HttpServletRequest req, HttpServletResponse res) throws Exception{
      
        dlh.writeLog(0, dlt, " Method: "+req.getMethod());   

        if (!req.getMethod().equals("POST"))
        {
            return -1;
        }
        dlh.writeLog(0, dlt, "Content: "+req.getContentType());   

        if (!req.getContentType().contains("application/x-www-form-urlencoded"))
        {
            return -1;
        }
        
        String password=req.getParameter("login-password");
        boolean bPasswordRight=false;
        // A non-empty password passes only if it equals the configured one, and is rejected when
        // none is configured. An empty or missing password passes only when no password is
        // configured.
        if(password!=null && !password.isEmpty()){
            if(statusPassWord==null)
                return -1;
            bPasswordRight=statusPassWord.equals(password);
        }else{
            if(statusPassWord!=null)
                return -1;
            bPasswordRight=true;
        }
        String extras = req.getParameter("login-extras");
        
        // A wrong password also removes the stored entry whose value matches the request's auth
        // cookie, so that browser must log in again.
        if(!bPasswordRight) {
        		dlh.writeLog(0, dlt, "Password wrong. Deauthenticating cookie");
                Cookie[] cCookies = req.getCookies();
                if(cCookies == null)
                        return -1;
                for(int i=0; i<cCookies.length;i++) {
                		dlh.writeLog(0, dlt, "Cookie: " + cCookies[i].getName()+ " -|- "+cCookies[i].getValue());
                        String sReqCookieName = cCookies[i].getName();
                        if(sReqCookieName != null && sReqCookieName.equals(sAuthCookieName)){
                                dlh.writeLog(0, dlt, "Checking session cookie: " + cCookies[i].getValue());
                                Set<Map.Entry<Cookie, Date>> sAuthCookies = mAuthenticatedCookies.entrySet();
                                Iterator<Map.Entry<Cookie, Date>> iAuthCookies = sAuthCookies.iterator();
                                while(iAuthCookies.hasNext()){
                                        Map.Entry<Cookie, Date> eAuthCookie = iAuthCookies.next();
                                        dlh.writeLog(0, dlt, "--against: "+eAuthCookie.getKey().getValue());
                                        if(cCookies[i].getValue().equals(eAuthCookie.getKey().getValue())){
                                                dlh.writeLog(0, dlt, "----Match. Removing this cookie.");
                                                iAuthCookies.remove();
                                                return -1;
                                        }
                                }
                        }
                }
                return -1;
        }else{
                // The cookie value is the HTTP session id, which is what isAuthenticatedByCookie
                // and doLogout later compare against.
                String sSessionId = req.getSession().getId();
                dlh.writeLog(0, dlt, sSessionId );
                
                res.reset();
                res.setContentType("text/html");
                res.setStatus(200);

                Cookie cSessionIdCookie = new Cookie(sAuthCookieName, sSessionId);
                
                // if a session is accessed with HTTPS, its session cookie should have the Secure flag
                // to protect from sniffing
                if(!bAllowInsecureRequests){
                        cSessionIdCookie.setSecure(true);
                }
                
                // the cookie is scoped to the servlet zone
                cSessionIdCookie.setPath("/"+zone);
                // One hour, the same window checkCookies uses when it prunes the server-side
                // entries.
                cSessionIdCookie.setMaxAge(3600);
                res.addCookie(cSessionIdCookie);
                // The login time stored here is what checkCookies compares against its one-hour
                // cutoff.
                mAuthenticatedCookies.put(cSessionIdCookie, new Date());

                PrintWriter response=res.getWriter();

                StringBuilder html=new StringBuilder();
                html.append("\n  <script>window.location.replace('?command=status");
                // login-extras is appended as further query text after command=status, so "page=2"
                // gives "?command=status&page=2".
                if(extras != null && !extras.isEmpty()){
                        html.append("&");
                        // escaped for the JavaScript string literal
                        html.append(extras.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3C"));
                }
                html.append("');</script>");

                response.print(html.toString());
                return 0;
        }
        
    }
    
    /**
     * For each auth cookie in the request, removes the first stored entry with the same value,
     * then writes a page that returns to ?command=status after 1000 ms. A request with no cookies
     * returns before anything is written.
     */
    private void doLogout (HttpServletRequest req, HttpServletResponse res) throws Exception{
        
        Cookie[] cCookies = req.getCookies();
        if(cCookies == null)
            return;
        for(int i=0; i<cCookies.length;i++){
            dlh.writeLog(0, dlt, "Cookie: " + cCookies[i].getName()+ " -|- "+cCookies[i].getValue());
            String sReqCookieName = cCookies[i].getName();
            if(sReqCookieName != null && sReqCookieName.equals(sAuthCookieName)){
                dlh.writeLog(0, dlt, "Checking session cookie: " + cCookies[i].getValue());
                Set<Map.Entry<Cookie, Date>> sAuthCookies = mAuthenticatedCookies.entrySet();
                Iterator<Map.Entry<Cookie, Date>> iAuthCookies = sAuthCookies.iterator();
                while(iAuthCookies.hasNext()){
                    Map.Entry<Cookie, Date> eAuthCookie = iAuthCookies.next();
                    dlh.writeLog(0, dlt, "--against: "+eAuthCookie.getKey().getValue());
                    if(cCookies[i].getValue().equals(eAuthCookie.getKey().getValue())){
                            dlh.writeLog(0, dlt, "----Match. Removing this cookie.");
                        iAuthCookies.remove();
                        break;
                    }
                }
            }
        }
        
        res.reset();
        res.setContentType("text/html");
        res.setStatus(200);
        PrintWriter response=res.getWriter();
        
        	StringBuilder html=new StringBuilder();
        	html.append("<h2>Logged out</h2>");
        	html.append("<script>setTimeout(()=> {window.location='?command=status';}, 1000)</script>");
        	
        	response.write(html.toString());
    }
    
    /**
     * Checks in order: the address validator, if one is set, must accept the caller. With no
     * password configured the answer is then true. Otherwise some request cookie named
     * sAuthCookieName must carry a value equal to a stored cookie's value.
     */
    private boolean isAuthenticatedByCookie(HttpServletRequest req){
            if(statusIPvalid != null && !statusIPvalid.checkAddress(getRemoteAddr(req)))
                    return false;
            if(req == null){
                    dlh.writeLog(0, dlt, "Request is null. Authentication by cookie failed");
                    return false;
            }
            if(statusPassWord == null)
                    return true; //Password is not required
            Cookie[] cCookies = req.getCookies();
            if(cCookies == null){
                    dlh.writeLog(0, dlt, "No cookies passed in. Authentication by cookie failed");
                    return false; // No Cookies in the request
            }
            for(int i=0; i<cCookies.length;i++){
            	dlh.writeLog(0, dlt, "Req Cookie: " + cCookies[i].getName()+ " -|- "+cCookies[i].getValue());
                    String sReqCookieName = cCookies[i].getName();
                    if(sReqCookieName != null && sReqCookieName.equals(sAuthCookieName)){
                            dlh.writeLog(0, dlt, "-- Match!!");
                            dlh.writeLog(0, dlt, "Checking Req session id " + cCookies[i].getValue());
                            Set<Map.Entry<Cookie, Date>> sAuthCookies = mAuthenticatedCookies.entrySet();
                            Iterator<Map.Entry<Cookie, Date>> iAuthCookies = sAuthCookies.iterator();
                            while(iAuthCookies.hasNext()){
                                    Map.Entry<Cookie, Date> eAuthCookie = iAuthCookies.next();
                                    dlh.writeLog(0, dlt, "-- Against: "+eAuthCookie.getKey().getValue());
                                    if(cCookies[i].getValue().equals(eAuthCookie.getKey().getValue())){
                                            dlh.writeLog(0, dlt, "---- Match!!");
                                            return true;
                                    }
                            }
                    }
            }
            return false; // No matching sessionID Cookie found
    }


	/**
	 * Builds a session with no request, response or HttpSession, named "jcron:" plus the current
	 * count. It uses the default login type and the remote user "local-jcron", and calls startup
	 * before returning it.
	 */
	public UIsession createNonBrowserSession() throws RemoteException
		{
		String name = "jcron:"+ sessioncnt;
		UIsession retval=createSession(null, null, null, name, defaultType, "local-jcron");
		retval.startup();

		return retval;		
		}
	
	/**
	 * Null req and newHttpSess come from createNonBrowserSession; both null checks then skip all
	 * request-derived fields. Browser sessions get SESSION_ID, REMOTE_IP, REMOTE_HOST, PROTOCOL
	 * and, when present, REMOTE_USER and USER_AGENT runtime fields.
	 */
	private UIsession createSession(HttpServletRequest req, HttpServletResponse res, 
			HttpSession newHttpSess,
			String name, String logintype, String remoteUser) 
	throws RemoteException
		{
		UIsession newsess=null;
		synchronized(UIServletLOCK){
			newsess= new UIsession(args, this, req, res, newHttpSess, name, logintype, defaultParms, userOptFile, hostname, port, zone, alias,
					bOptionRelativePaths, dlh.getDebugLog().getLogName());
			dlh.writeLog(3, dlt,
				"New Session : " + newsess.getname() + " created");
			currentSessions.add(newsess);
			if(req != null) {
				dlh.writeLog(3, dlt,
					getRemoteAddr(req)+ " New Session : " + newHttpSess.getId());
			}

			if(newHttpSess != null) {
				// Storing the UIsession on the HttpSession lets a later doLogin find and terminate
				// it.
				newHttpSess.setAttribute("UIsession", newsess);
				newsess.setruntimefield("SESSION_ID", newHttpSess.getId());
				newsess.setruntimefield("REMOTE_IP", getRemoteAddr(req));
				newsess.setruntimefield("REMOTE_HOST", req.getRemoteHost());
				newsess.setruntimefield("PROTOCOL", req.getProtocol());
				if(remoteUser != null) {
					newsess.setruntimefield("REMOTE_USER", remoteUser);
				}

				// Tries the USER_AGENT header name first and falls back to user-agent.
				String sAgentString = req.getHeader("USER_AGENT");
				if(sAgentString == null){
					sAgentString = req.getHeader("user-agent");
				}
				if(sAgentString != null) {
					newsess.setruntimefield("USER_AGENT", sAgentString);
					newsess.getDebugLogHandle()
						.writeLog(-2,
						newsess.getDebugLogToken(),
						"User-Agent string: "+sAgentString);
				}
				}
			// The _nl counters move alongside the totals but are kept separately, and the min is
			// only lowered here, never raised.
			sessioncnt++;
			sessioncnt_nl++;
			// Taken after the new session was added to the set, so it already counts that session.
			int cursess=getCurrentSessionCount();
			if (cursess > sessionmax) sessionmax=cursess;
			if (cursess > sessionmax_nl) sessionmax_nl=cursess;
			if (cursess < sessionmin_nl) sessionmin_nl=cursess;
			lastStart = new Date();
			}
		return newsess;			
		}
	 
	// Reports through the debug log when it exists, otherwise to the console
	private void reportException(Throwable e)
		{
        if(dlh != null) {
            dlh.reportException(dlt,e);
        }

        else {
            // Without a debug log, the timestamped message and stack trace go to both standard
            // output and standard error.
            String stamp = 
                systemClock.dateFormatted() + " " +
                systemClock.longTime() + " | " +
                e.toString();
            System.out.println(stamp + " " + e.toString());
            e.printStackTrace(System.out);
            System.err.println(stamp + " " + e.toString());
            e.printStackTrace();
            }
        }

	/*============= Handle POST requests =============*/
	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws IOException
	{
		dlh.writeLog(0, dlt,
			Thread.currentThread().hashCode() + " HttpPost:" + getRemoteAddr(req));
		// true marks a POST for the shared service method.
		service(req, res, true);
	}
    
    /**
     * Removes stored auth cookies whose login time is more than an hour before now. The cutoff
     * comes from one hour subtracted on a lenient calendar, so at 14:30 an entry from 13:10 goes
     * and one from 13:45 stays. At 00:20 the cutoff rolls back to 23:20 of the previous day.
     */
    private void checkCookies(){
            
        Calendar now = new GregorianCalendar();
        now.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY)-1);
        dlh.writeLog(0, dlt, "Cookies created after "+now.getTime().toString()+" need to be invalidated");
        Set<Map.Entry<Cookie, Date>> esCookies = mAuthenticatedCookies.entrySet();
        Iterator<Map.Entry<Cookie, Date>> iCookies = esCookies.iterator();
        while(iCookies.hasNext()){
            Map.Entry<Cookie, Date> eCookie = iCookies.next();
            dlh.writeLog(0, dlt, "Cookie: "+eCookie.getKey()+" ; Timestamp: "+eCookie.getValue().toString());
            if(eCookie.getValue().before(now.getTime())){
                dlh.writeLog(0, dlt, "Removing cookie");
                iCookies.remove();
            }
        }
    }
    
	
	}
