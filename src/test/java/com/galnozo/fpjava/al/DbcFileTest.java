/*
 * Drives a DB/C item file through its whole record life on sessions whose fs config points at a
 * fresh temporary directory. Each test builds three records with threeItems and then reads them by
 * key, key order, AIM key, record number and lock. It also updates, deletes and checks
 * FileContext's table of open files. The remaining tests cover the cached lookup over the same
 * file, connections that are discontinued while a file object stays in use, and how fs config
 * lines map to shared connections.
 */
package com.galnozo.fpjava.al;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

import com.galnozo.fpjava.example.ExampleItemFile;

/** Records of a DB/C file through DBCfileparent (the example's ExampleItemFile) on the FS stand-in. */
public class DbcFileTest {

	/** a session whose fs config names a fresh directory holding the example's AIM file */
	public static ALsession session() throws Exception {
		// Every call gets its own directory with a copy of the AIM file, so no test sees records
		// another test wrote.
		Path dir = Files.createTempDirectory("fsdata");
		Files.copy(Paths.get("fsdata/exitem.aim"), dir.resolve("exitem.aim"));
		Path cfg = dir.resolve("fs.cfg");
		// The config has a single default line naming the new directory, so getFSConnection() with
		// no name resolves to it.
		Files.write(cfg, ("default " + dir + " fpjava fpjava -\n").getBytes());
		ALsession session = new ALsession("dbcTest", null);
		session.setFScfg(cfg.toString());
		return session;
	}

	/** a prepared (empty) file holding items 14003 Gamma bolt, 14001 Alpha nut, 14002 Beta bolt, written in that order */
	static ExampleItemFile threeItems(ALsession session) throws Exception {
		ExampleItemFile f = new ExampleItemFile(session, new FileContext("dbcTest"));
		// prep() leaves an empty file. Writing 14003 first makes it record 0, which later random
		// reads depend on.
		f.prep();
		write(f, "14003", "Gamma bolt", "20260105");
		write(f, "14001", "Alpha nut", "20260103");
		write(f, "14002", "Beta bolt", "20260104");
		// Closing here means each test starts with no files open for this owner.
		f.close();
		return f;
	}

	public static void write(ExampleItemFile f, String id, String name, String due) throws Exception {
		// clear() comes first so no field value is left over from the previous record. buildkey()
		// then fills the keys from the loaded fields before write() adds the record.
		f.clear();
		f.item_id.load(id);
		f.item_name.load(name);
		f.quantity.load("2.5");
		f.due_date.load(due);
		f.buildkey();
		f.write();
	}

	private static boolean readId(ExampleItemFile f, String id) throws Exception {
		f.item_id.load(id);
		// Only the item_id key (index 0) is built, so the read looks up that one field.
		f.buildkey(0);
		return f.readkey(0);
	}

	private static String id(ExampleItemFile f) {
		// Fixed-width fields carry padding, so the id is trimmed before it is compared.
		return f.item_id.toString().trim();
	}

	@Test
	public void writesReadsUpdatesAndDeletesRecords() throws Exception {
		ExampleItemFile f = threeItems(session());
		// threeItems closed the file, so no rows belong to this owner yet.
		assertEquals(0, openFiles("dbcTest / "));
		assertTrue(readId(f, "14002"));
		// The first keyed read opens index 0 alone, which gives exactly one row under the class
		// name.
		assertEquals(1, openFiles("dbcTest / com.galnozo.fpjava.example.ExampleItemFile IFILE[0]"));
		assertEquals("Beta bolt", f.item_name.chop());
		// The quantity was loaded as "2.5" and reads back with two decimals.
		assertEquals("2.50", f.quantity.toString().trim());
		assertEquals("20260104", f.due_date.toString());
		// Stepping on from 14002: readks moves to 14003, and two readkp steps go back through
		// 14002 to 14001.
		assertTrue(f.readks(0));
		assertEquals("14003", id(f));
		assertTrue(f.readkp(0));
		assertTrue(f.readkp(0));
		assertEquals("14001", id(f));
		// An AIM key string set directly, with no built fields, finds 14001, the record whose name
		// holds "nut".
		f.setAimkeys("01Fnut");
		assertTrue(f.readaim());
		assertEquals("14001", id(f));
		// Record 0 is 14003, the first record threeItems wrote.
		assertTrue(f.readrandom(0));
		assertEquals("14003", id(f));

		assertTrue(readId(f, "14001"));
		f.item_name.load("Alpha screw");
		f.quantity.load("7");
		// put() rewrites the record that was last read by key. The name index (1) then finds the
		// new name and no longer finds the old one.
		f.put();
		assertTrue(f.readkey(1, "Alpha screw"));
		assertEquals("7.00", f.quantity.toString().trim());
		assertFalse(f.readkey(1, "Alpha nut"));

		assertTrue(readId(f, "14003"));
		// Deleting 14003 removes it from both indexes and from record 0, so all three later
		// lookups fail.
		f.delete();
		assertFalse(readId(f, "14003"));
		assertFalse(f.readkey(1, "Gamma bolt"));
		assertFalse(f.readrandom(0));
		f.close();
		// After close, no open-file rows are left for this owner.
		assertEquals(0, openFiles("dbcTest / "));
	}

	@Test
	public void putAfterARandomReadIsRefusedAndTheKeyedRecordStays() throws Exception {
		ExampleItemFile f = threeItems(session());
		assertTrue(readId(f, "14001"));
		// The random read comes after the keyed read, and that makes put() fail with "invalid
		// put". The checks below show that neither record changed.
		assertTrue(f.readrandom(0));
		try {
			f.put();
			fail();
		} catch (com.galnozo.fpjava.fpException e) {
			assertTrue(e.toString(), e.toString().contains("invalid put"));
		}
		assertTrue(readId(f, "14001"));
		assertEquals("Alpha nut", f.item_name.chop());
		assertTrue(f.readkey(1, "Gamma bolt"));
		assertEquals("14003", id(f));
		f.close();
	}

	@Test
	public void cachedLookupFindsDescriptionsAndMatchesInTheFile() throws Exception {
		ALsession session = session();
		threeItems(session);
		// Builds a lookup over key index 0 that takes item_id values and returns item_name as the
		// description, using a 10-character field for the value.
		DBCCachedLookup lookup = DBCCachedLookup.getInstance(session, ExampleItemFile.class.getName(), 0,
				"item_id", "item_name", new fstring(10).getfieldinfo());
		assertEquals("Beta bolt", lookup.lookupDescription(session, "14002", null).trim());
		assertFalse(lookup.validateValue(session, "14009", null));
		// "*" matches all three items, and they come back in key order, so 14003 is last.
		CachedLookupValue[] all = lookup.getMatches(session, "*", null, false);
		assertEquals(3, all.length);
		assertEquals("14003", all[2].value.trim());
		// The lookup leaves no file of its own open after answering.
		assertEquals(0, openFiles(DBCCachedLookup.class.getName()));
	}

	@Test
	public void fileObjectsHealAfterTheConnectionsAreDiscontinued() throws Exception {
		ExampleItemFile f = threeItems(session());
		assertTrue(readId(f, "14001"));
		Thread.sleep(2);
		// The suffix from nanoTime gives a new name on every run. After close(), the same file
		// object reconnects and reads 14002 with no new setup.
		ALsession.discontinueCurrentFSConnections("dbcTest" + System.nanoTime());
		f.close();
		assertTrue(readId(f, "14002"));
		assertEquals("Beta bolt", f.item_name.chop());
		f.close();
	}

	@Test
	public void fsConfigLinesGiveSharedConnections() throws Exception {
		Path dir = Files.createTempDirectory("fsdata");
		Path cfg = dir.resolve("fs.cfg");
		// Besides a comment line, the config has lines with extra fields, one with a directory
		// below the default, and one with only three fields.
		Files.write(cfg, ("# types\ndefault " + dir + " fpjava fpjava -\nsecond " + dir + " FPJAVA x - 9584 2\n"
				+ "third " + dir + "/x fpjava x - 1 2\nshort " + dir + " fpjava\n").getBytes());
		ALsession session = new ALsession("dbcTest", null);
		session.setFScfg(cfg.toString());
		com.dbcswc.fs.Connection con = session.getFSConnection();
		assertEquals(dir.toString(), con.getserver());
		// Looking up "SECOND" in upper case gives the very same connection object as the default.
		// "third", which names another directory, gets a different one.
		assertTrue(con == session.getFSConnection("SECOND"));
		assertFalse(con == session.getFSConnection("third"));
		try {
			// An unknown name throws fpException with a message ending in the missing name.
			session.getFSConnection("nosuch");
			fail();
		} catch (com.galnozo.fpjava.fpException e) {
			assertTrue(e.toString(), e.toString().endsWith("@getFSConnection No FS Config Entry For 'nosuch'"));
		}
	}

	/** FileContext's rows of open files whose owner part starts with prefix */
	private static int openFiles(String prefix) {
		int n = 0;
		// row[0] holds the owner, then " / ", then the file's class and index, so a prefix can
		// select one owner or one file.
		for (String[] row : FileContext.getOpenFiles()) {
			if (row[0].startsWith(prefix)) n++;
		}
		return n;
	}

	@Test
	public void secondReaderOfLockedRecordGetsLockAnswer() throws Exception {
		ALsession session = session();
		ExampleItemFile first = threeItems(session);
		ExampleItemFile second = new ExampleItemFile(session, new FileContext("dbcTest"));
		first.item_id.load("14001");
		first.buildkey(0);
		// 1 means the lock was taken. The second file object gets 2 because the record is locked,
		// but its fields are still filled, as the next check shows.
		assertEquals(1, first.readkeylock(0));
		second.item_id.load("14001");
		second.buildkey(0);
		assertEquals(2, second.readkeylock(0));
		assertEquals("Alpha nut", second.item_name.chop());
		// After the first object releases the index lock, the same read by the second object gets
		// 1.
		first.unreclockifile(0);
		assertEquals(1, second.readkeylock(0));

		// Record 2 is 14002. The record-number lock follows the same 1 and 2 answers and is
		// released by unreclocktfile().
		assertEquals(1, first.readrandomlock(2));
		assertEquals(2, second.readrandomlock(2));
		first.unreclocktfile();
		assertEquals(1, second.readrandomlock(2));
		first.close();
		second.close();
	}

	@Test
	public void readsInKeyOrderBothWays() throws Exception {
		ExampleItemFile f = threeItems(session());
		StringBuilder ids = new StringBuilder();
		while (f.readks(0)) ids.append(id(f)).append(' ');
		assertEquals("14001 14002 14003 ", ids.toString());
		f.close();
		StringBuilder names = new StringBuilder();
		while (f.readkp(1)) names.append(f.item_name.chop()).append(',');
		assertEquals("Gamma bolt,Beta bolt,Alpha nut,", names.toString());
		assertFalse(readId(f, "14004"));
		// "1400" is only part of a key, so it does not find 14001.
		assertFalse(readId(f, "1400"));
		f.close();
	}

	@Test
	public void aimReadsMatchTheItemNameField() throws Exception {
		ExampleItemFile f = threeItems(session());
		f.clear();
		f.item_name.load("BOLT");
		// The upper-case name "BOLT" builds AIM keys that match both bolts. readaim returns them
		// in record order, Gamma bolt (record 0) first, and readkg steps to Beta bolt.
		f.buildAimKeysForRead();
		assertTrue(f.readaim());
		assertEquals("Gamma bolt", f.item_name.chop());
		assertTrue(f.readkg());
		assertEquals("Beta bolt", f.item_name.chop());
		// Past the last match readkg returns false, and readkgp steps back to Gamma bolt.
		assertFalse(f.readkg());
		assertTrue(f.readkgp());
		assertEquals("Gamma bolt", f.item_name.chop());

		// An AIM key string holding "beta" matches only 14002, so there is no next match. The
		// string holding "bolt" that follows matches nothing.
		f.setAimkeys("01Lbeta");
		assertTrue(f.readaim());
		assertEquals("14002", id(f));
		assertFalse(f.readkg());
		f.setAimkeys("01Xbolt");
		assertFalse(f.readaim());
		f.close();
	}
}
