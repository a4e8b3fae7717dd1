/*
 * Drives the example web application end to end for web jobs, through its pages (login, item form,
 * job-store form, status page) and through the session's default job and parameter stores. Results
 * are checked straight in the database over a second JDBC connection. The server starts once per
 * class, and db and al are shared by all tests. Every row a test creates carries TAG or a fixed
 * item id so it can be found and removed. Saved sets use owner "" unless a test names another
 * user.
 */
package com.galnozo.fpjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.util.JcronJob;
import com.galnozo.fpjava.util.JcronJobStore;
import com.galnozo.fpjava.util.JcronStoreResult;
import com.galnozo.fpjava.util.ParameterSet;
import com.galnozo.fpjava.util.WebJobRunner;

/**
 * Web jobs: scheduled and queued from the example's add form (al.JobStoreHandler) into the SQL
 * job store com.galnozo.sqljcron.store.Store, and run by util.WebJobRunner.
 */
public class JobStoreTest {
	/**
	 * Makes this run's rows distinct while keeping the junit8j prefix that dropRows matches; for
	 * example, a nanoTime of 123456789012 gives junit8j56789012.
	 */
	static final String TAG = "junit8j" + System.nanoTime() % 100000000;
	static Connection db;
	static ALsession al;

	@BeforeClass
	public static void start() throws Exception {
		WebAppServer.start();
		db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
		// A session created outside any browser supplies the default parameter and job stores used
		// below.
		al = (ALsession) WebAppServer.servlet().createNonBrowserSession().getALfactory();
	}

	@AfterClass
	public static void dropRows() throws Exception {
		// Removes every prefixed job and set, including leftovers of earlier runs, since LIKE
		// matches on the prefix alone.
		db.createStatement().executeUpdate("DELETE FROM sqljcron_job WHERE jcron_name LIKE 'junit8j%' OR name LIKE 'junit8j%'");
		db.createStatement().executeUpdate("DELETE FROM sqlparameter_set WHERE description LIKE 'junit8j%'");
		db.close();
	}

	static String saveSet(String user, String name, String value) throws Exception {
		// Builds a private set in group item with one parameter. create stores it and fills in the
		// id that is returned.
		ParameterSet set = new ParameterSet("item", TAG + name, user, false, new String[] { name }, new String[][] { { value } });
		assertTrue(al.getDefaultParameterStore().create(set, false).isSuccess());
		return set.getUniqueIdentifier();
	}

	static int count(String sql, String value) throws Exception {
		PreparedStatement ps = db.prepareStatement(sql);
		ps.setString(1, value);
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getInt(1);
	}

	static void update(String sql, String value) throws Exception {
		PreparedStatement ps = db.prepareStatement(sql);
		ps.setString(1, value);
		ps.executeUpdate();
	}

	@Test
	public void schedulesAndQueuesAWebJobFromTheForm() throws Exception {
		CookieManager cookies = new CookieManager();
		WebAppServer.get("command=LOGIN&type=ITEMS", cookies);
		String page = WebAppServer.get("command=item.new", cookies);
		// The item form carries the job-store link; the capture keeps its hook parameters,
		// everything up to the closing quote.
		Matcher m = Pattern.compile("__job_store__.\\$initialize\\$&([^']*)'").matcher(page);
		assertTrue(page, m.find());
		String hooks = m.group(1);
		String id = saveSet("", "queued", "3901");

		String form = WebAppServer.get("command=__job_store__.$initialize$&" + hooks, cookies);
		// The job-store form must offer the set just saved.
		assertTrue(form, form.contains("value=\"" + id + "\""));
		String queued = WebAppServer.post("command=__job_store__.queue&" + hooks + "&QUEUECONFIG=" + id, cookies);
		assertTrue(queued, queued.contains("Job Queued"));
		String scheduled = WebAppServer.post("command=__job_store__.schedule&" + hooks + "&NAME=" + TAG
				+ "&SCHEDULECONFIG=" + id + "&CYCLE=1&INTERVAL=0&WIN_START=2&WIN_END=4", cookies);
		assertTrue(scheduled, scheduled.contains("Job Queued"));

		// The queue and schedule posts each store a row with item.add and the set id as
		// parameters. One of these rows has cycle 7 and runs through WebJobRunner, and the row
		// named TAG keeps the posted cycle 1 and window start 2.
		assertEquals(2, count("SELECT count(*) FROM sqljcron_job WHERE parms[1] = 'item.add' AND parms[2] = ?", id));
		assertEquals(1, count("SELECT count(*) FROM sqljcron_job WHERE cycle = 7 AND classname = 'com.galnozo.fpjava.util.WebJobRunner' AND parms[2] = ?", id));
		assertEquals(1, count("SELECT count(*) FROM sqljcron_job WHERE cycle = 1 AND window_start = 2 AND name = ?", TAG));
		// Rows are removed by set id here because dropRows only matches names beginning with the
		// prefix.
		update("DELETE FROM sqljcron_job WHERE parms[2] = ?", id);

		// Removing pg=item& assumes pg is not the last hook parameter; the form then reports the
		// missing parameter.
		String noGroup = WebAppServer.get("command=__job_store__.$initialize$&" + hooks.replace("pg=item&", ""), cookies);
		assertTrue(noGroup, noGroup.contains("Null 'pg' parameter"));
	}

	@Test
	public void storeKeepsJobsByNameAndLeavesInactiveOnesOut() throws Exception {
		JcronJobStore store = al.getDefaultJobStore();
		JcronJob job = new JcronJob();
		job.setJcronName(TAG);
		job.setName(TAG + "rules");
		job.setClassname("com.galnozo.fpjava.util.RunGC");
		job.setCycle(JcronJob.DAILY);
		job.setRunWindow(new int[] { 1, 3 });
		job.setDays(new boolean[] { false, true, true, true, true, true, false });
		job.setExclusiveGroupName("G");
		assertTrue(store.storeJob(job).isSuccess());
		// A lookup with the lower-cased name still finds the job just stored, and a second store
		// under the same name fails.
		assertEquals(0, job.compareTo(store.getJob(TAG, job.getName().toLowerCase())));
		assertFalse(store.storeJob(job).isSuccess());

		store.reportJobStart(job);
		// reportJobStart records a last start time that getJobs returns.
		assertTrue(store.getJobs(TAG)[0].getLasttime() > 0);

		// The job is deactivated straight in the table. getJobs then skips it, and storing it
		// again fails with the inactive-duplicate reason.
		update("UPDATE sqljcron_job SET active = false WHERE jcron_name = ?", TAG);
		assertEquals(0, store.getJobs(TAG).length);
		assertEquals(JcronStoreResult.STORE_JOB_ERROR_DUPLICATE_NAME_INACTIVE_JOB_EXISTS, store.storeJob(job).getFailureReason());
		assertTrue(store.deleteJob(job).isSuccess());
		assertNull(store.getJob(TAG, job.getName()));
	}

	@Test
	public void theServletsJcronRunsAStoredFormJobInADefaultTypeSession() throws Exception {
		// Clears item 3960 first so that a row from an earlier run cannot make the count below
		// pass.
		db.createStatement().executeUpdate("DELETE FROM example_item WHERE item_id = 3960");
		ParameterSet set = new ParameterSet("item", TAG + "add", "", false, new String[] { "ITEM_ID", "ITEM_NAME", "DUE_DATE" },
				new String[][] { { "3960" }, { TAG }, { "06012027" } });
		assertTrue(al.getDefaultParameterStore().create(set, false).isSuccess());
		JcronJob job = new JcronJob();
		job.setJcronName("default");  // the jcron of the shipped tab conf/webjobs.jcron, as the form stores it
		job.setName(TAG + "add");
		job.setClassname("com.galnozo.fpjava.util.WebJobRunner");
		// The third parameter is empty, as is the set's owner.
		job.setParms(new String[] { "item.add", set.getUniqueIdentifier(), "" });
		job.setCycle(JcronJob.DEMAND);
		assertTrue(al.getDefaultJobStore().storeJob(job).isSuccess());

		// the status page's "run now" of the web-jobs tab that web.xml's JCRONINI starts with the servlet
		CookieManager cookies = new CookieManager();
		Pattern link = Pattern.compile("conf/webjobs</td>\\s*<td[^>]*><a href=\"[^\"?]*\\?([^\"]*jcroncmd=showJobs[^\"]*)\"");
		Matcher m = link.matcher("");
		// m starts on an empty string, so the first check fails and the page is fetched. The loop
		// then polls up to 100 times, 200 ms apart, until the web-jobs row shows, and that last
		// find supplies group(1).
		for (int i = 0; i < 100 && !m.find(); i++, Thread.sleep(200))
			m = link.matcher(WebAppServer.get("command=status&password=fpstatus", cookies));
		String showJobs = m.group(1);
		// Turning showJobs into runjob and adding the job name starts the stored job at once.
		String run = WebAppServer.get(showJobs.replace("jcroncmd=showJobs", "jcroncmd=runjob") + "&jobname=" + job.getName(), cookies);
		assertTrue(run, run.contains("Attempting Start"));

		String sql = "SELECT count(*) FROM example_item WHERE item_id = 3960 AND item_name = ?";
		// The job runs in the background, so the row is polled for up to about 20 seconds.
		for (int i = 0; i < 100 && count(sql, TAG) == 0; i++)
			Thread.sleep(200);
		assertEquals(1, count(sql, TAG));
		String jobs = WebAppServer.get(showJobs, cookies);
		// Cuts the job's table row from its name to the next </tr>; without -never-, the row shows
		// a recorded run.
		String row = jobs.substring(jobs.indexOf(job.getName()), jobs.indexOf("</tr>", jobs.indexOf(job.getName())));
		assertFalse(row, row.contains("-never-"));
		db.createStatement().executeUpdate("DELETE FROM example_item WHERE item_id = 3960");
	}

	@Test
	public void webJobRunnerPutsTheCommandsPageInItsResult() throws Exception {
		String id = saveSet("runner", "page", "second");
		// Run in this thread with the set's owner as user, the runner's result page carries the
		// set's value, second.
		WebJobRunner runner = new WebJobRunner("getpage", id, "runner");
		runner.setSession(WebAppServer.servlet().createNonBrowserSession());
		new DebugLogHandle(runner, "jcron_junit8", "junit8").registerContributor(runner);
		runner.run();
		assertTrue(runner.getCompletionMessage(), runner.checkSuccess());
		assertTrue(runner.getPayload().getBodyMessage(), runner.getPayload().getBodyMessage().contains("fpjava second page"));

		WebJobRunner stranger = new WebJobRunner("getpage", id, "someone else");
		stranger.setSession(WebAppServer.servlet().createNonBrowserSession());
		new DebugLogHandle(stranger, "jcron_junit8", "junit8").registerContributor(stranger);
		stranger.run();
		assertFalse(stranger.checkSuccess());
		// Another user gets a failure naming a missing set, as getById hides private sets of other
		// owners.
		assertTrue(stranger.getCompletionMessage(), stranger.getCompletionMessage().contains("does not exist"));
	}

	@Test
	public void theFormCommandOfAWebJobRunsWithoutItsPageFirst() throws Exception {
		db.createStatement().executeUpdate("DELETE FROM example_item WHERE item_id = 3950");
		CookieManager cookies = new CookieManager();
		WebAppServer.get("command=LOGIN&type=ITEMS", cookies);
		// The item form is posted directly, with no earlier page request, and still adds the row.
		WebAppServer.post("command=item.add&ITEM_ID=3950&ITEM_NAME=" + TAG + "&QUANTITY=2&DUE_DATE=06012027", cookies);
		assertEquals(1, count("SELECT count(*) FROM example_item WHERE item_id = 3950 AND item_name = ?", TAG));
		db.createStatement().executeUpdate("DELETE FROM example_item WHERE item_id = 3950");
	}
}
