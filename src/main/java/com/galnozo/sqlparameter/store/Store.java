/*
 * Keeps parameter sets in three tables: one row per set in sqlparameter_set, one row per named
 * value list in sqlparameter_value, and one default row per group and user in
 * sqlparameter_default. Each public method takes a pooled connection, runs its statements on it
 * and releases it in a finally block, rethrowing any SQLException as fpException. read rebuilds a
 * set from its set row and its value rows, and writeValues writes those rows in order.
 * checkDescription gates create and update, and writeDefault upserts the default row.
 */
package com.galnozo.sqlparameter.store;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.util.ParameterSet;
import com.galnozo.fpjava.util.ParameterSetList;
import com.galnozo.fpjava.util.ParameterSetStorageResult;
import com.galnozo.fpjava.util.ParameterStore;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The default ParameterStore (option ParameterStore.class): parameter sets kept in the tables of
 * conf/sql/sqlparameter_store.sql, reached through the session's JDBC pool with the connection
 * type of option defaultConnectionType.ONLINE. A user sees his own sets and the public sets of
 * others; only the owner updates or deletes a set; descriptions are unique per group and owner.
 */
public class Store implements ParameterStore
{
	private ALsession session;

	public Store(ALsession session)
	{
		this.session = session;
	}

	private Connection getConnection() throws fpException
	{
		try {
			// The connection type is looked up in the session's user options on every call. A
			// RemoteException from the session is rethrown as fpException, so callers only handle
			// fpException.
			return session.getDBconnection(session.getUserOpt("ONLINE", "defaultConnectionType"));
		} catch (java.rmi.RemoteException e) {
			throw new fpException(e);
		}
	}

	public ParameterSetList getAvailible(String group, String user) throws fpException
	{
		Connection con = getConnection();
		try {
			// Visible sets are the user's own plus every public set in the group, ordered by id so
			// the list order is stable.
			PreparedStatement ps = con.prepareStatement(
				"SELECT set_id FROM sqlparameter_set WHERE param_group = ? AND (owner = ? OR is_public) ORDER BY set_id");
			ps.setString(1, group);
			ps.setString(2, user);
			ResultSet rs = ps.executeQuery();
			ArrayList<ParameterSet> sets = new ArrayList<ParameterSet>();
			// Each id is loaded with read on the same connection, which costs two more queries per
			// set.
			while (rs.next())
				sets.add(read(con, rs.getInt(1)));
			ps.close();

			ps = con.prepareStatement("SELECT set_id FROM sqlparameter_default WHERE param_group = ? AND owner = ?");
			ps.setString(1, group);
			ps.setString(2, user);
			rs = ps.executeQuery();
			// Only the first default row is used; with none, defaultId stays null.
			String defaultId = rs.next() ? String.valueOf(rs.getInt(1)) : null;
			ps.close();

			ParameterSet defaultMember = null;
			for (ParameterSet pSet : sets)
				if (pSet.getUniqueIdentifier().equals(defaultId)) defaultMember = pSet;
			return new ParameterSetList(sets.toArray(new ParameterSet[sets.size()]), defaultMember);
		} catch (SQLException e) {
			throw new fpException(e);
		} finally {
			session.releaseDBconnection(con);
		}
	}

	public ParameterSet getById(String id, String user) throws fpException
	{
		int setId;
		// The id is trimmed before parsing, so " 12 " reads set 12. Any parse failure, including a
		// null id, returns null without touching the database.
		try {
			setId = Integer.parseInt(id.trim());
		} catch (Exception e) {
			return null;
		}
		Connection con = getConnection();
		try {
			ParameterSet pSet = read(con, setId);
			if (pSet == null) return null;
			// A private set of another owner is reported as null, just like a missing one, so
			// callers cannot tell the two apart.
			if (!pSet.isPublicConfiguration() && !pSet.getConfigurationOwner().equals(user)) return null;
			return pSet;
		} catch (SQLException e) {
			throw new fpException(e);
		} finally {
			session.releaseDBconnection(con);
		}
	}

	public ParameterSetStorageResult create(ParameterSet pSet, boolean makeDefault) throws fpException
	{
		Connection con = getConnection();
		try {
			// With except -1, a set of the same group, owner and description blocks the insert
			// unless its id is -1. The failure result is returned before anything is written.
			String problem = checkDescription(con, pSet, -1);
			if (problem != null) return new ParameterSetStorageResult(false, problem);

			PreparedStatement ps = con.prepareStatement(
				"INSERT INTO sqlparameter_set (param_group, description, owner, is_public) VALUES (?, ?, ?, ?) RETURNING set_id");
			ps.setString(1, pSet.getGroup());
			ps.setString(2, pSet.getDescription());
			ps.setString(3, pSet.getConfigurationOwner());
			ps.setBoolean(4, pSet.isPublicConfiguration());
			ResultSet rs = ps.executeQuery();
			rs.next();
			int setId = rs.getInt(1);
			ps.close();
			// The id goes into the caller's object before the values and default are written,
			// because writeDefault reads it back through getUniqueIdentifier.
			pSet.setUniqueIdentifier(String.valueOf(setId));
			writeValues(con, setId, pSet);
			if (makeDefault) writeDefault(con, pSet, pSet.getConfigurationOwner());
			return new ParameterSetStorageResult(true, null);
		} catch (SQLException e) {
			throw new fpException(e);
		} finally {
			session.releaseDBconnection(con);
		}
	}

	public ParameterSetStorageResult update(ParameterSet pSet) throws fpException
	{
		Connection con = getConnection();
		try {
			int setId = Integer.parseInt(pSet.getUniqueIdentifier());
			// Passing the set's own id lets an update keep its current description without
			// counting as a duplicate of itself.
			String problem = checkDescription(con, pSet, setId);
			if (problem != null) return new ParameterSetStorageResult(false, problem);

			PreparedStatement ps = con.prepareStatement(
				"UPDATE sqlparameter_set SET description = ?, is_public = ? WHERE set_id = ? AND owner = ?");
			ps.setString(1, pSet.getDescription());
			ps.setBoolean(2, pSet.isPublicConfiguration());
			ps.setInt(3, setId);
			ps.setString(4, pSet.getConfigurationOwner());
			int count = ps.executeUpdate();
			ps.close();
			// A count of 0 means no set with that id belongs to that owner, and the stored values
			// are then left as they were.
			if (count == 0) return new ParameterSetStorageResult(false, "No such parameter set of yours");

			// Values are replaced wholesale: all old rows go, then the new list is written from
			// seq 0.
			ps = con.prepareStatement("DELETE FROM sqlparameter_value WHERE set_id = ?");
			ps.setInt(1, setId);
			ps.executeUpdate();
			ps.close();
			writeValues(con, setId, pSet);
			return new ParameterSetStorageResult(true, null);
		} catch (SQLException e) {
			throw new fpException(e);
		} finally {
			session.releaseDBconnection(con);
		}
	}

	public ParameterSetStorageResult delete(String id, String user) throws fpException
	{
		Connection con = getConnection();
		try {
			PreparedStatement ps = con.prepareStatement("DELETE FROM sqlparameter_set WHERE set_id = ? AND owner = ?");
			// Parsing happens inside the try, so a non-numeric id lands in the
			// NumberFormatException branch with the same message as a missing set.
			ps.setInt(1, Integer.parseInt(id.trim()));
			ps.setString(2, user);
			int count = ps.executeUpdate();
			ps.close();
			if (count == 0) return new ParameterSetStorageResult(false, "No such parameter set of yours");
			return new ParameterSetStorageResult(true, null);
		} catch (NumberFormatException e) {
			return new ParameterSetStorageResult(false, "No such parameter set of yours");
		} catch (SQLException e) {
			throw new fpException(e);
		} finally {
			session.releaseDBconnection(con);
		}
	}

	public void markAsDefault(ParameterSet pSet, String user) throws fpException
	{
		Connection con = getConnection();
		try {
			// The default row is keyed by the given user, not the set's owner, and no visibility
			// check is made here.
			writeDefault(con, pSet, user);
		} catch (SQLException e) {
			throw new fpException(e);
		} finally {
			session.releaseDBconnection(con);
		}
	}

	/** The reason a description can't be stored for the set (the set with id except), or null. */
	private String checkDescription(Connection con, ParameterSet pSet, int except) throws SQLException
	{
		// Null, empty and whitespace-only descriptions fail before any query. The duplicate query
		// below uses the untrimmed text, so "a" and " a" count as different.
		if (pSet.getDescription() == null || pSet.getDescription().trim().equals(""))
			return "Description is Required";
		PreparedStatement ps = con.prepareStatement(
			"SELECT 1 FROM sqlparameter_set WHERE param_group = ? AND owner = ? AND description = ? AND set_id <> ?");
		ps.setString(1, pSet.getGroup());
		ps.setString(2, pSet.getConfigurationOwner());
		ps.setString(3, pSet.getDescription());
		ps.setInt(4, except);
		boolean duplicate = ps.executeQuery().next();
		ps.close();
		return duplicate ? "A parameter set with this description already exists" : null;
	}

	private void writeDefault(Connection con, ParameterSet pSet, String user) throws SQLException
	{
		// ON CONFLICT on (param_group, owner) keeps one default per group and user: marking set 7
		// and then set 9 leaves set_id 9.
		PreparedStatement ps = con.prepareStatement(
			"INSERT INTO sqlparameter_default (param_group, owner, set_id) VALUES (?, ?, ?) "
			+ "ON CONFLICT (param_group, owner) DO UPDATE SET set_id = EXCLUDED.set_id");
		ps.setString(1, pSet.getGroup());
		ps.setString(2, user);
		// The set must already carry a numeric id, as create gives it before calling here.
		ps.setInt(3, Integer.parseInt(pSet.getUniqueIdentifier()));
		ps.executeUpdate();
		ps.close();
	}

	private void writeValues(Connection con, int setId, ParameterSet pSet) throws SQLException
	{
		String[] names = pSet.getParameterNames();
		// names and values are parallel: values[i] holds the list for names[i], so values needs at
		// least as many entries as names.
		String[][] values = pSet.getParameterValues();
		PreparedStatement ps = con.prepareStatement("INSERT INTO sqlparameter_value (set_id, seq, name, vals) VALUES (?, ?, ?, ?)");
		for (int i = 0; i < names.length; i++) {
			ps.setInt(1, setId);
			// seq records the position so that read's ORDER BY seq restores the order. An empty
			// names array writes no rows.
			ps.setInt(2, i);
			ps.setString(3, names[i]);
			ps.setArray(4, con.createArrayOf("text", values[i]));
			ps.executeUpdate();
		}
		ps.close();
	}

	/** The set with this id as stored, or null. */
	private ParameterSet read(Connection con, int setId) throws SQLException
	{
		PreparedStatement ps = con.prepareStatement(
			"SELECT param_group, description, owner, is_public FROM sqlparameter_set WHERE set_id = ?");
		ps.setInt(1, setId);
		ResultSet rs = ps.executeQuery();
		// No set row means no such set, and the value table is not queried.
		if (!rs.next()) {
			ps.close();
			return null;
		}
		String group = rs.getString(1), description = rs.getString(2), owner = rs.getString(3);
		boolean isPublic = rs.getBoolean(4);
		ps.close();

		ps = con.prepareStatement("SELECT name, vals FROM sqlparameter_value WHERE set_id = ? ORDER BY seq");
		ps.setInt(1, setId);
		rs = ps.executeQuery();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String[]> values = new ArrayList<String[]>();
		while (rs.next()) {
			names.add(rs.getString(1));
			// The cast relies on the driver returning a String[] for a text array column.
			values.add((String[]) rs.getArray(2).getArray());
		}
		ps.close();

		ParameterSet pSet = new ParameterSet(group, description, owner, isPublic,
			names.toArray(new String[names.size()]), values.toArray(new String[values.size()][]));
		// The id is set on the rebuilt object so getAvailible can match it against the default
		// row.
		pSet.setUniqueIdentifier(String.valueOf(setId));
		return pSet;
	}
}
