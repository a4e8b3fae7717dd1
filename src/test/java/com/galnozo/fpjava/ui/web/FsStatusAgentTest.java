/*
 * Starts the web app server and reads the status page, then reads the open-files page that the
 * status page links to. One test prepares an example file and checks that its row appears there,
 * then closes the file and checks that the row is gone. The other test points a fresh session at a
 * config whose directory does not exist, so the default connection's row shows the connection
 * error, a Down marker and a count of 0. One CookieManager carries the session from the status
 * page to its link.
 */
package com.galnozo.fpjava.ui.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.galnozo.fpjava.WebAppServer;
import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.DbcFileTest;
import com.galnozo.fpjava.al.FileContext;
import com.galnozo.fpjava.example.ExampleItemFile;

/** The status page's FS agent: the DB/C FS connection and the files open on it. */
public class FsStatusAgentTest {

	@Test
	public void statusPageShowsConnectionAndOpenFiles() throws Exception {
		WebAppServer.start();
		ALsession session = DbcFileTest.session();
		ExampleItemFile f = new ExampleItemFile(session, new FileContext("fsStatusTest"));
		f.prep();
		CookieManager cookies = new CookieManager();
		String status = WebAppServer.get("command=status&password=fpstatus", cookies);
		assertTrue(status, status.contains("<td>default</td>\n<td>DB/C FS stand-in on local directory"));
		// The open-files link is taken from the page's own href, so it keeps whatever status
		// parameters the page puts before fs=list.
		Matcher list = Pattern.compile("UIservlet\\?(command=status[^\"]*&fs=list)").matcher(status);
		assertTrue(status, list.find());
		String files = WebAppServer.get(list.group(1), cookies);
		assertTrue(files, files.contains("Open DBC FS Files"));
		assertTrue(files, files.contains("fsStatusTest / " + ExampleItemFile.class.getName() + " IFILE[1]</td>\n<td>exitem2.isi "));
		f.close();
		files = WebAppServer.get(list.group(1), cookies);
		assertFalse(files, files.contains("fsStatusTest / "));
	}

	@Test
	public void statusPageShowsAConnectionWhoseDirectoryIsMissingAsDown() throws Exception {
		WebAppServer.start();
		Path cfg = Files.createTempFile("fs", ".cfg");
		// The data directory named here is the temp file's own path with .missing appended, so no
		// such directory exists.
		Files.write(cfg, ("default " + cfg + ".missing fpjava fpjava -\n").getBytes());
		ALsession session = new ALsession("fsStatusTest", null);
		session.setFScfg(cfg.toString());
		session.getFSConnection();
		String status = WebAppServer.get("command=status&password=fpstatus", new CookieManager());
		assertTrue(status, status.contains("<td>default</td>\n<td>Error Attempting FS Connection -none-<UISERVLETPING FS Connection "));
		assertTrue(status, status.contains(" default is Down></td>\n<td>0</td>"));
	}
}
