/*
 * Keeps Jcron job definitions as rows of one SQL table, keyed by jcron name and a job name matched
 * without regard to case. Each public method borrows a pooled connection through getConnection,
 * runs one or two prepared statements, and gives the connection back in a finally block,
 * rethrowing SQLException as fpException. setDefinition and read are two halves of one column
 * mapping: positions 1 to 17 follow COLUMNS, and read also expects last_time at 18 and jcron_name
 * at 19. storeJob refuses names already present, and reportJobStart may rewrite a stored
 * definition from the tab's version.
 */
package com.galnozo.sqljcron.store;

import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.util.JcronJob;
import com.galnozo.fpjava.util.JcronJobStore;
import com.galnozo.fpjava.util.JcronStoreResult;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

/**
 * The default JcronJobStore (option JobStore.class): jobs kept in table sqljcron_job of
 * conf/sql/sqljcron_store.sql. Made by a session (ALsession.getDefaultJobStore) it uses the
 * session's JDBC pool with the connection type of option defaultConnectionType.ONLINE and stores
 * for the jcron named "default"; made by a Jcron tab's lines
 * <pre>store com.galnozo.sqljcron.store.Store
 * parm conf/jdbc.cfg
 * parm pg</pre>
 * it connects with that JDBC config file and connection type and serves the tab's jcron name.
 * Job names are unique per jcron without regard to case; inactive jobs are not run.
 */
public class Store implements JcronJobStore
{
	/**
	 * The order fixes the parameter positions used by setDefinition and read, from name at 1 to
	 * run_time at 17; changing it means renumbering both methods and the placeholder counts of the
	 * INSERT and UPDATE.
	 */
	private static final String COLUMNS = "name, classname, parms, cycle, run_interval, window_start, window_end, days, "
		+ "respawn, notify_email, notify_success, notify_failure, min_run_time, recycle_time, load_max, exclusive_group, run_time";

	private ALsession session;
	private String connectionType;
	private String jcronName = "default";

	public Store(ALsession session)
	{
		this.session = session;
	}

	/**
	 * Builds a private ALsession from the debug log handle and points it at the JDBC config file,
	 * so this store can connect on its own; connectionType is used as given.
	 */
	public Store(DebugLogHandle dlh, String jcronName, String jdbcCfg, String connectionType) throws Exception
	{
		this.jcronName = jcronName;
		this.connectionType = connectionType;
		session = new ALsession(dlh);
		session.setJDBCcfg(jdbcCfg);
	}

	private Connection getConnection() throws fpException
	{
		try {
			// A null connectionType marks a store made from a session: the type is then looked up
			// through the session's user options.
			if (connectionType == null)
				return session.getDBconnection(session.getUserOpt("ONLINE", "defaultConnectionType"));
			return session.getDBconnection(connectionType);
		} catch (java.rmi.RemoteException e) {
			throw new fpException(e);
		}
	}

	public String getJcronName()
	{
		return jcronName;
	}

	public void setJcronName(String jcronName)
	{
		this.jcronName = jcronName;
	}

	public JcronJob[] getJobs(String jcronName) throws fpException
	{
		Connection con = getConnection();
		try {
			// Only active rows are returned, in job_id order; the jcron name comes from the
			// argument, not from the field.
			PreparedStatement ps = con.prepareStatement("SELECT " + COLUMNS + ", last_time, jcron_name FROM sqljcron_job "
				+ "WHERE jcron_name = ? AND active ORDER BY job_id");
			ps.setString(1, jcronName);
			ResultSet rs = ps.executeQuery();
			ArrayList<JcronJob> jobs = new ArrayList<JcronJob>();
			while (rs.next())
				jobs.add(read(rs));
			ps.close();
			return jobs.toArray(new JcronJob[jobs.size()]);
		} catch (SQLException e) {
			throw new fpException(e);
		} finally {
			// Runs on success and on SQLException alike, so the pooled connection goes back to the
			// session.
			session.releaseDBconnection(con);
		}
	}

	public JcronJob getJob(String jcronName, String name) throws fpException
	{
		Connection con = getConnection();
		try {
			// The name match ignores case, so "Nightly" finds a row stored as "NIGHTLY"; inactive
			// rows are found too, and only the first row is read.
			PreparedStatement ps = con.prepareStatement("SELECT " + COLUMNS + ", last_time, jcron_name FROM sqljcron_job "
				+ "WHERE jcron_name = ? AND upper(name) = upper(?)");
			ps.setString(1, jcronName);
			ps.setString(2, name);
			ResultSet rs = ps.executeQuery();
			JcronJob job = rs.next() ? read(rs) : null;
			ps.close();
			return job;
		} catch (SQLException e) {
			throw new fpException(e);
		} finally {
			session.releaseDBconnection(con);
		}
	}

	public JcronStoreResult storeJob(JcronJob job) throws fpException
	{
		Connection con = getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(
				"SELECT active FROM sqljcron_job WHERE jcron_name = ? AND upper(name) = upper(?)");
			ps.setString(1, job.getJcronName());
			ps.setString(2, job.getName());
			ResultSet rs = ps.executeQuery();
			// null means no row has this name; otherwise the row's active flag picks which failure
			// reason is returned below.
			Boolean active = rs.next() ? Boolean.valueOf(rs.getBoolean(1)) : null;
			ps.close();
			// Example: storing "Backup" when "BACKUP" exists with active false gives the
			// inactive-duplicate reason, which Jcron uses to leave that job out; an active
			// duplicate gets the plain message.
			if (active != null && !active.booleanValue())
				return new JcronStoreResult(false, JcronStoreResult.STORE_JOB_ERROR_DUPLICATE_NAME_INACTIVE_JOB_EXISTS);
			if (active != null)
				return new JcronStoreResult(false, "A job with the same name already exists");

			ps = con.prepareStatement("INSERT INTO sqljcron_job (" + COLUMNS + ", jcron_name) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			setDefinition(con, ps, job);
			// Parameters 1 to 17 come from setDefinition; the eighteenth placeholder is
			// jcron_name.
			ps.setString(18, job.getJcronName());
			ps.executeUpdate();
			ps.close();
			return new JcronStoreResult(true, null);
		} catch (SQLException e) {
			throw new fpException(e);
		} finally {
			session.releaseDBconnection(con);
		}
	}

	public JcronStoreResult deleteJob(JcronJob job) throws fpException
	{
		Connection con = getConnection();
		try {
			PreparedStatement ps = con.prepareStatement("DELETE FROM sqljcron_job WHERE jcron_name = ? AND upper(name) = upper(?)");
			ps.setString(1, job.getJcronName());
			ps.setString(2, job.getName());
			// Zero rows deleted means no job of that name under this jcron, reported as a failed
			// result rather than an exception.
			int count = ps.executeUpdate();
			ps.close();
			if (count == 0) return new JcronStoreResult(false, "No such job");
			return new JcronStoreResult(true, null);
		} catch (SQLException e) {
			throw new fpException(e);
		} finally {
			session.releaseDBconnection(con);
		}
	}

	/** Records the start time as the job's last run; a job whose tab definition changed takes that definition. */
	public void reportJobStart(JcronJob job) throws fpException
	{
		Connection con = getConnection();
		try {
			// Epoch milliseconds, written both to the job object and to last_time, so a later read
			// gives the same value.
			long now = new Date().getTime();
			job.setLasttime(now);
			PreparedStatement ps = con.prepareStatement(
				"UPDATE sqljcron_job SET last_time = ? WHERE jcron_name = ? AND upper(name) = upper(?)");
			ps.setLong(1, now);
			ps.setString(2, job.getJcronName());
			ps.setString(3, job.getName());
			ps.executeUpdate();
			ps.close();

			// Only a job marked updatable that has a tab definition is rewritten; the WHERE uses
			// the job's own name at parameter 19 while the values come from the tab copy, and
			// STATE_STORED afterwards keeps later starts from rewriting it again.
			if (job.getStorageState() == JcronJob.STATE_UPDATABLE && job.getJobFromIniFile() != null) {
				ps = con.prepareStatement("UPDATE sqljcron_job SET (" + COLUMNS + ") = "
					+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) WHERE jcron_name = ? AND upper(name) = upper(?)");
				setDefinition(con, ps, job.getJobFromIniFile());
				ps.setString(18, job.getJcronName());
				ps.setString(19, job.getName());
				ps.executeUpdate();
				ps.close();
				job.setStorageState(JcronJob.STATE_STORED);
			}
		} catch (SQLException e) {
			throw new fpException(e);
		} finally {
			session.releaseDBconnection(con);
		}
	}

	public void reportJobFinished(JcronJob job, boolean success, String repMessage) throws fpException
	{
		Connection con = getConnection();
		try {
			PreparedStatement ps = con.prepareStatement(
				"UPDATE sqljcron_job SET last_success = ?, last_message = ? WHERE jcron_name = ? AND upper(name) = upper(?)");
			ps.setBoolean(1, success);
			ps.setString(2, repMessage);
			ps.setString(3, job.getJcronName());
			ps.setString(4, job.getName());
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			throw new fpException(e);
		} finally {
			session.releaseDBconnection(con);
		}
	}

	/** Sets parameters 1 to 17 (COLUMNS) from the job's definition. */
	private void setDefinition(Connection con, PreparedStatement ps, JcronJob job) throws SQLException
	{
		ps.setString(1, job.getName());
		ps.setString(2, job.getClassname());
		// The parms are stored as a text array made through the connection's createArrayOf.
		ps.setArray(3, con.createArrayOf("text", job.getParms()));
		ps.setInt(4, job.getCycle());
		ps.setLong(5, job.getInterval());
		int[] window = job.getRunWindow();
		// A job without a run window stores SQL NULL in both window columns; read relies on
		// window_start being NULL to leave the window unset.
		ps.setObject(6, window == null ? null : Integer.valueOf(window[0]), java.sql.Types.INTEGER);
		ps.setObject(7, window == null ? null : Integer.valueOf(window[1]), java.sql.Types.INTEGER);
		boolean[] days = job.getDays();
		// createArrayOf takes an Object array, so the primitive days are boxed first.
		Boolean[] dayObjects = new Boolean[days.length];
		for (int i = 0; i < days.length; i++) dayObjects[i] = Boolean.valueOf(days[i]);
		ps.setArray(8, con.createArrayOf("boolean", dayObjects));
		ps.setBoolean(9, job.isRespawn());
		ps.setString(10, job.getNotifyEmail());
		ps.setString(11, job.getNotifySuccess());
		ps.setString(12, job.getNotifyFailure());
		ps.setInt(13, job.getMinRunTime());
		ps.setInt(14, job.getRecycleTime());
		ps.setDouble(15, job.getLoadMax());
		ps.setString(16, job.getExclusiveGroupName());
		ps.setDate(17, job.getRunTime());
	}

	private JcronJob read(ResultSet rs) throws SQLException
	{
		JcronJob job = new JcronJob();
		job.setName(rs.getString(1));
		job.setClassname(rs.getString(2));
		job.setParms((String[]) rs.getArray(3).getArray());
		job.setCycle(rs.getInt(4));
		job.setInterval(rs.getLong(5));
		// getInt returns 0 for NULL, so wasNull right after it tells an absent window from a start
		// of 0; window_end is read only when a start is present.
		int start = rs.getInt(6);
		if (!rs.wasNull()) job.setRunWindow(new int[] { start, rs.getInt(7) });
		Boolean[] dayObjects = (Boolean[]) rs.getArray(8).getArray();
		boolean[] days = new boolean[dayObjects.length];
		for (int i = 0; i < days.length; i++) days[i] = dayObjects[i].booleanValue();
		job.setDays(days);
		job.setRespawn(rs.getBoolean(9));
		job.setNotifyEmail(rs.getString(10));
		job.setNotifySuccess(rs.getString(11));
		job.setNotifyFailure(rs.getString(12));
		job.setMinRunTime(rs.getInt(13));
		job.setRecycleTime(rs.getInt(14));
		job.setLoadMax(rs.getDouble(15));
		job.setExclusiveGroupName(rs.getString(16));
		job.setRunTime(rs.getDate(17));
		// Columns 18 and 19 are the two that the SELECTs add after COLUMNS; a last_time of 0
		// leaves the text form unset.
		job.setLasttime(rs.getLong(18));
		if (job.getLasttime() != 0) job.setLastTimeText(new Date(job.getLasttime()).toString());
		job.setJcronName(rs.getString(19));
		return job;
	}
}
