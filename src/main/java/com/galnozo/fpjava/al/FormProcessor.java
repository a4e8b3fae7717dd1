package com.galnozo.fpjava.al;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.ValidationAgent;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpdateformat;
import com.galnozo.fpjava.fpstringformat;
import com.galnozo.fpjava.ui.Validater;
import com.galnozo.fpjava.ui.web.RenderableJavaScriptBlock;
import com.galnozo.fpjava.util.JcronJobStore;
import com.galnozo.fpjava.util.ParameterStore;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 
 * <b>This is a form generator class</b>
 * <software>
 * 	Allows for the use of static, predefined sections within the form,
 * 	an external html file using section outs, or an external incomplete
 * 	html file using form filters.
 * </software>
 * 
 */
public class FormProcessor implements DebugLogContributor {

	private Vector sectionNames;
	private Vector sections;
	private Hashtable sectionCrossRef;
	private String varNames[];
	private String usedSuffix[];
	private Hashtable fieldInfo;
	private Hashtable fieldValues;
	private Hashtable fieldEnable;
	private Hashtable fieldValid;
	private Hashtable buttonEnable;
	private Hashtable fieldUse;
	private Hashtable multiFieldValues;
	private HashSet spellCheck;
	private boolean isValid;
	private Hashtable<String, String> problems;
	private String command, hostaddr, zone, alias, formName, port;
	private String formTagInsert = "";
	private ALsession session;
	private ValidationAgent vAgent;
	private boolean ssl = false, needPopUp = false;
	private String popUp = "";
	private String protocol = "http";

	private String hiddenFields[][];

	// Permanent Hidden Fields Added by [addHiddenValue(name, value, true)]
	private String permHiddenFields[][];

	private String title;

	private String formHtmlName = "UIservletForm";

	private boolean needsSort = true;

	private CompoundControl[] compFields;

	private boolean preventAutoComplete;

	private RenderableJavaScriptBlock autoCompleteFunctions;

	private ParameterStore parameterStore;
	private String parameterGroup;
	private String parameterSetName;

	private JcronJobStore jobStore;

	private FormProcessorProblemFormatter problemFormatter;
	
	public static final boolean def_showErrorIndicator = true;
	public static final String def_errorIndicator = "**";
	public static final String def_errorIndicatorColor = "Red";
	public static vstring genericField = null;
	
	public static final boolean def_showRequiredFieldIndicator = false;
	public static final String def_requiredFieldIndicator = "**";
	public static final String def_requiredFieldIndicatorColor = "Black";
	public static final String def_problemColor = "Red";

	private boolean showErrorIndicator = def_showErrorIndicator;
	private String errorIndicator = def_errorIndicator;
	private String errorIndicatorColor = def_errorIndicatorColor;

	private boolean showRequiredFieldIndicator = def_showRequiredFieldIndicator;
	private String requiredFieldIndicator = def_requiredFieldIndicator;
	private String requiredFieldIndicatorColor = def_requiredFieldIndicatorColor;

	private String problemColor = def_problemColor;

	private boolean useFormFilter = true;

	private boolean hasSpellCheckFields = false;

	private static boolean default_useObfuscator = false;

	private static boolean default_date_popups_with_hotkeys = true;

	private boolean useObfuscator = default_useObfuscator;
	private boolean datePopupsWithHotkeys = default_date_popups_with_hotkeys;

	/**
	 * @return the default_date_popups_with_hotkeys
	 */
	public static boolean isDefault_date_popups_with_hotkeys() {
		return default_date_popups_with_hotkeys;
	}

	/**
	 * Sets the default_date_popups_with_hotkeys - use for setting globally
	 * before instantiating any forms
	 * 
	 * @param defaultDatePopupsWithHotkeys
	 */
	public static void setDefault_date_popups_with_hotkeys(boolean defaultDatePopupsWithHotkeys) {
		default_date_popups_with_hotkeys = defaultDatePopupsWithHotkeys;
	}

	/**
	 * @return the default_useObfuscator
	 */
	public static boolean isDefault_useObfuscator() {
		return default_useObfuscator;
	}

	/**
	 * Sets the default_useObfuscator - use for setting globally before
	 * instantiating any forms
	 * 
	 * @param default_useObfuscator
	 *            the default_useObfuscator to set
	 */
	public static void setDefault_useObfuscator(boolean default_useObfuscator) {
		FormProcessor.default_useObfuscator = default_useObfuscator;
	}

	private boolean verifyPassword;
	private String passwordField_1;
	private String passwordField_2;
	protected DebugLogHandle dlh;

	protected DebugLogToken dlt;
	private static final String[] dlEvents = null;

	private Map predicateWiring;

	private FormProcessor(String xname, ValidationAgent va, String cmd, ALsession sess) {
		command = cmd;
		session = sess;
		hostaddr = session.getHostAddress();
		port = session.getPort();
		zone = session.getZone();
		alias = session.getAlias();
		formName = xname;
		vAgent = va;
		sectionNames = new Vector<String>();
		sections = new Vector();
		sectionCrossRef = new Hashtable();
		clearAll();
		isValid = false;

		if (!session.getruntimevar("SSL_ONLY").equals("")) {
			setSSL(true);
		}

		session.getDebugLogHandle().registerContributor(this);

		if (genericField == null) {
			genericField = new vstring();
			genericField.getfieldinfo().setNoHtmlFilter(true);
		}

		dlh.writeLog(-2, dlt, this.getClass().getName() + " Created");
	}

	public void clearAll() {
		fieldInfo = new Hashtable();
		fieldValues = new Hashtable();
		fieldEnable = new Hashtable();
		fieldValid = new Hashtable();
		buttonEnable = new Hashtable();
		fieldUse = new Hashtable();
		varNames = new String[0];
		usedSuffix = new String[0];
		autoCompleteFunctions = new RenderableJavaScriptBlock();
	}

	/**
	 * Clears all field values in this form.
	 * 
	 * 
	 */
	public void clearAllFields() {
		Enumeration flds = fieldUse.elements();
		while (flds.hasMoreElements()) {
			field fld = (field) (flds.nextElement());
			fld.clear();
		}
	}

	/**
	 * Simple menu generator
	 *@param xname the name of the form.  Used mostly for debugging.
	 *@param va a ValidationAgent
	 *@param cmd is the command this form belongs to.
	 * @param sess
	 * @param options
	 * @param subcommands
	 */
	public FormProcessor(String xname, ValidationAgent va, String cmd, ALsession sess, String options[], String subcommands[]) {
		this(xname, va, cmd, sess);
		Vector tsection = new Vector();
		for (int i = 0; i < options.length; i++) {
			tsection.addElement("<a href=\"http://" + hostaddr + port + "/" + zone + "/" + alias + "?command=" + cmd + "&subcommand=" + subcommands[i] + "\">" + options[i] + "</a><BR>");
		}
		sections.addElement(tsection);
		sectionNames.addElement("top");
		sectionCrossRef.put("top", tsection);
	}

	/**
	 * Simple form generator
	 * 
	 * @param xname
	 * @param va
	 * @param cmd
	 * @param sess
	 * @param fi
	 */
	public FormProcessor(String xname, ValidationAgent va, String cmd, ALsession sess, fieldinfo fi[]) {
		this(xname, va, cmd, sess);
		Vector tsection = new Vector();
		tsection.addElement("<FORM method=\"POST\" action=action>");
		tsection.addElement("<TABLE border=\"0\" cellspacing=\"0\">");
		for (int i = 0; i < fi.length; i++) {
			tsection.addElement("<tr>");
			tsection.addElement("<td>");
			String helpmsg = fi[i].getHelpMessage();
			if (helpmsg == null) {
				helpmsg = "";
			}
			if (!fi[i].getFormHidden()) {
				tsection.addElement(fi[i].getdescription());
			}
			tsection.addElement("</td><td width=\"5\"></td><td>");
			tsection.addElement("^" + fi[i].getname() + " " + helpmsg);
			tsection.addElement("</td></tr>");
			setFormValue(fi[i].getname(), fi[i], "", true);
		}
		tsection.addElement("</table>");
		tsection.addElement("<input type=\"submit\" name=\"response\" value=\"Submit\">");
		tsection.addElement("<input type=\"reset\" name=\"reset\" value=\"Reset\">");
		tsection.addElement("</form>");
		sections.addElement(tsection);
		sectionNames.addElement("top");
		sectionCrossRef.put("top", tsection);
	}

	/**
	 * Simple form generator
	 * 
	 * @param xname
	 * @param va
	 * @param cmd
	 * @param sess
	 * @param flds
	 */
	public FormProcessor(String xname, ValidationAgent va, String cmd, ALsession sess, field flds[]) {
		this(xname, va, cmd, sess, flds, null, null, null, null);
	}

	/**
	 * Simple form generator
	 * 
	 * @param xname
	 * @param va
	 * @param cmd
	 * @param sess
	 * @param flds
	 * @param buttonClass
	 *            The CSS Class Name to use for button class.  Can pass null for no css class
	 */
	public FormProcessor(String xname, ValidationAgent va, String cmd, ALsession sess, field flds[], String buttonClass) {
		this(xname, va, cmd, sess, flds, null, null, buttonClass, null);
	}

	/**
	 * Simple form generator.
	 * 
	 * @param xname
	 * @param va
	 * @param cmd
	 * @param sess
	 * @param flds
	 * @param buttonClass
	 *            The CSS Class Name to use for button class.  Can pass null for no css class
	 * @param formAction
	 *            The action to perform when the form is posted.
	 *
	 * @category HTMLGen
	 */
	public FormProcessor(String xname, ValidationAgent va, String cmd, ALsession sess, field flds[], String buttonClass, String formAction) {
		this(xname, va, cmd, sess, flds, null, null, buttonClass, formAction);
	}

	/**
 	 *
	 * @category HTMLGen
 	 **/
	public FormProcessor(String xname, ValidationAgent va, String cmd, ALsession sess, field flds[], String subcommand[]) {
		this(xname, va, cmd, sess, flds, subcommand, null, null, null);
	}

	/**
 	 *
	 * @category HTMLGen
 	 **/
	public FormProcessor(String xname, ValidationAgent va, String cmd, ALsession sess, field flds[], String subcommand[], boolean activeControl[]) {
		this(xname, va, cmd, sess, flds, subcommand, activeControl, null, null);
	}

	/**
 	 *
	 * @category HTMLGen
 	 **/
	public FormProcessor(String xname, ValidationAgent va, String cmd, ALsession sess, field flds[], String subcommand[], boolean activeControl[], String buttonClass) {
		this(xname, va, cmd, sess, flds, subcommand, activeControl, buttonClass, null);
	}

	/**
 	 *
	 * @category HTMLGen
 	 **/
	public FormProcessor(String xname, ValidationAgent va, String cmd, ALsession sess, field flds[], String subcommand[], boolean activeControl[], String buttonClass, String formAction) {
		this(xname, va, cmd, sess);
		Vector tsection = new Vector();
		String tildeOrCarrot = "^";
		if (formAction != null) {
			tsection.addElement("<FORM method=\"POST\" action=\"" + formAction + "\" name=\"UIservletForm\">");
		} else {
			tsection.addElement("<FORM method=\"POST\" action=action>");
		}
		tsection.addElement("<TABLE border=\"0\" cellspacing=\"0\">");
		for (int i = 0; i < flds.length; i++) {
			if (activeControl != null) {
				if (activeControl[i]) {
					tildeOrCarrot = "^";
				} else {
					tildeOrCarrot = "~";
				}
			}
			String helpmsg = flds[i].getfieldinfo().getHelpMessage();
			if (helpmsg == null) {
				helpmsg = "";
			}
			
			boolean newRow = false;
			if (i == 0) {
				tsection.addElement("<tr>");				
				tsection.addElement("<td>");
				newRow = true;
				
			} else if (!flds[i].getfieldinfo().getFormAppend()) {
				tsection.addElement("</td>");
				tsection.addElement("</tr>");
				tsection.addElement("<tr>");				
				tsection.addElement("<td>");
				newRow = true;
			}
			
			if (newRow) { 
				if (!flds[i].getfieldinfo().getFormHidden()) {
					tsection.addElement(flds[i].getfieldinfo().getdescription());
				}
				tsection.addElement("</td><td width=\"5\"></td><td>");
			}				
			tsection.addElement(tildeOrCarrot + flds[i].getfieldinfo().getname() + " " + helpmsg);
			setFormValue(flds[i].getfieldinfo().getname(), flds[i], true);
		}
		tsection.addElement("</td></tr>");
		tsection.addElement("</table>");
		String bClass = "";
		if (buttonClass != null) {
			bClass = " class=\"" + buttonClass + "\" ";
		}
		if (subcommand != null) {
			for (int i = 0; i < subcommand.length; i++) {
				tsection.addElement("<input type=\"submit\" name=\"subcommand\" value=\"" + subcommand[i] + "\"" + bClass + ">");
			}
		} else {
			tsection.addElement("<input type=\"submit\" name=\"response\" value=\"Submit\"" + bClass + ">");
			tsection.addElement("<input type=\"reset\" name=\"reset\" value=\"Reset\"" + bClass + ">");
		}
		tsection.addElement("</form>");

		sections.addElement(tsection);
		sectionNames.addElement("top");
		sectionCrossRef.put("top", tsection);
	}

	/**
	 *
	 * @category HTMLGen
	 */
	public FormProcessor(String xname, ValidationAgent va, String pagefilename, String cmd, ALsession sess) throws fpException {
		this(xname, va, pagefilename, cmd, sess, null, false);
	}

	/**
	 * 
	 * 
	 * @param xname
	 * @param va
	 * @param pagefilename
	 * @param cmd
	 * @param sess
	 * @param flds
	 * @throws fpException
	 *
	 * @category HTMLGen
	 */
	public FormProcessor(String xname, ValidationAgent va, String pagefilename, String cmd, ALsession sess, field flds[]) throws fpException {
		this(xname, va, pagefilename, cmd, sess, flds, false);
	}

	/**
	 * 
	 * 
	 * @param xname
	 * @param va
	 * @param pagefilename
	 * @param cmd
	 * @param sess
	 * @param flds
	 * @throws fpException
	 * 
	 * @category HTMLGen
	 */
	public FormProcessor(String xname, ValidationAgent va, String pagefilename, String cmd, ALsession sess, field flds[], boolean completePage) throws fpException {
		this(xname, va, cmd, sess);
		BufferedReader htmlin = null;
		String filename = session.getServletPageDirectory() + "/" + pagefilename;
		try {
			htmlin = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
		} catch (IOException e) {
			dlh.reportException(dlt, e);
			throw new fpException(this, "Constructor", "Unable to create FormProcessor for [" + pagefilename + "]");
		}

		dlh.writeLog(-2, dlt, "Parsing File " + filename + " for new FormProcessor :" + xname + " command=" + cmd);
		String currentLine;

		int sectionnumber = 0;
		Vector currentSection = new Vector();
		String currentSectionName = "top";

		// 0=> header, 1=> body, 2=> after body
		int htmlPart = 0;
		if (completePage) {
			htmlPart = 1;
		}

		while (true) {
			try {
				currentLine = htmlin.readLine();
			} catch (IOException e) {
				dlh.reportException(dlt, e, " file was " + filename);
				throw new fpException(this, "Constructor", "Unable to read from input file [" + pagefilename + "]");
			}
			if (currentLine == null) {
				break;
			}
			String CAP = currentLine.toUpperCase();
			switch (htmlPart) {
			case 0:
				if (CAP.indexOf("<BODY") != -1) {
					htmlPart = 1;
					continue;
				}
				continue;
			case 1:
				if (CAP.indexOf("</BODY") != -1 && !completePage) {
					htmlPart = 2;
					continue;
				}
				break;
			case 2:
				continue;
			}

			int pos = CAP.indexOf("<SECTION");
			if (pos != -1) {
				int end = CAP.indexOf(">", pos);
				if (end != -1) {
					int nameAt = CAP.indexOf("NAME=\"", pos);
					String newsection = null;
					if (nameAt != -1) {
						if (nameAt < end) {
							int quoteEnd = CAP.indexOf("\"", nameAt + 6);
							if (quoteEnd != -1) {
								if (quoteEnd < end) {
									newsection = currentLine.substring(nameAt + 6, quoteEnd).toLowerCase();
								}
							}
						}
					}
					if (newsection == null) {
						sectionnumber++;
						newsection = "section" + sectionnumber;
					}
					if (pos != 0) {
						currentSection.addElement(currentLine.substring(0, pos));
					}
					sections.addElement(currentSection);
					sectionNames.addElement(currentSectionName);
					sectionCrossRef.put(currentSectionName, currentSection);
					currentSection = new Vector();
					currentSectionName = newsection;
					if (currentLine.length() > end + 1) {
						currentSection.addElement(currentLine.substring(end + 1, currentLine.length()));
					}
					continue;
				}
			}
			pos = CAP.indexOf("</SECTION");
			if (pos != -1) {
				int end = CAP.indexOf(">", pos);
				if (end != -1) {
					sectionnumber++;
					String newsection = "section" + sectionnumber;
					if (pos != 0) {
						currentSection.addElement(currentLine.substring(0, pos));
					}
					sections.addElement(currentSection);
					sectionNames.addElement(currentSectionName);
					sectionCrossRef.put(currentSectionName, currentSection);
					currentSection = new Vector();
					currentSectionName = newsection;
					if (currentLine.length() > end + 1) {
						currentSection.addElement(currentLine.substring(end + 1, currentLine.length()));
					}
					continue;
				}
			}
			currentSection.addElement(currentLine);
		}
		try {
			htmlin.close();
		} catch (Exception e) {
		}
		if (currentSectionName.length() > 7) {
			if (currentSectionName.substring(0, 7).equals("section")) {
				currentSectionName = "bottom";
			}
		}
		sectionNames.addElement(currentSectionName);
		sections.addElement(currentSection);
		sectionCrossRef.put(currentSectionName, currentSection);
		if (flds != null) {
			setFormValues(flds);
		}
	}

	/**
	 * Disables or enables a button.
	 * 
	 * A disabled submit button, matched by its value, is removed from the
	 * output HTML.
	 * 
	 * @category NA
	 */
	public void enableButton(String name, boolean val) {
		buttonEnable.put(name, new Boolean(val));
	}

	/**
	 * Checks for the existent of a section by name.
	 * 
	 * @param sec
	 * @return
	 * 
	 * @category NA
	 */

	public boolean checkSection(String sec) {
		sec = sec.toLowerCase();
		Object obj = sectionCrossRef.get(sec);

		if (obj == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Outputs a section to Vector of HTML
	 * 
	 * @param outV
	 * 
	 * @category HTMLGen
	 * @see outputSection(Vector outV, String sectname)
	 * @see finishForm(Vector xvec)
	 */
	public void outputForm(Vector outV) {
		if (title != null) {
			outV.addElement(title + "<br>");
		}
		if (verifyPassword) {
			outputPasswordVerificationJS(outV);
		}

		Enumeration esect = sectionNames.elements();
		while (esect.hasMoreElements()) {
			outputSection(outV, (String) (esect.nextElement()));
		}
		finishForm(outV);
	}

	/**
	 * 
	 * 
	 * @param outV
	 * @param sectname
	 * 
	 * @category HTMLGen
	 * @see outputSection(Vector outV, String sectname, String suffix)
	 */
	public void outputSection(Vector outV, String sectname) {
		outputSection(outV, sectname, "");
	}

	/**
	 * 
	 * 
	 * @param xvec
	 * 
	 * @category HTMLGen
	 */
	public void finishForm(Vector xvec) {
		outputSpellCheck(xvec);
		outputAutoComplete(xvec);
		outputParameterStoreHooks(xvec);
		outputJobStoreHooks(xvec);
	}

	/**
	 * 
	 * 
	 * @param outV
	 * 
	 * @category UnknownHTMLGen
	 */
	private void outputParameterStoreHooks(Vector outV) {
		if (parameterStore == null) {
			return;
		}

		try {
			if (!session.checkAccess(ParameterStoreHandler.CMD_INIT)) {
				return;
			}
			
			outV.addElement("<br/>");
			outV.addElement("<a href=\"javascript:doNothing();\" " + 
				"onClick=\"window.open('" + session.getURL(ssl) + 
					"?command=" + ParameterStoreHandler.CMD_INIT + "&" +
					"pg=" + parameterGroup + "&" +
					"frm=" + getFormHtmlName() + "&" +
					"ps=" + parameterStore.hashCode() + "','Parameters'," +
					"'width=800,height=550,left=400,top=200,toolbar=yes,resizable=yes');\"" +
					"><i>Load / Save</i></a>");
			session.advertiseObject("_ps_"+parameterStore.hashCode(), parameterStore);
			
		} catch (Exception e) {
			dlh.reportException(dlt, e);
		}
	}

	/**
	 * 
	 * 
	 * @param outV
	 * 
	 * @category UnknownHTMLGen
	 */
	private void outputJobStoreHooks(Vector outV) {
		if ((jobStore == null) || (parameterStore == null)) {
			return;
		}

		try {
			if (!session.checkAccess(JobStoreHandler.CMD_INIT)) {
				return;
			}
		
			outV.addElement("<br/>");
			outV.addElement("<a href=\"javascript:doNothing();\" " + 
				"onClick=\"window.open('" + session.getURL(ssl) + 
					"?command=" + JobStoreHandler.CMD_INIT + "&" +
					"fc=" + getCommand()+"&"+
					"pg=" + parameterGroup + "&" +
					"frm=" + getFormHtmlName() + "&" +
					"ps=" + parameterStore.hashCode() + "&" +
					"js=" + jobStore.hashCode() + "','Parameters'," +
					"'width=800,height=550,left=400,top=200,toolbar=yes,resizable=yes');\"" +
					"><i>Schedule</i></a>");
			session.advertiseObject("_ps_"+parameterStore.hashCode(), parameterStore);
			session.advertiseObject("_js_"+jobStore.hashCode(), jobStore);
			
		} catch (Exception e) {
			dlh.reportException(dlt, e);
		}
	}

	/**
	 * Outputs necessary Java Script to enable all the quickKey Auto Completes
	 * 
	 * @param html
	 */
	public void outputAutoComplete(Vector html) {
		if (autoCompleteFunctions == null) {
			return;
		}
		
		int cntlNum;
		String key;
		String[] dependentFields;		
		
		if (predicateWiring != null) {
			cntlNum = 0;
			Iterator keys = predicateWiring.keySet().iterator();
			while (keys.hasNext()) {
				key = (String)keys.next();
				predicateWiringInfo pw = (predicateWiringInfo)predicateWiring.get(key);
				dependentFields = pw.evaluateDependancies();
				if (dependentFields == null) {
					continue;
				}
				cntlNum++;
				for(int i = 0; i < dependentFields.length; i++) {
					autoCompleteFunctions.addLine("      var pointer" + i + "_" + cntlNum + " = autoSuggest_" + dependentFields[i] + ";");						
				}
				
				autoCompleteFunctions.addLine("var control"+cntlNum+" = _bsn.DOM.getElement('" + pw.controlName + "');");
				autoCompleteFunctions.addLine("if (control"+cntlNum+") {} {");
				autoCompleteFunctions.addLine("var control"+cntlNum+"_onchange;");
				autoCompleteFunctions.addLine(" if ("+"control"+cntlNum+".onchange) {");
				autoCompleteFunctions.addLine("    control"+cntlNum+"_onchange = control"+cntlNum+".onchange;");
				autoCompleteFunctions.addLine(" }");
				autoCompleteFunctions.addLine("\t    control"+cntlNum+".onchange = function () {");
				autoCompleteFunctions.addLine("     if(eval(control"+cntlNum+"_onchange)) {");
				autoCompleteFunctions.addLine("        control"+cntlNum+"_onchange.call();");
				autoCompleteFunctions.addLine("     }");
				for(int i = 0; i < dependentFields.length; i++) {
					autoCompleteFunctions.addLine("      pointer" + i + "_" + cntlNum + ".getSuggestions(this.value);");						
				}
				autoCompleteFunctions.addLine("      }");
				autoCompleteFunctions.addLine("}\n\n");
				autoCompleteFunctions.addLine("\n");
			}
			
		}
			
		html.add(autoCompleteFunctions);
		autoCompleteFunctions = new RenderableJavaScriptBlock();
		predicateWiring = null;
	}

	/**
	 * Outputs Java Script to verify two password fields are equal.
	 * 
	 * @param outV
	 */
	public void outputPasswordVerificationJS(Vector outV) {
		outV.addElement("\n<SCRIPT LANGUAGE=\"JavaScript\">");
		outV.addElement("function verifyPasswords() {");
		outV.addElement("\tvar pass1 = document.forms[0]." + passwordField_1 + ".value;");
		outV.addElement("\tvar pass2 = document.forms[0]." + passwordField_2 + ".value;\n");
		outV.addElement("\tif(pass1 != pass2) {");
		outV.addElement("\t\talert(\"Passwords do not match.\");");
		outV.addElement("\t\treturn false;");
		outV.addElement("\t}");
		outV.addElement("\treturn true;");
		outV.addElement("}");
		outV.addElement("</SCRIPT>\n");
	}

	/**
	 * 
	 * 
	 * @param outV
	 * @param sectname
	 * @param suffix
	 * 
	 * @category HTMLGen
	 */
	public void outputSection(Vector outV, String sectname, String suffix) {
		if (needsSort) {
			sort();
		}

		dlh.writeLog(-1, dlt, "outputSection, name=[" + sectname + "] suffix=[" + suffix + "]");
		sectname = sectname.toLowerCase();
		Vector cursection = (Vector) (sectionCrossRef.get(sectname));
		if (cursection == null) {
			dlh.writeLog(-3, dlt, "Could not output section [" + sectname + "] is undefined");
			return;
		}
		sectname = sectname.toUpperCase();
		suffix = suffix.toUpperCase();
		Enumeration esect = cursection.elements();
		while (esect.hasMoreElements()) {
			String curline = (String) (esect.nextElement());
			String CAP = curline.toUpperCase();
			boolean name, carrot, tilde, plussign;
			if (CAP.indexOf("NAME=") != -1) {
				name = true;
			} else {
				name = false;
			}
			
			if (CAP.indexOf("^") != -1) {
				carrot = true;
			} else {
				carrot = false;
			}
			
			if (CAP.indexOf("~") != -1) {
				tilde = true;
			} else {
				tilde = false;
			}
						
			if (CAP.indexOf("+") != -1) {
				plussign = true;
			} else {
				plussign = false;
			}
			
			if (name || tilde || carrot || plussign) {
				for (int i = 0; i < varNames.length; i++) {
					fieldinfo fi = (fieldinfo) (fieldInfo.get(varNames[i] + suffix));
					if (fi != null) {
						if (name) {
							curline = nameFilter(curline, varNames[i], fi, suffix);
						}
						if (tilde) {
							curline = nameFilterTilde(curline, varNames[i], fi, suffix);
						}
						if (carrot) {
							curline = nameFilterCarrot(curline, varNames[i], fi, suffix);
						}
						if (plussign) {
							curline = nameFilterPlus(curline, varNames[i], fi, suffix);
						}
						CAP = curline.toUpperCase();
						if (name) {
							if (CAP.indexOf("NAME=") == -1) {
								name = false;
							}
						}
						if (tilde) {
							if (CAP.indexOf("~") == -1) {
								tilde = false;
							}
						}
						if (carrot) {
							if (CAP.indexOf("^") == -1) {
								carrot = false;
							}
						}
						if (plussign) {
							if (CAP.indexOf("+") == -1) {
								plussign = false;
							}
						}
						if (carrot || tilde || name || plussign) {
							continue;
						} else {
							break;
						}
					}
				}
			}
			String formFiltered = formFilter(curline);
			String buttonFiltered = buttonFilter(formFiltered);
			outV.addElement(buttonFiltered);
			
			if (!formFiltered.equals(curline)) {
				outV.addElement(new String("<input type=\"hidden\" name=\"command\" value=\"" + command + "\">"));
				
				String setName = parameterSetName;
				if (setName == null) {
					setName = "";
				}
				outV.addElement(new String("<input type=\"hidden\" name=\"__parameter_set__\" value=\"" + setName + "\">"));
				
				if (hiddenFields != null) {
					for (int i = 0; i < hiddenFields.length; i++) {
						outV.addElement("<input type=\"hidden\" name=\"" + fpstringformat.fixForHtml(String.valueOf(hiddenFields[i][0])) + "\" value=\"" + fpstringformat.fixForHtml(String.valueOf(hiddenFields[i][1])) + "\">");
					}
					hiddenFields = null;
				}
				if (permHiddenFields != null) {
					for (int i = 0; i < permHiddenFields.length; i++) {
						outV.addElement("<input type=\"hidden\" name=\"" + fpstringformat.fixForHtml(String.valueOf(permHiddenFields[i][0])) + "\" value=\"" + fpstringformat.fixForHtml(String.valueOf(permHiddenFields[i][1])) + "\">");
					}
				}
				
			}
		}
	}

	/**
	 * Adds further Hidden values to the form to be outputed at the beginning of
	 * first section.
	 * 
	 * @param name
	 * @param value
	 * @category NA
	 */
	public void addHiddenValue(String name, String value) {
		addHiddenValue(name, value, false);
	}

	/**
	 * Adds further Hidden values to the form to be outputed at the beginning of
	 * first section.
	 * 
	 * @param name
	 * @param value
	 * @param perm
	 *            <code> true </code> if this hidden value is to not be
	 *            removed after the next form submission
	 * @category NA
	 */
	public void addHiddenValue(String name, String value, boolean perm) {
		int i;

		if (!perm) {
			if (hiddenFields == null) {
				hiddenFields = new String[1][2];
				hiddenFields[0][0] = name;
				hiddenFields[0][1] = value;
			} else {
				String newHidden[][] = new String[hiddenFields.length + 1][2];
				for (i = 0; i < hiddenFields.length; i++) {
					newHidden[i][0] = hiddenFields[i][0];
					newHidden[i][1] = hiddenFields[i][1];
				}
				newHidden[hiddenFields.length][0] = name;
				newHidden[hiddenFields.length][1] = value;
				hiddenFields = newHidden;
			}
			return;
		}

		// Otherwise, Add the value as a permanent field addition
		if (permHiddenFields == null) {
			permHiddenFields = new String[1][2];
			permHiddenFields[0][0] = name;
			permHiddenFields[0][1] = value;
			return;
		} else {
			// If there is already a permanent hidden field sent with this
			// field, replace it
			for (i = 0; i < permHiddenFields.length; i++) {
				if (permHiddenFields[i][0].equals(name)) {
					// set new value
					permHiddenFields[i][1] = value;
					return;
				}
			}
		}
		String newHidden[][] = new String[permHiddenFields.length + 1][2];
		for (i = 0; i < permHiddenFields.length; i++) {
			newHidden[i][0] = permHiddenFields[i][0];
			newHidden[i][1] = permHiddenFields[i][1];
		}
		newHidden[permHiddenFields.length][0] = name;
		newHidden[permHiddenFields.length][1] = value;
		permHiddenFields = newHidden;
	}

	
	private String obfuscate(String s, fieldinfo fi) {
		if (fi.getDoNotObfuscate()) {
			return s;
		}
		return obfuscate(s);
	}
	
	
	private String obfuscate(String s) {
		if (!isUseObfuscator()) {
			return s;
		}
		return session.obfuscate(s);
	}
	
	/**
	 * Adds further Hidden values to the form to be outputed at the beginning of
	 * first section.
	 * 
	 * @param pnams
	 * @param pvals
	 * @category NA
	 */
	public void addHiddenValues(String pnams[], String pvals[][]) {
		addHiddenValues(pnams, pvals, false);
	}

	/**
	 * Adds further Hidden values to the form to be outputed at the beginning of
	 * first section.
	 * 
	 * @param pnams
	 * @param pvals
	 * @param perm
	 *            <code> true </code> if this hidden value is to not be
	 *            removed after the next form submission
	 * @category NA
	 */
	public void addHiddenValues(String pnams[], String pvals[][], boolean perm) {
		for (int i = 0; i < pnams.length; i++) {
			if (pnams[i].equalsIgnoreCase("command")) {
				continue;
			}
			for (int j = 0; j < pvals[i].length; j++) {
				addHiddenValue(pnams[i], pvals[i][j], perm);
			}
		}
	}

	/**
	 * Removes any hidden values set with addHiddenValue
	 * 
	 * @category NA
	 */
	public void removeHiddenValues() {
		hiddenFields = null;
	}

	/**
	 * Removes any permanent hidden values set with addHiddenValue
	 * 
	 * @category NA
	 */
	public void removePermanentHiddenValues() {
		permHiddenFields = null;
	}

	/**
	 * Returns any Hidden values that have been set by the user so far.
	 * 
	 * @return the hiddenFields
	 * @category NA
	 */
	public String[][] getHiddenValues() {
		return hiddenFields;
	}

	/**
	 * Returns any permanent hidden values set with addHiddenValue
	 * 
	 * @category NA
	 */
	public String[][] getPermanentHiddenValues() {
		return permHiddenFields;
	}

	private String formFilter(String line) {
		String CAP = line.toUpperCase();
		int pos = CAP.indexOf("<FORM");
		if (pos == -1) {
			return line;
		}
		int end = CAP.indexOf(">", pos);
		if (end == -1) {
			return line;
		}

		if (!useFormFilter) {
			return line + " ";
		}

		String autocomplete = "";
		if (preventAutoComplete) {
			autocomplete = " autocomplete=\"off\" ";
		}

		String retval = line.substring(0, pos) + "<FORM action=\"" + protocol + "://" + hostaddr + port + "/" + zone + "/" + alias + "\"" + " method=\"post\" " + "name=\"" + formHtmlName + "\" " + formTagInsert + " " + autocomplete
				+ line.substring(end, line.length());

		if (needPopUp) {
			retval = popUp + retval;
		}

		return retval;
	}

	private String buttonFilter(String line) {
		String CAP = line.toUpperCase();
		if (CAP.indexOf("SUBMIT") == -1) {
			return line;
		}
		Enumeration ebtn = buttonEnable.keys();
		while (ebtn.hasMoreElements()) {
			String btnname = (String) (ebtn.nextElement());
			Boolean enable = (Boolean) (buttonEnable.get(btnname));
			btnname = btnname.toUpperCase();
			if (enable) {
				continue;
			}
			int offs = 0;
			while (true) {
				CAP = line.toUpperCase();
				String scan = "<INPUT TYPE=\"SUBMIT\"";
				int start = CAP.indexOf(scan, offs);
				if (start == -1) {
					break;
				}
				scan = "VALUE=\"" + btnname + "\"";
				int valuePos = CAP.indexOf(scan, start);
				if (valuePos == -1) {
					break;
				}
				int end = CAP.indexOf(">", start);
				if (end == -1) {
					break;
				}
				if (valuePos > end) {
					offs = end;
				} else {
					line = line.substring(0, start) + line.substring(end + 1, line.length());
					offs = start;
				}
			}
		}
		return line;
	}

	private String nameFilter(String line, String varname, fieldinfo fi, String suffix) {
		int offs = 0;
		String replaceWith = "NAME=\"" + varname + suffix + "\"";
		String scanFor = "NAME=\"" + varname.toUpperCase() + "\"";
		int scanForLen = 0, pos, tpos, tagStart, tagEnd, tend;
		while (true) {
			String CAP = line.toUpperCase();
			pos = CAP.indexOf(scanFor, offs);
			if (pos == -1) {
				break;
			}
			scanForLen = scanFor.length();

			String value = null;
			Boolean bval;
			boolean enable = true;
			boolean valid = true;
			String chkval = null;
			if (!suffix.equals("")) {
				chkval = varname + suffix;
				value = (String) (fieldValues.get(chkval));
				if (value != null) {
					enable = ((Boolean) (fieldEnable.get(chkval))).booleanValue();
					bval = (Boolean) (fieldValid.get(chkval));
					if (bval != null) {
						valid = bval.booleanValue();
					}
				}
			}
			if (value == null) {
				value = (String) (fieldValues.get(varname));
				if (value != null) {
					enable = ((Boolean) (fieldEnable.get(varname))).booleanValue();
					bval = (Boolean) (fieldValid.get(varname));
					if (bval != null) {
						valid = bval.booleanValue();
					}
				}
			}

			tagStart = -1;
			tagEnd = -10;
			int searchFrom = offs;
			while (true) {
				tagStart = CAP.indexOf('<', searchFrom);
				if ((tagStart == -1) || (tagStart > pos)) {
					tagStart = tagEnd;
					if (tagStart == -1) {
						tagStart = 0;
					}
					break;
				}
				tagEnd = tagStart;
				searchFrom = tagEnd + 1;
			}
			tagEnd = CAP.indexOf('>', pos);
			if (tagEnd == -1) {
				tagEnd = line.length() - 1;
			}

			tpos = CAP.indexOf("<TEXTAREA", offs);
			tend = CAP.indexOf("</TEXTAREA>", tagEnd);
			boolean textarea = false;
			if (tpos < pos) {
				if (tpos > -1) {
					if (tend > -1) {
						textarea = true;
					}
				}
			}
			if (value != null) {
				value = fi.format(value).trim();
				if (!textarea) {
					value = " value=\"" + fpstringformat.fixForHtml(value) + "\" ";
					if (!enable) {
						value += " disabled ";
					}
				} else {
					// textarea shows line breaks as newlines, not <br/>
					value = fpstringformat.replace(fpstringformat.fixForHtml(value), "<br/>", "\n");
				}
			} else {
				value = "";
			}
			String oncolor = "";
			String offcolor = "";

			if (fi.getrequired()) {
				if (showRequiredFieldIndicator) {
					oncolor = "<font color=\"" + requiredFieldIndicatorColor + "\">";
					offcolor = requiredFieldIndicator + "</font>";
				}
			}

			if (!valid) {
				if (showErrorIndicator) {
					oncolor = "<font color=\"" + errorIndicatorColor + "\">";
					offcolor = errorIndicator + "</font>";
				}
			}

			if (textarea) {
				line = line.substring(0, tagStart) + line.substring(tagStart, pos) + replaceWith + line.substring(pos + scanForLen, tagEnd + 1) + value + "</TEXTAREA>" + oncolor + offcolor + line.substring(tend + 11, line.length());
			} else {
				line = line.substring(0, tagStart) + line.substring(tagStart, pos) + replaceWith + value + line.substring(pos + scanForLen, tagEnd + 1) + oncolor + offcolor + line.substring(tagEnd + 1, line.length());					
			}

			offs = pos + scanForLen + oncolor.length();
		}

		return line;
	}

	private String nameFilterTilde(String line, String varname, fieldinfo fi, String suffix) {
		String scanFor = "~" + varname.toUpperCase();
		int scanForLen;
		String CAP = line.toUpperCase();
		int pos;
		while (true) {
			pos = CAP.indexOf(scanFor);
			if (pos == -1) {
				break;
			}
			scanForLen = scanFor.length();

			String value = null;
			String chkval = null;
			if (!suffix.equals("")) {
				chkval = varname + suffix;
				value = (String) (fieldValues.get(chkval));
			}
			if (value == null) {
				value = (String) (fieldValues.get(varname));
				chkval = varname;
			}
			if (value == null) {
				value = "";
			}

			field fld = (field) (fieldUse.get(chkval));
			if (fld == null) {
				value = fi.format(value);
			} else {
				value = fld.format(value, 1);
			}
			if (fi.getForceHttpValue()) {
				value = value + "<INPUT TYPE=\"HIDDEN\" " + "NAME=\"" + obfuscate(chkval) + "\" " + "id=\"" + obfuscate(chkval) + "\" " + "value=\"" + fpstringformat.fixForHtml(value) + "\">";
				fi.setNoHtmlFilter(true);
			}

			if (!fi.isNoHtmlFilter()) {
				value = fpstringformat.fixForHtml(value);
			}

			line = line.substring(0, pos) + value + line.substring(pos + scanForLen, line.length());
			CAP = line.toUpperCase();
		}
		return line;
	}

	private String nameFilterCarrot(String line, String varname, fieldinfo fi, String suffix) {
		String scanFor = "^" + varname.toUpperCase();
		int scanForLen;
		String CAP = line.toUpperCase();
		int pos = CAP.indexOf(scanFor);
		if (pos == -1) {
			return line;
		}
		scanForLen = scanFor.length();

		String value = null;
		String chkval = null;
		Boolean bval;
		boolean valid = true;
		if (!suffix.equals("")) {
			chkval = varname + suffix;
			value = (String) (fieldValues.get(chkval));
			if (value != null) {
				bval = (Boolean) (fieldValid.get(chkval));
				if (bval != null) {
					valid = bval.booleanValue();
				}
			}
		}
		if (value == null) {
			chkval = varname;

			// For Date Fields that have PopUp Calendars with Time we use a hidden pre-formatted value 
			if (fi.getCalendarPopupWithTime()) {
				value  = (String) (fieldValues.get(varname + "_FMT"));
			}
			
			if (value == null) {
				value = (String) (fieldValues.get(varname));	
			}

			if (value != null) {
				bval = (Boolean) (fieldValid.get(varname));
				if (bval != null) {
					valid = bval.booleanValue();
				}
			}
		}

		field fld = (field) (fieldUse.get(chkval));
		String control = "";
		String oncolor = "";
		String offcolor = "";

		if (value == null) {
			value = "";
		}
		
		String formatVal = getFormatValue(value, fi, fld);
		
		Boolean ena = (Boolean) (fieldEnable.get(chkval));
		if (ena.booleanValue()) {

			control = makeControl(chkval, fi, formatVal, value);
			oncolor = "";
			offcolor = "";
			if (fi.getrequired() == true) {
				if (showRequiredFieldIndicator) {
					oncolor = "<font color=\"" + requiredFieldIndicatorColor + "\">";
					offcolor = requiredFieldIndicator + "</font>";
				}
			}

			if (valid == false) {
				if (showErrorIndicator) {
					oncolor = "<font color=\"" + errorIndicatorColor + "\">";
					offcolor = errorIndicator + "</font>";
				}
			}
		}

		line = line.substring(0, pos) + control + oncolor + offcolor + line.substring(pos + scanForLen, line.length());

		return line;
	}
	
	private String nameFilterPlus(String line, String varname, fieldinfo fi, String suffix) {
		
		// Replaces +varname|tagcolumn| with the tag-along column value from the field's lookup
		String scanFor = "+" +varname+"|";
		scanFor = scanFor.toUpperCase();
		
		String CAP = line.toUpperCase();
		int pos = CAP.indexOf(scanFor);
		if (pos == -1) {
			return line;
		}
		int scanForLen = scanFor.length();
		
		int endPos = CAP.indexOf("|",pos+scanForLen);
		if (endPos == -1) {
			return line;
		}
		String tagvar = CAP.substring(pos+scanForLen,endPos);

		String span = "";
		
		String[] predVals = null;
		CachedLookup lookup = fi.getCachedLookup();
		String value = getFormValue(varname, suffix);
		if (lookup != null) {
			if (lookup.tagAlongColumnNames != null) {
				if (lookup.tagAlongColumnNames.length > 0) {
					try {
						predVals = determinePredicateValuesFromFormValues(lookup);
						String[] tagVals = lookup.lookupTagAlongVals(session, value, predVals);
						for (int i = 0; i < lookup.tagAlongColumnNames.length; i++) {
							if (lookup.tagAlongColumnNames[i].equalsIgnoreCase(tagvar)) {
								if (tagVals != null) {
									if (tagVals.length > i) {
										if (tagVals[i] != null) {
											span = "<span id=\"" + obfuscate(varname) + suffix + "_" + tagvar + "_tag_span" + "\">" + tagVals[i] + "</span>";
										} else {
											span = "<span id=\"" + obfuscate(varname) + suffix + "_" + tagvar + "_tag_span" + "\"></span>";
										}
									} else {
										span = "<span id=\"" + obfuscate(varname) + suffix + "_" + tagvar + "_tag_span" + "\"></span>";
									}
								} else {
									span = "<span id=\"" + obfuscate(varname) + suffix + "_" + tagvar + "_tag_span" + "\"></span>";
								}
								break;
							}
						}
						if ((span.equals(""))) {
							dlh.writeLog(-1, dlt,"No tag found for:  +"+varname+"|"+ tagvar+"|");
						}						
					} catch (fpException fpe) {
						session.reportException(fpe);
					}
				}
			}
		}
		
		if (span.equals("")) {
			return line;
		}
			
		line = line.substring(0, pos) + span + line.substring(endPos+1, line.length());

		return nameFilterPlus(line, varname, fi, suffix);
	}

	/**
	 * 
	 * 
	 * @param value
	 * @param fi
	 * @param fld
	 * @return
	 * 
	 * @category FormattingMethod 
	 */
	public String getFormatValue(String value, fieldinfo fi, field fld) {
		String retval = value;
		if (fi.getPreferredHttpControl() == fieldinfo.HttpSplitMaskControl && !fi.getdisplayonly()) {
			if (fi.getfieldtype() == fieldinfo.FT_DATE) {
				retval = fpdateformat.prekey(value.toCharArray(), fi.getFormat(), fi.getLongFormat());
			}
		} else {
			if (fld == null) {
				retval = fi.format(value, 1);
			} else {
				retval = fld.format(value, 1);
			}
		}
		return retval;
	}

	/**
	 * Creation of a form object.  
	 * 
	 * Builds the HTML control for a field based on its fieldinfo.  
	 * Hidden fields get a hidden input, display only fields show their value.  
	 * Otherwise the preferred control is used, then a check box, quick keys,
	 * a select for several valid values, or a text input.  
	 * 
	 * @param fldname name of the field
	 * @param fi information of the field to be represented
	 * @param value
	 *            this is what is going to be put in the value [VALUE="value"]
	 *            in the created HTML
	 * @param orgVal this is put in the option list
	 * 
	 * @return the HTML for the control
	 *
	 * @category HTMLGen
	 */
	public String makeControl(String fldname, fieldinfo fi, String value, String orgVal) {
		dlh.writeLog(-1, dlt, "Creating Control for : " + fldname + ", value='" + value + "', orgVal='" + orgVal + "'");
		try {
			fi.refreshValidValues(session);
		} catch (fpException fpe) {
			dlh.reportException(dlt, fpe);
		}
		if (fi.getFormHidden()) {
			return makeControlHidden(fldname, value);
		}
		if (fi.getdisplayonly()) {
			if (fi.getForceHttpValue()) {
				return fpstringformat.fixForHtml(value) + "<INPUT TYPE=\"HIDDEN\"" + " NAME=\"" + fldname + "\" " + " id=\"" + fldname + "\" " + "value=\"" + fpstringformat.fixForHtml(value) + "\">";
			}
			return value;
		}

		int preferred = fi.getPreferredHttpControl();
		if (preferred != -1) {

			if (preferred == fieldinfo.HttpCheckBox) {
				return makeControlCheckBox(obfuscate(fldname, fi), fi, orgVal);
			} else if (preferred == fieldinfo.HttpRadioButtons) {
				return makeControlRadio(obfuscate(fldname, fi), fi, orgVal, false, false);
			} else if (preferred == fieldinfo.HttpRadioButtonsVert) {
				return makeControlRadio(obfuscate(fldname, fi), fi, orgVal, true, false);
			} else if (preferred == fieldinfo.HttpRadioButtonsVertWithTable) {
				return makeControlRadio(obfuscate(fldname, fi), fi, orgVal, true, true);
			} else if (preferred == fieldinfo.HttpSplitMaskControl) {
				return makeControlSplitMask(obfuscate(fldname, fi), fi, value);
			} else if (preferred == fieldinfo.HttpDropDown) {
				return makeControlSelect(obfuscate(fldname, fi), fi, value, orgVal);
			} else if (preferred == fieldinfo.HttpMultipleCheckBox) {
				return makeControlMultipleCheckBox(obfuscate(fldname, fi), fi, value, true, true, orgVal);
			} else if (preferred == fieldinfo.HttpPredicateDropDown) {
				return makeControlPredicateSelect(obfuscate(fldname, fi), fi, value, orgVal);
			}

		}

		if (fi.booleanAvailible()) {
			return makeControlCheckBox(obfuscate(fldname, fi), fi, orgVal);
		}

		if (fi.getQuickKeyValues() != null) {
			return makeControlQuickKeys(obfuscate(fldname, fi), fi, orgVal);
		}

		String vvals[] = fi.getValidValues();
		if (vvals != null) {
			if (vvals.length > 1) {
				return makeControlSelect(obfuscate(fldname, fi), fi, value, orgVal);
			}
			if (vvals.length == 1) {
				fieldValues.put(fldname, vvals[0]);

				String vdesc[] = fi.getValidValueDescriptions();
				String retval = null;
				if (vdesc != null) {
					retval = vdesc[0];
				} else {
					retval = vvals[0];
				}
				retval += " <input type=\"hidden\" name=\"" + obfuscate(fldname, fi) + "\" value=\"" + vvals[0] + "\">";
				return retval;
			}
		}

		return makeControlText(obfuscate(fldname, fi), fi, value, orgVal);
	}

	private String makeControlQuickKeys(String fldname, fieldinfo fi,
			String value) {
		session.insertJavaScriptFile("cat2/js/bsn.DOM.js");
		session.insertJavaScriptFile("cat2/js/bsn.Ajax.js");
		session.insertJavaScriptFile("cat2/js/bsn.QuickKeyEntry.js");

		session.insertCssFile("cat2/css/autocomplete.css");

		String script = "";
		if (fi.getclearonentry() == true) {
			script = " onFocus=\"this.select();\" ";
		}

		String type = "text";

		String desc = "";
		String qkVal = "";

		String[] vv = fi.getValidValues();
		String[] vd = fi.getValidValueDescriptions();
		String[] qk = fi.getQuickKeyValues();
		for (int i = 0; i < vv.length; i++) {
			if (vv[i].trim().equals(value.trim())) {
				desc = vd[i];
				qkVal = qk[i];
				break;
			}
		}

		String span = "<span id=\"" + fldname + "_desc_span" + "\">" + desc + "</span>";

		String cssClass = " class=\"autocomplete\" ";
		int mlen = fi.getkeyinlength();
		if (mlen == 0) {
			mlen = fi.getdisplaylength();
		}
		if (mlen < fi.getdisplaylength()) {
			mlen = fi.getdisplaylength();
		}

		String qkFunction = "\n" +
				"   var optionsQK_"+fldname+" = { "+
				"       values:["+makeListFromArray(vv)+"],\n" +
				"       descriptions:["+makeListFromArray(vd)+"],\n" +
				"       quickKeys:["+makeListFromArray(qk)+"]\n"+
				"   };\n"+
				"   var quickkeys_"+fldname+" = new QuickKeyEntry('" + fldname +"','" + fldname +"_desc_span'," +"\n" +
				"                  '" + fldname+"_QK',optionsQK_"+fldname+");" + "\n\n";



		autoCompleteFunctions.addLine(qkFunction);

		return "<input type=\"hidden\" " + script + " value=\"" + value.trim() + "\" name=\"" + fldname + "\" " + " id=\"" + fldname + "\"> " + "<input type=\"" + type + "\" " + script + " size=\"" + fi.getdisplaylength() + "\" value=\""
				+ qkVal.trim() + "\" maxlength=\"" + mlen + "\" name=\"" + fldname + "_QK\" " + " id=\"" + fldname + "_QK\" " + cssClass + fi.getHttpFormInsert() + " onfocus=\"javascript:this.select()\" autocomplete=\"off\"> " + span;
	}

	private String makeListFromArray(String[] values) {
		StringBuffer retval = new StringBuffer();
		int currLineLen = 0;
		for (int i = 0; i < values.length; i++) {
			String item = values[i].replace('\'', ' ').replace('"', ' ').replace('[', ' ').replace(']', ' ').trim();
			retval.append("'" + item + "'" );
			currLineLen = currLineLen + item.length();
			if ((i + 1) != values.length) {
				retval.append(",");
			} else {
				continue;
			}
			if (((i + 1) % 10 == 0) || (currLineLen > 60)) {
				retval.append("\n          \t");
				currLineLen = 0;
			}
		}
		return retval.toString();
	}

	/**
	 *  What makes this method different than the makeControlSelect is the creation of wiring the predicate functions
	 *
	 * @param fldname
	 * @param fi
	 * @param value
	 * @param orgVal
	 *
	 * @return rendered HTML representing a select available to a user.
	 */
	private String makeControlPredicateSelect(String fldname, fieldinfo fi,
			String value, String orgVal) {
		
		CachedLookup lookup = fi.getCachedLookup();
		if (lookup == null) {
			dlh.writeLog(-3, dlt, "No Cached Lookup set for Predicate Dropdown field: " + fldname);
			return "";
		}
		
		String[] predFieldNames = lookup.getPredicateFieldNames();
		if (predFieldNames == null) {
			dlh.writeLog(-3, dlt, "No Predicate Fields set for Predicate Dropdown field: " + fldname);
			return "";			
		}
		
		session.insertJavaScriptFile("cat2/js/bsn.DOM.js");
		session.insertJavaScriptFile("cat2/js/bsn.Ajax.js");		
		session.insertJavaScriptFile("cat2/js/bsn.AutoSuggestDropDown.js");
		
		String clHandle = AutoCompleteHandler.registerCachedLookup(session, lookup);
		
		String predicates = "";
		predicates = "\n   predicates:[";
		for (int i = 0; i < predFieldNames.length; i++) {
			if (i != 0) {
				predicates = predicates + ",";
			}
			predicates = predicates+"\"" +predFieldNames[i].toUpperCase()+"\"";
		}
		predicates = predicates + "]";
		
		String tagAlongIds = "";
		if (lookup.tagAlongColumnNames != null) {
			if (lookup.tagAlongColumnNames.length > 0) {
				tagAlongIds = ",\n   tagAlongIDs: new Array(" ;
				for (int i = 0; i < lookup.tagAlongColumnNames.length; i++) {
					if (i > 0) {
						tagAlongIds = tagAlongIds +",";				
					}
					tagAlongIds = tagAlongIds + "\"" + lookup.tagAlongColumnNames[i] +"\"";
				}
				tagAlongIds = tagAlongIds + ")";
			}
		}

		
			String function = "\n" + 
				"  var options_"+fldname+" = {" + "\n" +
				"    script:\"" + session.getURL() + "?command=__autocomplete__&srcid="+clHandle+"&\"," +
				"\n    varname:\"" + "ent" + "\"," +
				predicates +
				tagAlongIds +
				" " + "\n   };" +  "\n" +
				"  var autoSuggest_"+fldname+" = new AutoSuggestDropDown('" + fldname +"'," +
					"options_"+fldname+");" + "\n\n\n";								 
			autoCompleteFunctions.addLine(function);
			wirePredicates(fldname, lookup.predicateFieldNames);

	
		return makeControlSelect(fldname, fi, value, orgVal,determinePredicateValuesFromFormValues(lookup));
	}

	private void wirePredicates(String field, String[] predicates) {
		predicateWiringInfo pwNode = getPredicateWiring(field);
		for (int i = 0; i < predicates.length; i++) {
			predicateWiringInfo pwParent = getPredicateWiring(obfuscate(predicates[i].toUpperCase()));
			pwParent.children.add(pwNode);
		}
	}

	/**
	 * 
	 * 
	 * @param field
	 * @return
	 * 
	 * @category OtherHTMLGen
	 */
	private predicateWiringInfo getPredicateWiring(String field) {
		if (predicateWiring == null) {
			predicateWiring = new HashMap();
		}
				
		predicateWiringInfo retval = (predicateWiringInfo)predicateWiring.get(field);
		if(retval == null) {
			retval = new predicateWiringInfo(field);
			predicateWiring.put(field, retval);
		}
		
		return retval;
	}

	private String makeControlHidden(String fldname, String value) {
		return "<INPUT TYPE=\"HIDDEN\" NAME=\"" + fldname + "\" " + "id=\"" + fldname + "\" " + "VALUE=\"" + fpstringformat.fixForHtml(value) + "\">";
	}

	
	/**
	 * @category HTMLMethodsToAssistMakeControl
	 * @param fldname name of the field
	 * @param fi information of the field to be represented
	 * @param value
	 *            this is what is going to be put in the value [VALUE="value"]
	 *            in the created HTML
	 * @param vert <code>true</code> when vertical
	 */
	protected String makeControlRadio(String fldname, fieldinfo fi, String value, boolean vert, boolean table) {
		StringBuffer sb = new StringBuffer();
		String vals[] = fi.getValidValues();
		String dsps[] = fi.getValidValueDescriptions();
		if (dsps == null) {
			dsps = vals;
		}

		if (vals.length == 1) {
			sb.append(dsps[0]);
			return sb.toString();
		}

		String selc, rowStart = "", cellSep = "", rowEnd = "";
		if (table) {
			sb.append("<table>");
			rowStart = "<tr><td>";
			cellSep = "</td><td>";
			rowEnd = "</td></tr>";
		}

		for (int i = 0; i < vals.length; i++) {
			selc = "";
			if (value.trim().equals(vals[i].trim())) {
				selc = "checked";
			}
			sb.append(rowStart + "<input type=\"radio\" name=\"" + fldname + "\" value=\"" + vals[i] + "\" " + selc + ">" + cellSep + dsps[i] + rowEnd);

			if (vert && (!table)) {
				sb.append("<br>\n");
			} else {
				sb.append("\n");
			}
		}
		if (table){
			sb.append("</table>");
		}

		return sb.toString();
	}

	/**
	 * Returns a multiple checkbox to indicate the user's option. this
	 * returns an array of check boxes within a HTML context of the field value
	 * 
	 * @param fldname
	 * @param fi
	 * @param value
	 * @param vert
	 * @param table
	 * @return
	 */
	protected String makeControlMultipleCheckBox(String fldname, fieldinfo fi, String value, boolean vert, boolean table, String orgVal) {
		StringBuffer sb = new StringBuffer();
		String vals[] = fi.getValidValues();
		String dsps[] = fi.getValidValueDescriptions();
		String tr, trs, td, tds;

		if (dsps == null) {
			dsps = vals;
		}

		int cols = fi.getColumns();
		if (cols < 1) {
			cols = 1;
		}
		int rows = vals.length / cols;

		if ((vals.length % cols) != 0) {
			rows++;
		}
		tr = "";
		trs = "";
		td = "";
		tds = "";
		if (table) {
			sb.append("<table cellpadding=\"0\" cellspacing=\"0\">");
			td = "<td>";
			tds = "</td>";
			tr = "<tr>";
			trs = "</tr>";
		}

		for (int row = 0; row < rows; row++) {
			sb.append(tr);
			for (int col = 0; col < cols; col++) {
				int idx = row + (rows * col);
				if (idx < vals.length) {
					String checked = "";
					if (dsps[idx] == null) {
						dsps[idx] = vals[idx];
					}
					if (this.matchValue(fi, vals[idx].trim(), dsps[idx], null, value, orgVal, fldname) != 0) {
						checked = " checked ";
					}
					sb.append(td + "<input type=\"checkbox\" name=\"" + fldname + "\" value=\"" + vals[idx].trim() + "\" " + checked + " >" + tds);
					sb.append(td + dsps[idx] + tds);
				} else {
					sb.append(td + tds);
				}
			}
			sb.append(trs);
		}
		if (vert && (table == false)) {
			sb.append("<br>\n");
		} else {
			sb.append("\n");
		}
		if (table) {
			sb.append("</table>");
		}
		sb.append("<input type=\"hidden\" name=\"fieldXREF\" value=\"" + fldname + "\">");

		return sb.toString();
	}

	/**
	 * Creates a HTML block of split inputs for the field through a CompoundControl.
	 * 
	 * Adds a CompoundControl for the field to compFields if it is not there yet.
	 * 
	 * 
	 * @param fldname name of the field
	 * @param fi information of the field to be represented
	 * @param value this is what is going to be put in the value [VALUE="value"]			
	 * 	
	 * @return the HTML block representing the split input
	 * 
	 * 
	 * @category HTMLGen
	 */
	private String makeControlSplitMask(String fldname, fieldinfo fi, String value) {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<nobr>");
		CompoundControl cmp = null;
		if (compFields != null) {
			for (int i = 0; i < compFields.length; i++) {
				if (fldname.equals(compFields[i].fieldName)) {
					cmp = compFields[i];
					break;
				}
			}
			if (cmp == null) {
				CompoundControl newCompFields[] = new CompoundControl[compFields.length + 1];
				for (int i = 0; i < compFields.length; i++) {
					newCompFields[i] = compFields[i];
				}
				newCompFields[compFields.length] = new CompoundControl(fldname, fi, this);
				cmp = newCompFields[compFields.length];

				// toss it on the end
				compFields = newCompFields;
			}
		} else {
			compFields = new CompoundControl[1];
			compFields[0] = new CompoundControl(fldname, fi, this);
			cmp = compFields[0];

		}
		cmp.setValue(value);
		sb.append(cmp.render());
		sb.append("</nobr>");

		return sb.toString();
	}

	/**
	 * Creates the input field for a text box of AL FormProcessor.
	 * Various features that include Calendar Windows, Spell Checker, and 
	 * Predicates if the value for the field is in the look up.  
	 * 
	 * @param fldname name of the field
	 * @param fi information of the field to be represented
	 * @param value this is what is going to be put in the value [VALUE="value"]
	 * @param orgVal this is the original value of the field
	 *
	 * @return the HTML block for a text field.
	 *
	 * @category HTMLGen
	 *
	 */
	protected String makeControlText(String fldname, fieldinfo fi, String value, String orgVal) {
		value = fpstringformat.fixForHtml(value);
		String script = "";
		String tab = "";
		String link = "";
		String cal = "";
		String autoTab = "";
		String onkeyup = "";
		String title = "";
		String hiddenField = "";

		if (fi.getclearonentry() == true) {
			script = " onFocus=\"this.select();\" ";
		} else {
			if (fi.getfieldtype() == fieldinfo.FT_DATE) {
				script = " onFocus=\"this.value = this.value.replace(/\\//g,'').replace(/\\\\/g,'');\"";
				if (fi.getCalendarPopup()) {
					String sPopupHTML = "";
					String sOldCalHTML = 
						"<A HREF='javascript:doNothing()' onClick=\\\"" + fi.getPopupCalInsert() + "setDateField(document." + getFormHtmlName() + "." + fldname + "); " 
							+ "if(!top.newWin || top.newWin.closed) top.newWin = window.open('" + session.getWebSiteURL(ssl) 
							+ "/cat2/catCal.html','cal','dependent=yes,width=210,height=230,screenX=400,screenY=200,"
							+ "titlebar=no,left=400,top=200'); else top.newWin.focus()\\\">" 
							+ "<IMG SRC=\\\"" + session.getWebSiteURL(ssl) + "/cat2/media/catCal.gif\\\" BORDER=\\\"0\\\" width=\\\"16\\\""
							+ "height=\\\"16\\\"></A>";
					
					if (!fi.hideCalendarPopupText()) {
						sPopupHTML = "<font size=\\\"1\\\">Popup Calendar</font>";
					}
					
					// Uses the jQuery UI datepicker when available, otherwise the popup calendar window
						cal = 
						"<script>" +
						"if (typeof jQuery != 'undefined' && typeof jQuery.ui != 'undefined') {" +
						"$(function() {" +
						"$(\"input[name='" + fldname +"']\").datepicker({" +
						"showOn: \"button\"," + 
						"buttonText: \"Popup Calendar\"," +
						"buttonImage: \"" +session.getWebSiteURL(ssl) + "/cat2/media/catCal.gif\"," +
						"buttonImageOnly: true" +
						"});" +
						"$(\".ui-datepicker\").addClass(\"notranslate\");" +
						"});" +
						"} else {" +
						"document.write(\"" +  sOldCalHTML + "\");" +
						"}" +
						"document.write(\"" + sPopupHTML + "\");" +
						"</script>";

					session.insertJavaScriptFile("catCal");
				}
				
				if (fi.getRelativeDateAssistantPopup()) {
					cal += "\n<A HREF=\"javascript:doNothing()\" onClick=\"setRelDateField(document."+getFormHtmlName()+"."+fldname+"); window.open('" + session.getWebSiteURL(ssl) + 
					"/cat2/relativeDateAssistant.html','Relative_Date_Assistant','dependent=yes,width=500,height=800," +
					"screenX=10,screenY=10,titlebar=no,left=10,top=10');" +
					"\"><IMG SRC=\"" + session.getWebSiteURL(ssl) + 
					"/cat2/media/relativeDateWiz.jpg\" BORDER=\"0\" width=\"16\" +height=\"16\"></A>";
					session.insertJavaScriptFile("relDate");
					cal = cal + "<font size=\"1\">Relative Date Assistant</font>";
				}
				
				if (datePopupsWithHotkeys) {
					session.insertJavaScriptFile("catCal");
					session.insertJavaScriptFile("relDate");
					session.insertJavaScriptFile("datePopups");
					title = " title = \"Calendar type ',' Relative Date Assistant type '.' \" ";
					onkeyup = " onkeyup=\"date_popup_check(this,'" + session.getWebSiteURL() + "');\" ";
				}
				
			} else if (fi.getfieldtype() == fieldinfo.FT_SQLTIMESTAMP) {
				if (fi.getDateFormat() == null) {
					script = " onFocus=\"blur()\" ";
				}
				if (fi.getCalendarPopupWithTime()) {
					cal = "<a href=\"javascript:NewCal('" + fldname + "','mmddyyyy',true,12)\"><img src=\""	+ session.getWebSiteURL() 
						+ "/cat2/media/catCal.gif\" border=\"0\" width=\"16\" height=\"16\"></a>";
					if (!fi.hideCalendarPopupText()) {
						cal += "<font size=\"1\">PopupCalendar</font>";
					}
					
					String origFmt = "";
					if (value.length() >=16){
						int yr = Integer.parseInt(value.substring(6, 10));
						int mon = Integer.parseInt(value.substring(0, 2)) - 1;
						int day = Integer.parseInt(value.substring(3, 5));
						int hr = Integer.parseInt(value.substring(11, 13));
						// the default display is a 12-hour time with AM or PM
						if (value.trim().toUpperCase().endsWith("PM") && hr < 12) {
							hr += 12;
						}
						if (value.trim().toUpperCase().endsWith("AM") && hr == 12) {
							hr = 0;
						}
						int min = Integer.parseInt(value.substring(14, 16));
						int sec = 0;
						Calendar tmpCal = new GregorianCalendar();
						
						tmpCal.set(yr,mon,day,hr,min,sec);
						SimpleDateFormat sqltimestamp_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000000000");
						origFmt = sqltimestamp_format.format(new Date(tmpCal.getTimeInMillis()));
					}
					cal += "<input type=\"hidden\" name=\"" + fldname+"_FMT" + "\" value=\"" + origFmt + "\">";
					setFormValue(fldname+"_FMT", origFmt);
					
					session.insertJavaScriptFile("catCalTime");
				}
			}
		}
		if (fi.getSpellCheck() == true) {
			session.insertJavaScriptFile("/speller/spellChecker.js");
			addSpellCheck(fldname);
		}
		String popUp = fi.getHttpPopUp();
		if (popUp != null) {
			int popW = fi.getHttpPopUpWidth();
			int popH = fi.getHttpPopUpHeight();
			link = "<A href=\"#\" onClick=\"popUp('document." + formHtmlName + "." + fldname + "','" + popUp + "'," + popW + "," + popH + ",document." + formHtmlName + "." + fldname + ".value);\">" + fi.getHttpPopUpDescription() + "</A>";
		}
		int tabord = fi.getTabOrder();
		if (tabord != -1) {
			tab = " tabindex=\"" + tabord + "\" ";
		}
		if (fi.getMultiLine()) {

			// textarea shows line breaks as newlines, not <br/>
			value = fpstringformat.replace(value, "<br/>", "\n");

			return "<textarea name=\"" + fldname + "\" rows=\"" + fi.getLines() + "\" cols=\"" + fi.getColumns() + "\" " + fi.getHttpFormInsert() + ">" + value + "</textarea>";
		}
		String span = "";
		String type = "text";
		String cssClass = "";
		if (fi.getmaskentry()) {
			type = "password";
		}

		int mlen = fi.getkeyinlength();
		if (mlen == 0) {
			if (fi.getfieldtype() == fieldinfo.FT_DATE) {
				mlen = 20;
			} else {
				mlen = fi.getdisplaylength();
			}

		}
		if (mlen < fi.getdisplaylength()) {
			mlen = fi.getdisplaylength();
		}

		CachedLookup lookup = fi.getCachedLookup();

		String[] predVals = new String[0];

		if (lookup != null) {
			String desc = "lookup-error";
			value = fpstringformat.fixForHtml(orgVal);
			try {
				predVals = determinePredicateValuesFromFormValues(lookup);
				desc = lookup.lookupDescription(session, orgVal, predVals);
				if (desc == null) {
					desc = "";
				}
			} catch (fpException fpe) {
				session.reportException(fpe);
			}

			session.insertJavaScriptFile("cat2/js/bsn.DOM.js");
			session.insertJavaScriptFile("cat2/js/bsn.Ajax.js");
			session.insertJavaScriptFile("cat2/js/bsn.AutoSuggest.js");

			session.insertCssFile("cat2/css/autocomplete.css");

			cssClass = " class=\"autocomplete\" ";
			
			String handle = AutoCompleteHandler.registerCachedLookup(session, lookup);

			String predicates = "";
			String[] preds = lookup.getPredicateFieldNames();
			if (preds != null) {
				predicates = "\n   predicates:[";
				for (int i = 0; i < preds.length; i++) {
					if (i != 0) {
						predicates = predicates + ",";
					}
					predicates = predicates+"\"" +obfuscate(preds[i].toUpperCase())+"\"";
				}
				predicates = predicates + "],";
			}

			String tagAlongIds = "";
			if (lookup.tagAlongColumnNames != null) {
				if (lookup.tagAlongColumnNames.length > 0) {
					tagAlongIds = "\n   tagAlongIDs: new Array(" ;
					for (int i = 0; i < lookup.tagAlongColumnNames.length; i++) {
						if (i > 0) {
							tagAlongIds = tagAlongIds +",";				
						}
						tagAlongIds = tagAlongIds + "\"" + obfuscate(lookup.tagAlongColumnNames[i]) +"\"";
					}
					tagAlongIds = tagAlongIds + "),";
				}
			}
			
			
			String keyintoSpan = "";
			if (fi.getLookupStyle() == fieldinfo.LOOKUP_ENTER_VIA_DESC) {
				keyintoSpan = "\n keyintoSpan : true,";
			}
			
			String Acfunction = "\n" + 
			"  var options_"+fldname+" = {" + "\n" +
			"    script:\"" + session.getURL() + "?command=__autocomplete__&srcid="+handle+"&\"," +
			"\n    varname:\"" + "ent" + "\"," +
			predicates +
			tagAlongIds +
			keyintoSpan +
			"\n    minchars:3" +
			"" + " \n};" +  "\n" +
			"  var autoSuggest_"+fldname+" = new AutoSuggest('" + fldname +"'," +
				"'" + fldname +"_desc_span',options_"+fldname+");" + "\n\n\n";				 
			autoCompleteFunctions.addLine(Acfunction);

			
			switch (fi.getLookupStyle()) {
			case fieldinfo.LOOKUP_ENTER_VIA_DESC:
				if (value.trim().equals("0")) {
					value = "";
				}
				hiddenField = "<input type=\"hidden\" value=\"" + value.trim() + "\" name=\"" + fldname + "\" id=\"" + fldname + "\" >";
				fldname = fldname + "_desc_span";
				value = desc;
				break;
			default:
				span = "<span id=\"" + fldname + "_desc_span" + "\">" + desc + "</span>";				
				break;
			}
		}

		if (fi.isAutoTab()) {
			session.insertJavaScriptFile("autoTab");
			autoTab = "onKeyUp=\"return autoTab(this, " + mlen + ", event);\"";
		}

		return "<input type=\"" + type + "\" " + script + " size=\"" + fi.getdisplaylength() + "\" value=\"" + value.trim() + "\" maxlength=\"" + mlen + "\" name=\"" + fldname + "\" " + " id=\"" + fldname + "\" " + tab + " " + autoTab + cssClass + fi.getHttpFormInsert() + onkeyup + title+"> " 
							+ link + cal + span + hiddenField;
	}

	private String[] determinePredicateValuesFromFormValues(CachedLookup lookup) {
		String[] predFieldNames = lookup.getPredicateFieldNames();
		if (predFieldNames == null) {
			return null;
		}
		
		String[] retval = new String[predFieldNames.length];
		
		for (int i = 0; i < retval.length; i++) {
			retval[i] = getFormValue(predFieldNames[i]);
			if (retval[i] == null) {
				dlh.writeLog(-3, dlt, "Cannot find form value for predicate field named " + predFieldNames[i]);	
			}
		}
		return retval;
	}

	/**
	 * 
	 * 
	 * @param fi
	 * @param pnams
	 * @param pvals
	 * @return
	 * 
	 * @category OtherHTMLGen
	 */
	private String[] determinePredicateValuesFromParameters(fieldinfo fi, String pnams[], String pvals[][]) {
		CachedLookup lookup = fi.getCachedLookup();
		if (lookup == null) {
			return null;
		}
		String[] predFieldNames = lookup.getPredicateFieldNames();
		if (predFieldNames == null) {
			return null;
		}
		String[] retval = new String[predFieldNames.length];
		for (int i = 0; i < retval.length; i++) {
			retval[i] = ALServletHandlerObj.getParmVal(obfuscate(predFieldNames[i].toUpperCase()), pnams, pvals);
		}
		
		return retval;
	}

	/**
	 * 
	 * 
	 * @param fldname
	 * @param fi
	 * @param value
	 * @param orgVal
	 * @return
	 * 
	 * @category OtherHTMLGen
	 */
	private String makeControlSelect(String fldname, fieldinfo fi, String value, String orgVal) {
		return makeControlSelect(fldname,fi,value,orgVal,null);
	}
	/**
	 * 
	 * 
	 * @param fldname
	 * @param fi
	 * @param value
	 * @param orgVal
	 * @param predValues
	 *            predicat values to be used
	 * @return
	 * 
	 * @category HTMLGen
	 */
	private String makeControlSelect(String fldname, fieldinfo fi, String value, String orgVal, String[] predValues) {

		StringBuffer sb = new StringBuffer();

		String tab = "";
		int tabord = fi.getTabOrder();
		if (tabord != -1) {
			tab = " tabindex=\"" + tabord + "\" ";
		}

		sb.append("<select name=\"" + fldname + "\" id=\""+fldname+ "\" " + tab + fi.getHttpFormInsert());

		if (fi.getSelectSize() != 0) {
			sb.append(" size=\"" + fi.getSelectSize() + "\"");
		}

		if (fi.getSelectMultiple()) {
			sb.append(" multiple");
		}

		sb.append(">");

		boolean noSelect = true;
		int insPoint = sb.length();

		String vals[] = fi.getValidValues();
		String vdesc[] = fi.getValidValueDescriptions();
		if (vdesc == null) {
			vdesc = vals;
		} else {
			int displen = fi.getdisplaylength();
			int len = fi.getlength();
			if (displen != len) {
				for (int j = 0; j < vdesc.length; j++) {
					if (vdesc[j] != null && vdesc[j].length() > displen) {
						vdesc[j] = vdesc[j].substring(0, displen);
					}
				}
			}

		}

		if (vals != null) {
			dlh.writeLog(-1, dlt, "Processing valid Values " + vals.length + " vals");

			// for detecting whether matched for multiple predicats
			int matchedIndex = -1;
			Set<Integer> multiMatches = null;
			if (getMultiFieldValue(fldname) != null) {
				multiMatches = new HashSet<Integer>();
			}

			String validatedVal = value;

			// Each option is validated against a copy without valid values
			fieldinfo fiCopy = (fieldinfo) fi.clone();			
			String[] nullValues = null;
			fiCopy.setValidValues(nullValues);

			for (int i = 0; i < vals.length; i++) {
				if (vdesc[i] == null) {
					vdesc[i] = vals[i];
				}

				try {
					result vres = Validater.validate(session, fiCopy, vals[i], null);
					validatedVal = vres.getvalue().trim();
				} catch (fpException fpe) {
					dlh.reportException(dlt, fpe);
				}
				// 1 is a value match, 2 a description match
				int matchType = matchValue(fi, vals[i].trim(), vdesc[i], validatedVal, value, orgVal, fldname);
				if (matchType == 1) {
					matchedIndex = i;

					if (multiMatches != null) {
						multiMatches.add(new Integer(i));
					} else {
						break;
					}
				}
				if (matchType == 2) {
					matchedIndex = i;
				}
			}

			for (int i = 0; i < vals.length; i++) {
				if (vdesc[i] == null) {
					vdesc[i] = vals[i];
				}
				String selected = "";

				if (i == matchedIndex || (multiMatches != null && multiMatches.contains(new Integer(i)))) {
					selected = "selected";
					noSelect = false;
				}

				sb.append("<option " + selected + " value=\"" + vals[i].trim() + "\">" + vdesc[i].trim() + "</option>");
			}
		}

		if (noSelect && (fi.getAllValues() != null) && (fi.getCachedLookup() == null)) {
			dlh.writeLog(-1, dlt, "trying all list");
			String av[] = fi.getAllValues();
			dlh.writeLog(-1, dlt, "Processing 'all' Values " + av.length + " vals");
			String ad[] = fi.getAllValueDescriptions();
			for (int i = 0; i < av.length; i++) {
				if (ad[i] == null) {
					ad[i] = av[i];
				}
				if (av[i].trim().equals(value.trim())) {
					noSelect = false;
					sb.insert(insPoint, "<option value=\"" + av[i] + "\">" + ad[i] + " (invalid)</option>");
					break;
				}
				if (ad[i].trim().equals(value.trim())) {
					noSelect = false;
					sb.insert(insPoint, "<option value=\"" + av[i] + "\">" + ad[i] + " (invalid)</option>");
					break;
				}
				// otherwise re-do in case different format
				try {
					result vres = Validater.validate(session, fi, av[i].trim(), predValues);
					String validated = vres.getvalue().trim();
					if (validated.equalsIgnoreCase(orgVal.trim())) {
						noSelect = false;
						sb.insert(insPoint, "<option value=\"" + av[i] + "\">" + ad[i] + " (invalid)</option>");
						break;
					}

				} catch (fpException fpe) {
					dlh.reportException(dlt, fpe);
				}

			}
		}
		
		if (noSelect && (fi.getCachedLookup() != null)) {
			try {
				result vres = Validater.validate(session, fi, orgVal, predValues);
				String validated = vres.getvalue().trim();
				if (validated.equalsIgnoreCase(orgVal.trim())) {
					dlh.writeLog(-1, dlt, "used match value for " + fi.getdescription());
					noSelect = false;
					CachedLookup lookup = fi.getCachedLookup();
					CachedLookupValue clv[] = lookup.getMatches(session, "*", predValues, false);
					for (int i = 0; i < clv.length; i++) {
						dlh.writeLog(-1, dlt, "Rendering Predicate Dropdown [" + i + "][" + clv[i].value + "][" + clv[i].description + "][" + orgVal + "]");
						if (orgVal.trim().equals(clv[i].value.trim())) {
							sb.append("<option selected value=\"" + clv[i].value + "\">" + clv[i].description + "</option>");
						} else {
							sb.append("<option value=\"" + clv[i].value + "\">" + clv[i].description + "</option>");
						}
					}
				}
			} catch (fpException fpe) {
				dlh.reportException(dlt, fpe);
			}
		}
		
		if (noSelect) {
			dlh.writeLog(-1, dlt, "Writing Select control, No Selected Option, add one at the begining w/ blank");

			if (value.trim().equals("") || value.trim().equals("0")) {
				sb.insert(insPoint, "<option value=\"" + "" + "\">" + fi.getSelectText() + "</option>");
			} else {
				sb.insert(insPoint, "<option value=\"" + fpstringformat.fixForHtml(orgVal) + "\">" + fpstringformat.fixForHtml(value) + " (invalid)</option>");
			}
		}

		sb.append("</select>");

		return sb.toString();
	}

	/**
	 * Compares a valid value and its description with the field's value.
	 * 
	 * @param fi
	 * @param validValue
	 * @param validValueDesc
	 * @param validatedValue
	 *            null in case value cannot be validated
	 * @param value
	 * @param origVal
	 * @param fieldname
	 * @return 1 for a value match, 2 for a description match, 0 for no match.
	 */
	private int matchValue(fieldinfo fi, String validValue, String validValueDesc, 
			String validatedValue, String value, String origVal,
			String fieldname) {
		String[] multiVals = getMultiFieldValue(fieldname);
		if (validValue.trim().equals(value.trim())) {
			return 1;
		}

		if ((validatedValue != null) && validatedValue.trim().equals(value.trim())) {
			return 1;
		}

		if ((origVal != null) && validValue.trim().equals(origVal.trim())) {
			return 1;
		}

		if ((origVal != null) && (fi.getfieldtype() == fieldinfo.FT_DATE)) {
			result formatted = fpdateformat.validate(validValue, fi.getFormat());
			if (formatted.isvalid()) {
				if (formatted.getvalue().equals(origVal)) {
					return 1;
				}
			}
		}

		if (validValueDesc.trim().equals(value.trim())) {
			return 2;
		}

		// handle matching multiple select options
		if (multiVals != null) {
			for (int i = 0; i < multiVals.length; i++) {
				if (multiVals[i].trim().equals(validValue.trim())) {
					return 1;
				}

			}
			return 0;
		}

		return 0;
	}

	private static String makeControlCheckBox(String fldname, fieldinfo fi, String value) {
		String tab = "";
		int tabord = fi.getTabOrder();
		if (tabord != -1) {
			tab = " tabindex=\"" + tabord + "\" ";
		}

		String val;
		if (value.equals(fi.getBooleanTrueValue())) {
			val = "checked";
		} else {
			val = "";
		}

		return "<input type=\"checkbox\" " + val + " name=\"" + fldname + "\"" + " id=\"" + fldname + "\"" + tab + fi.getHttpFormInsert() + ">" + "<input type=\"hidden\" name=\"checkboxXREF\" value=\"" + fldname + "\">";

	}

	/**
	 * Adds a field name that can be substituted within the sections.
	 * 
	 * @param name variable name to be added
	 *
	 *
	 * @category NA
	 */
	public void addVariableName(String name) {
		name = name.toUpperCase();
		for (int i = 0; i < varNames.length; i++) {
			if (varNames[i].equals(name)) {
				return;
			}
		}
		String newNames[] = new String[varNames.length + 1];
		for (int i = 0; i < varNames.length; i++) {
			newNames[i] = varNames[i];
		}
		newNames[varNames.length] = name;
		varNames = newNames;
		needsSort = true;
	}

	private void sort() {

		if (varNames.length > 1) {
			for (int i = 0; i < varNames.length - 1; i++) {
				for (int j = i + 1; j < varNames.length; j++) {
					if (i == j) {
						continue;
					}
					// descending order, so a name comes before any shorter
					// name it starts with
					if (varNames[i].compareTo(varNames[j]) < 0) {
						String tmp = varNames[i];
						varNames[i] = varNames[j];
						varNames[j] = tmp;
					}
				}
			}
		}
		needsSort = false;
	}

	/**
	 * @param suffix the suffix of a variable name
	 * 
	 * @category NA
	 */
	public void addSuffix(String suffix) {
		if (suffix == null) {
			return;
		}
		if (suffix.trim().equals("")) {
			return;
		}

		suffix = suffix.toUpperCase();
		for (int i = 0; i < usedSuffix.length; i++) {
			if (usedSuffix[i].equals(suffix)) {
				return;
			}
		}
		String newSuffixes[] = new String[usedSuffix.length + 1];
		for (int i = 0; i < usedSuffix.length; i++) {
			newSuffixes[i] = usedSuffix[i];
		}
		newSuffixes[usedSuffix.length] = suffix;
		usedSuffix = newSuffixes;
	}

	/**
	 * Clears form values only
	 * 
	 * @category NA
	 */
	public void clearFormValues() {
		fieldValues = new Hashtable();
		fieldEnable = new Hashtable();

	}

	/**
	 * 
	 * 
	 * @param lst
	 * 
	 * @category NA
	 */
	public void setFormValues(fieldlist lst) {
		field list[] = lst.getfields();
		for (int i = 0; i < list.length; i++) {
			setFormValue(list[i].getname(), list[i]);
		}
	}

	/**
	 * Used for multi-select list box, set the string array as the values
	 * selected contain suffix
	 * 
	 * @param fieldname
	 * @param values
	 * 
	 */
	public void setMultiFieldValue(final String fieldname,
			final String[] values) {
		if (multiFieldValues == null) {
			multiFieldValues = new Hashtable();
		}
		if (values != null) {
			multiFieldValues.put(fieldname.toUpperCase(), values);
		} else {
			multiFieldValues.remove(fieldname.toUpperCase());
		}
	}

	/**
	 * Return string array as the values selected
	 * 
	 * @param fieldname
	 */
	public String[] getMultiFieldValue(final String fieldname) {
		if (multiFieldValues == null) {
			return null;
		} else
			return (String[]) multiFieldValues.get(fieldname.toUpperCase());
	}

	/**
	 * 
	 * 
	 * @param ent
	 * 
	 * @category NA
	 */
	public void setFormValues(Entity ent) {
		setFormValues(ent.fields);
	}

	/**
	 * 
	 * 
	 * @param fld
	 * 
	 * @category NA
	 */
	public void setFormValue(field fld) {
		setFormValue(fld.getname(), fld);
	}

	/**
	 * 
	 * 
	 * @param fieldname
	 * @param fld
	 *
	 * @category NA
	 */
	public void setFormValue(String fieldname, field fld) {
		setFormValue(fieldname, fld.getfieldinfo(), fld, "", fld.chop(), true, true);
	}

	/**
	 * 
	 * 
	 * @param fieldname
	 * @param val
	 * 
	 * @category NA
	 */
	public void setFormValue(String fieldname, String val) {

		setFormValue(fieldname, genericField.getfieldinfo() , null, "", val, true, true);
	}

	/**
	 * 
	 * 
	 * @param fieldname
	 * @param fld
	 * @param enable
	 * 
	 * @category NA
	 */
	public void setFormValue(String fieldname, field fld, boolean enable) {
		setFormValue(fieldname, fld.getfieldinfo(), fld, "", fld.chop(), enable, true);
	}

	/**
	 * 
	 * 
	 * @param fieldname
	 * @param fld
	 * @param sfx
	 * @param enable
	 * 
	 * @category NA
	 */
	public void setFormValue(String fieldname, field fld, String sfx,  boolean enable) {
		setFormValue(fieldname, fld.getfieldinfo(), fld, sfx, fld.chop(), enable, true);
	}

	/**
	 * 
	 * 
	 * @param fieldname
	 * @param fld
	 * @param enable
	 * @param valid
	 * 
	 * @category NA
	 */
	public void setFormValue(String fieldname, field fld, boolean enable, boolean valid) {
		setFormValue(fieldname, fld.getfieldinfo(), fld, "", fld.chop(), enable, valid);
	}

	/**
	 * 
	 * 
	 * @param fieldname
	 * @param fld
	 * @param sfx
	 * @param enable
	 * @param valid
	 * 
	 * @category NA
	 */
	public void setFormValue(String fieldname, field fld, String sfx, boolean enable, boolean valid) {
		if (fld.getfieldinfo().getfieldtype() == fieldinfo.FT_DATE) {
			setFormValue(fieldname, fld.getfieldinfo(), fld, sfx, fld.chop(), enable, valid);
		} else {
			setFormValue(fieldname, fld.getfieldinfo(), fld, sfx, fld.chop(), enable, valid);
		}
	}

	/**
	 * 
	 * 
	 * @param fieldname
	 * @param fi
	 * @param value
	 * @param enable
	 * 
	 * @category FormFormatMethod
	 */
	public void setFormValue(String fieldname, fieldinfo fi, String value, boolean enable) {
		setFormValue(fieldname, fi, null, "", value, enable, true);
	}

	/**
	 * 
	 * 
	 * @param fieldname
	 * @param fi
	 * @param suffix
	 * @param value
	 * @param enable
	 * 
	 * @category NA
	 */
	public void setFormValue(String fieldname, fieldinfo fi, String suffix, String value, boolean enable) {
		setFormValue(fieldname, fi, null, suffix, value, enable, true);

	}

	/**
	 * 
	 * 
	 * @param fieldname
	 * @param fi
	 * @param suffix
	 * @param value
	 * @param enable
	 * @param valid
	 * 
	 * @category NA
	 */
	public void setFormValue(String fieldname, fieldinfo fi, String suffix, String value, boolean enable, boolean valid) {
		setFormValue(fieldname, fi, null, suffix, value, enable, valid);
	}

	/**
	 * 
	 * 
	 * @param flds
	 * 
	 * @category FormFormatMethod, NA
	 */
	public void setFormValues(field flds[]) {
		for (int i = 0; i < flds.length; i++) {
			setFormValue(flds[i].getfieldinfo().getname(), flds[i]);
		}
	}

	/**
	 * Sets the value, field information, enablement and validity of a field
	 * in the form.
	 * 
	 * An invalid value is recorded as a problem. A field with a single
	 * valid value always takes that value.
	 * 
	 * @param fieldname
	 * @param fi
	 * @param usefld
	 * @param suffix
	 * @param value
	 * @param enable
	 * @param valid
	 * 
	 * @category NA
	 */
	public void setFormValue(String fieldname, fieldinfo fi, field usefld, String suffix, String value, boolean enable, boolean valid) {
		if (needsSort) {
			sort();
		}
		
		if (fi.getCloneInfoInForms()) {
			fi = (fieldinfo) fi.clone();
		}

		
		addVariableName(fieldname);
		addSuffix(suffix);
		if (value == null) {
			value = "";
		}

		String key = fieldname + suffix;
		key = key.toUpperCase();

		if (valid) {
			if (problems != null) {
				problems.remove(key);
			}
			fieldValid.put(key, new Boolean(valid));
		} else {
			if (value.length() == 0) {
				addProblem(key, fi.getdescription());
			} else {
				addProblem(key, fi.getdescription() + " [" + fpstringformat.fixForHtml(value) + "]");
			}
		}

		String validval[] = fi.getValidValues();
		if (validval != null) {
			if (validval.length == 1) {
				value = validval[0];
				valid = true;
			}
		}

		fieldValues.remove(key);
		fieldInfo.remove(key);

		fieldValues.put(key, value);
		fieldInfo.put(key, fi);

		if (!needPopUp) {
			if (fi.getHttpPopUp() != null) {
				needPopUp = true;
				initPopUp(fi);
			}
		}

		fieldEnable.put(key, new Boolean(enable));

		if (!valid) {
			if (enable) {
				addProblem(key, fi.getdescription() + " [" + fpstringformat.fixForHtml(value) + "]");
				isValid = false;
			}
		}
		
		if (usefld != null) {
			fieldUse.remove(key);
			fieldUse.put(key, usefld);
			
			if (fi.getdisplay()) {
				fi.setAssociatedField(usefld);
			}
		}

		if (fi.getPreferredHttpControl() == fieldinfo.HttpSplitMaskControl) {
			this.makeControlSplitMask(key, fi, value);
		}

	}

	/**
	 * 
	 * 
	 * @param fieldname
	 * @return
	 * 
	 * @category NA
	 */
	public boolean getValid(String fieldname) {
		// return validity of just this field
		return getValid(fieldname, "");
	}

	/**
	 * 
	 * 
	 * @param fieldname
	 * @param sfx
	 * @return
	 */
	public boolean getValid(String fieldname, String sfx) {
		// return validity of just this field with suffix
		String key = fieldname + sfx;
		key = key.toUpperCase();
		Boolean bval = (Boolean) (fieldValid.get(key));

		if (bval == null) {
			// default return valid for fields not set
			return true;
		} else {
			return bval.booleanValue();
		}
	}

	/**
	 * Same as updateForm().
	 * 
	 * @param pnams
	 * @param pvals
	 * @throws fpException
	 */
	public void UpdateForm(String pnams[], String pvals[][]) throws fpException {
		updateForm(pnams, pvals);
	}

	/**
	 * Loads the posted parameters into the form and validates all form values.
	 * 
	 * @param pnams An array of the parameter names to be updated.
	 * @param pvals A 2-D array containing the parameter values at each set.
	 * 
	 * @throws fpException
	 */
	public void updateForm(String pnams[], String pvals[][]) throws fpException {

		if(compFields != null){
			for (int i = 0; i < compFields.length; i++) {
				compFields[i].updated = false;
			}
		}
		
		Vector varsRetn = new Vector();
				
		Vector checkBoxes = null;
		int v;
		for (int p = 0; p < pnams.length; p++) {
			if (pnams[p].equals("checkboxXREF")) {
				checkBoxes = new Vector();
				for (v = 0; v < pvals[p].length; v++) {
					checkBoxes.addElement(session.deObfuscate(pvals[p][v]));
				}
				break;
			}
		}

		for (int i = 0; i < pnams.length; i++) {
			String name = pnams[i];
			String value = pvals[i][0];
			String[] multipleVals = null;

			if (name.equalsIgnoreCase("__parameter_set__")) {
				continue;
			}

			//use a fast check to get a compound entity that is a part of a compound Control.
			if (name.startsWith("__compound__")) {
				if (compFields != null) {
					
					int nameAt = 	name.indexOf("_xxx_");
					if(i == -1){
						continue;
					}
					String fldname = session.deObfuscate(name.substring(nameAt+5));
										
					int c;
					for (c = 0; c < compFields.length; c++) {
						if(fldname.equals(compFields[c].fieldName)){
							break;
						}						
					}
					
					if(c < compFields.length){
						if (compFields[c].updated) {
							continue;
						}
						
						//update the sub controls
						String part;
						for (nameAt = 0; nameAt < compFields[c].parts.getfieldcount(); nameAt++) {
							String partName = "__compound__" + nameAt + "_xxx_" + obfuscate(fldname);
							part = ALServletHandlerObj.getParmVal(partName, pnams, pvals);
							if (part != null) {
								compFields[c].parts.getfield(nameAt).load(part);

								if (compFields[c].info.getrightjustify()) {
									compFields[c].parts.getfield(nameAt).justifyRight();
								}
								if (compFields[c].info.getzeropad()) {
									compFields[c].parts.getfield(nameAt).load(compFields[c].parts.getfield(nameAt).toString().replace(' ', '0'));
								}
							} else {
								dlh.writeLog(-1, dlt, "Can't find Part [" + partName + "]");
							}
						}
						compFields[c].updated = true;
						
						value = compFields[c].parts.toStringx();						
						name = fldname;
						
					}
				
				}				 
			}

			if (name.equals("fieldXREF")) {
				for (v = 0; v < pvals[i].length; v++) {
					varsRetn.addElement(pvals[i][v]);
				}
			}
			varsRetn.addElement(name);

			if (fieldValues.get(name) != null) {
				fieldinfo fi = (fieldinfo) (fieldInfo.get(name));
				if (fi.getSelectMultiple()) {
					setMultiFieldValue(name, null);
					if (pvals[i] != null) {
						multipleVals = pvals[i];
					}
				}

				if (fi.getfieldtype() == fieldinfo.FT_DATE) {
					value = fpstringformat.squeeze(value.replace('/', ' '));
				}

				if (checkBoxes != null) {
					int idx = checkBoxes.indexOf(name);
					if (idx != -1) {
						checkBoxes.removeElementAt(idx);
						fieldValues.put(name, fi.getBooleanTrueValue());
					} else {
						fieldValues.put(name, value);
						if (multipleVals != null) {
							setMultiFieldValue(name, multipleVals);
						}
					}
				} else {
					fieldValues.put(name, value);
					if (multipleVals != null) {
						setMultiFieldValue(name, multipleVals);
					}
				}
			}
		}
		if (checkBoxes != null) {
			Enumeration ecb = checkBoxes.elements();
			while (ecb.hasMoreElements()) {
				String fld = (String) (ecb.nextElement());
				fieldinfo fi = (fieldinfo) (fieldInfo.get(fld));
				if (fi != null) {
					String falseVal = fi.getBooleanFalseValue();
					if (falseVal != null) {
						fieldValues.put(fld, falseVal);
					}
				}
			}
		}
		checkBoxes = null;

		// revalidate all form values
		String sfx = null, val;
		result res = null;
		Hashtable oldFieldValid = fieldValid;
		fieldValid = new Hashtable();
		isValid = true;

		problems = null;
		String key;
		for (int si = -1; si < usedSuffix.length; si++) {
			if (si == -1) {
				sfx = "";
			} else {
				sfx = usedSuffix[si];
			}
			for (int n = 0; n < varNames.length; n++) {
				val = getFormValue(varNames[n], sfx);
				if (val != null) {
					if (si == -1) {
						key = varNames[n];
					} else {
						key = varNames[n] + sfx;
					}
					
					fieldinfo fi = (fieldinfo) (fieldInfo.get(varNames[n] + sfx));
					String[] predicateValues = determinePredicateValuesFromParameters(fi, pnams, pvals);
					
					boolean validateMultiple = false;
					if (fi.getSelectMultiple()) {
						String vals[] = getMultiFieldValue(varNames[n]);
						if (vals != null) {
							validateMultiple = true;
							for (v = 0; v < vals.length; v++) {
								res = Validater.validate(session, fi, vals[v], predicateValues);
								if (!res.isvalid()) {
									break;
								}
							}
						}
					}

					if (val.equalsIgnoreCase("true") && (fi.getBooleanTrueValue() != null)) {
						val = fi.getBooleanTrueValue();
					}
					if (val.equalsIgnoreCase("false") && (fi.getBooleanFalseValue() != null)) {
						val = fi.getBooleanFalseValue();
					}
					if (!validateMultiple) {
						res = Validater.validate(session, fi, val, predicateValues);
						if ((!res.isvalid()) && fi.getAcceptCurrentFieldValueEvenIfInvalid()) {
							String[] allList = fi.getAllValues();
							if (allList != null) {
								for (String candidate: allList) {
									if (candidate.trim().equals(val.trim())) {
										res.setvalid(true);
										break;
									}
								}
							}
						}
					}
					if (!res.isvalid()) {
						dlh.writeLog(-1, dlt, key + " field is not valid [" + val + "]");

						if (((Boolean) (fieldEnable.get(key))).booleanValue() && (varsRetn.indexOf(varNames[n] + sfx) != -1)) {
							fieldValid.put(key, new Boolean(false));
							isValid = false;
							
							String defaultProblemFormat;
							if (val == null || val.equals("")) {
								defaultProblemFormat = fi.getdescription();
							} else {
								defaultProblemFormat = fi.getdescription() + " [" + fpstringformat.fixForHtml(fi.format(val)) + "]";
							}
							
							if (problemFormatter == null) {
								addProblem(key, defaultProblemFormat);
							} else {
								addProblem(key, problemFormatter.formatProblem(fi, key, res.getvalue(), fi.format(val), res.getProblemType(), defaultProblemFormat));
							}
						} else {
							Object oldValid = oldFieldValid.get(key);
							if (oldValid != null) {
								fieldValid.put(key, oldValid);
							}
						}
					} else {
						fieldValid.put(key, new Boolean(true));
						fieldValues.put(key, res.getvalue());
					}
				}
			}
		}
	}

	private void initPopUp(fieldinfo fi) {
		session.insertJavaScriptFile("cat2/js/encodeSpecialChars.js");

		String location = protocol + "://" + hostaddr + port + "/" + zone + "/" + alias + "?command=\" + popType + \".Create&retfield=\" + retfld + \"&popupValue=\" + EncodeSpecialChars(value)" + (fi.getHttpPopUpExtraValue() != null ? (" + \"&extraValue=" + fi.getHttpPopUpExtraValue() + "\"") : "");
		String options = "width=\" + width + \",height=\" + height";
		if (fi.getHttpPopUpWindowOptions() != null) {
			options += "+ \"," + fi.getHttpPopUpWindowOptions() + "\"";
		}

		popUp = "<SCRIPT LANGUAGE=\"JavaScript\">\n\n" + "\tvar popUpWin;\n" + "\tfunction popUp(retfld,popType,width,height,value) {\n" + "\tpopUpWin = open(\"" + location + ",popType," + "\"" + options + " + \"\\\"\");\n" + "}" + "</SCRIPT>\n";
	}

	public void updateFields() {
		updateFields(null);
	}

	/**
	 * Method updates the field values with the values found in this FormProcessor
	 */
	public void updateFields(String sfx) {
		Enumeration keys = fieldUse.keys();
		String xkey;
		field fld;
		while (keys.hasMoreElements()) {
			xkey = (String) (keys.nextElement());
			if ((sfx != null) && (!(xkey.endsWith(sfx)))) {
				continue;
			}
			fld = (field) (fieldUse.get(xkey));
			if (fld.getfieldinfo().getfieldtype() == fieldinfo.FT_SQLTIMESTAMP) {
				if ((fld.getfieldinfo().getCalendarPopupWithTime()) || (fld.getfieldinfo().getDateFormat() != null)) {
					if (fld.getfieldinfo().getCalendarPopupWithTime()) {
						xkey = xkey + "_FMT";
					}
				} else {
					continue;
				}
			}
			fld.load(getFormValue(xkey));
			if (fld.getfieldinfo().getSelectMultiple()) {
				fld.setMultipleValues(getMultiFieldValue(xkey));
			}
		}
	}
	
	public void refreshForm() {
		refreshForm(null);
	}
	
	public void refreshForm(String sfx) {
		Enumeration keys = fieldUse.keys();
		String xkey;
		field fld;
		while (keys.hasMoreElements()) {
			xkey = (String) (keys.nextElement());
			if ((sfx != null) && (!(xkey.endsWith(sfx)))) {
				continue;
			}
			fld = (field) (fieldUse.get(xkey));
			
			fieldValues.put(xkey,fld.chop());
			
			if (fld.getfieldinfo().getSelectMultiple()) {
				setMultiFieldValue(xkey,fld.getMultipleValues());
			}			
		}
	}
		

	/**
	 * 
	 * 
	 * @return
	 * 
	 * @category NA
	 */

	public boolean isValid() {
		return isValid;
	}

	/**
	 * Checks whether all of the values for <code>this</code> form, contain 'suffix' are valid
	 * 
	 * @param suffix
	 * @return
	 * 
	 * @category NA
	 */

	public boolean isValid(String suffix) {
		String key;

		Iterator it = fieldValid.keySet().iterator();
		while (it.hasNext()) {
			key = (String) it.next();
			if (key.endsWith(suffix)) {
				Boolean flag = (Boolean) fieldValid.get(key);
				if (flag != null && !flag) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * 
	 * 
	 * @param val
	 * 
	 * @category NA
	 */
	public void setValid(boolean val) {
		setValid(val, null);
	}

	/**
	 * 
	 * 
	 * @param val
	 * @param reason
	 * 
	 * @category NA
	 */
	public void setValid(boolean val, String reason) {
		isValid = val;
		Enumeration keys;
		if (val) {
			problems = null;
			keys = fieldValid.keys();
			while (keys.hasMoreElements()) {
				fieldValid.put(keys.nextElement(), new Boolean(true));
			}

		} else {
			if (reason != null) {
				addProblem(null, reason);
			}
		}
	}

	/**
	 * Adds a problem with optional addition of problems to a problem set.
	 * 
	 * @param prob text description of the problem
	 * 
	 * @category NA
	 */
	public void addProblem(String prob) {
		addProblem(null, prob);
	}

	/**
	 * Adds a problem with optional addition of problems to a problem set.
	 * 
	 * @param prob text description of the problem
	 * @param fieldname the field name
	 */
	public void addProblem(String fieldname, String prob) {
		if (fieldname == null) {
			fieldname = "x" + new Date().getTime() + this.hashCode();
		}
		fieldname = fieldname.toUpperCase();

		if (problems == null) {
			problems = new Hashtable<String, String>();
		}

		problems.put(fieldname, prob);
		if (fieldValid == null) {
			fieldValid = new Hashtable();
		}
		fieldValid.put(fieldname, new Boolean(false));
	}

	/**
	 * Used to display a problems out to a user
	 * 
	 * @param html
	 * 
	 * @category NA
	 */
	public void outputProblems(Vector html) {
		if (problems == null) {
			return;
		}
		if (problems.size() == 0) {
			return;
		}
		
		String customHtml = null;
		if (problemFormatter != null) {
			customHtml = problemFormatter.outputProblemHtml(this);
		}
		
		if (customHtml != null){
			html.addElement(customHtml);
		} else {
			html.addElement("<font color=\"" + problemColor + "\">");
			html.addElement("There is missing or incorrect information, please correct");
			html.addElement("the following items:");
			html.addElement("<UL>");
			Iterator eprob = problems.keySet().iterator();
			String key, line;
			while (eprob.hasNext()) {
				key = (String) eprob.next();
				line = problems.get(key);
				html.addElement("<LI>" + line + "</LI>");
			}
			html.addElement("</UL>");
	
			html.addElement("</font>");
		}
	}

	/**
	 * 
	 * 
	 * @param first
	 * @param secondName
	 * 
	 * @category NA
	 */

	public void setVerifyPassword(field first, String secondName) {
		field tmpFld = new fstring(first.getlength());
		tmpFld.getfieldinfo().setdisplaylength(first.getfieldinfo().getdisplaylength());
		tmpFld.getfieldinfo().setmaskentry(first.getfieldinfo().getmaskentry());
		tmpFld.getfieldinfo().setrequired(first.getfieldinfo().getrequired());
		tmpFld.getfieldinfo().setclearonentry(first.getfieldinfo().getclearonentry());
		tmpFld.load(first.chop());
		setFormValue(secondName, tmpFld, true);
		verifyPassword = true;

		passwordField_1 = first.getname().toUpperCase();
		passwordField_2 = secondName.toUpperCase();
	}

	/**
	 * Look up of a form value.  Note: Suffix is optional.
	 * 
	 * @param fieldname
	 * @return the value that is in the present form.
	 *
	 * @category NA
	 */
	public String getFormValue(String fieldname) {
		return getFormValue(fieldname, null);
	}

	/**
	 * 
	 * 
	 * @param fieldname
	 * @param suffix
	 * @return
	 * 
	 * @category NA
	 */
	public String getFormValue(String fieldname, String suffix) {
		String name;

		if (suffix != null) {
			name = fieldname + suffix;
		} else {
			name = fieldname;
		}

		name = name.toUpperCase();
		return (String) (fieldValues.get(name));
	}

	/**
	 * 
	 * 
	 * @param fldname
	 */
	private void addSpellCheck(String fldname) {
		if (spellCheck == null) {
			spellCheck = new HashSet();
		}
		spellCheck.add(fldname);
	}

	/**
	 * 
	 * 
	 * @return
	 * 
	 * @category NA
	 */
	public boolean hasSpellCheckFields() {
		return hasSpellCheckFields;
	}

	/**
	 * Outputs defined java script to html when the spell check field is on
	 * 
	 * @param html
	 * 
	 * @category NA
	 */
	public void outputSpellCheck(Vector html) {
		hasSpellCheckFields = false;
		if (spellCheck == null) {
			return;
		}
		hasSpellCheckFields = true;

		html.addElement("<script>");
		html.addElement("function openSpellChecker1() {");
		Object flds[] = spellCheck.toArray();
		for (int i = 0; i < flds.length; i++) {
			html.addElement("var txt" + i + " =document." + formHtmlName + "." + flds[i] + ";");
		}
		StringBuffer sb = new StringBuffer();
		sb.append("var speller = new spellChecker(");
		for (int i = 0; i < flds.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("txt" + i);
		}
		sb.append(");");
		html.addElement(sb.toString());
		html.addElement("speller.openChecker();");
		html.addElement("}");
		html.addElement("</script>");

		spellCheck = null;
	}

	/**
	 * 
	 * 
	 * @param cmd
	 * 
	 * @category NA
	 */
	public void setCommand(String cmd) {
		command = cmd;
	}

	/**
	 * 
	 * 
	 * @param val
	 * 
	 * @category NA
	 */
	public void setSSL(boolean val) {
		if (port.equals(":8000")) {
			val = false;
		}
		ssl = val;
		if (ssl) {
			protocol = "https";
		} else {
			protocol = "http";
		}
	}

	/**
	 * 
	 * 
	 * @return
	 * 
	 * @category NA
	 */
	public boolean getSSL() {
		return ssl;
	}

	/**
	 * 
	 * 
	 * @param tag
	 * 
	 * @category NA
	 */
	public void setFormTagInsert(String tag) {
		formTagInsert = tag;
	}

	/**
	 * 
	 * 
	 * @param tl
	 * 
	 * @category NA
	 */
	public void setTitle(String tl) {
		title = tl;
	}

	/**
	 * 
	 * 
	 * @param out
	 * 
	 * @category NA
	 */
	public void debug(PrintWriter out) {
		String key, val, sfx = null;
		Boolean bx;
		if (out != null) {
			out.println("FORM DUMP");
		} else {
			dlh.writeLog(-1, dlt, "FORM DUMP");
		}
		for (int si = -1; si < usedSuffix.length; si++) {
			if (si == -1) {
				sfx = "";
			} else {
				sfx = usedSuffix[si];
			}
			for (int n = 0; n < varNames.length; n++) {
				val = getFormValue(varNames[n], sfx);
				if (val != null) {
					if (si == -1) {
						key = varNames[n];
					} else {
						key = varNames[n] + sfx;
					}

					String valid = "??";
					bx = (Boolean) (fieldValid.get(key));
					if (bx != null) {
						valid = bx.toString();
					}
					if (out != null) {
						out.println(key + "=" + val + " valid=" + valid);
					} else {
						dlh.writeLog(-1, dlt, key + "=" + val + " valid=" + valid);
					}
				}
			}
		}
	}

	/**
	 * 
	 * 
	 * @category NA
	 */
	public void debug() {
		debug(null);
	}

	/**
	 * Sets the html form name
	 * 
	 * @param name
	 * 
	 * @category NA
	 */
	public void setFormName(String name) {
		formHtmlName = name;
	}

	/**
	 * 
	 * 
	 * @param val
	 * 
	 * @category NA
	 */
	public void setShowErrorIndicator(boolean val) {
		showErrorIndicator = val;
	}

	/**
	 * 
	 * 
	 * @return
	 * @category NA
	 */
	public boolean getShowErrorIndicator() {
		return showErrorIndicator;
	}

	/**
	 * 
	 * 
	 * @param val
	 * 
	 * @category NA
	 */
	public void setErrorIndicator(String val) {
		errorIndicator = val;
	}

	/**
	 * 
	 * 
	 * @return
	 * 
	 * @category NA
	 */
	public String getErrorIndicator() {
		return errorIndicator;
	}

	/**
	 * 
	 * 
	 * @param val
	 * 
	 * @category NA
	 */
	public void setErrorIndicatorColor(String val) {
		errorIndicatorColor = val;
	}

	/**
	 * 
	 * 
	 * @return
	 * 
	 * @category NA
	 */
	public String getErrorIndicatorColor() {
		return errorIndicatorColor;
	}

	/**
	 * 
	 * 
	 * @param val
	 * 
	 * @category NA
	 */
	public void setShowRequiredFieldIndicator(boolean val) {
		showRequiredFieldIndicator = val;
	}

	/**
	 * 
	 * 
	 * @return
	 * 
	 * @category NA
	 */
	public boolean getShowRequiredFieldIndicator() {
		return showRequiredFieldIndicator;
	}

	/**
	 * 
	 * 
	 * @param val
	 * @category NA
	 */
	public void setRequiredFieldIndicator(String val) {
		requiredFieldIndicator = val;
	}

	/**
	 * 
	 * 
	 * @return
	 * @category NA
	 */
	public String getRequiredFieldIndicator() {
		return requiredFieldIndicator;
	}

	/**
	 * 
	 * 
	 * @param val
	 * 
	 * @category NA
	 */
	public void setRequiredFieldIndicatorColor(String val) {
		requiredFieldIndicatorColor = val;
	}

	/**
	 * 
	 * 
	 * @return
	 * 
	 * @category NA
	 */
	public String getRequiredFieldIndicatorColor() {
		return requiredFieldIndicatorColor;
	}

	/**
	 * 
	 * 
	 * @param sectname
	 * @return
	 * 
	 * @category NA
	 */
	public boolean containsSection(String sectname) {
		return sectionNames.contains(sectname.toLowerCase());
	}

	/**
	 * 
	 * 
	 * @return
	 * 
	 * @category NA
	 */
	public String getProblemColor() {
		return problemColor;
	}

	/**
	 * 
	 * 
	 * @param problemColor
	 * 
	 * @category NA
	 */
	public void setProblemColor(String problemColor) {
		this.problemColor = problemColor;
	}

	/**
	 * Will automatically fill the form value params into the HTML
	 * 
	 * @return
	 * 
	 * @category NA
	 */
	public boolean isUseFormFilter() {
		return useFormFilter;
	}

	/**
	 * set to false if you don't want the formfilter to read in the FormProcessor's html
	 * 
	 * @param useFormFilter
	 * 
	 * @category NA
	 */
	public void setUseFormFilter(boolean useFormFilter) {
		this.useFormFilter = useFormFilter;
	}

	/**
	 * 
	 * 
	 * @return
	 * 
	 * @category NA
	 */
	public String[] getUsedSuffix() {
		return usedSuffix;
	}

	/**
	 * 
	 * 
	 * @return The problems logged via {@link #addProblem(String) addProblem}
	 * 
	 * @category NA
	 */
	public Hashtable getProblems() {
		return problems;
	}

	/**
	 * Clear current problems on the FormProcessor
	 * @category NA
	 */
	public void clearProblems() {
		problems = null;
	}

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void setDebugLogHandle(DebugLogHandle dlh) {
		this.dlh = dlh;

	}

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void setDebugLogToken(DebugLogToken dlt) {
		this.dlt = dlt;

	}

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public String[] getDebugLogEventNames() {
		return dlEvents;
	}

	/**
	 * 
	 * 
	 * @return
	 * 
	 * @category NA
	 */
	public String getFormName() {
		return formName;
	}

	/**
	 * 
	 * 
	 * @return
	 * 
	 * @category NA
	 */
	public String getFormHtmlName() {
		return formHtmlName;
	}

	/**
	 * 
	 * 
	 * @param formHtmlName
	 * 
	 * @category NA
	 */
	public void setFormHtmlName(String formHtmlName) {
		this.formHtmlName = formHtmlName;
	}

	/**
	 * 
	 * 
	 * @return
	 * @category NA
	 */
	public String getCommand() {
		return command;
	}

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public DebugLogHandle getDebugLogHandle() {
		return dlh;
	}

	/**
	 * Determines whether to prevent the auto completion of the Form HTML
	 * 
	 * @return
	 * 
	 * @category NA
	 */
	public boolean isPreventAutoComplete() {
		return preventAutoComplete;
	}

	/**
	 * Determines whether to prevent the auto completion of the Form HTML
	 * 
	 * @param preventAutoComplete
	 * 
	 * @category NA
	 */
	public void setPreventAutoComplete(boolean preventAutoComplete) {
		this.preventAutoComplete = preventAutoComplete;
	}

	/**
	 * If this is set, then the FormProcessor will attempt to use the ALsession.obfuscate / ALsession.deObfuscate methods
	 * 
	 * @return
	 * 
	 * @category NA
	 */
	public boolean isUseObfuscator() {
		return useObfuscator;
	}

	/**
	 * If this is set, then the FormProcessor will attempt to use the ALsession.obfuscate / ALsession.deObfuscate methods
	 * 
	 * @param useObfuscator
	 * 
	 * @category NA
	 */
	public void setUseObfuscator(boolean useObfuscator) {
		this.useObfuscator = useObfuscator;
	}

	//Parameters

	/**
	 * @return A reference to the parameter store tied to this form... if there is one
	 * 
	 * @category NA
	 */
	public ParameterStore getParameterStore() {
		return parameterStore;
	}

	/**
	 * @param parameterStore The ParameterStore to use as the holding place for validated parameters
	 * @param parmGroup The group
	 * 
	 * @category NA
	 */
	public void setParameterStore(ParameterStore parameterStore, String parmGroup) {
		this.parameterStore = parameterStore;
		parameterGroup = parmGroup;
	}

	/**
	 * Get the Job Store Associated with this FormProcessor
	 * 
	 * @return
	 * 
	 * @category NA
	 */
	public JcronJobStore getJobStore() {
		return jobStore;
	}

	/**
	 * Set the Job Store Associated with this FormProcessor
	 * 
	 * @param store
	 * 
	 * @category NA
	 */
	public void setJobStore(JcronJobStore store) {
		jobStore = store;
	}

	public FormProcessorProblemFormatter getProblemFormatter() {
		return problemFormatter;
	}

	public void setProblemFormatter(FormProcessorProblemFormatter problemFormatter) {
		this.problemFormatter = problemFormatter;
	}
	
	
}
