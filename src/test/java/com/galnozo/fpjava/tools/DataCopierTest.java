/*
 * Builds the same tool_copy table in schemas tool_origin and tool_target and fills the origin. It
 * then copies the group a rows through DataCopier, using sessions whose connections come from
 * copy-jdbc.cfg under the names origin and target. Plain JDBC reads the target back to check which
 * rows arrived and what their created_by and modified_by columns hold.
 */
package com.galnozo.fpjava.tools;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.util.DataCopier;
import com.galnozo.fpjava.util.EntityCopier;

/** DataCopier copies an entity's rows from one connection type (schema tool_origin) to another (tool_target). */
public class DataCopierTest {

	@Test
	public void copiesSelectedRowsBetweenConnectionTypes() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
				Statement s = c.createStatement()) {
			for (String schema : new String[] { "tool_origin", "tool_target" }) {
				s.execute("create schema if not exists " + schema);
				// Dropped and recreated so each run starts with an empty target table.
				s.execute("drop table if exists " + schema + ".tool_copy");
				s.execute("create table " + schema + ".tool_copy(copy_id integer primary key, copy_group varchar(10),"
						+ " created_on varchar(20), created_by varchar(10), modified_on varchar(20), modified_by varchar(10))");
			}
			// Two rows in group a and one in group b; row 1 has modified values, the others have
			// nulls.
			s.execute("insert into tool_origin.tool_copy values (1,'a','2026-01-01','ann','2026-01-02','bob'),"
					+ " (2,'a','2026-01-03','ann',null,null), (3,'b','2026-01-04','cy',null,null)");
		}
		ALsession origin = new ALsession("origin");
		origin.setJDBCcfg("src/test/resources/tools/copy-jdbc.cfg");
		ALsession target = new ALsession("target");
		target.setJDBCcfg("src/test/resources/tools/copy-jdbc.cfg");
		Connection from = origin.getDBconnection("origin");
		Connection to = target.getDBconnection("target");
		// Rows are picked by the value a on the copy_group field, so rows 1 and 2 are expected.
		new DataCopier(origin, target, from, to).copy("a", new EntityCopier(ToolCopyEntity.class.getName(), new String[] { "copy_group" }));
		// Each connection goes back to the session that gave it out.
		origin.releaseDBconnection(from);
		target.releaseDBconnection(to);

		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
				Statement s = c.createStatement();
				ResultSet r = s.executeQuery("select copy_id, created_by, modified_by from tool_target.tool_copy order by copy_id")) {
			StringBuilder rows = new StringBuilder();
			while (r.next()) rows.append(r.getInt(1)).append(' ').append(r.getString(2)).append(' ').append(r.getString(3)).append(';');
			// Row 3, from group b, is absent. Row 2's modified_by reads back as an empty string,
			// since a SQL null would append as the text null.
			assertEquals("1 ann bob;2 ann ;", rows.toString());
		}
	}
}
