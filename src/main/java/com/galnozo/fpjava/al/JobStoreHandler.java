/*
 * Serves the three job-store commands: it shows a form of parameter sets and submits either a
 * single run or a recurring job to a job store. handleHttp first requires the ps, pg, js and fc
 * request values and resolves ps and js to a parameter store and a job store advertised in the
 * session, then dispatches. initialize lazily builds the shared FormProcessor and its field
 * objects, fills the parameter-set choice lists and renders the page. queue and schedule read
 * those same fields after validating the submitted form, so initialize must have run on this
 * handler before either of them. Every job gets an exclusive group name from a static counter that
 * all handler instances share.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;
import com.galnozo.fpjava.util.JcronJob;
import com.galnozo.fpjava.util.JcronJobStore;
import com.galnozo.fpjava.util.JcronStoreResult;
import com.galnozo.fpjava.util.ParameterSetList;
import com.galnozo.fpjava.util.ParameterStore;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
----------------------------------------------------------------------
Class: JobStoreHandler
----------------------------------------------------------------------
This is a dispatch handler that handles requests.

The following commands are supported:
<ul>
	<li> __job_store__.$initialize$ </li>
	<li> __job_store__.schedule </li>
	<li> __job_store__.queue </li>
</ul>

---------- parameters ----------
<ul>
	<li><b> ps (required) </b>
		This is the parameter store hash used to pull the
		config parameter sets </li>
	<li><b> pg </b>
		If there are multiple parameter groups supported by
		the Parameter Store, set this to the group.</li>
	<li><b> js (required) </b>
		This is the job store hash id that is used to queue jobs.</li>
	<li><b> fc (required) </b>
		This is the form command the web runner uses to process
		the job if queued.</li>
</ul>
@see com.galnozo.fpjava.al.ALServletHandlerObj
@see com.galnozo.fpjava.al.ALsession
@see com.galnozo.fpjava.util.JcronJobStore
@see com.galnozo.fpjava.util.ParameterStore
*/
public class JobStoreHandler extends ALServletHandlerObj	{

	public static String CMD_INIT = "__job_store__.$initialize$";
	public static String CMD_SCHEDULE = "__job_store__.schedule";
	public static String CMD_QUEUE = "__job_store__.queue";

	private static SimpleDateFormat dFmt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

	/**
	 * Interval choices are millisecond counts kept as strings, for example 1800000 = 30 × 60 ×
	 * 1000 for thirty minutes and 43200000 = 12 × 3600000 for twelve hours.
	 */
	public static String MIN30 =	"1800000";
	public static String HOUR1 =	"3600000";
	public static String MIN90 =	"5400000";
	public static String HOUR2 =	"7200000";
	public static String HOUR3 =	"10800000";
	public static String HOUR4 =	"14400000";
	public static String HOUR6 =	"21600000";
	public static String HOUR8 =	"28800000";
	public static String HOUR12 =	"43200000";

	/**
	 * The value and description arrays are matched by index, so "0" shows as "N/A" and HOUR12
	 * shows as "12 Hours"; an entry added to one array needs its partner at the same position in
	 * the other. The largest value, 43200000, has eight digits, which fits the width-8 interval
	 * field.
	 */
	public static String INTERVAL_VV[] = { "0",MIN30,HOUR1,MIN90,HOUR2,HOUR3,HOUR4,HOUR6,HOUR8,HOUR12 };
	public static String INTERVAL_VD[] = { "N/A","30 Min","1 Hour","90 Min","2 Hours","3 Hours","4 Hours","6 Hours","8 Hours","12 Hours" };

	/**
	 * Both fields are static, so all handler instances share the counter and the cached limit; -1
	 * marks the limit as not yet read, and the first successful read is then used by every later
	 * session.
	 */
	private static int exclusiveCounter = 0;
	private static int maxConcurrent = -1;
	private String RESPONSE_PAGE = "cat2/jobStoreResponsePage.html";
	private FormProcessor form;
	private field name;
	private field queueConfig;
	private field scheduleConfig;
	private field cycle;
	private field interval;
	private field queueEmail;
	private field email;
	private field mon;
	private field tue;
	private field wed;
	private field thu;
	private field fri;
	private field sat;
	private field sun;
	private field win_start;
	private field win_end;
	private vstring errorMsg;

	/**
	 * This is the list getCommands hands back to the dispatcher; handleHttp compares cmd against
	 * the same three constants, ignoring case.
	 */
	private static final String[] commands = {
		CMD_INIT,
		CMD_QUEUE,
		CMD_SCHEDULE
		};

	public JobStoreHandler(ALsession sess) throws RemoteException {
		super(sess);
	}


	/**
	 * These cycle codes are passed to JcronJob.setCycle. queue always uses SINGLE, while schedule
	 * takes the code from the cycle field.
	 */
	public static final int DAILY = 0;
	public static final int BDAILY = 1;
	public static final int CONTINUOUS = 2;
	public static final int INIT = 3;
	public static final int DEMAND = 4;
	public static final int MONTHEND = 5;
	public static final int MONTHBEGIN = 6;
	public static final int SINGLE = 7;

	/**
	 * Entries follow display order, not numeric order, and each pairs with CYCLE_VD at the same
	 * index: SINGLE (7) appears first as "Run Once", and INIT (3) appears last as "Upon
	 * Initialization".
	 */
	public static String CYCLE_VV[] = {
									String.valueOf(SINGLE),
									String.valueOf(DAILY),
									String.valueOf(BDAILY),
									String.valueOf(MONTHBEGIN),
									String.valueOf(MONTHEND),
									String.valueOf(DEMAND),
									String.valueOf(CONTINUOUS),
									String.valueOf(INIT)};

	public static final String CYCLE_VD[] = {"Run Once","Daily","Each Business Day","Month-Begin","Month-End","On-Demand","Continuous","Upon Initialization"};


	/**
	Handle the http requests
	*/
	public int handleHttp(String cmd, String[] pnams, String[][] pvals)
	throws RemoteException	{

		// Any exception below is reported and turned into a generic error page, so callers never
		// see it thrown from here.
		try {

			String ps = getParmVal("ps",pnams,pvals);

			if (ps == null) {
				return outputError("Null 'ps' parameter");
			}

			// Objects are looked up under a prefixed key: ps "abc" is looked up as "_ps_abc", and
			// js is looked up the same way with "_js_".
			ParameterStore pStore = (ParameterStore ) session.getAdvertisedObject("_ps_" + ps);

			if (pStore == null)
				return outputError("Invalid 'ps' parameter");

			String pg = getParmVal("pg",pnams,pvals);

			if (pg == null) {
				return outputError("Null 'pg' parameter");
			}

			// All four values are required, even for the initialize command, which never uses the
			// job store; the job store must still resolve before any command runs.
			String js = getParmVal("js",pnams,pvals);

			if (js == null) {
				return outputError("Null 'js' parameter");
			}

			String fc = getParmVal("fc",pnams,pvals);

			if (fc == null) {
				return outputError("Null 'fc' parameter");
			}

			JcronJobStore jStore = (JcronJobStore) session.getAdvertisedObject("_js_" + js);

			if (jStore == null) {
				return outputError("Invalid 'js' parameter");
			}

			if (cmd.equalsIgnoreCase(CMD_INIT)) {
				return initialize(pnams,pvals,pStore,ps,js,pg,fc);
			}
			else if (cmd.equalsIgnoreCase(CMD_QUEUE)) {
				return queue(pnams,pvals,pStore,jStore,ps,js,pg,fc);
			}
			else if (cmd.equalsIgnoreCase(CMD_SCHEDULE)) {
				return schedule(pnams,pvals,pStore,jStore,ps,js,pg,fc);
			}
			else {
				// An unrecognised command returns 0 without writing any output.
				return 0;
			}
		}
		catch (Exception e) {
			dlh.reportException(dlt,e);
			return outputError("Unexpected Fatal Error");
		}
	}


	/**
	queue the job request.
	*/
	private int queue(
							String[] pnams,
							String[][] pvals,
							ParameterStore pStore,
							JcronJobStore jStore,
							String parameterStoreHash,
							String jobStoreHash,
							String paramGroup,
							String formCommand
							)
	throws fpException,RemoteException	{

		// When validation fails, the form is shown again with its problems, using the same
		// sections that initialize renders, and the schedule section only appears for users
		// allowed CMD_SCHEDULE.
		form.updateForm(pnams,pvals);

		if (!form.isValid())	{ // Invalid form -- output valid value lists
			form.outputProblems(html);
			form.outputSection(html,"top");
			form.outputSection(html,"queue_job");

			if (session.checkAccess(CMD_SCHEDULE))	{
				form.outputSection(html,"schedule");
			}

			form.outputSection(html,"endform");
			form.outputSection(html,"bottom");
			return 2;
		}
		// The queueEmail and queueConfig reads below come after this update of the fields from the
		// form.
		form.updateFields();

		JcronJob job = new JcronJob();

		// The name combines the user with the current Date text, so users need not name a one-off
		// job.
		job.setName(session.getUser() + " queued_" + (new Date()).toString());
		job.setCycle(SINGLE);
		job.setJcronName(jStore.getJcronName());
		job.setNotifyEmail(queueEmail.chop());
		// give it its own exclusive group so job doesn't get queued up behind other WEBRUNNER's
		job.setExclusiveGroupName("WEBRUNNER_" + getNextSuffix());
		// This is the class the job store runs; it comes from the user's WebRunner className
		// option or the default, and is cached per handler.
		job.setClassname(getWebRunnerClass());
		// The three job parameters come in a fixed order: the form command, the chosen
		// parameter-set identifier, and the submitting user.
		job.setParms(new String [] {
				formCommand,
				queueConfig.squeeze(),
				session.getUser()
		});

		// Success and failure both show the response template, with the failure reason added when
		// the store rejects the job, and both return 1.
		JcronStoreResult jResult = jStore.storeJob(job);
		setTemplate(RESPONSE_PAGE);
		if (jResult.isSuccess()) html.addElement("Job Queued");
		else 					 html.addElement("Unable to Queue Job : " + jResult.getFailureReason());
		return 1;
	}

	/**
	schedule the job request.
	*/
	private int schedule(
							String[] pnams,
							String[][] pvals,
							ParameterStore pStore,
							JcronJobStore jStore,
							String parameterStoreHash,
							String jobStoreHash,
							String paramGroup,
							String formCommand
							)
	throws fpException,RemoteException	{

		form.updateForm(pnams,pvals);

		if (!form.isValid())	{ // Invalid form -- output valid value lists
			form.outputProblems(html);
			form.outputSection(html,"top");
			form.outputSection(html,"queue_job");

			if (session.checkAccess(CMD_SCHEDULE))	{
				form.outputSection(html,"schedule");
			}

			form.outputSection(html,"endform");
			form.outputSection(html,"bottom");
			return 2;
		}

		form.updateFields();

		// A job name is required here on top of the form's own validation, because the name
		// identifies the recurring job; when it is empty the page is rebuilt with the added
		// problem.
		if (name.chop().equals("")) {
			form.addProblem("Job Name Required");
			form.outputProblems(html);
			form.outputSection(html,"top");
			form.outputSection(html,"queue_job");

			if (session.checkAccess(CMD_SCHEDULE))	{
				form.outputSection(html,"schedule");
			}

			form.outputSection(html,"endform");
			form.outputSection(html,"bottom");
			return 2;
		}

		JcronJob job = new JcronJob();

		String userSuffix = session.getUser();

		// A user of " ops " turns a job name "Nightly" into "Nightly (ops)"; a null or blank user
		// adds nothing.
		if ( (userSuffix != null) && (userSuffix.trim().length() > 0) ) {
			userSuffix = " (" + userSuffix.trim() + ")";
		}
		else {
			userSuffix = "";
		}

		job.setName(name.chop() + userSuffix);
		job.setCycle(cycle.toInt());
		job.setJcronName(jStore.getJcronName());
		job.setNotifyEmail(email.chop());
		// give it its own exclusive group so job doesn't get queued up behind other WEBRUNNER's
		job.setExclusiveGroupName("WEBRUNNER_" + getNextSuffix());
		job.setClassname(getWebRunnerClass());
		job.setParms(new String [] {
				formCommand,
				scheduleConfig.squeeze(),
				session.getUser()
		});
		// The interval is in milliseconds from INTERVAL_VV, and the run window holds two hours
		// from WINDOW_VV (0–24).
		job.setInterval(interval.toInt());
		job.setRunWindow(new int [] {win_start.toInt(),win_end.toInt()} );
		// The days array starts on Sunday, so index 0 is sun and index 6 is sat.
		job.setDays(new boolean [] {
							sun.toBoolean(),
							mon.toBoolean(),
							tue.toBoolean(),
							wed.toBoolean(),
							thu.toBoolean(),
							fri.toBoolean(),
							sat.toBoolean() });

		JcronStoreResult jResult = jStore.storeJob(job);
		setTemplate(RESPONSE_PAGE);
		if (jResult.isSuccess())	html.addElement("Job Queued");
		else 						html.addElement("Unable to Queue Job : " + jResult.getFailureReason());
		return 1;
	}

	/**
	 * The returned suffix cycles through 0 to maxConcurrent − 1. With a limit of 3, the calls
	 * return 1, 2, 0, 1, so no more than three WEBRUNNER groups are used in turn; with the default
	 * of 1, the suffix is always 0. Once the int counter passes its maximum, the remainder becomes
	 * negative, producing names such as "WEBRUNNER_-1".
	 */
	private int getNextSuffix() {

		++exclusiveCounter;
		return (exclusiveCounter % getMaxConcurrent() );

	}

	/**
	 * The limit comes from the user's maxConcurrent option in the WebRunner group. A missing or
	 * unparsable value, or one below 1, becomes 1, and parse or lookup errors are only reported.
	 * After that the value stays cached for the whole class.
	 */
	private int getMaxConcurrent() {
		if (maxConcurrent != -1) return maxConcurrent;
		String tmp;

		try	{ // stifle problems looking up max concurrent -- this is your only concern
			tmp = session.getUserOpt("maxConcurrent","WebRunner");
			if (tmp != null)	maxConcurrent = Integer.parseInt(tmp);
		}
		catch (Exception e) {
			dlh.reportException(dlt,e);
		}
		if (maxConcurrent < 1)	maxConcurrent = 1;	 // ensure a 1 at least
		return maxConcurrent;
	}

	/**
	 * The class name is cached per instance, unlike the static concurrency limit, so each handler
	 * asks its own session once.
	 */
	private String webRunnerClass = null;
	private static final String defaultWebRunnerClass = "com.galnozo.fpjava.util.WebJobRunner";

	private String getWebRunnerClass() throws RemoteException {
		if (webRunnerClass != null) return webRunnerClass;

		webRunnerClass = session.getUserOpt("className", "WebRunner");
		if (webRunnerClass == null) {
			webRunnerClass = defaultWebRunnerClass;
		}
		return webRunnerClass;
	}
	/**
	 * Renders the entry form: it checks queue permission, lists the parameter sets the user can
	 * use in the group, loads the choice lists and hidden values, and returns 2 after writing all
	 * the sections itself.
	 */
	private int initialize(
							String[] pnams,
							String[][] pvals,
							ParameterStore pStore,
							String parameterStoreHash,
							String jobStoreHash,
							String paramGroup,
							String formCommand
							)
	throws fpException,RemoteException	{

		if (!session.checkAccess(CMD_QUEUE))
			return outputError("You do not have permission to use this function");

		ParameterSetList pSetList = pStore.getAvailible(paramGroup,session.getUser());
		// Arrays.sort uses natural ordering here, so members must be Comparable or it throws
		// ClassCastException.
		Arrays.sort(pSetList.getMembers());

		initializeForm();

		// Clearing and refreshing here makes each display start from initial values, even though
		// the field objects are built only once per handler.
		errorMsg.clear();
		form.clearAllFields();
		form.refreshForm();

		// build all the parameter set names
		String vvals[] = new String[pSetList.getMembers().length];
		String vdescs[] = new String[pSetList.getMembers().length];
		String upVvals[] = new String[0];
		String upVdsps[] = new String[0];

		int owned = 0;
		int defLoad = -1;
		int defUpdate = -1;

		// Each option value is the set's unique identifier. Its label is the description cut to 50
		// characters and HTML-escaped, followed by " <public,owner>" for public sets and "<*>" for
		// the default member, which is matched by reference. The loop also counts the sets whose
		// trimmed owner equals the current user.
		if (vvals.length > 0)	{
			defLoad = 0; // default to first when queueing
			for (int i = 0; i < vvals.length; i++)	{
				String defInd = "";
				if (pSetList.getMembers()[i] == pSetList.getDefaultMember()) {
					defLoad = i;
					defInd = fpstringformat.fixForHtml("<*>");
				}
				vvals[i] = pSetList.getMembers()[i].getUniqueIdentifier();
				String desc = pSetList.getMembers()[i].getDescription();
				// A 60-character description keeps only its first 50 characters before escaping,
				// so the added tags are never cut off.
				if (desc.length() > 50)
					desc = desc.substring(0,50);
				desc = fpstringformat.fixForHtml(desc);
				String publicTag = "";
				if (pSetList.getMembers()[i].isPublicConfiguration())	{
					publicTag = fpstringformat.fixForHtml(" <public," + pSetList.getMembers()[i].getConfigurationOwner().trim() + ">" );
				}
				vdescs[i] = desc + publicTag + defInd;
				if (pSetList.getMembers()[i].getConfigurationOwner().trim().equals(session.getUser())) owned++;
			}
		}
		else	{ // build empty lists
			vvals = new String[0];
			vdescs = new String[0];
		}

		//
		// adjust owned list if it exists
		//
		if (owned > 0)	{
			// A second pass copies only the user's own sets, in the same sorted order, into the
			// schedule list, and stops once all the counted owned entries are copied.
			upVvals = new String[owned];
			upVdsps = new String[owned];
			int ptr = 0;
			for (int i = 0; i < vvals.length; i++)	{
				if (pSetList.getMembers()[i].getConfigurationOwner().trim().equals(session.getUser())) {
					if (defUpdate == -1) defUpdate = i;
					if (pSetList.getMembers()[i] == pSetList.getDefaultMember()) defUpdate = i;
					upVvals[ptr] = vvals[i];
					upVdsps[ptr++] = vdescs[i];
					if (ptr == owned) break;
				}
			}
		}

		queueConfig.getfieldinfo().setValidValues(vvals);
		queueConfig.getfieldinfo().setValidValueDescriptions(vdescs);
		if ( (defLoad == -1) && (vvals.length > 0) ) defLoad = 0;
		// The queue choice starts on the default parameter set when one is present, and otherwise
		// on the first set; with no sets nothing is loaded.
		if (defLoad != -1) queueConfig.load(vvals[defLoad]);

		scheduleConfig.getfieldinfo().setValidValues(upVvals);
		scheduleConfig.getfieldinfo().setValidValueDescriptions(upVdsps);
		// The schedule choice is preset to the same identifier as the queue choice, while its
		// valid values are only the user's own sets.
		if (defLoad != -1) scheduleConfig.load(vvals[defLoad]);

		// add the hidden store id
		form.addHiddenValue("ps",parameterStoreHash,true);

		// add the specific pg
		form.addHiddenValue("pg",paramGroup,true);

		// add the job store id
		form.addHiddenValue("js",jobStoreHash,true);

		// add the form command
		form.addHiddenValue("fc",formCommand,true);

		// The hidden ps, pg, js and fc values added above travel with the submitted form, so queue
		// and schedule requests pass handleHttp's required-parameter checks.
		form.refreshForm();
		form.outputSection(html,"top");
		form.outputSection(html,"queue_job");

		if (session.checkAccess(CMD_SCHEDULE))	{
			form.outputSection(html,"schedule");
		}

		form.outputSection(html,"endform");
		form.outputSection(html,"bottom");

		return 2;
	}

	/**
	 * Builds the field objects and the FormProcessor only on the first call, so later initialize,
	 * queue and schedule calls on this handler reuse the same form state.
	 */
	private void initializeForm() throws fpException {

		if (form == null)	{

			queueConfig = new fstring(500,"queueConfig","Parameter Set Description");
			scheduleConfig = new fstring(500,"scheduleConfig","Parameter Set Description");
			// The cycle field is two digits wide with no decimals, which holds every cycle code
			// from 0 to 7.
			cycle = new fnumber(2,0,"cycle","cycle");
			cycle.getfieldinfo().setValidValues(CYCLE_VV);
			cycle.getfieldinfo().setValidValueDescriptions(CYCLE_VD);

			interval = new fnumber(8,0,"interval","interval");
			interval.getfieldinfo().setValidValues(INTERVAL_VV);
			interval.getfieldinfo().setValidValueDescriptions(INTERVAL_VD);

			email = new fstring(1000,"email","email");
			email.getfieldinfo().setMultipleEmailAddress(true);
			email.getfieldinfo().setMultiLine(40,3);
			// Both notification address fields start with the session user's email and accept
			// several addresses.
			email.setInitialValue(session.getUserEmail());

			queueEmail = new fstring(1000,"queueemail","queued email");
			queueEmail.getfieldinfo().setMultipleEmailAddress(true);
			queueEmail.getfieldinfo().setMultiLine(40,3);
			queueEmail.setInitialValue(session.getUserEmail());

			// Every weekday starts as "Y", so a new schedule runs on all seven days unless boxes
			// are cleared.
			mon = new yn("mon","mon");
			mon.getfieldinfo().setBooleanDefault(true);
			mon.setInitialValue("Y");

			tue = new yn("tue","tue");
			tue.getfieldinfo().setBooleanDefault(true);
			tue.setInitialValue("Y");
			wed = new yn("wed","wed");
			wed.getfieldinfo().setBooleanDefault(true);
			wed.setInitialValue("Y");
			thu = new yn("thu","thu");
			thu.getfieldinfo().setBooleanDefault(true);
			thu.setInitialValue("Y");
			fri = new yn("fri","fri");
			fri.getfieldinfo().setBooleanDefault(true);
			fri.setInitialValue("Y");
			sat = new yn("sat","sat");
			sat.getfieldinfo().setBooleanDefault(true);
			sat.setInitialValue("Y");
			sun = new yn("sun","sun");
			sun.getfieldinfo().setBooleanDefault(true);
			sun.setInitialValue("Y");
			errorMsg = new vstring("pError","Parameter Error");
			errorMsg.getfieldinfo().setNoHtmlFilter(true);

			// The run-window fields offer hours 0 to 24, where 0 shows as "0AM" and 24 shows as
			// "Midnight".
			win_start = new fnumber(2,0,"win_start","window start");
			win_start.getfieldinfo().setValidValues(WINDOW_VV);
			win_start.getfieldinfo().setValidValueDescriptions(WINDOW_VD);
			win_end = new fnumber(2,0,"win_end","window end");
			win_end.getfieldinfo().setValidValues(WINDOW_VV);
			win_end.getfieldinfo().setValidValueDescriptions(WINDOW_VD);
			name = new fstring(30,"name","Job Name");

			field [] flds = {name,queueEmail,queueConfig,scheduleConfig,cycle,interval,email,mon,tue,wed,thu,fri,sat,sun,errorMsg,win_start,win_end};

			// The form renders from the jobStoreForm.html template and submits to CMD_QUEUE, and
			// its fields are the flds array above.
			form = new FormProcessor("config",null,"cat2/jobStoreForm.html",CMD_QUEUE,session,flds,true);
			form.setFormHtmlName("job_store_form");

		}

	}


	/**
	Override to indicate what commands your handler deals with.
	*/
	public String[] getCommands() throws RemoteException {
		return commands;
	}

	/**
	 * There are 25 hour values, each paired by index with WINDOW_VD, so the values cover both ends
	 * of a full day.
	 */
	public static final String WINDOW_VV[] = {
			"0","1","2","3","4","5","6","7","8","9","10","11",
			"12","13","14","15","16","17","18","19","20","21","22","23","24"
		};

	public static final String WINDOW_VD[] = {
			"0AM","1AM","2AM","3AM","4AM","5AM","6AM","7AM","8AM","9AM","10AM","11AM",
			"Noon","1PM","2PM","3PM","4PM","5PM","6PM","7PM","8PM","9PM","10PM","11PM","Midnight"
		};



	/**
	 * Writes a complete stand-alone HTML error page with a close-window link and returns 2, the
	 * same code used after direct page output.
	 */
	private int outputError(String s)	{
		html.addElement("<html><body><h1>Error: " + s + "</h1><br/><br/><a href=\"#\" onclick=\"window.close();\">Close Window</a></body></html>");
		return 2;
	}

}
