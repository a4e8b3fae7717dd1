/*
 * Checks a host by opening and immediately closing a TCP socket to a configured port, repeating
 * every interval seconds for as long as the thread runs. Consecutive failures raise missCount: a
 * notification is sent when missCount first equals pageAfter and again every repeatNotification
 * misses after the last one. A success after that point sends a recovery notice and resets the
 * counters. Each notice goes to every pager and, when addresses were given, to each email address.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.mail.Mailer;
import com.galnozo.fpjava.util.Pager;

import java.net.Socket;
import java.util.Date;

/**
 * For non-http pings. Just pings a port to determine if up or down.
 */
public class PortPinger extends Pinger {
	int port;

	public PortPinger(String hst, String addr, int prt, int interval,
			int pageaft, int repNot, Pager[] pgr, String[] email, String emh,
			String emf) {
		wait = interval * 1000;
		host = hst;
		address = addr;
		port = prt;
		pagers = pgr;
		pageAfter = pageaft;
		emailAddrs = email;
		mailhost = emh;
		repeatNotification = repNot;
		emailFrom = emf;
		if (emailAddrs != null)
			cliff = new Mailer(mailhost);
	}

	public void run() {
		String totalText;
		while (true) {
			// Cleared each round so the text describes only this ping.
			errorText = "";
			try {
				out("Ping Attempted");
				Socket socket = new Socket(address, port);
				socket.close();
				error = false;
				errorText = "";
			} catch (Exception e) {
				error = true;
				errorText += host + " Failing to Respond to Pings" + "\n";
				e.printStackTrace();
			}

			if (error) {
				missCount++;
				totalErrors++;
				out("Error(s) encountered " + "count=" + missCount
						+ " last Notified : " + lastNotify + lastNotifyTime
						+ " total errors=" + totalErrors);
				if (missCount >= pageAfter) {
					// With pageAfter 3 and repeatNotification 2, notices go out on misses 3, 5, 7
					// and so on.
					if (missCount == pageAfter) {
						notify(host + " Ping Error " + errorText);
						lastNotifyTime = " " + new Date().toString();
						lastNotify = missCount;
					} else if (missCount == lastNotify + repeatNotification) {
						notify(errorText);
						lastNotifyTime = " " + new Date().toString();
						lastNotify = missCount;
					}
				}
			} else {
				totalText = "";
				if (totalErrors > 0)
					totalText = " total Errors : " + totalErrors;
				out("Ping OK" + totalText);
				// A recovery notice is sent only if the outage reached the notification threshold.
				if (missCount >= pageAfter) {
					notify(host + " Good Ping Re-established");
				}
				missCount = 0;
				lastNotify = 0;
			}

			try {
				sleep(wait);
			} catch (Exception e2) {
			}
		}
	}

	protected void notify(String msg) {
		// Every notice, recovery included, gets the port line appended.
		msg += "\n Socket Connection to Port " + port + " failed";
		int i;
		// for paging
		for (i = 0; i < pagers.length; i++) {
			pagers[i].page(msg);
			out("Page sent : " + pagers[i].toString());
		}
		// for mail
		if (emailAddrs != null) {
			for (i = 0; i < emailAddrs.length; i++) {
				cliff.sendMail(emailAddrs[i], emailFrom, "Pinger Notification",
						msg);
				out("Email sent to " + emailAddrs[i]);
			}
		}
	}
}
