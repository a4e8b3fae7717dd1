/*
 * Runs a polling job scheduler for one job table, read from the table path plus ".jcron" or,
 * failing that, ".ini". Each pass reaps finished job threads, re-reads the job definitions, and
 * starts every job whose schedule, day, hour window, load limit and exclusive group allow it. Jobs
 * are started by reflection, either directly as a Thread or under a Respawner. When the table
 * names a store class, job definitions are merged with that store, which is told of starts and
 * finishes; otherwise last-run times live in a ".lasts" properties file. Instances are registered
 * by table path so the static run and getJobStore can reach them, and createCrons builds one
 * scheduler per line of a list file.
 */
package com.galnozo.fpjava.util;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.ProfileEntry;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;
import com.galnozo.fpjava.ui.UIsession;
import com.galnozo.fpjava.ui.web.UIservlet;
import com.galnozo.fpjava.ui.web.UIsessionReceiver;
import com.galnozo.fpjava.ui.web.UptimeStatusAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class Jcron extends Thread implements DebugLogContributor {
	private String jcronTab;
	
	/**
	 * Default polling period in milliseconds, one minute; getIniFileJobs may lower interval for
	 * CONTINUOUS jobs but never raises it.
	 */
	private static int defaultInterval = 60000;
	private int interval = defaultInterval;
	/**
	 * Names of INIT-cycle jobs already started by this instance; being in memory only, an INIT job
	 * runs once per scheduler instance.
	 */
	private Hashtable<String,String> initJobs;
	/**
	 * Upper-cased names of table jobs the store refused because an inactive job of that name
	 * exists; they are left out of later merges so storing is not retried each pass. Created
	 * lazily in getJobs.
	 */
	private HashSet<String> inactiveJobs;
	/**
	 * Time of the last full table parse, also written to the lasts file under "HeartBeat".
	 */
	private Date heartBeat;
	
	private DebugLogHandle dlh;
	private DebugLogToken dlt;
	
	/**
	 * Keyed by the exact table path given to the constructor; a later instance with the same path
	 * replaces the earlier one. All access synchronizes on the map.
	 */
	private static final HashMap<String, Jcron> registeredJcrons = new HashMap<String,Jcron>();
	
	/**
	 * Guarded by synchronizing on the list itself; run(JcronJob) adds entries and
	 * manageRunningJobs removes those whose thread has died.
	 */
	private ArrayList<JcronRunningJob> runningJobs;
	private UIservlet owner;
	
	private String name;
	/**
	 * Stays null when the table has no "store" line or the store cannot be built, which switches
	 * last-run bookkeeping to the lasts file.
	 */
	private JcronJobStore store = null;
	
	/**
	 * Filled by getNotifications from top-level "notification-from" and "mail-host" lines and
	 * passed into every email notification built afterwards.
	 */
	private String emailFrom = null;
	private String mailHost = null;

    /**
     * Delivery kinds handed to JcronNotification: email addresses versus pager specifications.
     */
    public static int NOTIFY_VIA_EMAIL = 0;
    public static int NOTIFY_VIA_PAGER = 1;
	
	/**
	 * The debug handle is created first because parseAndMakeStore and println both log through it.
	 * Registration in registeredJcrons comes last, after the store and notification settings are
	 * loaded.
	 */
	public Jcron(String jt, UIservlet owner) {
		jcronTab = jt;
		this.owner = owner;
		
		File file = new File(jcronTab);
		String shortName = file.getName();
		
		// The status agent only learns of this scheduler when the servlet layer has been
		// initiated.
		if (UIservlet.isInitiated()) {
			JcronStatusAgent.register(this);
		}
		
		try {
			dlh = new DebugLogHandle(this, "jcron_" + shortName, "JCRON - " + shortName);
			dlh.registerContributor(this);		
		} catch (fpException fpe) {
			fpe.printStackTrace();
		}
		
		try {
			// A failure here is only logged; store stays null and the scheduler runs in lasts-file
			// mode.
			store = parseAndMakeStore();
		} catch (Exception e1) {
			dlh.reportException(dlt, e1);
		}
		
		println("JCRON : " + jt + " Created");
		initJobs = new Hashtable<String,String>();
		runningJobs = new ArrayList<JcronRunningJob>();
		
		try {
			// The returned list is discarded; the call is made for its side effect of loading
			// mailHost and emailFrom before any job can send notifications.
			getNotifications();
		} catch (Exception e1) {
			dlh.reportException(dlt, e1);
		}
		
		synchronized (registeredJcrons) {
			registeredJcrons.put(jt, this);
		}
	}
	
	
	/**
	 * Scans the table header for "name" and "store". Until a store line is seen, other lines are
	 * skipped; after it, each "parm" line adds one String argument and the first other keyword
	 * stops the scan. The constructor must declare exactly the runtime class of dlh, then String
	 * for the name, then one String per parm. For example, "store x.Y" followed by "parm a" and
	 * "parm b" calls new x.Y(dlh, name, "a", "b").
	 */
	private JcronJobStore parseAndMakeStore() 
		throws 
			IOException, ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException, fpException {
		
		BufferedReader reader = getIniFile();
		
		String line = null;
		String className = null;
		ArrayList<String> constParams = new ArrayList<String>();
		
		while ((line = reader.readLine()) != null) {
			if (line.trim().equals(""))
				continue;
			
			// Only an unindented "#" marks a comment here, because the line is not trimmed first.
			if (line.startsWith("#"))
				continue;
			
			StringTokenizer tokens = new StringTokenizer(line);
			String type = tokens.nextToken();
			
			if (type.equalsIgnoreCase("name")) {
				name = tokens.nextToken();
				
			} else if (type.equalsIgnoreCase("store")) {
				className = tokens.nextToken();
			} else if (className == null) {
				continue;
				
			} else if (type.equalsIgnoreCase("parm")) {
				constParams.add(tokens.nextToken());
			} else {
				break;
			}
		}
		
		// Null is the signal for lasts-file mode.
		if (className == null) {
			return null;
		}
		
		dlh.writeLog(-2, dlt, "Creating Job Store class=" + className + " " + constParams.size() + " constructor parameters");
		
		Class storeClass = Class.forName(className);
		Class makerTypes[] = new Class[constParams.size() + 2];
		Object makerParms[] = new Object[constParams.size() + 2];
		
		makerTypes[0] = dlh.getClass();
		makerParms[0] = dlh;
		
		// The name read from the header becomes the second constructor argument, so it must have
		// been set.
		makerTypes[1] = name.getClass();
		makerParms[1] = name;
		
		for (int i=0;i<constParams.size();i++) {
			makerTypes[i + 2] = className.getClass();
			makerParms[i + 2] = constParams.get(i);
		}
		
		Constructor maker = storeClass.getConstructor(makerTypes);
		return (JcronJobStore) maker.newInstance(makerParms);
	}
	
	public static void main (String argparms[]) {
		// This default names the list of table paths, not a job table itself.
		String inifile = "jcron.ini";
		
		if (argparms.length > 0) {
			inifile = argparms[0];
		}
		
		System.out.println("Creating jcron's as defined in " + inifile);
		
		createCrons(inifile, null);
	}
	
	public static void createCrons() {
		createCrons("jcron.ini", null);
	}
	
	/**
	 * Each non-blank line that does not start with "#" is a table path. For each, a Respawner gets
	 * the public Jcron(String, UIservlet) constructor and its arguments, so it can rebuild the
	 * scheduler. Any exception stops reading the remaining lines and is printed.
	 */
	public static void createCrons(String ini, UIservlet owner) {
		try {
			BufferedReader rdr =
				new BufferedReader(new InputStreamReader(new SEDIS(ini)));
		
			while (true) {
				Class runClass;
				Constructor maker;
				Object makerparms[] = new Object[2];
				Class makertypes[] = new Class[2];
		
		
		
				makertypes[0] = Class.forName("java.lang.String");
				makertypes[1] = Class.forName("com.galnozo.fpjava.ui.web.UIservlet");
				
				String line = rdr.readLine();
				if (line == null) 
					break;
			
				// Empty and blank lines are skipped.
				if (line.trim().equals(""))
					continue;
					
				// The path is trimmed, so registeredJcrons keys never carry surrounding blanks.
				line = line.trim();
				if (line.charAt(0) == '#')
					continue;
			
				runClass = Class.forName("com.galnozo.fpjava.util.Jcron");
				maker = runClass.getConstructor(makertypes);
			
				makerparms[0] = line;
				makerparms[1] = owner;
			
				Respawner resp = new Respawner(line, maker, makerparms, 10, 0);
				resp.start();
			}
			rdr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The job list is rebuilt from the table and store on every pass, so edits take effect without
	 * a restart. Any Throwable is logged and the loop continues; the sleep sits in finally so a
	 * failing pass still waits a full interval. Interrupts are swallowed.
	 */
	public void run() {
		println("JCRON " + jcronTab + " Starting");
		
		while (true) {
			try {
				Set<String> groups = manageRunningJobs();
				JcronJob items[] = getJobs();
				String group;
			
				for (int i = 0;i < items.length;i++) {
					if (runCheck(items[i], groups)) {
						group = items[i].getExclusiveGroupName();
						
						// Adding the group right after starting a job keeps another job of the
						// same group from starting later in the same pass.
						if (group != null) {
							groups.add(items[i].getExclusiveGroupName());
						}
						
						run(items[i]);
					}
				}
			} catch (Throwable ee) {
				dlh.reportException(dlt, ee);
				
			} finally {
				try {sleep(interval);} catch (InterruptedException ee) {}
			}
		}
	}
	
	/**
	 * Looks up the scheduler by the same path string used at construction. It then starts the job
	 * at once, ignoring its schedule, which is the only way a DEMAND job ever runs.
	 */
	public static boolean run(String inifile, String jobname) {
		Jcron jc = null;
		synchronized (registeredJcrons) {
			jc = registeredJcrons.get(inifile);
		}
		
		if (jc == null) {
			System.out.println("JCRON: no ini file : " + inifile + " registered.");
			return false;
		}
		
		return jc.run(jobname);
	}
	
	/**
	 * The job name is not used; the whole store of the matching scheduler is returned.
	 */
	public static JcronJobStore getJobStore(String inifile, String jobname) {
		Jcron jc = null;
		synchronized (registeredJcrons) {
			jc = registeredJcrons.get(inifile);
		}
		
		if (jc == null) {
			System.out.println("JCRON: no ini file : " + inifile + " registered.");
			return null;
		}
		
		return jc.getJobStore();
	}
	
	
	/**
	 * Names match case-insensitively and the first match wins. True means the job was found and
	 * handed to run(JcronJob), which logs and notifies on its own failures rather than reporting
	 * them here.
	 */
	public boolean run(String jobName) {
		try {
			JcronJob items[] = getJobs();
		
			for (int i=0;i<items.length;i++) {
				if (items[i].getName().equalsIgnoreCase(jobName)) {
					run (items[i]);
					return true;
				}
			}
		} catch (Exception ee) {
			dlh.reportException(dlt, ee);
		}
		
		dlh.writeLog(-3, dlt, "JCRON: No job " + jobName + " found");
		return false;
	}
	
	void run(JcronJob job) throws fpException {
		println("Starting Job : " + job.getName());
		
		// In lasts-file mode the run time is saved before the start is attempted, so runCheck
		// treats the job as run even if its class cannot be built. The millisecond value is stored
		// for runCheck and a readable stamp alongside it.
		if (store == null) {
			Properties lasts = getLasts();
		
			Date now = new Date();
		
			String ltim = " " + now.getTime();
			ltim = ltim.trim();
		
			lasts.put(job.getName(), ltim);
			lasts.put(job.getName() + "_stamp", now.toString());
			putLasts(lasts);
		}
		
		try {
			Class runClass;
			Constructor maker;
			Thread startguy;
		
			println("Attempting to find Class : " + job.getClassname());
			runClass = Class.forName(job.getClassname());
		
			println(job.getClassname() + " Found");
		
			// The job class needs a public constructor taking exactly one String per configured
			// parm.
			Class makertypes[] = new Class[job.getParms().length];
		
			for (int i=0;i<job.getParms().length;i++) {
				makertypes[i] = Class.forName("java.lang.String");
			}
		
		
			Object makerparms[] = job.getParms();
		
			maker = runClass.getConstructor(makertypes);
			println("Constructor Found");
		
			Respawner resp;
		
			// Respawned jobs are tracked through the Respawner thread itself. Only the
			// direct-thread branch below reports the start to the store and opens a profile entry.
			if (job.isRespawn()) {
				resp = new Respawner(job.getName(), maker, makerparms, 10, 10);
				resp.setPager(job.getNotifyPager());
				resp.setEmail(job.getNotifyEmail());
				resp.setMinimumRunTime(job.getMinRunTime());
				resp.setRecycleTime(job.getRecycleTime());
				println("Starting Respawner");
				dlh.registerContributor(resp);
				resp.start();
			
				synchronized (runningJobs) {
					runningJobs.add(new JcronRunningJob(job, resp));
				}
			} else {
				// The job class must extend Thread, or the cast throws and the failure path below
				// runs.
				startguy = (Thread) maker.newInstance(makerparms);
				println("Starting Thread");

				DebugLogHandle dlh1 = null;
				
				// A session receiver gets a fresh non-browser session from owner, so owner must be
				// set for such jobs. Its log handle shares this scheduler's log name.
				if (startguy instanceof UIsessionReceiver) {
					UIsession sess = owner.createNonBrowserSession();
					dlh1 = new DebugLogHandle(sess, dlh.getDebugLog().getLogName(), dlh.getDebugLog().getLogName());
					dlh1.registerContributor(sess);
					((UIsessionReceiver) startguy).setSession(sess);
				}

				if (startguy instanceof DebugLogContributor) {
					DebugLogContributor dlc = (DebugLogContributor) startguy;
					if (dlh1 == null) {
						dlh1 = new DebugLogHandle(startguy, dlh.getDebugLog().getLogName(), dlh.getDebugLog().getLogName());
					}
					dlh1.registerContributor(dlc);
				}
				
				// The store hears of the start before the thread runs, so a very short job cannot
				// finish before its start is reported.
				if (store != null) {
					store.reportJobStart(job);
				}
				
				startguy.start();
				
				synchronized (runningJobs) {
					JcronRunningJob jobx = new JcronRunningJob(job, startguy);
					
					if (dlh1 != null) {
						// The profile entry is ended in manageRunningJobs when the thread is found
						// dead.
						jobx.setProfileEntry(dlh1.beginProfile(PROFILE_JCRON, jobx.getJob().getName(), jobx.getJob().getClassname()));
					}
					
					runningJobs.add(jobx);
				}
			}
		} catch (Throwable th) {
			dlh.reportException(dlt, th);
			
			try {
				// Failure notifications carry the Throwable's text.
				notifyFailure(job, th);
			} catch (Exception e) {
				dlh.reportException(dlt, e);
			}
		}
	}
	
	/**
	 * Walks runningJobs under its lock and removes each entry whose thread is no longer alive. The
	 * index advances only when nothing is removed, so no entry is skipped. For example, with [A
	 * dead, B alive in group "db"], A is removed, B shifts to index 0 and is kept, and the result
	 * is {"db"}. The returned set holds the non-blank groups of jobs still running.
	 */
	private Set<String> manageRunningJobs() throws Exception {
		HashSet<String> retval = new HashSet<String>();
		
		if (runningJobs == null) {
			return retval;
		}
		
		synchronized (runningJobs) {
			String group;
		
			for (int i=0;i<runningJobs.size();) {
			
				JcronRunningJob jrj = runningJobs.get(i);
			
				if (jrj.getJobThread().isAlive() == false) {
					runningJobs.remove(i);
				
					if (store != null) {
						// Jobs that cannot report back are recorded as successful with no message.
						boolean success = true;
						String msg = null;
						
						if (jrj.getJobThread() instanceof JcronReportBackJob) {
							JcronReportBackJob jrbj = (JcronReportBackJob) jrj.getJobThread();
							
							success = jrbj.checkSuccess();
							msg = jrbj.getCompletionMessage();
						}
					
						store.reportJobFinished(jrj.getJob(), success, msg);
					}
				
					dlh.writeLog(-1, dlt, "Job: " + jrj.getJob().getName() + " Completed");
					
					ProfileEntry pe = jrj.getProfileEntry();
					
					if (pe != null) {
						pe.endEvent();
					}
				
					// Only report-back jobs trigger completion notifications, using the success or
					// failure list according to checkSuccess.
					if (jrj.getJobThread() instanceof JcronReportBackJob) {
						dlh.writeLog(-1, dlt, "Process Notifications for " + jrj.getJob().getName());
						JcronReportBackJob jrbj = (JcronReportBackJob) jrj.getJobThread();
						JcronJob runJob = jrj.getJob();
						boolean result = jrbj.checkSuccess();
		
						if (result) {
							notify(jrbj, runJob, runJob.getNotifySuccess(), runJob.getNotifyEmail(), result);
						} else {
							notify(jrbj, runJob, runJob.getNotifyFailure(), runJob.getNotifyEmail(), result);
						}
					}
				} else {
					i++;
					group = jrj.getJob().getExclusiveGroupName();
					
					if (group != null && group.trim().length() > 0) {
						retval.add(group);
					}
				}
			}
				
			return retval;
		}
	}
	
	/**
	 * With no failure list the method returns before the per-job email addresses too. Each
	 * comma-separated list name is matched case-insensitively against the named notifications
	 * re-read from the table, and every match is sent. Each address in the job's email setting
	 * then gets its own unnamed email notification.
	 */
	private void notifyFailure(JcronJob job, Throwable th1) throws Exception {
		String notifications = job.getNotifyFailure();
		
		if (notifications == null) {
			return;
		}
		
		JcronNotification addresses[] = getNotifications();
		StringTokenizer tokens = new StringTokenizer(notifications, ",");

		String name;
		
		while (tokens.hasMoreTokens()) {
			name = tokens.nextToken();
							
			for (int i=0;i<addresses.length;i++) {
				if (name.equalsIgnoreCase(addresses[i].name) ) {
					dlh.writeLog(-1, dlt, "Notification Found for " + job.getName() + " " + addresses[i].toString());
					addresses[i].sendNotification("Job failed to start " + th1.toString(), job, false, null);
				}
			}
		}
		
		String[] emails = separateEmailAddrs(job.getNotifyEmail());
		
		if (emails.length > 0) {
			JcronNotification notification;
			
			for (int i=0;i<emails.length;i++) {
				notification = new JcronNotification(this, "", emails[i], emailFrom, this.mailHost, NOTIFY_VIA_EMAIL);
				notification.sendNotification("Job failed to start " + th1.toString(), job, false, null);
			}
		}
	}
	
	/**
	 * Null or blank input gives an empty array. Otherwise the squeezed string is split on commas;
	 * StringTokenizer drops empty pieces, so "a,,b" yields two addresses.
	 */
	private String[] separateEmailAddrs(String addresses) {
		if (addresses == null || addresses.trim().equals("")) {
			return new String[0];
		}
		
		StringTokenizer tokens = new StringTokenizer(fpstringformat.squeeze(addresses), ",");
		String[] retval = new String[tokens.countTokens()];
		
		for (int i=0;i<retval.length;i++) {
			retval[i] = tokens.nextToken();
		}
		
		return retval;
	}
	
	/**
	 * Named lists are skipped when blank, but the job's own email addresses are still notified.
	 * The per-job addresses come from the job's email setting. Report-back jobs that carry a
	 * payload pass it to every notification.
	 */
	private void notify(JcronReportBackJob repJob, JcronJob job, String notifications, String notity_emails, boolean success) 
		throws 
			Exception {
		
		JcronNotificationPayload payload = null;
		
		if (repJob instanceof JcronReportBackJobWithPayload) {
			payload = ((JcronReportBackJobWithPayload) repJob).getPayload();
		}
		
		if (notifications != null && !notifications.trim().equals("")) {
			JcronNotification addresses[] = getNotifications();
			StringTokenizer tokens = new StringTokenizer(notifications, ",");

			String name;
			
			while (tokens.hasMoreTokens()) {
				name = tokens.nextToken();
								
				for (int i=0;i<addresses.length;i++) {
					if (name.equalsIgnoreCase(addresses[i].name) ) {
						dlh.writeLog(-1, dlt, "Notification Found for " + job.getName() + " " + addresses[i].toString());
						addresses[i].sendNotification(repJob.getCompletionMessage(), job, success, payload);
					}
				}
			}			
		}
		
		String[] emails = separateEmailAddrs(job.getNotifyEmail());
		
		if (emails.length > 0) {
			JcronNotification notification;
			
			for (int i=0;i<emails.length;i++) {
				notification = new JcronNotification(this, "", emails[i], emailFrom, this.mailHost, NOTIFY_VIA_EMAIL);
				notification.sendNotification(repJob.getCompletionMessage(), job, success, payload);
			}
		}
	}
	
	/**
	 * Checks run in order: busy exclusive group, load above the job's maximum (only when an uptime
	 * agent exists), weekday flag, hour window, then the cycle rule. DAILY and BDAILY fall to the
	 * once-per-day test after the switch; all other cycles decide inside it.
	 */
	private boolean runCheck(JcronJob job, Set<String> exgroups) {
		String group = job.getExclusiveGroupName();
		
		if (group != null && exgroups.contains(group)) {
			return false;
		}
		
		if (job.getLoadMax() > 0) {
			UptimeStatusAgent usa = UptimeStatusAgent.getInstance();
			
			if (usa != null) {
				if (usa.getCurrentLoad() > job.getLoadMax()) {
					return false;
				}
			}
		}
		
		GregorianCalendar now = new GregorianCalendar();
		long lnow = now.getTime().getTime();
		int dom = now.get(Calendar.DAY_OF_YEAR);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int dow = now.get(Calendar.DAY_OF_WEEK);
		
		int thisDay = now.get(Calendar.DATE);
		int monthEnd = now.getActualMaximum(Calendar.DATE);
		
		// DAY_OF_WEEK runs from 1 for Sunday, so days[0] is Sunday and days[6] is Saturday.
		if (job.getDays()[dow - 1] == false) {
			return false;
		}
		
		if (job.getRunWindow() != null) {
			int start = job.getRunWindow()[0];
			int end = job.getRunWindow()[1];
			
			// A window with start below end is inclusive on both ends; for example, 8 to 17 allows
			// hours 8 through 17. Otherwise it wraps past midnight: 22 to 6 blocks only hours 7 to
			// 21. When start equals end, no hour is blocked.
			if (start < end) {
				if (hour < start || hour > end) {
					return false;
				}
			} else {
				if (hour > end && hour < start) {
					return false;
				}
			}
		}
		
		switch (job.getCycle()) {
		case JcronJob.BDAILY: // weekdays only
			if (dow < Calendar.MONDAY || dow > Calendar.FRIDAY) {
				return false;
			}
			
			//break not needed;
		case JcronJob.DAILY: // daily
			break;
			
		case JcronJob.CONTINUOUS: // fixed interval
			// A never-run job starts at once. Otherwise it needs more than the interval in
			// milliseconds since the last run; with last 1,000,000 and interval 300,000, it starts
			// once now passes 1,300,000.
			if (job.getLasttime() == 0) {
				return true;
			}
			
			if (lnow > job.getLasttime() + job.getInterval()) {
				return true;
			}
			
			return false;
			
		case JcronJob.INIT: // once per process start
			Object o = initJobs.get(job.getName());

			if (o == null) {
				initJobs.put(job.getName(), job.getName());
				return true;
			} else {
				return false;
			}
			
		case JcronJob.DEMAND: // manual only
			return false;
			
		case JcronJob.MONTHEND: // last day of month
			// getActualMaximum gives the real last date, for example 29 in a leap-year February. A
			// second run on the same day is blocked by comparing day of year, which ignores the
			// year.
			if (thisDay != monthEnd) {
				return false;
			}
			
			if (job.getLasttime() != 0) {
				GregorianCalendar lc = new GregorianCalendar();
				lc.setTime(new Date(job.getLasttime()));
				
				int domlast = lc.get(Calendar.DAY_OF_YEAR);
				
				if (domlast == dom) {
					return false;
				}
			}
			
			return true;
			
		case JcronJob.MONTHBEGIN: // first day of month
			if (thisDay != 1) {
				return false;
			}
			
			if (job.getLasttime() != 0) {
				GregorianCalendar lc = new GregorianCalendar();
				lc.setTime(new Date(job.getLasttime()));
				
				int domlast = lc.get(Calendar.DAY_OF_YEAR);
				
				if (domlast == dom) {
					return false;
				}
			}
			
			return true;
			
		case JcronJob.SINGLE: // one time
			// Runs once ever, and not before its run time when one is set.
			if (job.getLasttime() != 0) {
				return false;
			}
			
			long nowMillis = (new Date()).getTime();
			
			if (job.getRunTime() != null && nowMillis < job.getRunTime().getTime()) {
				return false;
			}
			
			return true;
			
		// Unrecognized cycles run on every pass.
		default:
			return true;
		}
		
		if (job.getLasttime() != 0) {
			GregorianCalendar lc = new GregorianCalendar();
			lc.setTime(new Date(job.getLasttime()));
			
			int domlast = lc.get(Calendar.DAY_OF_YEAR);
			int hourlast = lc.get(Calendar.HOUR_OF_DAY);
			
			int runWin[] = job.getRunWindow();
			
			if (runWin == null) {
				// Without a window, a job runs once per day of year.
				if (dom == domlast) {
					return false;
				}
			} else {
				int start = runWin[0];
				int end = runWin[1];
				
				// For a plain window, a run already made today at or after the start hour blocks
				// another. A run made before the start hour does not.
				if (end >= start) {
					if (domlast == dom) {
						if (hourlast >= start) {
							return false;
						}
					}
				} else {
					if (domlast == dom) {
						if (hourlast >= start) {
							return false;
						}
					} else if (domlast == dom -1 || domlast > dom) {
						if (hour < start) {
							return false;
						}
					}
				}
			}
		}
		
		return true;
	}
	
	public void setInterval(int time) {
		interval = time;
		
		println("Set Interval " + time);
	}
	
	public int getInterval() {
		return interval;
	}
	
	/**
	 * Without a store the table jobs are returned as parsed. With a store, table jobs are keyed by
	 * upper-cased name, minus known inactive ones. Each stored job is kept, and gets the table
	 * definition and an updatable state when it differs from its table job. Table-only jobs are
	 * then stored and added if storing succeeds. For example, table {A, B} and store {A', C} give
	 * A', C and then B. Stored jobs come first; new ones follow in hash-map order.
	 */
	JcronJob[] getJobs() throws Exception {
		JcronJob retval[] = getIniFileJobs();
	
		if (inactiveJobs == null) {
			inactiveJobs = new HashSet<String>();
		}
		
		if (store != null) {
			JcronJob[] storedJobs = store.getJobs(name);
			HashMap<String,JcronJob> map1 = new HashMap<String,JcronJob>();
			
			if (retval != null) {
				for (JcronJob jb : retval) {
					if (inactiveJobs.contains(jb.getName().toUpperCase()) == false) {
						map1.put(jb.getName().toUpperCase(), jb);
					}
				}
			}
			
			ArrayList<JcronJob> jobList = new ArrayList<JcronJob>();
			
			if (storedJobs != null) {
				JcronJob iniJob;
				
				for (int i=0;i<storedJobs.length;i++) {
					iniJob = map1.get(storedJobs[i].getName().toUpperCase());
					
					if (iniJob != null) {
						map1.remove(storedJobs[i].getName().toUpperCase());
						
						if (iniJob.compareTo(storedJobs[i]) != 0) {
							storedJobs[i].setJobFromIniFile(iniJob);
							// definition now comes from the ini file
							storedJobs[i].setStorageState(JcronJob.STATE_UPDATABLE);
						}
					}
					
					jobList.add(storedJobs[i]);
				}
			}
			
			Set<String> keys = map1.keySet();
			JcronStoreResult res;
			
			for (String key : keys) {
				JcronJob job = map1.get(key);
				res = store.storeJob(job);
				
				if (res.isSuccess() == false) {
					
					// Other storage failures are simply retried on the next pass.
					if (res.getFailureReason().equalsIgnoreCase(JcronStoreResult.STORE_JOB_ERROR_DUPLICATE_NAME_INACTIVE_JOB_EXISTS)) {
						inactiveJobs.add(job.getName().toUpperCase());
					}
					
					continue;
				}
				
				jobList.add(job);
			}
			
			retval = new JcronJob[jobList.size()];
			jobList.toArray(retval);
			return retval;
		} else {
			return retval;
		}
	}
	
	/**
	 * Re-reads the whole table on every call. A "job NAME" line opens a job. That job is closed,
	 * given the top-level default notify lists if it has none, and kept if sanityCheck passes,
	 * when the next "job" line, a "store" line or the end of file is reached. After a "store"
	 * line, lines are top-level again until the next job, so parm lines there attach to no job.
	 * Unknown keywords are ignored.
	 */
	JcronJob[] getIniFileJobs() throws Exception {
		BufferedReader rdr = getIniFile();
		
		JcronJob retval[] = new JcronJob[0];
		JcronJob cur = null;
		
		String keyword;
		String tok;
		String defNotifySuccess = null;
		String defNotifyFailure = null;
		
		while (true) {
			String line = rdr.readLine();
			if (line == null) {
				if (cur != null && cur.sanityCheck(dlh, dlt)) {
					if (cur.getNotifySuccess() == null) {
						cur.setNotifySuccess(defNotifySuccess);
					}
					
					if (cur.getNotifyFailure() == null) {
						cur.setNotifyFailure(defNotifyFailure);
					}
					
					JcronJob njj[] = new JcronJob[retval.length + 1];
	
					for (int i=0;i<retval.length;i++) {
						njj[i] = retval[i];
					}
	
					njj[retval.length] = cur;
					retval = njj;
	
				}
	
				Properties last = getLasts();
	
				for (int i=0;i<retval.length;i++) {
					// Last-run values come from the lasts file even when a store is in use.
					retval[i].setLastTime(last.getProperty(retval[i].getName()));
					retval[i].setLastTimeText(last.getProperty(retval[i].getName() + "_stamp"));
				
					// interval jobs need the scheduler to poll at least twice per interval
					if (retval[i].getCycle() == JcronJob.CONTINUOUS) {
						// CONTINUOUS intervals are in milliseconds, and polling is lowered to half
						// of the smallest one. For example, a 60,000 job sets polling to 30,000. A
						// half of zero is ignored.
						int half = (int) retval[i].getInterval() / 2;

						if (half < interval && half != 0) {
							setInterval(half);
						}
					}
				}
						
				heartBeat = new Date();
				last.put("HeartBeat", heartBeat.toString());
				putLasts(last);
	
				rdr.close();
						
				return retval;
			}
			line = line.trim();
			if (line.equals(""))
				continue;
	
			if (line.charAt(0) == '#')
				continue;
	
			StringTokenizer tokens = new StringTokenizer(line);
	
			keyword = tokens.nextToken();
	
			// "name" counts only before the first job, since it would otherwise be read as a job
			// setting.
			if (keyword.equalsIgnoreCase("name") && cur == null) {
				name = tokens.nextToken();
			} else if (keyword.equalsIgnoreCase("store")) {
				if (cur != null) {
					if (cur.getNotifySuccess() == null) {
						cur.setNotifySuccess(defNotifySuccess);
					}
					
					if (cur.getNotifyFailure() == null) {
						cur.setNotifyFailure(defNotifyFailure);
					}
					
					if (cur.sanityCheck(dlh, dlt)) {
						JcronJob njj[] = new JcronJob[retval.length + 1];
		
						for (int i=0;i<retval.length;i++) {
							njj[i] = retval[i];
						}
		
						njj[retval.length] = cur;
						retval = njj;
					}
				}
	
				// reset
				cur = null;
			} else if (keyword.equalsIgnoreCase("job")) {
				if (cur != null) {
					if (cur.getNotifySuccess() == null) {
						cur.setNotifySuccess(defNotifySuccess);
					}
					
					if (cur.getNotifyFailure() == null) {
						cur.setNotifyFailure(defNotifyFailure);
					}
					
					if (cur.sanityCheck(dlh, dlt)) {
						JcronJob njj[] = new JcronJob[retval.length + 1];
	
						for (int i=0;i<retval.length;i++) {
							njj[i] = retval[i];
						}
	
						njj[retval.length] = cur;
						retval = njj;
					}
				}
	
				cur = new JcronJob();
	
				String name = tokens.nextToken();
				cur.setName(name);
				
				if (this.name != null) {
					cur.setJcronName(this.name);
				}
			}
			
			// Default notify lists are read only at top level. Each job takes the defaults current
			// when it is closed.
			if (cur == null) {
				if (keyword.equalsIgnoreCase("notify-success")) {
					defNotifySuccess = tokens.nextToken();
				}
				
				if (keyword.equalsIgnoreCase("notify-failure")) {
					defNotifyFailure = tokens.nextToken();
				}
				
			} else {
				if (keyword.equalsIgnoreCase("class")) {
					cur.setClassname(tokens.nextToken());
				} else if (keyword.equalsIgnoreCase("parm")) {
					// A bare "parm" adds an empty argument. Because tokens split on whitespace,
					// "%20" encodes spaces; "parm hello%20world" adds "hello world".
					String parmVal = "";
					
					if (tokens.hasMoreTokens()) {
						parmVal = tokens.nextToken();
					}
					
					parmVal = fpstringformat.replace(parmVal, "%20", " ");
					
					cur.addParm(parmVal);
				} else if (keyword.equalsIgnoreCase("cycle")) {
					cur.setCycle(tokens.nextToken());
				} else if (keyword.equalsIgnoreCase("MINUTES")) {
					cur.setMinutes(tokens.nextToken());
				} else if (keyword.equalsIgnoreCase("HOURS")) {
					cur.setHours(tokens.nextToken());
				} else if (keyword.equalsIgnoreCase("WINDOW")) {
					cur.setWindow(tokens.nextToken(),tokens.nextToken());
				} else if (keyword.equalsIgnoreCase("RESPAWN")) {
					cur.setRespawn();
				} else if (keyword.equalsIgnoreCase("EMAIL")) {
					cur.setEmail(tokens.nextToken());
				} else if (keyword.equalsIgnoreCase("NEXTEL")) {
					cur.setPager(new NextelPager(tokens.nextToken()));
				} else if (keyword.equalsIgnoreCase("PAGER")) {
					cur.setPager(PagerFactory.createPager(tokens));
				} else if (keyword.equalsIgnoreCase("RUNDAYS")) {
					cur.setDays(tokens.nextToken());
				} else if (keyword.equalsIgnoreCase("MIN-TIME")) {
					cur.setMinRunTime(tokens.nextToken());
				} else if (keyword.equalsIgnoreCase("RECYCLE-TIME")) {
					cur.setRecycleTime(tokens.nextToken());
				} else if (keyword.equalsIgnoreCase("EXCLUSIVE-GROUP")) {
					cur.setExclusiveGroupName(tokens.nextToken());
				} else if (keyword.equalsIgnoreCase("MAX-LOAD")) {
					// A bad number is logged and the job is kept without a load limit.
					try {
						tok = tokens.nextToken();
						cur.setLoadMax(Double.parseDouble(tok));
					} catch (Exception ee) {
						dlh.reportException(dlt, ee);
					}
				} else if (keyword.equalsIgnoreCase("notify-success")) {
					cur.setNotifySuccess(tokens.nextToken());
				} else if (keyword.equalsIgnoreCase("notify-failure")) {
					cur.setNotifyFailure(tokens.nextToken());
				}
			}
		}
	}

	/**
	 * Only a missing ".jcron" file triggers the ".ini" fallback; other I/O errors propagate. The
	 * caller owns the reader and must close it.
	 */
	private BufferedReader getIniFile()
		throws IOException, fpException {
		
		BufferedReader rdr = null;
		
			String filename = jcronTab + ".jcron";
			
			try {
				rdr =
					new BufferedReader(new InputStreamReader(new SEDIS(filename)));
			} catch (FileNotFoundException fnfe) {
				filename = jcronTab + ".ini";
				
				rdr =
					new BufferedReader(new InputStreamReader(new SEDIS(filename)));
			}
			
		return rdr;
	}
	
	/**
	 * Re-reads the table and also updates mailHost and emailFrom. A "notification NAME" line opens
	 * a named block and a "job" line closes it. Inside a block, each email or pager line adds one
	 * notification under that name, so one name can reach several targets. Comment lines need no
	 * special case because their first token matches no keyword.
	 */
	JcronNotification[] getNotifications() throws Exception {
		BufferedReader rdr;
		
		String filename = jcronTab + ".jcron";
		
		try {
			rdr =
				new BufferedReader(new InputStreamReader(new SEDIS(filename)));
		} catch (FileNotFoundException fnfe) {
			filename = jcronTab + ".ini";
			
			rdr =
				new BufferedReader(new InputStreamReader(new SEDIS(filename)));
		}	
		
		JcronNotification retval[] = new JcronNotification[0];
		String name = null;
		String job = null;
	
		while (true) {
			String line = rdr.readLine();
			if (line == null) { 
				rdr.close();
				return retval;
			}
			line = line.trim();
			if (line.equals(""))
				continue;
		
			StringTokenizer tokens = new StringTokenizer(line);
		
			String keyword = tokens.nextToken();
			
			if (keyword.equalsIgnoreCase("notification")) {
				name = tokens.nextToken();
				job = null;
			} else if (keyword.equalsIgnoreCase("job")) {
				job = tokens.nextToken();
				name = null;
			}
			
			if (name != null) {
				JcronNotification jn = null;
			
				if (keyword.equalsIgnoreCase("email")) {
					jn = new JcronNotification(this, name, tokens.nextToken(), emailFrom, this.mailHost, NOTIFY_VIA_EMAIL);
				} else if (keyword.equalsIgnoreCase("pager")) {
					// A pager specification keeps all remaining tokens, joined by single spaces.
					StringBuffer sb = new StringBuffer();
					
					boolean first = true;
					
					while (tokens.hasMoreTokens()) {
						if (first) {
							first = false;
						} else {
							sb.append(" ");
						}
						
						sb.append(tokens.nextToken());
					}
					
					jn = new JcronNotification(this, name, sb.toString(), emailFrom, this.mailHost, NOTIFY_VIA_PAGER);
				}
				

				if (jn != null) {
					JcronNotification jna[] = new JcronNotification[retval.length + 1];
					
					for (int i=0;i<retval.length;i++) {
						jna[i] = retval[i];
					}
					
					jna[retval.length] = jn;
					retval = jna;
				}
			}
			
			// Mail settings count only outside both kinds of block. Notifications built earlier in
			// the file keep the values current when they were created, so these lines belong
			// before the blocks.
			if (job == null && name == null) {
				if (keyword.equalsIgnoreCase("mail-host")) {
					this.mailHost = tokens.nextToken();
				} else if (keyword.equalsIgnoreCase("notification-from")) {
					this.emailFrom = tokens.nextToken();
				}
			}
		}
	}
	
	/**
	 * A missing or unreadable file yields empty properties, so every job looks as if it has never
	 * run.
	 */
	private Properties getLasts() {
		Properties retval = new Properties();
		
			String filename = jcronTab + ".lasts";
		
			try {
				FileInputStream inprop = new FileInputStream(filename);
				retval.load(inprop);
				inprop.close();
			} catch (Exception e) {
			}

		return retval;
	}
	
	/**
	 * Rewrites the whole file in sorted key order; write errors are only printed.
	 */
	private void putLasts(Properties outprop) {
			String filename = jcronTab + ".lasts";
		
			try {
				FileOutputStream prop = new FileOutputStream(filename);
				PropertiesUtil.outputPropertiesSorted(outprop, prop);
				prop.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	private void println(String line) {
		dlh.writeLog(-1, dlt, line);
	}


	public String getJcronTab() {
		return jcronTab;
	}

	public Date getHeartBeat() {
		return heartBeat;
	}
	
	public String[] getDebugLogEventNames() {
		return null;
	}

	public void setDebugLogToken(DebugLogToken xdlt) {
		dlt = xdlt;
	}
	
	public void setDebugLogHandle(DebugLogHandle xdlh) {
		this.dlh = xdlh;
	}
	
	public DebugLogHandle getDebugLogHandle() {
		return dlh;
	}
	
	public DebugLogToken getDebugLogToken() {
		return dlt;
	}
	
	/**
	 * Reaps finished jobs first, then returns the shared live list rather than a copy; callers
	 * iterating it should synchronize on it.
	 */
	public List<JcronRunningJob> getRunningJobs() {
		try {
			manageRunningJobs();
		} catch (Exception e) {
			if (dlh != null) {
				dlh.reportException(dlt, e);
			} else {
				e.printStackTrace();
			}
		}
		
		return runningJobs;
	}
	
	public String getJcronName() {
		if (name != null) {
			return name;
		} else {
			return "-no name-";
		}
	}
	
	public UIservlet getOwner() {
		return owner;
	}
	
	public void setOwner(UIservlet owner) {
		this.owner = owner;
	}
	
	public JcronJobStore getJobStore() {
		return store;
	}


    /**
     * Event name under which profile entries for directly started jobs are opened.
     */
    private static final String PROFILE_JCRON = "JCRON Job";
}
