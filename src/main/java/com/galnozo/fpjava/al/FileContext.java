package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * Groups the files opened for one owner (a session, a lookup, a utility) so
 * they can be closed together, and keeps one registry of all DB/C files open
 * in this JVM for the status pages (FsStatusAgent).
 */
public class FileContext {

	private String ownerName;
	private Vector files = new Vector();

	// every open DB/C file of every context, in order of opening
	private static Vector openFiles = new Vector();

	/**
	 * One entry per file object and part, holding the owning context and the "filename time" text
	 * shown on the status pages.
	 */
	private static class OpenFile {
		FileContext context;
		DBCfileparent file;
		String what;
		String info;
	}

	/**
	 * @param owner who the files are opened for: a name, an ALsession or any object
	 */
	public FileContext(Object owner) {
		if (owner instanceof String) {
			ownerName = (String) owner;
		} else if (owner instanceof ALsession) {
			ownerName = "ALsession " + ((ALsession) owner).getSessionNumber();
		} else {
			// Any other owner shows only its class name.
			ownerName = owner.getClass().getName();
		}
	}

	/**
	 * Adds a file object to this context; close() closes it.
	 */
	public void registerFile(fileparent file) {
		files.addElement(file);
	}

	/**
	 * Records that a part ("TEXT", "AIM", "IFILE[n]") of a file object was opened.
	 * Opening the same part again replaces its entry.
	 */
	public void logOpen(DBCfileparent file, String what, String filename) {
		OpenFile of = new OpenFile();
		of.context = this;
		of.file = file;
		of.what = what;
		// A new SimpleDateFormat is made per call because instances are not thread-safe.
		of.info = filename + " " + new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date());
		synchronized (openFiles) {
			// Removing first keeps a single entry per file object and part; reopening a part moves
			// it to the end with a new time.
			remove(file, what);
			openFiles.addElement(of);
		}
	}

	/**
	 * Records that a part of a file object was closed.
	 */
	public void logClose(DBCfileparent file, String what) {
		synchronized (openFiles) {
			remove(file, what);
		}
	}

	/**
	 * Callers must hold the openFiles lock.
	 */
	private static void remove(DBCfileparent file, String what) {
		for (int i = 0; i < openFiles.size(); i++) {
			OpenFile of = (OpenFile) openFiles.elementAt(i);
			// The file object is matched by identity and the part by name.
			if (of.file == file && of.what.equals(what)) {
				openFiles.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * Closes every file object registered with this context.
	 */
	public void close() throws fpException {
		for (int i = 0; i < files.size(); i++) {
			((fileparent) files.elementAt(i)).close();
		}
		// Cleared only after every close has returned; if one throws, all files stay registered.
		files.removeAllElements();
	}

	/**
	 * @return the number of DB/C files open in all contexts
	 */
	public static int getOpenCount() {
		return openFiles.size();
	}

	/**
	 * @return one row per open file: { "owner / access object part", "filename yyyymmdd hh:mm:ss" }
	 */
	public static String[][] getOpenFiles() {
		synchronized (openFiles) {
			// Built under the lock so the size and rows agree while other threads open and close
			// files.
			String[][] retval = new String[openFiles.size()][];
			for (int i = 0; i < retval.length; i++) {
				OpenFile of = (OpenFile) openFiles.elementAt(i);
				retval[i] = new String[] { of.context.ownerName + " / " + of.file.getClass().getName() + " " + of.what, of.info };
			}
			return retval;
		}
	}
}
