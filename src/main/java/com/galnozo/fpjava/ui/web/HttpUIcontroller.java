/*
 * Builds the HTML pages that a servlet-backed UI session sends to the browser, and hands each HTTP
 * request between the request thread and the session thread. Page templates for each status are
 * read from files and split at a servlet-area marker into a header and a trailer; named region
 * tags in them become marker entries. startHTML writes the header, queued messages, scripts and an
 * optional form, the caller writes the body, and endHTML writes the trailer, closes the writer and
 * releases the request. Regions, tag hooks and message and script lines are filled in while the
 * stored templates are rendered, and absolute links to this host can be rewritten to https.
 * resetHttp attaches a request and clearHttp detaches it, and waitHttp polls the hasRequest flag
 * they set, enforcing the idle timeout and logging long blocks.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.ui.Renderable;
import com.galnozo.fpjava.ui.UIcontroller;
import com.galnozo.fpjava.ui.UIsession;
import com.galnozo.fpjava.ui.fpTimeOutException;
import com.galnozo.fpjava.util.ThreadWatcher;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpUIcontroller extends UIcontroller 
{
  HttpServletRequest request;
  HttpServletResponse response;
  String hostaddr;
  String remoteaddr;
  String port;
  String zone;
  String alias;
  boolean hasRequest;
  Hashtable hashcontrols;
  String command;
  htmlFilter htmlFormater;
  private Object lock = new Object();

  
  
  public Object getLock()
  {
      return lock;
  }
  private boolean sessionUrlFilterInitiated =  false;
  private boolean useStdHtmlFilter = false;
  private boolean stdHtmlFilterInit = false;
  
  public static final int HTTP_LOGGING_IN = 0;
  public static final int HTTP_LOGGED_IN  = 1;
  public static final int HTTP_NO_ACTIVITY = 2;
  public static final int HTTP_TERMINATED = 3;
  public static final int HTTP_DENIED     = 4;
  
  private static final String REQUEST_THREAD = "Request-Thread";
  private static final String SESSION_THREAD = "session-Thread";
    
    
    /**
     * Template option keys, indexed by the HTTP_* status constants; initHTML builds lookup keys
     * such as "SYSTEM/<login type>" from them, so their order must match the constants.
     */
    private static String[] htmlid = new String[] {
            "LOGIN"  , 
            "SYSTEM" , 
            "NOACT"  , 
            "TERM" , 
            "DENIED" 
        };
    
  /**
   * Current page status, one of the HTTP_* constants; once it is HTTP_TERMINATED, setStatus
   * refuses any other value.
   */
  private int HttpStatus;
  /**
   * Default idle timeout in seconds, copied into each new controller's timeout field by the
   * constructor.
   */
  private static int TIMEOUT = 1800;
  private int timeout = -1;
  private Vector messagelines;
  private Vector javaScriptLines;
  /**
   * These per-status arrays have five slots, indexed by the HTTP_* constants: whether a template
   * loaded, its header and trailer lines, whether loading was tried, and the file name used.
   */
  private boolean[] htmlloaded;
  private Vector[]  htmlheader;
  private Vector[]  htmltrailer;
  private boolean[] htmlinit;
  private String[] htmlFileName;
  private String page_id;
  private int pagenum = 0;
  private boolean ssl = false;
  private boolean sslOnly = false;
  private boolean sslChecked;
  /**
   * Per-status flag set while parsing when the template contains a MESSAGES region; when it is
   * set, messages are written at that region instead of straight after the header.
   */
  private boolean[] messageZone;
  private boolean stackRequests; 

  public boolean isStackRequests() 
  {
      return stackRequests;
  }

  private Hashtable regions = null;
  private Hashtable persistentRegions = null;

  /**
   * Marker that parsing puts in front of an upper-cased region name, so that a template entry
   * "^~^REGION^~^SIDEBAR" stands for the sidebar region when the page is rendered.
   */
  private static final String regionPrefix = "^~^REGION^~^";
  private URLEncodingFilter encodingFilter;
  private String name;

  public HttpUIcontroller(UIsession sess, String nm, boolean stack) 
  {
      this(sess, null, null, nm, stack);
  }
  
  
  public HttpUIcontroller(UIsession sess, HttpServletRequest req, HttpServletResponse res, String nm, boolean stack)
  {
	  super(sess);
          name = nm;
          stackRequests = true;
          
	  // The field initializer has just set timeout to -1, so this always takes the static default,
	  // and setDefaultTimeOut only affects controllers built after it is called.
	  if (timeout == -1)
	    timeout = TIMEOUT;

	  htmlheader = new Vector[5];
	  htmltrailer = new Vector[5];
	  htmlinit = new boolean[5];
	  htmlloaded = new boolean[5];
          
	  messageZone = new boolean[5];
	  htmlFileName = new String[5];
	  htmlinit[0] = false;
	  htmlinit[1] = false;
	  htmlinit[2] = false;
	  htmlinit[3] = false;
          htmlinit[4] = false;
	  htmlloaded[0] = false;
	  htmlloaded[1] = false;
	  htmlloaded[2] = false;
	  htmlloaded[3] = false;
          htmlloaded[4] = false;
	  // With a request, the controller starts out holding it; without one it is not primary, and
	  // waitHttp then neither tracks idle time nor times the session out.
	  if (req != null) {
	    request  = req;
	    response = res;
	    hasRequest = true;
	    remoteaddr = req.getRemoteAddr();
	  }
          else 
          {
            primary = false;
      	  }
          
        // Host, port, zone and alias are copied from the session once here and are later joined
        // into the form action URL in startHTML.
        hostaddr = session.getHostAddress();
        port     = session.getPort();
        zone = session.getZone();
        alias = session.getAlias();
        
        // The session's URL-encoding filter becomes the first filter in the chain, so it runs on
        // every template and region loaded later.
        if (session.encodingURLs())
        {
            encodingFilter = session.getEncodingFilter();
            addHtmlFilter(encodingFilter);
        }
  }
  
  
  /**
   * Loads the same file at once as the template for the logged-in, no-activity and logging-in
   * states; the terminated and denied templates are left as they are.
   */
  public void setCurrentHtmlPage(String pg)
  {
    initHTML(HTTP_LOGGED_IN, pg);
    initHTML(HTTP_NO_ACTIVITY, pg);
    initHTML(HTTP_LOGGING_IN, pg);
  }
  
  public void setCurrentHtmlPage(int type, String pg)
  {
    initHTML(type,pg);  
  }
  /**
   * Get (read) the HTML template for the logged-in state.
   */
  public Vector[] getHTML()
  {
    return getHTML(HTTP_LOGGED_IN);
  }

  /**
   * Get (read) the HTML corresponding to a given state.
   */
  public Vector[] getHTML(int idx)
  {
    // A template is loaded on first use; the arrays returned are the controller's own header and
    // trailer vectors, so changes made to them affect later pages.
    if (!htmlinit[idx])
      initHTML(idx);

    Vector[] retval = new Vector[2];
    retval[0] = htmlheader[idx];
    retval[1] = htmltrailer[idx];
    return retval;
  }
  
  private void initHTML(int idx)
  {
    initHTML(idx,null);
  }

  /**
   * Marked as tried before loading, so a failed load is not retried by getHTML or startHTML until
   * resetServletPagesToDefault clears the flag.
   */
  private void initHTML(int idx, String htmlfile)
  {
    dlh.writeLog(-1, dlt, "initHTML");
    htmlinit[idx] =  true;
    
    boolean trailer = false;
    String path = "";
    
    try
    {
    	// The directory prefix is decided before the configuration lookup, so a configured name is
    	// always resolved under the servlet page directory; only a name passed in with a slash or
    	// backslash is used as given.
    	if (htmlfile == null || ((htmlfile.indexOf("/") == -1) && (htmlfile.indexOf("\\") == -1)))
    	{
            path = session.getServletPageDirectory() + "/";
    	}
    	// Lookup goes from most to least specific in the HTML option section: for the logged-in
    	// slot it tries "SYSTEM/<login type>", then "SYSTEM/<html suffix>", then plain "SYSTEM".
    	if (htmlfile == null)
            htmlfile = session.getUserOpt(htmlid[idx] + "/" + session.getLoginType(), "HTML");  
    	if (htmlfile == null)
            htmlfile = session.getUserOpt(htmlid[idx] + "/" + session.getHtmlSuffix(), "HTML");     
    	if (htmlfile == null)
            htmlfile = session.getUserOpt(htmlid[idx], "HTML");     
        dlh.writeLog(-1, dlt, "Setting " + htmlid[idx] + " HTML file to [" + htmlfile + "][" + path + htmlfile + "]");
        if (htmlfile != null) 
        {
            // Template files are decoded as Cp1252 whatever the platform's default charset is.
            InputStreamReader isr = new InputStreamReader(new FileInputStream(path + htmlfile), "Cp1252");
            BufferedReader htmlin = new BufferedReader(isr);
            htmlheader[idx]  = new Vector();
            htmltrailer[idx] = new Vector();
            trailer = false;
            // Returns true only if a split marker was found; the messageZone slot for this status
            // is set if a MESSAGES region appears.
            trailer = parseForServletArea(htmlin, htmlheader[idx], htmltrailer[idx], messageZone, idx, true);

            if (trailer) 
            { 
                dlh.writeLog(-1, dlt, "Servlet Page Parse Successful");
            }
            else 
            {
                dlh.writeLog(-3, dlt, "Servlet Page Parse FAILED [" + htmlfile + "][" + path + htmlfile  + "]");
            }

            // Filters run once here, when the template is loaded, not on each request, so a filter
            // added later does not reach templates that are already loaded.
            if (htmlFormater != null)
            {
                    htmlheader[idx] = htmlFormater.filter(htmlheader[idx]);
                    htmltrailer[idx] = htmlFormater.filter(htmltrailer[idx]);
            }
            
            htmlin.close();
            htmlFileName[idx] = htmlfile;
        }
    } 
    catch (Exception e) 
    {
        dlh.writeLog(-3, dlt, "Exception loading HTML file [" + path + htmlfile + "] " + e.toString()); 
        session.reportException(e);
        trailer = false;
    }
    if (trailer) 
    {
    	htmlloaded[idx] = true;
    }
    else 
    {
    	dlh.writeLog(-3, dlt, "Load HTML Failed");
    	// A failed non-system page falls back to the logged-in template, loading it first if
    	// needed; the slots then share the same vectors. The recursive call always passes
    	// HTTP_LOGGED_IN, so it cannot recurse again.
    	if (idx != HTTP_LOGGED_IN)
    	{
            if (!htmlloaded[HTTP_LOGGED_IN])
            {
    		initHTML(HTTP_LOGGED_IN);
            }
            if (htmlloaded[HTTP_LOGGED_IN])
            {
                htmlloaded[idx]  = true;
                messageZone[idx] = messageZone[HTTP_LOGGED_IN];
                htmlheader[idx]  = htmlheader[HTTP_LOGGED_IN];
        	htmltrailer[idx] = htmltrailer[HTTP_LOGGED_IN];
        	htmlFileName[idx] = htmlFileName[HTTP_LOGGED_IN];
        	dlh.writeLog(-3, dlt, "Will use System HTML"); 
            }
    	}
    }
  }

  /**
   * Return the name of the current controller page.  This is intended for debugging
   * applications to see if the controller is on the proper page.  It should not be
   * used for screen flow.
   */
  public String getCurrentServletPageName(int type)
  {
      // If no file was found and there was no fallback, the name stays null and each call tries to
      // load again.
      if (htmlFileName[type] == null)
      {
          initHTML(type);
      }
      return htmlFileName[type];
  }
  
  /**
   * Reset the Servlet pages such that the default configurations
   * (as defined by UIcontroler config) will be used.
   */
  public void resetServletPagesToDefault()
  {
	  for (int i = 0; i < 4; i++)
	  {
		  htmlinit[i]       = false;
		  htmlloaded[i]     = false;
		  htmlFileName[i]   = null;
	  }
  }
  public static boolean parseForServletArea(BufferedReader htmlin, Vector hdr, Vector tlr, boolean addStandardRegions) 
	throws IOException
  {
      return parseForServletArea(htmlin, hdr, tlr, null, 0, addStandardRegions);
  }

  /**
   * Splits a template into header and trailer at the first line containing SERVLETAREA or </BODY>
   * (any case). Each other line is passed through insertHtml, which turns region tags into
   * markers. msgFound may be null when the caller does not need the MESSAGES flag.
   */
  public static boolean parseForServletArea(BufferedReader htmlin, Vector hdr, Vector tlr, boolean[] msgFound, int msgIndex, boolean addStandardRegions) 
	throws IOException
  {
    boolean trailer = false;

    while (true) 
    {
      String line = htmlin.readLine();
      if (line == null)
	break;
      String capLine = line.toUpperCase();

      // Once the split has happened, later SERVLETAREA or </BODY> lines are copied to the trailer
      // as ordinary lines.
      if (trailer) 
      {
    	  insertHtml(tlr, line, msgFound, msgIndex, addStandardRegions);
      }
      else if (capLine.indexOf("SERVLETAREA") != -1) 
      {
	// The 11 characters of the marker itself are dropped: "<p>SERVLETAREA</p>" gives header "<p>"
	// and trailer "</p>".
	int index = capLine.indexOf("SERVLETAREA");
	hdr.addElement(line.substring(0,index));
	tlr.addElement(line.substring(index + 11, line.length()));
	trailer = true;
      }
      else if (capLine.indexOf("</BODY>") != -1) 
      {
          int index = capLine.indexOf("</BODY");
          hdr.addElement(line.substring(0,index));
          tlr.addElement(line.substring(index));
          trailer = true;
      }
      else
      {
    	  insertHtml(hdr, line, msgFound, msgIndex, addStandardRegions);
      }
    }

    return trailer;
  }

    /**
     * Appends one template line to a vector, turning the first servletRegion tag on the line into
     * a marker entry, with the text before and after it kept as separate plain entries.
     */
    private static void insertHtml(Vector html, String line, boolean[] msgFound, int msgIndex, boolean addStandardRegions) 
    {
    	String CAP = line.toUpperCase();
		
		if (addStandardRegions)
		{
			// After <HEAD>, marker entries for script and stylesheet includes are inserted; the
			// rest of the line is added as-is, without looking for region tags.
			int headEnd = CAP.indexOf("<HEAD>"); 
			if (headEnd != -1)
			{
				html.addElement(line.substring(0, headEnd + 6));
				html.addElement(regionPrefix + "~~JSINCLUDES~~");
				html.addElement(regionPrefix + "~~CSSINCLUDES~~");
				if (line.length() > headEnd + 6)
				{
					html.addElement(line.substring(headEnd + 6));
				}
				
				return;
			}
		}
		
		if (CAP.indexOf("<SERVLETREGION ") == -1)
		{
			html.addElement(line);
			return;
		}
		// Example: `<td><servletRegion name="sidebar"></td>` becomes "<td>", the marker for
		// SIDEBAR, and "</td>". Any other attributes of the tag are dropped.
		int regionStart = CAP.indexOf("<SERVLETREGION ");
		int nameStart = CAP.indexOf("NAME=\"", regionStart);
		if (nameStart == -1)
		{
			html.addElement(line);
			return;
		}
		int nameEnd = CAP.indexOf("\"",nameStart + 6);
		if (nameEnd == -1)
		{
			html.addElement(line);
			return;
		} 
		int regionEnd = CAP.indexOf(">", nameEnd);
		if (regionStart != 0)
		{
			html.addElement(line.substring(0,regionStart));
		}
		
		String name = line.substring(nameStart + 6, nameEnd).toUpperCase();
		html.addElement(regionPrefix + name);
		// The name was upper-cased above, so name="messages" in any case flags the message zone.
		if (msgFound != null && name.equals("MESSAGES"))
		{
			msgFound[msgIndex] = true;
		}
		
		if (regionEnd != line.length() -1)
		{
			html.addElement(line.substring(regionEnd + 1, line.length()));
		}
		
  }

  /**
   * Set the value of the "Status" variable.
   */
  public void setStatus(int nstat) 
  {
    // Termination is one-way: once terminated, only another terminate request is accepted, so a
    // late status update cannot bring a finished session back.
    if ((HttpStatus == HTTP_TERMINATED) && (nstat != HTTP_TERMINATED)) 
    {
      dlh.writeLog(1, dlt, "Blocked httpStatus change - session was terminated, requested stat was : " + nstat);
      return;
    } 
    dlh.writeLog(1, dlt, "httpStatus changed to " + nstat);
    HttpStatus = nstat;
  }

  /**
   * Get the HTTP status of this session - one of: HTTP_LOGGING_IN,
   * HTTP_LOGGED_IN, HTTP_NO_ACTIVITY, HTTP_TERMINATED.
   */
  public int getStatus() 
  {
    return HttpStatus;
  }

  /**
   * This method assembles the HTML template, adds any messages, and sends the page 
   * to the client.
   */
  public void outputHTML(boolean noAct) 
  {
      outputHTML(false, noAct);
  }
  
  /**
   * Writes a full page with no body of its own: template header, scripts, messages and trailer.
   * endHTML closes the writer and releases the request, so nothing more can be written for this
   * request.
   */
  public void outputHTML(boolean noCache,boolean noAct) 
  {
    dlh.writeLog(-1, dlt, "outputHTML<" + HttpStatus + ">");
    HttpServletResponse resp = getHttpResponse();
    
    if (noCache)
    {
        resp.setDateHeader("Expires", 0);
        
        resp.setHeader("Cache-Control", "no-store, no-cache, post-check=0, pre-check=0");
        resp.setHeader("Pragma", "no-cache");
        dlh.writeLog(-1, dlt, "noCache set");
    }
    PrintWriter out = null;
    try 
    {
        out = resp.getWriter();
    }
    catch (IOException e)
    {
    	dlh.reportException(dlt, e);
        session.terminate();
    }
    // The template chosen depends on HttpStatus and noAct; no form is opened, so endHTML is told
    // not to close one.
    startHTML(out, /* insertPage = */ true, /* insertForm = */false,noAct, false,null);
    endHTML(out, /* insertForm = */ false,noAct,null);
  }
  
  public void outputHTML(Vector html)
  {
    dlh.writeLog(-1, dlt, "outputHTML<" + HttpStatus + ">");
    HttpServletResponse resp = getHttpResponse();
    
    PrintWriter out = null;
    try 
    {
    	out = resp.getWriter();
    } catch (IOException e) {
    	dlh.reportException(dlt, e);
    	session.terminate();
    }
    
    // Each element is printed on a line of its own: a String as-is, a Renderable through toHtml;
    // any other type throws, even after earlier lines have been written. Region markers and SSL
    // rewriting are not applied here.
    Enumeration lines = html.elements();
    String line;
    while (lines.hasMoreElements()) 
    {

    	Object element = lines.nextElement();
    	if (element instanceof String)
    	{
    		line= (String) element;
    		out.println(line);
    	}
    	else if (element instanceof Renderable)
    	{
    		Renderable r = (Renderable) element;
    		out.println(r.toHtml());
    	} 
    	else 
    	{
    		throw new IllegalArgumentException("Html vector cannot hold " + element.getClass().getName() + " objects, String and Renderable are the only types permitted.");
    	}
    }
    out.flush();
    out.close();

    // Releasing the request here, as endHTML does, sets hasRequest false, which ends a
    // waitHttp(false) in another thread.
    clearHttp();
  }

  /**
   * Fetch the "command" field. Clears the command field everytime
   * its executed
   */
  public String getCmd() 
  {
    // The command is read once: a second call returns null until a new command is stored.
    String tmp = command;
    clearCmd();
    return tmp;
  }

  /**
   * Clears the stored command field
   */
  public void clearCmd() 
  {
    command = null;
  }

  /**
   * Return a reference to the current javax.servlet.http.HttpServletRequest object.
   */
  public HttpServletRequest getHttpRequest() 
  {
    return request;
  }

  /**
   * Return a reference to the current javax.servlet.http.HttpServletResponse object.
   */
  public HttpServletResponse getHttpResponse() 
  {
    return response;
  }

  /**
   * Returns the Id of the page that was sent to the client.
   */
  public String getLastPage() {
    return page_id;
  }

  /**
   * Resets the httpUIcontroller with the following Http data
   * structures: request and response. This is used when resetting 
   * to reuse a session.
   */
  public synchronized void resetHttp(HttpServletRequest req, HttpServletResponse res) throws fpException, fpTimeOutException 
  {
    // Attaching a request sets hasRequest true, which ends a waitHttp(true) wait; synchronized so
    // that two requests cannot interleave their field updates.
    dlh.writeLog(0, dlt, "resetHttp");
    request = req;
    response = res;

    // Message and script lines last for one request cycle and are dropped when the next request is
    // attached.
    messagelines = null;
    javaScriptLines = null;
    hasRequest = true;
  }
  /**
   * Clears the request and response data
   */
  public void clearHttp() 
  {
    // Only the per-request regions are dropped; persistent regions stay for later pages. The ssl
    // flag is reset for each request unless the session is SSL-only.
    dlh.writeLog(0, dlt, "clearHttp");
    request = null;
    response = null;
    hasRequest = false;
    regions = null;
    if (!sslOnly)
        ssl = false;
  }

  /**
   * Begins the HTML page.  includes the HTML and BODY tags - in addition,
   * optionally opens the form posting back to this session.
   * If the insertPage parameter is true, an HTML template handed to the
   * fpJAVA session is inserted into this page.  startHTML() also inserts
   * the messagelines specified with the addmessageline() call.
   */
  public void startHTML(PrintWriter wrt, boolean insertPage, boolean insertForm, boolean noAct, boolean accessDenied,Vector startHTML)
  {
    dlh.writeLog(0, dlt, "startHTML");
    boolean headerDone = false;
    dlh.writeLog(0, dlt, "insert page=" + insertPage + " HttpStatus = " + HttpStatus);
    // Page choice: the current status, except that a logged-in session uses the no-activity
    // template when noAct is set and the denied template when accessDenied is set; denied wins if
    // both are set.
    int pg = HttpStatus; 
    if (insertPage) {
        if (startHTML != null)
        {
            dlh.writeLog(-1,dlt, " Using html from handler");
            insertHtml(startHTML,wrt);
            headerDone = true;
        }
        else 
        {
            if (( noAct) && HttpStatus == HTTP_LOGGED_IN)
                pg = HTTP_NO_ACTIVITY;
            if (( accessDenied) && HttpStatus == HTTP_LOGGED_IN)
                pg = HTTP_DENIED;
            if (!htmlinit[pg])
              initHTML(pg);
            if (htmlloaded[pg]) 
            {
              dlh.writeLog(-1,dlt, " Using html from servletpage [" + htmlid[pg] + "][" + htmlFileName[pg] + "]");
              insertHtml(htmlheader[pg],wrt);
              headerDone = true;
            }
        }
    }
    // With no handler HTML and no loaded template, a minimal HTML 3.2 head with no-cache meta tags
    // and an open BODY is written instead.
    if (!headerDone)
    {
        wrt.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2//EN\">");
        wrt.println("<HTML>");
        wrt.println("<HEAD>");
        wrt.println("<META NAME=\"Subject, Example Software Group\" Content=\"fpjava\">");
        wrt.println("<META HTTP-EQUIV=\"CACHE-CONTROL\" CONTENT=\"NO-CACHE\">");
        wrt.println("<META http-equiv=\"Pragma\" content=\"no-cache\">");
        wrt.println("<TITLE>untitled</TITLE>");
        wrt.println("</HEAD>");
        wrt.println("<BODY>");
    }
    
    if (javaScriptLines != null) {
      Enumeration js = javaScriptLines.elements();
      wrt.println("<SCRIPT language=\"JavaScript\">");
      while (js.hasMoreElements()) {
	    String sline = (String) js.nextElement();
	    wrt.println(sline);
      }
      wrt.println("</SCRIPT>");
    }
    
    // Messages go straight after the header and scripts unless the chosen template has a MESSAGES
    // region, where insertHtml writes them instead. pg is the status here even when handler HTML
    // was passed in.
    if (!messageZone[pg]) 
    { 
      insertMessages(wrt);
    }
    
    if (insertForm) {  
    String protocol = "http";
    // https is used only for the default port (empty port string); with an explicit port the form
    // posts over http even in SSL mode.
    if (getSsl()  && port.equals("")) 
    {
    	protocol = "https";
    }
    // The form posts to host+port/zone/alias and carries the session name and a page id, recorded
    // as "page" plus pagenum, for example "page0", and returned by getLastPage.
    wrt.println("<form action=\"" + protocol + "://" +  hostaddr + port + "/" + zone + "/" + alias + "\" method=\"post\" name=\"UIservletForm\">");
    wrt.println("<input type=\"hidden\" name=\"session\" value=\"" + session.getname() + "\">");
    page_id = "page" + pagenum;
    wrt.println("<input type=\"hidden\" name=\"pageid\" value=\"" + page_id + "\">");
    }
  }
  
  
  
  private void insertMessages(PrintWriter wrt)
  {
      if (messagelines != null) {
          Enumeration ml = messagelines.elements();
          while (ml.hasMoreElements()) {
        String mline = (String) ml.nextElement();
        wrt.println(mline+"<BR>");
          }       
     }
  }

  /**
   * A name starting with "/" is used as the src as given; a name without a dot, such as "menu",
   * becomes <site>/cat2/js/menu.js; any other name, such as "lib/x.js", becomes <site>/lib/x.js.
   * The site URL follows the current SSL setting.
   */
  private void insertScripts(PrintWriter wrt, String[] files)
  {
      for (int i = 0; i < files.length; i++)
      {
          if (files[i].startsWith("/"))
          {
              wrt.println("<script type=\"text/javascript\" src=\"" + files[i] + "\"></script>");
          }
          else if (files[i].indexOf(".") == -1)
          {
              wrt.println("<script type=\"text/javascript\" src=\""+ session.getWebSiteURL(getSsl()) + "/cat2/js/" + files[i] + ".js\"></script>");
          }
          else 
          {
              wrt.println("<script type=\"text/javascript\" src=\"" + session.getWebSiteURL(getSsl()) + "/" + files[i] + "\"></script>");
          }
      }
  }
  
  /**
   * Same three cases as for scripts, except that a name without a dot is used under /cat2/js/ with
   * no extension added.
   */
  private void insertCss(PrintWriter wrt, String[] files)
  {
	  for (int i = 0; i < files.length; i++)
      {
          if (files[i].startsWith("/"))
          {
              wrt.println("<link type=\"text/css\" href=\"" + files[i] + "\" rel=\"stylesheet\" />");
          }
          else if (files[i].indexOf(".") == -1)
          {
              wrt.println("<link type=\"text/css\" href=\""+ session.getWebSiteURL(getSsl()) + "/cat2/js/" + files[i] + "\" rel=\"stylesheet\" />");
          }
          else 
          {
              wrt.println("<link type=\"text/css\" href=\"" + session.getWebSiteURL(getSsl()) + "/" + files[i] + "\" rel=\"stylesheet\" />");
          }
      }
  }
  
  private void insertJSCode(PrintWriter wrt, String[] code)
  {
      for (int i = 0; i < code.length; i++)
      {
          wrt.println(code[i]);
      }
  }
  
  /**
   * Renders a stored template or region vector: plain entries are printed after the tag hooks and
   * SSL rewriting, and marker entries are replaced by their content. Region content is rendered by
   * calling this method again, so the same rules apply inside it.
   */
  private void insertHtml(Vector htmlin, PrintWriter wrt)
  {
      dlh.writeLog(-1,dlt, "Inserting " + htmlin.size() + " lines of HTML");
      Enumeration lines = htmlin.elements();
      boolean first = true;
      // Plain lines are printed with print, and a newline goes before one only when the previous
      // entry was also plain; so text that follows a region, and the first line, carry on the
      // current output line.
      boolean lastWasRegion = true;
      while (lines.hasMoreElements()) 
      {
                 first = false;
                 String text = "";
                 Object obj = lines.nextElement();
                 if (obj instanceof String)
                 	text = (String) obj; 
                 else if (obj instanceof Renderable)
                 {
                 	Renderable r = (Renderable) obj;
                 	text = r.toHtml();
                 }
                 else 
                 {
                 	throw new IllegalArgumentException("Html vector cannot hold " + obj.getClass().getName() + " objects, String and Renderable are the only types permitted.");
                 }
                		 
		 
                 if (!text.startsWith(regionPrefix))
                 {

                     // The tag hooks run only when per-request or persistent regions exist.
                     if (regions != null || persistentRegions != null)
                     {
                         // Attribute hooks (regions HTMLTAG, BODYTAG, HEADTAG) are applied before
                         // child hooks (…TAGCHILD), so both can act on the same line.
                         text = checkForTagInsert(text, "HTML");
                         text = checkForTagInsert(text, "BODY");
                         text = checkForTagInsert(text, "HEAD");
                         text = checkForTagChild (text, "HTML");
                         text = checkForTagChild (text, "BODY");
                         text = checkForTagChild (text, "HEAD");
                 }
                             
                     if (!first && (!lastWasRegion))
                         wrt.print("\n"); 
                     // In SSL mode each plain line goes through filterSSL, so absolute links to
                     // this host come out as https.
                     if (!getSsl())
                         wrt.print(text);
                     else
                         wrt.print(filterSSL(text));
                     lastWasRegion = false;
                 } 
                 else 
                 {
                     lastWasRegion = true;
                     // Lookup order for a marker: per-request region, then persistent region, then
                     // the built-in MESSAGES, script-include and stylesheet-include markers; an
                     // unmatched name writes nothing.
                     String regionName = text.substring(regionPrefix.length(),text.length());
                     boolean inserted = false;
                     if (regions != null)
                     {
                         Object regionObj = regions.get(regionName);
                         if (regionObj != null)
                         {
                             inserted = true;
                             Vector reg = (Vector) regionObj;
                             insertHtml(reg, wrt);
                         }
                     }
                     if (!inserted && persistentRegions != null)
                     {
                         Object regionObj = persistentRegions.get(regionName);
                         if (regionObj != null)
                         {
                             inserted = true;
                             Vector reg = (Vector) regionObj;
                             insertHtml(reg, wrt);
                         }
                     }
                     
                     if (!inserted && regionName.equals("MESSAGES"))
                     {
                         insertMessages(wrt);
                         inserted = true;
                     }
                     
                     // A region the caller sets named ~~JSINCLUDES~~ or ~~CSSINCLUDES~~ takes the
                     // place of the session's include lists.
                     if (!inserted && regionName.equals("~~JSINCLUDES~~"))
                     {
                         String[] files = session.getJavaScriptFiles();
                         if (files != null)
                             insertScripts(wrt, files);
                         
                         String[] code = session.getJavaScriptCode();
                         if (code != null)
                             insertJSCode(wrt, code);
                     }
                     
                     if (!inserted && regionName.equals("~~CSSINCLUDES~~"))
                     {
                         String[] files = session.getCssFiles();
                         if (files != null)
                        	 insertCss(wrt, files);
                     }

                 }
             }  
  }
  
  /**
   * Inserts the content of region <tag>TAG as attributes just after the tag name. Example: BODYTAG
   * holding `onload="init()"` turns `<body class="x">` into `<body onload="init()" class="x">`.
   * The match is on the tag prefix in any case, and only its first occurrence on the line is
   * changed.
   */
  private String checkForTagInsert(String inp, String tag)
  {
      int tagStart = -1;
      if ((tagStart = inp.toUpperCase().indexOf("<" + tag)) != -1)
      {
          Vector headTagInsert = (regions != null) ? (Vector) regions.get(tag + "TAG") : null;
          if (headTagInsert == null) 
              headTagInsert = (Vector) persistentRegions.get(tag + "TAG");
          
          if (headTagInsert != null)
          {
              int len = tag.length() + 1;
              // Content lines are joined with newlines by makeVectorString, so the region must
              // hold Strings only.
              return inp.substring(0, tagStart + len) +  ' ' + makeVectorString(headTagInsert) + inp.substring(tagStart + len);
          }
      }
      
      return inp;
  }
  
  /**
   * Inserts the content of region <tag>TAGCHILD just after the '>' that closes the first opening
   * tag of that name, making it the first child of that element.
   */
  private String checkForTagChild(String inp, String tag)
  {
      int tagStart = -1;
      if ((tagStart = inp.toUpperCase().indexOf("<" + tag)) != -1)
      {
          Vector headTagChild = (regions != null) ? (Vector) regions.get(tag + "TAGCHILD") : null;
          if (headTagChild == null) 
              headTagChild = (Vector) persistentRegions.get(tag + "TAGCHILD");
          
          if (headTagChild != null)
          {
              int len = tag.length() + 1;
              int pos = inp.indexOf(">", tagStart + len);
              if (inp.length() > pos)
              {
                  inp = inp.substring(0, pos + 1) + makeVectorString(headTagChild) + inp.substring(pos + 1);
              }
              else 
                  inp = inp.substring(0, pos + 1) + makeVectorString(headTagChild);
          }
      }
      
      return inp;
  }
  
  /**
   * Joins the elements with "\n" between them and none at the end; each element is cast to String.
   */
  private static String makeVectorString(Vector inp)
  {
      StringBuffer sb = new StringBuffer();
      Enumeration e = inp.elements();
      boolean first = true;
      while (e.hasMoreElements())
      {
          if (first)
          		first = false;
          	else
          		sb.append("\n");
          sb.append((String) e.nextElement());
      }
      
      return sb.toString();
  }
  
  

  /**
   * <hr>
   * Ends the HTML page.  If an HTML template has been passed into the fpJAVA
   * session, the trailer portion of that template is inserted into this page.
   */
  public void endHTML(PrintWriter wrt, boolean noAct,Vector endHTML) 
  {
      endHTML(wrt,false,noAct,endHTML);
  }
  
  /**
   * Writes the page tail, flushes and closes the writer and releases the request, so it must be
   * the last write for this request.
   */
  public void endHTML(PrintWriter wrt, boolean insertForm, boolean noAct, Vector endHTML) 
  {
    dlh.writeLog(0, dlt, "endHTML");
    if (insertForm)
        wrt.println("</form>");
    if (endHTML != null)
    {
        insertHtml(endHTML, wrt);
    }
    else 
    {
        // The trailer is chosen from the status and noAct only, so a page started with
        // accessDenied ends with the trailer for the current status; with no loaded template,
        // plain closing tags are written.
        int pg = HttpStatus;    
        if (( noAct) && HttpStatus == HTTP_LOGGED_IN)
            pg = HTTP_NO_ACTIVITY;    
        
        if (htmlloaded[pg]) 
        {
          insertHtml(htmltrailer[pg],wrt);
        }
        else 
        {
          dlh.writeLog(0, dlt, "Using default endHTML, httpStatus = " + HttpStatus);
          wrt.println("</body>");
          wrt.println("</html>");
        }
    }

    wrt.flush();
    wrt.close();
    clearHttp();
  }
  
    /**
     * Rewrites quoted absolute http links to this host as https links.
     */
    protected String filterSSL(String inp)
    {    
        
        // Rewriting happens only for the default port, since an https URL with the http port would
        // not match.
        if (!session.getPort().equals(""))
            return inp;
        
        dlh.writeLog(2,dlt,"In:" + inp);
        String outString = inp;
        int offs = 0;
        int loops = 0;
        String sHostUppercase = hostaddr.toUpperCase();
        for (;;)
        {   
            String CAP = outString.toUpperCase();
            if (CAP.indexOf("HTTP",offs) == -1)
            { 
                break;
            }
            
            // Single quotes are turned into double quotes only in the upper-case copy used for
            // searching; the change is one character for one, so offsets still match outString.
            CAP = CAP.replace('\'','"');
            dlh.writeLog(2,dlt, "cap:" + CAP);
            int start = -1;
            
            int eqIndex = CAP.indexOf("=\"HTTP://" + sHostUppercase,offs);
            int parenIndex = CAP.indexOf("(\"HTTP://" + sHostUppercase,offs);
            int commaIndex = CAP.indexOf(",\"HTTP://" + sHostUppercase,offs);
            if (eqIndex == -1 && parenIndex == -1 && commaIndex == -1)
            {    
                break;
            }   
            
            loops++;
            // Chooses the earliest of the three matches found; the large starting value is
            // replaced because at least one match exists here.
            start = 999999;
            if (eqIndex != -1)
            {
                start = eqIndex;
             }
            if (parenIndex != -1 && parenIndex < start)
            {
                start = parenIndex;
            }
            if (commaIndex != -1 && commaIndex < start)
            {
                start = commaIndex;
            }
            // Searching from past the start of the host part finds the closing quote of the URL.
            int endQuote = CAP.indexOf("\"",start + 7 + sHostUppercase.length());
            offs = start + 1;
            if (endQuote != -1)
            {
                String url = CAP.substring(start,endQuote);
                // Unless the session is SSL-only, URLs that carry a COMMAND= parameter stay on
                // http; offs has already moved past the match, so the loop does not find it again.
                if (!sslOnly && (url.indexOf("COMMAND=") != -1))
                    continue;
            }
            // start+2 is where "http:" begins (after the punctuation and the quote), and start+7
            // is the "//" after it, so "http:" becomes "https:"; the upper-case copy is rebuilt on
            // the next pass.
            outString = outString.substring(0,start + 2) + "https:" + outString.substring(start + 7, outString.length());
        }
        
        dlh.writeLog(2,dlt,"Out:" + outString + " loops=" + loops);
        return outString;
    }
  
  
  /**
   * Sets a waiting flag on the HttpUIcontroller that 
   * "freezes" the servlet session until a given condition is reached.
   */
   public void waitHttp(boolean val, boolean requestThread) throws fpException, fpTimeOutException 
   {
    // Blocks by polling until hasRequest equals val: true waits for a request to arrive, false
    // waits for it to be released. The thread name is used only in log lines.
    String threadName = SESSION_THREAD;
    if (requestThread)
        threadName = REQUEST_THREAD;
        
    dlh.writeLog(0, dlt, Thread.currentThread().hashCode() + " waitHttp, value = " + val + " " + threadName + " ThreadGroup=" + Thread.currentThread().getThreadGroup().getName());
    // Arrival is polled every 250 ms and release every 50 ms; the idle timer and the block reports
    // both count in these steps.
    int waitTime = 250;
    if (!val)
      waitTime = 50;
      
    int blockReportAfter = 50;
    int sinceLastReport = 0;
    long totalBlock = 0;
    boolean blockedHappended = false;
    try 
    {
      int timer = 0;
      while (gethasRequest() != val) 
      {
          // A terminated session with no pending request ends the wait with a timeout exception
          // instead of polling forever.
          if (session.isTerminated() && !gethasRequest())
          {
              throw new fpTimeOutException("Session Terminated");
          }
          
          // Only the primary controller tracks idle time: activity resets the timer, and every
          // full 60 seconds (240 polls at 250 ms) the idle time in seconds is passed to the
          // session.
          if (primary)
          {
            if (session.activity())
        	  timer = 0;
            timer = timer + waitTime;
            if ((timer % 60000) == 0)
        	session.setIdle(timer / 1000);

            // timeout is in seconds: with the default 1800 the session is terminated after about
            // 1801 seconds without activity, and an event is recorded first.
            if ((timer / 1000) > timeout)
            {
              try
              {
                  session.recordEvent(4);
              } catch (RemoteException e)
              {
                  session.reportException(e);
              }
              terminate();
              throw new fpTimeOutException("HttpUIcontroller.waitHttp Timed Out");
            }
          }
          
          // On request threads, long waits are logged with growing gaps. At 250 ms polls the first
          // report comes at 250 ms total, then at 2750 ms and 12750 ms, when a thread watcher is
          // also started, and then every 30 s, since 30000 has no case of its own.
          if (requestThread && sinceLastReport >= blockReportAfter)
          {
              totalBlock += sinceLastReport;
              blockedHappended = true;
              dlh.writeLog(0, dlt, Thread.currentThread().hashCode() + " Request in process [" + totalBlock + "]");
              sinceLastReport = 0;
              switch (blockReportAfter)
              {
                  case 50    : blockReportAfter = 2500;  break;
                  case 2500  : blockReportAfter = 10000;  break;
                  case 10000 : 
                  {
                      blockReportAfter = 30000; 
                      ThreadWatcher watcher = new ThreadWatcher((ALsession)session.getALfactory(), 0, 1, this);
                      watcher.start();
                      break;
                  }
              }
          }

          sleep(waitTime);
          sinceLastReport += waitTime;
      }
      
      // After a release, a termination that was put off until the request finished is carried out.
      if (!val && session.isTerminatePending())
      {
    	  session.terminate();
      }
      
      session.setActivity();
      if( blockedHappended )
    	  dlh.writeLog(0, dlt, Thread.currentThread().hashCode() + " Request Block - cleared");
      
    } catch (InterruptedException e) {
      throw new fpWaitHttpException(this, "waitHttp", "Interrupted");
    }
  }

  /**
   * Returns whether a request is currently held by this controller.
   */
  public boolean gethasRequest() 
  {
    return hasRequest;
  }

  /**
   * Add a message line to the httpUIcontroller that will be sent
   * to the client with the next page.
   */
  public void addmessageline(String line) 
  {
    // The lines are written with a <BR> after each, either after the header or at the template's
    // MESSAGES region, and are dropped by the next resetHttp.
    if (messagelines == null)
      messagelines = new Vector();
    messagelines.addElement(line);
  }

  /**
   * Add a line of JavaScript to be inserted at the top of the page.
   */
  public void addJavaScriptLine(String line) {
    // The lines go into one SCRIPT block straight after the page header, in the order they were
    // added.
    if (javaScriptLines == null)
      javaScriptLines = new Vector();
    javaScriptLines.addElement(line);
  }
  
  /**
   * Add an html Filter to the session
   */
  public void addHtmlFilter(htmlFilter filter)
  {
      // The first filter becomes the head of the chain and each later one is handed to it through
      // addFilter.
      dlh.writeLog(-2, dlt, "Adding Html Filter : " + filter.getClass().getName());
      if (htmlFormater == null)
      {
      	htmlFormater = filter;
      }
      else 
      {
      	htmlFormater.addFilter(filter);
      }
  }

  public String getHostAddress() {
    return hostaddr;
  }

  public String getPort() {
    return port;
  }

  public String getZone()
  {
      return zone;
  }
  
  public String getAlias()
  {
      return alias;
  }
  
  

  public boolean getSsl()
  {
      
      if (!sslChecked)
      {
	  sslChecked = true;
	  // The SSL_ONLY runtime field is read only once; any non-empty value turns SSL on for good,
	  // and setSsl and clearHttp can no longer turn it off.
	  if (!session.getruntimefield("SSL_ONLY").equals(""))
              sslOnly = true;
      }
      
      if (sslOnly)
          return true;
      
      return ssl;
  }

  public void setSsl(boolean val)
  {
      ssl = val;
  }

  public htmlFilter getHtmlFilter()
  {      
      // The standard filter is considered only on the first call, and is added only if
      // useStdHtmlFilter is set by then.
      if (!stdHtmlFilterInit)
          addStdHtmlFilter();
      
      return htmlFormater;
  }
  
  private void addStdHtmlFilter()
  {
      stdHtmlFilterInit = true;
      if (!useStdHtmlFilter)
          return;
      addHtmlFilter(new StdHtmlFilter(session));
  }
  
  public String getPageID() {
    return page_id;
  }

  public String getSessionName() {
    return session.getname();
  }

  public UIsession getSession() {
    return session;
  }

  public void setTimeOut(int sec) 
  {
    // Zero or negative values are ignored, so the timeout keeps its last positive value.
    if (sec > 0) 
    {
      timeout = sec;
      dlh.writeLog(1, dlt, "httpUIcontroller, timeout=" + timeout);
    }
  }

  public int getTimeOut() {
    return timeout;
  }

  /**
   * Changes the default only for controllers created afterwards; existing controllers keep their
   * own timeout.
   */
  protected static void setDefaultTimeOut(int tim)
  {
    TIMEOUT = tim;
  }
  
  /** Sets the contents of a named region of an HTML document
   *  to a given vector of strings.  To use this, the HTML template
   *  contains a <servletRegion> tag. For example:
   *  <servletRegion name="sidebar"> - this sets the contents of
   *  a region with the name "sidebar".
   *  During processing, when this region is encountered, it is replaced
   *  with the contents of the corresponding string vector.
   */
  public void setRegionContent(String name, Vector html, boolean persist)
  {
      dlh.writeLog(0, dlt, "setRegionContent region=" + name + " " + html.size() + " lines " + ((persist) ? " persistent " : " transcient "));
      
      // Region content is filtered when it is stored, and a clone is kept, so later changes to the
      // caller's vector do not affect the page.
      if (htmlFormater != null)
          html = htmlFormater.filter(html);
	  
      if (regions == null)
      {
    	  regions = new Hashtable();
      }
	  
      if (persistentRegions == null)
      {
    	  persistentRegions = new Hashtable();
      }
	  
      if (persist)
      {
          // Names are stored in upper case to match the upper-cased markers. Persistent regions
          // survive clearHttp; per-request ones are dropped after each page.
          persistentRegions.put(name.toUpperCase(),html.clone());
      }
      else 
      {
          regions.put(name.toUpperCase(), html.clone());  // clone allows user to modify variable passed in   
      }
  }
  
  /** Returns the String array attached to a named region in the html page ,
   * or null if there is no region with that name.
   */
  public Vector getRegionContent(String name)
  {
      // A per-request region hides a persistent one with the same name; the vector returned is the
      // stored clone itself.
      name = name.toUpperCase();
      Vector retval = null;
      if (regions != null)
      {
    	  retval = (Vector) regions.get(name);
      }
      if (retval != null)
      {
    	  return retval;
      }
      if (persistentRegions != null)
      {
    	   retval = (Vector) persistentRegions.get(name);
      }
	  
      return retval;
  }
  
  /** Clears all of the attached regions.
   */
  public void clearAllRegions()
  {
      regions = null;
      persistentRegions = null;
  }
  
  /** Clears a single attached region.
   */
  public void clearRegion(String name)
  {
      dlh.writeLog(0, dlt, "clear region=" + name);
      
      if (regions != null) {
          regions.remove(name.toUpperCase());
      }
      if (persistentRegions != null)
      {
    	  persistentRegions.remove(name.toUpperCase());
      }
  }
  
  protected void postmenudown() { }
  protected void postmenuback() { }
  protected void postmenustart1() { }
  protected void postmenustart2() { }
  
  
  public HttpServletResponse getResponse() 
  {
	  return response;
  }
  
  public void initSessionURLFilter()
  {
	  // Runs only once per controller, even if the option lookup threw, since the flag is set
	  // before the lookup.
	  if (sessionUrlFilterInitiated)
		  return;
	  
	  sessionUrlFilterInitiated = true;
	  try 
	  {
		  // Adds the session URL-encoding filter when the login type's SESSION_URL_ENC option is
		  // "yes" in any case; templates loaded before this point are not filtered again.
		  String chk1 = session.getUserOpt(session.getLoginType(), "SESSION_URL_ENC");
		  if (chk1 != null && chk1.equalsIgnoreCase("yes"))
		  {
			  addHtmlFilter(new SessionURLEncodingFilter(session));
		  }
	  } catch (RemoteException e)
	  {
		  dlh.reportException(dlt,e);
	  }
  }
  
  public String getControllerName()
  {
      return name;
  }
  
  public boolean getLastRequestWasSSL()
  {
      // Uses the scheme of the attached request; with no request attached or no scheme, the answer
      // is false.
      if (request == null)
          return false;
      String s1 = request.getScheme();
      if (s1 == null)
          return false;
      if (s1.equalsIgnoreCase("https"))
          return true;
      else 
          return false;
  }

}
