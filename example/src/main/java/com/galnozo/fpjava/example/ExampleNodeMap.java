package com.galnozo.fpjava.example;

import java.rmi.RemoteException;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.NodeMapHandler;
import com.galnozo.fpjava.al.NodeMapMember;
import com.galnozo.fpjava.fpException;

/**
 * The example's node map (command nodemap.items): the root node, which the login opens, is the
 * hierarchy of the items due on a day (param due_date); node key=grid is the drill-down grid of
 * that day; an unknown key leads to the root.
 */
public class ExampleNodeMap extends NodeMapHandler {

	/**
	 * One shared array: every node built by node() keeps this reference. A cached node therefore
	 * uses the latest request's day, not the day it was built with.
	 */
	private final String[] day = new String[1];

	public ExampleNodeMap(ALsession sess) throws RemoteException {
		super(sess, "items");
		setSignOn(true);
	}

	/** each request's due_date goes into day, the value array that every cached node's day parameter shares */
	public int handleHttp(String cmd, String[] pnams, String[][] pvals) throws RemoteException {
		// Set before the base class dispatches, so nodes built for this request see its value. It
		// is null when the request has no due_date.
		day[0] = getParmVal("due_date", pnams, pvals);
		return super.handleHttp(cmd, pnams, pvals);
	}

	protected NodeMapMember getRootNode(String[] pnams, String[][] pvals) throws fpException {
		return node("hier.initialize", "init_0", pnams, pvals);
	}

	protected NodeMapMember getNode(String key, String[] pnams, String[][] pvals) throws fpException {
		// Only the exact key "grid" opens the grid. Any other key gets the root node.
		if (key.equals("grid"))
			return node("grid.create", "due_date", pnams, pvals);
		return getRootNode(pnams, pvals);
	}

	private NodeMapMember node(String cmd, String dayParm, String[] pnams, String[][] pvals) {
		return new NodeMapMember(cmd, new String[] {dayParm},
				new String[][] {day}, pnams, pvals, session, cmd, null);
	}
}
