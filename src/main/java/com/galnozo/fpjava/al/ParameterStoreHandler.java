/*
 * Runs the popup pages that save, load, update and delete named parameter sets in a
 * ParameterStore. handleHttp checks the ps, pg and frm request values and picks a handler by
 * command name. initialize builds the form once and fills its dropdowns from the store; create,
 * update and delete read those same field objects, so they need initialize to have run first.
 * Create, and an update that carries form values, take two requests: a page that calls
 * pullParameters, then a saveparams or updateparams request that holds the PREFIX-marked values.
 * load writes script that copies a stored set into the opener form and closes the window.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;
import com.galnozo.fpjava.ui.RenderableReference;
import com.galnozo.fpjava.util.ParameterSet;
import com.galnozo.fpjava.util.ParameterSetList;
import com.galnozo.fpjava.util.ParameterSetStorageResult;
import com.galnozo.fpjava.util.ParameterStore;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Vector;

public class ParameterStoreHandler extends ALServletHandlerObj {

    /**
     * Opening command that builds the whole page. It is the only public command, while the others
     * are reached from that page.
     */
    public static String CMD_INIT = "__parameter_store__.$initialize$";
    private static String CMD_LOAD   = "__parameter_store__.load";
    private static String CMD_CREATE = "__parameter_store__.create";
    private static String CMD_UPDATE = "__parameter_store__.update";
    private static String CMD_DELETE = "__parameter_store__.delete";

    /**
     * Second-step commands that receive the opener form's values gathered by scrapeForm.
     */
    private static String CMD_CREATEPARAMS = "__parameter_store__.saveparams";
    private static String CMD_UPDATEPARAMS = "__parameter_store__.updateparams";

    private String RESPONSE_PAGE = "cat2/parameterStoreResponsePage.html";

    /**
     * Marks request parameters that belong to the stored set. It is 8 characters, so "___PX___abc"
     * becomes "abc".
     */
    private static String PREFIX = "___PX___";

    /**
     * Every name handleHttp dispatches on, returned by getCommands.
     */
    private static final String[] commands = { CMD_INIT, CMD_LOAD, CMD_CREATE, CMD_UPDATE, CMD_DELETE,
                                               CMD_CREATEPARAMS, CMD_UPDATEPARAMS };
    // form and fields
    private FormProcessor form;

    /**
     * Field objects kept on the handler between requests, so values entered in one request stay
     * readable in later ones.
     */
    private fstring loadSetName;
    private fstring loadDefault;
    private fstring createSetDesc;
    private fstring createSetPublic;
    private fstring createDefault;
    private fstring updateSetName;
    private fstring updateSetDesc;
    private fstring updateSetPublic;
    private fstring updateType;

    /**
     * Codes for updateType, paired by position with the labels below: "I" updates only description
     * and public flag, "P" also replaces the stored values.
     */
    private static final String[] updateTypeVV   = { "I", "P" };
    private static final String[] updateTypeVVD  = { "Information Only", "Information and Form Values" };

    private fstring deleteSetName;
    private vstring errorMsg;

    public ParameterStoreHandler(ALsession sess) throws RemoteException {
	super(sess);
    }

    /**
     * Looks up the store advertised in the session under "_ps_" plus the ps value, then checks pg
     * and frm before dispatch. Command names match without regard to case. Any exception becomes a
     * generic error page.
     */
    public int handleHttp(String cmd, String[] pnames,
			  String[][] pvals) throws RemoteException {

	try {
	    String ps = getParmVal("ps",pnames,pvals);
	    if (ps == null) return outputError("Null 'ps' parameter");
	    ParameterStore pStore = (ParameterStore) session.getAdvertisedObject("_ps_"+ps);
	    if (pStore == null) return outputError("Invalid 'ps' parameter");

	    String pg = getParmVal("pg",pnames,pvals);
	    if (pg == null) return outputError("Null 'pg' parameter");

	    String frm = getParmVal("frm",pnames,pvals);
	    if (frm == null) return outputError("Null 'frm' parameter");

	    if (cmd.equalsIgnoreCase(CMD_INIT))  			
		return initialize(pnames,pvals,pStore,ps,pg,frm);
	    else if (cmd.equalsIgnoreCase(CMD_CREATE))
		return create(pnames,pvals,pStore,ps,pg,frm);
	    else if (cmd.equalsIgnoreCase(CMD_CREATEPARAMS))
		return createParams(pnames,pvals,pStore,ps,pg,frm);
	    else if (cmd.equalsIgnoreCase(CMD_UPDATE))
		return update(pnames,pvals,pStore,ps,pg,frm);
	    else if (cmd.equalsIgnoreCase(CMD_UPDATEPARAMS))
		return updateParams(pnames,pvals,pStore,ps,pg,frm);
	    else if (cmd.equalsIgnoreCase(CMD_DELETE))
		return delete(pnames,pvals,pStore,ps,pg,frm);
	    else if (cmd.equalsIgnoreCase(CMD_LOAD))
		return load(pnames,pvals,pStore,ps,pg,frm);
	    else
		return outputError("Unknown function: "+fpstringformat.fixForHtml(cmd));
	} catch (Exception e) {
	    dlh.reportException(dlt,e);
	    return outputError("Unexpected Fatal Error");
	}
    }

    public String[] getCommands() throws RemoteException {
	return commands;
    }

    /**
     * msg goes into the page as given, so callers pass escaped text, as the unknown-command branch
     * does with fixForHtml. Returns 2, like the other handlers that write a complete page.
     */
    private int outputError(String msg) {
	html.addElement("<html><body><h1>Error: "+msg+"</h1><br/><br/>"+
			 "<a href=\"#\" onclick=\"window.close();\">Close Window</a>"+
			 "</body></html>");
	return 2;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String jsEscape(String s) {
	if (s == null) return null;
	StringBuilder sb = new StringBuilder(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    switch (c) {
	    case '\\': sb.append("\\\\"); break;
	    case '\'': sb.append("\\'"); break;
	    case '"':  sb.append("\\\""); break;
	    case '\n': sb.append("\\n"); break;
	    case '\r': sb.append("\\r"); break;
	    // Writing '<' as \x3C keeps a value containing "</script>" from ending the script block
	    // early.
	    case '<':  sb.append("\\x3C"); break;
	    default:   sb.append(c);
	    }
	}
	return sb.toString();
    }

    private int initialize(String[] pnames, String[][] pvals, ParameterStore pStore, String parameterStoreHash, String paramGroup, String formName) 
      throws fpException, RemoteException {
	// The page is gated on load permission; the create, update and delete sections are gated
	// separately further down.
	if (!session.checkAccess(CMD_LOAD))
	    return outputError("You do not have permission to use this function");

	// Rebuilds the current request as a return link, with one pair per value. For example, ps=a
	// plus pg=b and pg=c gives url?ps=a&pg=b&pg=c.
	String link = session.getURL()+"?";
	boolean first = true;
	for (int i = 0; i < pnames.length; i++) {
	    for (int j = 0; j < pvals[i].length; j++) {
		if (first) first = false;
		else link += "&";
		link += pnames[i]+"="+pvals[i][j];
	    }
	}
	link = fpstringformat.fixForUrl(link);

	Vector linkVec = new Vector();
	linkVec.addElement( new RenderableReference(link,"Return to Configurations" ) );
	session.setRegionContent("parameter_return_link",linkVec,true);

	// Sorting changes the order of the members array in place. All later index-based lookups into
	// getMembers() rely on that sorted order.
	ParameterSetList pSetList = pStore.getAvailible(paramGroup,session.getUser());
	Arrays.sort(pSetList.getMembers());

	initializeForm();
	errorMsg.clear();
	form.clearAllFields();
	form.refreshForm();
	String[] vvals = new String[pSetList.getMembers().length];
	String[] vdescs = new String[pSetList.getMembers().length];
	String[] upVvals = new String[0];
	String[] upVdsps = new String[0];

	int owned = 0;
	int defLoad = -1;
	int defUpdate = -1;

	// The load choice defaults to the first set, or to the store's default set when one is
	// present.
	if (vvals.length > 0) {
	    defLoad = 0;
	    for (int i = 0; i < vvals.length; i++) {
		String defInd = "";
		// Matches the default set by reference, not by equality.
		if (pSetList.getMembers()[i] == pSetList.getDefaultMember()) {
		    defLoad = i;
		    defInd = fpstringformat.fixForHtml("<*>");
		}
		vvals[i] = pSetList.getMembers()[i].getUniqueIdentifier();
		String description = pSetList.getMembers()[i].getDescription();
		// Caps the label at 50 characters, so a 60-character description keeps its first 50.
		if (description.length() > 50) description = description.substring(0,50);
		description = fpstringformat.fixForHtml(description);
		String publicLabel = "";
		if (pSetList.getMembers()[i].isPublicConfiguration()) publicLabel = 
		                                                      fpstringformat.fixForHtml(" <public,"+
											pSetList.getMembers()[i].
											getConfigurationOwner().trim()+
											">");
		vdescs[i] = description + publicLabel + defInd;
		// Counts sets whose trimmed owner equals the current user. Only those sets are offered for
		// update and delete.
		if (pSetList.getMembers()[i].getConfigurationOwner().trim().equals(session.getUser()))
		    owned++;
	    }
	} else {
	    vvals = new String[0];
	    vdescs = new String[0];
	}
	// A second pass copies the owned entries in order. defUpdate starts at the first owned set and
	// moves to the default set if the user owns it.
	if (owned > 0) {
	    upVvals = new String[owned];
	    upVdsps = new String[owned];
	    int ptr = 0;
	    for (int i = 0; i < vvals.length; i++) {
		if (pSetList.getMembers()[i].getConfigurationOwner().trim().equals(session.getUser())) {
		    if (defUpdate == -1) defUpdate = i;
		    if (pSetList.getMembers()[i] == pSetList.getDefaultMember()) defUpdate = i;
		    upVvals[ptr] = vvals[i];
		    upVdsps[ptr] = vdescs[i];
		    ptr++;
		    // Stops once all owned entries are copied.
		    if (ptr == owned) break;
		}
	    }
	}

	loadSetName.getfieldinfo().setValidValues(vvals);
	loadSetName.getfieldinfo().setValidValueDescriptions(vdescs);
	if (defLoad != -1) loadSetName.load(vvals[defLoad]);

	updateSetName.getfieldinfo().setValidValues(upVvals);
	updateSetName.getfieldinfo().setValidValueDescriptions(upVdsps);
	// Selecting a set runs the updateDesc script written below, which fills the description and
	// public fields.
	updateSetName.getfieldinfo().setHttpFormInsert(
	   "onchange=\"updateDesc(this,'PUPDATEDESC','PUPDATEPUBLIC');\"");

	deleteSetName.getfieldinfo().setValidValues(upVvals);
	deleteSetName.getfieldinfo().setValidValueDescriptions(upVdsps);
	
	// hidden values carried back with every submission of the form
	form.addHiddenValue("ps",parameterStoreHash,true);
	form.addHiddenValue("pg",paramGroup,true);
	form.addHiddenValue("frm",formName,true);
	
	// Pre-fills the update and delete choices, and the update fields, from the chosen owned set.
	if (defUpdate != -1) {
	    updateSetName.load(vvals[defUpdate]);
	    deleteSetName.load(vvals[defUpdate]);
	    updateSetPublic.load(pSetList.getMembers()[defUpdate].isPublicConfiguration());
	    updateSetDesc.load(pSetList.getMembers()[defUpdate].getDescription());
	}

	form.refreshForm();

	
	form.outputSection(html,"top");
	// The load section appears only when sets exist, and update and delete appear only when the
	// user owns one.
	if (vvals.length > 0) form.outputSection(html,"config_load");
	if (session.checkAccess(CMD_CREATE))
	    form.outputSection(html,"config_create");	
	if (upVdsps.length > 0) {
	    if (session.checkAccess(CMD_UPDATE))
		form.outputSection(html,"config_update");	
	    if (session.checkAccess(CMD_DELETE))
		form.outputSection(html,"config_delete");	
	}
	form.outputSection(html,"endform");

	// Writes one branch per set so that updateDesc can fill the description and public checkbox
	// from the chosen identifier without a round trip.
	if (pSetList.getMembers().length > 0) {	
	    html.addElement("<script language=\"javascript\">\n"+
			    "function updateDesc(dropChoice, descFld, publicFld) {\n"+
			    "var frm = document.forms['parameter_store_form'];\n"+
			    "var dfld = frm.elements[descFld];\n"+
			    "var pfld = frm.elements[publicFld];\n");       
	    for (int i = 0; i < vvals.length; i++) {
		html.addElement("if (dropChoice.value == '"+jsEscape(vvals[i])+"') {\n"+
				"   dfld.value = '"+jsEscape(pSetList.getMembers()[i].getDescription())+"';\n"+
				"   pfld.checked = false;\n");
		if (pSetList.getMembers()[i].isPublicConfiguration())
		    html.addElement("   pfld.checked = true;\n");
		html.addElement("       }");
		
	    }
	    html.addElement("}\n</script>");
	}
	form.outputSection(html,"bottom");
	
	return 2;
    }

    /**
     * Builds the fields and FormProcessor only on the first call. Later calls reuse them, which is
     * why the other handlers test form for null.
     */
    private void initializeForm() throws fpException {
	if (form == null) {
	    createSetDesc   = new fstring(500,"pCreateDesc","Parameter Set Description");
	    createSetPublic = new yn("pCreatePublic","Create Public");
	    createDefault   = new yn("make_defaultCreate","Make Default");

	    updateSetName = new fstring(50,"pUpdateName","Parameter Set Name");
	    updateSetDesc = new fstring(500,"pUpdateDesc","Parameter Set Description");
	    updateSetPublic = new yn("pUpdatePublic","Create Public");
	    updateType = new fstring(1,"updateType", "Update Type");
	    updateType.getfieldinfo().setValidValues(updateTypeVV);
	    updateType.getfieldinfo().setValidValueDescriptions(updateTypeVVD);
	    updateType.setInitialValue(updateTypeVV[0]);
	    // Shows the update-type choice as vertical radio buttons and starts it on "I".
	    updateType.getfieldinfo().setPreferredHttpControl(fieldinfo.HttpRadioButtonsVert);

	    loadSetName  = new fstring(50,"pLoadChoice","Parameter Set Choice");
	    loadDefault = new yn("make_defaultLoad","Make Default");

	    deleteSetName = new fstring(50,"pDeleteName","Parameter Set Choice");

	    errorMsg = new vstring("pError","Parameter Error");
	    // errorMsg holds the HTML error headings loaded by the handlers.
	    errorMsg.getfieldinfo().setNoHtmlFilter(true);

	    createSetDesc.getfieldinfo().setMultiLine(50,4);

	    updateSetName.getfieldinfo().setuppercase(true);
	    updateSetDesc.getfieldinfo().setMultiLine(50,4);

	    field[] flds = {
		createSetDesc, createSetPublic,
		updateSetDesc, updateSetName,  updateSetPublic,
		loadSetName, deleteSetName, errorMsg,
		createDefault,loadDefault,updateType
	    };

	    form = new FormProcessor("config",null,"cat2/parameterStoreForm.html",
				      CMD_LOAD,session,flds,true);
	    form.setFormHtmlName("parameter_store_form");
	}
    }

    private int create(String[] pnames, String[][] pvals, ParameterStore pStore, String parameterStoreHash, String paramGroup, String formName) throws fpException {

	if (form == null) return windowCloser();  // form was never initialized

	// Both calls run before the checks below, so the checks read this request's submitted values.
	form.updateForm(pnames,pvals);
	form.updateFields();

	// A blank description re-shows the form with an error instead of going on.
	if (createSetDesc.chop().equals("")) {
	    errorMsg.load("<h2 style=\"color : red;\">Description is Required</h2>");
	    form.refreshForm();
	    form.outputForm(html);
	    return 2;
	}

	// Hands off to a page that collects the opener form's values. createParams then saves them
	// with the description and flags kept from this request.
	return scrapeForm(CMD_CREATEPARAMS,formName,paramGroup,parameterStoreHash);
    }

    private int delete(String[] pnames, String[][] pvals, ParameterStore pStore, String parameterStoreHash, String paramGroup, String formName) 
      throws fpException, RemoteException {
	if (form == null) return windowCloser();  // form was never initialized

	form.updateForm(pnames,pvals);
	form.updateFields();

	if (deleteSetName.chop().equals("")) {
	    errorMsg.load("<h2 style=\"color : red;\">Configuration Name is Required</h2>");
	    form.refreshForm();
	    form.outputForm(html);
	    return 2;
	}

	// The store checks the id against the current user, and a failure reason is shown rather than
	// thrown.
	ParameterSetStorageResult pResult = pStore.delete(deleteSetName.squeeze(),session.getUser());
	setTemplate(RESPONSE_PAGE);
	if (pResult.isSuccess())
	    html.addElement("Parameters Set Deleted");
	else
	    html.addElement("Unable to Delete Parameter Set : "+pResult.getFailureReason());

	// Returns 1 after selecting RESPONSE_PAGE, unlike the handlers that write a complete page and
	// return 2.
	return 1;
    }



    private int update(String[] pnames, String[][] pvals, ParameterStore pStore, String parameterStoreHash,String paramGroup, String formName) 
      throws fpException, RemoteException {
	if (form == null) return windowCloser();  // form was never initialized

	form.updateForm(pnames,pvals);
	form.updateFields();

	if (updateSetName.chop().equals("")) {
	    errorMsg.load("<h2 style=\"color : red;\">Configuration Name is Required</h2>");
	    form.refreshForm();
	    form.outputForm(html);
	    return 2;
	}

	// An information-only update needs no form values, so it skips the collecting step.
	if (updateType.chop().equals("I"))
	    return performUpdate(pStore,null,null);    //  nothing else to do
	else
	    return scrapeForm(CMD_UPDATEPARAMS,formName,paramGroup,parameterStoreHash);
    }

    /**
     * Emits a page whose script calls pullParameters with the opener form name and a URL for the
     * next command, carrying pg, ps and frm. For example, with cmd saveparams the URL has
     * ?command=__parameter_store__.saveparams&pg=...
     */
    private int scrapeForm(String cmd, String formName, String paramGroup, String parameterStoreHash) {

	html.addElement("<html><head>\n<script language=\"JavaScript1.1\" src=\""
	                +session.getWebSiteURL()+"/cat2/js/paramStore.js\" type=\"text/javascript\"></script>\n"+
			"</head><body>\n"+
			"<script language=\"JavaScript\">\n"+
			"pullParameters('"+jsEscape(formName)+"','"+session.getURL()+"?command="+cmd+"&pg="+jsEscape(paramGroup)+
			"&ps="+jsEscape(parameterStoreHash)+"&frm="+jsEscape(formName)+"');\n"+
			"</script>\n"+
			"</body></html>\n");
	
	return 2;
    }

    private int createParams(String[] pnames, String[][] pvals, ParameterStore pStore, String parameterStoreHash,String paramGroup, String formName) 
      throws fpException, RemoteException {

	// Only the scraped form parameters carrying PREFIX are stored; their
	// names arrive obfuscated and are restored before saving.

	int count = 0;
	// The first pass counts matches to size the arrays, and the second fills them with
	// prefix-stripped names and their value arrays. For example, names ___PX___a, ps and ___PX___b
	// give a and b.
	for (int i = 0; i < pnames.length; i++) if (pnames[i].startsWith(PREFIX)) count++;

	String[] pNames = new String[count];
	String[][] pValues = new String[count][];

	int index = 0;
	for (int i = 0; i < pnames.length; i++) {
	    if (pnames[i].startsWith(PREFIX)) {
		pNames[index] = pnames[i].substring(PREFIX.length());
		pValues[index] = pvals[i];
		index++;
	    }
	}

	session.deObfuscate(pNames);

	// The description, public flag and default choice come from fields filled during the earlier
	// create request, not from this one.
	ParameterSet pSet = new ParameterSet(paramGroup,createSetDesc.chop(),session.getUser(),
					     createSetPublic.toBoolean(), pNames ,pValues);
	ParameterSetStorageResult pResult = pStore.create(pSet,createDefault.toBoolean());
	setTemplate(RESPONSE_PAGE);
	if (pResult.isSuccess())
	    html.addElement("Parameters Saved");
	else
	    html.addElement("Unable to Save Parameters : "+pResult.getFailureReason());

	return 1;
    }

    private int updateParams(String[] pnames, String[][] pvals, ParameterStore pStore, String parameterStoreHash,String paramGroup, String formName) 
       throws fpException, RemoteException {

	//  parameters are collected the same way as in createParams
	int count = 0;
	for (int i = 0; i < pnames.length; i++) if (pnames[i].startsWith(PREFIX)) count++;

	String[] pNames = new String[count];
	String[][] pValues = new String[count][];

	int index = 0;
	for (int i = 0; i < pnames.length; i++) {
	    if (pnames[i].startsWith(PREFIX)) {
		pNames[index] = pnames[i].substring(PREFIX.length());
		pValues[index] = pvals[i];
		index++;
	    }
	}

	session.deObfuscate(pNames);

	return performUpdate(pStore,pNames,pValues);

    }

    /**
     * With null names, the stored values stay as they are and only the description and public flag
     * change. Used by both the "I" path and updateParams.
     */
    private int performUpdate(ParameterStore pStore, String[] pNames, String[][] pValues)
        throws fpException, RemoteException {

	ParameterSet pSet = pStore.getById(updateSetName.squeeze(), session.getUser());
	pSet.setPublicConfiguration(updateSetPublic.toBoolean());
	pSet.setDescription(updateSetDesc.chop());
	if (pNames != null) pSet.setParameters(pNames,pValues);
	ParameterSetStorageResult pResult = pStore.update(pSet);
	setTemplate(RESPONSE_PAGE);
	if (pResult.isSuccess())
	    html.addElement("Parameters Updated");
	else
	    html.addElement("Unable to Update Parameters : "+pResult.getFailureReason());

	return 1;
    }

    /**
     * Sent when a command arrives before initialize has built the form. Closes the popup.
     */
    private int windowCloser() {
	html.addElement("<html><head><script language=\"javascript\">");
	html.addElement("window.close();");
	html.addElement("</script></head><body></body></html>");
	return 2;
    }


    /**
     * Looks up the chosen set, marks it default if asked, then writes script that fills the
     * opener's form named formName and closes the window.
     */
    private int load(String[] pnames, String[][] pvals, ParameterStore pStore, String parameterStoreHash,
		     String paramGroup, String formName) throws fpException {

	form.updateForm(pnames,pvals);
	form.updateFields();

	ParameterSet pSet = pStore.getById(loadSetName.chop(),session.getUser());
	if (pSet == null) return outputError("Invalid Parameter Set");

	// The default mark is set before any output, whether or not the page later renders.
	if (loadDefault.toBoolean())
	    pStore.markAsDefault(pSet,session.getUser());


	html.addElement("<html><head>\n<script language=\"JavaScript1.1\" src=\""
			+session.getWebSiteURL()+"/cat2/js/paramStore.js\" type=\"text/javascript\"></script>\n"+
			"</head><body>\n"+
			"<script language=\"JavaScript\">\n "+
			"var frm = opener.document.forms['"+jsEscape(formName)+"'];\n");


	String[] formParamNames = pSet.getParameterNames();
	String[][] formParamValues = pSet.getParameterValues();

	for (int i = 0; i < formParamNames.length; i++) {
	    html.addElement("var fld = frm.elements['"+jsEscape(formParamNames[i])+"'];\n");
	    html.addElement("if (!fld) fld = frm.elements['"+jsEscape(session.obfuscate(formParamNames[i]))+"'];\n");

            html.addElement("clearFormItem(fld);"); // clear previous selections before setting the stored values
	    String[] vals = formParamValues[i];
	    // Each stored value is set in turn, so a field with several values gets all of them.
	    for (int j = 0; j < vals.length; j++)
		html.addElement("setFormItem(fld,'"+jsEscape(vals[j])+"');\n");
	}

	html.addElement("window.close();\n</script>\n</body></html>\n");
	
	return 2;

    }

}
