/*
 * Handles every HTTP request for the web UI. Each request passes an optional client address check,
 * is logged, and is then routed. Login, logout, status and jar restore commands are answered
 * directly. Any other command has its content type set, passes the total and per-address session
 * limits, and goes to processfunction. processfunction finds the caller's UIsession by suffix, by
 * HttpSession attribute, by JSESSIONID cookie or by the swc-catalyst cookie. It then hands the
 * request to that session's HttpUIcontroller, or starts a default session if none is found. The
 * static currentSessions set and the counters are shared by all instances, and currentSessions is
 * only walked while holding UIServletLOCK.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.al.AsynchHandlerThread;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.ui.UIcontroller;
import com.galnozo.fpjava.ui.UIsession;
import com.galnozo.fpjava.ui.fpTimeOutException;
import com.galnozo.fpjava.util.ThreadWatcher;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UIservlet extends HttpServlet implements fpServlet,
		DebugLogContributor {

	/**
	 * Live UI sessions. Its size drives the total-session limit, the REMOTE_IP runtime field of
	 * each entry drives the per-address limit, and it is searched for suffix and JSESSIONID
	 * matches.
	 */
	private static Set<UIsession> currentSessions;
	/**
	 * Incremented, together with majorErrors_nl, whenever a request or the error-counter hook
	 * records a failure.
	 */
	static int majorErrors = 0;
	static int hitCount = 0;
	/**
	 * Client addresses already reported for exceeding the per-address session limit, so the error
	 * message is dispatched only once for each address.
	 */
	private HashSet<String> attackerSet;
	DebugLogHandle dlh;
	DebugLogToken dlt;
	/**
	 * When set, a session that fails verifySession is rejected, and a session found by the
	 * JSESSIONID cookie is rebound to the request's HttpSession.
	 */
	private boolean sessionFix = false;
	/**
	 * Turns on the address and session-id comparison in verifySession and the JSESSIONID cookie
	 * scan in processfunction; when off, verifySession always returns true.
	 */
	private boolean sessionChk = false;
	/**
	 * Each limit is enforced only when greater than zero, so the default of -1 disables both
	 * checks.
	 */
	int iMaxSessionsPerAddress = -1;
	int iMaxTotalSessions = -1;
	/**
	 * Compared with the alias a session was created under; a session carrying a different alias is
	 * terminated rather than reused.
	 */
	String alias = "UIservlet";
	/**
	 * Session type created when no existing session matches a request; if null, such requests get
	 * "Session Timed Out" instead.
	 */
	String defaultType;
	Hashtable<String, String> defaultParms;
	DebugLogStatusAgent dbgAgent;
	/**
	 * When null, no client address check is made.
	 */
	private IPAddressValidater IPvalid = null;

	/**
	 * HTML table rows built by incErrorCounter, created on first use and shared across instances.
	 */
	private static ArrayList<String> errorList;

	/**
	 * Set from the thread that serves the first request; because it stays non-null afterwards, the
	 * thread logger below is started at most once per class load.
	 */
	private static ThreadGroup requestGroup = null;

	/**
	 * Guards iteration of currentSessions and the getSession(false) call in processfunction.
	 */
	private static Object UIServletLOCK = new Object();

	static int majorErrors_nl = 0;
	static int hitCount_nl = 0;

	/**
	 * Answers the command directly or passes it to processfunction. Failures in the direct command
	 * block produce a "Cannot Connect" error page, while failures during function processing are
	 * only counted and reported.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res,
			boolean post) throws IOException {
		dlh.writeLog(0, dlt, Thread.currentThread().hashCode()
				+ " Start Service Method");
		// The thread logger starts only if a directory named ThreadLog exists in the working
		// directory, and it watches this group together with the controller, async handler and
		// watcher groups.
		if (requestGroup == null) {
			
			requestGroup = Thread.currentThread().getThreadGroup();
			File threadLog = new File("ThreadLog");
			if (threadLog.isDirectory()) {
				
				ThreadGroup[] tga = { requestGroup, UIcontroller.getGroup(),
						AsynchHandlerThread.getGroup(),
						ThreadWatcher.getGroup() };
				ThreadLogger tl = new ThreadLogger(threadLog, tga);
				tl.start();
			}
		}
		if (IPvalid != null) {
			if (!IPvalid.checkAddress(getRemoteAddr(req))) {
				res.sendError(403, "Access Denied");
				dlh.writeLog(0, dlt, "Access Denied. IP address "
						+ getRemoteAddr(req) + " failed validation.");
				return;
			}
		}
		hitCount++;
		hitCount_nl++;
		
		// Passing a null session makes the trace go to the servlet's own log handle.
		requestInfo(req, null);

		String[] commandValues = req.getParameterValues("command");
		// A GET request that has neither command nor sessSuffix is rejected. A POST, or a GET that
		// carries only sessSuffix, continues with the command "OK", which later reaches
		// processfunction as the function name.
		if (commandValues == null && !post) {
			String[] suf = req.getParameterValues("sessSuffix");
			if (suf == null) {

				error(res, "No 'command' parameter in URL");
				dlh.writeLog(0, dlt, "No 'command' parameter in URL");
				return;
			}
		}
		String command = null;
		if (commandValues == null) {
			command = "OK";
		} else {
			command = commandValues[0];
		}
		// The commands below are matched case-insensitively and answered before the content type
		// is set and before the session limits are checked.
		try {
			checkCookies();
			if (command.equalsIgnoreCase("status.login.create")) {
				doCreateLogin(req, res);
				dlh.writeLog(0, dlt, "Created login page");
				return;
			}
			if (command.equalsIgnoreCase("status.login.submit")) {

				// A negative result means authentication failed; reset discards anything already
				// buffered so that only the 403 is sent.
				if (doSubmitLogin(req, res) < 0) {
					res.reset();
					res.sendError(403, "Access Denied");
					dlh.writeLog(0, dlt,
							"Access Denied. No password or password is not correct.");
					return;
				}
				dlh.writeLog(0, dlt, "Submitted login page. User authenticated.");
				return;
			}
			if (command.equalsIgnoreCase("status.logout")) {
				doLogout(req, res);
				dlh.writeLog(0, dlt, "Logout request complete.");
				return;
			}

			if (command.equalsIgnoreCase("status")) {

				String statusCmd = null;
				String[] statusCommandValues = req.getParameterValues("statuscommand");
				if (statusCommandValues != null) {
					statusCmd = statusCommandValues[0];
				}
				// statuscommand=secure returns an empty 204 without requiring authentication.
				if (statusCmd != null && statusCmd.equals("secure")) {
					res.reset();
					res.setStatus(204);
					return;
				}

				if (!isAuthenticatedByCookie(req)) {
					doCreateLogin(req, res);
					dlh.writeLog(0, dlt,
							"User is not authenticated. Loaded login page");
					return;
				}
				doStatus(req, res, statusCmd);
				dlh.writeLog(0, dlt, "Status returned");
				return;
			}
			if (command.equalsIgnoreCase("restore")) {

				if (!isAuthenticatedByCookie(req)) {
					res.reset();
					res.sendError(403, "Access Denied");
					dlh.writeLog(0, dlt,
							"Access Denied.  User is not authenticated.");
					return;
				}
				String sRestoreFolder = req.getParameter("folder");
				dlh.writeLog(0, dlt, "Restoring jars from " + sRestoreFolder);

				// A restart happens only when the restore succeeded and the restart parameter is
				// exactly "true".
				boolean bRestoreRes = restoreJars(sRestoreFolder);
				if (bRestoreRes) {

					if ("true".equals(req.getParameter("restart"))) {
						shutdown(res);
					}
				}

				if (!bRestoreRes)
					dlh.writeLog(0, dlt, "Jar restore failed.");
				else
					dlh.writeLog(0, dlt, "Jars restored successfully.");
				return;
			}
		} catch (Throwable e) {
			e.printStackTrace();
			majorErrors++;
			majorErrors_nl++;
			reportException(e);
			error(res, "Cannot Connect");
			dlh.writeLog(0, dlt, "Request failed");
			return;
		}
		boolean download = false;
		// A download is flagged either by the command itself or, for any command, by a function
		// parameter equal to DOWNLOAD, and it is always sent as report.rtf.
		if (command.equalsIgnoreCase("DOWNLOAD")) {
			download = true;
		} else {
			String[] functionValues = req.getParameterValues("function");
			if (functionValues != null) {
				if (functionValues[0].equalsIgnoreCase("DOWNLOAD")) {
					download = true;
				}
			}
		}
		if (download) {
			dlh.writeLog(0, dlt, "ID:" + req.getRequestedSessionId());
			res.setContentType("application/rtf");
			res.setHeader("Content-Disposition", "filename=\"report.rtf\"");
		} else {

			// A content-type parameter overrides the default text/html, and its filename is passed
			// through quoteHeaderValue before going into the header.
			String[] specContent = req.getParameterValues("content-type");
			if (specContent != null) {
				res.setContentType(specContent[0]);
				String[] fname = req.getParameterValues("filename");
				if (fname != null) {
					res.setHeader("Content-Disposition", "filename=\""
							+ quoteHeaderValue(fname[0]) + "\"");
				}
				dlh.writeLog(-1, dlt, "Content type = " + specContent[0]);
			} else {
				res.setContentType("text/html");
			}
		}

		// The +1 counts the session this request might create, so with a limit of 10 and 10 live
		// sessions the request is refused. The check runs before any session lookup, so it also
		// applies to requests for existing sessions.
		if (iMaxTotalSessions > 0) {

			boolean bDeny = false;
			synchronized (UIServletLOCK) {

				if (currentSessions.size() + 1 > iMaxTotalSessions)
					bDeny = true;
			}
			if (bDeny) {

				res.sendError(503,
						"The server is too busy right now.  Please try again later.");
				return;
			}

		}
		// Counts the live sessions whose REMOTE_IP equals this client address. Because the
		// comparison is >=, a limit of 3 refuses a client that already has 3 sessions.
		if (iMaxSessionsPerAddress > 0) {

			String sErr = "";
			boolean bDeny = false;
			synchronized (UIServletLOCK) {
				int iSessionCount = 0;
				String sRemoteAddress = getRemoteAddr(req);
				Iterator<UIsession> sessionIterator = currentSessions.iterator();
				while (sessionIterator.hasNext()) {

					UIsession sessionItem = sessionIterator.next();
					String sIPAddress = sessionItem
							.getruntimefield("REMOTE_IP");

					if (sIPAddress != null
							&& sIPAddress.equals(sRemoteAddress)) {
						iSessionCount++;
					}

				}

				if (iSessionCount >= iMaxSessionsPerAddress) {
					if (!attackerSet.contains(sRemoteAddress)) {
						String msg = "Denial of Service threat detected.  IP address "
								+ sRemoteAddress
								+ " has tried to created greater than "
								+ iMaxSessionsPerAddress
								+ " concurrent sessions. "
								+ "http://ip-api.com/#" + sRemoteAddress;
						UIsession.dispatchErrorMessages(msg);
						attackerSet.add(sRemoteAddress);
					}
					sErr = "IP " + sRemoteAddress
							+ " exceeded session limit of "
							+ iMaxSessionsPerAddress
							+ ".  Current session count = " + iSessionCount;
					bDeny = true;
				}
			}
			if (bDeny) {
				System.err.println(new Date() + " | "
						+ this.getClass().getName() + " " + sErr);
				// Ask the client to wait 30 seconds before retrying
				res.setHeader("Retry-After", "30");
				res.sendError(503, sErr);
				return;
			}
		}
		// For the command "function", the real function name comes from the function parameter;
		// any other command is itself used as the function name.
		try {

			if (command.equalsIgnoreCase("function")) {
				String[] functionValues = req.getParameterValues("function");
				if (functionValues == null) {
					error(res, "NO FUNCTION PARM IN URL");
					return;
				}
				processfunction(req, res, functionValues[0]);
			} else
				processfunction(req, res, command);
			dlh.writeLog(0, dlt, "Request Completed");
		} catch (Exception e) {
			majorErrors++;
			majorErrors_nl++;
			reportException(e);
			dlh.writeLog(0, dlt, "Request Failed - exception");
		}
	}

	/**
	 * Writes the parameters, cookies, protocol, scheme and headers as level-1 trace lines. It uses
	 * the session's log handle and token when the session has its own handle, otherwise the
	 * servlet's. Any exception is reported and swallowed, so tracing never aborts a request.
	 */
	private void requestInfo(HttpServletRequest req, UIsession sess) {
		try {
			DebugLogHandle xdlh = dlh;
			DebugLogToken xdlt = dlt;
			if (sess != null) {
				DebugLogHandle sdlh = sess.getDebugLogHandle();
				if (sdlh != null) {
					xdlh = sdlh;
					xdlt = sess.getDebugLogToken();
				}
			}

			if (xdlh != null) {
				if (checkHttpTrace()) {
					xdlh.writeLog(1, xdlt, "------------");
					Enumeration pnames = req.getParameterNames();
					while (pnames.hasMoreElements()) {
						String xname = (String) pnames.nextElement();
						String[] parms = req.getParameterValues(xname);
						for (int x = 0; x < parms.length; x++) {
							xdlh.writeLog(1, xdlt,
									"http trace - Parameter - " + xname + "["
											+ x + "][" + parms[x] + "]");
						}
					}

					Cookie[] cookies = null;
					xdlh.writeLog(1, xdlt, "------------");
					cookies = req.getCookies();
					if (cookies != null) {
						for (int x = 0; x < cookies.length; x++) {
							xdlh.writeLog(1, xdlt, "http Trace - Cookie - "
									+ cookies[x].getName() + "="
									+ cookies[x].getValue());
						}
					}
					xdlh.writeLog(1, xdlt, "------------");

					xdlh.writeLog(1, xdlt, "http Trace : Protocol ["
							+ req.getProtocol() + "]");
					xdlh.writeLog(1, xdlt, "http Trace : Scheme ["
							+ req.getScheme() + "]");

					Enumeration headerNames = req.getHeaderNames();
					while (headerNames.hasMoreElements()) {
						String hn = (String) headerNames.nextElement();
						String hdr = req.getHeader(hn);
						xdlh.writeLog(1, xdlt, "http Trace - Header Value - "
								+ hn + "[" + hdr + "]");
					}
					xdlh.writeLog(1, xdlt, "------------");
				}
			}
			return;
		} catch (Exception e) {
			reportException(e);
			return;
		}
	}

	/**
	 * Tracing depends on whether the servlet's token enables level-1 events, even when the output
	 * goes to a session's handle.
	 */
	private boolean checkHttpTrace() {
		return dlt.checkEventForLogging(1);
	}

	/**
	 * Drops CR and LF and backslash-escapes quotes and backslashes, so that the value stays inside
	 * one quoted header parameter; for example a"b followed by CR LF and c becomes a\"bc.
	 */
	private static String quoteHeaderValue(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\r' || c == '\n') {
				continue;
			}
			if (c == '"' || c == '\\') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Tries four lookups in order, each only if the previous one found nothing: sessSuffix, the
	 * HttpSession attribute, the JSESSIONID cookie scan and the swc-catalyst cookie. A found
	 * session is then dropped if its user or alias changed, if it is terminated, or if NEWSESSION
	 * is given; otherwise the request is dispatched to it.
	 */
	private void processfunction(HttpServletRequest req,
			HttpServletResponse res, String function) {
		try {

			String sessSuffix = null;
			String[] sfx = req.getParameterValues("sessSuffix");
			if (sfx != null) {
				sessSuffix = sfx[0];
			}
			UIsession targsess = null;
			if (sessSuffix != null && !sessSuffix.equals("")) {
				String scanFor = ":" + getRemoteAddr(req) + sessSuffix;
				synchronized (UIServletLOCK) {

					Iterator<UIsession> icurr = currentSessions.iterator();
					while (icurr.hasNext()) {
						UIsession xsess = icurr.next();

						if (xsess.getname().endsWith(scanFor) && getRemoteAddr(req).equals(xsess.getruntimefield("REMOTE_IP"))) {
							targsess = xsess;
							dlh.writeLog(-1, dlt,
									"Current session located by suffix "
											+ sessSuffix + " "
											+ targsess.getname());
							break;
						}
					}
				}
				if (targsess == null) {
					dlh.writeLog(-1, dlt,
							"Unable to match suffix " + sessSuffix
									+ " to existing session");
				}
			}

			HttpSession httpSess = null;

			if (targsess == null) {
				synchronized (UIServletLOCK) {
					// With false, no HttpSession is created here, so a first-time visitor yields
					// null.
					httpSess = req.getSession(false);
				}
				if (httpSess != null) {
					dlh.writeLog(0, dlt, "Http Session: " + httpSess.getId()
							+ " found,pending verify");
					Object sessionObject = httpSess.getAttribute("UIsession");
					if (sessionObject != null) {
						targsess = (UIsession) sessionObject;
						// A session that fails verification is discarded so that the cookie scan
						// below can try to find the right one.
						if (!verifySession(httpSess, targsess, req)) {
							targsess = null;
						} else {
							dlh.writeLog(
									4,
									dlt,
									"" + getRemoteAddr(req)
											+ " "
											+ "Current session located via API "
											+ targsess.getname()
											+ " "
											+ httpSess.getId());
						}
					} else {
						dlh.writeLog(0, dlt, "UISession not found in httpSession");
					}
				}
				// The JSESSIONID scan only does work when sessionChk is set. A match rebinds the
				// session only when sessionFix is also set; otherwise it just logs.
				if (targsess == null) {

					dlh.writeLog(0, dlt, "Current session not located via Normal API, try additional Cookies");

					Cookie[] cookies = null;
					cookies = req.getCookies();

					if (cookies != null) {

						for (int x = 0; x < cookies.length; x++) {
							if (cookies[x].getName().equals("JSESSIONID")) {
								String xid;

								HttpSession xsess = null;
								xid = cookies[x].getValue();

								dlh.writeLog(0, dlt, "Try Cookie : " + xid);
								if (sessionChk) {
									dlh.writeLog(
											4,
											dlt,
											"Doing session check on value : "
													+ xid + " "
													+ getRemoteAddr(req));
									synchronized (UIServletLOCK) {
										UIsession zsess;
										Iterator<UIsession> ici = currentSessions
												.iterator();
										while (ici.hasNext()) {
											zsess = ici.next();
											String sessId = zsess
													.getHttpSessionId();
											dlh.writeLog(
													4,
													dlt,
													"Current Sessions "
															+ zsess.getname()
															+ " " + sessId);
											if (xid.equals(sessId)) {
												dlh.writeLog(
														4,
														dlt, "MATCH FOUND");
												if (sessionFix) {
													dlh.writeLog(
															4,
															dlt,
															"ATTEMPTING to patch");
													// Rebinding points a fresh or current HttpSession at
													// the matched UIsession and updates the session's
													// recorded client address, so later requests pass
													// verifySession.
													xsess = req
															.getSession(true);

													xsess.setAttribute(
															"UIsession", zsess);
													zsess.setHttpSession(xsess);
													zsess.setruntimefield(
															"REMOTE_IP",
															getRemoteAddr(req));
													targsess = zsess;
												} else {
													dlh.writeLog(
															4,
															dlt,
															"Enable sessionFix to attempt repairs");
												}
												break;
											}
										}
										if (targsess == null && sessionFix) {
											dlh.writeLog(
													4,
													dlt,
													"no matching session "
															+ xid + " "
															+ getRemoteAddr(req));
										}
									}
								}
							}
						}
						// Logs every cookie supplied by a client whose session could not be found,
						// to help diagnose lost sessions.
						if (targsess == null && cookies != null
								&& cookies.length > 0) {
							dlh.writeLog(
									4,
									dlt,
									""
											+ getRemoteAddr(req)
											+ " Session failed to connect with following Cookies");
							for (int x = 0; x < cookies.length; x++) {
								dlh.writeLog(4, dlt,
										"" + getRemoteAddr(req)
												+ " Cookie Supplied :"
												+ cookies[x].getName()
												+ "="
												+ cookies[x].getValue());
							}
						}
					}
				}
			}
			// Last lookup: the first swc-catalyst cookie's value is resolved by
			// UIsession.getSessionByCatalystCookie.
			if (targsess == null) {

				Cookie[] cookies = null;
				cookies = req.getCookies();

				if (cookies != null) {
					for (int x = 0; x < cookies.length; x++) {
						if (cookies[x].getName().equals("swc-catalyst")) {
							targsess = UIsession
									.getSessionByCatalystCookie(cookies[x]
											.getValue());
							break;
						}
					}
				}
			}

			// A non-empty REMOTE_USER means the session was tied to an authenticated user. If the
			// container now reports no user or a different one, the session is terminated and a
			// new one is created below.
			if (targsess != null) {
				String old_user = targsess
						.getruntimefield("REMOTE_USER");
				if (!old_user.equals("")) {
					String remote_user = req.getRemoteUser();
					if (remote_user == null) {
						targsess.terminate();
						targsess = null;
						dlh.writeLog(0, dlt,
								"Remote User Has Changed,  no longer set, session terminated");
					} else {
						if (!old_user.equals(remote_user)) {
							targsess.terminate();
							targsess = null;
							dlh.writeLog(3, dlt,
									"Remote User Has Changed, different val, session terminated");
						}
					}
				}
			}
			if (targsess != null) {
				String talias = targsess.getAlias();
				if (!talias.equals(alias)) {
					targsess.terminate();
					dlh.writeLog(3, dlt,
							"Switched aliases, session terminated");
					targsess = null;
				} else {
					// The HttpSession is invalidated only when it came from the getSession lookup,
					// since httpSess stays null on the other paths.
					if (targsess.isTerminated()) {
						dlh.writeLog(3, dlt,
								"Terminated session - make new session");
						if (httpSess != null) {
							httpSess.invalidate();
						}
						targsess = null;
					}
				}
			}
			if (targsess != null) {

				// Any value of NEWSESSION, even an empty one, forces a fresh session.
				String[] newSessionValues = req.getParameterValues("NEWSESSION");
				if (newSessionValues != null) {

					targsess.terminate();
					dlh.writeLog(3, dlt,
							"NEWSESSION Parm supplied, session terminated");
					targsess = null;
				}
			}
			if (targsess != null) {

				targsess.incrementHitCount();

				HttpUIcontroller ucon = targsess
						.getHttpUIcontroller(function);

				// Headers are copied into the session's runtime fields before tracing and
				// dispatch, so the controller sees this request's headers.
				grabHeaders(targsess, req);
				requestInfo(req, targsess);
				try {
					
					// When the controller is busy and does not stack requests, taking its lock
					// makes this thread wait until the running request releases it, after which
					// this request returns without being processed.
					if (ucon.hasRequest && !ucon.isStackRequests()) {

						dlh.writeLog(0, dlt, "Request ignored - Another request is in progress");
						try {
							synchronized (ucon.getLock()) {
								return;
							}
						} catch (Exception e) {
						}
					}

					// resetHttp binds the request and response to the controller, and waitHttp
					// blocks until the controller has answered. Holding the lock keeps this to one
					// request per controller at a time.
					synchronized (ucon.getLock()) {

						ucon.resetHttp(req, res);
						ucon.waitHttp(false, true);
					}
					dlh.writeLog(0, dlt, Thread.currentThread().hashCode()
							+ " HttpFunction:" + getRemoteAddr(req)
							+ " satisfied");
					return;
				} catch (fpTimeOutException e) {
					dlh.reportException(dlt, e);
					return;
				} catch (fpException e) {
					return;
				}
			} else {
				if (defaultType == null) {
					dlh.writeLog(3, dlt,
							"No Session located, no default type, error");
					error(res, "Session Timed Out");
					return;
				}
				String defparm = "";
				if (defaultParms != null) {
					defparm = defaultParms.toString();
				}
				dlh.writeLog(3, dlt,
						"Attempting to create Default Session type: "
								+ defaultType + "\nDefaultParms = " + defparm);

				// The initial command must be set before startup so that the new session's first
				// response answers this request.
				UIsession sess = doLogin(req, res, defaultType);
				sess.setInitialCommand(function, req, res, defaultParms);
				sess.startup();
				requestInfo(req, sess);
				HttpUIcontroller ucon = (HttpUIcontroller) sess.getdispobj();
				grabHeaders(sess, req);
				try {
					ucon.waitHttp(false, true);
					dlh.writeLog(0, dlt, "HttpAutoConnected:"
							+ getRemoteAddr(req) + " satisfied");
					return;
				} catch (fpException e1) {
					return;
				} catch (fpTimeOutException e1) {
					return;
				}

			}
		} catch (Exception e) {
			majorErrors++;
			majorErrors_nl++;
			reportException(e);
		}
	}

	/**
	 * Returns false only when sessionChk is on, sessionFix is on, and either the client address or
	 * the HttpSession id differs from what the session recorded. A null on either side skips that
	 * comparison.
	 */
	private boolean verifySession(HttpSession hsess, UIsession sess,
			HttpServletRequest req) {
		if (!sessionChk)
			return true;

		String ip = getRemoteAddr(req);
		String ip2 = sess.getruntimefield("REMOTE_IP");
		boolean broken = false;
		if (ip != null && ip2 != null) {
			if (!ip.equals(ip2)) {
				broken = true;
				dlh.writeLog(3, dlt,
						"Session retrieved does not match by IP, session="
								+ ip2 + " and current request=" + ip);
			}
		}
		String sid = hsess.getId();
		String sid2 = sess.getHttpSessionId();
		if (sid != null && sid2 != null) {
			if (!sid.equals(sid2)) {
				broken = true;
				dlh.writeLog(3, dlt,
						"Session retrieved does not match by session id, session="
								+ sid2 + " and current request=" + sid);
			}
		}
		if (broken) {
			if (sessionFix) {
				dlh.writeLog(3, dlt,
						"Session use blocked by sessionfix, will attempt to locate by cookie");
				return false;
			} else {
				dlh.writeLog(3, dlt,
						"Apparent session problem - turn on 'Session-fix' in web.xml to enable autocorrection");
				dlh.writeLog(
						-3,
						dlt,
						"Apparent session problem - turn on 'Session-fix' in web.xml to enable autocorrection");
			}
		}

		return true;
	}

	/**
	 * Stores each header as a runtime field named in upper case with dashes turned into
	 * underscores, so Accept-Language becomes ACCEPT_LANGUAGE. A null value is stored as an empty
	 * string.
	 */
	private void grabHeaders(UIsession sess, HttpServletRequest req) {

		String name, val;
		Enumeration headerNames = req.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			name = (String) headerNames.nextElement();
			val = req.getHeader(name);
			name = name.replace('-', '_').toUpperCase();
			if (val == null)
				val = "";
			sess.setruntimefield(name, val);
		}

	}

	/**
	 * Besides counting the error, adds a table row holding the current time and a debug link for
	 * the session. The user, description and message in the row are passed through filterForHtml.
	 */
	@Override
	public void incErrorCounter(UIsession sess, String mesg) {

		majorErrors++;
		majorErrors_nl++;
		initDbgAgent();
		if (errorList == null) {
			errorList = new ArrayList<String>();
		}

		String row = "<tr><td>" + new Date().toString() + "</td><td><a href=\""
				+ dbgAgent.getLink(sess) + "\">" + filterForHtml(sess.getUser() + " "
				+ sess.getDescription() + " " + mesg) + "</a></td></tr>";
		errorList.add(row);
	}

}
