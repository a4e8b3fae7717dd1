/*
 * Tests the saved parameter sets of the item add form, first through the form's Load / Save pop-up
 * and then through the store API directly. openAddForm starts the shared server, logs into an
 * ITEMS session and scrapes the form's frm and ps values into hooks. Every pop-up request then
 * carries hooks and the one cookie manager, so all tests act in that single logged-in session.
 * save creates a set, posts the field values and reads the new set's id back from the listing.
 * Every description starts with TAG, so dropSets can delete each set this class leaves behind.
 */
package com.galnozo.fpjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.util.ParameterSet;
import com.galnozo.fpjava.util.ParameterStore;

/**
 * Saved parameter sets of the example's add form (HAND.ITEMS): its Load / Save pop-up
 * (al.ParameterStoreHandler) over the SQL store com.galnozo.sqlparameter.store.Store.
 */
public class ParameterStoreTest {
	/**
	 * System.nanoTime makes the prefix differ between runs, so a description such as TAG + "twice"
	 * never meets a set kept from an earlier run, and the fixed "junit8-" start is what dropSets
	 * matches.
	 */
	static final String TAG = "junit8-" + System.nanoTime() + "-";
	/**
	 * Every request in this class passes these cookies, so all of them share the session opened by
	 * the LOGIN in openAddForm.
	 */
	static CookieManager cookies = new CookieManager();
	/**
	 * Set once in openAddForm and then appended to every pop-up request, because the pop-up
	 * commands name the form they act on.
	 */
	static String hooks;

	@BeforeClass
	public static void openAddForm() throws Exception {
		WebAppServer.start();
		WebAppServer.get("command=LOGIN&type=ITEMS", cookies);
		String page = WebAppServer.get("command=item.new", cookies);
		// The link must end with a quote; a page holding "pg=item&frm=F1&ps=2'" yields hooks
		// "pg=item&frm=F1&ps=2".
		Matcher m = Pattern.compile("pg=item&frm=(\\w+)&ps=(\\d+)'").matcher(page);
		assertTrue(page, m.find());
		hooks = "pg=item&frm=" + m.group(1) + "&ps=" + m.group(2);
		list(); // the pop-up opens
	}

	@AfterClass
	public static void dropSets() throws Exception {
		// Runs once after every test, including failed ones, and removes sets from any run, since
		// each description begins with "junit8-".
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "")) {
			con.createStatement().executeUpdate("DELETE FROM sqlparameter_set WHERE description LIKE 'junit8-%'");
		}
	}

	/**
	 * The command name gets the __parameter_store__. prefix, and body must already be url-encoded;
	 * TAG holds only letters, digits and hyphens, so tests pass it raw.
	 */
	static String command(String cmd, String body) throws Exception {
		return WebAppServer.post("command=__parameter_store__." + cmd + "&" + hooks + "&" + body, cookies);
	}

	static String list() throws Exception {
		return WebAppServer.get("command=__parameter_store__.$initialize$&" + hooks, cookies);
	}

	/** Saves the form values as the pop-up does (create, then the scraped fields); returns the set's id. */
	static String save(String description, String itemName) throws Exception {
		// Both checkboxes are named in checkboxXREF but sent without a value, which is how a
		// browser sends unticked boxes, so the set is created neither public nor default.
		String created = command("create", "PCREATEDESC=" + URLEncoder.encode(description, "UTF-8")
				+ "&checkboxXREF=PCREATEPUBLIC&checkboxXREF=MAKE_DEFAULTCREATE");
		// pullParameters( is the reply's call that gathers the form fields; the test posts those
		// fields itself in the next request.
		assertTrue(created, created.contains("pullParameters("));
		// Form fields go under the ___PX___ prefix; itemName is not encoded, so callers pass plain
		// words.
		String saved = command("saveparams", "___PX___ITEM_ID=3801&___PX___ITEM_NAME=" + itemName);
		assertTrue(saved, saved.contains("Parameters Saved"));
		// with more sets the choice is a list; the only set is shown as its description and a hidden field
		Matcher m = Pattern.compile("<option[^>]*value=\"(\\d+)\">" + Pattern.quote(description) + "<|\n"
				+ Pattern.quote(description) + " <input type=\"hidden\" name=\"PLOADCHOICE\" value=\"(\\d+)\"").matcher(list());
		// Either branch can match, so only one of the two groups is set: group 1 when the set is
		// an option of a list, group 2 when it is the single set with a hidden PLOADCHOICE.
		assertTrue(m.find());
		return m.group(1) != null ? m.group(1) : m.group(2);
	}

	@Test
	public void savesTheFormValuesAsANamedSetThatIsListed() throws Exception {
		save(TAG + "saved", "Saved");
		assertTrue(list().contains(TAG + "saved"));
	}

	@Test
	public void loadsASetBackIntoTheForm() throws Exception {
		String id = save(TAG + "load", "Loaded");
		// MAKE_DEFAULTLOAD is listed without a value, so this load leaves the default unchanged.
		String load = command("load", "PLOADCHOICE=" + id + "&checkboxXREF=MAKE_DEFAULTLOAD");
		assertTrue(load, load.contains("frm.elements['ITEM_NAME']"));
		// The reply is a script that writes the saved ITEM_NAME value back into the form field.
		assertTrue(load, load.contains("setFormItem(fld,'Loaded');"));
	}

	@Test
	public void updatesASet() throws Exception {
		String id = save(TAG + "before", "Before");
		String update = command("update", "PUPDATENAME=" + id + "&PUPDATEDESC=" + TAG + "after&UPDATETYPE=I"
				+ "&PUPDATEPUBLIC=on&checkboxXREF=PUPDATEPUBLIC");
		assertTrue(update, update.contains("Parameters Updated"));
		// Public sets are listed with an HTML-escaped public marker after their description.
		assertTrue(list().contains(TAG + "after &lt;public,&gt;"));
	}

	@Test
	public void marksASetAsDefault() throws Exception {
		String id = save(TAG + "default", "Default");
		// Sending MAKE_DEFAULTLOAD=on ticks the box, so loading the set also makes it the default,
		// which the listing marks with an escaped asterisk.
		command("load", "PLOADCHOICE=" + id + "&MAKE_DEFAULTLOAD=on&checkboxXREF=MAKE_DEFAULTLOAD");
		assertTrue(list().contains(TAG + "default&lt;*&gt;"));
	}

	@Test
	public void deletesASet() throws Exception {
		String id = save(TAG + "delete", "Delete");
		String delete = command("delete", "PDELETENAME=" + id);
		assertTrue(delete, delete.contains("Parameters Set Deleted"));
		assertFalse(list().contains(TAG + "delete"));
	}

	@Test
	public void refusesAnEmptyDescriptionADuplicateAndAMissingSet() throws Exception {
		// An empty description is refused before anything is saved.
		String empty = command("create", "PCREATEDESC=");
		assertTrue(empty, empty.contains("Description is Required"));
		String id = save(TAG + "twice", "Twice");
		// A repeated description passes create and is only refused at saveparams.
		command("create", "PCREATEDESC=" + TAG + "twice");
		String duplicate = command("saveparams", "___PX___ITEM_ID=3802");
		assertTrue(duplicate, duplicate.contains("Unable to Save Parameters : A parameter set with this description already exists"));
		command("delete", "PDELETENAME=" + id);
		// The id now names a deleted set, so loading it reports an invalid set.
		String missing = command("load", "PLOADCHOICE=" + id + "&MAKE_DEFAULTLOAD=on&checkboxXREF=MAKE_DEFAULTLOAD");
		assertTrue(missing, missing.contains("Invalid Parameter Set"));
	}

	@Test
	public void keepsTheSetsOfTwoUsersApart() throws Exception {
		// A non-browser session of the running servlet gives direct access to the store that the
		// pop-up uses.
		ALsession al = (ALsession) WebAppServer.servlet().createNonBrowserSession().getALfactory();
		ParameterStore store = al.getDefaultParameterStore();
		String group = TAG + "users";
		// Ann's private set holds one parameter "a" with value "1" and is created as her default.
		ParameterSet own = new ParameterSet(group, TAG + "ann's", "ann", false, new String[] { "a" }, new String[][] { { "1" } });
		ParameterSet shared = new ParameterSet(group, TAG + "ann's shared", "ann", true, new String[0], new String[0][]);
		assertTrue(store.create(own, true).isSuccess());
		assertTrue(store.create(shared, false).isSuccess());
		// Bob may reuse Ann's description, because the store accepts the same description for a
		// different user.
		assertTrue(store.create(new ParameterSet(group, TAG + "ann's", "bob", false, new String[0], new String[0][]), false).isSuccess());

		// Ann sees her own two sets but not Bob's.
		assertEquals(2, store.getAvailible(group, "ann").getMembers().length);
		assertEquals(TAG + "ann's", store.getAvailible(group, "ann").getDefaultMember().getDescription());
		// Bob sees his own set plus Ann's public one, and has no default.
		ParameterSet[] bobs = store.getAvailible(group, "bob").getMembers();
		assertEquals(2, bobs.length);
		assertNull(store.getAvailible(group, "bob").getDefaultMember());
		// By id, Bob cannot read Ann's private set, but he can read her public one.
		assertNull(store.getById(own.getUniqueIdentifier(), "bob"));
		assertEquals("1", store.getById(own.getUniqueIdentifier(), "ann").getParameterValues()[0][0]);
		assertEquals(TAG + "ann's shared", store.getById(shared.getUniqueIdentifier(), "bob").getDescription());
		// Bob can neither delete nor update a set that belongs to Ann.
		assertFalse(store.delete(own.getUniqueIdentifier(), "bob").isSuccess());
		ParameterSet asBob = new ParameterSet(group, TAG + "taken", "bob", false, new String[0], new String[0][]);
		asBob.setUniqueIdentifier(shared.getUniqueIdentifier());
		assertFalse(store.update(asBob).isSuccess());
		// The remaining sets start with TAG and are removed by dropSets.
		assertTrue(store.delete(own.getUniqueIdentifier(), "ann").isSuccess());
	}
}
