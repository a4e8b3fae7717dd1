/*
 * Drives the example's table page over HTTP with one cookie jar per test and checks the outcome
 * straight in PostgreSQL through its own JDBC connections. Each test sets the page's mode first
 * (LOGIN, then item.edit or item.new) and then posts the form command that acts on that mode. The
 * post helper URL-encodes form values. The row helper returns a pipe-joined snapshot that each
 * assertion compares as one string, with a missing row as null.
 */
package com.galnozo.fpjava.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galnozo.fpjava.WebAppServer;
import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.FormProcessor;
import com.galnozo.fpjava.al.SqlTimeStamp;
import com.galnozo.fpjava.al.field;

/**
 * The example's table page (ExampleItemMaintenance over example_item) as a user drives it from
 * ?command=LOGIN&type=ITEMS; rows are read back with JDBC, and every command gives its pooled
 * connection back. Uses item_id 1500-1599 only.
 */
public class ExampleItemMaintenanceTest {

	/**
	 * Replaced before each test, so every test starts a new servlet session with no cookies.
	 */
	private CookieManager cookies;

	@BeforeClass
	public static void startServer() throws Exception {
		WebAppServer.start();
	}

	@Before
	public void login() throws Exception {
		// Cleared here as well as in clean, so rows left by a run that stopped before clean cannot
		// skew the counts and rows checked below.
		sql("DELETE FROM example_item WHERE item_id BETWEEN 1500 AND 1599");
		cookies = new CookieManager();
	}

	@After
	public void clean() throws Exception {
		sql("DELETE FROM example_item WHERE item_id BETWEEN 1500 AND 1599");
	}

	@Test
	public void loginListsRowsThenSearchSortAndPage() throws Exception {
		for (int i = 0; i < 12; i++) {
			// Names end in letters counting down from z: 1500 gets z and 1511 gets o, so id order
			// is the reverse of name order.
			sql("INSERT INTO example_item VALUES (" + (1500 + i) + ", 'wt6list " + (char) ('z' - i) + "', 1, NULL)");
		}
		String list = get("command=LOGIN&type=ITEMS");
		assertTrue(list, list.contains("command=item.edit&amp;key="));
		String found = get("command=item.search&text=wt6list");
		// Only ten of the twelve rows are listed, and a page 2 link is offered for the rest.
		assertEquals(10, count(found, "wt6list "));
		assertTrue(found, found.contains("command=item.page&amp;page=2"));
		String sorted = get("command=item.sort&sort=item_name");
		// Sorted by name, the first page holds o to x, so z, with y, moves to page 2.
		assertTrue(sorted, sorted.indexOf("wt6list o") < sorted.indexOf("wt6list p"));
		assertFalse(sorted, sorted.contains("wt6list z"));
		// Page 2 keeps the sort and the search, so it shows just the last two names, y and z.
		String page2 = get("command=item.page&page=2");
		assertEquals(2, count(page2, "wt6list "));
		assertTrue(page2, page2.contains("wt6list z"));
	}

	@Test
	public void addsTwoRowsUpdatesOneAndDeletesOne() throws Exception {
		get("command=LOGIN&type=ITEMS");
		for (int id = 1500; id <= 1501; id++) {
			get("command=item.new&addx=0");
			post("command=item.add&fromcommand=create&ITEM_ID=" + id + "&ITEM_NAME=wt6 added&QUANTITY=2.5&DUE_DATE=04/01/26");
		}
		// Quantity 2.5 reads back as 2.50, and the month/day/two-digit-year input is stored as an
		// ISO date.
		assertEquals("wt6 added|2.50|2026-04-01", row(1500));
		assertEquals("wt6 added|2.50|2026-04-01", row(1501));
		get("command=item.edit&key=1500");
		post("command=item.update&fromcommand=edit&key=1500&ITEM_ID=1500&ITEM_NAME=wt6 edited&QUANTITY=7&DUE_DATE=05/02/26");
		assertEquals("wt6 edited|7.00|2026-05-02", row(1500));
		get("command=item.edit&key=1501");
		post("command=item.delete&fromcommand=edit&key=1501");
		// A null row means the delete removed it.
		assertEquals(null, row(1501));
		assertEquals(0, ALsession.getJdbcConnectionPool().getDBconnectionsInUse());
	}

	@Test
	public void blankDueDateIsStoredAsNull() throws Exception {
		get("command=LOGIN&type=ITEMS");
		get("command=item.new");
		// An empty DUE_DATE on add must store SQL NULL rather than be rejected.
		post("command=item.add&fromcommand=create&ITEM_ID=1505&ITEM_NAME=wt20 blank&QUANTITY=1&DUE_DATE=");
		assertEquals("wt20 blank|1.00|null", row(1505));
		// Sets a date directly so the update below has a value to clear.
		sql("UPDATE example_item SET due_date = '2026-04-01' WHERE item_id = 1505");
		get("command=item.edit&key=1505");
		post("command=item.update&fromcommand=edit&key=1505&ITEM_ID=1505&ITEM_NAME=wt20 blank&QUANTITY=2&DUE_DATE=");
		assertEquals("wt20 blank|2.00|null", row(1505));
	}

	@Test
	public void afternoonTimeOfACalendarPopupIsKept() throws Exception {
		// Runs without the server: the value is formatted for display, built into a control and
		// read back by updateFields, and the hour 13 must survive that round trip unchanged.
		SqlTimeStamp stamp = new SqlTimeStamp("STAMP");
		stamp.getfieldinfo().setCalendarPopupWithTime(true);
		FormProcessor form = new FormProcessor("stampform", null, "stamp", new ALsession("stamp-test"), new field[] {stamp});
		stamp.load("2026-04-01 13:30:00");
		String shown = form.getFormatValue(stamp.toString(), stamp.getfieldinfo(), stamp);
		form.makeControl("STAMP", stamp.getfieldinfo(), shown, stamp.toString());
		form.updateFields(null);
		assertEquals("2026-04-01 13:30:00.0", stamp.toString());
	}

	@Test
	public void formMistakesAreReportedAndChangeNothing() throws Exception {
		sql("INSERT INTO example_item VALUES (1502, 'wt6 kept', 3, NULL)");
		get("command=LOGIN&type=ITEMS");
		get("command=item.edit&key=1502");
		// A blank name and a non-numeric quantity in one post: both are listed, the quantity with
		// its bad value in brackets, and the stored row stays as it was.
		String answer = post("command=item.update&fromcommand=edit&key=1502&ITEM_ID=1502&ITEM_NAME=&QUANTITY=abc&DUE_DATE=");
		assertTrue(answer, answer.contains("There is missing or incorrect information"));
		assertTrue(answer, answer.contains("<LI>Item Name</LI>"));
		assertTrue(answer, answer.contains("<LI>Quantity [abc]</LI>"));
		assertEquals("wt6 kept|3.00|null", row(1502));
		// Month 13 and day 45 cannot be parsed, so the update is refused.
		String date = post("command=item.update&fromcommand=edit&key=1502&ITEM_ID=1502&ITEM_NAME=wt6 kept&QUANTITY=3&DUE_DATE=13/45/26");
		assertTrue(date, date.contains("<LI>Due Date"));
		assertEquals("wt6 kept|3.00|null", row(1502));
		get("command=item.new&addx=0");
		// A refused add must leave no row behind.
		String add = post("command=item.add&fromcommand=create&ITEM_ID=1503&ITEM_NAME=wt6 bad&QUANTITY=x1&DUE_DATE=");
		assertTrue(add, add.contains("<LI>Quantity [x1]</LI>"));
		assertEquals(null, row(1503));
		assertEquals(0, ALsession.getJdbcConnectionPool().getDBconnectionsInUse());
	}

	@Test
	public void downloadsTheListAsCsv() throws Exception {
		sql("INSERT INTO example_item VALUES (1504, 'wt6 csv', 1.25, '2026-06-30')");
		get("command=LOGIN&type=ITEMS");
		get("command=item.search&text=wt6 csv");
		// In the CSV the labels and text are quoted, numbers are not, and the date appears in the
		// display format.
		String csv = get("command=item.download");
		assertTrue(csv, csv.contains("\"Item Id\",\"Item Name\",\"Quantity\",\"Due Date\"\n"));
		assertTrue(csv, csv.contains("1504,\"wt6 csv\",1.25,\"06/30/26\"\n"));
	}

	private String get(String query) throws Exception {
		// Only spaces are escaped, as %20; every other character is sent as written, so queries
		// must keep to URL-safe text.
		return WebAppServer.get(query.replace(" ", "%20"), cookies);
	}

	private String post(String form) throws Exception {
		StringBuilder body = new StringBuilder();
		// Each pair is split at its first '=' only, so a value may itself contain '='. Values are
		// URL-encoded and names are not.
		for (String pair : form.split("&")) {
			String[] nv = pair.split("=", 2);
			body.append(body.length() == 0 ? "" : "&").append(nv[0]).append('=').append(URLEncoder.encode(nv[1], "UTF-8"));
		}
		return WebAppServer.post(body.toString(), cookies);
	}

	private static int count(String text, String part) {
		// The limit of -1 keeps trailing empty pieces, so n matches give n+1 pieces: "axbx" split
		// on "x" gives ["a","b",""], so the count is 2. The part is read as a regex.
		return text.split(part, -1).length - 1;
	}

	private static Connection connect() throws Exception {
		// A plain DriverManager connection, outside the servlet's pool.
		return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
	}

	private static void sql(String statement) throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement()) {
			// execute accepts DELETE, INSERT and UPDATE alike. With JDBC's default autocommit,
			// each change is visible to the server at once.
			st.execute(statement);
		}
	}

	/** item_name|quantity|due_date of the row, or null when there is none */
	private static String row(int id) throws Exception {
		try (Connection con = connect(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT item_name, quantity, due_date FROM example_item WHERE item_id = " + id)) {
			// A NULL due_date comes back from getString as null and is joined in as the text
			// "null".
			return rs.next() ? rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) : null;
		}
	}
}
