package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
----------------------------------------------------------------------
Class: NodeMapHandler
----------------------------------------------------------------------
This object allows you to create a nodemap command where the
nodemap commands are dispatched to become other commands.

@see com.galnozo.fpjava.al.ALServletHandlerObj
*/
public abstract class NodeMapHandler extends ALServletHandlerObj {

	private HashMap myNodes;
	private String[] cmds;
	private boolean used = false;


	/**
	Constructor.
	@param session ALsession object.
	@param cmdSuf the command item to stick on the end of 'nodemap.' to
		share this object under.
	*/
	public NodeMapHandler(ALsession session,String cmdSuf)
	throws RemoteException {
		super(session);
		myNodes = new HashMap();
		this.cmds = new String[1];
		this.cmds[0] = "nodemap." + cmdSuf;
	}

	/**
	Return the command under which we're running
	*/
	public String[] getCommands() {
		return cmds;
	}

	/**
	Resolve the requested node and dispatch to its command.
	*/
	public int handleHttp(String cmd, String[] pnams, String[][] pvals)
	throws RemoteException	{
		try	{
			// If onFirstUse throws, used stays false, and it runs again on the next request.
			if (!used) onFirstUse(cmd,pnams,pvals);
			used = true;
			NodeMapMember nmm = getNode(pnams,pvals);
			nextCommand = nmm.getCommand();
			initNextParms(nmm.getParameterNames(),nmm.getParameterValues());
			return 3;
		}
		catch (Exception e)	{
			session.reportException(e);
			throw new RemoteException(e.toString());
		}
	}

	/**
	Implement this function to return the root node.
	@param pnams parameter names
	@param pvals parameter values
	*/
	protected abstract NodeMapMember getRootNode(
			String[] pnams,String[][] pvals
		) throws fpException;

	/**
	Implement this function to return the node from a given key.
	@param key the unique key for this node
	@param pnams parameter names
	@param pvals parameter values
	*/
	protected abstract NodeMapMember getNode(
			String key,String[] pnams,String[][] pvals
		) throws fpException;

	/**
	Called to find the node -- this method takes care of root versus
	non-root operations.
	*/
	private NodeMapMember getNode(String[] pnams,String[][] pvals)
	throws fpException {

		boolean root = false;

		String key = getParmVal("key",pnams,pvals);
		if (key == null) {
			// A missing key parameter selects the root. The sentinel lets the root share the node
			// cache with keyed nodes, so a real key equal to this string would return the root.
			key = "____ROOT____";
			root = true;
		}

		// Nodes are cached by key for the life of this handler, so each key is built only once and
		// later parameters cannot change a cached node.
		Object cached = myNodes.get(key);

		if (cached != null) return (NodeMapMember) cached;

		NodeMapMember nmm = null;
		if (root) nmm = getRootNode(pnams,pvals);
		else nmm = getNode(key,pnams,pvals);
		// parentNode holds the key (or root sentinel) by which the node was reached. It is set
		// only when the node is first built.
		nmm.addParam("parentNode",key);
		myNodes.put(key,nmm);
		return nmm;
	}

	/**
	Override for special situations when this nodemap is called for the first time in
	any particular session.
	*/
	protected void onFirstUse(String cmd,String[] pnams,String[][] pvals) {
	}
}
