/*
 * Holds the definition of one scheduled job: its name, the class to run, parameters, cycle,
 * interval, hourly run window, allowed weekdays and notification targets. The package-level
 * setters parse text values such as seconds, minutes, hours, cycle letters, window hours and day
 * flags, and they mostly ignore malformed input. The public getters and setters move values in and
 * out directly. sanityCheck rejects a job that lacks a field its cycle needs and logs the reason.
 * makeCompareString flattens the configuration into one string, and compareTo orders jobs by that
 * string, so two jobs compare as 0 only when every included setting matches.
 */
package com.galnozo.fpjava.util;

import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.fpnumberformat;

import java.sql.Date;

public class JcronJob implements Comparable
{
	public static final int DAILY = 0;
	public static final int BDAILY = 1;
	public static final int CONTINUOUS = 2;
	public static final int INIT = 3;
	public static final int DEMAND = 4;
	public static final int MONTHEND = 5;
	public static final int MONTHBEGIN = 6;
	public static final int SINGLE = 7;
	
	/**
	 * Indexed by the cycle codes above, so the order must match them; for example, cycle 5
	 * (MONTHEND) reads "Month-End".
	 */
	public static final String[] cycleDescriptions = { "Daily" , "Each Business Day" ,
			"Continuous" , "Upon Initialization" , "On-Demand" , "Month-End" , 
			"Month-Begin" , "Run-Once" };
	
	/**
	 * Indexed in step with days, with position 0 being Sunday.
	 */
	public static final String[] dayNames =  
		{ "Sun" , "Mon" , "Tues" , "Wed" , "Thu" , "Fri" , "Sat" };

	private String jcronName = "default";
	private String name;
	private String classname;
	private String[] parms;
	/**
	 * -1 means no cycle has been set, and sanityCheck rejects a job in that state.
	 */
	private int cycle=-1;
	private long lasttime; // last time ran
	private String lastTimeText; // last time ran, as text
	/**
	 * Held in milliseconds, as setSeconds stores it.
	 */
	private long interval;
	/**
	 * Either null (no window) or a two-element array of start and end hours, each 0..23.
	 */
	private int[] runWindow;
	private boolean respawn;
	private Pager notifyPager;
	private String notifyEmail;
	private int minRunTime=10; 
	private int recycleTime=10;
	
	/**
	 * One flag per weekday, Sunday first; when all seven are true, no day restriction is shown.
	 */
	private boolean[] days = { true , true , true , true , true , true , true };
	
	/**
	 * -1 means no limit; makeCompareString includes the value only when it is above 0.
	 */
	private double loadMax = -1;
	/**
	 * null means no group; the setter turns an empty string into null.
	 */
	private String exclusiveGroupName = null;
	private String notifySuccess;
	private String notifyFailure;
	
	private int storageState = STATE_STORED;
	
	public static final int STATE_STORED = 0;
	public static final int STATE_UPDATABLE = 1;
	
	private JcronJob jobFromIniFile = null;
	private Date runTime;
	
	public JcronJob()
	{
		parms = new String[0];
	}
	
	/**
	 * Appends by copying into an array one element longer, which keeps the order of parameters; a
	 * null parameter is dropped.
	 */
	void addParm( String prm )
	{
		if( prm == null)
		{
			return;
		}
		
		String[] ps = new String[parms.length + 1];
		for( int i = 0 ; i < parms.length ; i++)
		{
			ps[i] = parms[i];
		}
		
		ps[parms.length] = prm;
		
		parms = ps;
	}
	
	/**
	 * Parses whole seconds and stores milliseconds, so "90" gives 90000. interval is zeroed before
	 * parsing, so unparsable text leaves 0, while a null argument keeps the old value.
	 */
	void setSeconds( String ival )
	{
		if( ival == null)
		{
			return;
		}
		
		try
		{
			interval = 0;
			interval += (Integer.parseInt(ival.trim())) * 1000;
		}
		catch( NumberFormatException n )
		{
			//ok - fail silently
		}
	}

	/**
	 * Builds on setSeconds: "5" becomes 5000 ms, times 60, which is 300000 ms.
	 */
	void setMinutes(String val)
	{
		setSeconds( val );
		interval = interval * 60;
	}
	
	/**
	 * Builds on setMinutes: "2" becomes 2000 × 60 × 60 = 7200000 ms.
	 */
	void setHours(String val)
	{
		setMinutes( val );
		interval = interval * 60;
	}
	
	/**
	 * Unparsable or null text prints the stack trace and keeps the current value, which starts at
	 * 10.
	 */
	void setMinRunTime( String s )
	{
		try
		{
			minRunTime = Integer.parseInt(s);
		}
		catch( NumberFormatException n )
		{
			n.printStackTrace();
			// let minRunTime default to 10
		}
	}
	
	void setRecycleTime( String s )
	{
		try
		{
			recycleTime = Integer.parseInt(s);
		}
		catch( NumberFormatException n )
		{
			n.printStackTrace();
			// let recycleTime default to 10
		}
	}

	/**
	 * Letters match case-insensitively: C, D, B, I, O, M and N. Any other text leaves cycle
	 * unchanged, so it stays -1 if it was never set.
	 */
	void setCycle(String val)
	{
		if( val == null)
		{
			return;
		}
		
		if( val.equalsIgnoreCase( "C" ) )
		{
			cycle = CONTINUOUS;
		}
		if( val.equalsIgnoreCase( "D" ) )
		{
			cycle = DAILY;
		}
		if( val.equalsIgnoreCase( "B" ) )
		{
			cycle = BDAILY;
		}
		if( val.equalsIgnoreCase( "I" ) )
		{
			cycle = INIT;
		}
		if( val.equalsIgnoreCase( "O" ) )
		{
			cycle = DEMAND;
		}
		
		if( val.equalsIgnoreCase( "M" ) )
		{
			cycle = MONTHEND;
		}
		if( val.equalsIgnoreCase( "N" ) )
		{
			cycle = MONTHBEGIN;
		}
	}

	/**
	 * cycle must already hold a valid code (0..7), because -1 is not an index into the array.
	 */
	public String getCycleDescription()
	{
		return cycleDescriptions[cycle];
	}
	
	/**
	 * Both hours must parse and fall in 0..23, or the earlier window is kept. Start is not
	 * required to be before end.
	 */
	void setWindow( String strt , String ed )
	{
		if( strt == null || ed == null)
		{
			return;
		}
		
		try
		{
			int start = Integer.parseInt(strt.trim());
			int end = Integer.parseInt(ed.trim());
			
			if( start < 0 || start > 23)
				return; 
			
			if( end < 0 || end > 23)
				return;
			
			runWindow = new int[2];
			runWindow[0] = start;
			runWindow[1] = end;
		}
		catch( NumberFormatException n )
		{
			//ok - fail silently
		}
	}
	
	/**
	 * Reads at most seven characters, Sunday first. Any character other than y/Y clears that day,
	 * so "nyyyyyn" clears Sunday and Saturday. Positions past the end of the string keep their
	 * current flag. xdays must be non-null.
	 */
	void setDays( String xdays )
	{
		char[] cdays = xdays.toCharArray();
		
		for( int i = 0 ; i < 7 && i < cdays.length ; i++ )
		{
			if( Character.toLowerCase(cdays[i]) != 'y')
			{
				days[i] = false;
			}
		}
	}
	
	/**
	 * Gives the window as start and end hours followed by ":00", with spaces in the formatted
	 * hours turned into zeros, and then the names of the enabled days. Each day name is prefixed
	 * by a space, so with no window the text starts with a space.
	 */
	public String getWindowDescription()
	{
		String retval = "";
		
		if( runWindow != null )
		{
			retval += fpnumberformat.toString( runWindow[0] , 2 ).replace(' ','0') + ":00 - "
			+ fpnumberformat.toString( runWindow[1] , 2 ).replace(' ','0') + ":00";
		}
		
		if( days[0] && days[1] && days[2] && days[3] && days[4] && days[5] && days[6] )
		{
			// days are not listed when all of them are set
			return retval;
		}
		
		for( int i = 0 ; i < 7 ; i++)
		{
			if( days[i] )
			{
				retval += " " + dayNames[i];
			}
		}
		return retval;
	}
	
	void setRespawn()
	{
		respawn=true;
	}
	
	/**
	 * Unparsable text keeps the previous value; surrounding whitespace is trimmed first.
	 */
	void setLastTime(String lt)
	{
		if( lt == null)
		{
			return;
		}
		
		try
		{
			lasttime = Long.parseLong(lt.trim());
		}
		catch( NumberFormatException n )
		{
			///ok - fail silently
		}
	}
	
	void setEmail(String addr)
	{
		notifyEmail = addr;
	}
	
	void setPager(Pager pgr)
	{
		notifyPager = pgr;
	}

	/**
	 * Checks run in order and return on the first failure. Every job needs a name, a class name
	 * and a cycle. Daily and business-daily jobs also need a window, and continuous jobs need a
	 * nonzero interval.
	 */
	boolean sanityCheck( DebugLogHandle dlh , DebugLogToken dlt)
	{
		if( name == null)
		{
			return sanityFail( "No Job Name" , dlh , dlt);
		}
		
		if( classname == null)
		{
			return sanityFail( "No Class Name" , dlh , dlt);
		}
		
		if( cycle == -1)
		{
			return sanityFail( "No valid cycle" , dlh , dlt);
		}
		
		if( cycle == DAILY || cycle == BDAILY )
		{
			if( runWindow == null)
			{
				return sanityFail( "No run window for Daily Job" , dlh , dlt);
			}
		}
		
		if( cycle == CONTINUOUS)
		{
			if( interval == 0 )
			{
				return sanityFail( "No Interval for Continuous Job" , dlh , dlt);
			}
		}
		
		return true;
	}
	
	/**
	 * Logs at level -3 with the job name and reason, and always returns false so a check can
	 * return its result directly.
	 */
	private boolean sanityFail( String reason , DebugLogHandle dlh , DebugLogToken dlt)
	{
		dlh.writeLog(-3, dlt, "Failed to create job : " + name + " " + reason);
		return false;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object o) {
		// Only other jobs can be compared; any other object throws UnsupportedOperationException.
		if( o instanceof JcronJob)
		{
			return this.compareTo( (JcronJob)o );
		}
		throw new UnsupportedOperationException( "Compare-to " + o.getClass().getName() );
	} 
	
	public int compareTo( JcronJob other )
	{
		// A plain string comparison; because jcronName comes first in the key, jobs group by jcron
		// instance and then by upper-cased name.
		return this.makeCompareString().compareTo(other.makeCompareString());
	}
	
	/**
	 * name and classname must be non-null, or building the key throws. lasttime, lastTimeText,
	 * runTime, storageState and jobFromIniFile are left out, so jobs that differ only in these
	 * produce the same key.
	 */
	public String makeCompareString()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(this.jcronName + "+");
		
		// Upper-casing makes names that differ only in case produce the same key text here.
		sb.append(this.name.toUpperCase()+"?");
		sb.append(this.classname+"?");
		
		if( parms != null )
		{
			for( int i = 0 ; i < parms.length ; i++ )
			{
				sb.append("P"+parms[i] +"?");
			}
		}
		
		sb.append("C"+this.cycle+"C");
		sb.append("I"+this.interval+"I");
		if( runWindow != null )
		{
			for( int i = 0 ; i < runWindow.length ; i++ )
			{
				sb.append("W"+runWindow[i] +"W");
			}
		}
		
		// Marker text is added only when respawn is set, so false and default add nothing.
		if( respawn == true)
			sb.append( "RESP" );
		
		if( notifyPager != null )
		{
			sb.append(notifyPager.toString());
		}
		if( notifyEmail != null && notifyEmail.trim().length() > 0 )
		{
			sb.append("email:" + notifyEmail);
		}
		
		sb.append( "MT" + minRunTime);
		sb.append("RT"+recycleTime );
		
		if( days != null)
		{
			for( int i = 0 ; i < days.length ; i++ )
			{
				sb.append("DY"+days[i]);
			}
		}
		
		// Only positive limits are included, so the default -1 and 0 add nothing.
		if( loadMax > 0.0 )
		{
			sb.append("LM"+loadMax);
		}
		
		if( exclusiveGroupName != null )
		{
			sb.append("eg:" + exclusiveGroupName);
		}
		
		if( notifySuccess != null && notifySuccess.trim().length() > 0 )
		{
			sb.append("NS" +notifySuccess);
		}
		
		if( notifyFailure != null && notifyFailure.trim().length() > 0 )
		{
			sb.append("NF" +notifyFailure);
		}
		
		return sb.toString();
	}
	
	public String getLastTimeText() {
		return lastTimeText;
	}
	public void setLastTimeText(String lastTimeText) {
		this.lastTimeText = lastTimeText;
	}
	public double getLoadMax() {
		return loadMax;
	}
	public void setLoadMax(double loadMax) {
		this.loadMax = loadMax;
	}
	public String getExclusiveGroupName() {
		return exclusiveGroupName;
	}
	public void setExclusiveGroupName(String exclusiveGroupName)
	{
		this.exclusiveGroupName = exclusiveGroupName;
		// An empty name is stored as null, so it produces the same key as having no group.
		if(exclusiveGroupName != null && exclusiveGroupName.length() == 0 )
		 {
			this.exclusiveGroupName = null;
		}
	}
	public String getClassname() {
		return classname;
	}
	public void setClassname(String classname) {
		this.classname = classname;
	}
	public int getCycle() {
		return cycle;
	}
	public void setCycle(int cycle) {
		this.cycle = cycle;
	}
	public boolean[] getDays() {
		return days;
	}
	public void setDays(boolean[] days) {
		this.days = days;
	}
	public long getInterval() {
		return interval;
	}
	public void setInterval(long interval) {
		this.interval = interval;
	}
	public long getLasttime() {
		return lasttime;
	}
	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}
	public int getMinRunTime() {
		return minRunTime;
	}
	public void setMinRunTime(int minRunTime) {
		this.minRunTime = minRunTime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNotifyEmail() {
		return notifyEmail;
	}
	public void setNotifyEmail(String notifyEmail) {
		this.notifyEmail = notifyEmail;
	}
	public Pager getNotifyPager() {
		return notifyPager;
	}
	public void setNotifyPager(Pager notifyPager) {
		this.notifyPager = notifyPager;
	}
	public String[] getParms() {
		return parms;
	}
	public void setParms(String[] parms) {
		this.parms = parms;
	}
	public int getRecycleTime() {
		return recycleTime;
	}
	public void setRecycleTime(int recycleTime) {
		this.recycleTime = recycleTime;
	}
	public boolean isRespawn() {
		return respawn;
	}
	public void setRespawn(boolean respawn) {
		this.respawn = respawn;
	}
	public int[] getRunWindow() {
		return runWindow;
	}
	public void setRunWindow(int[] runWindow)
	{
		this.runWindow = runWindow;
		// A window of [0, 0] is treated as having no window. A non-null array needs at least two
		// elements.
		if(runWindow != null && runWindow[0]==0 && runWindow[1] == 0)
		{
			this.runWindow = null;
		}
	}
	public String getNotifyFailure() {
		return notifyFailure;
	}
	public void setNotifyFailure(String notifyFailure) {
		this.notifyFailure = notifyFailure;
	}
	public String getNotifySuccess() {
		return notifySuccess;
	}
	public void setNotifySuccess(String notifySuccess) {
		this.notifySuccess = notifySuccess;
	}

	public JcronJob getJobFromIniFile() {
		return jobFromIniFile;
	}

	public void setJobFromIniFile(JcronJob jobFromIniFile) {
		this.jobFromIniFile = jobFromIniFile;
	}

	public int getStorageState() {
		return storageState;
	}

	public void setStorageState(int storageState) {
		this.storageState = storageState;
	}

	public String getJcronName() {
		return jcronName;
	}

	public void setJcronName(String jcronName) {
		this.jcronName = jcronName;
	}

	public Date getRunTime() {
		return runTime;
	}

	public void setRunTime(Date runTime) {
		this.runTime = runTime;
	}
}
