/*
 * Serves a drill-down grid of grouped totals as HTML. handleHttp strips the handler prefix from
 * the command and dispatches it. "create" writes a page shell whose script requests the first
 * level through "getinitialnode". Each rendered row carries a ".drill" link keyed by its node
 * address, and those addresses are kept in nodeMap so that later drill and togglenode requests can
 * find the node again. A subclass supplies the abstract hooks that choose the next grouping, and a
 * GridDataProvider that must be set before any drill or initial-node command runs.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public abstract class DrillableGridHandler extends ALServletHandlerObj {
	
	protected messageinfo msg_info;
	protected String connectionType;
	protected Connection con;
	protected String[] commands;
	protected boolean anonymous=false;
	protected String handlerPrefix;
	protected String title;
	private String rootAggregateLabel="Total";
	private boolean outputLeafHeaders=false;
	private static final long serialVersionUID=1;
	protected GridDataProvider dataProvider;
	/**
	 * Maps a node address to the node rendered for it. Both HTML builders fill it, drill and
	 * toggleNode read it, and create, clearNode and clearLevel empty it.
	 */
	private HashMap<String,DrillNode> nodeMap=new HashMap<String,DrillNode>();
	protected String[] initialWhereNames;
	protected String[] initialWhereValues;
	protected String[] initialWhereOperators;
	/**
	 * Caches the first-level result for the grid's lifetime, so repeated initial requests and
	 * print views reuse it until create clears it.
	 */
	private DrillResult initialResult;
	protected String defaultSystemPage;
	protected String printModeSystemPage;
	private int expandedPrintModeLevel=0;
	
	
	/**
	 * The command list built here is what getCommands reports; additionalCommand extends it with
	 * subclass commands.
	 */
	public DrillableGridHandler(ALsession sess, String prefix, String connType,String tl) throws RemoteException {
		super(sess);
		addJavaScriptFiles();
        addCssFiles();
		connectionType=connType;
		handlerPrefix=prefix;
		commands=new String[7];
		commands[0]=prefix + ".create";
		commands[1]=prefix + ".getinitialnode";
		commands[2]=prefix + ".drill";
		commands[3]=prefix + ".togglenode";
		commands[4]=prefix + ".printmode";
		commands[5]=prefix + ".expandedprintmode";
		commands[6]=prefix + ".getinitialexpandnode";

		title=tl;
	}

	protected void addJavaScriptFiles() {
		session.insertJavaScriptFile("cat2/js/drill.js");
		session.insertJavaScriptFile("cat2/js/bsn.Ajax.js");
		session.insertJavaScriptFile("cat2/js/bsn.DOM.js");
	}
	
	protected void addCssFiles() {
		
	}

	protected abstract void setInitialWhereFields(String[] pnames, String[][] pvals) throws fpException, RemoteException;
	protected abstract String getColumnToMoveToWhere(DrillNode node);
	protected abstract String getColumnToMoveToWhereValue(DrillNode node);
	protected abstract String[] getNewGroupByColumns(DrillNode node);
	protected abstract String[] getOrderBy(DrillNode node);
	protected abstract boolean isNextLevelLeaf(DrillNode node);
	
	protected void setGridDataProvider(GridDataProvider gridDataProvider) {
		this.dataProvider=gridDataProvider;
	}

	
	/**
	 * A database connection is taken from the session for the whole request and released in the
	 * outer finally, even when a built-in command returns early. The built-in commands return 1
	 * for full-page commands and 8 for fragment commands.
	 */
	public int handleHttp(String cmd, String pnams[], String pvals[][]) throws RemoteException {
		int retval;
		try {
			String ctype=connectionType;
			con=session.getDBconnection(ctype);
			cmd=cmd.toLowerCase();
			// Example: with prefix "Sales" and cmd "al.Sales.Drill", the lowered text is
			// "al.sales.drill", dotpos is 3 and the substring starts at 3+1+5=9, giving "drill".
			int dotpos=cmd.indexOf(handlerPrefix.toLowerCase() + ".");
			if(dotpos==-1) return 0;
			String cmdmeth=cmd.substring(dotpos+1 + handlerPrefix.length(),cmd.length());
			if(cmdmeth.equalsIgnoreCase("create")) {
				return create(pnams,pvals);
			}
			if(cmdmeth.equalsIgnoreCase("drill")) {
				return drill(pnams,pvals);
			}
			if(cmdmeth.equalsIgnoreCase("getinitialnode")) {
				return getInitialNode(pnams, pvals);
			}
			if(cmdmeth.equalsIgnoreCase("togglenode")) {
				return toggleNode(pnams,pvals);
			}
			if(cmdmeth.equalsIgnoreCase("printmode")) {
				return printMode(pnams,pvals);
			}
			if(cmdmeth.equalsIgnoreCase("expandedprintmode")) {
				return expandedPrintMode(pnams,pvals);
			}
			if(cmdmeth.equalsIgnoreCase("getinitialexpandnode")) {
				return getInitialExpandNode(pnams,pvals);
			}
			// handlers can provide additional commands
			Method handleMeth=null;
			// dynamically look up command handler, convert to lower case
			try {
				// A fallback command needs a public method named in lower case that takes
				// (String[], String[][]) and returns an Integer; otherwise the lookup or the cast
				// fails.
				cmdmeth=cmdmeth.toLowerCase();
				Class thisClass=this.getClass();
				Class[] parmTypes=new Class[2];
				parmTypes[0]=pnams.getClass(); parmTypes[1]=pvals.getClass();
				handleMeth=thisClass.getMethod(cmdmeth,parmTypes);
			}
			catch(Exception e) {
				dlh.reportException(dlt,e);
				return 0;
			}
			Object[] callParms=new Object[2];
			callParms[0]=pnams; callParms[1]=pvals;
			try {
				Object oretval=handleMeth.invoke(this,(Object[])callParms);
				retval=((Integer)oretval).intValue();
			}
			catch(Exception e) {
				session.reportException(e);
				throw new RemoteException(e.toString());
			}
			finally {
				// On this reflective path doFinally runs here and again in the outer finally.
				doFinally();
			}
		}
		catch(Exception e) {
			dlh.reportException(dlt,e);
			throw new RemoteException(e.toString());
		}
		finally {
			doFinally();
			session.releaseDBconnection(con); con=null;
		}
		
		
		return retval;  
	}

	
	public void doFinally() {
	}



	/**
	 * Resets the node cache and cached result before the subclass sets the initial filter, so a
	 * new create never shows nodes from an earlier grid.
	 */
	public int create(String[] pnames, String[] pvals[]) throws fpException, RemoteException {
		nodeMap.clear();
		initialResult=null;
		setInitialWhereFields(pnames,pvals);
		preDrillHtml();
		setInitialNodeHTML();
		postDrillHtml();
		return 1;
	}

	private void setInitialNodeHTML() {
		setInitialNodeHTML("getInitialNode");
	}
	
	/**
	 * Emits an empty level-0 div and a script that fills it from the server. The command is given
	 * a leading dot so it has the same form as the ".drill" used in row links.
	 */
	private void setInitialNodeHTML(String cmd) {
		String command=cmd;
		if(!command.startsWith(".")) command="." + command;
		html.add("<div id=\"container\">");
		html.add("<div class=\"level0_div\" id=\"level0_div_0\"></div>");
		html.add("</div>");
		html.add("<script language=\"javascript\">");
		html.add("drill('level0_div_0', '" + handlerPrefix + "','" + command + "', '', '" + session.getURL() + "')");
		html.add("</script>");
	}

	protected void preDrillHtml() throws fpException {
		if(title!=null && title.length() > 0) {
			html.add("<h2>" + title + "</h2>" + " <br/>");
		}
	}
	
	protected void postDrillHtml() {
		
	}
	
	/**
	 * Fetches the first level only once, then renders it with no forced expansion apart from
	 * level-0 nodes.
	 */
	public int getInitialNode(String[] pnames, String[][] pvals) throws fpException {
		if(initialResult==null) {
			initialResult=dataProvider.getInitialNode(initialWhereNames, initialWhereValues, initialWhereOperators,null);
		}
		html.addAll(buildDrillResultHTML(initialResult));
		return 8;
	}

	/**
	 * Same as getInitialNode, but nodes down to expandedPrintModeLevel are rendered open, for the
	 * expanded print view.
	 */
	public int getInitialExpandNode(String[] pnames, String[][] pvals) throws fpException {
		if(initialResult==null) {
			initialResult=dataProvider.getInitialNode(initialWhereNames, initialWhereValues, initialWhereOperators,null);
		}
		html.addAll(buildDrillResultHTML(initialResult, 0, false, expandedPrintModeLevel));
		return 8;
	}

	/**
	 * Only records the open state on the cached node so that later renders keep it; it returns an
	 * empty fragment. An unknown address is ignored, and a missing isOpen counts as closed.
	 */
	public int toggleNode(String[] pnames, String[][] pvals) throws fpException {
		String drillAddress;
		String isOpen;
		drillAddress=getParmVal("drillAddress", pnames, pvals);
		isOpen=getParmVal("isOpen", pnames, pvals);
		if(isOpen==null) isOpen="false";
		DrillNode node=nodeMap.get(drillAddress);
		if(node!=null) {
			node.setOpen(isOpen.equalsIgnoreCase("true"));
		}
		html.add("");
		return 8;
		
	}
	
	/**
	 * Marks the node open before rendering, so a later full render, such as a print view, shows it
	 * expanded.
	 */
	public int drill(String[] pnames, String[][] pvals) throws fpException {
		String drillAddress;
		drillAddress=getParmVal("drillAddress", pnames, pvals);
		DrillNode node=nodeMap.get(drillAddress);
		String columnToMoveToWhere=getColumnToMoveToWhere(node);
		String columnValue=getColumnToMoveToWhereValue(node);
		String[] newGroupBy=getNewGroupByColumns(node);
		String[] orderBy=getOrderBy(node);
		boolean isNextLevelLeaf=isNextLevelLeaf(node);
		node.setOpen(true);
		html.addAll(getDrillHtml(node, columnToMoveToWhere, columnValue, newGroupBy, orderBy,isNextLevelLeaf));
		return 8;
	}
	
	
	private Vector getDrillHtml(String drillAddress, String columnToMoveToWhere, String columnValue,
			String[] newGroupColumn, String[] orderBy, boolean isNextLevelLeaf) throws fpException {
		DrillNode parentNode=nodeMap.get(drillAddress);
		return getDrillHtml(parentNode, columnToMoveToWhere, columnValue, newGroupColumn, orderBy,isNextLevelLeaf);
	}
	
	/**
	 * The parent's level names the ul class of the child list. A forced expansion depth of 0 means
	 * only the clicked node's level decides leaf or list.
	 */
	private Vector getDrillHtml(DrillNode parentNode, String columnToMoveToWhere, String columnValue,
			String[] newGroupColumn, String[] orderBy, boolean isNextLevelLeaf) throws fpException {
		DrillResult result=dataProvider.drill(parentNode, columnToMoveToWhere, columnValue, newGroupColumn, orderBy);
		return buildDrillResultHTML(result, parentNode.getLevel(), isNextLevelLeaf, 0);
	}

	private Vector buildDrillResultHTML(DrillResult result) {
		return buildDrillResultHTML(result, 0, false, 0);
	}
	
	/**
	 * Leaf levels become a table, and other levels become a nested ul in which each node links to
	 * a drill of itself into its own div. A node's children are rendered inline when it is open or
	 * when its level is at most expandToLevel. For example, with expandToLevel 2, nodes at levels
	 * 0 to 2 are expanded and level 3 is not.
	 */
	private Vector buildDrillResultHTML(DrillResult result, int parentLevel, boolean isLeaf, int expandToLevel) {
		Vector drillVector=new Vector();
		if(isLeaf) {
			return buildLeafNodes(result, parentLevel);
		}
		drillVector.add("<ul class=\"level" + parentLevel + "_ul\">");
		for(int i=0; i < result.nodes.length;i++){
			DrillNode dn=result.nodes[i];
			// Registers each node as it is shown, so the drillAddress in its link can be resolved
			// on the next request.
			nodeMap.put(dn.getAddress(),dn);
			drillVector.add("\t    " + "<li class=\"level" + parentLevel + "_row\">");
			String drillId="level" + dn.getLevel() + "_div_" + dn.getAddress();
			String link="            <a class=\"li_a\" href=\"javascript:{}\" onClick=\"drill('" + drillId  + "','" + handlerPrefix + "','.drill','&drillAddress=" + dn.getAddress()  + "', '" + session.getURL() + "')\">";

			drillVector.add(link);
			// The top level has no group-by values to show, so the rootAggregateLabel is shown in
			// their place.
			if(parentLevel!=0) {
				for(int j=0; j < dn.getGroupByFields().length; j++) {
					drillVector.add("\t\t\t<span class=\"col" + (j+1) + "\">");
					drillVector.add(escapeHtml(result.getColumnDescriptions()[j]) + ": " + escapeHtml(dn.getGroupByDisplayValues()[j]));
					drillVector.add("</span>");
				}
			}
			else {
				drillVector.add("\t\t\t<span class=\"col1\">" + rootAggregateLabel + "</span>");
			}
			for(int k=0; k < dn.getAggregateFields().length; k++) {
				drillVector.add("\t\t\t<span class=\"amount\">" + dn.getAggregateValues()[k] + "</span>");
			}
			drillVector.add("\t\t</a>");
			// This div's id is the drillId that the link above targets, so the drill fragment
			// lands inside the row it belongs to.
			drillVector.add("<div class=\"level" + dn.getLevel() + "_div\" id=\"" + drillId + "\">");
			if(dn.isOpen() || expandToLevel >= dn.getLevel()) {
				if(dn.getResult()==null) {
					String columnToMoveToWhere=getColumnToMoveToWhere(dn);
					String columnValue=getColumnToMoveToWhereValue(dn);
					String[] newGroupBy=getNewGroupByColumns(dn);
					String[] orderBy=getOrderBy(dn);
					try {
						// The return value is not used. The dn.getResult() call below expects the
						// provider to have attached the fetched result to the node.
						dataProvider.drill(dn, columnToMoveToWhere, columnValue, newGroupBy, orderBy);
					} catch (Exception e) {
						session.reportException(e);
						// A failed fetch is reported and the loop moves on to the next node.
						continue;
					}
				}
				drillVector.addAll(buildDrillResultHTML(dn.getResult(), dn.getLevel(), isNextLevelLeaf(dn), expandToLevel));
			}
			drillVector.add("</div>");
			drillVector.add("</li>");
		}
		drillVector.add("</ul>");

		return drillVector;
	}
	
	private Vector buildLeafNodes(DrillResult result, int parentLevel) {
		Vector drillVector=new Vector();
		drillVector.add("<table class=\"detail_table\">");
		// The header row takes its aggregate column count from the first node, so a result with
		// headers turned on needs at least one node.
		if(outputLeafHeaders) {
			drillVector.add("<tr class=\"detailRowHeader\">");
			for(int col=0; col < result.getColumnDescriptions().length; col++) { 
				drillVector.add("<th class=\"detailCol" + (col+1) + "_header\">");
				drillVector.add(escapeHtml(result.getColumnDescriptions()[col]));
				drillVector.add("</th>");
			}
			for(int hdr=0; hdr < result.getNodes()[0].getAggregateFields().length; hdr++) {
				drillVector.add("<th></th>");
			}
			drillVector.add("</tr>");
		}
		for(int i=0; i < result.nodes.length;i++){
			DrillNode dn=result.nodes[i];
			nodeMap.put(dn.getAddress(),dn);
			drillVector.add("<tr class=\"detail_row\">");
			String drillId="level" + dn.getLevel() + "_div_" + dn.getAddress();
			for(int j=0; j < dn.getGroupByFields().length; j++) {
				drillVector.add("<td class=\"detailCol" + (j+1) + "\">");
				drillVector.add(escapeHtml(dn.getGroupByDisplayValues()[j]));
				drillVector.add("</td>");
			}
			
			for(int k=0; k < dn.getAggregateFields().length; k++) {
				drillVector.add("<td class=\"amount\">" + dn.getAggregateValues()[k] + "</td>");
			}
			drillVector.add("</tr>");
		}
		drillVector.add("</table>");
		return drillVector;
	}

	/**
	 * Escapes the five HTML-special characters in displayed descriptions and group values; a null
	 * input yields null.
	 */
	private static String escapeHtml(Object value) {
		if(value==null) return null;
		String s=value.toString();
		StringBuilder sb=new StringBuilder(s.length());
		for(int i=0; i < s.length(); i++) {
			char c=s.charAt(i);
			switch(c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	protected String gethandlerPrefix() {
		return handlerPrefix ;
	}	
	

	
	public String[] getCommands() {
		return commands;
	}
	
	/**
	 * Copies the array into one slot larger; the new name has the prefix.command form that
	 * handleHttp dispatches by reflection.
	 */
	protected void additionalCommand(String ncmd) {
		String[] ncommands=new String[commands.length + 1];
		for(int i=0; i < commands.length; i++) ncommands[i]=commands[i];
		ncommands[commands.length]=handlerPrefix + "." + ncmd;
		commands=ncommands;
	}
	
	/**
	 * All commands are exposed to anonymous users when the flag is set, and none otherwise.
	 */
	public String[] getAnonymousCommands() {
		if(anonymous) return commands;
		return null;
	}


	public void setAnonymous(boolean b) {
		anonymous=b;
	}

	public String getRootAggregateLabel() {
		return rootAggregateLabel;
	}

	public void setRootAggregateLabel(String rootAggregateLabel) {
		this.rootAggregateLabel = rootAggregateLabel;
	}

	public boolean isOutputLeafHeaders() {
		return outputLeafHeaders;
	}

	public void setOutputLeafHeaders(boolean outputLeafHeaders) {
		this.outputLeafHeaders = outputLeafHeaders;
	}

	public void clearNode(String key) {
		nodeMap.remove(key);
	}
	
	/**
	 * Addresses are collected first and removed afterwards, because removing from a HashMap while
	 * iterating its values would throw ConcurrentModificationException. Nodes deeper than the
	 * given level are dropped.
	 */
	public void clearLevel(int level) {
		ArrayList<String> nodesToRemove=new ArrayList<String>();
		for(DrillNode node : nodeMap.values()) {
			if(node==null || node.getLevel() > level) {
				nodesToRemove.add(node.getAddress());
			}
		}
		for(int i=0; i < nodesToRemove.size(); i++) {
			nodeMap.remove(nodesToRemove.get(i));
		}
	}
	
	
	/**
	 * The shell is written only if an initial result was already fetched, so a print request
	 * before any grid was loaded yields only the pre and post hooks.
	 */
	private int printMode(String[] pnames, String[][] pvals) {
		setPrintModeSystemPage();
		prePrintModeHtml();
		if(initialResult!=null) {
			setInitialNodeHTML();
		}
		postPrintModeHtml();
		return 1;
	}

	protected void prePrintModeHtml() {
		
	}
	
	protected void postPrintModeHtml() {
		
	}

	private int expandedPrintMode(String[] pnames, String[][] pvals) {
		setPrintModeSystemPage();
		prePrintModeHtml();
		if(initialResult!=null) {
			setInitialNodeHTML(".getInitialExpandNode");
		}
		postPrintModeHtml();
		return 1;
	}

	
	/**
	 * A failure to switch pages is reported and not rethrown, so the print view still renders on
	 * the current page.
	 */
	protected void setPrintModeSystemPage(){
		try {
			if(printModeSystemPage!=null) {
				session.setCurrentHtmlPage(printModeSystemPage);
			}
		}
		catch(Exception e) {
			session.reportException(e);
		}
	}
	
	public int getExpandedPrintModeLevel() {
		return expandedPrintModeLevel;
	}

	public void setExpandedPrintModeLevel(int expandedPrintModeLevel) {
		this.expandedPrintModeLevel = expandedPrintModeLevel;
	}
	
	
}
