package com.galnozo.fpjava.ui;

import com.galnozo.fpjava.al.ALServletHandler;
import com.galnozo.fpjava.al.HandlerResult;
import com.galnozo.fpjava.al.messageinfo;

import java.util.Vector;

/** This interface should be implemented by all UI connections, that connect to the fpServer, using the feature pack technology.   */
public interface UIconnection extends java.rmi.Remote {

  /** Identifies what type of connection this is. Web servlet connection, direct applet connection, custom connection etc. */
  public static final int TYPE_APPLICATION = 0 ;

  /** Identifies what type of connection this is. Web custom connection. */
  public static final int TYPE_CUSTOM = 1 ;

  /** Sends a messageinfo to the UI to display.   */
  public void message(messageinfo pmsg) throws java.rmi.RemoteException ;

  /** Returns the name of the user on the client side.   */
  public String getname() throws java.rmi.RemoteException ;

  /** Sets the current servlet page to be the given html page.   */
  public void setCurrentHtmlPage(String page) throws java.rmi.RemoteException ;

  /** Sets the given servlet page index (region) to be the given html page.   */
  public void setCurrentHtmlPage(int ix, String page) throws java.rmi.RemoteException ;

  /** Sets whether this connection is being connected using https/ssl protocol.   */
  public void setSsl(boolean setting) throws java.rmi.RemoteException ;

  /** Sets the number of minutes the connections will wait for a client request.   */
  public void setTimeOut(int val) throws java.rmi.RemoteException ;

  /** Sets the number of minutes the connections will wait for a client request for the given command.   */
  public void setTimeOut(int val, String p_command_name_or_pattern) throws java.rmi.RemoteException ;

  /** Gets the number of minutes the connections will wait for a client request.   */
  public int getTimeOut() throws java.rmi.RemoteException ;

  /** Gets the host address for the histtpd server.   */
  public String getHostAddressRem() throws java.rmi.RemoteException ;

  /** Gets the port for the histtpd server.   */
  public String getPortRem() throws java.rmi.RemoteException ;

  /** Gets the alias for the histtpd server.   */
  public String getAliasRem() throws java.rmi.RemoteException ;

  /** Gets the zone for the histtpd server.   */
  public String getZoneRem() throws java.rmi.RemoteException ;

  /** Sets the host address for the histtpd server.   */
  public void setHostAddressRem(String h) throws java.rmi.RemoteException ;

  /** Sets the port address for the histtpd server.   */
  public void setPortRem(String h) throws java.rmi.RemoteException ;

  /** Sets the zone for the histtpd server.   */
  public void setZoneRem(String h) throws java.rmi.RemoteException ;

  /** Sets the alias for the histtpd proxy server.   */
  public void setAliasRem(String p_alias) throws java.rmi.RemoteException ;

  /** Sets the activity level index from the ActivityLevels Hashtable.   */
  public void setActivityLevelRem(int p_al_ix) throws java.rmi.RemoteException ;

  /** Gets the activity level index   */
  public int getActivityLevelRem() throws java.rmi.RemoteException ;

  /** This is true if the UIservlet was created with an inital command to execute.   */
  public boolean hasInitialCommandRem() throws java.rmi.RemoteException ;

  /** Set the initial command and parameter values for this connection.   */
  public void setInitialCommandRem(String p_initialcommand_str, String[] p_initial_parameter_names_strarr, String[][] p_initial_parameter_values_strarrarr) throws java.rmi.RemoteException ;

  /** Sets the content for the given region. This is typically the html contents of the region, maybe with links.   */
  public void setRegionContent(String p_region, java.util.Vector p_vector_of_strings) throws java.rmi.RemoteException ;

  /** Sets the content (and updates the display, if indicated) for the given region. This is typically the html contents of the region, maybe with links.   */
  public void setRegionContent(String p_region, Vector p_vector_of_strings, boolean p_output_html) throws java.rmi.RemoteException ;

  /** Clear all record of html content on any region. The actual display of the client is not modified.   */
  public void clearAllRegions() throws java.rmi.RemoteException ;

  /** Clear all record of html content for this region. The actual display of the client is not modified.   */
  public void clearRegion(String p_region) throws java.rmi.RemoteException ;

  /** Get the given cookie value. Returns null if there is no such cookie.   */
  public String getCookieValue(String name) throws java.rmi.RemoteException ;

  /** Puts a cookie on the client machine. If value is null, the client cookie is deleted.   */
  public void putCookie(String name, String value, String domain, String path, int age) throws java.rmi.RemoteException ;

  /** Used by Custom Connection method. Tells connection that the request was a cookie. The (cookie) post data value comes in, as a string in the format "name=value". It will be added to the cookie table. Also, if no command was passed, it will be given a command of "CustomTag?Index".   */
  public void putCatalystCookie(String cookie_str) throws java.rmi.RemoteException ;

  /** Adds the given command. If there is already html content to replace the useCommandTag, the (client side) button with the given id will be updated to actually function. Else, it will be marked as the nextcommand, and will function the next html display.   */
  public void addCommand(ALServletHandler p_handler, String p_name) throws java.rmi.RemoteException ;

  /** Adds the given command. If there is already html content to replace the useCommandTag, the (client side) button with the given id will be updated to actually function. Else, it will be marked as the nextcommand, and will function the next html display. This is like any other command, but the name does not have to be pre-registered.   */
  public void addAnonymousCommand(ALServletHandler p_handler, String p_name) throws java.rmi.RemoteException ;

  /** Flags the connection to terminate. At the next hit to the server from the client, the server will reply server error message. All cleanup should be handled by the auto-close feature pack. You should never have to call this method. But if you want to not receive client-server traffic, this is your hook.   */
  public void setTerminatePendingRem() throws java.rmi.RemoteException ;

  /** Returns a vector of the current html components for this connection identified by hashtable if there is more than one.   */
  public Vector[] getHTML() throws java.rmi.RemoteException ;

  /** Returns a Vector of string-valued HTML elements for the indicated region for this connection. Returns null if no HTML for that region.   */
  public Vector[] getHTML(int servlet_region_ix) throws java.rmi.RemoteException ;

  /** Apply the chain of HTML filters to an array of HTML rows and return the modified rows.   */
  public Vector applyHtmlFilters(Vector html_rows) throws java.rmi.RemoteException ;

  /** Apply the chain of HTML filters to a String and return the modified String.   */
  public String applyHtmlFilters(String str) throws java.rmi.RemoteException ;

  /** Returns false if the user should not have the rights to execute the command, based on a role-based security model. The default behavior is to always return true, but this can be overridden.   */
  public boolean checkAccess(String command) throws java.rmi.RemoteException ;

  /** Returns the initial command   */
  public String getInitialCommand_rem() throws java.rmi.RemoteException ;

  /** Returns the initial parameter names   */
  public String[] getInitialParameterNames_rem() throws java.rmi.RemoteException ;

  /** Returns the initial parameter values   */
  public String[][] getInitialParameterValues_rem() throws java.rmi.RemoteException ;

  /** Returns the location where the servlet stores all its jsps, html, etc   */
  public String getServletPageDirectory_rem() throws java.rmi.RemoteException ;

  /** Returns the login type that the server expects   */
  public String getLoginType_rem() throws java.rmi.RemoteException ;

  /** Dispatches the command directly to the appropriate action listener handler. If the ALservlet is multi-threaded then the handler is retrieved from a pool. Plain Handlers are not thread-safe -- you must provide your own synchronization. If the ALservlet is multi-threaded then fwk synchronization is provided. If there is no handler defined, writes the message to the debug stream. Will not force output back to the client, call setRegionContent() yourself for that.   */
  public HandlerResult dispatchCommand(String command, String[] parameters, String[][] parameter_values) throws java.rmi.RemoteException ;

  /** When the UI detects, that the user has successfully logged on, it calls this method to set the state of the UI connection on the server. Normally the UI itself would do this for you. Only rarely should you ever need to call this method. The main reason you would do this is you have skipped the UI provided login screen altogether, and just want automatic login if certain conditions are met. In which case you should call setSignedOn(true) after the conditions are met, or setSIgnedOn(false) after they are not met. Then, call dispatchCommand() on whatever you want to have displayed to the user first.   */
  public void setSignedOn(boolean p_signed_on) throws java.rmi.RemoteException ;

  /** Inserts a javascript script file reference into the current in-memory html page being constructed to be sent to the client before the establishContents command. If there is no current page, this message is ignored. Note that each file should be added only once per page.   */
  public void insertJavaScriptFile(String p_javascript_file) throws java.rmi.RemoteException ;

  /** Inserts a css script file reference into the current in-memory html page being constructed to be sent to the client before the establishContents command. If there is no current page, this message is ignored. Note that each file should be added only once per page.   */
  public void insertCssFile(String p_css_file) throws java.rmi.RemoteException ;

  /** Inserts javascript code into the current in-memory html page being constructed to be sent to the client before the establishContents command. If there is no current page, this message is ignored.   */
  public void insertJavaScriptCode(String p_javascript_code) throws java.rmi.RemoteException ;

  /** Returns the name of the currently selected jsp page.   */
  public String getCurrentServletPageName(int p_region_ix) throws java.rmi.RemoteException ;

  /** When the UI begins a new session, it calls this method to reset the state of the UI connection on the server. Normally the UI itself would do this for you. Normally only the classes that implement MultiPartREST need to call this method.   */
  public void resetServletPagesToDefault() throws java.rmi.RemoteException ;

  /** Records an event, of the given type and message (all true Strings), for the given duration in seconds , if the event is property enabled and the duration exceeds the minimum.   */
  public void recordEvent(int p_event_ix) throws java.rmi.RemoteException ;

  /** Records an event, of the given type and message (all true Strings), for the given duration in seconds , if the event is property enabled and the duration exceeds the minimum.   */
  public void recordEvent(int p_event_ix, String p_message_text) throws java.rmi.RemoteException ;

  /** Records an event, of the given type and message (all true Strings), for the given duration in seconds , if the event is property enabled and the duration exceeds the minimum.   */
  public void recordEvent(int p_event_ix, String p_message_text, String p_parm_call) throws java.rmi.RemoteException ;

  /** Records an event, of the given type and message (all true Strings), for the given duration in seconds , if the event is property enabled and the duration exceeds the minimum.   */
  public void recordEvent(int p_event_ix, String p_message_text, String p_parm_call, String[] p_parm_names, String[][] p_parm_values, int p_iDuration) throws java.rmi.RemoteException ;

  /**
   * Starts a fresh incremental page; html pushed afterwards with incrementalHtmlPush is added to
   * it.
   */
  public void initializeIncrementalPageWithVector() throws java.rmi.RemoteException ;

  /**
   * Appends the given html to the incremental page started by initializeIncrementalPageWithVector.
   */
  public void incrementalHtmlPush(String p_html) throws java.rmi.RemoteException ;

  /**
   * Returns the name of the command currently being handled by this connection.
   */
  public String getCurrentCommand() throws java.rmi.RemoteException ;

  /**
   * Counts one more error against the given command name.
   */
  public void incErrorCounter(String p_command) throws java.rmi.RemoteException ;

  /**
   * True once this connection has been terminated; remote callers should stop using it after that.
   */
  public boolean isTerminatedREM() throws java.rmi.RemoteException ;

  /**
   * Reloads the action listener handlers used by dispatchCommand.
   */
  public void refreshHandlers() throws java.rmi.RemoteException ;

  /**
   * Returns the names of the commands this connection will dispatch.
   */
  public String[] getSupportedCommands() throws java.rmi.RemoteException ;

  /**
   * Locale of the current client request, for callers that format text for that client.
   */
  public java.util.Locale getRequestLocale() throws java.rmi.RemoteException ;

}
