/*
 * Logs in as login type SECITEMS with a role and checks the session options, using rows that
 * ExampleHandlersTest inserts. The tests follow encoded column links, check that command access
 * depends on the role, read the audit log lines for a session, and post a form whose field names
 * are coded. One test builds XmlCommandAccessControl straight from an XML string to check how
 * allow and deny rules at application, package and handler level combine.
 */
package com.galnozo.fpjava.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.CookieManager;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.galnozo.fpjava.WebAppServer;
import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.FormProcessor;
import com.galnozo.fpjava.al.XmlCommandAccessControl;
import com.galnozo.fpjava.ui.web.SimpleServletHandler;

/** The session options of login type SECITEMS: URL encoding, role-based command access, audit. */
public class ExampleSessionOptionsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ExampleHandlersTest.startServerWithRows();
	}

	@Test
	public void blowfishEncodedLinkIsDecodedOnNextRequest() throws Exception {
		CookieManager cookies = new CookieManager();
		WebAppServer.get("command=LOGIN&type=SECITEMS&comp=clerk", cookies);
		String page = WebAppServer.get("command=item.all", cookies);
		// For a clerk the plain sort command never appears, because the links come encoded.
		assertFalse(page, page.contains("command=item.sort"));
		for (int i = 0; i < 2; i++) {
			// the "Item Id" column link, item.sort&amp;sort=item_id encoded: twice sorts descending
			Matcher m = Pattern.compile("UIservlet\\?command=([^\"]*%7C%7C)\">Item Id</a>").matcher(page);
			assertTrue(page, m.find());
			page = WebAppServer.get("command=" + m.group(1), cookies);
		}
		Matcher ids = Pattern.compile("<td  nowrap>\\s+<a [^>]*>\\s*(\\d+)</a>").matcher(page);
		long last = Long.MAX_VALUE;
		int n = 0;
		for (; ids.find(); n++) {
			long id = Long.parseLong(ids.group(1));
			// The ids must never increase, and at least the four rows 2001 to 2004 must show.
			assertTrue(page, id <= last);
			last = id;
		}
		assertTrue(page, n >= 4);
	}

	@Test
	public void xmlDeniesCommandToRoleAndAllowsAnother() throws Exception {
		CookieManager cookies = new CookieManager();
		WebAppServer.get("command=LOGIN&type=SECITEMS&comp=clerk", cookies);
		String list = WebAppServer.get("command=item.all", cookies);
		assertTrue(list, list.contains("Table Maintenance"));
		String delete = WebAppServer.get("command=item.delete", cookies);
		// The clerk may list but not delete, and the denial comes as a page, not an error status.
		assertTrue(delete, delete.contains("You do not have permission to use this function"));
	}

	@Test
	public void auditAgentRecordsTheSession() throws Exception {
		CookieManager cookies = new CookieManager();
		WebAppServer.get("command=LOGIN&type=SECITEMS&comp=clerk", cookies);
		WebAppServer.get("command=item.delete", cookies);
		// The session id is the first cookie's value up to its first dot. Audit lines hold it
		// between tabs, and the text after the id is compared.
		String id = cookies.getCookieStore().getCookies().get(0).getValue().replaceAll("\\..*", "");
		String[] lines = Files.readAllLines(Paths.get("example_audit.log")).stream()
				.filter(l -> l.contains("\t" + id + "\t")).map(l -> l.substring(l.indexOf(id) + id.length() + 1))
				.toArray(String[]::new);
		assertTrue(Arrays.toString(lines), Arrays.asList(lines).containsAll(Arrays.asList(
				"0\t", "1\tLOGIN -1", "2\tLOGIN -1", "3\titem.delete -1")));
	}

	@Test
	public void firstSecitemsSessionPostsObfuscatedNames() throws Exception {
		// as the JVM starts: the static default off and no AL handler's commands cached, so the session's
		// constructor builds ExampleItemMaintenance (SimpleServletHandler does for an AL name not yet cached)
		FormProcessor.setDefault_useObfuscator(false);
		Field commands = SimpleServletHandler.class.getDeclaredField("commands");
		commands.setAccessible(true);
		commands.set(null, null);
		CookieManager cookies = new CookieManager();
		WebAppServer.get("command=LOGIN&type=SECITEMS&comp=manager", cookies);
		String form = WebAppServer.get("command=item.edit&key=2003", cookies);
		// The form's inputs have coded names of the form X<digits>X. Each value is posted back
		// under the same coded name, with the empty due date filled in.
		Matcher field = Pattern.compile("value=\"([^\"]*)\" maxlength=\"\\d+\" name=\"(X\\d+X)\"").matcher(form);
		String post = "command=item.update&fromcommand=edit&key=2003";
		for (int n = 0; n < 4; n++) {  // item 2003 has no due date: the post gives it one
			assertTrue(form, field.find());
			post += "&" + field.group(2) + "=" + URLEncoder.encode(field.group(1).isEmpty() ? "01/02/26" : field.group(1), "UTF-8");
		}
		WebAppServer.post(post, cookies);
		// Reading the edit page again shows that the post stored the new date.
		assertTrue(WebAppServer.get("command=item.edit&key=2003", cookies).contains("value=\"01/02/26\""));
	}

	@Test
	public void xmlLevelsGrantAndDenyRoles() throws Exception {
		String xml = "<root><Application logicalName=\"APP\">"
				+ "<AllowAll><Role>clerk</Role><Role>manager</Role></AllowAll>"
				+ "<Package name=\"x.y\"><DenyCommands commands=\"a.run,a.stop\"><Role>clerk</Role></DenyCommands></Package>"
				+ "<Handler class=\"x.y.H\"><AllowCommands commands=\"a.run\"><Role>clerk</Role></AllowCommands>"
				+ "<DenyDelimitedCommands suffixes=\"delete\"><Role>manager</Role></DenyDelimitedCommands>"
				+ "<AllowDelimitedCommands suffixes=\"delete\"><Role>manager</Role></AllowDelimitedCommands></Handler>"
				+ "</Application></root>";
		XmlCommandAccessControl ac = new XmlCommandAccessControl(new ByteArrayInputStream(xml.getBytes("UTF-8")),
				new ALsession("rbac-test"));
		// The application name matches without regard to case. AllowAll gives both roles, and a
		// name matching no Application gives none.
		assertEquals("[CLERK, MANAGER]", sorted(ac.getCommandRoles("a.list", "x.y.H", "app")));
		assertEquals("[MANAGER]", sorted(ac.getCommandRoles("a.stop", "x.y.H", "APP")));
		// The package denies a.run to clerk, but the handler's AllowCommands restores it. On
		// another handler in the package, only manager is left.
		assertEquals("[CLERK, MANAGER]", sorted(ac.getCommandRoles("a.run", "x.y.H", "APP")));
		assertEquals("[MANAGER]", sorted(ac.getCommandRoles("a.run", "x.y.Other", "APP")));
		// The suffix matches "DELETE" without regard to case. Manager is denied although an
		// AllowDelimitedCommands entry for manager follows the deny.
		assertEquals("[CLERK]", sorted(ac.getCommandRoles("a.DELETE", "x.y.H", "APP")));
		assertEquals("[]", sorted(ac.getCommandRoles("a.list", "x.y.H", "OTHER")));
	}

	private static String sorted(String[] roles) {
		// The roles array is sorted in place before it is printed.
		Arrays.sort(roles);
		return Arrays.toString(roles);
	}
}
