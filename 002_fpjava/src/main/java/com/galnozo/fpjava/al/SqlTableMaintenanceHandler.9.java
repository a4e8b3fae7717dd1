package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class SqlTableMaintenanceHandler extends ALServletHandlerObj{

	protected int[] viewLayout = new int[0];

	private String editFormName;

	protected Entity dataEntity;	// entity describing data table
	protected Entity viewEntity;

	protected String commandPrefix;

	// Entries: 0=command 1=link text 2=window features (or "no")
	protected String[][] hierarchyCommands = null;

	// Entries: 0=command 1=button text.
	// Shown only if isShowMaintCommands() is true.
	protected String[][] maintCommands;	
	protected boolean[] maintCommandsPopupConfirmDialog;
	protected String[][] createCommands;
	// maint commands that are always shown.
	protected String[][] persistentMaintCmds;
	protected boolean[] persistentMaintCommandsPopupConfirmDialog;
	
	protected String deleteCommand;
	protected String updateCommand;
	protected String cancelCommand;
	protected String backCommand;			// used in place of cancel when display only.
	protected String addCommand;
	protected String addAndCopyCommand;
	protected String updateAndCopyCommand;

	protected String editHtmlPage;			// edit html definition filename
	protected FormProcessor editForm;
	protected FormProcessor addForm;
	protected FormProcessorProblemFormatter formProblemFormatter;


	protected String updateButtonText = "Update";		//preset=Update.

	protected String editControlCSSClass;		//if null, no class attribute is written on links.
	protected String traxClass;

	protected boolean spellCheckAvailable = false;
	protected String spellCheckCommand = "javascript:openSpellChecker1();";

	protected Connection con;

	protected String trax;
	protected String traxParm;


	int scriptNumber = 0;		// counts number of javascript functions output per page load (unique names)
	int dinker = 0;					// counts popup_h_ functions output (unique names)


	protected boolean copyOk = false;	// preset to disallow
	protected boolean deleteOk = false;// preset to disallow

	protected boolean outputProblems = false;	// preset=suppress output of bad edit

	protected boolean displayOnly = false;	//Preset=no. Use to flag display only (affects edit cancel button, effectively)
	protected boolean viewForm = false;					
	protected java.util.Set linkVals = null;
	protected Vector linkScripts = null;
	protected boolean useLinks = false;

	protected String[] orderBy;
	protected String searchValue;
	protected boolean ascending = true;
	
	protected String addHelpURL = null;
	protected String modHelpURL = null;

	protected field viewEditLinkField;
	protected fieldlist viewKeyFields;
	private String lastLinkFormatted;

	private String drillThroughCommand = null;

	private boolean verifyPassword;
	private field passwordField_1;
	private String passwordField_2;
	
	private boolean showRequiredFieldIndicator = false;			//Preset=false
	private String requiredFieldIndicator = "**";
	private String requiredFieldIndicatorColor = "Black";
	
	private boolean showErrorIndicator = true;
	private String errorIndicator = "**";
	private String errorIndicatorColor = "Red";
	
	protected boolean useServletRegion;
	protected String regionName;
	
	private String editControlClass;	// optional class name for the edit buttons.
	
	private String dataTableId;			// Name of overall table that contains the data lines for view.  Used to refresh only this table when modifying records.

	
	private String lastRecord = null;
	protected boolean allowUpdateAndNext = false;
	protected String updateAndNextCommnad;
	
	private boolean useObfuscator = FormProcessor.isDefault_useObfuscator();
	private boolean ajaxEnable = false;
	

	/**
	 * Returns one HTML link per hierarchy command, each passing the current record's key fields as
	 * info_n/ival_n pairs plus its description. Returns an empty array when no hierarchy commands
	 * are configured.
	 */
	protected String[] outputPageCommands_inner() {
		if (hierarchyCommands != null) {
			String[] retval = new String[hierarchyCommands.length];

			StringBuffer keyParts = new StringBuffer();

			for (int i = 0; i < viewKeyFields.getfieldcount(); i++) {
				field keyField = viewKeyFields.getfield(i);
				keyParts.append("&info_" + i + "=" + keyField.getfieldinfo().getname());
				// An & inside a key value is encoded as %26 so it is not read as a parameter
				// separator. Example: key "A&B" is sent as ival_0=A%26B.
				keyParts.append("&ival_" + i + "=" + fpstringformat.replace(keyField.toString(),"&","%26"));
			}
			String infoString = keyParts.toString();
			// In a view form the parameters go through createHREF's hidden inputs rather than a
			// raw URL, so URL fixing is applied only outside a view form.
			if(!viewForm){
				infoString = fpstringformat.fixForUrl(infoString);
			}
			for (int i = 0; i < hierarchyCommands.length; i++) {

				String desc = "";
				if (viewEditLinkField != null) {
					desc = lastLinkFormatted;
				}

				String HREF = null;
				HREF = "command=" + hierarchyCommands[i][0] + infoString + "&desc=" + desc;
				StringBuffer sb = new StringBuffer();
				// Any third entry other than null or "no" is taken as window features and opens
				// the command in a popup through a generated popup_h_ function; dinker keeps those
				// function names unique.
				if (hierarchyCommands[i][2] != null && !hierarchyCommands[i][2].equals("no")) {
					dinker++;
					String parms = HierarchyHandler.getWindowParms(hierarchyCommands[i][2]);
					sb.append("<SCRIPT language=\"javascript\">");
					sb.append("function popup_h_" + dinker + "() {");
					sb.append("window.open(\"" + session.getURL() + "?" + escapeJsString(HREF) + "\",\"other\",\"" + parms + "\");");
					sb.append("}");
					sb.append("</SCRIPT>");
					HREF = "\"Javascript:popup_h_" + dinker + "()\"";
				} else {
					HREF = createHREF(HREF, false);
				}
				sb.append("<a href=" + HREF + ">" + hierarchyCommands[i][1] +
						  "</a>");
				retval[i] = sb.toString();
			}
			return retval;
		}
		return new String[0];
	}

	// adds an empty hidden input for each collected link parameter name.
	protected void insertLinkVals() {
		if (linkVals == null) {
			return;
		}
		Iterator linkIterator = linkVals.iterator();
		while (linkIterator.hasNext()) {
			String linkVal = (String) linkIterator.next();
			html.addElement("<input type=\"hidden\" name=\"" + linkVal + "\" value=\"\">");
		}
	}

	// writes the collected link scripts inside a script block.
	protected void insertLinkScripts() {
		if (linkScripts == null) {
			return;
		}
		html.addElement("<script language=\"JavaScript\">");
		Enumeration scriptElements = linkScripts.elements();
		while (scriptElements.hasMoreElements()) {
			html.addElement(scriptElements.nextElement());
		}
		html.addElement("</script>");
	}

	protected String createHREF(String inref) {
		return createHREF(inref, false);
	}
	protected String createHREF(String inref, boolean allowAjax) {
		return createHREF(inref, allowAjax, false);
	}
	/**
	 * Builds the quoted href value for a link. In a view form the parameters are written into
	 * hidden inputs and the form is posted by a generated script; with ajax enabled and allowed,
	 * the table is refreshed through stmAjax; otherwise a plain URL is returned. The returned
	 * string already carries its surrounding double quotes.
	 */
	protected String createHREF(String inref, boolean allowAjax, boolean noSubmit) {

		if (viewForm && !noSubmit)
		{
			// scriptNumber keeps generated function names unique across all links output for this
			// page load, so it is only ever incremented.
			scriptNumber++;

			Object[] extracted = extractParameters(inref);
			String[] pnams = (String[]) extracted[0];
			String[][] pvals = (String[][]) extracted[1];

			if (linkVals==null) {
				linkVals = new HashSet();
			}

			// Each parameter name becomes one hidden input in insertLinkVals; the set keeps a name
			// that several links share from being written twice.
			for (int i = 0; i < pnams.length; i++) {
				linkVals.add(pnams[i]);
			}

			if (linkScripts==null) {
				linkScripts = new Vector();
			}
			// should now have a series of hidden linkVals sitting there in
			// the view form that can be manipulated.
			linkScripts.addElement("function formSubmit_" + commandPrefix + "_" + scriptNumber + "(){");
			for (int i = 0; i < pnams.length; i++) {
				// The guard skips a parameter whose hidden input is absent from the form instead
				// of failing in the browser. Only the first value of each parameter is assigned.
				linkScripts.addElement("if(document.viewForm" + commandPrefix + "." + pnams[i] + ")");
				linkScripts.addElement("\tdocument.viewForm" + commandPrefix + "." + pnams[i] + ".value=\"" + escapeJsString(pvals[i][0]) + "\";");

			}
			linkScripts.addElement("document.viewForm" + commandPrefix + ".submit();");
			linkScripts.addElement("}");
			return "\"JavaScript:formSubmit_" + commandPrefix + "_" + scriptNumber + "()" + "\"";
		} else if (ajaxEnable && allowAjax) {
			initDataTableId();

			scriptNumber++;
			session.insertJavaScriptFile("cat2/js/stmAjax.js");
			session.insertJavaScriptFile("cat2/js/bsn.DOM.js");
			session.insertJavaScriptFile("cat2/js/bsn.Ajax.js");

			// The inref is escaped for JavaScript first, then every % is written as %25, so
			// already-encoded sequences such as %26 arrive at stmAjax unchanged.
			return "\"JavaScript:stmAjax('" + fpstringformat.replace(escapeJsString(inref), "%", "%25") + "','" + dataTableId + "','" + session.getURL() + "')\"";

		}  else{
			return "\"" + session.getURL() + "?" + escapeHtmlAttribute(inref) + "\"";
		}
	}

	private static String escapeJsString(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				// Integer.toHexString drops leading zeros, so pad to four digits: 0x0a becomes "a"
				// and is written as 000a.
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Encodes the five HTML-special characters as entities so the href value stays inside its
	 * double quotes. Null in gives null out.
	 */
	private static String escapeHtmlAttribute(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String createLinkParms(boolean outputSort, int sortcolumn) {
		StringBuffer sb = new StringBuffer(30);
		if (searchValue != null) {
			sb.append("&text=" + searchValue);
		}
		if (outputSort && orderBy != null) {
			sb.append("&sort=" + orderBy);
			sb.append("&asc=" + ascending);
		}
		return sb.toString();
	}

	protected int edit(String[] pnams, String[][] pvals) throws fpException, RemoteException {

		editStart(pnams, pvals);

		// The record is identified by the "key" request parameter.
		String editKey = getParmVal("key", pnams, pvals);

		boolean found = false;

		//  When the data and view entities differ, the data record is read directly;
		//  otherwise it is looked up first, falling back to a direct read.
		if (dataEntity != viewEntity) {
			found = dataEntity.read(con, editKey);
		} else {
			found = editLookup(pnams, pvals);
			if (!found) {
				found = dataEntity.read(con, editKey);
			}
		}
		if (!found) {
			html.addElement("Unable to Edit Record");
			return doView();
		}

		editRecordFoundExit(pnams, pvals);

		// The form is built on first use and only refreshed afterwards, so settings applied in
		// initEditForm are kept across edits.
		if (editForm == null) {
			initEditForm(pnams, pvals);
		} else {
			editForm.refreshForm();
		}

		// Set after the form exists, since initEditForm may have just created it.
		if (verifyPassword) {
			editForm.setVerifyPassword(passwordField_1, passwordField_2);
		}

		preEdit(pnams, pvals);
		returnEditForm();
		// Both branches return 1; with a servlet region the HTML is moved into that region and the
		// local buffer is cleared so it is not written twice.
		if(useServletRegion)
		{
			session.setRegionContent(regionName, this.html, true);
			html.removeAllElements();
			return 1;
		}else{
			return 1;
		}
	}

	protected void initEditForm(String[] pnams, String[][] pvals) throws fpException {
		preEditFormCreate(pnams, pvals);
		editForm = new FormProcessor("Edit", null, editHtmlPage, updateCommand, session, dataEntity.fields.getfields());
        editForm.setUseObfuscator(useObfuscator);
		
		editForm.setShowErrorIndicator(showErrorIndicator);
		editForm.setFormName(editFormName);

		editForm.setProblemFormatter(formProblemFormatter);
		if(showErrorIndicator)
		{
			editForm.setErrorIndicator(errorIndicator);
			editForm.setErrorIndicatorColor(errorIndicatorColor);
		}
		
		editForm.setShowRequiredFieldIndicator(showRequiredFieldIndicator);
		if(showRequiredFieldIndicator)
		{
			editForm.setRequiredFieldIndicator(requiredFieldIndicator);
			editForm.setRequiredFieldIndicatorColor(requiredFieldIndicatorColor);
		}
		
		postEditFormCreate(pnams, pvals);
	}

	// outputs the edit form followed by its command controls and scripts.
	protected void returnEditForm() throws fpException {

		// The hidden key is the one edit() and doUpdate() later look up, so the posted form
		// identifies the record being changed.
		editForm.addHiddenValue("fromcommand", "edit");

		editForm.addHiddenValue("key", dataEntity.getPrimaryKey());
		// Link scripts from earlier output are discarded so only scripts produced by this form are
		// written by insertLinkScripts.
		linkScripts = null;
		outputEditForm();
		dlh.writeLog(-1, dlt, "Edit Form Outputted");

		// insertPipes tracks whether a control has already been written, so separators appear only
		// between links and never before the first one.
		boolean insertPipes = false;;

		if(!useLinks){
			html.addElement("<form>");
		}
		if (!displayOnly)
		{
			outputEditControl(updateCommand, updateButtonText, false, false);
			insertPipes = true;
			if (copyOk)
			{
				outputEditControl(updateAndCopyCommand, "Update and Copy",false, insertPipes);
			}
			if (allowUpdateAndNext)
			{
				outputEditControl(updateAndNextCommnad, "Update and Next",false, insertPipes);
			}
		}

		if (maintCommands != null && isShowMaintCommands())
		{
			for (int i = 0; i < maintCommands.length; i++)
			{
				// maintCommandsPopupConfirmDialog must have at least as many entries as
				// maintCommands; the same holds for the persistent arrays below.
				outputEditControl(maintCommands[i][0], maintCommands[i][1], maintCommandsPopupConfirmDialog[i], insertPipes);
				insertPipes = true;
			}
		}
		// maint commands that show up all the time.
		if (persistentMaintCmds != null)
		{
			for (int i = 0; i < persistentMaintCmds.length; i++)
			{
				outputEditControl(persistentMaintCmds[i][0], persistentMaintCmds[i][1], persistentMaintCommandsPopupConfirmDialog[i], insertPipes);
				insertPipes = true;
			}
		}
		// end of "persistent" maint commands code.

		if (deleteOk)
		{
			outputEditControl(deleteCommand, "Delete",true,insertPipes);
			insertPipes = true;
		}
		
		if(!displayOnly)
		{
			outputEditControl(cancelCommand, "Cancel", false, insertPipes);
		}else{
			outputEditControl(backCommand, "Back", false, insertPipes);
		}

		if (spellCheckAvailable && editForm.hasSpellCheckFields())
		{
			outputEditControl(new StringBuilder("#").append(spellCheckCommand).toString(), "Spell Check",false, true);
		}

		if(modHelpURL != null){
			html.addElement(outputHelpLink(modHelpURL));
		}
		if(!useLinks){
			html.addElement("</form>");
		}
		postEditForm();
		outputEditScript();
		insertLinkScripts();

		dlh.writeLog(-1, dlt, "returnEditForm - Complete");
	}

	protected void outputEditForm() throws fpException {
		dataEntity.getFields().refreshValidValues(session);
		html.addElement("<h2>" + getEditTitleString() + "</h2>");
		if(trax != null){
			// only for layouts that include code 9.
			for(int i=0; i<viewLayout.length; i++){
				if(viewLayout[i] == 9){
					html.addElement(trax);	// to output the Trax
					if(traxParm != null){
						editForm.addHiddenValue("trax", traxParm);	// to add the trax parm to the hidden page parm field
					}
				}
			}
		}

		preShowEditForm();
		sendEditForm();
	}

	protected void sendEditForm() throws fpException
	{	
		editForm.outputForm(html);
	}

	protected void outputEditControl(String command, String desc, boolean confirm, boolean insertPipe){
		String conf = "false";
		if(confirm){
			conf = "true";
		}
		String pipe = "";
		if(insertPipe){
			pipe = " | ";
		}
		if(! useLinks){
			String buttonStr = "<input type=\"Button\" value=\"" + desc + "\"";
			if(editControlClass != null){	//is preset to null.
				buttonStr += " class=\"" + editControlClass + "\"";
			}
			
			// A command starting with # is raw JavaScript run directly from onclick; any other
			// command is posted through stmSubmit.
			if (command.startsWith("#")) {
				buttonStr += " onclick=\"" + command.substring(1) + "\"";
			} else {
				buttonStr += " onclick=\"stmSubmit('" + command + "','" + conf + "','" + desc + "')\"";
			}
			
			buttonStr += ">";
			html.addElement(buttonStr);
		}else{
			String editControl = pipe + "<a ";
			if(editControlCSSClass != null){
				editControl += "class=\"" + editControlCSSClass + "\" ";
			}
			
			editControl += "href=\"javascript:stmSubmit('" + command + "','" + conf + "','" + desc + "')\">" + desc + "</a>";
			html.addElement(editControl);
		}
	}



	// writes the stmSubmit() function used by the edit controls.
	protected void outputEditScript(){
		html.addElement("<SCRIPT language=\"javascript\">");
		html
.addElement("function stmSubmit() {");
		// When a third argument exists and the second is "true", the user must confirm before the
		// command is posted.
		html.addElement("\tnumArgs = stmSubmit.arguments.length;");
		html.addElement("\tif (numArgs == 3) {");
		html.addElement("\t\tif (stmSubmit.arguments[1] == \"true\") {");
		html.addElement("\t\t\tif (!window.confirm(\"Ok to \" +  stmSubmit.arguments[2])) return;");
		html.addElement("\t\t}");
		html.addElement("\t}");
		html.addElement("\tdocument." + editFormName + ".command.value = stmSubmit.arguments[0];");

		// With password verification the first form on the page is posted only after
		// verifyPasswords() succeeds.
		if(verifyPassword == true){
			html.addElement("\tif(verifyPasswords())");
			html.addElement("\t\tdocument.forms[0].submit();");
		}else{
			html.addElement("\tdocument." + editFormName + ".submit();");
		}
		html.addElement("}");
		html.addElement("</script>");
	}

	protected int update(String[] pnams, String[][] pvals) throws RemoteException, fpException {
		if(doUpdate( pnams,  pvals)){
			//   If a drill through has been requested, locate it and call it, otherwise
			//   just return to view.
			if (drillThroughCommand != null) {
				// The drill-through command is matched by link text, the second entry, not by
				// command; if nothing matches, the normal view is shown.
				int hcmd = locateHierarchyCommand(drillThroughCommand);
				if (hcmd > -1) {
					return dispatchToDrillThroughCommand(hcmd);
				} 
			}

			return doView();
		}

		if (useServletRegion) {
			session.setRegionContent(regionName, html, true);
			html.removeAllElements();
			return 1;
		} else {
			return 1;
		}
	}

	/**
	 * Sets up the next request for the given hierarchy command, passing the
	 * primary key of the current record.
	 * 
	 * @param hcmd index into hierarchyCommands
	 * @throws RemoteException
	 * @throws fpException
	 */
	protected int dispatchToDrillThroughCommand(int hcmd) throws RemoteException, fpException {

		dlh.writeLog(-1, dlt, "Processing hierarchy command [" + hierarchyCommands[hcmd][0] + "]");

		// The first &-separated token is the next command; later tokens that hold an = are passed
		// on as name/value parameters, and tokens without one are ignored.
		StringTokenizer tokenizer = new StringTokenizer(hierarchyCommands[hcmd][0], "&");

		initNextParms();
		boolean first = true;
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();

			if (first) {
				nextCommand = token;
				first = false;
			} else {
				int eqIndex = token.indexOf("=");
				if (eqIndex == -1)
					continue;
				String pn = token.substring(0, eqIndex);
				String pv = token.substring(eqIndex + 1);

				addNextParms(pn, pv);
			}
		}

		field[] keys = dataEntity.getPrimaryKeyFieldList().getfields();
		for (int i = 0; i < keys.length; i++) {
			addNextParms("info_" + i, keys[i].getfieldinfo().getSQLName());
			addNextParms("ival_" + i, fpstringformat.replace(keys[i].toString(),"&","%26"));
		}

		if (viewEditLinkField != null) {
			// position the view entity on the data record before formatting the description.
			if (viewEntity != dataEntity) {
				// The view entity is moved only when it holds the data record's key, so the
				// description is formatted from the matching view row.
				if (viewEntity.lookup(dataEntity.getPrimaryKey())) {
					viewEntity.setCurrentPosition(dataEntity.getPrimaryKey());
				}
			}
			addNextParms("desc", viewEditLinkField.format());
		}

		dlh.writeLog(-1, dlt, "Next Command = " + nextCommand);
		// Returns 3 to carry out the prepared next command instead of rendering a page here.
		return 3;
	}

	protected int locateHierarchyCommand(String hcmd) {
		if (hierarchyCommands == null) {
			return -1;
		}
		for (int i = 0; i < hierarchyCommands.length; i++) {
			// Compared ignoring case.
			if (hierarchyCommands[i][1].equalsIgnoreCase(hcmd)) {
				return i;
			}
		}
		return -1;
	}

	public int updateAndCopy(String[] pnams, String[][] pvals) throws fpException, RemoteException {
		if(doUpdate(pnams, pvals)){
			// Clearing the primary key makes the add form start from the updated record's values
			// without its key, so adding it creates a new record.
			dataEntity.getPrimaryKeyFieldList().clear();
			if (addForm == null) {
				initAddForm(pnams, pvals);
			}
			addForm.refreshForm();
			html.addElement("<h3>** Copied Record **</h3>");
			returnAddForm();
		}
		if (useServletRegion) {
			session.setRegionContent(regionName, html, true);
			html.removeAllElements();
			return 1;
		} else {
			return 1;
		}
	}

	// Validates the edit form and writes the record; returns false if nothing was updated.
	protected boolean doUpdate(String[] pnams, String[][] pvals) throws RemoteException, fpException
	{
		// Returns false without output when the record cannot be found, and also after
		// redisplaying the edit form when validation fails.
		if(!editLookup(pnams,pvals))
		{
			return false;
		}

		editForm.updateForm(pnams, pvals);

		if(!editFormValid(pnams, pvals))
		{
			if(outputProblems)
			{
				editForm.outputProblems(html);
			}
			returnEditForm();
			return false;
		}

		// Form values are copied into the entity only after validation succeeds.
		editForm.updateFields();

		trax=session.getTrax(traxParm, traxClass);

		preUpdate(pnams, pvals);

		dataEntity.update(con);
		lastRecord = dataEntity.getPrimaryKey();

		postUpdate(pnams, pvals);

		//  Something was updated, so cached valid value lists for this table are no longer OK
		CachedValidValues.inValidateExisting(dataEntity.tableName);	

		return true;
	}

	/**
	 * outputs the Add From This Form. It can be overrided to customize the outputting
	 * of the form. Also it adds Copy button if necessary than call postAddForm method.
	 * 
	 * @throws fpException
	 */
	protected void returnAddForm() throws fpException {
		linkScripts = null;
		outputEditScript();
		outputAddForm();
		
		if(!useLinks){
			html.addElement("<form>");
		}
		// Create commands get no separator before them, while Add and Copy and Cancel always have
		// one.
		outputEditControl(addCommand, "Add", false, false);
		
		if (copyOk)
		{
			outputEditControl(addAndCopyCommand, "Add and Copy", false, true);
		}
		if(createCommands != null){
			for(int i = 0; i < createCommands.length; i++){
				outputEditControl(createCommands[i][0], createCommands[i][1], false, false);
			}
		}
		outputEditControl(cancelCommand, "Cancel", false, true);

		if (spellCheckAvailable && addForm.hasSpellCheckFields())
		{
			outputEditControl(new StringBuilder("#").append(spellCheckCommand).toString(), "Spell Check",false, true);
		}

		if(addHelpURL != null){
			html.addElement(outputHelpLink(addHelpURL));
		}
		if(!useLinks){
			html.addElement("</form>");
		}
		postAddForm();
		insertLinkScripts();

		// The add page is marked not to be cached so that returning to it shows current data.
		setNoCache(true);
	}
}
