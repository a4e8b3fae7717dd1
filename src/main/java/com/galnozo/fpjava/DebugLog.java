/*
 * Keeps named, file-backed debug logs for a web UI and renders them back as HTML or CSV.
 * getDebugLog finds or creates a log by name; the constructor loads per-class switch settings from
 * an XML ".settings" file, rotates older log files and opens a fresh ".dl" file, and writes go to
 * stdout when the UI servlet is not active. getToken builds a tree of contributor class tokens
 * along each contributor's superclass chain, and writeLog appends entries that are rolled over
 * once the file grows past a size limit. Reading methods scan a log file from start to end, count
 * entries by event type and keep the last N entries that pass the filters. saveSettings writes the
 * global and per-class switches back to the settings file.
 */
package com.galnozo.fpjava;

import com.galnozo.fpjava.ui.web.UIservlet;
import com.galnozo.fpjava.ui.web.fpServletHandler;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;

public class DebugLog {

    /**
     * Column indexes into the filters array, and the N in the "limitN=" query parameters built by
     * addHtmlSeg.
     */
    static final int CLASSNAME = 0;
    static final int HANDLENUMBER = 1;
    static final int OWNERCLASS = 2;
    static final int EVENTTYPE = 3;

    /**
     * Switch values run from -1 to 2, so value + 1 is the index of its label in SWITCH_NAMES; for
     * example SWITCH_LOG (1) maps to "LOG".
     */
    public static final int SWITCH_NA = -1;
    public static final int SWITCH_NONE = 0;
    public static final int SWITCH_LOG = 1;
    public static final int SWITCH_LOG_AND_DISPLAY = 2;


    /**
     * Longest message, in characters, that writeLog stores unchanged; longer ones are cut to this
     * length.
     */
    public static final int MAX_ENTRY_SIZE = 4000;

    /**
     * Labels stored as text in the settings XML and matched back to switch values when parsing;
     * the order must follow the SWITCH_ constants.
     */
    public static final String[] SWITCH_NAMES = {
            "N/A",
            "NONE",
            "LOG",
            "LOG/DISP",};

    /**
     * Equals the number of entries in filterNames.
     */
    private static final int filterMax = 5;

    private static final String[] filterNames = {
            "Class Name",
            "Handle Number",
            "Thread",
            "Event Type",
            "Owner Class Name",};

    /**
     * Every log created so far, keyed by log name; the constructor adds each new instance, and the
     * static lookups read it.
     */
    private static HashMap      registeredLogs = new HashMap();

    // instance properties
    private HashMap contributors;
    private OutputStream out;
    private String logName;
    private String fileName;
    private String rootName;
    /**
     * Slot i is set by rollFiles when a file was moved to "<root>.i"; the dates array holds that
     * file's modification time.
     */
    private boolean[] availibleOldLogs = new boolean[0];
    private Date[] availibleOldLogDates = new Date[0];
    /**
     * Saved standard switches keyed by contributor class name, filled from the settings file.
     */
    private HashMap<String,int[]> standardEventSwitchesByClass;
    private int[] defaultStandardEventSwitches;
    private int[] globalStandardEventSwitches;
    /**
     * Per-class custom switches: class name mapped to a TreeMap of event name to Integer switch
     * value.
     */
    private HashMap    customEventSwitchesByClass;
    private TreeMap    globalCustomEventSwitches;

    /**
     * One formatter shared by every log, used for entry timestamps in the HTML view.
     */
    static final SimpleDateFormat DEFAULT_DFMT = new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS");

    private SimpleDateFormat           dFmt = DEFAULT_DFMT;
    private TreeMap                    topLevelContribs;
    private Element                    CurrentSettings;
    private ProfileProcessor           profileProcessor;
    private Profiler                   profiler;

    private boolean UIservletRunning = false;
    private static boolean forceUIservletFunctionality = false;

    /**
     * Both limits can be replaced by attributes in the settings file before the first roll
     * happens.
     */
    private int maxFilesToKeep = 5;		//Number of rolled log files to keep
    private int autoRollFileSize = 10 * 1024 * 1024;	// Auto roll files when this size is reached

    /**
     * baseName only forms file paths; name is the key the log is registered under.
     */
    private DebugLog(final String baseName, final String name) throws fpException {
        // In servlet mode every file lives under the servlet root: "<root><base>.dl" is the live
        // log, and rolled copies are "<root><base>.0", ".1" and so on.
        if( UIservlet.isInitiated() || forceUIservletFunctionality ) {
            UIservletRunning = true;
	        rollName = UIservlet.getServletRoot() + baseName;
            fileName = UIservlet.getServletRoot() + baseName + ".dl";
            actualFile = new File(fileName);
            rootName = UIservlet.getServletRoot() + baseName;
            // Settings must be loaded before rolling, because maxFilesToKeep from the file decides
            // how many old logs rollFiles keeps.
            loadSavedSettings();
            rollFiles();
            // The old .dl was already renamed to .0 by rollFiles, so this opens an empty file; a
            // failure is printed and rethrown as fpException.
            try { out = new FileOutputStream(actualFile); }
            catch(IOException ioe) { ioe.printStackTrace();ioe.printStackTrace(System.out);throw new fpException(this, "contructor", ioe.toString());}
        }

        // The DebugLogContributor class is looked up once and shared, so getToken can test which
        // superclasses are themselves contributors.
        if (dlcClass == null) {
            try { dlcClass = Class.forName("com.galnozo.fpjava.DebugLogContributor");
            } catch (Exception ex) {ex.printStackTrace();}
        }

        logName = name;
        // Registering here makes later getDebugLog calls with the same name return this instance.
        registeredLogs.put(name, this);

        if( UIservletRunning ) {
            fpServletHandler.initializeStatusAgent("com.galnozo.fpjava.ui.web.DebugLogStatusAgent");
        }
    }

    private static Class dlcClass = null;


    /**
     * Closes the current stream, shifts the files down one slot and reopens an empty .dl; it is
     * called from writeLog while that method holds the lock on the old stream.
     */
    private synchronized void autoRoll() throws java.io.IOException {
        out.close();
        rollFiles();
        out = new FileOutputStream(actualFile);
    }

    /**
     * Only logname is used for lookup; key is used as the base file name only when no log with
     * that name exists yet.
     */
    public static DebugLog getDebugLog(final String key, final String logname) throws fpException {
        DebugLog retval = null;
        retval = (DebugLog) registeredLogs.get(logname);
        if (retval != null) return retval;

        return new DebugLog(key, logname);
    }

    /**
     * Returns a token for one contributor and one handle, creating class tokens on first use so
     * the contributor hierarchy can be listed and configured.
     */
    public DebugLogToken getToken(final DebugLogContributor dlc, final DebugLogHandle dlh) {
        if (contributors == null) contributors = new HashMap();

        String key = dlc.getClass().getName();
        DebugLogClassToken dlct = (DebugLogClassToken) contributors.get(key);
        // A token flagged as created for a parent class was made while walking up from a subclass;
        // the contributor's own token replaces it here.
        if ((dlct == null) || (dlct.isCreatedForParentClass())) {
            dlct = new DebugLogClassToken(dlc, this);
            contributors.put(key, dlct);

            if (topLevelContribs == null) topLevelContribs = new TreeMap();

            Class curClass = dlc.getClass();
            DebugLogClassToken curDlct = dlct;

            Class parClass = null;
            boolean treeFound = false;
            // Walks up superclasses while they are still contributors. Example: C extends B
            // extends A, none registered; C's token becomes a child of a new token for B, B's of a
            // new one for A, and the walk stops at A's superclass if that is not a contributor.
            while ((parClass = curClass.getSuperclass()) != null) {
                if (!dlcClass.isAssignableFrom(parClass)) break;
                curClass = parClass;
                DebugLogClassToken oldDlct = curDlct;
                // Reaching a class that already has a token joins this branch to an existing tree,
                // so no new top-level entry is needed.
                curDlct = (DebugLogClassToken) contributors.get(curClass.getName());
                if (curDlct != null) {
                    curDlct.addChild(oldDlct);
                    treeFound = true;
                    break;
                } else {

                    curDlct = new DebugLogClassToken(curClass, this);
                    contributors.put(curClass.getName(), curDlct);
                    curDlct.addChild(oldDlct);
                }
            }

            // When the walk never met an existing token, the highest contributor class reached
            // becomes a root in topLevelContribs, added only once per class name.
            if (!treeFound) {
                if (topLevelContribs.get(curClass.getName()) == null) {
                    topLevelContribs.put(curClass.getName(), curDlct);
                }
            }
        }
        return new DebugLogToken(dlct, dlh);
    }

    /**
     * One string per registered log: its name, a space, then its file name (null when the log is
     * not in servlet mode).
     */
    public static String[] getLogInfo() {
        Iterator logIterator = registeredLogs.values().iterator();
        String[] retval = new String[registeredLogs.size()];
        for (int i = 0; i < retval.length; i++) {
            DebugLog dl = (DebugLog) logIterator.next();
            retval[i] = dl.getLogName() + " " + dl.getFileName();
        }

        return retval;
    }

    public static String[] getKeys() {
        Iterator keyIterator = registeredLogs.keySet().iterator();
        String[] retval = new String[registeredLogs.size()];
        for (int i = 0; i < retval.length; i++) {
            retval[i] = (String) keyIterator.next();
        }

        return retval;
    }

    public static DebugLog getDebugLog(final String key) {
        return (DebugLog) registeredLogs.get(key);
    }

    public String getLogName() {return logName;}

    /**
     * Streams every entry of the chosen file as CSV, with null meaning the live ".dl" file; end of
     * file stops the loop quietly, and other errors are printed, not thrown.
     */
    public void downloadCSV(OutputStream os, String suffix) {
        if( suffix == null ) suffix = "dl";
        try {
            DataBuffer buffer = new DataBuffer(new FileInputStream(logFileForSuffix(suffix)));
            DebugLogEntry dle = null;
            while ((dle = DebugLogEntry.readFromInputStream(buffer)) != null) {
                os.write(dle.toCSV().getBytes());
            }
        } catch (EOFException eof) {}
        catch (Exception ex) {ex.printStackTrace();}
    }

    /**
     * Element 0 holds the header (file details, per-type counts, date-difference script and the
     * opening "details" block), and elements 1..n hold one formatted entry each, oldest first.
     */
    public String[] getLastEntriesHtml(int lines, String sQueryString, String[] filters, String suffix) {
        if( suffix == null ) suffix = "dl";
        DebugLogData dld = getLastEntriesRaw(lines, filters, suffix);
        if( dld == null ) return new String[] { "Debug Log : " + logName + " - log file could not be read<br>" };
        String[] retval = new String[dld.entries.length + 1];
        String suffixNote = "";
        if( !suffix.equals( "dl" )) suffixNote = " Old Log #"+suffix;
        String types = "";
        String currentUrl = sQueryString;
        int pos = 0; int end;
        System.out.println("Start["+currentUrl+"]");
        // Removes every "limit3=..." parameter so each type link adds a single event-type filter;
        // "a=1&limit3=Debug&b=2" becomes "a=1&b=2", and a trailing "&limit3=Debug" becomes a
        // trailing "&".
        while( (pos = currentUrl.indexOf("limit3=")) != -1 ) {
            end = currentUrl.indexOf("&",pos);
            if( end == -1 ) currentUrl = currentUrl.substring(0,pos);
            else currentUrl = currentUrl.substring(0,pos)+currentUrl.substring(end+1);
            System.out.println("Intermediate ["+currentUrl+"]");
        }
        System.out.println("End["+currentUrl+"]");
        // Type counts cover every entry in the file, not only those that passed the filters.
        Set<String> keys = dld.types.keySet();
        for( String key : keys ) {
            DebugDataType ddt = dld.types.get(key);
            String[] formats = this.getFormaters(key);
            String linkClass = formats[2];
            types += addHtmlSeg(currentUrl, ddt.type, null, 3, linkClass, false)+" "+ddt.count+" Entries Found <br/>";
        }
        // lastModified and length are read from the file now, so they may have moved on since the
        // scan.
        retval[0] = "Debug Log : " + logName + suffixNote + "<br>" +
            "File name : " + dld.logFile.getAbsolutePath() + "<br>" +
            "File Last Changed : " + new Date(dld.logFile.lastModified()).toString() + "<br>";
        if( dld.earliestEntry != null ) retval[0] += "Earliest Entry : " + dld.earliestEntry.toString() + "<br>";
        if( dld.lastEntry != null ) retval[0] += "Last Entry : " + dld.lastEntry.toString() + "<br>";

        retval[0] += "File Size : " + dld.logFile.length() + "<br>" +
            "Total Entries : " + dld.totalEntries + "<br>" +
            "Selected Entries: "+ dld.selectedEntries + "<br>" +
            "Displayed Entries: "+ dld.displayedEntries + "<br>" +
            "<hr>" + types + "<hr>\n" +
            "<form name=\"DateDiffForm\">\n" +
            "<input type=\"hidden\" name=\"dateInt1\">\n" +
            "<input type=\"hidden\" name=\"dateInt2\">\n" +
            "<input type=\"hidden\" name=\"dateDsp1\">\n" +
            "<input type=\"hidden\" name=\"dateDsp2\">\n" +
            "</form> \n " +
            "<script language=\"javascript\">\n" +
            "function DateDiff(ival,dval) {\n" +
            "   if (document.DateDiffForm.dateInt1.value == '') { \n" +
            "       document.DateDiffForm.dateInt1.value = ival;\n" +
            "       document.DateDiffForm.dateDsp1.value = dval;\n" +
            "       return;\n" +
            "   }\n" +
            "   document.DateDiffForm.dateInt2.value = document.DateDiffForm.dateInt1.value;\n" +
            "   document.DateDiffForm.dateDsp2.value = document.DateDiffForm.dateDsp1.value;\n" +
            "   document.DateDiffForm.dateInt1.value = ival;\n" +
            "   document.DateDiffForm.dateDsp1.value = dval;\n" +
            "\tvar x1 = new Number(document.DateDiffForm.dateInt1.value);\n" +
            "\tvar x2 = new Number(document.DateDiffForm.dateInt2.value);\n" +
            "   var diff = x1 - x2;\n" +
            "   if (diff < 0) diff = diff * -1;\n" +
            "   var min = Math.floor(diff / 60000);\n" +
            "   diff = diff % 60000;\n" +
            "   var sec = Math.floor(diff / 1000);\n" +
            "   var milli = diff % 1000;\n" +
            "  alert('Time Difference\\n' + " +
            "document.DateDiffForm.dateDsp1.value + '\\n' + " +
            "document.DateDiffForm.dateDsp2.value + '\\n' + " +
            "'Minutes : ' + min + '\\n' + " +
            "'Seconds : ' + sec + '\\n' + " +
            "'mSec    : ' + milli + '\\n');\n " +
            "}\n" +
            "$(() => { if ($('details').length <= 2) $('details').attr('open', 'y'); });" +
            "</script>\n" +
            "<button onclick=\"$('details').attr('open', 'y')\">Expand All</button>" +
            "<button onclick=\"$('details').removeAttr('open')\">Collapse All</button>" +
            "<details><summary>Misc log entries</summary>";
        // Entries go in at i+1 because slot 0 is the header.
        for (int i = 0; i < dld.entries.length; i++) {
            retval[i+1] = formatHtml(dld.entries[i], sQueryString, filters);
        }

        return retval;
    }

    /**
     * Reads the whole file once, counting all entries and types, and keeps only the last `lines`
     * selected entries in a ring buffer; returns null when the file can't be opened or reading
     * fails.
     */
    private DebugLogData getLastEntriesRaw(int lines, String[] filters, String suffix) {
        // Ring buffer of size `lines`; ptr is the next slot to fill, and looped records that older
        // entries were overwritten.
        DebugLogEntry[] intermediate = new DebugLogEntry[lines];
        boolean looped = false;
        int ptr = 0;
        DebugLogData retval = new DebugLogData();
        try {
            retval.logFile = logFileForSuffix(suffix);
            DataBuffer buffer = new DataBuffer(new FileInputStream(retval.logFile));
            DebugLogEntry dleLast = null;
            try {
                DebugLogEntry dle = null;
                while ((dle = DebugLogEntry.readFromInputStream(buffer)) != null) {
                    if( retval.earliestEntry == null ) retval.earliestEntry = dle.getStamp();
                    dleLast = dle;
                    retval.totalEntries++;
                    // count the entries by type
                    String key = dle.getEventName();
                    DebugDataType dataType = retval.types.get(key);
                    if( dataType == null ) {
                        dataType = new DebugDataType(key);
                        retval.types.put(key, dataType);
                    }
                    dataType.count++;

                    // Filtered-out entries still count toward totals and type counts above, but
                    // not toward selectedEntries.
                    if (!dle.checkFilters(filters)) continue;
                    if (!checkDisplay(dle)) continue;

                    retval.selectedEntries++;
                    intermediate[ptr] = dle;
                    ptr++;
                    // Wraps to slot 0 so the newest entries overwrite the oldest; with lines = 3
                    // and five selected entries e1..e5, the buffer ends as [e4, e5, e3] with ptr =
                    // 2.
                    if (ptr == intermediate.length) {
                        looped = true;
                        ptr = 0;
                    }
                }
            } catch (EOFException eof) {}
            buffer.close();
            if( dleLast != null ) retval.lastEntry = dleLast.getStamp();

            // Fewer selected entries than `lines`: the first ptr slots are already in order, so
            // they are copied into an array of exactly that size.
            if (!looped) {
                retval.entries = new DebugLogEntry[ptr];
                for (int i = 0; i < ptr; i++) {
                    retval.entries[i] = intermediate[i];
                }
                retval.displayedEntries = retval.entries.length;
                return retval;
            }

            // The buffer wrapped exactly at its end, so slot 0 holds the oldest entry and the
            // array can be used as is.
            if (ptr == 0) {
                retval.entries = intermediate;
                retval.displayedEntries = retval.entries.length;
                return retval;
            }

            // Reads from ptr (the oldest kept entry) around to ptr - 1; in the example above this
            // gives e3, e4, e5.
            retval.entries = new DebugLogEntry[lines];
            for (int i = 0; i < lines; i++) {
                retval.entries[i] = intermediate[ptr];
                ptr++;
                if (ptr == lines) ptr = 0;
            }

            retval.displayedEntries = retval.entries.length;
            return retval;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Returns true for every entry, so selection rests on checkFilters alone.
     */
    private boolean checkDisplay(DebugLogEntry dle) {
        return true;
    }

    /**
     * Builds "<root>.<suffix>", for example "dl" for the live log or "2" for the third rolled
     * file, and resolves both paths to canonical form.
     */
    private File logFileForSuffix(String suffix) throws IOException {
        File base = new File(rootName).getCanonicalFile();
        File file = new File(rootName + "." + suffix).getCanonicalFile();
        // The resolved file must be in the same directory as the root file and its name must start
        // with the root name plus a dot; otherwise an IOException is thrown and the readers above
        // report the file as unreadable.
        if (!Objects.equals(file.getParentFile(), base.getParentFile())
                || !file.getName().startsWith(base.getName() + ".")) {
            throw new IOException("Invalid log suffix: " + suffix);
        }
        return file;
    }

    /**
     * Produces one HTML line: a timestamp anchor that feeds DateDiff, then class, handle, thread
     * hash and event name segments, then the escaped message text.
     */
    private String formatHtml(DebugLogEntry dle, String url, String[] filters) {
        StringBuffer sb = new StringBuffer();
        Date stamp = dle.getStamp();
        String dateText = "";
        try { dateText = dFmt.format(stamp);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        String timeText = stamp.getTime()+"";

        String spanStart = "";
        String spanEnd = "";
        String linkClass = "";
        String[] formaters = getFormaters(dle.getEventName());
        spanStart = formaters[0];
        spanEnd = formaters[1];
        linkClass = formaters[2];

        // An entry whose text starts with "[command]" closes the current collapsible block and
        // opens a new one titled with its handle number and text, grouping later entries under it.
        if( dle.getText() != null && dle.getText().startsWith("[command]") ) {
        	sb.append("</details><details><summary>");
        	sb.append("Session ");
        	sb.append(fpstringformat.fixForHtml(String.valueOf(dle.getHandleNumber())));
        	sb.append(": ");
        	sb.append(fpstringformat.fixForHtml(dle.getText()));
        	sb.append("</summary>");
        }

        sb.append(spanStart + "<nobr>");
        sb.append("<a  href=\"#aa"+timeText+"\" name=\"aa"+timeText+"\" onclick=\"DateDiff("+timeText+",'"+dateText+"');\""+linkClass+">" + dateText + "</a>");
        sb.append(addHtmlSeg(url, dle.getCreatedForClass(), filters, DebugLog.CLASSNAME, linkClass, true));
        sb.append(addHtmlSeg(url, String.valueOf(dle.getHandleNumber()), filters, DebugLog.HANDLENUMBER, linkClass, true));
        // This column shows the thread hash, and index 2 matches the "Thread" filter name.
        sb.append(addHtmlSeg(url, String.valueOf(dle.getThreadHash()), filters, DebugLog.OWNERCLASS, linkClass, true));
        sb.append(addHtmlSeg(url, dle.getEventName(), filters, DebugLog.EVENTTYPE, linkClass, true));
        sb.append(" | " + fpstringformat.fixForHtml(dle.getText()));
        sb.append("</nobr>");
        sb.append("<br/>" + spanEnd);
        return sb.toString();
    }

    /**
     * Builds one field of an entry line, with a leading " | " when incPipe is set.
     */
    String addHtmlSeg(String url, String val, String[] fval, int fNum, String linkClass, boolean incPipe) {
        String pipe = " | ";
        if( !incPipe ) pipe = "";
        // When a filter for this column is already set, the value is shown as plain escaped text
        // instead of another filter link.
        if( fval != null && fval[fNum] != null ) return pipe + fpstringformat.fixForHtml(val);
        return pipe + "<a href=\"" + fpstringformat.fixForHtml(url) + "&limit" + fNum + "=" + val + "\""+linkClass+">" + val + "</a>";
    }

    /**
     * Returns three strings for an event name: span opening tag, span closing tag and a class
     * attribute for links; names not listed keep the plain dl_log_entry class.
     */
    private String[] getFormaters(String type) {
        String[] retval = {
                "<span class=\"dl_log_entry\">",
                "</span>",
                " class=\"dl_log_entry\" "};
        if( type.equals("Debug") ) {
          retval[0] = "<span class=\"dl_debug dl_log_entry\">";
          retval[1] = "</span>";
          retval[2] = " class=\"dl_debug dl_log_entry\" ";
        } else
        if( type.equals("Error-Exception") ) {
          retval[0] = "<span class=\"dl_error dl_log_entry\">";
          retval[1] = "</span>";
          retval[2] = " class=\"dl_error dl_log_entry\" ";
        } else
        if( type.equals("Warning") ) {
          retval[0] = "<span class=\"dl_warning dl_log_entry\">";
          retval[1] = "</span>";
          retval[2] = " class=\"dl_warning dl_log_entry\" ";
        }
        else
          if( type.equals("SQL-TRACE") ) {
            retval[0] = "<span class=\"dl_sql dl_log_entry\">";
            retval[1] = "</span>";
            retval[2] = " class=\"dl_sql dl_log_entry\" ";
          }
        return retval;
    }

    private int entriesWritten = 0;
    private File actualFile;

    private String rollName;

    // handle file renaming before opening a new log for writting.
    private void rollFiles() {
        // Both arrays are rebuilt here, so their length follows the current maxFilesToKeep.
        availibleOldLogs = new boolean[maxFilesToKeep];
        availibleOldLogDates = new Date[maxFilesToKeep];
        // Runs from the highest slot down so each file moves before its slot is refilled: with 5
        // kept files, .3 goes to .4, then .2 to .3, and so on, and finally .dl goes to .0; an
        // existing target is deleted first because renameTo may not overwrite.
        for (int i = maxFilesToKeep - 1; i > -1; i--) {
            int previous = i - 1;
            File lfile;
            if (i != 0)
                lfile = new File(rollName+ "." + previous);
            else
                lfile = new File(rollName + ".dl");
            if (lfile.isFile()) {
                File mfile = new File(rollName+ "." + i);
                if (mfile.isFile())
                    mfile.delete();
                lfile.renameTo(mfile);
                availibleOldLogs[i] = true;
                availibleOldLogDates[i] = new Date(mfile.lastModified());
            }
        }

        File chkFile;
        // Deletes numbered files beyond the kept range (for example .5, .6) until the first
        // missing number, which matters after maxFilesToKeep is lowered.
        for( int next = maxFilesToKeep;; next++ ) {
            chkFile = new File(rollName+ "." + next);
            if( !chkFile.exists() ) return;
            chkFile.delete();
        }

    }

    public int[] getStandardEventSwitches(DebugLogContributor dlc) {
        return getStandardEventSwitches(dlc.getClass());
    }

    /**
     * Saved per-class switches win outright; otherwise defaults are overlaid by every global
     * switch not set to SWITCH_NA. Example: defaults {1, 0} with globals {-1, 2} give {1, 2}.
     */
    public synchronized int[] getStandardEventSwitches(Class dlcClass) {
        if( standardEventSwitchesByClass == null ) standardEventSwitchesByClass = new HashMap<>();

        // Copies are returned so a caller changing the array cannot change the stored settings.
        int[] retval = standardEventSwitchesByClass.get(dlcClass.getName());
        if (retval != null) return dupIntArray(retval);

        if( defaultStandardEventSwitches == null ) defaultStandardEventSwitches = DebugLogContributor.DBG_STANDARD_DEFAULTS;
        retval = dupIntArray(defaultStandardEventSwitches);

        if( globalStandardEventSwitches != null ) {
        	for( int i = 0; i < globalStandardEventSwitches.length; i++ ) {
        		switch( globalStandardEventSwitches[i] ) {
        		case SWITCH_NA:
        			break;
        		default:
        			retval[i] = globalStandardEventSwitches[i];
        		}
        	}
        }

        return dupIntArray(retval);
    }

    /**
     * Element-by-element copy of the array, of the same length.
     */
    private int[] dupIntArray(int[] source) {
        int[] copy = new int[source.length];
        for (int i = 0; i < source.length; i++) {
            copy[i] = source[i];
        }

        return copy;
    }

    /**
     * Returns one switch per event name from the contributor, in the same order, or null when it
     * has no custom names.
     */
    public synchronized int[] getCustomEventSwitches(final DebugLogContributor dlc) {
        if (customEventSwitchesByClass == null) customEventSwitchesByClass = new HashMap();
        String[] customNames = dlc.getDebugLogEventNames();
        if (customNames == null) return null;

        int[] retval = null;
        Integer value = null;

        // For a class already seen, names missing from its map read as SWITCH_NONE but are stored
        // as SWITCH_NA; each name is also registered in the global map as SWITCH_NA if absent.
        TreeMap custom = (TreeMap) customEventSwitchesByClass.get(dlc.getClass().getName());
        if (custom != null) {
            retval = new int[customNames.length];
            for (int i = 0; i < customNames.length; i++) {
                value = (Integer) custom.get(customNames[i]);
                if( value == null ) {
                    retval[i] = SWITCH_NONE;
                    custom.put( customNames[i], new Integer(SWITCH_NA) );
                } else {
                    retval[i] = value.intValue();
                }
                // Reads the global map without creating it; the branch below or a GlobalSettings
                // element in the settings file creates it.
                value =  (Integer)globalCustomEventSwitches.get(customNames[i]);
                if( value == null ) {
                    Integer defaultValue = new Integer( SWITCH_NA );
                    globalCustomEventSwitches.put(customNames[i],defaultValue);
                }
            }

            return retval;
        }

        // For a class seen for the first time, each switch is taken from the global map,
        // defaulting to SWITCH_NA, and that set is stored as the class's own map.
        TreeMap newSwitches = new TreeMap();
        if (customNames != null) {
            retval = new int[customNames.length];
            if( globalCustomEventSwitches == null ) globalCustomEventSwitches = new TreeMap();
            for (int i = 0; i < customNames.length; i++) {

                value = (Integer) globalCustomEventSwitches.get(customNames[i]);
                if( value != null ) retval[i] = value.intValue();
                else {
                    Integer defaultValue = new Integer(SWITCH_NA);
                    globalCustomEventSwitches.put(customNames[i],defaultValue);
                    retval[i] = SWITCH_NA;
                }
                newSwitches.put(customNames[i], new Integer(retval[i]));
            }
        }

        customEventSwitchesByClass.put(dlc.getClass().getName(), newSwitches);
        return retval;
    }

    /**
     * Builds an entry from the token's class, handle and event name and either appends it to the
     * log file or prints it to stdout.
     */
    void writeLog(int eventType, DebugLogToken dlt, String message) {
        // An oversized message first adds a separate notice entry, then is cut to 3996 characters
        // plus " ...", exactly MAX_ENTRY_SIZE; for example a 5000-character message is stored as
        // 4000.
        if( message.length() > MAX_ENTRY_SIZE ) {
            writeLog(-3, dlt, "Attempted to log an entry size "+
                message.length()+" which is greater than the max allowed of "+
                MAX_ENTRY_SIZE+" from "+dlt.getCreatedForClass()+"." +
                "  The following message will be truncated.");
            message = message.substring(0,MAX_ENTRY_SIZE - 4);
            message = message + " ...";
        }
        DebugLogEntry dle = new DebugLogEntry(message, dlt.getCreatedForClass(),
                                              dlt.getHandleNumber(),
                                              dlt.getEventName(eventType));
        if( UIservletRunning) {
            try {
                // Locking the stream keeps concurrent entries from interleaving, and the write,
                // the counter and the roll check all happen under that lock.
                synchronized(out) {
                    out.write(dle.toBytes());
                    out.flush();
                    entriesWritten++;
                    // The file size is checked only on every 100th entry, so a file can pass
                    // autoRollFileSize by up to 99 entries before it rolls.
                    if( entriesWritten % 100 == 0 ) {
                        if( actualFile.length() > autoRollFileSize ) autoRoll();
                    }
                }
            } catch(IOException ioe) { ioe.printStackTrace();}
        } else {
           // Without the servlet, entries go to standard output only and nothing is written to a
           // file.
           System.out.println(dle.println());
        }
    }

    public String getFileName() { return fileName; }

    /**
     * Changes only the stored name; the open file and root name stay the same, while saveSettings
     * uses this name for the ".settings" path.
     */
    public void setFileName(String fileName) { this.fileName = fileName; }

    /**
     * filter must be between 0 and getFilterMax() - 1.
     */
    public static String getFilterName(int filter) { return filterNames[filter]; }

    public boolean[] getAvailibleOldLogs() { return availibleOldLogs; }

    public static int getFilterMax() { return filterMax; }

    public int[] getGlobalStandardEventSwitches() { return globalStandardEventSwitches; }

    public void setGlobalStandardEventSwitches(int[] globalStandardEventSwitches) {
        this.globalStandardEventSwitches = globalStandardEventSwitches;
    }

    /**
     * Creates the map on first use, so callers receive the same live map that later switch lookups
     * read.
     */
    public Map getGlobalCustomEventSwitches() {
        if( globalCustomEventSwitches == null ) globalCustomEventSwitches = new TreeMap();
        return globalCustomEventSwitches;
    }

    public void setGlobalCustomEventSwitches(TreeMap globalCustomEventSwitches) {
        this.globalCustomEventSwitches = globalCustomEventSwitches;
    }

    /**
     * The global map must already exist, for example after getGlobalCustomEventSwitches has been
     * called.
     */
    public void setGlobalCustomEventSwitch(String name, int val) {
        Integer value = new Integer(val);

        globalCustomEventSwitches.put(name, value);
    }

    /**
     * Names come out sorted by class name because topLevelContribs is a TreeMap; it exists only
     * after the first getToken call.
     */
    public String[] getTopLevelContributorNames() {
        Iterator tokenIterator = topLevelContribs.values().iterator();
        String[] retval = new String[topLevelContribs.size()];
        for (int i = 0; i < retval.length; i++) {
            DebugLogClassToken dlct = (DebugLogClassToken) tokenIterator.next();
            retval[i] = dlct.getCreatedForClass();
        }

        return retval;
    }

    /**
     * Returns the live values of the contributors map, which holds both registered and
     * parent-class tokens.
     */
    public Collection getContributors() {
        return contributors.values();
    }

    public DebugLogClassToken getContributor(String className) {
        if (contributors == null) return null;

        return (DebugLogClassToken) contributors.get(className);
    }

    /**
     * Reads "<fileName>.settings" as XML; if the file can't be read, every setting keeps its
     * default and nothing else is parsed.
     */
    private void loadSavedSettings() {
    	boolean autoIncreaseRollSize = true; // set to false if log file roll size is found in file
    	SAXBuilder builder = new SAXBuilder();
        CurrentSettings = null;
        try {
            FileInputStream fis = new FileInputStream(fileName + ".settings");
            CurrentSettings = builder.build(fis).getRootElement();
            fis.close();
        } catch (Exception ex) {
        	System.err.println("Cannot load DebugLog saved settings file : "+fileName + ".settings");
        	return;
        }

        // A missing or non-numeric maxFilesToKeep throws before autoRollFileSize is read, so both
        // keep their defaults.
        try {
        	int ftk = Integer.parseInt( CurrentSettings.getAttributeValue("maxFilesToKeep") );
        	maxFilesToKeep = ftk;
        	ftk = Integer.parseInt( CurrentSettings.getAttributeValue("autoRollFileSize") );
        	// The value -1 means no explicit roll size, which leaves room for the larger size
        	// chosen below.
        	if( ftk != -1 ) {
        		autoIncreaseRollSize = false;
        		autoRollFileSize = ftk;
        	}
        } catch(Exception e) { e.printStackTrace(System.out);}

        boolean uiServletLog = false;

        // The GlobalSettings child fills the global switches, each child with a "class" attribute
        // fills that class's switches, and other children are skipped.
        Iterator childIterator = CurrentSettings.getChildren().iterator();
        while (childIterator.hasNext()) {
            Element child = (Element) childIterator.next();
            if (child.getName().equals("GlobalSettings")) {
                globalStandardEventSwitches = parseStandard(child);
                globalCustomEventSwitches = parseCustomSwitches(child);
                continue;
            }

            String className = child.getAttributeValue("class");
            if (className == null) continue;
            if( className.equals("com.galnozo.fpjava.ui.web.UIservlet") ) uiServletLog = true;

            if( standardEventSwitchesByClass == null ) standardEventSwitchesByClass = new HashMap<>();
            if( customEventSwitchesByClass == null ) customEventSwitchesByClass = new HashMap<>();

            standardEventSwitchesByClass.put(className, parseStandard(child));
            customEventSwitchesByClass.put(className, parseCustomSwitches(child));
        }

        // When the UIservlet class has saved settings and no explicit size was given, the roll
        // size grows to 250 MB.
        if( autoIncreaseRollSize ) {
        	if( uiServletLog ) autoRollFileSize = 1024 * 1024 * 250;
        }
        // The size is printed in whole megabytes by integer division, so 10485760 shows as 10.
        System.out.println("DebugLog - read "+fileName + ".settings, "+
        		"max files to keep = "+maxFilesToKeep+", auto roll = "+autoRollFileSize/1024/1024);
    }

    /**
     * Returns one switch per standard event, SWITCH_NA unless a child element named after that
     * event holds a known switch label; names are matched as written, without the underscore
     * mapping used for custom names.
     */
    private int[] parseStandard(Element parent) {
        Iterator childIterator = parent.getChildren().iterator();
        int[] retval = new int[DebugLogContributor.DBG_STANDARD_EVENTS.length];
        for (int i = 0; i < retval.length; i++) {retval[i] = SWITCH_NA;}

        String childName;
        while (childIterator.hasNext()) {
            Element child = (Element) childIterator.next();
            childName = child.getName();
            for (int eventIndex = 0; eventIndex < DebugLogContributor.DBG_STANDARD_EVENTS.length; eventIndex++) {
                if (childName.equals(DebugLogContributor.DBG_STANDARD_EVENTS[eventIndex])) {
                    String text = child.getText();
                    for (int switchIndex = 0; switchIndex < SWITCH_NAMES.length; switchIndex++) {
                        if (SWITCH_NAMES[switchIndex].equals(text)) {
                            // The label's index minus one is its switch value, so "LOG/DISP" at
                            // index 3 becomes SWITCH_LOG_AND_DISPLAY (2).
                            retval[eventIndex] = switchIndex - 1;
                            break;
                        }
                    }
                    break;
                }
            }
        }

        return retval;
    }

    /**
     * Collects every child that isn't a standard event as a custom switch, keyed by name, with
     * unknown text giving SWITCH_NA.
     */
    private TreeMap parseCustomSwitches(Element parent) {
        Iterator childIterator = parent.getChildren().iterator();
        TreeMap retval = new TreeMap();
        boolean standard;
        int switchValue;
        String childName;
        String text;
        while (childIterator.hasNext()) {
            Element child = (Element) childIterator.next();
            // Underscores go back to spaces, undoing addCustomSettings, since XML element names
            // can't contain spaces.
            childName = child.getName().replace('_',' ');
            standard = false;
            // Standard events are skipped here because parseStandard already reads them from the
            // same parent.
            for (int eventIndex = 0; eventIndex < DebugLogContributor.DBG_STANDARD_EVENTS.length; eventIndex++) {
                if (childName.equals(DebugLogContributor.DBG_STANDARD_EVENTS[eventIndex])) {
                    standard = true;
                    break;
                }
            }
            if (!standard) {
                text = child.getText();
                switchValue = SWITCH_NA;
                for (int switchIndex = 0; switchIndex < SWITCH_NAMES.length; switchIndex++) {
                    if (SWITCH_NAMES[switchIndex].equals(text)) {
                        switchValue = switchIndex-1;
                        break;
                    }
                }
                retval.put(childName, new Integer(switchValue));
            }
        }

        return retval;
    }

    /**
     * Writes the roll limits as root attributes, then a GlobalSettings element, then one
     * Contributor element per class, and replaces the settings file in full.
     */
    public void saveSettings() {
        Element settings = new Element("DebugLogSettings");
        settings.setAttribute("autoRollFileSize", String.valueOf(autoRollFileSize));
        settings.setAttribute("maxFilesToKeep", String.valueOf(maxFilesToKeep));
        Element globs = new Element("GlobalSettings");
        settings.addContent(globs);
        addStandardSettings(globs, globalStandardEventSwitches);
        addCustomSettings(globs, globalCustomEventSwitches);

        // Classes that have a live token are taken out of this set below, so the second loop
        // writes only classes that have saved settings but no token in this run.
        Set knownContributors = standardEventSwitchesByClass.keySet();

        Iterator contributorIterator = contributors.values().iterator();
        DebugLogClassToken dlct;
        Element contrib;
        while (contributorIterator.hasNext()) {
            dlct = (DebugLogClassToken) contributorIterator.next();
            contrib = new Element("Contributor");
            contrib.setAttribute("class", dlct.getCreatedForClass());
            addStandardSettings(contrib, dlct.getStandardEvents());
            addCustomSettings(contrib, dlct.getCustomSettings());

            settings.addContent(contrib);
            knownContributors.remove(dlct.getCreatedForClass());
        }

        Iterator knownIterator = knownContributors.iterator();
        String className;
        Element element;
        while (knownIterator.hasNext()) {
            className = (String) knownIterator.next();
            element = new Element("Contributor");
            element.setAttribute("class", className);
            addStandardSettings(element, standardEventSwitchesByClass.get(className));
            addCustomSettings(element, (Map) customEventSwitchesByClass.get(className));
            settings.addContent(element);
        }

        CurrentSettings = settings;

        XMLOutputter outputter = new XMLOutputter();
        try {
            // The whole settings tree is written in one pass; an error is printed and the kept
            // CurrentSettings is not reverted.
            FileOutputStream fos = new FileOutputStream(fileName + ".settings");
            outputter.output(settings, fos);
            fos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Writes one element per standard event holding the switch label; settings[i] + 1 indexes
     * SWITCH_NAMES, so -1 is written as "N/A".
     */
    private void addStandardSettings(Element elm, int[] settings) {
        if (settings == null) return;

        Element e;
        // The loop length comes from the global array, set here to the defaults when no globals
        // exist.
        if (globalStandardEventSwitches == null) globalStandardEventSwitches = DebugLogContributor.DBG_STANDARD_DEFAULTS;
        for (int i = 0; i < globalStandardEventSwitches.length; i++) {
            e = new Element(DebugLogContributor.DBG_STANDARD_EVENTS[i]);
            e.setText(SWITCH_NAMES[settings[i] + 1]);
            elm.addContent(e);
        }
    }

    /**
     * Writes one element per custom switch, turning spaces in the name into underscores; "My
     * Event" becomes the element My_Event.
     */
    private void addCustomSettings(Element elm, Map settings) {
        if (settings == null) return;

        Iterator keys = settings.keySet().iterator();
        String name;
        Integer value;
        Element e;
        while (keys.hasNext()) {
            name = (String) keys.next();
            value = (Integer) settings.get(name);
            e = new Element(name.replace(' ', '_'));
            e.setText(SWITCH_NAMES[value.intValue() + 1]);
            elm.addContent(e);
        }
    }

    public Date[] getAvailibleOldLogDates() { return availibleOldLogDates; }

    /**
     * Fetches the ProfileProcessor instance once and reuses it on later calls.
     */
    public ProfileProcessor getProfileProcessorInstance() {
    	if( profileProcessor == null ) profileProcessor = ProfileProcessor.getInstance();
    	return profileProcessor;
    }

    /**
     * True only after getProfiler has created a profiler.
     */
    public boolean hasProfiler() {
    	if( profiler == null ) return false;
    	return true;
    }

    /**
     * Creates the profiler on first call, bound to this log, and returns the same one afterwards.
     */
    public Profiler getProfiler() {
    	if( profiler == null ) profiler = new Profiler( this );
    	return profiler;
    }

    public static boolean isForceUIservletFunctionality() {
 		return forceUIservletFunctionality;
 	}

 	/**
 	 * Must be set before a log is constructed to take effect, since the constructor checks it only
 	 * once.
 	 */
 	public static void setForceUIservletFunctionality(boolean forceUIservletFunctionality) {
 		DebugLog.forceUIservletFunctionality = forceUIservletFunctionality;
 	}

 	public boolean isUIservletRunning() {
 		return UIservletRunning;
 	}

	public int getMaxFilesToKeep() {
		return maxFilesToKeep;
	}

	/**
	 * Takes effect at the next roll, at construction or through autoRoll, when rollFiles resizes
	 * the old-log arrays.
	 */
	public void setMaxFilesToKeep(int maxFilesToKeep) {
		this.maxFilesToKeep = maxFilesToKeep;
	}

	public int getAutoRollFileSize() {
		return autoRollFileSize;
	}

	public void setAutoRollFileSize(int autoRollFileSize) {
		this.autoRollFileSize = autoRollFileSize;
	}
}
