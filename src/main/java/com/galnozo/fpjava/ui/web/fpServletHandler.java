/*
 * Routes command-driven HTTP requests to per-command handlers and writes the response, and keeps a
 * process-wide registry of status agents that report on handlers. Each handler keeps two parallel
 * arrays, supportedCommands and dispatchTo, which map a command name to the handler that runs it.
 * Adding a subordinate handler folds its entries into the parent's arrays, so a root handler can
 * dispatch to any handler in its tree. dispatchHttp lazily creates the UI controller and the
 * back-end ALServletHandler, applies signon and access rules, runs an optional pre-handler and the
 * chosen handler's handleHttp, and then renders output according to the returned code. The static
 * status methods share the statusAgents and interactiveStatusAgents tables and the status URLs set
 * by setStatusUrls.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.ProfileEntry;
import com.galnozo.fpjava.WorkName;
import com.galnozo.fpjava.al.ALServletHandler;
import com.galnozo.fpjava.al.HandlerResult;
import com.galnozo.fpjava.al.field;
import com.galnozo.fpjava.al.fieldlist;
import com.galnozo.fpjava.al.fpALfactory;
import com.galnozo.fpjava.al.messageinfo;
import com.galnozo.fpjava.al.vstring;
import com.galnozo.fpjava.fpstringformat;
import com.galnozo.fpjava.ui.Renderable;
import com.galnozo.fpjava.ui.UIsession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * handlerFactory builds handlers reflectively, so any concrete handler it creates needs a public
 * constructor taking (fpALfactory, UIsession).
 */
public abstract class fpServletHandler implements DebugLogContributor {

	/**
	 * Result codes returned by handleHttp. dispatchHttp switches on them to decide what to write
	 * to the response. NO_RESULT and NO_ACTION have no case there, so for them nothing is written.
	 */
	public final static int NO_RESULT = -1;
	public final static int PAGE_ONLY = 0;
	public final static int PAGE_WITH_VECTOR = 1;
	public final static int VECTOR_ONLY = 2;
	public final static int NEXT_COMMAND = 3;
	public final static int NO_ACTION = 4;
	public final static int PENDING_COMMAND = 5;
	public final static int DATA_STREAM = 6;
	public final static int COMPLETE_INCREMENTAL_PAGE_WITH_VECTOR = 7;
	public final static int VECTOR_AJAX_REWRITE = 8;

	/**
	 * Passed to handlerFactory when subordinate handlers or a pre-handler are created, and used to
	 * create the ALServletHandler.
	 */
	protected fpALfactory myALfactory;
	protected UIsession session;
	protected boolean overrideSignon = false;

	/**
	 * Back-end handler created lazily by initALServletHandler. It stays null when
	 * ALServletHandlerName is null, and handleHttp then answers PAGE_ONLY.
	 */
	protected ALServletHandler ALHandler;
	protected String ALServletHandlerName = null;
    private boolean stackRequests = false;
	/**
	 * Set by initALServletHandler even when no AL class is configured, so creation is attempted
	 * once until rebuildHandlers resets it.
	 */
	protected boolean ALinit = false;
	/**
	 * Only set once a controller has been obtained, so initUIcon retries on each call while the
	 * session has none.
	 */
	protected boolean uiconInit = false;
	protected HttpUIcontroller uicon;
	protected String hostaddr, port, zone, alias;
	protected String comp;
	protected String htmlsuffix = "";
	/**
	 * Tree of child handlers, used for recursive init, rebuild, lookup by AL handler, and
	 * propagation of address settings.
	 */
	private fpServletHandler[] subordinateHandlers;
	/**
	 * Parallel to dispatchTo: entry i names a command and dispatchTo[i] is the handler that runs
	 * it. Lookups are case-insensitive and take the first match.
	 */
	private String[] supportedCommands = new String[0];
	/**
	 * Commands allowed without signon. They are only checked when allowAnonymousAccess is true.
	 */
	private String[] anonymousCommands = new String[0];
	private fpServletHandler[] dispatchTo = new fpServletHandler[0];
	
	/**
	 * Descriptions keyed by lower-cased command name. The map object may be adopted from a
	 * subordinate handler rather than copied.
	 */
	private HashMap commandDescriptions;
	/**
	 * Maps a status class name either to its agent or, if construction failed, to an error String.
	 * Both tables are static and so shared by every handler instance.
	 */
	private static Hashtable statusAgents = new Hashtable();
	/**
	 * Maps a key from WorkName.getWorkName(10) to an interactive agent. dispatchStatusAgent looks
	 * the agent up by the request's "isa" parameter.
	 */
	private static Hashtable interactiveStatusAgents = new Hashtable();
	private boolean useFilters = true;
	private boolean repErrors = false;
	protected boolean privateController = false;
	/**
	 * Turned on by setAnonymousCommands. While false, getSignedOn always reports true, so no
	 * signon check is made.
	 */
	private boolean allowAnonymousAccess = false;
	private boolean signedOn;
	/**
	 * Command run in place of any non-anonymous command requested before signon. The requested
	 * command is saved as the session's initial command.
	 */
	private String restrictedCommand = null;
	private boolean dbgSec = false;
	/**
	 * Run with internalCall true before every non-internal dispatch. Its result is ignored.
	 */
	private fpServletHandler preHandler;
	/**
	 * The three static URL and servlet fields are handed to interactive agents, both those already
	 * registered and those created afterwards.
	 */
	private static String statusUrl;
	private static String staticUrl;
	private static UIservlet uiservlet;
	private boolean useCommandForSessionDescription = false;
	/**
	 * Remembered so that an AL handler created after setAsPrehandler still gets
	 * setPreHandler(true).
	 */
	private boolean preHandlerFlag;
    /**
     * dlh and dlt are only assigned through the DebugLogContributor setters below, and nearly
     * every method logs through them.
     */
    protected DebugLogHandle dlh;
    protected DebugLogToken dlt;
    protected final static String[] customEvents = {
            "Request-Flow",
            "Session-Tracking",
            "AJAX"
        };
    
    /**
     * Indexes into customEvents, set in the constructor: REQFLOW 0, SESSTRAK 1 and AJAX 2,
     * matching the array order. ajaxRewrite logs under AJAX.
     */
    protected final int REQFLOW, SESSTRAK, AJAX;
	
	/**
	 * Writer kept between prepareIncrementalPageWithVectorResult, which writes the page start, and
	 * the COMPLETE_INCREMENTAL_PAGE_WITH_VECTOR case, which writes the page end.
	 */
	protected PrintWriter incrementalPW;
	
	private static final String PROFILE_COMMANDS = "Commands";
	
	
	/**
	 * Copies the host address, port, zone and alias from the session and registers this handler as
	 * a contributor with the session's debug log handle. The session must therefore not be null.
	 */
	public fpServletHandler(fpALfactory alf, UIsession sess) {
        REQFLOW = 0;
        SESSTRAK = 1;
        AJAX = 2;
		myALfactory = alf;
		session = sess;
		subordinateHandlers = new fpServletHandler[0];
		hostaddr = session.getHostAddress();
		port = session.getPort();
		zone = session.getZone();
		alias = session.getAlias();
        session.getDebugLogHandle().registerContributor(this);
	}

	/**
	 * Registers an agent built with its no-argument constructor.
	 */
	public static void initializeStatusAgent(String statusClass) {
		initializeStatusAgent(statusClass, null);
	}

	/**
	 * Returns null both for unknown classes and for classes whose construction failed, since those
	 * map to an error String.
	 */
	public static ServletHandlerStatusAgent getStatusAgent(String statusClass) {
		ServletHandlerStatusAgent agent;
		synchronized (statusAgents) {
			Object obj = statusAgents.get(statusClass);
			agent = obj instanceof ServletHandlerStatusAgent ? (ServletHandlerStatusAgent) obj : null;
		}
		return agent;
	}


	/**
	 * Creates at most one agent per class name. Any existing entry, including a failure String,
	 * makes later calls return at once, so a failed class is not retried. With statusInfo the
	 * class needs a public (Object) constructor, otherwise a public no-argument one.
	 */
	@SuppressWarnings("unchecked")
	public static void initializeStatusAgent(String statusClass, Object statusInfo) {
		if (statusClass == null) {
			return;
		}
		synchronized (statusAgents) {
			Object agent = statusAgents.get(statusClass);
			if (agent != null) {
				return;
			}
			try {
				Class agentClass = Class.forName(statusClass);
				// Picks the constructor to match the arguments: one Object parameter when
				// statusInfo is given, none otherwise.
				Class[] makerTypes = { Class.forName("java.lang.Object") };
				if (statusInfo == null) {
					makerTypes = new Class[0];
				}
				Constructor maker = agentClass.getConstructor(makerTypes);
				Object[] makerParms = new Object[0];
				if (statusInfo != null) {
					makerParms = new Object[1];
					makerParms[0] = statusInfo;
				}
				ServletHandlerStatusAgent statusAgent = (ServletHandlerStatusAgent) maker.newInstance(makerParms);
				statusAgents.put(statusClass, statusAgent);
				// Interactive agents also get a generated key. If setStatusUrls has already run,
				// they receive their URLs and servlet now; otherwise setStatusUrls hands them over
				// later.
				if (statusAgent instanceof InteractiveServletHandlerStatusAgent) {
					String key = WorkName.getWorkName(10);
					interactiveStatusAgents.put(key, statusAgent);
					if (statusUrl != null) {
						InteractiveServletHandlerStatusAgent isa = (InteractiveServletHandlerStatusAgent) statusAgent;
						isa.setUrls(statusUrl + "&isa=" + key, staticUrl);
						isa.setUIservlet(uiservlet);
					}

				}
			} catch (Exception e) {
				// The failure is recorded as a String in place of the agent, so status prints it
				// and logStatus skips it.
				e.printStackTrace();
				statusAgents.put(statusClass, "Unable to create Status Agent [" + statusClass + "]");
			}
		}
	}

	

	/**
	 * Writes each registered agent's HTML status, preceded by a rule. An agent that throws is
	 * reported in the page, and the loop goes on to the next agent.
	 */
	public static void status(PrintWriter html, boolean includeInteractive) {
		if (statusAgents == null) {
			return;
		}
		Enumeration agents = statusAgents.elements();
		while (agents.hasMoreElements()) {
			Object obj = agents.nextElement();
			// Interactive agents are left out unless asked for, since they are also reachable
			// through their own "isa" URL.
			if (obj instanceof InteractiveServletHandlerStatusAgent && !includeInteractive) {
				continue;
			}
			if (obj instanceof ServletHandlerStatusAgent) {
				ServletHandlerStatusAgent agent = (ServletHandlerStatusAgent) obj;
				try {
					html.println("<HR ALIGN=\"CENTER\">");
					agent.status(html);
				} catch (Exception e) {
					e.printStackTrace();
					e.printStackTrace(System.out);
					html.println("Error Getting Status from : " + agent.getClass().getName() + "<br>");
				}
			} else {
				// Non-agent entries are the error Strings stored when construction failed.
				html.println("<BR>" + (String) obj);
			}
		}

	}

	/**
	 * Lets each constructed agent add its figures to props. Failure Strings are skipped.
	 */
	public static void logStatus(Properties props) {
		if (statusAgents == null) {
			return;
		}
		Enumeration agents = statusAgents.elements();
		while (agents.hasMoreElements()) {
			Object obj = agents.nextElement();
			if (obj instanceof ServletHandlerStatusAgent) {
				ServletHandlerStatusAgent agent = (ServletHandlerStatusAgent) obj;
				agent.logStatus(props);
			}
		}

	}

	/**
	 * Replaces any earlier map. cmdDesc must have at least as many entries as cmds, and keys are
	 * lower-cased so getCommandDescription can match case-insensitively.
	 */
	protected void setCommandDescriptions(String[] cmds, String[] cmdDesc) {
		commandDescriptions = new HashMap();
		for (int i=0; i<cmds.length; i++)
			commandDescriptions.put(cmds[i].toLowerCase(), cmdDesc[i]);
	}
	
	/**
	 * Appends cmds to the dispatch table with this handler as their target. It does not remove
	 * duplicates, and since lookup takes the first match, an earlier entry with the same name
	 * keeps precedence.
	 */
	protected final void setCommands(String[] cmds) {
		if (supportedCommands == null) {
			supportedCommands = new String[cmds.length];
			dispatchTo = new fpServletHandler[cmds.length];
			for (int i = 0; i < cmds.length; i++) {
				supportedCommands[i] = new String(cmds[i]);
				dispatchTo[i] = this;
			}
		} else {
			// Both arrays grow together so index i keeps pairing a command with its handler. For
			// example, 2 existing entries plus 3 new ones give 5 slots, and the new ones are
			// filled from index 2.
			String[] nsc = new String[supportedCommands.length + cmds.length];
			fpServletHandler[] ndt = new fpServletHandler[supportedCommands.length + cmds.length];
			for (int i = 0; i < ndt.length; i++) {
				if (i < supportedCommands.length) {
					nsc[i] = supportedCommands[i];
					ndt[i] = dispatchTo[i];
				} else {
					nsc[i] = cmds[i - supportedCommands.length];
					ndt[i] = this;
				}
			}
			supportedCommands = nsc;
			dispatchTo = ndt;
		}
		// A private controller already started needs the enlarged command list bound to it in the
		// session.
		if (privateController && uicon != null) {
			session.bindCommands(supportedCommands, uicon);
		}

	}

	/**
	 * Adds cmds to the anonymous list and turns on anonymous access. Each command not yet in the
	 * dispatch table is added to it with this handler as its target.
	 */
	protected final void setAnonymousCommands(String[] cmds) {
		if (cmds == null) {
			return;
		}

		// From now on getSignedOn consults the session instead of always returning true.
		allowAnonymousAccess = true;

		if (anonymousCommands != null) {
			String[] nac = new String[anonymousCommands.length + cmds.length];
			for (int i = 0; i < nac.length; i++) {
				if (i < anonymousCommands.length) {
					nac[i] = anonymousCommands[i];
				} else {
					nac[i] = cmds[i - anonymousCommands.length];
				}
			}
			anonymousCommands = nac;
		} else {
			anonymousCommands = cmds;
		}

		// Commands already present, compared without regard to case, keep their existing handler.
		// Only missing ones are appended.
		if (supportedCommands == null) {
			supportedCommands = cmds;
			dispatchTo = new fpServletHandler[cmds.length];
			for (int i = 0; i < cmds.length; i++) {
				dispatchTo[i] = this;
			}
		} else {

			for (int i = 0; i < cmds.length; i++) {
				int j;
				for (j = 0; j < supportedCommands.length && !supportedCommands[j].equalsIgnoreCase(cmds[i]); j++) {
					continue;
				}
				if (j == supportedCommands.length) {
					String[] nsc = new String[supportedCommands.length + 1];
					for (int k = 0; k < supportedCommands.length; k++) {
						nsc[k] = supportedCommands[k];
					}
					nsc[supportedCommands.length] = cmds[i];
					supportedCommands = nsc;
					fpServletHandler[] ndt = new fpServletHandler[dispatchTo.length + 1];
					for (int k = 0; k < dispatchTo.length; k++) {
						ndt[k] = dispatchTo[k];
					}
					ndt[dispatchTo.length] = this;
					dispatchTo = ndt;
				}
			}
		}

		// Keeps a started private controller's binding in step with the new command list.
		if (privateController && uicon != null) {
			session.bindCommands(supportedCommands, uicon);
		}

	}

	/**
	 * Before signon, any non-anonymous command is replaced by this one. With null, such requests
	 * get a signon-required message instead.
	 */
	protected final void setRestrictedCommand(String cmd) {
		restrictedCommand = cmd;
	}

	/**
	 * Returns the live array, not a copy, and an empty array when none is set.
	 */
	public final String[] getSupportedCommands() {
		if (supportedCommands == null) {
			return new String[0];
		} else {
			return supportedCommands;
		}
	}

	public final String[] getAnonymousCommands() {
		return anonymousCommands;
	}
	
	public final HashMap getCommandDescriptions() {
		return commandDescriptions;
	}

	public String getCommandDescription(String cmd) {
		if (commandDescriptions == null) return null;
		return (String) commandDescriptions.get(cmd.toLowerCase());
	}

	/**
	 * Live array parallel to getSupportedCommands, which lets a parent copy the pairing unchanged.
	 */
	public final fpServletHandler[] getSupportingHandlers() {
		return dispatchTo;
	}

	/**
	 * Creates a child by full class name. A null result from the factory is ignored, and other
	 * failures are logged and recorded with UIservlet.addFailedHandler rather than thrown.
	 */
	protected final void addSubordinateHandler(String className) {
        try {
            fpServletHandler newHandler = handlerFactory(session, myALfactory,
                    className, comp, true);
            if (newHandler == null)
                return;
            addSubordinateHandler2(newHandler);
        } catch (Throwable th) {
            dlh.reportException(dlt, th);
            UIservlet.addFailedHandler(className, th);
        }
	}

	/**
	 * Gives an existing child this handler's comp before merging its commands.
	 */
	public final void addSubordinateHandler(fpServletHandler newHandler) {
        try {
            newHandler.setComp(comp);
            addSubordinateHandler2(newHandler);
        } catch (Throwable th) {
            dlh.reportException(dlt, th);
            UIservlet.addFailedHandler(newHandler.getClass().getName(), th);
        }
	}

	/**
	 * Appends the child, then copies its command-to-handler pairs after the existing ones. The
	 * pairs keep the child's own targets, so commands that the child took from its own children
	 * still reach those grandchildren.
	 */
	private final void addSubordinateHandler2(fpServletHandler newHandler) {

        dlh.writeLog(-2, dlt,
                "Added subordinate Handler : "
                        + newHandler.getClass().getName());
		fpServletHandler[] nsh = new fpServletHandler[subordinateHandlers.length + 1];
		for (int i = 0; i < subordinateHandlers.length; i++) {
			nsh[i] = subordinateHandlers[i];
		}
		subordinateHandlers = nsh;
		subordinateHandlers[nsh.length - 1] = newHandler;
        try {

            // Child commands go after the parent's, so on a name clash the parent's entry is found
            // first.
            String[] newcmds = newHandler.getSupportedCommands();
            fpServletHandler[] newHandlers = newHandler.getSupportingHandlers();
            if (supportedCommands == null) {
                supportedCommands = new String[0];
                dispatchTo = new fpServletHandler[0];
            }
            int newcmdnum = newcmds.length + supportedCommands.length;
            String[] nsc = new String[newcmdnum];
            fpServletHandler[] ndt = new fpServletHandler[newcmdnum];
            for (int i = 0; i < supportedCommands.length; i++) {
                nsc[i] = supportedCommands[i];
                ndt[i] = dispatchTo[i];
            }
            for (int i = supportedCommands.length; i < newcmdnum; i++) {
                nsc[i] = newcmds[i - supportedCommands.length];
                ndt[i] = newHandlers[i - supportedCommands.length];
            }
            supportedCommands = nsc;
            dispatchTo = ndt;
            // Merges the child's anonymous commands and turns on anonymous access for this
            // handler. Since the child's pairs were just copied, these names are normally found
            // already and so keep the child as their target.
            String[] subAnon = newHandler.getAnonymousCommands();
            if (subAnon != null) {
                setAnonymousCommands(subAnon);
            }

            // When this handler has no descriptions, it takes the child's map object itself, so
            // later additions to either map are seen by both.
            HashMap cDesc = newHandler.getCommandDescriptions();
            if (cDesc != null) {
                if (commandDescriptions == null) {
                    commandDescriptions = cDesc;
                    return;
                }
            	commandDescriptions.putAll(cDesc);
            }
        } catch (Throwable th) {
            dlh.reportException(dlt, th);
            UIservlet.addFailedHandler(newHandler.getClass().getName(), th);
        }
	}

	/**
	 * Builds a handler reflectively through its (fpALfactory, UIsession) constructor, then sets
	 * comp and checks that its AL class can be loaded. Every failure is recorded, reported to the
	 * session and answered with null, never thrown.
	 */
	public static fpServletHandler handlerFactory(UIsession sess,
			fpALfactory ALfactory, String ltype, String comp,
			boolean fullclassname) {
		String classname = "";
		sess.println("fpServletHandler handlerFactory attempting to primary handler for [" + ltype + "]");
		try {
			// Without fullclassname, ltype is a key whose "HAND" user option gives the class name.
			// A missing or empty option means no handler is configured.
			if (!fullclassname) {
				classname = ALfactory.getUserOpt(ltype, "HAND");
				if (classname == null || classname.equals(""))
					return null;
			} else {
				classname = ltype;
			}
			sess.println("fpServletHandler-handlerFactory Class Name is ["
					+ classname + "]");

			// Stored as the "CACOMP" runtime field before construction, so it is in the session
			// while the constructor runs.
			if (comp != null) {
				sess.setruntimefield("CACOMP", comp);
			}
			Class hclass = Class.forName(classname);
			Class ptype[] = new Class[2];
			Object makerargs[] = new Object[2];
			ptype[0] = Class .forName("com.galnozo.fpjava.al.fpALfactory");
			ptype[1] = Class.forName("com.galnozo.fpjava.ui.UIsession");
			makerargs[0] = ALfactory;
			makerargs[1] = sess;
			Constructor maker = hclass.getConstructor(ptype);
			fpServletHandler retval = (fpServletHandler) maker
					.newInstance(makerargs);

			retval.setComp(comp);
			retval.initALClass();
			return retval;
		} catch (InvocationTargetException te) {
			UIservlet.addFailedHandler(classname, te.getTargetException());

			sess.reportException(te.getTargetException());
			return null;
		} catch (Throwable e) {
			UIservlet.addFailedHandler(classname, e);
			sess.reportException(e);
			return null;
		}
	}
	/**
	 * Only loads the AL class by name to show early that it is loadable. The handler itself is
	 * created later in initALServletHandler, and a load error is only logged.
	 */
	private void initALClass() {
		if (ALServletHandlerName == null)
			return;
		try{
			Class.forName(ALServletHandlerName);
		} catch (Throwable th) {
			dlh.reportException(dlt, th);
		}
	}

	public void setComp(String cmp) {
		comp = cmp;
	}

	public boolean signon() {
		return false;
	}

	/**
	 * Obtains the controller once. A private controller is created, bound to this handler's
	 * commands and started; otherwise the session's display object is used. Once one is in hand,
	 * the URL filter is set up, this handler registers itself if it is an htmlFilter, and each
	 * child is initialised in turn.
	 */
	public void initUIcon() {
		if (uiconInit) return;
		if (privateController) {
			uicon = new HttpUIcontroller(session, "Secondary for " +
					ALServletHandlerName, stackRequests);
			session.bindCommands(supportedCommands, uicon);
			uicon.start();
		} else {
			uicon = (HttpUIcontroller) session.getdispobj();
		}

		// Returns without marking init done, so a later call tries again once the session has a
		// controller.
		if (uicon == null)
			return;
		uiconInit = true;
		uicon.initSessionURLFilter();
		if (this instanceof htmlFilter) {
			uicon.addHtmlFilter((htmlFilter) this);
		}
		for (int i = 0; i < subordinateHandlers.length; i++) {
			subordinateHandlers[i].initUIcon();
		}
	}

	public boolean overrideSignon() {
		return overrideSignon;
	}

	/**
	 * Ensures the controller exists first, then creates the AL handler from the factory and gives
	 * it the session, the pre-handler flag and comp. ALinit is set either way, so a missing AL
	 * class is not looked up again.
	 */
	public void initALServletHandler() throws RemoteException {
		if (!uiconInit) initUIcon();
		if (ALServletHandlerName != null) {
			ALHandler = myALfactory
					.ALServletHandlerFactory(ALServletHandlerName);
			ALHandler.setUIconnection(session);
			if (preHandlerFlag) {
				ALHandler.setPreHandler(true);
			}

			if (comp != null) {
				ALHandler.setComp(comp);
			}
			
            dlh.writeLog(-2, dlt, "ALServletHandler ["
                    + ALServletHandlerName + "] Created");
		}
		ALinit = true;
	}

	/**
	 * Convenience form for a primary command, one that was not produced by a NEXT_COMMAND chain.
	 */
	public final HandlerResult dispatchHttp(String cmd, String[] parms,
			String[][] pvals, boolean internalCall) throws RemoteException {
		return dispatchHttp(cmd, parms, pvals, internalCall, false);
	}

	/**
	 * Handles one command from start to finish. It initialises lazily, applies the signon rule,
	 * picks the target handler, checks access, runs the pre-handler and the handler, and then
	 * writes the response for the returned code. Internal calls skip the response writing and the
	 * access check and return the result to the caller. It returns null when a command is refused
	 * for lack of signon and no restricted command is set.
	 */
	public HandlerResult dispatchHttp(String cmd, String[] parms,
			String[][] pvals, boolean internalCall, boolean secondaryCommand)
			throws RemoteException {
        dlh.writeLog(-1, dlt, "(Method)dispatchHttp");

		if (!ALinit)
			initALServletHandler();

		if (!uiconInit)
			initUIcon();

		// A rebuild request from the session is consumed here. The flag is cleared first, so the
		// AL handlers of this whole tree are recreated once on their next use.
		if (session.getRebuildHandlers()) {
			session.setRebuildHandlers(false);
			rebuildHandlers();
		}
		fpServletHandler useHandler = this;

		int i = 0;
		// Only when anonymous access is on and the session is not signed on must the command
		// appear in anonymousCommands, compared without regard to case.
		if (!getSignedOn()) {
			for (i = 0; i < anonymousCommands.length
					&& !anonymousCommands[i].equalsIgnoreCase(cmd); i++) {
				continue;
			}
			if (i >= anonymousCommands.length) {
                dlh.writeLog(-1, dlt,
                        "(Trace)dispatchHttp[Attempt to use restricted command ["
                                + cmd + " ]]");
				// With no restricted command the request is refused with a message page, and null
				// is returned without a HandlerResult.
				if (restrictedCommand == null) {
					messageinfo mi = new messageinfo();
					mi.addtext("That Function Requires a Successful Signon");
					session.message(mi);
					HttpUIcontroller cntlr = useHandler
							.getHttpUIcontroller();
					cntlr.outputHTML(false);
					return null;
				} else {
					// The requested command is saved for replay after signon, unless it is "login"
					// or the restricted command itself, which would otherwise replay the signon
					// step.
					if (!cmd.equalsIgnoreCase("login")
							&& !cmd.equalsIgnoreCase(restrictedCommand)) {
						session.clearInitialCommand();
						session.setInitialCommand(cmd, parms, pvals);
					}
					cmd = restrictedCommand;
				}
			}
		}

		// First case-insensitive match wins. If nothing matches, i ends equal to the array length
		// and useHandler stays as this handler.
		i = 0;
		while (i < supportedCommands.length) {
			if (supportedCommands[i].equalsIgnoreCase(cmd)) {
				useHandler = dispatchTo[i];
				if (useCommandForSessionDescription) {
					session.setDescription(cmd);
				}
				break;
			} else {
				i++;
			}
		}
		if (i == supportedCommands.length) {

			if (useCommandForSessionDescription) {
				session.setDescription("UNSUPPORTED");
			}
			// An unknown command on a handler with no AL class gets an empty page shell and
			// PAGE_ONLY. With an AL class, this handler runs the command itself.
			if (ALServletHandlerName == null) {
                dlh.writeLog(-3, dlt,
                        "No handler found for [" + cmd
                                + "] and main handler has NO AL Class. Will do default PAGE_ONLY response");
                dlh.writeLog(-3, dlt, fpstringformat.getStackTrace());
                
                HttpUIcontroller cntlr = useHandler.getHttpUIcontroller();
				HttpServletResponse res = cntlr.getHttpResponse();
				PrintWriter out = null;
				try {
					out = res.getWriter();
				} catch (IOException e) {
                    dlh.reportException(dlt, e);
				}
				cntlr.startHTML(out, true, false, true, false, null);
				cntlr.endHTML(out, true, null);
				return new HandlerResult(this, PAGE_ONLY, new Vector(), false);
			}
            dlh.writeLog(-3, dlt, "No handler found for ["
                    + cmd + "] use main handler");
		}

		// Once the saved initial command is actually being run, it is cleared so it is not
		// replayed again.
		if (cmd.equalsIgnoreCase(session.getInitialCommand())) {
			session.clearInitialCommand();
		}
		useHandler.initUIcon();
		HttpUIcontroller cntlr = useHandler.getHttpUIcontroller();
		if (getSignedOn()) {
			if (dbgSec) {
				debugSecurity();
			}
			boolean anon = false;
			if (anonymousCommands != null) {
				for (int j = 0; j < anonymousCommands.length; j++) {
					if (cmd.equalsIgnoreCase(anonymousCommands[j])) {
						anon = true;
						break;
					}
				}
			}
			if (!anon && !internalCall && !secondaryCommand) {
				// Access is checked only for signed-on, non-anonymous, primary commands. Handlers
				// whose AL handler is a dispatch handler are also exempt, as are those with no AL
				// handler at all. A denial writes a message page and returns PAGE_WITH_VECTOR with
				// an empty vector.
				if (useHandler.getALHandler() == null || !useHandler.getALHandler().isDispatchHandler()) {
					if (!session.checkAccess(useHandler
							.getALServletHandlerName(), cmd, parms, pvals)) {
                        dlh.writeLog(-3, dlt, "Command ["
                                + cmd + "] denied");
						Vector html = new Vector();
						html.addElement("You do not have permission to use this function");
						pageWithVector(html, useHandler, cntlr, false, true);
						return new HandlerResult(useHandler, PAGE_WITH_VECTOR,
								new Vector(), false);
					}
				}
			}
		}
		// The pre-handler sees the same command and parameters as an internal call, so it cannot
		// produce output of its own here. Its return code is discarded.
		if (!internalCall && preHandler != null) {
			dlh.writeLog(0, dlt, "Pre-handler : " + preHandler.getClass().getName()+" being Called");
			preHandler.handleHttp(cmd, parms, pvals, true);
		}
		
        dlh.writeLog(0, dlt, 
                    "dispatchHttp command=[" + cmd +"] selected Handler:"+useHandler.getClass().getName()+" "+useHandler.getALServletHandlerName());
        // Clears any next command left in the AL handler by an earlier request, so NEXT_COMMAND
        // reads only what this run sets.
        useHandler.clearNext();
        
        session.setCurrentCommand(cmd);
        
        ProfileEntry profileEntry = null;
        profileEntry = dlh.beginProfile(PROFILE_COMMANDS, useHandler.getALServletHandlerName() + ":" + cmd, session.getUser());
        session.auditCommandStart(cmd, parms, pvals);

		int retval = NO_RESULT;
		// The handleHttp call is wrapped in profiling and audit calls keyed by the AL class name
		// and the command.
		retval = useHandler.handleHttp(cmd, parms, pvals, internalCall);        
        
        session.auditCommandComplete(cmd, parms, pvals);
        dlh.endProfile(profileEntry);       

		dlh.writeLog(0, dlt, 
				"dispatchHttp return value = " + retval);

		// Without an AL handler the result carries an empty vector and noCache false, since the
		// HTML and cache flag both come from the AL handler.
		HandlerResult returnObj = new HandlerResult(useHandler, retval,
				useHandler.ALHandler == null ? new Vector() : useHandler.getHTML(),
				useHandler.ALHandler != null && useHandler.getNoCache());
		// An internal caller gets the result without any response being written, and renders it
		// itself.
		if (internalCall) {
            dlh.writeLog(0, dlt,
                    "Internal Call, return to calling handler, command was ="
                            + cmd + " result=" + returnObj.getReturnValue());
			return returnObj;
		}
        dlh.writeLog(0, dlt,
                "Complete Request based on return code " + retval);
		
		switch (retval) {
			// If the writer cannot be obtained, nothing is written. Otherwise the page is just the
			// controller's start and end, with any start and end HTML from the AL handler.
			case PAGE_ONLY : {
				HttpServletResponse res = cntlr.getHttpResponse();
				PrintWriter out = null;
				try {
					out = res.getWriter();
				} catch (IOException e) {
					break;
				}
				cntlr
						.startHTML(out, true, false, true, false, useHandler.ALHandler == null ? null : useHandler
								.getStartHTML());
				cntlr.endHTML(out, true, useHandler.ALHandler == null ? null : useHandler.getEndHTML());
				break;
			}
			case PAGE_WITH_VECTOR : {
				Vector html = returnObj.getHtml();
				pageWithVector(html, useHandler, cntlr, returnObj.isNoCache(), false);
				break;
			}
			case VECTOR_ONLY : {
				// Fetches the HTML from the AL handler again rather than taking it from returnObj.
				Vector html = useHandler.getHTML();
				vectorOnly(html, useHandler, cntlr, returnObj.isNoCache());
				break;
			}
			// Streams binary content. It sets the handler's content type and headers, then writes
			// chunks from readDataStream until it returns null, and finally closes both the output
			// stream and the handler's stream.
			case DATA_STREAM : {
				HttpServletResponse res = cntlr.getHttpResponse();
				// With no response object, the HTTP state of both this controller and the
				// session's controller is cleared and the result returned unsent.
				if (res == null) {
	                dlh.writeLog(-3, dlt,
	                        "No response object available for DATA_STREAM - no response sent");
					cntlr.clearHttp();
					((HttpUIcontroller) session.getController()).clearHttp();

					return returnObj;
				}
				String conttype = useHandler.getContentType();
                dlh.writeLog(-1, dlt,
                        "Content Type set to : " + conttype);
				res.setContentType(conttype);
				String[][] headers = useHandler.getHttpHeaders();
				if (headers != null) {
					for(int j=0; j<headers.length; j++) {
						res.setHeader(headers[j][0], headers[j][1]);
	                    dlh.writeLog(-1, dlt, "SetHeader[" + headers[j][0] + "=" + headers[j][1] + "]");
					}
				}
				
				OutputStream os = null;
				try {
					os = res.getOutputStream();
					byte[] data;
					while ((data = useHandler.readDataStream()) != null) {
						os.write(data);
						dlh.writeLog(-1, dlt, data.length + " Bytes written to OutputStream");
					}
					os.flush();
					os.close();
					useHandler.closeDataStream();
				} catch (IOException e) {
					dlh.reportException(dlt, e);
				}
				cntlr.clearHttp();
				break;
			}
			case COMPLETE_INCREMENTAL_PAGE_WITH_VECTOR: {
				completeIncrementalPageWithVector(cntlr);
				break;
			}
			// Runs the handler's chosen next command through a new dispatchHttp. If next parameter
			// names were set, they and their values replace the current parameters; otherwise the
			// current ones carry over.
			case NEXT_COMMAND : {
				String nxtcmd = useHandler.getNextCommand();

				String[] newpnams = useHandler.getNextParmNames();
				if (newpnams != null) {
					parms = newpnams;
					pvals = useHandler.getNextParmValues();
				}
				// A follow-up counts as secondary when the chain is already secondary or when the
				// current AL handler is not a dispatch handler. Secondary commands skip the access
				// check.
				boolean secondary = false;
				if (secondaryCommand || !useHandler.getALHandler().isDispatchHandler()) {
					secondary = true;
				}
				dispatchHttp(nxtcmd, parms, pvals, false, secondary);
				break;
			}
			// The controller is marked logged in. If the session holds a saved initial command, for
			// example one blocked before signon, it is dispatched now instead of the pending page
			// being shown.
			case PENDING_COMMAND : {
				cntlr.setStatus(HttpUIcontroller.HTTP_LOGGED_IN);
				
				if (!session.hasInitialCommand()) {
					cntlr.outputHTML(true);
				} else {
					session.dispatchInitialCommand();
				}
				break;
			}
			// An IO failure while writing is logged. The controller's HTTP state is cleared in
			// either case.
			case VECTOR_AJAX_REWRITE: {
				try {
					ajaxRewrite(cntlr, useHandler, cmd);
				} catch (IOException e) {
					dlh.reportException(dlt, e);
				}
				cntlr.clearHttp();
				break;
			}
		}
        dlh.writeLog(0, dlt, "Request Complete");
		return returnObj;
	}

	/**
	 * Checks access for a known command using the Java class name of its target handler. Unknown
	 * commands return false.
	 */
	public boolean checkAccess(String cmd) throws RemoteException {
		for (int i = 0; i < supportedCommands.length; i++) {
			if (cmd.equalsIgnoreCase(supportedCommands[i])) {
				return session.checkAccess(dispatchTo[i].getClass().getName(),
						cmd, null, null);
			}
		}
		return false;
	}
	
	/**
	 * Wraps the handler's HTML in a rewrite element with the command as an attribute and the
	 * joined HTML as CDATA, and sends it as uncached text/xml. Each element must be a Renderable
	 * or a String, or the cast throws ClassCastException.
	 */
	private void ajaxRewrite(HttpUIcontroller cntlr, fpServletHandler useHandler, String cmd) throws IOException {
		Element rewrite = new Element("rewrite");
		rewrite.setAttribute("command", cmd);

		StringBuffer sb = new StringBuffer();
		Iterator it = useHandler.getHTML().iterator();
		while(it.hasNext()) {
			Object obj = it.next();
			if(obj instanceof Renderable) {
				Renderable renderable = (Renderable)obj;
				sb.append(renderable.toHtml());
			} else {
				sb.append((String)obj);
			}
		}
		
		rewrite.addContent(new CDATA(sb.toString())); 
		
		HttpServletResponse res = cntlr.getHttpResponse();
		res.setContentType("text/xml");
		res.setHeader("Cache-Control", "no-cache, must-revalidate");
		XMLOutputter XMLOUT = new XMLOutputter("  ");

		PrintWriter writer = res.getWriter();
		writer.write(XMLOUT.outputString(rewrite));
		writer.flush();
		writer.close();

		// At most 100 characters of the XML are logged under the AJAX event.
		if (XMLOUT.outputString(rewrite).length() > 100) {
			dlh.writeLog(AJAX, dlt, "Out:"+XMLOUT.outputString(rewrite).substring(0,100));
		} else {
			dlh.writeLog(AJAX, dlt, "Out:"+XMLOUT.outputString(rewrite));
		}
	}

	/**
	 * Writes the handler's HTML with no page start or end, then closes the writer and clears the
	 * controller's HTTP state. useHandler must have an AL handler, which is read here without a
	 * null check.
	 */
	private void vectorOnly(Vector html, fpServletHandler useHandler,
			HttpUIcontroller cntlr, boolean noCache) throws RemoteException {
		HttpServletResponse res = cntlr.getHttpResponse();
		if (noCache) {
			res.setDateHeader("Expires", -1);
			res.setHeader("Cache-Control",
					"no-store, no-cache, post-check=0, pre-check=0");
			res.setHeader("Pragma", "no-cache");
            dlh.writeLog(-1, dlt, "noCache set");
		}

		
		PrintWriter out = null;
		try {
			out = res.getWriter();
		} catch (IOException e) {
			return;
		}
        // Filters apply only when both the UI handler and its AL handler allow them.
        boolean filters = useHandler.useFilters()
        && useHandler.ALHandler.getUseFilters();
        putHTML(html, out, filters);
		out.flush();
		out.close();
		cntlr.clearHttp();
	}


	/**
	 * Writes a full page: the controller's start, the HTML lines, then the controller's end. The
	 * writer is left open, unlike in vectorOnly.
	 */
	private void pageWithVector(Vector html, fpServletHandler useHandler,
			HttpUIcontroller cntlr, boolean noCache, boolean accessDenied) throws RemoteException {
		HttpServletResponse res = cntlr.getHttpResponse();
		if (noCache) {
			res.setDateHeader("Expires", -1);
			res.setHeader("Cache-Control",
					"no-store, no-cache, post-check=0, pre-check=0");
			res.setHeader("Pragma", "no-cache");
            dlh.writeLog(-1, dlt, "noCache set");
		}
		PrintWriter out = null;
		try {
			out = res.getWriter();
		} catch (IOException e) {
			return;
		}
		cntlr.startHTML(out, true, false, false, accessDenied, useHandler
				.getStartHTML());
		// With no AL handler, the AL side counts as allowing filters, so only the UI handler's own
		// flag decides.
		boolean ui = useHandler.useFilters();
		boolean al = true;
		if (useHandler.ALHandler != null)
			al = useHandler.ALHandler.getUseFilters();
		boolean filters = ui && al;
		putHTML(html, out, filters);
		cntlr.endHTML(out, false, useHandler.getEndHTML());
	}

	/**
	 * Finishes a page begun by prepareIncrementalPageWithVectorResult. It uses this handler's
	 * incrementalPW and ALHandler, so that method must have run earlier on the same instance.
	 */
	private void completeIncrementalPageWithVector(HttpUIcontroller cntlr) 
		throws RemoteException {
		
		cntlr.endHTML(incrementalPW, false, ALHandler.getEndHTML());
	}
	
	/**
	 * Writes the page start and keeps the writer, so the handler can stream body content before
	 * returning COMPLETE_INCREMENTAL_PAGE_WITH_VECTOR. Returns null if the writer cannot be
	 * obtained.
	 */
	public PrintWriter prepareIncrementalPageWithVectorResult()
		throws RemoteException {
		
		HttpUIcontroller cntlr = getHttpUIcontroller();
		HttpServletResponse res = cntlr.getHttpResponse();
		PrintWriter out = null;
		
		try {
			out = res.getWriter();
		} catch (IOException e) {
			return null;
		}
		
		cntlr.startHTML(out, true, false, false, false, ALHandler.getStartHTML());

		incrementalPW = out;
		return out;
	}
	
	/**
	 * This and the delegates below it assume the AL handler has been created.
	 */
	protected Vector getHTML() throws RemoteException {
		return ALHandler.getHTML();
	}

    public byte[] readDataStream() throws RemoteException {
        return ALHandler.readDataStream();
    }

    public void setStreamToAdditionalPayload(int index) throws RemoteException {
        ALHandler.setStreamToAdditionalPayload(index);
    }

    public String[] getAdditionalPayloadFileNames() throws RemoteException {
        return ALHandler.getAdditionalPayloadFileNames();
    }
    
    public void closeDataStream() throws RemoteException {
        ALHandler.closeDataStream();
    }

    protected String getContentType() throws RemoteException {
		return ALHandler.getContentType();
	}

    public String[][] getHttpHeaders() throws RemoteException {
		return ALHandler.getHttpHeaders();
	}

	protected HttpUIcontroller getHttpUIcontroller() {
		return uicon;
	}

	protected String getNextCommand() throws RemoteException {
		return ALHandler.getNextCommand();
	}

	/**
	 * Runs the command on this handler's own AL handler, passing whether the last request came
	 * over SSL. A handler with no AL class just answers PAGE_ONLY.
	 */
	protected int handleHttp(String cmd, String[] parms, String[][] pvals,
			boolean internalCall) throws RemoteException {

		if (!ALinit) {
			initALServletHandler();
		}
		if (ALHandler == null) {
            dlh.writeLog(-3, dlt, "Command [" + cmd
                    + " dispatched to NULL Handler " + this.getClass().getName()
                    + " no AL Handler defined");
			return PAGE_ONLY;
		}
		if (!uiconInit) {
			initUIcon();
		}
		return ALHandler.handleHttp_(cmd, parms, pvals, internalCall, uicon
				.getLastRequestWasSSL());
	}

	protected ALServletHandler getALHandler() throws RemoteException {
		if (!ALinit) {
			initALServletHandler();
		}
		return ALHandler;
	}

	/**
	 * Safe to call before the AL handler exists: it then does nothing.
	 */
	private void clearNext() throws RemoteException {
		if (ALHandler != null) {
			ALHandler.clearNext();
		}
	}

	private String[] getNextParmNames() throws RemoteException {
		return ALHandler.getNextParmNames();
	}

	private String[][] getNextParmValues() throws RemoteException {
		return ALHandler.getNextParmValues();
	}

	public boolean isStackRequests() {
		return stackRequests;
	}

	public void setStackRequests(boolean stackRequests) {
		this.stackRequests = stackRequests;
	}

	/**
	 * Drops this handler's AL handler and clears ALinit, recursively through the children, so each
	 * AL handler is created again on its next use.
	 */
	private void rebuildHandlers() {
		ALHandler = null;
		ALinit = false;
		if (subordinateHandlers != null) {
			for (int i = 0; i < subordinateHandlers.length; i++) {
				subordinateHandlers[i].rebuildHandlers();
			}
			return;
		}
	}

	/**
	 * Writes each line, after the controller's HTML filter when usefilter is set and a filter
	 * exists. Null items and items that are neither String nor Renderable are skipped. Under SSL
	 * each line also goes through filterSSL.
	 */
	protected void putHTML(Vector lines, PrintWriter out, boolean usefilter) {

		if (lines == null) {
			return;
		}
		htmlFilter filter = null;

		if (usefilter) {
			filter = uicon.getHtmlFilter();
		}

		if (filter != null) {
			lines = filter.filter(lines);
		}
		Enumeration elines = lines.elements();
		boolean ssl = uicon.getSsl();
		int count = 0;
		while (elines.hasMoreElements()) {
			Object item = elines.nextElement();
			String line = null;
			if (item instanceof String) {
				line = (String) item;
			} else if (item instanceof Renderable) {
				Renderable renderable = (Renderable)item;
				line = renderable.toHtml();
			}
			if (line == null) {
				continue;
			}
			
			// The SSL setting is read once before the loop, so it applies to every line of this
			// call.
			if (!ssl) {
				out.println(line);
			} else {
				out.println(uicon.filterSSL(line));
			}
			// check the writer for errors every 100 written lines
			if (++count == 100) {
				count = 0;
				if (out.checkError()) {
					return;
				}
			}
		}

	}

	public String getHtmlSuffix() {
		return htmlsuffix;
	}

	public boolean useFilters() {
		return useFilters;
	}

	protected void setUseFilters(boolean val) {
		useFilters = val;
	}

	public boolean reportErrorsToClient() {
		return repErrors;
	}

	public void setReportErrorsToClient(boolean val) {
        dlh.writeLog(-1, dlt,
                "Setting 'reportErrorsToClient' to " + val);
		repErrors = val;
	}

	/**
	 * Reads the system property "<name>.httpTimeOut", for example "orders.httpTimeOut" for name
	 * "orders", and applies it as the session timeout. A value that is not an integer is logged
	 * and ignored.
	 */
	protected void useTimeOut(String name) {
		try {
			String timeOut = System.getProperty(name + ".httpTimeOut");
            dlh.writeLog(-1, dlt, "get Property " + name
                    + ".httpTimeOut=[" + timeOut + "]");
			if (timeOut != null) {
				int iTimeOut = Integer.parseInt(timeOut);
				session.setTimeOut(iTimeOut);
			}
		} catch (Exception e) { 
            dlh.reportException(dlt, e);
        }

	}

	/**
	 * Without anonymous access every request is treated as signed on. Otherwise the session is
	 * asked, and the answer is also stored in signedOn.
	 */
	public boolean getSignedOn() throws RemoteException {
		if (!allowAnonymousAccess) {
			return true;
		}

		signedOn = session.signedOn();
		return signedOn;
	}

	public boolean allowAnonymousAccess() {
		return allowAnonymousAccess;
	}

	/**
	 * Maps cmd to whichever handler in this tree owns hndlr. It does nothing if cmd is already
	 * mapped, compared without regard to case, or if no handler owns hndlr.
	 */
	public void addCommand(ALServletHandler hndlr, String cmd) {
		for (int i = 0; i < supportedCommands.length; i++) {
			if (supportedCommands[i].equalsIgnoreCase(cmd)) {
				return;
			}
		}

		fpServletHandler uihdlr = getUIhandler(hndlr);
		if (uihdlr == null) {
			return;
		}

		fpServletHandler[] ndt = new fpServletHandler[dispatchTo.length + 1];
		String[] nsc = new String[supportedCommands.length + 1];
		for (int i = 0; i < supportedCommands.length; i++) {
			ndt[i] = dispatchTo[i];
			nsc[i] = supportedCommands[i];
		}
		ndt[supportedCommands.length] = uihdlr;
		nsc[supportedCommands.length] = cmd;
		supportedCommands = nsc;
		dispatchTo = ndt;
	}

	public String getALServletHandlerName() {
		return ALServletHandlerName;
	}

	/**
	 * Adds the mapping through addCommand, then appends cmd to the anonymous list unless it is
	 * already there, compared without regard to case.
	 */
	public void addAnonymousCommand(ALServletHandler hndlr, String cmd) {
		addCommand(hndlr, cmd);

		if (anonymousCommands == null) {
			anonymousCommands = new String[1];
			anonymousCommands[0] = cmd;
		} else {
			for (int i = 0; i < anonymousCommands.length; i++) {
				if (anonymousCommands[i].equalsIgnoreCase(cmd)) {
					return;
				}
			}
			fpServletHandler uihdlr = getUIhandler(hndlr);
			if (uihdlr == null) {
				return;
			}

			String[] nac = new String[anonymousCommands.length + 1];
			for (int i = 0; i < anonymousCommands.length; i++) {
				nac[i] = anonymousCommands[i];
			}
			nac[anonymousCommands.length] = cmd;
			anonymousCommands = nac;
		}
	}

	/**
	 * Searches depth first, this handler then each child's subtree, by identity of the AL handler
	 * object. Returns null when no handler in the tree owns it.
	 */
	fpServletHandler getUIhandler(ALServletHandler al) {
		if (al == ALHandler) {
			return this;
		}
		for (int i = 0; i < subordinateHandlers.length; i++) {
			fpServletHandler uihldr = subordinateHandlers[i]
					.getUIhandler(al);
			if (uihldr != null) {
				return uihldr;
			}
		}
		return null;
	}

	/**
	 * This setter and the three after it store the value and pass it down through every child.
	 */
	public void setHostAddress(String addr) {
		hostaddr = addr;
		for (int i = 0; i < subordinateHandlers.length; i++) {
			subordinateHandlers[i].setHostAddress(addr);
		}
	}

	public void setZone(String zn) {
		zone = zn;
		for (int i = 0; i < subordinateHandlers.length; i++) {
			subordinateHandlers[i].setZone(zn);
		}
	}

	public void setPort(String prt) {
		port = prt;
		for (int i = 0; i < subordinateHandlers.length; i++) {
			subordinateHandlers[i].setPort(prt);
		}
	}

	public void setAlias(String al) {
		alias = al;
		for (int i = 0; i < subordinateHandlers.length; i++) {
			subordinateHandlers[i].setAlias(al);
		}
	}

	/**
	 * Logs each command with its target's class, its AL class, and a marker on the restricted
	 * command, followed by the anonymous list.
	 */
	public void debugDispatching() {
        dlh.writeLog(-1, dlt, "Supported Commands");
		for (int i = 0; i < supportedCommands.length; i++) {
			String restricted = "";
			if (restrictedCommand != null
					&& supportedCommands[i].equals(restrictedCommand)) {
				restricted = " **Restricted Command**";
			}
            dlh.writeLog(
                    -1,
                    dlt,
                    supportedCommands[i] + " "
                            + dispatchTo[i].getClass().getName() + " "
                            + dispatchTo[i].getALServletHandlerName()
                            + restricted);
		}
        dlh.writeLog(-1, dlt, "Anonymous Commands");
		for (int i = 0; i < anonymousCommands.length; i++) {
            dlh.writeLog(-1, dlt, anonymousCommands[i]);
		}
	}

	/**
	 * Returns the dispatch table as CSV bytes: a header row of field names, then one row per
	 * command.
	 */
	public byte[] debugDispatchingAsCSV() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(baos);
		Set anon = new HashSet();
		if (anonymousCommands != null) {
			for (int i = 0; i < anonymousCommands.length; i++) {
				anon.add(anonymousCommands[i]);
			}
		}
		vstring cmd = new vstring("cmd", "Command");
		vstring prefix = new vstring("pfx", "Prefix");
		vstring suffix = new vstring("sfx", "Suffix");
		vstring hdlr = new vstring("hdlr", "Handler Class");
		vstring pkg = new vstring("pkg", "Package");
		vstring ui = new vstring("ui", "UIHandler");
		vstring anonymous = new vstring("anon", "Anonymous");
		vstring restricted = new vstring("res", "Restricted");
		// Column order for both the header and the data rows.
		field[] listArray = { cmd, prefix, suffix, hdlr, pkg, ui, anonymous,
				restricted };
		fieldlist list = new fieldlist(listArray);
        pw.println(list.namesToCommaDelimited());
		if (supportedCommands != null) {
			for (int i = 0; i < supportedCommands.length; i++) {
				list.clear();
				// Compared with exact case here, unlike the case-insensitive dispatch match.
				if (restrictedCommand != null && supportedCommands[i].equals(restrictedCommand)) {
					restricted.load("Yes");
				}
				String alname = dispatchTo[i].getALServletHandlerName();
				// Commands whose target has no AL class are logged and left out of the CSV.
				if (alname == null) {
                    dlh.writeLog(-3, dlt,
                            "ServletHandler " + dispatchTo[i]
                                    + " claims to support command ["
                                    + supportedCommands[i]
                                    + "] but has no AL Handler defined");
				} else {
					// Splits the AL class name at its last dot, so "a.b.Handler" gives package
					// "a.b" and handler "Handler".
					int dotIndex = alname.lastIndexOf('.');
					pkg.load(alname.substring(0, dotIndex));
					hdlr.load(alname.substring(dotIndex + 1));
					cmd.load(supportedCommands[i]);
					ui.load(dispatchTo[i].getClass().getName());
					if (anon.contains(supportedCommands[i])) {
						anonymous.load("Yes");
					}
					// Splits the command at its first dot, so "acct.list" gives prefix "acct" and
					// suffix "list". Commands without a dot leave both fields unloaded.
					dotIndex = supportedCommands[i].indexOf('.');
					if (dotIndex != -1) {
						prefix.load(supportedCommands[i].substring(0, dotIndex));
						suffix.load(supportedCommands[i]
								.substring(dotIndex + 1));
					}
                    pw.println(list.toCommaDelimited());
				}
			}
		}
 
        dlh.writeLog(-1, dlt, "Anonymous Commands");
        pw.close();
        return baos.toByteArray();
        
	}

	/**
	 * Also marks the given handler as a pre-handler, which passes setPreHandler(true) on to its AL
	 * handler now or once it is created.
	 */
	protected void setPreHandler(fpServletHandler hdlr) throws RemoteException {
		preHandler = hdlr;
		hdlr.setAsPrehandler();
	}

	/**
	 * Builds the pre-handler by full class name with no comp. If the factory returns null, no
	 * pre-handler runs. This overload does not call setAsPrehandler.
	 */
	protected void setPreHandler(String hdlr) {
		preHandler = handlerFactory(session, myALfactory, hdlr, null,
				true);
	}

	protected void setDebugSecurity(boolean val) {
		dbgSec = val;
	}

	/**
	 * Logs allowed or denied for each command. dbgSec is cleared first, so the check runs once per
	 * setDebugSecurity(true).
	 */
	private void debugSecurity() {
		dbgSec = false;
		try {
            dlh.writeLog(-1, dlt, "Checking Application Security");
			for (int i = 0; i < supportedCommands.length; i++) {
				if (session.checkAccess(dispatchTo[i]
						.getALServletHandlerName(), supportedCommands[i], null,
						null)) {
                    dlh.writeLog(-1, dlt,
                            "command " + supportedCommands[i] + " Allowed");
				} else {
                    dlh.writeLog(-1, dlt,
                            "command " + supportedCommands[i] + " DENIED");
				}
			}
		} catch (Exception e) { 
            dlh.reportException(dlt, e);
        }
	}


	/**
	 * Hands the request to the interactive agent named by the "isa" parameter. Returns true only
	 * when such an agent took it.
	 */
	public static boolean dispatchStatusAgent(HttpServletRequest req, HttpServletResponse res) {
		if (interactiveStatusAgents == null) {
			return false;
		}

		String key = req.getParameter("isa");
		if (key != null) {
			InteractiveServletHandlerStatusAgent isa = (InteractiveServletHandlerStatusAgent) interactiveStatusAgents
					.get(key);
			if (isa != null) {
				isa.processRequest(req, res);
				return true;
			}
		}
		return false;
	}
	public static String getStatusUrl() {
		return statusUrl;
	}
	
	/**
	 * Stores the URLs and servlet for agents created later, and gives every existing interactive
	 * agent its own status URL, which is statusUrl plus "&isa=" plus its key.
	 */
	public static void setStatusUrls(String parm_statusUrl, String parm_staticUrl, UIservlet uis) {
		statusUrl = parm_statusUrl; 
		staticUrl = parm_staticUrl; 
		uiservlet = uis;
		if (interactiveStatusAgents != null) {
			Iterator keys = interactiveStatusAgents.keySet().iterator();
			while (keys.hasNext()) {
				String key = (String)keys.next();
				InteractiveServletHandlerStatusAgent isa = (InteractiveServletHandlerStatusAgent)interactiveStatusAgents.get(key);
				isa.setUrls(statusUrl + "&isa=" + key, staticUrl);
				isa.setUIservlet(uis);
			}
		}
	}

	public boolean isUseCommandForSessionDescription() {
		return useCommandForSessionDescription;
	}

	public void setUseCommandForSessionDescription(boolean useCommandForSessionDescription) {
		this.useCommandForSessionDescription = useCommandForSessionDescription;
	}

    @Override
    public void setDebugLogHandle(DebugLogHandle dlh) {
        this.dlh = dlh;
    }

    @Override
    public void setDebugLogToken(DebugLogToken dlt) {
        this.dlt = dlt;
    }

    @Override
    public String[] getDebugLogEventNames() {
        return customEvents;
    }

    /**
     * The flag is kept, so an AL handler created later is marked too.
     */
    public void setAsPrehandler() throws RemoteException {
        preHandlerFlag = true;
        if (ALHandler != null) {
			ALHandler.setPreHandler(true);
		}
    }
    
    private boolean getNoCache() throws RemoteException {
		return ALHandler.getNoCache();
	}

    @Override
    public DebugLogHandle getDebugLogHandle() {
        return dlh;
    }

	protected void setALHandlerClass(String servletHandlerName) {
		ALServletHandlerName = servletHandlerName;
	}

	public boolean isPrivateController() {
		return privateController;
	}

	public void setPrivateController(boolean privateController) {
		this.privateController = privateController;
	}
	
	
	/**
	 * Returns the values of the first name equal to key, compared with exact case, or null when
	 * there is none. names and vals are parallel arrays.
	 */
	public static String[] getParm(String key, String[] names, String[][] vals) {
		int i = 0;
		for (i=0; i<names.length; i++) {
			if (names[i].equals(key)) {
				return vals[i];
			}
		}
		return null;
	}

	/**
	 * Like getParm but returns only the first value. A matching entry must have at least one
	 * value.
	 */
	public static String getParmVal(String key, String[] names, String[][] vals) {
		int i = 0;
		for (i=0; i<names.length; i++) {
			if (names[i].equals(key)) {
				return vals[i][0];
			}
		}
		return null;
	}

	public boolean isAllowAnonymousAccess() {
		return allowAnonymousAccess;
	}

	public void setAllowAnonymousAccess(boolean allowAnonymousAccess) {
		this.allowAnonymousAccess = allowAnonymousAccess;
	}

	public Vector getStartHTML() throws RemoteException {
		return ALHandler.getStartHTML();
	}

	public Vector getEndHTML() throws RemoteException {
		return ALHandler.getEndHTML();
	}

}
