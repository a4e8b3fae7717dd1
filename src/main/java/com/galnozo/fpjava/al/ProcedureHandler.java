package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;
import com.galnozo.fpjava.util.JcronJobStore;
import com.galnozo.fpjava.util.ParameterStore;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

/**
 * Any ALServletHandlerObj that prompts the user with a form and runs as an 
 * inline procedure upon receiving the enabling message is a ProcedureHandler.
 * The procedure is processed within the flow of the page the prompts are 
 * associated with.
 * <p>The handler has 2 commands.  The first is prefix.options, which is 
 *    activated via the command=prefix.options url.  This brings up the 
 *    initial options page.
 * <p>The second is prefix.optionsSubmit, which is triggered by Submitting 
 *    the form.  If the form's data passes validation, a call is made to 
 *    the runProcedure() method, which is where the actual work 
 *    the procedure does is to be coded.  During the call the form data is 
 *    accessible to the handler and the handler returns output to the 
 *    HttpSession in the usual fashion.  
 * <p>The handler optionally will handle the creation, formatting, and 
 *    processing of a field based form.  Methods are included for overriding.
 *    Certain data must be set prior to servicing the form's submission in order
 *    to report back field issues to the user.  For example, caption and format 
 *    information are used when reporting bad input.  This information is 
 *    normally specified by calling the setPrompts() method in the overridable 
 *    method prepForm().
 * <p>Optionally this class will ask Activity Level Manager to use High for
 *    the duration.  This prevents Schedule processing in the meantime.
 * 
 */
public abstract class ProcedureHandler extends ALServletHandlerObj 
		implements dispatchable {

	private String[] commands;
	
	/** prefix for commands, process methods                           */
	private String handlerPrefix;
	
	/** if anonymous, methods are available before user logs on         */
	protected boolean anonymous = false;
	
	/** holds prompts                                                   */
	protected FormProcessor optionForm;
	
	/** store data entered by user for processing                       */
	protected field[] optionFields;
	
	/** is form in SSL                                                  */
	protected boolean SSL=false;
	
	/** should form appear in a popup window                            */ 
	protected boolean popUp=false;
	
	/** passed into JavaScript build when using popups                  */
	protected String popUpFeatures;
	
	/** if true, popup output is not wrapped in its own HTML page        */ 
	protected boolean useSystemPage = false;
	
	/** name defined for this window upon opening, used for inter window
	 *     comms                                                     */
	protected String windowName;
	
	/** passed to form for html head tag                                 */
	protected String title;
	
	/** if true, reset option form at the start of option's generation   */
	private boolean resetForm = false;

	/** defines which page the form is to render on                  */
	private String systemPage = null;
	
	/** if (true) display problems found in data when displaying form
	 *     again                                                     */
	protected boolean outputFormProblems = false;
	
	/** when set, output is placed in a region on the system page    */
	protected String region;
	
	private String paramStoreGroupSuffix = "";
	
	/** used only if the user wishes to use a given parameter store     */
	private ParameterStore paramStore;
	
	/** used only if the user wishes to schedule a job via the
	 * given job store.
		 */
	@SuppressWarnings("rawtypes")
	private JcronJobStore jobStore;

	public String getParamStoreGroupSuffix() {
		return paramStoreGroupSuffix;
	}

	public void setParamStoreGroupSuffix(String paramStoreGroupSuffix) {
		this.paramStoreGroupSuffix = paramStoreGroupSuffix;
	}

	/**
	 * Standard constructor, no title, no prompts.
	 *
	 * @param  sess           Al session
	 * @param  prefix         prefix -- major command recognized
	 * @exception  RemoteException  
	 */
	public ProcedureHandler(ALsession sess, 
			String prefix) throws RemoteException {
		this(sess, prefix, null);
	}

	/**
	 * Same as above except title is set.
	 *
	 * @param  sess                   ALsession
	 * @param  prefix                 prefix -- major command recognized
	 * @param  tl                     Title 
	 * @exception  RemoteException    
	 */
	public ProcedureHandler(ALsession sess, String prefix, 
			String tl) throws RemoteException {
		super(sess);
		handlerPrefix = prefix;
		// Slot 0 is always prefix.options and slot 1 prefix.optionsSubmit. options() relies on
		// slot 1 when the form has no command.
		commands = new String[2];
		commands[0] = prefix + ".options";
		commands[1] = prefix + ".optionsSubmit";
		title = tl;
		// Registers the prefix as low activity by default, so the Schedule may run alongside this
		// handler. setActivityLevelHigh removes that registration.
		ActivityLevelManager.setDefaultLow(handlerPrefix);
	}

	/**
	 * Override ActivityLevelManager and indicate that the Schedule should 
	 * not run when this handler is about to run or is running.
	 */
	public void setActivityLevelHigh() {
		ActivityLevelManager.remove(handlerPrefix);
	}

	/**
	 * adds a command beyond the standard handlerPrefix.options 
	 * and handlerPrefix.optionsSubmit
	 */
	protected void additionalCommand(String ncmd) {
		additionalCommand(ncmd, false);
	}

	/**
	 * adds a command beyond the standard handlerPrefix.options 
	 * and handlerPrefix.optionsSubmit; optionally marks the new command
	 * as high activity so the Schedule does not run alongside it
	 */
	protected void additionalCommand(String ncmd, boolean setActivityLevelHigh) {
		// Grows the array by one on each call and does not check for duplicates. Calling
		// setParameterStore twice registers "saveparameters" twice.
		String ncommands[] = new String[commands.length+1];
		for (int i = 0; i < commands.length; i++)
			ncommands[i] = commands[i];
			// Uses the current handlerPrefix. Commands added after setHandlerPrefix carry the new
			// prefix, while the two standard commands keep the original one.
			String newCommand = handlerPrefix + "." + ncmd;
		ncommands[commands.length] = newCommand;
		commands = ncommands;
		if (setActivityLevelHigh) {
			ActivityLevelManager.setHigh(newCommand);
		}
	}
	
	/** required by dispatchable, tells ALsession what commands we handle
	 *
	 * @return    String[]    String array of all recognized commands              
	 */
	public String[] getCommands() {
		return commands;
	}
	
	/** required by dispatcher because this class implements dispatchable, 
	 * tells ALsession what commands are "anonymous", no need to sign on 
	 * to use, Use setAnonymous to set value returned
	 *
	 * @return    String[]    String array of all recognized commands              
	 */
	public String[] getAnonymousCommands() {
		// Returns null rather than an empty array when the handler needs sign-on.
		if (anonymous)
			return commands;
		else
			return null;
	}
	
	/**
	 * method used to indicate this is a procedure anyone can run.
	 */
	public void setAnonymous() {
		anonymous = true;
	}
	
	/**
	 * Passes in the prompts to be placed on the option form to render the
	 *    form.  Creates the actual form.
	 *
	 * @param  flds              fields/prompts used to build form
	 */ 
	protected void setPrompts(field flds[]) { 
		optionFields = flds;
		// The form submits to prefix.optionsSubmit. Its name is the prefix followed by
		// "OptionForm".
		optionForm = new FormProcessor(handlerPrefix + "OptionForm", null, 
				handlerPrefix + ".optionsSubmit", session, 
				flds);
	}  
	
	/** always called to handle a recognized command; options and
	 *  optionsSubmit are handled directly, other commands are dispatched
	 *  to the public method of the same (lower case) name
	 * @return            integer indicating how to handle output,
	 *         0 when the command was not processed,
	 *         1 to put the output in the frame,
	 *         2 to open the output in a new window
	 * @param  cmd       command recognized to cause 
	 * @param  pnams     parameters passed via POST of this form
	 * @param  pvals     values passed via POST of this form
	 * @exception        RemoteException                                    
	 */
	public int handleHttp(String cmd, String[] pnams, String[][] pvals) 
			throws RemoteException {
		// Every failure inside this method, including one thrown by a hook, reaches the caller as
		// a RemoteException carrying only e.toString(). The detail is reported first through dlh,
		// or through the session for dispatched methods.
		try {
			cmd = cmd.toLowerCase();
			// Uses the prefix lower-cased to match cmd, which was lowered above.
			int dotpos = cmd.indexOf(handlerPrefix.toLowerCase() + ".");
		  if (dotpos == -1)
				return 0;
			// The match is case-insensitive and may occur anywhere in cmd. For "MyProc.Save" with
			// prefix "MyProc", cmdmeth becomes "save". A command without "prefix." returns 0 so
			// other handlers can take it.
			String cmdmeth = cmd.substring(dotpos+1+handlerPrefix.length(), 
					cmd.length());
			if (cmdmeth.equalsIgnoreCase("options")) {
				return options(pnams, pvals);
			}
			if (cmdmeth.equalsIgnoreCase("optionssubmit")) {
				return optionsSubmit(pnams, pvals);
			}
			// Only commands registered through the constructor or additionalCommand are
			// dispatched. This keeps arbitrary public methods from being reachable by name.
			if (!isCommand(cmdmeth))
				return 0;
			Method handleMeth = null;
			try {
				// The reflected method must be public, named in lower case, take (String[],
				// String[][]) and return an int. A lookup failure returns 0, the same as an
				// unrecognised command.
				cmdmeth = cmdmeth.toLowerCase();
				Class thisClass = getClass();
				Class[] parmTypes = {pnams.getClass(), pvals.getClass()};	
				handleMeth = thisClass.getMethod(cmdmeth, parmTypes);
			} catch (Exception e) {		
				dlh.reportException(dlt, e);
				return 0;    
			}
			try {
				Object callParms[] = {pnams, pvals};
				Object retval = handleMeth.invoke(this, callParms);
				// A method returning anything other than an Integer fails the cast. The failure is
				// wrapped as a RemoteException below.
				return ((Integer)retval).intValue();
			} catch (Exception e) {
				session.reportException(e);
				throw new RemoteException(e.toString());
			} finally {
				// For dispatched commands doFinally runs here and again in the outer finally.
				// Implementations must tolerate being called twice per request.
				doFinally();
			}
		} catch (Exception e) {
			dlh.reportException(dlt, e);
			throw new RemoteException(e.toString());     
		} finally {
			doFinally();
		}
	}
	
	/**
	 * Runs after every handled command, including options and optionsSubmit, whether it succeeds
	 * or throws.
	 */
	protected abstract void doFinally();

	/**
	 * returns true when prefix.cmdmeth is one of the commands this
	 * handler recognizes
	 */
	private boolean isCommand(String cmdmeth) {
		String full = handlerPrefix + "." + cmdmeth;
		for (int i = 0; i < commands.length; i++) {
			if (commands[i] != null && commands[i].equalsIgnoreCase(full))
				return true;
		}
		return false;
	}

	/** handles the initial display of the option's form.  Component overrides
	 *     of this method should not places output on the HTML page unless 
	 *     they are error messages or the like.
	 * @return      return code        
	 * @param  pnams     parameters passed via POST of this form
	 * @param  pvals     values passed via POST of this form
	 * @exception        RemoteException                                    
	 */
	protected int options(String[] pnams, String[][] pvals) throws RemoteException, fpException {
		// initForm gets one chance to call setPrompts. If it leaves optionForm null, the user sees
		// the "No form defined" message instead.
		if (optionForm == null) {
			initForm();
		}
		if (optionForm == null)	
			return noForm();
		if (optionForm.getCommand() == null)
			optionForm.setCommand(commands[1]);
		// Clearing happens before sendForm. Refreshing there then reloads previous defaults rather
		// than the last input.
		if (resetForm)
			optionForm.clearAllFields();
		return sendForm(pnams, pvals, true);
	}

	/** Send form to HTML page, refreshing it
	 *
	 * @param  pnams                  request param names
	 * @param  pvals                  request param values
	 * @return                        returncode        
	 * @exception  RemoteException    indicates some network issue        
	 */
	protected int sendForm(String[] pnams, String[][] pvals)  
			throws RemoteException, fpException {
		return sendForm(pnams, pvals, true);
	}

	/** Send form to HTML page
	 *
	 * @param  pnams                  request param names
	 * @param  pvals                  request param values
	 * @param  refresh                refresh -- reload with previous defaults    
	 * @return                        returncode        
	 * @exception  RemoteException    indicates some network issue        
	 */
	protected int sendForm(String[] pnams, String[][] pvals, 
			boolean refresh)  
			throws RemoteException, fpException {
		// The window name falls back from windowName to title to "". It is squeezed before use in
		// window.open.
		String name = windowName;
		if (name == null)
			name = title;
		if (name == null)
			name = "";
		String wname = fpstringformat.squeeze(name);
		// A popup takes two requests. The first has no inPopUp parameter and only emits a script
		// that reopens prefix.options with inPopUp=true. The second request renders the form in
		// that window.
		if (popUp) {
			String s1 = getParmVal("inPopUp", pnams, pvals);
			if (s1 == null) {
				html.addElement("<SCRIPT language=\"javascript\">");
				html.addElement("function popUp() {");
				// popUpFeatures is inserted as written. The setPopUp methods store it already
				// wrapped in double quotes.
				html.addElement("\twindow.open(\"" + session.getURL(SSL) + 
					"?command=" + handlerPrefix + ".options" +
					"&inPopUp=true\"" + ",\"" + wname + "\"" + 
					"," + popUpFeatures + ");\n" + "}");
				html.addElement("popUp();");
				html.addElement("</SCRIPT>");
				if (region != null) {
					session.setRegionContent(region, html, true);
  				html.removeAllElements();
					return 1;
				}				
				return 1;
			}
		}
		setSystemPage(); 
		 
		if (popUp && !useSystemPage)
			html.addElement("<HTML><TITLE>" + name + "</TITLE><BODY>");
		// prepForm runs on every send, so prompts depending on earlier selections can be rebuilt
		// before output.
		prepForm(pnams, pvals);
		if (paramStore != null)
			optionForm.setParameterStore(paramStore, 
					this.getClass().getName()+paramStoreGroupSuffix);
		if (jobStore != null)
			optionForm.setJobStore(jobStore);
		
		if (title != null)
			optionForm.setTitle(title);
		// Any non-empty SSL_ONLY runtime variable forces SSL regardless of the handler's own
		// setting.
		if (!session.getruntimevar("SSL_ONLY").equals(""))
			optionForm.setSSL(true);
		else
			optionForm.setSSL(SSL);
		if (refresh)
			optionForm.refreshForm();
		// On the invalid-submission paths of optionsSubmit this hook runs twice, once there and
		// once here. Overrides should be repeatable.
		preOutputForm(pnams, pvals);
		outputForm();
		// Return code 2 means the output is a complete page for the new window. It is not moved
		// into a region.
		if (popUp && !useSystemPage) {
			html.addElement("</BODY></HTML>");
			return 2;
		}
		// With a region set, output is moved into it and the local buffer cleared, so it is not
		// emitted twice.
		if (region != null) {
			session.setRegionContent(region, html, true);
			html.removeAllElements();
			return 1;
		}				
		return 1;
	}
	
	/** Set page on which this form's xsl/html/html output happens
	 *
	 * @exception  RemoteException    indicates some network issue
	 */
	public void setSystemPage() throws RemoteException {
		if (systemPage != null) {
			// Switches page 1 only when it differs from the configured page. A null systemPage
			// leaves the current page untouched.
			String currentSP = session.getCurrentServletPageName(1);
			if (!currentSP.equals(systemPage)) 
				session.setCurrentHtmlPage(1, systemPage);
		}
	}

	/**
	 * puts the form itself onto the HTML.  
	 * Normally thi method is not overridden.
	 */	
	protected void outputForm() {
		if (outputFormProblems) {
			optionForm.outputProblems(html);
		}
		optionForm.outputForm(html);
	}


	/**
	 * Handles what to do once the form has been submitted. 
	 *     If format errors exist, the form is sent to the
	 *     client for revisions.  Otherwise successfulForm
	 *     is run, which by default runs runProcedure.
	 * Subclasses normally should not override this method.
	 *
	 * @param  pnams                  request parameters names
	 * @param  pvals                  request parameter values
	 * @return                        what we did with the result     
	 * @exception  RemoteException    some network exception
	 */
	protected int optionsSubmit(String[] pnams, String[][] pvals)
			throws Exception {
		if (optionForm == null) {
			initForm();
			if (optionForm != null && optionForm.getCommand() == null)
				optionForm.setCommand(handlerPrefix + ".optionsSubmit");
		}
		if (optionForm == null)	
			return noForm();
		// Format checking happens in updateForm. Values are copied into the fields only after both
		// checks pass, at updateFields.
		optionForm.updateForm(pnams, pvals);
		if (!optionForm.isValid()) {
			preOutputForm(pnams, pvals);
			// refresh is false, so the user's rejected input is shown again for correction rather
			// than replaced by defaults.
			sendForm(pnams, pvals, false);
			return 1;
		}
		else if (!validateFormData(pnams, pvals)) {
			preOutputForm(pnams, pvals);
			sendForm(pnams, pvals, false);
			return 1;
		}
		// From here optionFields hold the submitted values that formValid and runProcedure read.
		optionForm.updateFields();
		if (!formValid(pnams, pvals)) {
			preOutputForm(pnams, pvals);
			preOutputInvalidForm();
			// Unlike the format failures above, this resend refreshes the form.
			sendForm(pnams, pvals, true);
			postOutputInvalidForm();
			// sendForm has normally already moved the output into the region, so this usually
			// moves an empty or post-hook buffer.
			if (region != null) {
				session.setRegionContent(region, html, true);
				html.removeAllElements();
				return 1;
			}	else		
				return 1;
		}
		// The procedure's output renders on the configured system page, as the form did.
		setSystemPage(); 
		return successfulForm(pnams, pvals);
	}
	

	/**
	 * performs any extra form validation prior to running the procedure
	 *
	 * @exception  fpException  
	 */
	protected boolean validateFormData(String[] pnams, String[][] pvals) 
			throws fpException {
		return true;
	}
	
	protected int successfulForm(String[] pnams, 
			String[][] pvals) throws Exception {
		return runProcedure(pnams, pvals);
	}
	

	/**
	 * indicate response when the options form has not been defined.
	 *
	 * @return                        returncode        
	 * @exception  RemoteException    indicates some network issue        
	 */
	private int noForm() throws RemoteException {
		html.addElement("No form defined, procedure unavailable");
		return 1;
	}

	/**
	 * sets whether the use of SSL is necessary for this window.
	 *
	 */
	public void setSSL(boolean val) {
		SSL = val;
	}
	
	/**
	 * returns whether the use of SSL is necessary for this window.
	 *
	 */
	public boolean getSSL() {
		return SSL;
	}
	
	/**
	 * returns whether the user interacts with the handler via a popup window.
	 *
	 */
	public boolean getPopUp() {
		return popUp;
	}
	
	public void setPopUp(boolean val) {
		popUp = val;
		// The default features are a fixed 400 by 400 window with no scrolling or resizing. They
		// are quoted for direct insertion into window.open.
		popUpFeatures = "\"width=400,height=400,scrollbars=no,resizable=no\"";
	}
	
	public void setPopUp(String features) {
		popUp = true;
		// features is wrapped in double quotes but not escaped.
		popUpFeatures = "\"" + features + "\"";
	}
	
	public void setPopUpUseSystemPage(boolean val) {
		useSystemPage = val;
	}
	
	public void setWindowName(String nm) {
		windowName = nm;
	}
	
	/**
	 * returns the name for this window for use when performing inter-window
	 *    comms.
	 *
	 */
	public String getWindowName() {
		return windowName;
	}
	
	protected String gethandlerPrefix() {
		return handlerPrefix;
	}
	
	/**
	 * place holder method, user implements this method.
	 * The method is called to set the prompts when no option form exists yet.
	 */
	protected void initForm() throws fpException {}
	
	/**
	 * place holder method, user implements this method.
	 * The method is called each time the form is sent, before it is 
	 *     output.  It is used to set up the prompts and to manipulate 
	 *     data collected, such as filling one drop down from the value 
	 *     selected in another.
	 *
	 * @param  pnams             parameters passed to methods
	 * @param  pvals             values passed to methods
	 */
	protected void prepForm(String pnams[], String pvals[][]) 
			throws fpException {
	}

	/**
	 * method which runs once the form's submission process has succeeded.  
	 *    Methods devoted to doing what the handler is supposed to do.
	 *
	 * @param  pnams             parameters passed to methods
	 * @param  pvals             values passed to methods
	 */
	public abstract int runProcedure(String pnams[], String pvals[][]) 
			throws Exception;
	
	/**
	 * Placeholder method, user implements this method.
	 * The method is called to perform any 
	 *     special data validation after a form has been updated and there
	 *     were no format problems reported.  
	 * return true if the form's data is OK, otherwise return false, which
	 *     results in the form being re-displayed to the client.
	 */
	protected boolean formValid(String pnams[], String pvals[][]) 
			throws Exception {
		return true;
	}
	
	/**
	 * placeholder method, user implements this method.
	 * The method is called prior to the option's form being outputted 
	 *     to the client.
	 */
	protected void preOutputForm(String pnams[], String pvals[][]) throws fpException {}
	
	/**
	 * placeholder method, user implements this method.
	 * The method is called once the form's submission process has encountered
	 *     invalid form submissions data.  The method is called prior
	 *     to the form being re-displayed to the client for revision.  
	 */
	protected void preOutputInvalidForm() throws fpException {}

	/**
	 * placeholder method, user implements this method.
	 * The method is called once the form's submission process has encountered
	 *     invalid form submissions data.  The method is called subsequent
	 *     to the form being re-displayed to the client for revision.  
	 */
	protected void postOutputInvalidForm() throws fpException {}
	
	/**
	 * outputs html that closes the popup window running this handler, and 
	 *    causes the opener to load the given command; if command is
	 *    null, the opener is not loaded.
	 * returns 2 (open in new window) ... used with a return statement
	 */
	protected int closePopUp(String command) {
		StringBuffer sb = new StringBuffer();
		sb.append("<html><head></head><body>");
		sb.append("<script language=\"JavaScript\">");
		if (command != null) {
			// Without SSL arguments, the opener is reloaded at session.getURL().
			sb.append(
				"window.opener.location = " +
				"\"" + session.getURL() + "?command=" + command + "\"" + ";"
			);
		}
		sb.append("window.close();");
		sb.append("</script>");
		sb.append("</body></html>");
		html.add(sb.toString());
		return 2;
	}

	/**
	 * closes the popup without reloading the opener
	 * returns 2 (open in new window) ... used with a return statement
	 */
	protected int closePopUp() {
		return closePopUp(null);
	}
	
	/**
	 * Lets runProcedure route its own return code 1 into the region the same way sendForm does.
	 * Codes 0 and 2 pass through unchanged.
	 */
	public int placeOutputInRegion(int retval) throws RemoteException { 
		if (retval == 1 && region != null) {
			session.setRegionContent(region, html, true);
			html.removeAllElements();
			return 1;
		}				
		return retval;
	}

	public boolean isResetForm() {
		return resetForm;
	}

	public void setResetForm(boolean resetForm) {
		this.resetForm = resetForm;
	}

	public String getSystemPage() {
		return systemPage;
	}
	
	public void setSystemPage(String systemPageName) {
		systemPage = systemPageName;
		// Setting a system page also stops popup output from being wrapped in its own HTML page.
		useSystemPage = true;
	}

	public String getHandlerPrefix() {
		return handlerPrefix;
	}

	public void setHandlerPrefix(String handlerPrefix) {
		// The registered commands keep the prefix given at construction. Only handleHttp matching,
		// the form name and later additionalCommand calls see the new value.
		this.handlerPrefix = handlerPrefix;
	}
	
	public void setOutputFormProblems(boolean outputOptionsFormProblems) {
		this.outputFormProblems = outputOptionsFormProblems;
	}
	
	public String getRegion() {
		return region;
	}
	
	public void setRegion(String region) {
		this.region = region;
	}
	
	public void useDefaultParameterStore() throws fpException {
		paramStore = session.getDefaultParameterStore();
		// Adds prefix.saveparameters. It is dispatched by reflection to a public method named
		// saveparameters.
		additionalCommand("saveparameters");
	}
	
	public void setParameterStore(ParameterStore paramStore) {
		this.paramStore = paramStore;
		additionalCommand("saveparameters");
	}
	
	/**
	 * uses the session's default job store and adds the schedule_job 
	 * command
	 */
	@SuppressWarnings("rawtypes")
	public void useDefaultJobStore() throws fpException {
		jobStore = session.getDefaultJobStore();
		// Adds prefix.schedule_job. It is dispatched by reflection to a public method named
		// schedule_job.
		additionalCommand("schedule_job");
	}
	
	@SuppressWarnings("rawtypes")
	public void setJobStore(JcronJobStore jobStore) {
		this.jobStore = jobStore;
		additionalCommand("schedule_job");
	}
	
}
