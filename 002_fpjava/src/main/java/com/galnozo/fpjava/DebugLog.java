package com.galnozo.fpjava;

import com.galnozo.fpjava.ui.web.UIservlet;
import com.galnozo.fpjava.ui.web.fpServletHandler;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 *  This class will create a log of data messages from the different
 *  DebugLogContributor classes.  This log can then be viewed via the UI
 *  servlet in HTML when the application is running under a J2EE application
 *  server.  When the application is not running within a J2EE application
 *  server, the whole log is dumped to stdout. <p>
 *
 *  Since all the Log statements run through this one class,
 *  the logging of events is a bottleneck.  As a safe guard, the
 *  <i>MAX_ENTRY_SIZE</i> constant prevents anyone from writing an entry
 *  larger than the allowed maximum; an error event is logged instead.<p>
 *
 *  To get a DebugLog it is necessary to pass two string parameters to
 *  <i>getDebugLog()</i>:  A <i>filename</i> that the data should be written
 *  to and a <i>name</i> to log this class against (returnable by the
 *  <i>getLogName()</i> method).  If the UI servlet is loaded on the J2EE
 *  application server, the file name is only a prefix name placed under the
 *  servlet root.  Actual file names will then be:  name.dl for the current
 *  log and name.n for rolled older files.
 */
public class DebugLog{

	// filter indexes
	static final int CLASSNAME=0;
	static final int HANDLENUMBER=1;
	static final int OWNERCLASS=2;
	static final int EVENTTYPE=3;
	// on switch values, indicates that no switch is set at this level
	public static final int SWITCH_NA=-1;
	// indicates that an event should NOT be logged
	public static final int SWITCH_NONE=0;
	// indicates that an event should be logged to output stream
	public static final int SWITCH_LOG=1;
	// indicates that an event should be logged as well as displayed on screen
	// (only valid within a J2EE application server)
	public static final int SWITCH_LOG_AND_DISPLAY=2;
	// max size of a single event.
	public static final int MAX_ENTRY_SIZE=10000;
	// display names of the switch values, offset by one (index 0 is SWITCH_NA)
	public static final String[] SWITCH_NAMES=new String[]{"N/A","NONE","LOG","LOG/DISP"};
	// max number of different filter by values:
	private static final int filterMax=5;
	// names to display to user of the filter by.  Should be the same length
	// then the above filterMax value indicates.
	private static final String[] filterNames=new String[] {
		"Class Name","Handle Number","Thread","Event Type","Owner Class Name"
	};
	// contains all the instantiated DebugLog classes, keyed by log name
	private static HashMap registeredLogs=new HashMap();
	// contains all registered DebugLogContributors
	private HashMap contributors;
	// stream the log entries are written to
	private OutputStream out;
	// name to display to user
	private String logName;
	// Name of current log file.  If UI servlet is running, is the name with
	// the .dl extension.
	private String fileName;
	/**
	 * Path prefix (servlet root plus name) used to open "rootName.sfx" for viewing; it equals
	 * rollName.
	 */
	private String rootName;
	/**
	 * Indexed by roll number; set only for slots filled in the last roll.
	 */
	private boolean[] availibleOldLogs;
	private Date[] availibleOldLogDates;
	/**
	 * Keyed by class name; each int[] is indexed like DebugLogContributor.DBG_STANDARD_EVENTS.
	 */
	private HashMap standardEventSwitchesByClass;
	private int[] defaultStandardEventSwitches;
	private int[] globalStandardEventSwitches;
	/**
	 * Keyed by class name; each TreeMap maps a custom event name to its Integer switch value.
	 */
	private HashMap customEventSwitchesByClass;
	private TreeMap globalCustomEventSwitches;
	// The DebugLogContributor classes can be nested.  Children contributor
	// classes are referenced by the contributors collection and thus capable
	// of direct access via methods such as getContributor() and
	// getContributors()  However, for many purposes all we need is the top level
	// contributors.  This collection only contains top levels.
	private TreeMap topLevelContribs;
	/**
	 * Root element of the settings last loaded or saved; null if loading failed.
	 */
	private Element CurrentSettings;

	private ProfileProcessor profileProcessor;

	private Profiler profiler;
	// if a servlet is running.  If false, then output goes to System.out stream
	private boolean UIservletRunning=false;
	// false by default.  When set to true, will maintain the full functionality
	// (writing event logs etc) even though a servlet isnt running.  Must be set
	// before DebugLog instantation to effect the instansiating DBL.
	private static boolean forceUIservletFunctionality=false;
	// returnable by getMaxFilesToKeep.  maximum number of log files to
	// keep stored in the servlets data directory.  Files will be rolled
	// till this number is reached then the contents of the last file
	// will be dropped
	private int maxFilesToKeep=5;
	// returnable by getAutoRollFileSize.  automatic roll file size is the largest
	// size allowed for the alive log file.  Once this size is reached, the file
	// is rolled.  A value of 0 will disable automatic rolls of files based upon
	// size of file (rolls will only occur when the DBL is first instantiated in
	// the servlet).
	private int autoRollFileSize=262144000;  //250 MB
	// total entries written to the live file.  used to decide when to check
	// if file has become larger than autoRollFileSize
	private int entriesWritten=0;
	private File actualFile;
	private String rollName;

	// private singleton constructor
	private DebugLog(String name, String logName) throws fpException{
		// when a servlet is started (or forced), the log is written to a file
		// under the servlet root.  Otherwise entries go to System.out.
		if (UIservlet.isInitiated()|| forceUIservletFunctionality){
			UIservletRunning=true;
			rollName=UIservlet.getServletRoot()+name;
			this.fileName=UIservlet.getServletRoot()+name+".dl";
			actualFile=new File(fileName);
			this.rootName=UIservlet.getServletRoot()+name;
			loadSavedSettings();
			// Settings are loaded before rolling because maxFilesToKeep may come from the settings
			// file. Rolling must also finish before the stream opens: FileOutputStream truncates
			// an existing file, so the previous .dl contents survive only once they are renamed to
			// .0.
			rollFiles();
			try{
				out=new FileOutputStream(actualFile);
			}catch(IOException ioe){
				ioe.printStackTrace();
				ioe.printStackTrace(System.out);
				throw new fpException(this,"contructor",ioe.toString());
			}
		}
		if (dlcClass==null){
			try{
				dlcClass=Class.forName("com.galnozo.fpjava.DebugLogContributor");
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		this.logName=logName;
		// Registering here is what makes getDebugLog return this same instance for this logName
		// from now on.
		registeredLogs.put(logName,this);
		if (UIservletRunning) 
			fpServletHandler.initializeStatusAgent("com.galnozo.fpjava.ui.web.DebugLogStatusAgent");
	}
	
	private synchronized void autoRoll() throws IOException{
		// The stream is closed before rollFiles so the live file can be renamed to .0; then a
		// fresh .dl is opened. This replaces out, the object writeLog locks on.
		out.close();
		rollFiles();
		out=new FileOutputStream(actualFile);
	}

	/**
	 *  Method to get a registered instance of a DebugLog.  The instance is
	 *  instantiated if it is not already there.
	 *
	 *@param  name     filename used for created log
	 *@param  logName  name of the log (to display to user)
	 *@return          DebugLog instance
	 *@throws  fpException  thrown if the log file cannot be opened
	 */
	public static DebugLog getDebugLog(String name,String logName) throws fpException {
		DebugLog retval=null;
		retval=(DebugLog)registeredLogs.get(logName);
		// An existing log is found by logName alone, so a later call with a different file name
		// still returns the first log.
		if (retval==null)
			return new DebugLog(name,logName);
		else
			return retval;
	}

	/**
	 *  Gets a token for the contributor and registers it with
	 *  this DebugLog instance
	 *
	 *@param  dlc  DebugLogContributor to get the token for
	 *@param dlh the handler token for the contributor.  Used for event logging
	 * purposes
	 *@return     token for the contributor
	 */
	public DebugLogToken getToken(DebugLogContributor dlc,DebugLogHandle dlh){
		if (contributors==null)
			contributors=new HashMap();
		String key=dlc.getClass().getName();
		DebugLogClassToken dlct=(DebugLogClassToken)contributors.get(key);
		// A token made only as a parent link for a subclass is replaced once an instance of that
		// class itself asks for a token.
		if ((dlct==null)||(dlct.isCreatedForParentClass())){
			dlct=new DebugLogClassToken(dlc,this);
			contributors.put(key,dlct);
			// add toplevel class refs to the main tree.  Any child classes
			// are clearly harnessed via the main contributors collection,
			// but it is also nice to have some way of knowing the toplevel
			// classes.  children will have an owner
			if (topLevelContribs==null)
				topLevelContribs=new TreeMap();
			// loop thru and add a DebugLogClassToken for all parent classes too
			Class curClass=dlc.getClass();
			DebugLogClassToken curDlct=dlct;
			Class parClass=null;
			boolean treeFound=false;
			// walk up the super hierarchy to build the tree
			while ((parClass=curClass.getSuperclass())!=null){
				if (dlcClass.isAssignableFrom(parClass)){
					curClass=parClass;
					// create a class token for the superclass
					DebugLogClassToken oldDlct=curDlct;
					curDlct=(DebugLogClassToken)contributors.get(curClass.getName());
					if (curDlct!=null){
						// we found another in the tree already and wont need any more
						// entries.  Just add the child
						curDlct.addChild(oldDlct);
						treeFound=true;
						break;
					}else{
						// build tree portion
						curDlct=new DebugLogClassToken(curClass,this);
						contributors.put(curClass.getName(),curDlct);
						curDlct.addChild(oldDlct);
					}
				}else{
					// we must be at the top of the tree
					break;
				}
			}
			// When no existing tree was reached, curClass is the highest contributor class in the
			// chain and becomes a top level entry.
			if ((!treeFound)&&(topLevelContribs.get(curClass.getName())==null)){
				// curDlct is the top of the tree for this branch.  Add it
				topLevelContribs.put(curClass.getName(),curDlct);
			}
		}
		DebugLogToken retval=new DebugLogToken(dlct,dlh);
		return retval;
	}

	/**
	 *  Get registered debug logs
	 *
	 *@return  registered debug logs
	 */
	public static String[] getLogInfo(){
		Iterator it=DebugLog.registeredLogs.values().iterator();
		String[] retval=new String[DebugLog.registeredLogs.size()];
		for (int i=0;i<retval.length;i++){
			DebugLog dl=(DebugLog)it.next();
			retval[i]=dl.getLogName()+" "+dl.getFileName();
		}
		return retval;
	}
	/**
	 *  Return keys for all registered debug logs
	 *
	 *@return  array of strings with keys to debug logs
	 */
	public static String[] getKeys(){
		Iterator it=DebugLog.registeredLogs.keySet().iterator();
		String[] retval=new String[DebugLog.registeredLogs.size()];
		for (int i=0;i<retval.length;i++){
			retval[i]=(String)it.next();
		}
		return retval;
	}
	/**
	 *  Returns the DebugLog for the key
	 *
	 *@param  key  key to find log by
	 *@return      The DebugLog value
	 */
	public static DebugLog getDebugLog(String key){
		return ((DebugLog)DebugLog.registeredLogs.get(key));
	}
	/**
	 *  Gets the instance name of the log
	 *
	 *@return    The LogName
	 */
	public String getLogName(){ return this.logName;}

	/**
	 *  Download the log as comma delimited data
	 *
	 *@param  os     stream to write to
	 *@param  sfx    log file suffix to get.  If null, live log file is used
	 */
	public void downloadCSV(OutputStream os,String sfx){
		// sfx is "dl" for the live log or a roll number such as "0".
		if (sfx==null) sfx="dl";
		try{
			// open the log
			DataBuffer db=new DataBuffer(new FileInputStream(rootName+"."+sfx));
			// walk the log and write out all elements.
			DebugLogEntry dle=null;
			// A null entry or an EOFException ends the copy. Any other failure is printed and the
			// output stops part way.
			while((dle=DebugLogEntry.readFromInputStream(db))!=null){
				os.write(dle.toCSV().getBytes());
			}
		}catch(EOFException eof){
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 *  Get last entries in log formatted for display as HTML.
	 *
	 *@param  lines    number of lines of log to display
	 *@param  url      url to use for links (for applying filters)
	 *@param  filters  data to filter out
	 *@param  sfx      file suffix.  If null, looks for the live log.
	 *@return          html with formatted log data
	 */
	public String[] getLastEntriesHtml(int lines,String url,String[] filters,String sfx){
		if (sfx==null) sfx="dl";
		DebugLogData dld=getLastEntriesRaw(lines,filters,sfx);
		if (dld==null) return new String[] {"Debug Log : "+logName+" - log file could not be read<br>"};
		// setup retval array.  First part holds dld data
		String[] retval=new String[dld.entries.length+1];
		String prefix="";
		if (!sfx.equals("dl"))
			prefix=" Old Log #"+sfx;
		String types="";
		// remove any event type filters (limit3) from the url
		String cleanUrl=url;
		int pos=0;
		System.out.println("Start["+cleanUrl+"]");
		// Drops every limit3 parameter, so the type links below replace the event type filter
		// rather than add to it. "x?a=1&limit3=Debug&b=2" becomes "x?a=1&b=2"; a trailing one
		// leaves "x?a=1&".
		while ((pos=cleanUrl.indexOf("limit3="))!=-1){
			int amp=cleanUrl.indexOf("&",pos);
			if (amp==-1){
				cleanUrl=cleanUrl.substring(0,pos);
			}else{
				cleanUrl=cleanUrl.substring(0,pos)+cleanUrl.substring(amp+1);
			}
			System.out.println("Intermediate ["+cleanUrl+"]");
		}
		System.out.println("End["+cleanUrl+"]");
		Set keys=dld.types.keySet();
		for (Iterator it=keys.iterator();it.hasNext();){
			String key=(String)it.next();
			DebugDataType ddt=(DebugDataType)dld.types.get(key);
			String[] forms=getFormaters(key);
			String linkClass=forms[2];
			// No filters are passed, so every type appears as a link. 3 is the event type filter
			// index, as in formatHtml.
			types+=addHtmlSeg(cleanUrl,ddt.type,null,3,linkClass,false)+" "+
			ddt.count+" Entries Found <br/>";
		}
		retval[0]="Debug Log : "+this.logName+prefix+"<br>"+
			"File name : "+dld.logFile.getAbsolutePath()+"<br>"+
			"File Last Changed : "+(new Date(dld.logFile.lastModified())).toString()+"<br>";
		if (dld.earliestEntry!=null)
			retval[0]+="Earliest Entry : "+dld.earliestEntry.toString()+"<br>";
		if (dld.lastEntry!=null)
			retval[0]+="Last Entry : "+dld.lastEntry.toString()+"<br>";
		retval[0]+=
		  "File Size : "+dld.logFile.length()+"<br>"+
		  "Total Entries : "+dld.totalEntries+"<br>"+
		  "Selected Entries: "+dld.selectedEntries+"<br>"+
		  "Displayed Entries: "+dld.displayedEntries+"<br>"+
		  "<hr>"+types+"<hr>\n"+
		  "<form name=\"DateDiffForm\">\n"+
		  "<input type=\"hidden\" name=\"dateInt1\">\n"+
		  "<input type=\"hidden\" name=\"dateInt2\">\n"+
		  "<input type=\"hidden\" name=\"dateDsp1\">\n"+
		  "<input type=\"hidden\" name=\"dateDsp2\">\n"+
		  "</form> \n "+
		  "<script language=\"javascript\">\n"+
		  "function DateDiff(ival,dval) {\n"+
		  "   if (document.DateDiffForm.dateInt1.value == '') { \n"+
		  "       document.DateDiffForm.dateInt1.value = ival;\n"+
		  "       document.DateDiffForm.dateDsp1.value = dval;\n"+
		  "       return;\n"+
		  "   }\n"+
		  "   document.DateDiffForm.dateInt2.value = document.DateDiffForm.dateInt1.value;\n"+
		  "   document.DateDiffForm.dateDsp2.value = document.DateDiffForm.dateDsp1.value;\n"+
		  "   document.DateDiffForm.dateInt1.value = ival;\n"+
		  "   document.DateDiffForm.dateDsp1.value = dval;\n"+
		  "	var x1 = new Number(document.DateDiffForm.dateInt1.value);\n"+
		  "	var x2 = new Number(document.DateDiffForm.dateInt2.value);\n"+
		  "   var diff = x1 - x2;\n"+
		  "   if (diff < 0) diff = diff * -1;\n"+
		  "   var min = Math.floor(diff / 60000);\n"+
		  "   diff = diff % 60000;\n"+
		  "   var sec = Math.floor(diff / 1000);\n"+
		  "   var milli = diff % 1000;\n"+
		  "  alert('Time Difference\\n' + "+
		  "document.DateDiffForm.dateDsp1.value + '\\n' + "+
		  "document.DateDiffForm.dateDsp2.value + '\\n' + "+
		  "'Minutes : ' + min + '\\n' + "+
		  "'Seconds : ' + sec + '\\n' + "+
		  "'mSec    : ' + milli + '\\n');\n "+
		  "}\n"+
		  "</script>\n";
		for(int i=0;i<dld.entries.length;i++)
			retval[i+1]=formatHtml(dld.entries[i],url,filters);
		return retval;
	}

	// reads the log file and returns the last matching entries together with
	// summary data about the log.  Returns null if the log cannot be read.
	private DebugLogData getLastEntriesRaw(int lines,String[] filters,String sfx){
		// lines must be positive. A negative value throws here, outside the try. Zero fails on the
		// first selected entry, which lands in the catch and returns null.
		DebugLogEntry[] retval1=new DebugLogEntry[lines];
		boolean looped=false;
		int ptr=0;
		DebugLogData retval=new DebugLogData();
		try{
			// open the log file
			retval.logFile=new File(rootName+"."+sfx);
			DataBuffer db=new DataBuffer(new FileInputStream(rootName+"."+sfx));
			DebugLogEntry dleLast=null;
			// Walk all the entries
			try{
				DebugLogEntry dle=null;
				while((dle=DebugLogEntry.readFromInputStream(db))!=null){
					if (retval.earliestEntry==null) retval.earliestEntry=dle.getStamp();
					dleLast=dle;
					// totalEntries and the per-type counts cover every entry in the file; only
					// selectedEntries and the returned entries respect the filters.
					retval.totalEntries++;
					String key=dle.getEventName();
					DebugDataType tp=(DebugDataType)retval.types.get(key);
					if (tp==null){
						tp=new DebugDataType(key);
						retval.types.put(key,tp);
					}
					tp.count++;
					// see if filtering will place this record in the final set
					if (dle.checkFilters(filters)){
						if (checkDisplay(dle)){
							retval.selectedEntries++;
							retval1[ptr]=dle;
							// retval1 is a ring buffer that keeps only the last `lines` selected
							// entries. With lines=3 and five selected entries e0..e4, the slots
							// end as [e3,e4,e2] with ptr=2. The unrolling below then yields
							// e2,e3,e4, oldest first.
							if (++ptr==retval1.length){
								looped=true;
								ptr=0;
							}
						}
					}
				}
			}catch(EOFException eof){}
			db.close();
			if (dleLast!=null) retval.lastEntry=dleLast.getStamp();
			if (!looped){
				retval.entries=new DebugLogEntry[ptr];
				for(int i=0;i<ptr;i++)
					retval.entries[i]=retval1[i];
				retval.displayedEntries=retval.entries.length;
				return retval;
			}else{
				// retval had to loop, which means we fill it exactly
				if(ptr==0){
					retval.entries=retval1;
					retval.displayedEntries=retval.entries.length;
					return retval;
				}else{
					retval.entries=new DebugLogEntry[lines];
					for(int i=0;i<lines;i++){
						retval.entries[i]=retval1[ptr];
						if (++ptr==lines)ptr=0;
					}
					retval.displayedEntries=retval.entries.length;
					return retval;
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	// place holder for selecting entries per contributor settings.
	// For now, all entries are displayed.
	private boolean checkDisplay(DebugLogEntry dle){
		return true;
	}
	String addHtmlSeg(String url1,String val,String[] filters,int fNum,String linkClass,boolean incpipe){
		String pipe=" | ";
		if (!incpipe) pipe="";
		// A field that is already filtered is shown as plain text. When filters is not null it
		// must be longer than fNum. The value is URL-encoded first, then the whole href is escaped
		// for HTML.
		if ((filters!=null)&&(filters[fNum]!=null))
			return pipe+fpstringformat.fixForHtml(val);
		else
			return pipe+"<a href=\""+fpstringformat.fixForHtml(url1+"&limit"+fNum+"="+encodeParam(val))+"\""+
				linkClass+">"+fpstringformat.fixForHtml(val)+"</a>";
	}
	// encode a value for use as a url query parameter
	private static String encodeParam(String val){
		try{
			// UTF-8 is a charset every Java platform must support, so the fallback that returns
			// the raw value is not expected to run.
			return URLEncoder.encode(val,"UTF-8");
		}catch(UnsupportedEncodingException uee){
			return val;
		}
	}
	// convert an entry to html
	private String formatHtml(DebugLogEntry dle,String url,String[] filters){
		StringBuffer sb=new StringBuffer();
		Date stmp=dle.getStamp();
		String formattedStamp="";
		try{
			formattedStamp=dFmt.format(stmp);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		String millis=""+stmp.getTime();
		String spanStart="";
		String spanEnd="";
		String linkClass="";
		String[] formaters=getFormaters(dle.getEventName());
		spanStart=formaters[0];
		spanEnd=formaters[1];
		linkClass=formaters[2];
		sb.append(spanStart+"<nobr>");
		// The anchor name and the DateDiff call both use the entry's millisecond time. The header
		// script keeps the last two clicked values and alerts their difference in minutes, seconds
		// and milliseconds. Entries in the same millisecond share one anchor name.
		sb.append("<a  href=\"#aa"+millis+"\" name=\"aa"+millis+"\"" +
		  " onclick=\"DateDiff("+millis+",'"+formattedStamp+"');\""+linkClass+">"+
		  formattedStamp+
		  "</a>");
		// Filter indexes used here: 0 class, 1 handle number, 2 thread hash, 3 event name, in the
		// same order as filterNames.
		sb.append(addHtmlSeg(url,dle.getCreatedForClass(),filters,0,linkClass,true));
		sb.append(addHtmlSeg(url,""+dle.getHandleNumber(),filters,1,linkClass,true));
		sb.append(addHtmlSeg(url,""+dle.getThreadHash(),filters,2,linkClass,true));
		sb.append(addHtmlSeg(url,dle.getEventName(),filters,3,linkClass,true));
		sb.append(" | "+fpstringformat.fixForHtml(dle.getText()));
		sb.append("</nobr>");
		sb.append("<br/>"+spanEnd);
		return sb.toString();
	}

	// format spans for diff event types
	private String[] getFormaters(String type){
		// Returns span start, span end and a class attribute for links. Other event types get
		// empty strings. type must not be null.
		String[] retval=new String[]{"","",""};
		if (type.equals("Debug")){
			retval[0]="<span class=\"dl_debug\">";
			retval[1]="</span>";
			retval[2]=" class=\"dl_debug\" ";
		}else if (type.equals("Error-Exception")){
			retval[0]="<span class=\"dl_error\">";
			retval[1]="</span>";
			retval[2]=" class=\"dl_error\" ";
		}else if (type.equals("Warning")){
			retval[0]="<span class=\"dl_warning\">";
			retval[1]="</span>";
			retval[2]=" class=\"dl_warning\" ";
		}
		if (type.equals("SQL-TRACE")){
			retval[0]="<span class=\"dl_sql\">";
			retval[1]="</span>";
			retval[2]=" class=\"dl_sql\" ";
		}
		return retval;
	}

	// shifts the existing log files up one number (the live .dl file becomes .0)
	// and deletes any files beyond maxFilesToKeep
	private void rollFiles(){
		availibleOldLogs=new boolean[this.maxFilesToKeep];
		availibleOldLogDates=new Date[this.maxFilesToKeep];
		// Runs from the highest slot down, so each file moves into a slot that was just emptied.
		// With maxFilesToKeep=3: any .2 is deleted, .1 becomes .2, .0 becomes .1, and .dl becomes
		// .0. With 0 the loop never runs and the live file is not renamed.
		for (int i=this.maxFilesToKeep-1;i>-1;i--){
			File lFile;
			int prev=i-1;
			if (i!=0)
				lFile=new File(rollName+"."+prev);
			else
				lFile=new File(rollName+".dl");
			if (lFile.isFile()){
				File mFile=new File(rollName+"."+i);
				if (mFile.isFile()) mFile.delete();
				lFile.renameTo(mFile);
				availibleOldLogs[i]=true;
				availibleOldLogDates[i]=new Date(mFile.lastModified());
			}
		}
		// delete all excessive files which may have accumulated
		int i=this.maxFilesToKeep;
		while (true){
			File chkFile=new File(rollName+"."+i);
			if (!chkFile.exists()) break;
			chkFile.delete();
			i++;
		}
	}
	/**
	 *  Get standard DBL event switches for the speified
	 * contributor.  If no settings exist in the DBL instance a new instance
	 * is created.  This new instance will inherit the DebugLogContributor DBG_STANDARD_DEFAULTS.
	 * The contributor standard levels will inherit the DBL standard levels
	 * (which is probably mostly just inheriting the DebugLogContributor
	 * DBG_STANDARD_DEFAULTS) which are overriden by any DBL level non default values.
	 *
	 *@param  dlc  contributor to get the settings for
	 *@return      copy of standard settings for the contributor.
	 */
	public int[] getStandardEventSwitches(DebugLogContributor dlc){
		return getStandardEventSwitches(dlc.getClass());
	}

	/**
	 *  Get standard DBL event switches for the speified
	 * contributor.  If no settings exist in the DBL instance a new instance
	 * is created.  This new instance will inherit the DebugLogContributor DBG_STANDARD_DEFAULTS.
	 * The contributor standard levels will inherit the DBL standard levels
	 * (which is probably mostly just inheriting the DebugLogContributor
	 * DBG_STANDARD_DEFAULTS) which are overriden by any DBL level non default values.
	 *
	 *@param  dlcClass contributor class to get the settings for
	 *@return      copy of standard settings for the contributor.
	 */
	public synchronized int[] getStandardEventSwitches(Class dlcClass){
		// if no instance yet
		if (standardEventSwitchesByClass==null)
			standardEventSwitchesByClass=new HashMap();

		// if a record exists, return the dup
		int[] retval=(int[])standardEventSwitchesByClass.get(dlcClass.getName());
		// Inside this method the parameter hides the static dlcClass field. A stored per-class
		// record wins entirely, and a copy is returned so callers cannot change the stored array.
		if (retval!=null) return dupIntArray(retval);

		// if no defaults set yet, set them:
		if (defaultStandardEventSwitches==null)
			defaultStandardEventSwitches=DebugLogContributor.DBG_STANDARD_DEFAULTS;

		// if no globals yet set, then return the defaults
		retval=dupIntArray(defaultStandardEventSwitches);
		if (globalStandardEventSwitches!=null){
			// we had globals set, lets process them
			for(int i=0;i<globalStandardEventSwitches.length;i++){
				switch(globalStandardEventSwitches[i]){
					case(SWITCH_NA): break;
					default: retval[i]=globalStandardEventSwitches[i];
					break;
				}
			}
		}
		return dupIntArray(retval);
	}
	// utility to dup ints...
	private int[] dupIntArray(int[] source){
		int[] copy=new int[source.length];
		for (int i=0;i<source.length;i++){
			copy[i]=source[i];
		}
		return copy;
	}

	/**
	 *  get the custom event switches for the speified contributor.  If no settings
	 *  exist for the contributor, then it is assumed that the contributor is new
	 *  to this DBL and its values are taken from the globals, or SWITCH_NA for
	 *  events without a global value.
	 *  New global custom entries are also registered with all the globals as they
	 *  are allways the latest.  All changes are persistant and should be saved
	 *  to disk via the saveSettings method...
	 *
	 *@param  dlc  contributor to get the settings for
	 *@return      copy of custom settings for the contributor.
	 */
	public synchronized int[] getCustomEventSwitches(DebugLogContributor dlc){
		int[] retval=null;
		// if no instance yet create one
		if (customEventSwitchesByClass==null)
			customEventSwitchesByClass=new HashMap();
		// grab all custom names hard coded in the contributor class.
		String[] customNames=dlc.getDebugLogEventNames();
		// Contributors that name no custom events get null, not an empty array, and nothing is
		// recorded for them.
		if (customNames==null) return null;
		// see if class contributor has been registered before

		TreeMap classSwitches=(TreeMap)customEventSwitchesByClass.get(dlc.getClass().getName());

		if (classSwitches!=null){
			// we found some, ensure custom names are loaded and return them
			retval=new int[customNames.length];
			for (int i=0;i<customNames.length;i++){
				Integer value=(Integer)classSwitches.get(customNames[i]);
				if (value==null){
					// event name not known for this class yet (added to the
					// contributor after its settings were stored)
					retval[i]=0;
					classSwitches.put(customNames[i],new Integer(SWITCH_NA));
				}else{
					retval[i]=value.intValue();
				}
				// Every custom name seen is also registered in the globals with SWITCH_NA, so the
				// global list covers all known custom events.
				value=(Integer)globalCustomEventSwitches.get(customNames[i]);
				if (value==null){
					Integer newValue=new Integer(SWITCH_NA);
					globalCustomEventSwitches.put(customNames[i],newValue);
				}
			}
		}else{
			// we couldnt find settings for the contributor at the DBL level,
			// go get some global settings to start from.  Or return N/As for all
			// entries if no global settings exist yet
			TreeMap newClassSwitches=new TreeMap();
			if (customNames!=null){
				retval=new int[customNames.length];
				if (globalCustomEventSwitches==null)
					globalCustomEventSwitches=new TreeMap();
				for (int i=0;i<customNames.length;i++){
					Integer value=(Integer)globalCustomEventSwitches.get(customNames[i]);
					if (value!=null){
						retval[i]=value.intValue();
					}else{
						Integer newValue=new Integer(SWITCH_NA);
						globalCustomEventSwitches.put(customNames[i],newValue);
						retval[i]=SWITCH_NA;
					}
					// The class gets its own map, a snapshot of the globals at first sight; later
					// global changes do not reach it.
					newClassSwitches.put(customNames[i],new Integer(retval[i]));
				}
			}
			customEventSwitchesByClass.put(dlc.getClass().getName(),newClassSwitches);
		}
		return retval;
	}

	/**
	 *  writes an event the to the log.
	 *
	 *@param  eventType  Type of event per DebugLogContributor standard event types
	 *@param  dlt        token associated with the event
	 *@param  message    Message for event logging
	 */
	void writeLog(int eventType,DebugLogToken dlt,String message){

		// see if we exceed MAX_ENTRY_SIZE.  If we do, then write an error
		if (message.length()>MAX_ENTRY_SIZE){
			// The replacement message holds only a length and a class name, so the nested call
			// ends there unless that class name itself exceeds MAX_ENTRY_SIZE. The limit counts
			// characters, not bytes.
			writeLog(-3,dlt,
			"Attempted to log Entry larger than max allowed ("+message.length()+")"
			+" came from "+
			dlt.getCreatedForClass());
			return;
		}

		DebugLogEntry dle=new DebugLogEntry(message,dlt.getCreatedForClass(),
							dlt.getHandleNumber(),dlt.getEventName(eventType));
		if (UIservletRunning){
			try{
				// Locking the stream keeps entries from different threads from interleaving.
				// Flushing each one lets the viewer read it from the file at once.
				synchronized(out){
					out.write(dle.toBytes());
					out.flush();
					entriesWritten++;
					//Every 100 entries, see if file has grown larger
					//then targeted threshold.  Checking only every 100 times
					//keeps the size check cheap.
					if ((autoRollFileSize>0)&&
						((entriesWritten % 100) == 0)&&(actualFile.length()>autoRollFileSize))
						autoRoll();
				}
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}else{
			// Without the servlet there is no file, no size check and no rolling; each entry goes
			// to System.out.
			System.out.println(dle.println());
		}
	}
	/**
	 *  Get the currently active log's file name
	 *
	 *@return    The FileName value
	 */
	public String getFileName(){ return fileName;}
	/**
	 *  Sets the FileName for the log.  Probably should never be used outside
	 *  Constructors
	 *
	 *@param  fileName  The new FileName
	 */
	public void setFileName(String fileName){ this.fileName=fileName;}
	/**
	 *  get name to display to user of a particular filter.
	 *
	 *@param  filter  DBL filter value
	 *@return         Filter name to display
	 */
	public static String getFilterName(int filter){ return filterNames[filter];
	}
	/**
	 *  true if there are older logs regestered under the DBL instance name
	 *
	 *@return    The AvailibleOldLogs value
	 */
	public boolean[] getAvailibleOldLogs(){ return availibleOldLogs;}
	/**
	 *  max number of different filter by values for a log
	 *
	 *@return    The FilterMax value
	 */
	public static int getFilterMax(){ return filterMax;}
	/**
	 *  get the global event switches
	 *
	 *@return    The GlobalStandardEventSwitches value
	 */
	public int[] getGlobalStandardEventSwitches(){

		// This is the stored array, not a copy; changing its elements changes the globals.
		return globalStandardEventSwitches;
	}
	/**
	 *  Sets the GlobalStandardEventSwitches attribute of the DebugLog object
	 *  USE WITH CARE:  holds all settings for all contributor classes without
	 *  settings at the class level (a SWITCH_NA value for any entry will leave that
	 *  particular entry unchanged).
	 *
	 *@param  globalStandardEventSwitches  The new GlobalStandardEventSwitches
	 *  value
	 */
	public void setGlobalStandardEventSwitches(int[] globalStandardEventSwitches){

		// The array is kept by reference. A SWITCH_NA element leaves that switch at its default.
		this.globalStandardEventSwitches=globalStandardEventSwitches;
	}
	/**
	 *  get the custom event switches global values
	 *
	 *@return    The GlobalCustomEventSwitches value
	 */
	public Map getGlobalCustomEventSwitches(){
		if (globalCustomEventSwitches==null)
			globalCustomEventSwitches=new TreeMap();
		return globalCustomEventSwitches;
	}
	/**
	 *  sets the custom event switches global values
	 *
	 *@param  globalCustomEventSwitches  The new GlobalCustomEventSwitches value
	 */
	public void setGlobalCustomEventSwitches(TreeMap globalCustomEventSwitches){
		this.globalCustomEventSwitches=globalCustomEventSwitches;
	}
	/**
	 *  sets a particular custom event switch at the global level for the DBL
	 *
	 *@param  name  name of value to change
	 *@param  val   value to assign
	 */
	public void setGlobalCustomEventSwitch(String name,int val){
		Integer int1=new Integer(val);
		// globalCustomEventSwitches must already exist, through loaded settings,
		// getGlobalCustomEventSwitches or getCustomEventSwitches; this method does not create it.
		globalCustomEventSwitches.put(name,int1);
	}
	/**
	 *  get the top level contributors.
	 *
	 *@return    The TopLevelContributorNames value
	 */
	public String[] getTopLevelContributorNames(){
		// topLevelContribs is created by the first getToken call. Being a TreeMap, it returns
		// names sorted by class name.
		Iterator it=topLevelContribs.values().iterator();
		String[] retval=new String[topLevelContribs.size()];
		for (int i=0;i<retval.length;i++){
			DebugLogClassToken dlct=(DebugLogClassToken)it.next();
			retval[i]=dlct.getCreatedForClass();
		}
		return retval;
	}
	/**
	 *  Gets a collection of all DebugLogClassTokens registered with this log
	 *
	 *@return    The Contributors value
	 */
	public Collection getContributors(){ return contributors.values();}
	/**
	 *  get a particular contributor's class token based upon the class name.
	 *
	 *@param  className  name of the class
	 *@return            the DebugLogClassToken
	 */
	public DebugLogClassToken getContributor(String className){
		if (contributors==null) return null;
		return (DebugLogClassToken)contributors.get(className);
	}

	private void loadSavedSettings(){
		SAXBuilder SAX=new SAXBuilder();
		// never resolve external entities in the settings file
		SAX.setFeature("http://xml.org/sax/features/external-general-entities",false);
		SAX.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		CurrentSettings=null;
		FileInputStream fis=null;
		try{
			// The settings file is the current log file name plus ".settings", e.g.
			// name.dl.settings. Without a readable file the defaults stay and no switches are
			// loaded.
			fis=new FileInputStream(fileName+".settings");
			CurrentSettings=SAX.build(fis).getRootElement();
			fis.close();
		}catch(Exception ex1){
			System.err.println("Cannot load DebugLog saved settings file : "+fileName+".settings");
			return;
		}
		try{
			// A missing or non-numeric attribute throws and leaves the remaining defaults. If only
			// autoRollFileSize is bad, maxFilesToKeep has already been taken from the file.
			maxFilesToKeep=Integer.parseInt(CurrentSettings.getAttributeValue("maxFilesToKeep"));
			autoRollFileSize=Integer.parseInt(CurrentSettings.getAttributeValue("autoRollFileSize"));
		}catch(Exception ex2){
			ex2.printStackTrace(System.out);
		}
		System.out.println("Max files = "+maxFilesToKeep);
		System.out.println("autoroll = "+autoRollFileSize);
		String className=null;
		for (Iterator it=CurrentSettings.getChildren().iterator();it.hasNext();){
			Element child=(Element)it.next();
			if (child.getName().equals("GlobalSettings")){
				globalStandardEventSwitches=parseStandard(child);
				globalCustomEventSwitches=parseCustomSwitches(child);
			}else{
				// Any child other than GlobalSettings that has a class attribute holds one
				// contributor's settings; others are ignored.
				className=child.getAttributeValue("class");
				if (className!=null){
					if (standardEventSwitchesByClass==null)
						standardEventSwitchesByClass=new HashMap();
					if (customEventSwitchesByClass==null)
						customEventSwitchesByClass=new HashMap();
					standardEventSwitchesByClass.put(className,parseStandard(child));
					customEventSwitchesByClass.put(className,parseCustomSwitches(child));
				}
			}
		}
	}
	private int[] parseStandard(Element element){
		Iterator it=element.getChildren().iterator();
		int[] retval=new int[DebugLogContributor.DBG_STANDARD_EVENTS.length];
		for (int i=0;i<retval.length;i++) retval[i]=SWITCH_NA;
		while(it.hasNext()){
			Element child=(Element)it.next();
			String name=child.getName();
			for(int i=0;i<DebugLogContributor.DBG_STANDARD_EVENTS.length;i++){
				// Only the standard event names are read here, compared unchanged; every other
				// child is left to parseCustomSwitches.
				if (name.equals(DebugLogContributor.DBG_STANDARD_EVENTS[i])){
					String text=child.getText();
					for (int k=0;k<DebugLog.SWITCH_NAMES.length;k++){
						if (DebugLog.SWITCH_NAMES[k].equals(text)){
							// SWITCH_NAMES is offset by one from the switch values: "N/A" gives
							// -1, "NONE" 0, "LOG" 1, "LOG/DISP" 2. Unknown text leaves SWITCH_NA.
							retval[i]=k-1;
							break;
						}
					}
					break;
				}
			}
		}
		return retval;
	}
	// find the custom ones
	private TreeMap parseCustomSwitches(Element element){
		Iterator it=element.getChildren().iterator();
		TreeMap retval=new TreeMap();
		while(it.hasNext()){
			Element child=(Element)it.next();
			// Spaces are not allowed in XML element names, so addCustomSettings writes them as
			// underscores and they are turned back here. A custom name that really contains an
			// underscore comes back with a space.
			String name=child.getName().replace('_',' ');
			boolean standard=false;
			for(int i=0;i<DebugLogContributor.DBG_STANDARD_EVENTS.length;i++)
				if (name.equals(DebugLogContributor.DBG_STANDARD_EVENTS[i])){
					standard=true;
					break;
				}
			if (!standard){
				String text=child.getText();
				int value=SWITCH_NA;
				for (int k=0;k<DebugLog.SWITCH_NAMES.length;k++)
					if (DebugLog.SWITCH_NAMES[k].equals(text)){
						value=k-1;
						break;
					}
				retval.put(name,new Integer(value));
			}
		}
		return retval;
	}

	/**
	 *  Saves settings to disk in XML format
	 */
	public void saveSettings(){
		Element settings=new Element("DebugLogSettings");
		settings.setAttribute("autoRollFileSize",""+autoRollFileSize);
		settings.setAttribute("maxFilesToKeep",""+maxFilesToKeep);
		Element globs=new Element("GlobalSettings");
		settings.addContent(globs);
		addStandardSettings(globs,globalStandardEventSwitches);
		addCustomSettings(globs,globalCustomEventSwitches);
		// Classes known only from the loaded settings file, with no token registered in this run,
		// are written after the registered ones so their settings are kept. Both
		// standardEventSwitchesByClass and contributors must be non-null here, or this throws.
		Set knownContributors=new HashSet(standardEventSwitchesByClass.keySet());
		Iterator it=contributors.values().iterator();
		while(it.hasNext()){
			DebugLogClassToken dlct=(DebugLogClassToken)it.next();
			Element contrib=new Element("Contributor");
			contrib.setAttribute("class",dlct.getCreatedForClass());
			addStandardSettings(contrib,dlct.getStandardEvents());
			addCustomSettings(contrib,dlct.getCustomSettings());
			settings.addContent(contrib);
			knownContributors.remove(dlct.getCreatedForClass());
		}
		for(Iterator it2=knownContributors.iterator();it2.hasNext();){
			String className=(String)it2.next();
			Element element=new Element("Contributor");
			element.setAttribute("class",className);
			addStandardSettings(element,(int[])standardEventSwitchesByClass.get(className));
			addCustomSettings(element,(Map)customEventSwitchesByClass.get(className));
			settings.addContent(element);
		}
		CurrentSettings=settings;
		// Indents with one space and puts each element on its own line.
		XMLOutputter XOUT=new XMLOutputter(" ",true);
		FileOutputStream fos=null;
		try{
			fos=new FileOutputStream(fileName+".settings");
			XOUT.output(settings,fos);
			fos.close();
		}catch(Exception ex1){
			ex1.printStackTrace();
		}
	}
	private void addStandardSettings(Element elm,int[] settings){
		if (settings==null) return;
		// When globals are unset, this leaves globalStandardEventSwitches pointing at the
		// DBG_STANDARD_DEFAULTS array itself, not at a copy.
		if (globalStandardEventSwitches==null)
			globalStandardEventSwitches=DebugLogContributor.DBG_STANDARD_DEFAULTS;
		for(int i=0;i<globalStandardEventSwitches.length;i++){
			Element e=new Element(DebugLogContributor.DBG_STANDARD_EVENTS[i]);
			// Each value must lie between SWITCH_NA and SWITCH_LOG_AND_DISPLAY; SWITCH_LOG (1) is
			// written as "LOG". settings must be at least as long as the global array.
			e.setText(DebugLog.SWITCH_NAMES[settings[i]+1]);
			elm.addContent(e);
		}
	}
	private void addCustomSettings(Element elm,Map settings){
		if (settings==null) return;
		for(Iterator keys=settings.keySet().iterator();keys.hasNext();){
			String name=(String)keys.next();
			Integer value=(Integer)settings.get(name);
			Element e=new Element(name.replace(' ','_'));
			e.setText(DebugLog.SWITCH_NAMES[value.intValue()+1]);
			elm.addContent(e);
		}
	}
	public Date[] getAvailibleOldLogDates(){ return availibleOldLogDates;}

	public ProfileProcessor getProfileProcessorInstance(){
		if (profileProcessor==null)
			profileProcessor=ProfileProcessor.getInstance();
		return profileProcessor;
	}

	/**
	 * Lets callers check for a profiler without creating one.
	 */
	public boolean hasProfiler(){
		if (profiler==null) return false;
		return true;
	}

	/**
	 * returns the profiler for this log, creating it
	 * if it is not already instantiated.
	 *
	 * @return the profiler instance
	 */
	public Profiler getProfiler(){
		if (profiler==null)
			profiler=new Profiler(this);
		return profiler;
	}
	public static boolean isForceUIservletFunctionality(){ return forceUIservletFunctionality;}
	/**
	 * Only the constructor reads this, so it must be set before getDebugLog creates the log.
	 */
	public static void setForceUIservletFunctionality(boolean forceUIservletFunctionality){ DebugLog.forceUIservletFunctionality=forceUIservletFunctionality;}
	public boolean isUIservletRunning(){ return UIservletRunning;}
	public int getMaxFilesToKeep(){ return maxFilesToKeep;}
	/**
	 * The new count is used at the next roll, which also resizes the old-log arrays. It is written
	 * to disk only by saveSettings.
	 */
	public void setMaxFilesToKeep(int maxFilesToKeep){ this.maxFilesToKeep=maxFilesToKeep;}
	public int getAutoRollFileSize(){ return autoRollFileSize;}
	/**
	 * 0 turns off size-based rolling; a new value is checked at the next 100th entry.
	 */
	public void setAutoRollFileSize(int autoRollFileSize){ this.autoRollFileSize=autoRollFileSize;}

	static final SimpleDateFormat DEFAULT_DFMT=new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS");
	/**
	 * The DebugLogContributor class, used by getToken to tell where a contributor's superclass
	 * chain ends.
	 */
	private static Class dlcClass=null;
	private SimpleDateFormat dFmt=DEFAULT_DFMT;
}//endclass
