/*
 * Runs FOPQueryReportWriter on three known example_item rows that a local PostgreSQL database
 * holds, on a session that reads conf/jdbc.cfg. Most tests read the generated CSV, which shows the
 * rules for total and break lines, for empty results and for chained report parms. The other tests
 * cover bigint values and the row limit.
 */
package com.galnozo.fpjava.al;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of FOPQueryReportWriter's output, on example_item rows 11300-11399 through a non-UI ALsession. */
public class FOPQueryReportWriterTest {

	/**
	 * Rows 11300 to 11399 are kept for this class, and order by item_id puts the break groups in
	 * order. Tests change the lower bound with replace to get an empty or one-row range.
	 */
	private static final String QUERY = "select item_id, item_name, quantity from example_item where item_id between 11300 and 11399 order by item_id";
	private static ALsession session;

	@BeforeClass
	public static void rows() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
				Statement s = c.createStatement()) {
			s.executeUpdate("delete from example_item where item_id between 11300 and 11399");
			// Two of the three rows share the name 'nut', so a break on item_name gives one group
			// of 1 row and one of 2.
			s.executeUpdate("insert into example_item values (11301, 'bolt', 2.5, null), (11302, 'nut', 4, null), (11303, 'nut', 1, null)");
		}
		session = new ALsession("reports11", null);
		session.setJDBCcfg("conf/jdbc.cfg");
	}

	private static String csv(FOPQueryReportWriter w) throws Exception {
		try {
			// cleanUp() runs in the finally block, so it runs even when generateCSV throws.
			return Files.readString(w.generateCSV().toPath());
		} finally {
			w.cleanUp();
		}
	}

	@Test
	public void breakFieldsPrintSubtotalsAndGrandTotal() throws Exception {
		FOPQueryReportWriter w = new FOPQueryReportWriter(session, "example/reports/items.fo", "pg", QUERY);
		// Column 1 (item_name) is the break field and column 2 (quantity) is summed. Bolt gives
		// 2.50, nut gives 4 + 1 = 5.00, and the report total is 7.50 over 3 records.
		w.setTotalBreakFields(new int[] { 0, 1, 0 });
		w.setTotalFields(new boolean[] { false, false, true });
		assertEquals("\"item_id\",\"item_name\",\"quantity\"\n11301,bolt,2.5\nTotal for bolt  Records: 1,,2.50\n"
				+ "11302,nut,4.0\n11303,nut,1.0\nTotal for nut  Records: 2,,5.00\nReport Totals  Records: 3,,7.50\n", csv(w));
	}

	@Test
	public void queryWithNoRowsGivesZeroTotalOrIsSkipped() throws Exception {
		FOPQueryReportWriter w = new FOPQueryReportWriter(session, "example/reports/items.fo", "pg", QUERY.replace("11300", "11390"));
		// With no rows the CSV holds only the header and a zero total line.
		assertEquals("\"item_id\",\"item_name\",\"quantity\"\nReport Totals Records: 0\n", csv(w));
		w = new FOPQueryReportWriter(session, "example/reports/items.fo", "pg", QUERY.replace("11300", "11390"));
		// A query with no rows still yields a PDF file.
		assertTrue(new String(Files.readAllBytes(w.runReport().toPath()), "ISO-8859-1").startsWith("%PDF"));
		FOPQueryReportParm empty = new FOPQueryReportParm(), rows = new FOPQueryReportParm();
		empty.setQuery(QUERY.replace("11300", "11390"));
		empty.setSkipIfNoRows(true);
		rows.setQuery(QUERY.replace("11300", "11303"));
		w = new FOPQueryReportWriter(session, "example/reports/items.fo", "pg", QUERY);
		// Each parm supplies its own query. The empty one is skipped because of setSkipIfNoRows,
		// so only row 11303 appears, with its own total line.
		w.setReportParms(new FOPQueryReportParm[] { empty, rows });
		assertEquals("\"item_id\",\"item_name\",\"quantity\"\n11303,nut,1.0\nReport Totals Records: 1\n\n", csv(w));
	}

	@Test
	public void bigintColumnKeepsItsWholeValue() throws Exception {
		String csv = csv(new FOPQueryReportWriter(session, "example/reports/items.fo", "pg", "select 3000000000::bigint as big"));
		// 3000000000 is larger than an int can hold, and it must come out with all its digits.
		assertTrue(csv, csv.contains("\n3000000000\n"));
	}

	@Test
	public void rowLimitStopsTheReport() throws Exception {
		FOPQueryReportWriter w = new FOPQueryReportWriter(session, "example/reports/items.fo", "pg", QUERY);
		w.setRow_limit(2);
		try {
			// With a limit of 2 and 3 matching rows, init() throws before any output is written.
			w.init();
			fail();
		} catch (FpFOPException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Row limit 2 exceeded 3"));
		} finally {
			w.cleanUp();
		}
	}
}
