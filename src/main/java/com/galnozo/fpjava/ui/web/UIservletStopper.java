package com.galnozo.fpjava.ui.web;

import java.util.Date;

/**
 *  Thread that waits for a specified length of time with no activity then exits the java vm.
 */
public class UIservletStopper extends Thread {
	int stopCycles; //how many wait cycles to try before giving up (avoid endless)
	int cycleInterval; // time to wait between cycles in seconds
	int idleSeconds; // seconds with no activity that will trigger an exit
	int activityThreshold=0; // activitylevel that will be consider idle, 0 means no current sessions is idle.
	
	public UIservletStopper(String idle, String interval,  String cycles) {
		this(idle, interval, cycles, "");
	}
	/**
	 * idle, interval and cycles must be integers or NumberFormatException is thrown; only thresh
	 * falls back to 0.
	 */
	public UIservletStopper(String idle, String interval,  String cycles, String thresh) {
		idleSeconds = Integer.parseInt(idle);
		cycleInterval= Integer.parseInt(interval);
		stopCycles=Integer.parseInt(cycles);
		try {
			activityThreshold=Integer.parseInt(thresh.trim());
		} catch (NumberFormatException nfe) {	
			activityThreshold=0; // on any parse error set to 0
		}
	}
	public void run() {
		while(true) {
			// With threshold 0, idle means no sessions and the last session started more than
			// idleSeconds ago. For example, idle 600 exits once the last session began over 10
			// minutes ago.
			if (activityThreshold == 0 && UIservlet.getCurrentSessionCount() == 0) {
				//if sessioncount is 0, look at start of last (or current) session
				Date now = new Date();
				long lnow = now.getTime();
				Date last = UIservlet.lastSessionStart();
				if (last == null) continue; // don't have one... wait till one occurs
				long llast = last.getTime();
				if (((lnow - llast) / 1000) > idleSeconds) {
					System.out.println(now.toString() + " UIservletStopper stopping UIservlet, activity = 0");
					System.exit(0);
				}
			} else if (activityThreshold > UIservlet.getCurrentActivityLevel()) { // activity below threshold counts as idle
				System.out.println((new Date()).toString() + " UIservletStopper stopping UIservlet, activity = " + UIservlet.getCurrentActivityLevel()
						+ " which is less than threshold of " + activityThreshold);
				System.exit(0);
			}
			// otherwise... track how long we wait for idle, if too long (stopcycles) then give up
			stopCycles--;
			if (stopCycles==0) {
				System.out.println((new Date()).toString() + " UIservletStopper, unable to find idle time");
				break; // end the thread
			}
			try {
				System.out.println((new Date()).toString() + " UIservletStopper waiting for idle, sessions = " + UIservlet.getCurrentSessionCount()
						+ ", activity = " + UIservlet.getCurrentActivityLevel());
				// cycleInterval is in seconds, so it is scaled to milliseconds here.
				sleep(1000*cycleInterval);
			} catch (Exception e) { }
		}
	}
}
