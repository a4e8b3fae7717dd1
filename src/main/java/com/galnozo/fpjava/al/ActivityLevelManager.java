package com.galnozo.fpjava.al;

import java.util.Hashtable;

/**
 * Activity level of each command, read when the command starts
 * (ALServletHandlerObj.handleHttp_) and kept by the session; UIservletStopper
 * counts sessions below its threshold as idle. A command is HIGH unless its
 * prefix (the part before the first ".") was registered as low or unchanged;
 * a command set high is high whatever its prefix.
 */
public class ActivityLevelManager {

	public static final int LOW = 1;
	public static final int HIGH = 10;
	/** the session keeps the level it had */
	public static final int UNCHANGED = -1;

	/**
	 * Both tables are Hashtables, so each single get or put is synchronized.
	 */
	private static final Hashtable prefixes = new Hashtable();
	private static final Hashtable commands = new Hashtable();

	public static int getActivityLevel(String cmd) {
		// A null command, or one passed to setHigh, is HIGH without consulting prefixes, so
		// setHigh overrides a low or unchanged prefix.
		if (cmd == null || commands.containsKey(cmd))
			return HIGH;
		int dot = cmd.indexOf('.');
		// Without a dot the whole command is the prefix, e.g. "menu" and "menu.open" both look up
		// "menu".
		Integer level = (Integer) prefixes.get(dot < 0 ? cmd : cmd.substring(0, dot));
		return level == null ? HIGH : level.intValue();
	}

	public static void setDefaultLow(String prefix) {
		prefixes.put(prefix, new Integer(LOW));
	}

	public static void setDefaultUnchanged(String prefix) {
		prefixes.put(prefix, new Integer(UNCHANGED));
	}

	public static void remove(String prefix) {
		prefixes.remove(prefix);
	}

	public static void setHigh(String command) {
		commands.put(command, Boolean.TRUE);
	}
}
