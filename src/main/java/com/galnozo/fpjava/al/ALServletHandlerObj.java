package com.galnozo.fpjava.al;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.ui.Renderable;
import com.galnozo.fpjava.ui.UIconnection;
import com.galnozo.fpjava.ui.web.HttpUIcontroller;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class defines the base class for ALServletHandler classes.
 * <p>
 * ALServletHandler classes can be used to implement one or more Command url
 * parameters that will be interceped prior to the url reaching the
 * UIcontroller. This is a server-side callback mechanism.
 * <p>
 * A Command in an HTML page like &lt;input type&eq;button
 * onClick&eq;"window.location&eq;'cat2/u_cmd.com?command&eq;ALVAR.varqc' etc
 * would be intercepted since "ALVAR" is the objId of the object added to the
 * ALservlet. Note that objId's are arbitrary but case insensitive.
 * <p>
 * This class implements the server side of the function. You can use the
 * UIcontroller reference that is built into this object to render UI player
 * commands.
 */
public abstract class ALServletHandlerObj extends UnicastRemoteObject
        implements ALServletHandler, httpReturnVals, dispatchable,
        DebugLogContributor {


    /**
     * Vector of String. The objects built by the UIcontroller will be added to
     * this collection. You should add HTML to it toward becoming the output
     * presentation.
     */
    protected Vector html;

    protected ALsession session;

    private InputStream dataStream;

    // need a reusable buffer to stuff delivered inputStream data into 
    private byte[] dsBuffer;

    // size of dsBuffer
    private static final int dsBufferSize = 16384;

    protected Vector headerHtml;

    protected Vector trailerHtml;

    private dispatchable dispatchables[];

    private String dispatchablePrefix[];

    protected UIconnection uicon;

    protected String hostaddr;

    protected String port, zone, alias;

    /**
     * Runtime field named "CACOMP" bound to this session that can be used to
     * hold temporary information.
     */
    protected field CACOMP;

    protected String nextCommand;

    private String contentType;

    private String httpHeaders[][];

    protected String nextParmNames[], nextParmValues[][];

    private static char DELIM = '&';

    private boolean filterDefault = true;

    private boolean useFilters = true;

    private String systemPage = null;

    private boolean dispatchHandler = false;

    private Method asynchResultMethod;

    private boolean addedCheckStatus = false;

    private String checkStatusCommand = null;

    private static Class asynchMethodParamType[];

    private AsynchHandlerThread myAHT;

    private boolean preHandler;

    private boolean noCache;

    private boolean lastRequestWasSSL;

    // content-disposition choices for setupStream
    public static final int DISPOSITION_UNSPEC = 0;

    public static final int DISPOSITION_INLINE = 1;

    public static final int DISPOSITION_ATTACHMENT = 0;

    /**
     * Bind this handler to its session.
     * 
     * @param sess
     * @throws java.rmi.RemoteException
     */
    public ALServletHandlerObj(ALsession sess) throws RemoteException {
        super();

        hostaddr = sess.getHostAddress();
        port = sess.getPort();
        zone = sess.getZone();
        alias = sess.getAlias();
        session = sess;
        session.getDebugLogHandle().registerContributor(this);
        CACOMP = new ALruntimefield("CACOMP", session);
    }

    /**
     * Set the CACOMP value from the value passed from the server.
     * 
     * @throws java.rmi.RemoteException
     */
    public void setComp(String cmp) throws RemoteException {
        CACOMP.load(cmp);
    }

    /**
     * Allow the UI Connection to be interogated by this object.
     * 
     * @param xcon
     * @throws java.rmi.RemoteException
     */
    public void setUIconnection(UIconnection xcon) throws RemoteException {
        uicon = xcon;
    }

    /**
     * This is where the processing of a command is handled. Unless the command
     * goes to a dispatchable object or is the status check,
     * 
     * <pre>
     * return handleHttp (cmd, pnams, pvals);
     * </pre>
     * 
     * is used.
     */
    public int handleHttp_(java.lang.String cmd, java.lang.String[] pnams,
            java.lang.String[][] pvals, boolean intCall,
            boolean lastRequestWasSSL) throws java.rmi.RemoteException {
        noCache = false;
        this.lastRequestWasSSL = lastRequestWasSSL;
        // The activity level is looked up twice: once to set it and once for the log line.
        session.setActivityLevel(ActivityLevelManager.getActivityLevel(cmd));
        session.writeLog(-1, "Activity level for " + cmd + ": "
                + ActivityLevelManager.getActivityLevel(cmd));
        // Only an external request to a non-pre handler aborts the advertised asynchronous thread,
        // and only when another handler owns it.
        if (!preHandler && !intCall) {
            AsynchHandlerThread curAHT;
            curAHT = (AsynchHandlerThread) session
                    .getAdvertisedObject ("PRIMARY_AsynchHandlerThread");
            if (curAHT != null && curAHT.isAlive() && (curAHT.handler != this)) {
                curAHT.abort();
            }
        }

        session.setLastCommand(cmd);
        // if a system page is specified
        if (systemPage != null) {
            String cur = session.getCurrentServletPageName(1);
            if (cur == null || !cur.equals(systemPage))
                session.setCurrentHtmlPage(1, systemPage);
        }
        // Per-request output state is reset before dispatch so headers, content type and filtering
        // from the previous request do not carry over.
        httpHeaders = null;
        contentType = null;
        useFilters = filterDefault;
        // An incremental result vector belongs to the session, so it is dropped instead of cleared
        // to leave the session's copy intact.
        if (html instanceof IncrementalResultVector) {
            html = null;
        }

        // The same Vector is cleared rather than replaced when possible, because dispatchables
        // added by addDispatchable share this reference.
        if (html == null)
            html = new Vector();
        else
            html.removeAllElements();

        // Are there any dispatch sub-objects

        if (dispatchables != null) {
            // Yes. does command start with one of the objId's flagged for dispatch
            String CAP = cmd.toUpperCase();
            for (int i = 0; i < dispatchables.length; i++) {
                // The first registered prefix that matches wins, so registration order decides
                // between overlapping prefixes.
                if (CAP.startsWith(dispatchablePrefix[i])) {
                    // yes. watch as this is softly dispatched down the chain
                    dlh.writeLog(-1, dlt, "Dispatching to dispatchable Object ["
                            + dispatchablePrefix[i] + "]["
                            + dispatchables[i].getClass().getName() + "]");
                    /*
                     * once successfully dispatched, simply return the value obtained by
                     * calling the dispatched object with the parameters at hand
                     */
                    int rc = dispatchables[i].handleHttp(cmd, pnams, pvals);
                    // A dispatchable handler's next command is answered as this handler's own.
                    if (dispatchables[i] instanceof ALServletHandlerObj) {
                        ALServletHandlerObj d = (ALServletHandlerObj) dispatchables[i];
                        nextCommand = d.nextCommand;
                        nextParmNames = d.nextParmNames;
                        nextParmValues = d.nextParmValues;
                    }
                    return rc;
                }
            }
        }
        // the current command is the status check?

        if (checkStatusCommand != null
                && cmd.equalsIgnoreCase(checkStatusCommand)) {
            return checkStatus(pnams, pvals);
        }

        return handleHttp(cmd, pnams, pvals);
    }

    public abstract int handleHttp(String cmd, String pnams[],
            String pvals[][]) throws RemoteException;

    /**
     * Call under an unknown user name/password. Return true if this handler
     * needs to do the signon.
     */
    public boolean signon() throws RemoteException {
        return false;
    }

    /**
     * This utility routine allows you to get a particular command parameter set
     * one of the parameter names passed to your handler. It looks through pnams and
     * and used the index to find the corresponding pvals elements.
     */
    public static String[] getParm(String key, String pnams[], String pvals[][]) {
        int i = 0;

        // Names are compared case-sensitively; null is returned when the key is absent.
        for (i = 0; i < pnams.length; i++) {
            if (pnams[i].equals(key)) {
                return pvals[i];
            }
        }
        return null;
    }

    /**
     * This utility routine allows you to get a particular command parameter by
     * name.
     */
    public static String getParmVal(String key, String pnams[], String pvals[][]) {
        int i = 0;

        for (i = 0; i < pnams.length; i++) {
            if (pnams[i].equals(key)) {
                // Only the first value of a multi-valued parameter is returned.
                return pvals[i][0];
            }
        }
        return null;
    }

    /**
     * Return the html to be rendered
     */
    public Vector getHTML() throws RemoteException {
        return html;
    }

    /**
     * Return any next command to issue after rendering
     */
    public String getNextCommand() throws RemoteException {

        return nextCommand;
    }

    /**
     * We want the next command for forwarding results to also have its its parms
     * sent with it this routine returns those names. They must match exactly
     * the pvals returned by this call. Always will want to setup
     * initNextParms.
     */
    public String[] getNextParmNames() throws RemoteException {
        return nextParmNames;
    }

    /**
     * We want the next command for forwarding results to also have its its parms
     * sent with it this routine returns those values. They must match exactly
     * the pnames returned by this call. Always will want to setup initNextParms.
     */
    public String[][] getNextParmValues() throws RemoteException {
        return nextParmValues;
    }

    /**
     * Can remove any information remnants of the last execute in order to
     * prepare for the next one.
     */
    public void clearNext() throws RemoteException {
        nextCommand = null;
        nextParmNames = null;
        nextParmValues = null;
    }

    protected void initNextParms() throws RemoteException {
        nextParmNames = new String[0];
        nextParmValues = new String[0][];
    }

    protected void initNextParms(String nam[], String vals[][]) {
        nextParmNames = nam;
        nextParmValues = vals;
    }

    protected void addNextParms(String pnam, String pval) {
        String pvala[] = { pval };

        addNextParms(pnam, pvala);
    }

    protected void addNextParms(String pnam, String pvals[]) {
        // initNextParms must have been called first; the arrays grow by one per call, copying the
        // old entries.
        String xnam[] = new String[nextParmNames.length + 1];
        String xval[][] = new String[nextParmNames.length + 1][];
        int i = 0;

        for (i = 0; i < nextParmNames.length; i++) {
            xnam[i] = nextParmNames[i];
            xval[i] = nextParmValues[i];
        }
        xnam[nextParmNames.length] = pnam;
        // Names and values stay index-aligned: the new value lands at the same index as the new
        // name.
        xval[nextParmValues.length] = pvals;

        nextParmNames = xnam;
        nextParmValues = xval;
    }

    /**
     * Return the command supported by this handler
     */
    public String[] getCommands() throws RemoteException {
        return new String[0];
    }

    /**
     * Return the anonymous commands supported by this handler
     */
    public String[] getAnonymousCommands() throws RemoteException {
        return new String[0];
    }

    /**
     * Return the command descriptions for this handler
     */
    public String[][] getCommandDescriptions() throws RemoteException {
        // Two rows of zero entries, keeping the two-row shape with no commands.
        return new String[2][0];
    }

    /**
     * Mark the session as signed on.
     */
    public int beginSession() {
        setSignOn(true);
        // 5 is returned as the handler status for a session start.
        return 5;
    }

    public void setSignOn(boolean val) {
        session.setSignedOn(val);
    }

    public boolean signedOn() throws RemoteException {
        return session.signedOn();
    }

    private String template;

    private Vector templateStart;

    private Vector templateEnd;

    public void setTemplate(String filename) {
        template = filename;
    }

    /**
     * When using a template this routine can retrieve returned html
     */
    public Vector getStartHTML() throws RemoteException {
        // If there is no template, just return nothing

        if (template == null)
            return null;
        // If thre is a template, it must be retrieved and parsed

        if (templateStart == null) {
            try {
                templateStart = new Vector();
                templateEnd = new Vector();

                // Retrive the defined template

                BufferedReader rdr = new BufferedReader(
                        new InputStreamReader(new FileInputStream(session
                                .getServletPageDirectory()
                                + "/"
                                + template)));
                // Parse the template into templateStart and templateEnd

                if (!HttpUIcontroller.parseForServletArea(rdr, templateStart,
                        templateEnd, true)) {
                    dlh.writeLog(-1, dlt, "Parse ServletArea for "
                            + session.getServletPageDirectory() + "/"
                            + template + " failed");
                    templateStart = null;
                    templateEnd = null;
                }
            } catch (IOException e) {
                dlh.reportException(dlt, e);
                templateStart = null;
                templateEnd = null;
            }
        }
        return templateStart;
    }

    /**
     * Retrieve trailing template html, if any was defined and used
     */
    public Vector getEndHTML() throws RemoteException {
        return templateEnd;
    }

    /**
     * Set the name of an existing file whose contents should be insterted as
     * the header and trailer to the current html
     */
    protected void setHeaderAndTrailer(String filename) {
        try {
            BufferedReader rdr = new BufferedReader(
                    new InputStreamReader(new FileInputStream(session
                            .getServletPageDirectory()
                            + "/"
                            + filename)));

            // Both parts are replaced together; on any failure both become null so
            // applyHeaderAndTrailer skips wrapping.
            headerHtml = new Vector();
            trailerHtml = new Vector();

            if (!HttpUIcontroller.parseForServletArea(rdr, headerHtml,
                    trailerHtml, true)) {
                dlh.writeLog(-1, dlt, "Parse ServletArea for "
                        + session.getServletPageDirectory() + "/" + filename
                        + " failed");
                headerHtml = null;
                trailerHtml = null;
            }
        } catch (IOException e) {
            dlh.reportException(dlt, e);
            headerHtml = null;
            trailerHtml = null;
        }
    }

    protected int applyHeaderAndTrailer(int orgret) {
        // If a new page was produced and a header and trailer have been
        // defined, wrap the html with them
        if (orgret == 1 && headerHtml != null) {

            // The body is copied aside so the header can be placed in front of it in the same
            // Vector.
            Vector tmp = (Vector) html.clone();
            html.removeAllElements();
            addVector(headerHtml);
            addVector(tmp);
            addVector(trailerHtml);
            return 2;
        }
        return orgret;
    }

    protected void addVector(Vector addV) {
        Enumeration eaddV = addV.elements();
        while (eaddV.hasMoreElements())
            html.addElement(eaddV.nextElement());
    }

    /**
     * Stuff the stream to be sent as a data stream
     */
    protected void setDataStream(InputStream os) {
        dataStream = os;
    }

    /**
     * Read a chunk of the data stream
     */
    public byte[] readDataStream() throws RemoteException {
        int sendBytes;
        byte ndsb[];

        if (dsBuffer == null)
            dsBuffer = new byte[dsBufferSize];

        // dataStream must have been set first; there is no null check before toString.
        dlh.writeLog(-1, dlt, "readDataStream() " + dataStream.toString());
        try {
            sendBytes = dataStream.read(dsBuffer);
            // Zero or end-of-stream (-1) both return null, which marks the end of the data to the
            // caller.
            if (sendBytes < 1)
                return null;

            dlh.writeLog(-1, dlt, "Sending " + sendBytes + " via data stream");
            // if read completely filled the buffer then the buffer is ready to go
            if (sendBytes == dsBufferSize)
                return dsBuffer;
            // the read has not used the complete allocated buffer;
            // readjust it down so that we don't send more data than we have
            ndsb = new byte[sendBytes];
            for (int i = 0; i < sendBytes; i++) {
                ndsb[i] = dsBuffer[i];
            }
            return ndsb;
        } catch (IOException e) {
            dlh.reportException(dlt, e);
            return null;
        }
    }

    /**
     * Close terminates the datastream being sent. By default it does so without
     * an exception being thrown.
     */
    public void closeDataStream() throws RemoteException {
        try {
            // The field is cleared only when close succeeds; after a failed close the old stream
            // stays set.
            dataStream.close();
            dataStream = null;
        } catch (Throwable th) {
            dlh.reportException(dlt, th);
        }
    }

    protected void addDispatchable(dispatchable ndsp, String prefix)
            throws RemoteException {
        dispatchable nds[];
        String ndp[];
        String pfx;

        // force the prefix to uppcase and append a '.' for processing consistency

        pfx = prefix.toUpperCase() + ".";

        // grow the registered lists by one, or create them if none are defined yet

        if (dispatchables != null) {
            nds = new dispatchable[dispatchables.length + 1];
            ndp = new String[dispatchables.length + 1];
            for (int i = 0; i < dispatchables.length; i++) {
                nds[i] = dispatchables[i];
                ndp[i] = dispatchablePrefix[i];
            }
            dispatchables = nds;
            dispatchablePrefix = ndp;
        } else {
            dispatchables = new dispatchable[1];
            dispatchablePrefix = new String[1];
        }
        // append the dispatchable object to the registered list

        dispatchables[dispatchables.length - 1] = ndsp;
        dispatchablePrefix[dispatchables.length - 1] = pfx;

        // allow commands to interpret back to the parent

        if (ndsp instanceof ALServletHandlerObj) {
            // A dispatchable handler writes into the parent's html Vector, so its output appears
            // in the parent's response.
            if (html == null)
                html = new Vector();
            ((ALServletHandlerObj) ndsp).html = html;
        }
        // add the dispatchable comamnds to the parent handler's list

        String cmds[] = ndsp.getCommands();
        for (int i = 0; i < cmds.length; i++)
            addCommand(prefix + "." + cmds[i]);

        String acmds[] = ndsp.getAnonymousCommands();
        // Anonymous commands may be null, but getCommands must return a non-null array.
        if (acmds != null) {
            for (int i = 0; i < acmds.length; i++)
                addAnonymousCommand(prefix + "." + acmds[i]);
        }
        return;
    }

    protected void setContentType(String x) {
        contentType = x;
    }

    public String getContentType() throws RemoteException {
        if (contentType == null)
            return "text/html";
        // With no content type set for this request, HTML is assumed.
        return contentType;
    }

    protected void setHttpHeaders(String keys[], String values[]) {
        httpHeaders = new String[keys.length][2];

        // values must be at least as long as keys.
        for (int i = 0; i < keys.length; i++) {
            httpHeaders[i][0] = keys[i];
            httpHeaders[i][1] = values[i];
            dlh.writeLog(-1, dlt, "Setting HTTP Header Value:" + keys[i] + "="
                    + values[i]);
        }
    }

    public String[][] getHttpHeaders() throws RemoteException {
        if (httpHeaders != null)
            dlh.writeLog(-1, dlt, "Retriving HTTP Headers ("
                    + httpHeaders.length + ")");
        return httpHeaders;
    }

    public static String packUpParameters(String pnams[], String pvals[][]) {
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        for (int i = 0; i < pnams.length; i++) {
            // Each value of a multi-valued name becomes its own name=value pair; a name with an
            // empty value array emits nothing.
            for (int j = 0; j < pvals[i].length; j++) {
                // DELIM goes only between pairs, so names [a, b] with values [[1, 2], [3]] become
                // "a=1&a=2&b=3".
                if (first)
                    first = false;
                else
                    sb.append(DELIM);
                sb.append(pnams[i] + "=" + pvals[i][j]);
            }
        }
        return sb.toString();
    }

    public static Object[] extractParameters(String inp) {
        String[] pnams = new String[0];
        String[][] pvals = new String[0][0];
        int offs = 0;
        boolean last = false;
        for (;;) {
            // Parameters are split on DELIM; the final segment runs to the end of the input.
            int end = inp.indexOf(DELIM, offs);
            if (end == -1) {
                end = inp.length();
                last = true;
            }
            int eq = inp.indexOf('=', offs);
            // Segments with no '=' or an empty name (eq at offs) are skipped; an empty value after
            // '=' is kept as "".
            if (eq > offs && eq < end) {
                String pnam = inp.substring(offs, eq);
                String pval = inp.substring(eq + 1, end);
                int ptr = 0;
                for (; ptr < pnams.length; ptr++) {
                    // A repeated name adds to the existing value array instead of a new entry, so
                    // "a=1&a=2&b=3" gives names [a, b] and values [[1, 2], [3]].
                    if (pnams[ptr].equals(pnam))
                        break;
                }
                if (ptr == pnams.length) {
                    // add new name and array of one value
                    String npnams[] = new String[pnams.length + 1];
                    for (int k = 0; k < pnams.length; k++)
                        npnams[k] = pnams[k];
                    pnams = npnams;
                    pnams[ptr] = pnam;
                    String npvals[][] = new String[pvals.length + 1][];
                    for (int k = 0; k < pvals.length; k++)
                        npvals[k] = pvals[k];
                    pvals = npvals;
                    pvals[ptr] = new String[1];
                    pvals[ptr][0] = pval;
                } else {
                    // add value to existing array
                    String npv[] = new String[pvals[ptr].length + 1];
                    for (int k = 0; k < pvals[ptr].length; k++)
                        npv[k] = pvals[ptr][k];
                    npv[pvals[ptr].length] = pval;
                    pvals[ptr] = npv;
                }
            }
            if (last) {
                // Element 0 is the String[] of names and element 1 is the String[][] of values,
                // the same shape packUpParameters takes.
                Object[] retval = new Object[2];
                retval[0] = pnams;
                retval[1] = pvals;
                return retval;
            }
            offs = end + 1;
        }
    }

    private void addCommand(String newCmd) {
        try {
            session.addCommand(this, newCmd);
        } catch (RemoteException e) {
            dlh.reportException(dlt, e);
        }
    }

    private void addAnonymousCommand(String newCmd) {
        try {
            session.addAnonymousCommand(this, newCmd);
        } catch (RemoteException e) {
            dlh.reportException(dlt, e);
        }
    }

    /**
     * Return this object's ALsession field
     */
    public ALsession getSession() {
        return session;
    }

    protected int insertHtml(String filename) throws fpException {
        // stuff an existing html file into the returned html
        BufferedReader rdr = null;

        try {
            String fname = session.getServletPageDirectory() + "/" + filename;
            rdr = new BufferedReader(
                    new InputStreamReader(new FileInputStream(fname)));

            int stat = 0;

            // State 0 seeks "<BODY", 1 copies lines inside the body, 2 stops at "</BODY"; matching
            // is case-insensitive.
            while (stat != 2) {
                String line = rdr.readLine();
                // A file that ends before "</BODY" still returns 1 with whatever body lines were
                // collected.
                if (line == null)
                    return 1;

                String CAP = line.toUpperCase();

                if (stat == 0) {
                    // not in body......watch for start of body

                    int bodyStart = CAP.indexOf("<BODY");

                    if (bodyStart == -1)
                        continue; // keep seeking body start

                    // on (or after) body start....is there any data following the start

                    int close = CAP.indexOf(">", bodyStart);
                    // Text after the closing '>' of the body tag on the same line is kept; if
                    // there is no '>' the whole line is kept.
                    html.addElement(line.substring(close + 1));
                    stat = 1;
                } else {
                    // this file inside body seqment.  Watch for following terminator
                    // check for </body
                    int bodyEnd = CAP.indexOf("</BODY");
                    if (bodyEnd == -1) {
                        // after start inside body
                        html.addElement(line);
                        continue;
                    }
                    // terminator.....
                    stat = 2;
                    // Text before "</BODY" on its line is kept unless the tag starts the line.
                    if (bodyEnd != 0)
                        html.addElement(line.substring(0, bodyEnd));
                }
            }
            return 1;
        } catch (Exception e) {
            dlh.reportException(dlt, e);
            // Any failure, including a missing file, is logged and rethrown as fpException.
            throw new fpException(this, "insertHTML", e.toString());
        } finally {
            if (rdr != null) {
                try {
                    rdr.close();
                } catch (IOException e) {
                    dlh.reportException(dlt, e);
                }
            }
        }
    }

    public void debugParameters(String pnams[], String pvals[][]) {
        for (int i = 0; i < pnams.length; i++) {
            StringBuffer sb = new StringBuffer();
            sb.append("Debug Parameters : " + i + " " + pnams[i] + " ");
            for (int j = 0; j < pvals[i].length; j++)
                sb.append("[" + pvals[i][j] + "]");
            dlh.writeLog(-1, dlt, sb.toString());
        }
    }

    protected void htmlComment(String cmt) {
        htmlComment(cmt, html);
    }

    protected void htmlComment(String cmt, Vector htm) {
        htm.addElement("<!--   " + cmt + "    -->");
    }

    /**
     * If a command should be invoked as part of the work to be performed by a
     * command the dispatchCommand method can be used to leverage work by
     * invoking a new command with the current parameters. It returns the
     * execution status returned from the dispatched command.
     */
    protected HandlerResult dispatchCommand(String cmd, String pnams[],
            String pvals[][]) throws RemoteException {
        HandlerResult hr;
        // Asynchronous processing is turned off for the nested command and restored after, so it
        // runs inline and its result is available here.
        boolean oldAsynchSetting = session.isAllowAsyncProcessing();

        if (oldAsynchSetting)
            session.setAllowAsyncProcessing(false); // turn off if on

        // If this call throws, the asynchronous setting is not restored.
        hr = session.dispatchCommand(cmd, pnams, pvals);
        dlh.writeLog(REQUESTFLOW, dlt, " Result from dispatched command [" + cmd
                + "] value=" + hr.getReturnValue());

        if (oldAsynchSetting)
            session.setAllowAsyncProcessing(true); //turn it back on if it was

        return hr;
    }

    /**
     * Assign the shared DebugLogHandle. This is used to control the contribution
     * to the DebugLog from this handler.
     */

    public void setDebugLogHandle(DebugLogHandle dlh) {
        this.dlh = dlh;
    }

    /**
     * Assign the private contribution token. This is used to control the
     * contribution to the DebugLog from this handler.
     */

    public void setDebugLogToken(DebugLogToken dlt) {
        this.dlt = dlt;
    }

    /**
     * DebugLoggable implementation. This returns the names of the DebugLog
     * events this object might use to contribute to it.
     */

    public String[] getDebugLogEventNames() {
        return dlEvents;
    }

    private static final String dlEvents[] = { "Request-Flow" };

    private static final int REQUESTFLOW = 0;

    protected DebugLogHandle dlh;

    protected DebugLogToken dlt;

    /**
     * @return Returns the headerHtml.
     */
    public Vector getHeaderHtml() {
        return headerHtml;
    }

    /**
     * @return Returns the trailerHtml.
     */
    public Vector getTrailerHtml() {
        return trailerHtml;
    }

    /**
     * Does the object apply filters on return as the default.
     */
    public boolean isFilterDefault() {
        return filterDefault;
    }

    /**
     * @param filterDefault The filterDefault to set.
     */
    public void setFilterDefault(boolean filterDefault) {
        this.filterDefault = filterDefault;
    }

    /**
     * Does the object apply filters on the current return.
     */
    public boolean getUseFilters() throws RemoteException {
        return useFilters;
    }

    public void setUseFilters(boolean useFilters) {
        this.useFilters = useFilters;
    }

    /**
     * if the page should be considered a system page the helper property for
     * setting this is stored here
     */
    public String getSystemPage() {
        return systemPage;
    }

    /**
     * if the page should be considered a system page the helper property for
     * setting this can be used here
     */
    public void setSystemPage(String string) {
        systemPage = string;
    }

    /**
     * @return Returns the dispatchHandler.
     */
    public boolean isDispatchHandler() {
        return dispatchHandler;
    }

    /**
     * Mark this object as a dispatchHandler.
     * 
     * @param dispatchHandler The dispatchHandler to set.
     */
    protected void setDispatchHandler(boolean dispatchHandler) {
        this.dispatchHandler = dispatchHandler;
    }

    protected int runAsynchProcedure(String methodName, String finMethod,
            String[] pnams, String[][] pvals) throws RemoteException {

        // if first
        if (asynchMethodParamType == null) {
            // The parameter types are built once and shared by all handlers: a String[] and a
            // String[][], which every asynchronous method must accept.
            String[] emptyNames = {};
            String[][] emptyVals = {{}};

            asynchMethodParamType = new Class[]{emptyNames.getClass(),
                    emptyVals.getClass()};
        }
        Method runMeth = getMethod(methodName);

        asynchResultMethod = getMethod(finMethod);

        try {
            // Without asynchronous processing the work method runs inline and the finish method is
            // called with empty parameters for the result.
            if (!session.isAllowAsyncProcessing()) {
                // must run synchronously
                Object args[] = {pnams, pvals};     // execute once

                runMeth.invoke(this, args);
                // go into check step
                args = new Object[]{new String[0], new String[0][0]};
                // The finish method must return an Integer.
                return ((Integer) asynchResultMethod.invoke(this, args))
                        .intValue();
            }
        } catch (Throwable th) {
            dlh.reportException(dlt, th);
            throw new RemoteException(th.toString());
        }
        // The status command is registered once per handler as "<simple class name>.checkstatus",
        // e.g. "MyHandler.checkstatus".
        if (!addedCheckStatus) {
            String className = getClass().getName();
            int dot = className.lastIndexOf('.');

            checkStatusCommand = className.substring(dot + 1) + ".checkstatus";
            // register the status check command with the session

            session.addCommand(this, checkStatusCommand);
            addedCheckStatus = true;
        }
        myAHT = new AsynchHandlerThread(this, runMeth, pnams, pvals);

        AsynchHandlerThread curAHT;
        // abort any running thread and have the new one wait for it
        curAHT = (AsynchHandlerThread) session
                .getAdvertisedObject ("PRIMARY_AsynchHandlerThread");
        // A still-running thread is aborted and the new one is told to wait for it, so two workers
        // never overlap.
        if (curAHT != null && curAHT.isAlive()) {
            myAHT.setWaitFor(curAHT);
            curAHT.abort();
        }
        // The new thread is advertised before starting, so a later request can find and abort it.
        session.advertiseObject("PRIMARY_AsynchHandlerThread", myAHT);

        myAHT.start();

        // The first response is always the in-progress page, since completion is not checked here.
        return checkStatus(false, pnams, pvals);
    }

    private Method getMethod(String name) throws RemoteException {
        try {
            return this.getClass().getMethod(name, asynchMethodParamType);
        } catch (Exception e) {
            dlh.reportException(dlt, e);
            throw new RemoteException(e.toString());
        }
    }

    protected int checkStatus(String[] pnams, String[][] pvals)
            throws RemoteException {
        return checkStatus(true, pnams, pvals);
    }

    protected int checkStatus(boolean checkForComplete, String[] pnams,
            String[][] pvals) throws RemoteException {
        // The finish method runs only once the worker thread has ended; until then the progress
        // page is rendered.
        if (checkForComplete && (myAHT == null || !myAHT.isAlive())) {
            Object args[] = {pnams, pvals};

            try {
                // The request parameters are passed on, unlike the empty arrays used on the
                // synchronous path.
                return ((Integer) asynchResultMethod.invoke(this, args))
                        .intValue();
            } catch (Exception e) {
                dlh.reportException(dlt, e);
                throw new RemoteException(e.toString());
            }
        }
        return checkStatusImpl(pnams, pvals);
    }

    /**
     * Render the page shown while the asynchronous process is still running.
     */
    protected int checkStatusImpl(String[] pnams, String[][] pvals) {
        html.addElement("<h3>Processing......</h3>");
        addRefresh();
        return 1;
    }

    /**
     * For use within the executing subtask. Will throw
     * AsyncHandlerThreadAbortedException is the master considers this process to
     * be abandoned
     * 
     * @throws AsyncHandlerThreadAbortedException
     */
    protected void checkAbort() throws AsyncHandlerThreadAbortedException {
        // With no worker started, this never throws.
        if (myAHT != null)
            myAHT.checkAbort();
    }

    /**
     * Add a status link and a script that reloads the status check after
     * refreshTime seconds.
     */
    protected void addRefresh() {
        // The link and the script both reload checkStatusCommand, which runAsynchProcedure must
        // have set.
        html.addElement("<a href=\""
                + session.getURL()+"?command="+checkStatusCommand+"\">"
                + refreshMessage + "</a>");
        html.addElement ("<script>");
        html.addElement("  function reloadStatus() {");
        // refreshTime is in seconds; the default 10 gives a 10000 ms delay.
        html.addElement("        window.setTimeout('reload()'," + (1000 * refreshTime) + ");");
        html.addElement("\t}");
        html.addElement("");
        html.addElement("  function reload() {");
        html.addElement("        window.location = \""+
       		 session.getURL()+"?command="+checkStatusCommand+"\";");
        html.addElement("\t}");
        html.addElement("");

        html.addElement("reloadStatus();");
        html.addElement("</script>");

    }

    protected void abortAsyncProcess() {
    }

    /**
     * @param ph
     * @throws java.rmi.RemoteException
     */
    public void setPreHandler(boolean ph) throws RemoteException {
        preHandler = ph;

    }

    public boolean getNoCache() throws RemoteException {
        return noCache;
    }

    public void setNoCache(boolean noCache) {
        this.noCache = noCache;
    }

    public void prepareIncrementalPageWithVectorResult()
            throws RemoteException {
        html = session.getIncrementalPageWithVectorVector();
    }

    /**
     * @see com.galnozo.fpjava.DebugLogContributor#getDebugLogHandle()
     */
    public DebugLogHandle getDebugLogHandle() {
        return dlh;
    }
    private String refreshMessage = "Check Status (auto-refresh in 10 Sec)";
    private int refreshTime = 10;

    public String getRefreshMessage() {
        return refreshMessage;
    }

    public void setRefreshMessage(String refreshMessage) {
        this.refreshMessage = refreshMessage;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    /**
     * The input lines are wrapped in a span whose id is the rewrite command, so the loaded scripts
     * can find and replace it.
     */
    public Vector makeAjaxRewriteSpan(Vector inHtml, String rewriteCommand) {
        // load the scripts the rewrite needs
    	session.insertJavaScriptFile("cat2/js/rewrite.js");
    	session.insertJavaScriptFile("cat2/js/bsn.DOM.js");
    	session.insertJavaScriptFile("cat2/js/bsn.Ajax.js");
        Vector retval = new Vector();

        // seed with Ajax span,
        retval.addElement ("<span id=\""+ rewriteCommand+ "\">");
        // adding Html as provided
        retval.addAll (inHtml);
        // finish up...
        retval.addElement ("</span>");
        return retval;
    }

    public void setupPdfStream(byte[] data, String filename) {
        setupStream("application/pdf", data, filename);
    }
    public void setupPdfStream(final InputStream iStream, final long dataLength, final String filename) {
        setupStream("application/pdf",iStream, dataLength,filename);
    }
    public void setupPdfStream(InputStream iStream, long dataLength, String filename, int disposition) {
        setupStream("application/pdf",iStream, dataLength,filename,disposition);
    }
    public void setupDocxStream(byte[] data, String filename) {
        setupStream("application/vnd.openxmlformats-officedocument.wordprocessingml.document", data, filename);
    }
    public void setupDocxStream(final InputStream iStream, final long dataLength, final String filename) {
        setupStream("application/vnd.openxmlformats-officedocument.wordprocessingml.document",iStream, dataLength,filename);
    }
    public void setupMsWordStream(byte[] data, String filename) {
        setupStream("application/msword", data, filename);
    }
    public void setupMsWordstream(final InputStream iStream, final long dataLength, final String filename) {
        setupStream("application/msword",iStream, dataLength,filename);
    }

    public void setupMsExcelStream(byte[] data, String filename) {
        setupStream("application/vnd.ms-excel", data, filename);
    }
    public void setupMsExcelStream(final InputStream iStream, final long dataLength, final String filename) {
        setupStream("application/vnd.ms-excel",iStream, dataLength,filename);
    }

    public void setupTiffStream(byte[] data, String filename) {
        setupStream("image/tiff", data, filename);
    }
    public void setupTiffStream(final InputStream iStream, final long dataLength, final String filename) {
        setupStream("image/tiff",iStream, dataLength,filename);
    }

    public void setupCsvStream(byte[] data, String filename) {
        setupStream("text/csv", data, filename);
    }
    public void setupCsvStream(final InputStream iStream, final long dataLength, final String filename) {
        setupStream("text/csv",iStream, dataLength,filename);
    }
    public void setupCsvStream(final InputStream iStream, final long dataLength, final String filename, int disposition) {
        setupStream("text/csv",iStream, dataLength,filename,disposition);
    }

    public void setupOctetStream(byte[] data, String filename) {
        setupStream("application/octet-stream", data, filename);
    }

    public void setupOctetStream(final InputStream iStream, final long dataLength, final String filename) {
        setupStream("application/octet-stream", iStream, dataLength, filename);
    }

    public void setupOctetStream(InputStream iStream, long dataLength, String filename, int disposition) {
        setupStream("application/octet-stream", iStream, dataLength, filename, disposition);
    }

    public void setupStream(String contentType, byte[] data, String filename) {
        // The byte array's own length is used, so an empty array yields no content-length header.
        setupStream(contentType, new ByteArrayInputStream(data), data.length,
                filename);
    }

    public void setupStream(String contentType, final InputStream iStream, final long dataLength, final String filename) {
        setupStream(contentType, iStream, dataLength, filename, DISPOSITION_UNSPEC);
    }

    public void setupStream(String contentType, final InputStream iStream, final long dataLength, final String filename, int disposition) {
        setDataStream(iStream);
        String keys[] = null;
        String values[] = null;

        String dispositionStr = "";
        // DISPOSITION_ATTACHMENT and DISPOSITION_UNSPEC are both 0, so the default four-argument
        // overloads also produce "attachment;", and no value leaves the disposition prefix empty.
        switch (disposition) {
            case DISPOSITION_INLINE:
                dispositionStr = "inline;";
                break;
            case DISPOSITION_ATTACHMENT:
                dispositionStr = "attachment;";
                break;
        }
        // A length of zero or less omits content-length and sends only content-disposition, so a
        // caller passing 0 for an unknown length still gets a filename header.
        if (dataLength > 0) {
            keys = new String[]{"content-length", "content-disposition"};
            // The length is turned into a decimal string, e.g. 2048 becomes "2048".
            values = new String[]{"" + dataLength,
                    dispositionStr + "filename=\"" + filename + "\""};
        } else {
            keys = new String[]{"content-disposition"};
            values = new String[]{dispositionStr + "filename=\"" + filename
                        + "\""};
        }
        setContentType(contentType);
        setHttpHeaders(keys, values);
    }

    public static String convertVectorToString(Vector vect) {
        StringBuffer sb = new StringBuffer();
        Iterator it = vect.iterator();
        boolean first = true;
        while(it.hasNext()) {
            // Lines are joined with "\n" and no trailing newline; an empty Vector gives "".
            if (!first) sb.append("\n");
            Object o = it.next();
            if (o instanceof Renderable) {
                sb.append(((Renderable) o).toHtml());
            } else {
                // Elements must be Strings or Renderable; anything else throws ClassCastException.
                sb.append((String) o);
            }
            first = false;
        }
        return sb.toString();
    }
    
    private String[] additionalPayloadFileNames;
    
    /** this can be overridden in derived classes. The list will be returned when 'getAdditionalPayloadFileNames' is queried via RMI */
    public String[] getAdditionalPayloadFileNames() throws RemoteException {
        return additionalPayloadFileNames;
    }
    

    public void setAdditionalPayloadFileNames(String[] additionalPayloadFileNames) {
        this.additionalPayloadFileNames = additionalPayloadFileNames;
    }

    /**this can be overridden in derived classes. Used to set the result stream to this additional payload data by index  */
    public void setStreamToAdditionalPayload(int index) throws RemoteException {
        try {
            // The index must be within the names set through setAdditionalPayloadFileNames.
            setDataStream(new FileInputStream(additionalPayloadFileNames[index]));
        } catch(IOException ioe) {
            dlh.reportException(dlt, ioe);
            throw new RemoteException(ioe.toString());
        }
    }

    public boolean isLastRequestWasSSL() {
        return lastRequestWasSSL;
    }
}
