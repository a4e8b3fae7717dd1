package com.galnozo.fpjava.al;

/**
----------------------------------------------------------------------
Class: NodeMapMember
----------------------------------------------------------------------
This class is a node in a NodeMapHandler.

@see com.galnozo.fpjava.al.NodeMapHandler
*/
public class NodeMapMember {

	private String command;
	private String[] pnams;
	private String[][] pvals;
	private String trax_id;

	/**
	Constructor
	@param command the http cmd for this node
	@param pnams parameter names for location this node represents
	@param pvals parameter values paralleling pnams.
	@param traxpnams a parameter names as they were before this node was traversed
	@param traxpvals a parameter value array paralleling traxpnams
	@param session current ALsession object
	@param desc description to correspond to this trax record
	@param data any extra data to add to the trax.
	*/
	public NodeMapMember(	String command,
						String[] pnams,
						String[][] pvals,
						String[] traxpnams,
						String[][] traxpvals,
						ALsession session,
						String desc,
						String data
						)
	{
		this.command = command;
		this.pnams = pnams;
		this.pvals = pvals;
		// A null pnams yields empty arrays and pvals is ignored. Otherwise each pvals row must
		// have at least one element for addParam.
		if (this.pnams == null) {
			this.pnams = new String[0];
			this.pvals = new String[0][0];
		}

		// An explicit command parameter is kept as given. The command argument is added only when
		// none is present.
		if (ALServletHandlerObj.getParmVal("command",this.pnams,this.pvals) == null)
			addParam("command",command);

		// Every construction records a trax entry in the session, and its id travels on as the
		// trax parameter.
		trax_id = session.setTrax(traxpnams,traxpvals,desc,data);
		addParam("trax",trax_id);
	}

	/**
	Return next command
	*/
	public String getCommand() {
		return command;
	}

	/**
	Return the parameter name list
	*/
	public String[] getParameterNames() {
		return pnams;
	}
	/**
	Return the parameter values array
	*/
	public String[][] getParameterValues() {
		return pvals;
	}

	/**
	Add another parameter. Overwrites existing if found.
	*/
	public void addParam(String name,String val) {
		for (int i = 0; i < pnams.length; i++) {
			if (pnams[i].equals(name)) {
				// Only the first value of a matching name is replaced. The constructor keeps the
				// caller's arrays, so this write also shows in a pvals row the caller still holds.
				pvals[i][0] = val;
				return;
			}
		}

		// Appending grows both arrays by one, for example from 2 to 3 entries. Existing rows are
		// reused, not copied.
		String[] npn = new String[pnams.length + 1];
		String[][] npv = new String[pnams.length + 1][];
		for (int i = 0; i < pnams.length; i++) {
			npn[i] = pnams[i];
			npv[i] = pvals[i];
		}
		npn[pnams.length] = name;
		String[] tmp = new String[1];
		tmp[0] = val;
		npv[pnams.length] = tmp;
		pnams = npn;
		pvals = npv;
	}

}
