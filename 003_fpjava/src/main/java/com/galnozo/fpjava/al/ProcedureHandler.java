/*
 * Base class for a form-driven procedure: a subclass supplies the form through initForm (usually
 * by calling setPrompts) and does the work in runProcedure. handleHttp routes each request whose
 * command contains "prefix." to a handler. "options" shows the form, "optionssubmit" reads and
 * validates it before running the procedure, and any other name is found by reflection. sendForm
 * renders the form into the shared html output and handles pop-up windows, SSL, parameter and job
 * stores, and an optional named region. Results are 0 when the command is not handled, 2 when a
 * complete HTML document was written, and otherwise 1.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;
import com.galnozo.fpjava.util.JcronJobStore;
import com.galnozo.fpjava.util.ParameterStore;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

public abstract class ProcedureHandler extends ALServletHandlerObj implements dispatchable {

	/**
	 * Full command names this handler answers; it starts as prefix.options and
	 * prefix.optionsSubmit, and additionalCommand appends to it.
	 */
	private String[] commands;
	private String handlerPrefix;
	protected FormProcessor optionForm;
	protected field[] optionFields;
	protected String title;
	protected boolean anonymous = false;
	protected boolean SSL = false;
	protected boolean popUp = false;
	protected String popUpFeatures;
	protected boolean useSystemPage=false;
	protected String windowName;
	private boolean resetForm = false;
	private String systemPage=null;
	protected boolean outputFormProblems=false;
	protected String region=null;

	/**
	 * Appended to the class name to form the group name that sendForm passes to the parameter
	 * store.
	 */
	private String paramStoreGroupSuffix="";
	public String getParamStoreGroupSuffix() {
    return paramStoreGroupSuffix;
  }
  public void setParamStoreGroupSuffix(String paramStoreGroupSuffix) {
    this.paramStoreGroupSuffix = paramStoreGroupSuffix;
  }
	
	
	
	public ProcedureHandler(ALsession sess, String prefix)
		throws RemoteException {
		this(sess, prefix, null);
	}

	public ProcedureHandler(ALsession sess, String prefix, String tl)
		throws RemoteException {
		// The two built-in commands are fixed here, so commands[1] is always the submit command
		// that options falls back to.
		super(sess);
		handlerPrefix = prefix;
		commands = new String[2];
		commands[0] = prefix + ".options";
		commands[1] = prefix + ".optionsSubmit";
		title = tl;
		ActivityLevelManager.setDefaultLow(handlerPrefix);
	}
	
	public void setActivityLevelHigh() {
		ActivityLevelManager.remove(handlerPrefix);
	}
	
	public void setActivityLevelUnchanged() {
		ActivityLevelManager.setDefaultUnchanged(handlerPrefix);
	}

	protected void additionalCommand(String ncmd) {
		additionalCommand(ncmd, false);
	}

	/**
	 * Copies the array with one extra slot and appends "prefix.ncmd". Duplicates are not checked.
	 * handleHttp will later resolve the command to a public method named after ncmd in lower case.
	 */
	protected void additionalCommand(String ncmd, boolean setActivityLevelHigh) {
		// Register an additional command for this procedure
		String[] ncommands = new String[commands.length + 1];
		for (int i = 0; i < commands.length; i++) {
			ncommands[i] = commands[i];
		}
		String newCommand = handlerPrefix + "." + ncmd; 
		ncommands[commands.length] = newCommand;
		commands = ncommands;
		if(setActivityLevelHigh) {
			ActivityLevelManager.setHigh(newCommand);
		}
	}

	public String[] getCommands() {
		return commands;
	}

	/**
	 * Returns null rather than an empty array when the handler is not anonymous.
	 */
	public String[] getAnonymousCommands() {
		if (anonymous) {
			return commands;
		} else {
			return null;
		}
	}
	
	public void setAnonymous() {
		anonymous = true;
	}

	/**
	 * Builds the form so that it posts back to prefix.optionsSubmit, which routes the submission
	 * to optionsSubmit.
	 */
	protected void setPrompts(field[] flds) {
		optionFields = flds;
		optionForm =
			new FormProcessor(
				handlerPrefix + "OptionForm",
				null,
				handlerPrefix + ".optionsSubmit",
				session,
				flds);
	}

	public int handleHttp(String cmd, String[] pnams, String[][] pvals)
		throws RemoteException {

		try {
			cmd = cmd.toLowerCase();
			// Matching is case-insensitive because both the command and the prefix are lowercased
			// before the search.
			int dotpos = cmd.indexOf(handlerPrefix.toLowerCase() + ".");
			if (dotpos == -1) {
				return 0;
			}

			// Skips past "prefix."; for example, cmd "report.run" with prefix "Report" gives
			// dotpos 0 and substring from 7, which yields "run".
			String cmdmeth =
				cmd.substring(
					dotpos + 1 + handlerPrefix.length(),
					cmd.length());

			if (cmdmeth.equalsIgnoreCase("options")) {
				return options(pnams, pvals);
			}

			if (cmdmeth.equalsIgnoreCase("optionssubmit")) {
				return optionsSubmit(pnams, pvals);
			}

			Method handleMeth = null;
			try {
				cmdmeth = cmdmeth.toLowerCase();

				// Only public methods named in lower case and taking (String[], String[][]) can be
				// reached; if none is found, the exception is logged and 0 is returned.
				Class thisClass = this.getClass();
				Class[] parmTypes = { pnams.getClass(), pvals.getClass()};
				handleMeth = thisClass.getMethod(cmdmeth, parmTypes);
				
			} catch (Exception e) {
				dlh.reportException(dlt, e);
				return 0;
			}

			Object[] callParms = { pnams, pvals };

			try {
				Object retval = handleMeth.invoke(this, callParms);
				// The target method must return an Integer, or the cast fails and is rethrown as a
				// RemoteException.
				return ((Integer) retval).intValue();
			} catch (Exception e) {
				session.reportException(e);
				throw new RemoteException(e.toString());
			} finally {
				doFinally();
			}
		} catch (Exception e) {
			dlh.reportException(dlt, e);
			throw new RemoteException(e.toString());
		} finally {
			doFinally();
		}
	}

	protected abstract void doFinally();

	/**
	 * initForm is expected to set optionForm. If it is still null afterwards, a "no form" message
	 * is sent instead.
	 */
	protected int options(String[] pnams, String[][] pvals)
		throws RemoteException, fpException {
		if (optionForm == null) {
			initForm();
		}
		if (optionForm == null) {
			return noForm();
		}
		if (optionForm.getCommand() == null) {
			optionForm.setCommand(commands[1]);
		}
		if (resetForm)
			optionForm.clearAllFields();
		return sendForm(pnams, pvals, true);
	}
	

	protected int sendForm(String[] pnams, String[][] pvals)
		throws RemoteException, fpException {
			return sendForm(pnams,pvals,true);
	}
	
	protected int sendForm(String[] pnams, String[][] pvals, boolean refresh)
		throws RemoteException, fpException {
		// The window name falls back from windowName to title to an empty string, and is squeezed
		// before it is used as the pop-up name.
		String name = windowName;
		if(name == null) {
			name = title;
		}
		if(name == null) {
			name = "";
		}
		String wname = fpstringformat.squeeze(name);
		
		if (popUp) {
			// On the first request, with no inPopUp parameter, only a script is emitted. It opens
			// a window that requests prefix.options again with inPopUp=true, and the form itself
			// is rendered in that second request.
			String inPopUpVal = getParmVal("inPopUp",pnams,pvals); 
			if(inPopUpVal == null) {
				html.addElement("<SCRIPT language=\"javascript\">");
				html.addElement("function popUp() {");
				html.addElement("\t"
					+ "window.open(\""
					+ session.getURL(SSL)
					+ "?command="
					+ handlerPrefix
					+ ".options&inPopUp=true\""
					+ ",\""
					+ wname
					+ "\""
					+ ","
					+ popUpFeatures
					+ ");\n"
					+ "}");
				html.addElement("popUp();");
				html.addElement("</SCRIPT>");
				if(region != null) {
					session.setRegionContent(region,html,true);
					html.removeAllElements();
					return 1;
				} else {
					return 1;
				}
			}
		}
		setSystemPage();
		if(popUp && (!useSystemPage)) {
			html.addElement("<HTML><TITLE>"+name+"</TITLE><BODY>");
		}
		prepForm(pnams,pvals);
		if(paramStore != null) {
		  // Parameters are grouped by the concrete class name plus paramStoreGroupSuffix.
		  optionForm.setParameterStore(paramStore,this.getClass().getName() + paramStoreGroupSuffix);
		}
		if(jobStore != null) {
		  optionForm.setJobStore(jobStore);
		}
		if(title != null) {
			optionForm.setTitle(title);
		}
		// Any non-empty SSL_ONLY runtime variable forces SSL on, whatever the SSL field says.
		if (!session.getruntimevar("SSL_ONLY").equals("")) {
			optionForm.setSSL(true);
		} else {
			optionForm.setSSL(SSL);
		}
		// Re-displays after a failed update pass false, so that the values just entered are not
		// overwritten.
		if (refresh)
			optionForm.refreshForm();
		preOutputForm(pnams,pvals);
		outputForm();
		// A pop-up without a system page gets its own HTML wrapper and returns 2, so the region
		// step below is skipped.
		if(popUp && (!useSystemPage)) {
			html.addElement("</BODY></HTML>");
			return 2;
		}
		if(region != null) {
			session.setRegionContent(region,html,true);
			html.removeAllElements();
			return 1;
		} else {
			return 1;
		}
	}
	
	/**
	 * Switches page 1 of the session to systemPage only when one is set and differs from the
	 * current page.
	 */
	public void setSystemPage() throws RemoteException {
		if(systemPage != null) {
			String currentSP = session.getCurrentServletPageName(1);
			if(!currentSP.equals(systemPage)) {
				session.setCurrentHtmlPage(1,systemPage);						
			}
		}
	}

	protected void outputForm() {
		if(outputFormProblems) {
			optionForm.outputProblems(html);
		}
		optionForm.outputForm(html);
	}
	
	/**
	 * Steps run in order: update from the request, check form validity, run validateFormData, copy
	 * into fields, run formValid, then run the procedure. Each failure re-sends the form and
	 * returns 1.
	 */
	protected int optionsSubmit(String[] pnams, String[][] pvals)
		throws Exception {
		if (optionForm == null) {
			initForm();
			if (optionForm.getCommand() == null) {
				optionForm.setCommand(handlerPrefix + ".optionsSubmit");
			}
		}
		if (optionForm == null) {
			return noForm();
		}
		optionForm.updateForm(pnams, pvals);
		if (!optionForm.isValid()) {
			// preOutputForm runs here and again inside sendForm, so overrides should tolerate
			// being called twice.
			preOutputForm(pnams,pvals);
			sendForm(pnams, pvals, false);
			return 1;
		}
		if (!validateFormData(pnams, pvals)) {
			preOutputForm(pnams,pvals);
			sendForm(pnams, pvals, false);
			return 1;					
		}
		optionForm.updateFields();
		if (!formValid(pnams, pvals)) {
			preOutputForm(pnams,pvals);
			preOutputInvalidForm();
			// This path refreshes the form, unlike the two checks above, because the fields have
			// already been updated.
			sendForm(pnams, pvals, true);
			postOutputInvalidForm();
			if(region != null) {
				session.setRegionContent(region,html,true);
				html.removeAllElements();
				return 1;
			} else {
				return 1;
			}
		}
		setSystemPage();
		return successfulForm(pnams, pvals);
	}

	protected int successfulForm(String[] pnams, String[][] pvals)
		throws Exception {
		
		return runProcedure(pnams, pvals);
	}
	
	protected boolean validateFormData(String[] pnames,String[][] pvals) 
				throws fpException {
		return true;
	}

	private int noForm() throws RemoteException {
		html.addElement("No form defined, procedure unavailable");
		return 1;
	}

	public void setSSL(boolean val) {
		SSL = val;
	}

	public boolean getSSL() {
		return SSL;
	}

	public boolean getPopUp() {
		return popUp;
	}

	/**
	 * The features are wrapped in quotes because sendForm inserts them directly as a JavaScript
	 * string argument to window.open.
	 */
	public void setPopUp(boolean val) {
		popUp = val;
		popUpFeatures = "\"width=400,height=400,scrollbars=no,resizable=no\"";
	}
	
	public void setPopUp(String features) {
		popUp = true;
		popUpFeatures = "\"" + features + "\"";
	}
	
	public void setPopUpUseSystemPage(boolean val) {
		useSystemPage = true;
	}
	
	public void setWindowName(String nm) {
		windowName = nm;
	}
	
	public String getWindowName() {
		return windowName;
	}

	protected String gethandlerPrefix() {
		return handlerPrefix;
	}

	protected abstract void initForm() throws fpException;

	protected void prepForm(String[] pnames,String[][] pvals) 
				throws fpException {
	}

	protected boolean formValid(String[] pnames,String[][] pvals) throws Exception {
		return true;
	}
	
	protected void preOutputForm(String[] pnames,String[][] pvals) 
				throws fpException {
	}

	protected void preOutputInvalidForm() throws fpException {	
	}
	
	protected void postOutputInvalidForm() throws fpException {
	}
	
	/**
	 * Writes a complete page that can point the opener window at a command and then closes itself,
	 * which is why it returns 2.
	 */
	protected int closePopUp(String command) {
		StringBuffer sb = new StringBuffer();
		sb.append("<html><head></head><body>");
		sb.append("<script language=\"JavaScript\">");
		if(command != null) {
			sb.append("window.opener.location = \""+session.getURL()+"?command="+command + "\";");
		}
		sb.append("window.close();");
		sb.append("</script>");
		sb.append("</body></html>");
		html.add(sb.toString());
		return 2;
	}
	
	protected int closePopUp() {
		return closePopUp(null);
	}
	
	/**
	 * Lets a subclass move output into the region after its own work: only a result of 1 with a
	 * region set is moved, and the html buffer is then cleared.
	 */
	public int placeOutputInRegion(int retval) throws RemoteException {
		if((retval == 1) 
				&& (region != null)) {
			session.setRegionContent(region,html,true);
			html.removeAllElements();
			return 1;
		} else {
			return retval;
		}
	}
	
	public abstract int runProcedure(String[] pnams, String[][] pvals)
		throws Exception;

	public boolean isResetForm() {
		return resetForm;
	}

	public void setResetForm(boolean resetForm) {
		this.resetForm = resetForm;
	}

	public String getSystemPage() {
		return systemPage;
	}

	public void setSystemPage(String string) {
		systemPage = string;
		useSystemPage = true;
	}
	

	public String getHandlerPrefix() {
		return handlerPrefix;
	}

	/**
	 * The commands registered in the constructor keep the old prefix; only later routing and
	 * additionalCommand use the new one.
	 */
	public void setHandlerPrefix(String handlerPrefix) {
		this.handlerPrefix = handlerPrefix;
	}

	public void setOutputFormProblems(boolean outputOptionsFormProblems) {
		outputFormProblems = outputOptionsFormProblems;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}


	private ParameterStore paramStore;
	private JcronJobStore jobStore;
  /**
   * Each of these store setters also registers a command, so calling one twice adds a duplicate
   * command entry.
   */
  public void useDefaultParameterStore() throws fpException {
    paramStore = session.getDefaultParameterStore();
		additionalCommand("saveparameters");
  }
  public void setParameterStore(ParameterStore paramStore) {
    this.paramStore = paramStore;
    additionalCommand("saveparameters");
  }
  

  public void useDefaultJobStore() throws fpException {
    jobStore = session.getDefaultJobStore();
    additionalCommand("schedule_job");
  }
  public void setJobStore(JcronJobStore jobStore) {
    this.jobStore = jobStore;
    additionalCommand("schedule_job");
  }
  
}
