package com.galnozo.fpjava.al;
import com.galnozo.fpjava.fpException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Servlet handler for SQL table maintenance: dispatches view, edit, create,
 * update, delete, search, sort, paging and selection commands, handles trax
 * parameters and view-edit form updates.
 */
public class SqlTableMaintenanceHandler extends ALServletHandlerObj {
    protected boolean STMdebug;
    protected Entity dataEntity;
    protected Entity viewEntity;
    protected String commandPrefix;
    protected String[][] maintCommands;
    protected String[][] createCommands;
    protected String viewCommand;
    protected String editCommand;
    protected String createCommand;
    protected String deleteCommand;
    protected String updateCommand;
    protected String searchCommand;
    protected String sortCommand;
    protected String pageCommand;
    protected String addCommand;
    protected String allCommand;
    protected String addAndCopyCommand;
    protected String updateAndCopyCommand;
    protected String updateAndNextCommnad;
    protected String selectAllCommand;
    protected String selectedOnlyCommand;
    protected String clearSelectionCommand;
    protected String filterCommand;
    protected String downloadCommand;
    protected String systemPage;
    protected FormProcessor viewEditForm;
    protected int recordsPerPage=10;
    protected String traxClass, traxDesc, addRecordTrax="Add Record",
    editRecordTrax="Edit Record";
    protected String connectionType, trax, traxParm;
    private String lastTrax, lastTraxDescription;
    private ArrayList formKeys;
    private boolean formOk=true;
    protected Connection con;
    protected boolean viewEdit=false, first=true,entitySelectable=false;
    protected boolean connectionRuntime=false,useServletRegion;
    protected String[] likeFields;
    protected String[] likeValues;
    protected String regionName, searchValue;
    private String incomingTrax,drillThroughCommand=null;
    private String lastRecord=null;
    protected String currentCommand=null;
    private boolean ajaxEnable=false,ajaxRequest=false;

    protected boolean hasMaintCommand(String command, String linktext, 
            boolean isCommand) {
        boolean containsCmd=false;
        if (maintCommands == null) {
            return false;
        }
        if (isCommand) {
            command=commandPrefix+"."+command;
        } else {
            command="#"+command;
        }
        for (int i=0; i<maintCommands.length; i++) {
            if (maintCommands[i][0].equalsIgnoreCase(command) 
                    && maintCommands[i][1].equalsIgnoreCase(linktext)) {
                containsCmd=true;
                break;
            }
        }
        return containsCmd;
    }

    protected void removeMaintCommand(String command, String linktext, 
            boolean isCommand){

        if (hasMaintCommand(command,linktext,isCommand)){

            int index=0;
            // The new array is one smaller than the old one, which assumes exactly one row matches
            // the command and linktext.
            String[][] nmc=new String[maintCommands.length-1][2];
            for (int i=0; i<maintCommands.length; i++){
                if (!maintCommands[i][0].equalsIgnoreCase(command) 
                        && !maintCommands[i][1].equalsIgnoreCase(linktext)){
                    nmc[index][0] = maintCommands[i][0];
                    nmc[index++][1] = maintCommands[i][1];
                }
            }
            maintCommands=nmc;
            return;
        }
    }

    /**
     * Grows the array by one, keeping existing rows as shared references, puts the new entry at
     * the end and registers it as a command; commands get the prefix, link targets get "#".
     */
    protected void addCreateCommand(String command, String linktext,
            boolean isCommand) {

        if (createCommands != null) {
            String[][] ncc = new String[createCommands.length + 1][2];

            for (int i=0; i<createCommands.length; i++) {
                ncc[i] = createCommands[i];
            }
            createCommands = ncc;
        } else {
            createCommands = new String[1][2];
        }
        if (isCommand) {
            createCommands[createCommands.length-1][0] =
                    commandPrefix+"."+command;
        } else {
            createCommands[createCommands.length-1][0]="#"+command;
        }
        createCommands[createCommands.length-1][1] = linktext;
        addCommand(createCommands[createCommands.length - 1][0]);
    }

    /**
     * Registers both an add and an update variant whose ".drill." suffix handleHttp later splits
     * off into drillThroughCommand.
     */
    protected void addDrillThroughCommand(String hierarchyCommandLink) {
        addCreateCommand(
                "add.drill." + hierarchyCommandLink, 
                "Add and go to " + hierarchyCommandLink, true);

        addMaintCommand(
                "update.drill." + hierarchyCommandLink,
                "Update and go to " + hierarchyCommandLink);
    }

    @Override
    public int handleHttp(String cmd, String[] pnames, String[][] pvals)
    throws RemoteException {
        int retval=-1;
        //ajax is not supported together with view-edit or selectable entities
        if (ajaxEnable &&  (viewEdit || entitySelectable)){
            dlh.writeLog(-3,dlt,"Turning off ajax, incompatible with viewEditable or entitySelectable");
            ajaxEnable=false;
        }
        ajaxRequest=false;
        String ajx=getParmVal("ajx",pnames,pvals);
        if (ajaxEnable && ajx!=null && ajx.equalsIgnoreCase("y")){
            ajaxRequest=true;
            dlh.writeLog(-1,dlt,"Request will be handled as via AJAX");
        }        
        currentCommand=cmd;
        try {
            int secCheck = customSecurityCheck(cmd, pnames, pvals);

            if (secCheck != -1) {
                return secCheck;
            }
            // Per-request state is reset only after the security check passes; a rejected request
            // returns with the previous values still set.
            lastRecord=null;
            drillThroughCommand=null;
            // The ".drill." marker is matched case-insensitively and everything after it becomes
            // the drill-through target, e.g. "tbl.add.drill.orders" runs "tbl.add" with
            // drillThroughCommand "orders"; the 7 is the length of ".drill.".
            int drill = cmd.toLowerCase().indexOf(".drill.");
            if (drill != -1) {
                drillThroughCommand = cmd.substring(drill+7);
                cmd=cmd.substring(0, drill);
                dlh.writeLog(-1, dlt, "Command altered for drill through"
                        +" command="+cmd+" drillthrough="+drillThroughCommand);
            }
            String ctype = connectionType;
            formOk=true;
            if (connectionRuntime)
                ctype = session.getruntimevar(connectionType);
            con = session.getDBconnection(ctype);
            preHandleHttp(cmd, pnames, pvals);
            if (STMdebug) {
                debugParameters(pnames, pvals);
            }
            preHandleHttp(pnames, pvals);
            if (first) {
                onFirstUse(pnames, pvals);
                first = false;
            }
            String tp = getParmVal("trax", pnames, pvals);
            String requestTraxDesc=getParmVal("description", pnames, pvals);

            if (tp!=null) {
                traxParm = tp;
            } else {
                //check if request to resubmit last trx/form is sent
                traxParm = null;
                String oldTrax=getParmVal("lastTrax", pnames, pvals);
                if (oldTrax!=null && oldTrax.equalsIgnoreCase("yes")) {
                    traxParm=lastTrax;
                    Object[] added=addParam("trax", traxParm, pnames, pvals);
                    pnames=(String[])added[0];
                    pvals=(String[][])added[1];
                    if (requestTraxDesc==null) {
                        added=addParam("description", lastTraxDescription, pnames, pvals);
                        pnames=(String[])added[0];
                        pvals=(String[][])added[1];
                        requestTraxDesc=lastTraxDescription;
                    }
                }
            }
            // Remembered only when a trax is known, so a later lastTrax=yes request can replay it.
            if (traxParm!=null) {
                lastTrax=traxParm;
                lastTraxDescription=requestTraxDesc;
            }
            // Pending view-edit changes are validated and saved before any command other than
            // view; if the form is invalid or its row keys don't match, the command is not run and
            // the form is sent back.
            if (viewEdit && viewEditForm != null
                    && !cmd.equalsIgnoreCase(viewCommand)) {
                int formret = checkFormState(pnames, pvals);
                if (formret == -1) {
                    //check for Rows to be updated
                    formret = processViewUpdates(pnames, pvals);
                }
                if (formret != -1) {
                    dlh.writeLog(-1, dlt, "View edit error, must correct"
                            +" before doing requested command="+cmd);
                    return formret;
                }
            }
            if (getParmVal("incoming_trax", pnames, pvals)!=null) {
                incomingTrax=getParmVal("incoming_trax", pnames, pvals);
            }
            // A new trax is registered when none was sent or an incoming_trax is given, and only
            // when a description is available from the request or traxDesc.
            if (traxParm==null || getParmVal("incoming_trax", pnames, pvals)!=null) { //no trax sent, or incoming trax given
                if (incomingTrax!=null) {
                    Object[] added = addParam("incoming_trax", incomingTrax,
                            pnames, pvals);
                    pnames=(String[])added[0];
                    pvals=(String[][])added[1];
                }
                if (requestTraxDesc==null && traxDesc!=null) {
                    Object[] added = addParam("description", traxDesc,
                            pnames, pvals);
                    pnames=(String[])added[0];
                    pvals=(String[][])added[1];
                }
                String descValue = getParmVal("description", pnames, pvals);
                //get new trx id only if a description is present
                if (descValue != null) {
                    // The stored incoming trax is passed as the trax parameter so setTrax can link
                    // the new trax to it.
                    if (incomingTrax!=null && traxParm==null) {
                        Object[] added = addParam("trax", incomingTrax,
                                pnames, pvals);
                        pnames=(String[])added[0];
                        pvals=(String[][])added[1];
                    }
                    debugParameters(pnames, pvals);
                    traxParm=session.setTrax(pnames, pvals, descValue);
                    Object[] added=addParam("trax", traxParm, pnames, pvals);
                    pnames=(String[])added[0];
                    pvals=(String[][])added[1];
                }
            }
            if ((cmd.equalsIgnoreCase(createCommand)
                    || cmd.equalsIgnoreCase(editCommand))) {
                String addOn = editRecordTrax;
                if (cmd.equalsIgnoreCase(createCommand)
                        || cmd.equalsIgnoreCase(addCommand)) {
                    addOn = addRecordTrax;
                }
                debugParameters(pnames, pvals);
                if (traxParm == null) {
                    trax = "";
                } else {
                    String traxParm2=session.setTrax(pnames, pvals, addOn);
                    Object[] added = addParam("trax", traxParm2, pnames, pvals);
                    String[] xpnames = (String[]) added[0];
                    String[][] xpvals = (String[][]) added[1];
                    debugParameters(xpnames, xpvals);
                    // When a trax exists, a second trax is registered with the add/edit
                    // description and resolved from a copy of the parameters carrying it; pnames
                    // and pvals themselves keep the outer trax value.
                    trax = session.getTrax(xpnames, xpvals, traxClass);
                }
            } else {
                debugParameters(pnames, pvals);
                trax = session.getTrax(pnames, pvals, traxClass);
            }

            if (trax == null) {
                dlh.writeLog(-1, dlt, "Trax is null");
            } else {
                dlh.writeLog(-1, dlt, "trax="+trax);
            }
            if (entitySelectable) {
                doSelections(pnames, pvals);
            }
            if (systemPage != null) {
                session.setCurrentHtmlPage(systemPage);
            }

            if (cmd.equalsIgnoreCase(viewCommand)) {
                retval = view(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(editCommand)) {
                retval = edit(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(updateCommand)) {
                retval = update(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(createCommand)) {
                retval = create(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(addCommand)) {
                retval = add(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(deleteCommand)) {
                retval = del(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(searchCommand)) {
                retval = search(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(sortCommand)) {
                retval = sort(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(pageCommand)) {
                retval = page(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(allCommand)) {
                retval = all(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(addAndCopyCommand)) {
                retval = addAndCopy(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(updateAndCopyCommand)) {
                retval = updateAndCopy(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(updateAndNextCommnad)) {
                retval = updateAndNext(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(clearSelectionCommand)) {
                retval = clearSelection(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(selectAllCommand)) {
                retval = selectAll(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(selectedOnlyCommand)) {
                retval = showSelectedOnly(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(filterCommand)) {
                retval = filter(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(downloadCommand)) {
                retval = download(pnames, pvals);
            }

            //if retval is still -1, check if command is of form prefix.command,
            //conv command to method, determine if method exists in this class,
            //and invoke
            if (retval == -1) {
                cmd = cmd.toLowerCase();
                int dotpos = cmd.indexOf(commandPrefix.toLowerCase()+".");
                if (dotpos != -1) {
                    String cmdmeth = cmd.substring(dotpos
                            +1+commandPrefix.length(), cmd.length());
                    Method handleMeth = null;
                    try {
                        cmdmeth = cmdmeth.toLowerCase();
                        Class[] parmTypes = new Class[2];
                        Class thisClass = this.getClass();
                        parmTypes[0] = pnames.getClass();
                        parmTypes[1] = pvals.getClass();
                        handleMeth = thisClass.getMethod(cmdmeth, parmTypes);
                    } catch (Exception e) {
                        dlh.reportException(dlt, e);
                        dlh.writeLog(-3, dlt, "Unsupported Function ["+cmd+"]"
                                +"["+cmdmeth+"]"+" reflection attempted");
                        retval = 0;
                    }
                    if (handleMeth == null) {
                        dlh.writeLog(-3, dlt, "Unsupported Function ["+cmd+"]"
                                +"["+cmdmeth+"]"+" reflection attempted");
                        retval = 0;
                    } else {
                        Object[] callParms = new Object[2];
                        callParms[0] = pnames;
                        callParms[1] = pvals;
                        try {
                            Object retObj = handleMeth.invoke(this, callParms);
                            retval = ((Integer) retObj).intValue();
                        } catch (InvocationTargetException ite) {
                            dlh.reportException(dlt, ite.getTargetException());
                            // Exceptions thrown inside the reflected method are unwrapped so the
                            // RemoteException carries the real cause rather than
                            // InvocationTargetException.
                            throw new RemoteException(ite.getTargetException().toString());
                        } catch (Exception e) {
                            session.reportException(e);
                            session.releaseDBconnection(con);
                            throw new RemoteException(e.toString());
                        }
                    }
                }
            }
            postHandleHttp(pnames, pvals);
        } catch (Exception e) {
            session.reportException(e);
            throw new RemoteException(e.toString());
        } finally {
            doFinally(pnames, pvals);
            session.releaseDBconnection(con);
            con=null;
        }
        if (retval != -1) {
            // -1 means no handler claimed the command; a claimed command returns its own result,
            // while an unknown one is logged and returns 0.
            return retval;
        }
        dlh.writeLog(-3, dlt, "Unsupported Command["+cmd+"]");
        return 0;
    }

    private int updateAndNext(String[] pnames, String[][] pvals)
    throws RemoteException, fpException {
        //updates the record, then edits the next record of the view,
        //or shows the view after the last record
        if (doUpdate(pnames, pvals)) {
            // Positions the view on the record just saved, then moves to the next row: 3 along
            // with nextCommand asks for an edit of that row, and after the last row the view is
            // shown again.
            viewEntity.setCurrentPosition(dataEntity.getPrimaryKey());
            if (viewEntity.next()) {
                initNextParms(new String[]{"key"},
                        new String[][]{{viewEntity.getPrimaryKey()}});
                nextCommand=editCommand;
                return 3;
            } else {
                return doView(); //last record
            }
        } else { // update not done
            // The failed update's output is placed into the servlet region and the buffer emptied
            // so it is not written a second time.
            if (useServletRegion) {
                session.setRegionContent(regionName, html, true);
                html.removeAllElements();
            }
            return 1;
        }
    }

    /**
     * Returns -1 when there are no rowkey parameters or every key posted for each row matches
     * formKeys in order; any mismatch, or formKeys being null, sets formOk false and resends the
     * whole view.
     */
    protected int checkFormState(String[] pnams, String[][] pvals)
    throws RemoteException, fpException {
        boolean ok=true;
        String s1, keysent, keyrecv;

        s1=getParmVal("rowkey_0", pnams, pvals);
        if (s1==null) {
            return -1;
        }
        if (formKeys!=null) {
            Iterator keyIterator = formKeys.iterator();
            int i = 0;

            while (keyIterator.hasNext()) {
                keysent = (String) keyIterator.next();
                keyrecv = getParmVal("rowkey_"+i, pnams, pvals);
                if (keysent==null || keyrecv==null
                        || !keysent.equals(keyrecv)) {
                    ok=false;
                    dlh.writeLog(-1, dlt, "Problem @ row "
                            +i+" sent["+keysent+"]["+keyrecv+"]");
                    break;
                }
                i++;
            }
        } else {
            ok=false;
            dlh.writeLog(-1, dlt, "No formKeys Object");
        }
        //if form problem, we do not process as state looks
        //corrupt, output view form with all data
        if (ok) {
            return -1;
        }
        dlh.writeLog(-1, dlt, "Form state problem, resending form");
        formOk=false;
        outputView();
        if (useServletRegion) {
            session.setRegionContent(regionName, html, true);
            html.removeAllElements();
            return 1;
        }
        return 1;
    }

    /**
     * Loops over chgrow_0, chgrow_1, ... until the first missing index, so the row numbers have to
     * be consecutive; the whole form is read only once, on the first row that changed.
     */
    public int processViewUpdates(String[] pnams, String[][] pvals)
    throws fpException, RemoteException {
        dlh.writeLog(-1, dlt, "processViewUpdates");
        String chgrow=null, key;
        boolean first=true;
        int i=0;

        viewEditForm.clearProblems();
        while ((chgrow=getParmVal(commandPrefix
                +"chgrow_"+i, pnams, pvals))!=null) {
            dlh.writeLog(-1, dlt, "processViewUpdates "+i+" "+chgrow);
            if (chgrow.equals("true")) {
                key=getParmVal("rowkey_"+i, pnams, pvals);
                if (key!=null) {
                    if (first) {
                        viewEditForm.updateForm(pnams, pvals);
                        dlh.writeLog(-1, dlt, "View Edit form status"
                                +" after updateForm, valid = "+viewEditForm.isValid());
                        first=false;
                    }
                    viewEditForm.updateFields("_"+i);
                    if (!validateViewUpdates("_"+i, pnams, pvals)) {
                        //own flags to indicate form problems, set if subclass
                        //feels some validation error exists
                        viewEditForm.setValid(false);
                    }
                }
            }
            i++;
        }
        // -1 when no row was marked changed, so handleHttp goes on to run the requested command.
        if (first) { // nothing changed
            return -1;
        }
        if (!viewEditForm.isValid()) {
            viewEditForm.outputProblems(html);
            outputView();
            if (useServletRegion) {
                session.setRegionContent(regionName, html, true);
                html.removeAllElements();
            }
            return 1;
        }

        return updateFromViewEditForm(pnams, pvals);
    }

    /**
     * A failure on one row is logged and the loop moves on, so the remaining changed rows are
     * still written.
     */
    protected int updateFromViewEditForm(String[] pnams, String[][] pvals)
    throws RemoteException, fpException {
        String chgrow=null, key;
        int i=0;

        while ((chgrow=getParmVal(commandPrefix+"chgrow_"+i, pnams, pvals))!=null) {
            dlh.writeLog(-1, dlt, "processViewUpdates "+i+" "+chgrow);
            if (chgrow.equals("true")) {
                key=getParmVal("rowkey_"+i, pnams, pvals);
                if (key!=null) {
                    try {
                        dlh.writeLog(-1, dlt, "Updating Line "+i);
                        viewEntity.setCurrentPosition(key);
                        viewEditForm.updateFields("_"+i);
                        executeViewEditFormUpdate();
                        postViewEditUpdate();
                    } catch (fpException fpe) {
                        dlh.reportException(dlt, fpe);
                    } catch (java.rmi.RemoteException fpe) {
                        dlh.reportException(dlt, fpe);
                    }
                }
            }
            i++;
        }
        return postViewEditFormUpdate(pnams, pvals);
    }

    //writes the current view entity row to the database
    protected void executeViewEditFormUpdate()
    throws RemoteException, fpException {
        viewEntity.update(con);
    }

    //hook for subclasses; return false to mark the view edit form invalid
    protected boolean validateViewUpdates(String sfx, String[] pnams, String[][] pvals)
    throws RemoteException, fpException {
        return true;
    }

    /**
     * Hook for subclasses; returning anything other than -1 stops handleHttp from running the
     * requested command.
     */
    protected int postViewEditFormUpdate(String[] pnams, String[][] pvals)
    throws RemoteException, fpException {
        return -1;
    }

    //applies the posted row selections to the view entity
    protected void doSelections(String[] pnams, String[][] pvals) {
        // With recordsPerPage -1 (all rows on one page) the loop covers the current selection
        // count; otherwise it covers one page of rows.
        int recs = recordsPerPage;
        recs = (recordsPerPage == -1) ? viewEntity.getCurrentSelectionCount()
        : recordsPerPage;

        for (int i=0; i<recs; i++) {
            String sel = getParmVal("rowsel_"+i, pnams, pvals);
            boolean selval = false;

            // A checkbox is posted only when ticked, so its absence means the row is deselected.
            if (sel!=null) {
                selval=true;
            }
            String key=getParmVal("rowkey_"+i, pnams, pvals);
            // Rows whose key is missing or not found in the view are skipped.
            if (key!=null && viewEntity.lookup(key)) {
                viewEntity.setCurrentSelected(selval);
            }
        }
    }

    /**
     * Removes the search and filter values so the view shows every record.
     */
    protected int all(String[] pnams, String[][] pvals)
    throws RemoteException, fpException {
        likeValues = null;
        likeFields = null;
        searchValue = null;
        return doView();
    }
}
