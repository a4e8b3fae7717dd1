package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.fpnumberformat;
import com.galnozo.fpjava.mail.Mailer;
import com.galnozo.fpjava.util.Pager;
import com.galnozo.fpjava.util.PagerFactory;
import com.galnozo.fpjava.util.PropertiesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Tracks and reports status on servers/services by comparing current reality to
 * an expected reality and reporting any discrepancies to pagers and email
 * addresses. Monitors servlet containers and open ports and is extensible to
 * other types.
 * 
 * Read properties from uiping.ini and runs pingers accordingly.
 */
public abstract class Pinger extends Thread {
	/**
	 * Base for monitor threads that repeatedly probe a host and notify pagers and email when
	 * probes fail. startPingers loads the properties file, stamps it with the start time and
	 * writes it back sorted, then starts one PortPinger or UIservletPinger per entry in hosts,
	 * with missing per-host numbers falling back to defaults. Subclasses supply run and notify and
	 * share the miss counters, notification settings and output helpers kept here. println writes
	 * to a rotating set of numbered ping files, opening the next one through initOut when none is
	 * open, and sets error when a line carries a UISERVLETPING marker.
	 */
	String saveDir;
	String host;
	String address;
	String zone = "servlet";
	String alias = "UIservlet";
	/**
	 * Highest ping file number; filePtr wraps to 0 once it passes this value.
	 */
	int keepFiles;
	int filePtr;
	/**
	 * Count of consecutive misses at which the first notification is sent.
	 */
	int pageAfter;
	/**
	 * Number of further misses between repeat notifications after the first one.
	 */
	int repeatNotification = 1;
	int missCount = 0;
	/**
	 * Miss count at the last notification.
	 */
	int lastNotify = 0;
	/**
	 * Total error count since starting
	 */
	int totalErrors = 0;
	String lastNotifyTime = "";
	/**
	 * Milliseconds to sleep between pings; PortPinger sets it to the interval in seconds times
	 * 1000.
	 */
	int wait;
	boolean error = false;
	String errorText;
	Pager[] pagers;
	String[] emailAddrs;
	String emailFrom;
	String mailhost;

	PrintWriter err;

	URL pingURL;

	/**
	 * Mail sender; PortPinger creates it only when email addresses are configured.
	 */
	Mailer cliff;

	PrintWriter out;

	/**
	 * This method should be implemented by all pingers.
	 */
	public abstract void run();

	/**
	 * Writes a line to the current ping file and records any UISERVLETPING
	 * error marker found in it.
	 */
	protected void println(String line) throws Exception {
		if (out == null)
			initOut();
		out.println(line);
		// Matching runs on an uppercase copy, so the marker is found in any letter case.
		String CAP = line.toUpperCase();
		int index = CAP.indexOf("<UISERVLETPING");
		if (index != -1) {
			int end = CAP.indexOf('>', index);
			// When no '>' is found, end is moved to the line length.
			if (end == -1)
				end = CAP.length();
			error = true;
			// Skips the 14-character marker and the character after it, e.g. "<UISERVLETPING FS
			// Connection h1 db is Down>" adds "FS Connection h1 db is Down".
			errorText += line.substring(index + 15, end);
		}
	}

	public void initOut() throws Exception {
		// Advances to the next file, so numbers cycle 0 through keepFiles; with keepFiles 2,
		// filePtr goes 1, 2, 0, 1, ...
		filePtr++;
		out("Ping Attempted");
		if (filePtr > keepFiles)
			filePtr = 0;
		// Closes the previous ping file before the next one is opened.
		endOut();
		File xfile = new File(saveDir);
		xfile.mkdirs();
		// Names the file with the three-wide number, spaces replaced by zeros, giving for example
		// ping.000.
		String filename = saveDir + File.separator + "ping."
				+ fpnumberformat.toString(filePtr, 3).replace(' ', '0');

		out = new PrintWriter(new FileOutputStream(filename));
	}

	protected void out(String text) {
		System.out.println(new Date().toString() + " " + host + " " + address
				+ " " + text);
	}

	public void reportError(Throwable e) {
		// Opens ping.err once in append mode; if that fails the error is printed and no console
		// line follows.
		if (err == null) {
			try {
				err = new PrintWriter(new FileOutputStream(
						saveDir + File.separator + "ping.err", true));
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
		}
		err.println(new Date().toString());
		e.printStackTrace(err);
		err.flush();
		System.out.println("  --error-- Pinging " + host + " " + address);
	}

	public void endOut() throws Exception {
		if (out != null) {
			out.flush();
			out.close();
			out = null;
		}
	}

	public static void main(String[] args) {
		startPingers("uiping.ini");
	}

	/**
	 * Start a pinger for each host listed in the properties file. This is the
	 * method that is called from main.
	 * 
	 * @param filename
	 *            = "uiping.ini" file name ordinarily
	 */
	public static void startPingers(String filename) {

		Properties props = new Properties();
		try {
			// Waits ten seconds before reading the properties file.
			Thread.sleep(10000);
			System.out.println("Starting Pingers");
			FileInputStream inprop = new FileInputStream(filename);
			props.load(inprop);
			// Spaces in the start time become underscores, and the whole file is rewritten in
			// sorted order.
			props.put("PingerStarted", new Date().toString().replace(' ', '_'));
			inprop.close();
			FileOutputStream outprop = new FileOutputStream(filename);
			PropertiesUtil.outputPropertiesSorted(props, outprop);
			outprop.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure reading or rewriting the file stops the process.
			System.exit(0);
		}

		String emf = (String) props.get("emailFrom");

		String hsts = (String) props.get("hosts");
		if (hsts == null) {
			System.err.println("No Entry for 'hosts' in uiping.ini file");
			System.exit(0);
		}
		// Host names are split on commas only, so surrounding spaces stay part of each name and of
		// every key built from it.
		StringTokenizer hostTokens = new StringTokenizer(hsts, ",");
		while (hostTokens.hasMoreTokens()) {
			String host = hostTokens.nextToken();
			String type = "UIservlet";
			String typeValue = (String) props.get(host + ".pingertype");
			if (typeValue != null) {
				type = typeValue;
			}
			String address = (String) props.get(host + ".address");
			if (address == null) {
				iniError("Missing address entry for host " + host, null);
				continue;
			}
			String directory = (String) props.get(host + ".directory");

			// A directory is required only for the UIservlet type, compared without regard to
			// case.
			if (type.equalsIgnoreCase("UIservlet")
					&& (directory == null)) {
				iniError("Missing directory entry for host " + host, null);
				continue;
			}
			String zone = (String) props.get(host + ".zone");
			String alias = (String) props.get(host + ".alias");

			// Each number below keeps its default when the property is missing or not an integer,
			// because parseInt throws and the exception is ignored.
			int files = 1;
			int interval = 600;
			int pageafter = 1;
			int repeatNotification = 1;
			int port = -1;
			try {
				files = Integer.parseInt((String) props.get(host
						+ ".savefiles"));
			} catch (Exception e) {
			}
			try {
				interval = Integer.parseInt((String) props.get(host
						+ ".interval"));
			} catch (Exception e) {
			}
			try {
				pageafter = Integer.parseInt((String) props.get(host
						+ ".pageafter"));
			} catch (Exception e) {
			}
			try {
				repeatNotification = Integer.parseInt((String) props.get(host
						+ ".repeat"));
			} catch (Exception e) {
			}
			try {
				port = Integer.parseInt((String) props.get(host + ".port"));
			} catch (Exception e) {
			}

			Pager[] pagers = null;
			Object opagers = props.get(host + ".pagers");
			if (opagers != null) {
				String pname;
				String spagers = (String) opagers;
				// Pager names are split on spaces or commas and looked up as pager.<name>; missing
				// or uncreatable entries are reported and skipped.
				StringTokenizer pagerTokens = new StringTokenizer(spagers, " ,");
				while (pagerTokens.hasMoreTokens()) {
					pname = pagerTokens.nextToken();
					Object pagerEntry = props.get("pager." + pname);
					if (pagerEntry == null) {
						System.out.println("No Entry in Properties for pager ["
								+ pname + "] for Host " + host);
						System.err.println("No Entry in Properties for pager ["
								+ pname + "] for Host " + host);
						continue;
					}
					Pager newPgr = PagerFactory
							.createPager((String) pagerEntry);
					if (newPgr != null) {
						if (pagers == null) {
							pagers = new Pager[1];
							pagers[0] = newPgr;
						} else {
							// Grows the array by one slot for each pager that was created.
							Pager[] npg = new Pager[pagers.length + 1];
							for (int i = 0; i < pagers.length; i++)
								npg[i] = pagers[i];
							npg[pagers.length] = newPgr;
							pagers = npg;
						}
					} else {
						System.out.println("Failed to Create Pager [" + pname
								+ "] for Host " + host);
						System.err.println("Failed to Create Pager [" + pname
								+ "] for Host " + host);
					}
				}
			}
			if (pagers == null) {
				System.out.println("Pinger for " + host
						+ " has no Pagers Defined");
				System.err.println("Pinger for " + host
						+ " has no Pagers Defined");
				// An empty array rather than null lets pingers loop over pagers without a null
				// check.
				pagers = new Pager[0];
			}
			String[] email = null;
			Object oemail = props.get(host + ".email");
			if (oemail != null) {
				String semail = (String) oemail;
				// Email addresses are split on commas, with surrounding spaces left in place.
				StringTokenizer emailTokens = new StringTokenizer(semail, ",");
				email = new String[emailTokens.countTokens()];
				for (int i = 0; i < email.length; i++) {
					email[i] = emailTokens.nextToken();
				}
			}
			String mailhost = (String) props.get(host + ".mailhost");
			// Only PortPinger, matched without regard to case, selects the socket pinger; every
			// other type runs a UIservletPinger.
			if (type.equalsIgnoreCase("PortPinger")) {
				PortPinger pinger = new PortPinger(host, address, port,
						interval, pageafter, repeatNotification, pagers, email,
						mailhost, emf);
				pinger.start();
				int emcnt = 0;
				if (email != null)
					emcnt = email.length;
				System.out.println(host + " Port Pinger Started, ping every "
						+ interval + " secs, " + "page " + pagers.length
						+ " pagers, email " + emcnt + " after " + pageafter
						+ " misses ");
			} else {
				// UIservletPinger takes mail session properties; "host" becomes mail.smtp.host
				Properties propEmail = null;
				if (mailhost != null) {
					propEmail = new Properties();
					propEmail.setProperty("host", mailhost);
				}
				UIservletPinger pinger = new UIservletPinger(host, address,
						zone, alias, interval, directory, files, pagers,
						pageafter, email, propEmail, repeatNotification, emf);
				pinger.start();
				int emcnt = 0;
				if (email != null)
					emcnt = email.length;
				System.out.println(host + " UIservlet Pinger Started, ping every "
						+ interval + " secs, " + "page " + pagers.length
						+ " pagers, email " + emcnt + " after " + pageafter
						+ " misses ");
			}
		}
	}

	/**
	 * Reports a configuration problem on standard error, adding the stack trace when a Throwable
	 * is given.
	 */
	private static void iniError(String line, Throwable e) {
		System.err.println("Error in uiping.ini [" + line + "]");
		if (e != null)
			e.printStackTrace();

	}

	/**
	 * Called by subclasses to send msg to the configured pagers and email addresses.
	 */
	protected abstract void notify(String msg);
}
