/*
 * Starts the web server once over four example_item rows and checks each example handler by the
 * pages it sends back. A fresh cookie store logs in to a login type, and the later commands share
 * that session. The tests cover forms, grid drill-down, calendar navigation, hierarchy steps, node
 * maps, redirects, program links and autocomplete.
 */
package com.galnozo.fpjava.example;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import com.galnozo.fpjava.WebAppServer;

/** The example application's handlers, each opened from its login URL in the started program. */
public class ExampleHandlersTest {

	@BeforeClass
	public static void startServerWithRows() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
				Statement st = con.createStatement()) {
			// Rows 2000 to 2099 are kept for this class. 2001, 2002 and 2004 share one due date,
			// and 2003 has none, with the only name starting with "zq7x".
			st.executeUpdate("delete from example_item where item_id between 2000 and 2099");
			st.executeUpdate("insert into example_item values (2001,'zq7 bolt',5,'1907-07-07'),"
					+ "(2002,'zq7 nut',7.5,'1907-07-07'),(2003,'zq7x washer',1,null),(2004,'zq7 bolt',2,'1907-07-07')");
		}
		// ExampleSessionOptionsTest calls this method as well, so it also starts the server.
		WebAppServer.start();
	}

	/** logs in to the given type and runs the commands in turn; returns the last answer */
	static String session(String type, String... commands) throws Exception {
		// A new CookieManager means a new server session. That is why each test replays every
		// command from login up to the step it checks.
		CookieManager cookies = new CookieManager();
		String page = WebAppServer.get("command=LOGIN&type=" + type, cookies);
		for (String cmd : commands)
			page = WebAppServer.get("command=" + cmd, cookies);
		return page;
	}

	@Test
	public void procedureShowsFormAndRunsOnSubmit() throws Exception {
		String form = session("PROC", "proc.options");
		assertTrue(form, form.contains("name=\"ITEM_NAME\"") && form.contains("value=\"proc.optionsSubmit\""));
		String result = session("PROC", "proc.options", "proc.optionsSubmit&ITEM_NAME=zq7%20bolt");
		// Only 2001 (5) and 2004 (2) are named 'zq7 bolt', so the count is 2 and the total 7.00.
		assertTrue(result, result.contains("Items named 'zq7 bolt': 2, total quantity 7.00"));
	}

	@Test
	public void gridDrillsDownAndBack() throws Exception {
		String[] open = {"grid.create&due_date=19070707", "grid.getinitialnode"};
		String root = session("GRID", open);
		// The root total for that due date is 5 + 7.5 + 2 = 14.50. 2003 has no date and is left
		// out.
		assertTrue(root, root.contains("Total") && root.contains("14.50"));
		// Drilling into address 0-0 lists names. The first is 'zq7 bolt' with its 7.00.
		String names = session("GRID", open[0], open[1], "grid.drill&drillAddress=0-0");
		assertTrue(names, names.contains("Item Name: zq7 bolt") && names.contains("7.00"));
		String items = session("GRID", open[0], open[1], "grid.drill&drillAddress=0-0",
				"grid.drill&drillAddress=0-0-0");
		assertTrue(items, items.contains("2001") && items.contains("2004") && !items.contains("2002"));
		// Closing node 0-0 and asking for the initial node again shows the total without the name
		// level.
		String back = session("GRID", open[0], open[1], "grid.drill&drillAddress=0-0",
				"grid.togglenode&drillAddress=0-0&isOpen=false", "grid.getinitialnode");
		assertTrue(back, back.contains("Total") && !back.contains("Item Name"));
	}

	@Test
	public void gridDrillOnEmptyDayGivesEmptyLevel() throws Exception {
		String empty = session("GRID", "grid.create&due_date=19070708", "grid.getinitialnode",
				"grid.drill&drillAddress=0-0");
		// A date with no rows still renders the next level, as an empty list.
		assertTrue(empty, empty.contains("<ul class=\"level1_ul\"></ul>"));
	}

	@Test
	public void calendarOfProcedureChangesMonthAndRefusesInvalidOne() throws Exception {
		String open = session("PROC", "proc.options", "cal.create&retfield=f.x");
		// The test expects the calendar to open on December, with a link to the previous month.
		assertTrue(open, open.contains("<h3>December</h3>") && open.contains("cal.create&calendar=previous"));
		String prev = session("PROC", "proc.options", "cal.create&retfield=f.x", "cal.create&calendar=previous");
		assertTrue(prev, prev.contains("<h3>November</h3>"));
		// MONTH=1 shows February, so the month number counts from 0, and 2026 is the selected
		// year.
		String chosen = session("PROC", "proc.options", "cal.create&retfield=f.x", "cal.submit&YEAR=2026&MONTH=1");
		assertTrue(chosen, chosen.contains("<h3>February</h3>") && chosen.contains("<option selected value=\"2026\">"));
		String invalid = session("PROC", "proc.options", "cal.create&retfield=f.x", "cal.submit&YEAR=2026&MONTH=13");
		// MONTH=13 is refused with an out-of-range message, and the calendar stays on the month it
		// showed.
		assertTrue(invalid, invalid.contains("out of range") && invalid.contains("<h3>December</h3>"));
	}

	@Test
	public void calendarRefusesNegativeMonthAndSessionGoesOn() throws Exception {
		String invalid = session("PROC", "proc.options", "cal.create&retfield=f.x", "cal.submit&YEAR=2026&MONTH=-1");
		assertTrue(invalid, invalid.contains("Chosen month and year were out of range."));
		String next = session("PROC", "proc.options", "cal.create&retfield=f.x", "cal.submit&YEAR=2026&MONTH=-1",
				"cal.create&calendar=previous");
		// After the refused negative month, the session still moves back to November.
		assertTrue(next, next.contains("<h3>November</h3>"));
	}

	@Test
	public void hierarchyStepsToChildAndUnknownCallerGivesRoot() throws Exception {
		CookieManager cookies = new CookieManager();
		WebAppServer.get("command=LOGIN&type=HIER", cookies);
		String root = WebAppServer.get("command=hier.initialize&init_0=19070707", cookies);
		assertTrue(root, root.contains("due_date = 19070707") && root.contains("Items of one name"));
		// The link for the child step is cut from the page itself, so it keeps whatever caller
		// values the page put in it.
		String step = root.substring(root.indexOf("command=hier.nextstep"), root.indexOf("\">Items of one name"));
		String child = WebAppServer.get(step + "&info_0=item_name&ival_0=zq7%20bolt", cookies);
		// The child carries both the parent's date filter and the chosen name, and it offers no
		// further child step.
		assertTrue(child, child.contains("due_date = 19070707") && child.contains("item_name = zq7 bolt"));
		assertFalse(child, child.contains("Items of one name"));
		// A caller the session does not know leads back to the root page.
		String stale = WebAppServer.get("command=hier.nextstep&caller=nosuch&action=x", cookies);
		assertTrue(stale, stale.contains("due_date = 19070707") && stale.contains("Items of one name"));
	}

	@Test
	public void hierarchyStepFromAnEarlierPageTakesThatPagesValues() throws Exception {
		CookieManager cookies = new CookieManager();
		WebAppServer.get("command=LOGIN&type=HIER", cookies);
		String first = WebAppServer.get("command=hier.initialize&init_0=19070707", cookies);
		String step = first.substring(first.indexOf("command=hier.nextstep"), first.indexOf("\">Items of one name"));
		// A newer initialize with another date must not change what the earlier page's link
		// carries.
		WebAppServer.get("command=hier.initialize&init_0=19080808", cookies);
		String child = WebAppServer.get(step + "&info_0=item_name&ival_0=zq7%20bolt", cookies);
		assertTrue(child, child.contains("due_date = 19070707") && child.contains("item_name = zq7 bolt"));
	}

	@Test
	public void nodeMapRedirectsToNodeCommand() throws Exception {
		CookieManager cookies = new CookieManager();
		// Login parameters pass straight into the node map's root page.
		String root = WebAppServer.get("command=LOGIN&type=NODEMAP&due_date=19070707", cookies);
		assertTrue(root, root.contains("due_date = 19070707") && root.contains("command=hier.nextstep"));
		String grid = WebAppServer.get("command=nodemap.items&key=grid&due_date=19070707", cookies);
		assertTrue(grid, grid.contains("Example Items Due"));
		// The grid that key=grid started stays in the session, so a later getinitialnode shows its
		// total.
		assertTrue(WebAppServer.get("command=grid.getinitialnode", cookies).contains("14.50"));
		// An unknown key leaves the user on the node map root.
		String unknown = WebAppServer.get("command=nodemap.items&key=nosuch&due_date=19070707", cookies);
		assertTrue(unknown, unknown.contains("due_date = 19070707"));
	}

	@Test
	public void nodeMapGridFollowsEachRequestsDate() throws Exception {
		String other = session("NODEMAP&due_date=19070707", "nodemap.items&key=grid&due_date=19070707",
				"nodemap.items&key=grid&due_date=19070708", "grid.getinitialnode");
		// A second request with a date that has no rows rebuilds the grid, so the old 14.50 total
		// is gone.
		assertTrue(other, other.contains("Total") && !other.contains("14.50"));
	}

	@Test
	public void redirectorSendsToConfiguredUrl() throws Exception {
		String page = session("REDIRECT", "anything");
		// The redirect is a page with a meta refresh of zero seconds to the configured URL.
		assertTrue(page, page.contains("<META http-equiv=\"refresh\" content=\"0;URL=http://localhost:8080/fpjava/UIservlet?command=getpage&page=index\">"));
	}

	@Test
	public void programLinkStartsTheNamedProgram() throws Exception {
		String menu = session("PROGRAMS");
		assertTrue(menu, menu.contains("<a href=http://localhost:8080/fpjava/UIservlet?command=program&name=PROC>"));
		// Following a program link yields a refresh to LOGIN for that type with NEWSESSION=1.
		String start = session("PROGRAMS", "program&name=PROC");
		assertTrue(start, start.contains("URL=http://localhost:8080/fpjava/UIservlet?command=LOGIN&type=PROC&NEWSESSION=1"));
		String unknown = session("PROGRAMS", "program&name=NOSUCH");
		assertTrue(unknown, unknown.contains("Unknown program : NOSUCH"));
	}

	@Test
	public void autocompleteSuggestsItemNamesForTypedPrefix() throws Exception {
		CookieManager cookies = new CookieManager();
		WebAppServer.get("command=LOGIN&type=PROC", cookies);
		String form = WebAppServer.get("command=proc.options", cookies);
		// The source id in the autocomplete URL is scraped from the form, because the next request
		// must repeat it.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("command=__autocomplete__&srcid=(\\d+)").matcher(form);
		assertTrue(form, m.find());
		String xml = WebAppServer.get("command=__autocomplete__&srcid=" + m.group(1) + "&ent=zq7x", cookies);
		// The prefix "zq7x" matches only the washer. 'zq7 bolt' has a space where the x would be,
		// so it is left out.
		assertTrue(xml, xml.contains("<rs id=\"zq7x washer\" info=\"zq7x washer\">zq7x washer</rs>"));
		assertFalse(xml, xml.contains("zq7 bolt"));
	}
}
