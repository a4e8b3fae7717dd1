package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * abstract class to handle the drillable grid
 */
public abstract class DrillableGridHandler extends ALServletHandlerObj {
	
    protected messageinfo msg_info;
    protected String connectionType;
    protected java.sql.Connection con;
    protected String [] commands;
    protected boolean anonymous = false;

    /** the prefix for all of this handlers commands ex in "orders.list", "orders" is the handler prefix*/
    protected String handlerPrefix;

    protected String title;

    private String rootAggregateLabel = "Total";
    
    private boolean outputLeafHeaders = false;
    
    private static final long serialVersionUID = 1L;

    
    protected GridDataProvider dataProvider;
    
    // this will be a HashMap<String, DrillNode> where the key is the node address
    private HashMap<String, DrillNode> nodeMap = new HashMap<String, DrillNode>();

    protected String[] initialWhereNames;
    protected String[] initialWhereValues;
    protected String[] initialWhereOperators;
    
    private DrillResult initialResult;

    protected String defaultSystemPage;
    
    protected String printModeSystemPage;
    
    private int expandedPrintModeLevel = 0;
    
    /** set to true to call onFirstUse method */
    protected boolean first = true;

    public DrillableGridHandler(ALsession sess, String prefix, String connType, String tl) throws RemoteException {
        super(sess);
        addJavaScriptFiles();
        addCssFiles();
        connectionType = connType;
        handlerPrefix = prefix;
        commands = new String[7];
        commands[0] = prefix + ".create";
        commands[1] = prefix + ".getinitialnode";
        commands[2] = prefix + ".drill";
        commands[3] = prefix + ".togglenode";
        commands[4] = prefix + ".printmode";
        commands[5] = prefix + ".expandedprintmode";
        commands[6] = prefix + ".getinitialexpandnode";
        title = tl;
    }
    
	protected void addJavaScriptFiles() {
    	session.insertJavaScriptFile("cat2/js/drill.js");
    	session.insertJavaScriptFile("cat2/js/bsn.Ajax.js");
    	session.insertJavaScriptFile("cat2/js/bsn.DOM.js");
    }
    
    protected void addCssFiles() {
    	// add css files here
    }

    /** this method must be overridden in subclasses, the purpose of this method is to extract sqlName and value
     * tuples and send them to setInitialFields method or for the subclass to get them itself.
     */
    protected abstract void setInitialWhereFields(String[] sqlNames, String[][] values) throws fpException, RemoteException;

    /** this method must be overridden and should return the column to move from the group by into the where */
    protected abstract String getColumnToMoveToWhere(DrillNode parentNode);

    /** this method must be overridden and should return the value */
    protected abstract String getColumnToMoveToWhereValue(DrillNode parentNode);
    
    /** should return all the "next level" group by columns, where the last one is the next level's */
    protected abstract String[] getNewGroupByColumns(DrillNode parentNode);

    /** should return the order by parts for the select statement */
    protected abstract String[] getOrderBy(DrillNode parentNode);
    
    /** should return true if the next level is a leaf */
    protected abstract boolean isNextLevelLeaf(DrillNode parentNode);
    
    /** set the data provider */
    protected void setGridDataProvider(GridDataProvider gridDataProvider) {
    	dataProvider = gridDataProvider;
    }

    @Override
    public int handleHttp(String cmd, String[] pnams, String[][] pvals) throws RemoteException {
        try {
            con = session.getDBconnection(connectionType);
	        cmd = cmd.toLowerCase();
            
	        // The flag is cleared only after onFirstUse returns, so if it throws, the hook runs
	        // again on the next request.
	        if (first) {
	            onFirstUse(pnams, pvals);
	            first = false;
	        }            
            
            // check the command belongs to us
            int dotpos = cmd.indexOf(handlerPrefix.toLowerCase() + ".");
            if (dotpos == -1) {
                return 0;
            }
            // Takes everything after "prefix.", e.g. "orders.drill" with prefix "orders" gives
            // "drill".
            String cmdmeth = cmd.substring(dotpos + 1 + handlerPrefix.length(), cmd.length());
                
            // if its "create" call local create
            if (cmdmeth.equalsIgnoreCase("create")) {
            	return create(pnams, pvals);
            }
            // if its "drill" call local drill
            else if (cmdmeth.equalsIgnoreCase("drill")) {
            	return drill(pnams, pvals);
            }
            // if its "getinitialnode" call local getinitialnode
            else if (cmdmeth.equalsIgnoreCase("getinitialnode")) {
            	return getInitialNode(pnams, pvals);
            }
            else if (cmdmeth.equalsIgnoreCase("togglenode")) {
            	return toggleNode(pnams, pvals);
            }
            else if (cmdmeth.equalsIgnoreCase("printmode")) {
            	return printMode(pnams, pvals);
            }
            else if (cmdmeth.equalsIgnoreCase("expandedprintmode")) {
            	return expandedPrintMode(pnams, pvals);
            }
            else if (cmdmeth.equalsIgnoreCase("getinitialexpandnode")) {
            	return getInitialExpandNode(pnams, pvals);
            }           
            
            // extract the method name and call it via reflection
            Method handleMeth = null;
            try {
                cmdmeth = cmdmeth.toLowerCase();
                
                Class thisClass = this.getClass();
                
                Class [] parmTypes = new Class[2];
                parmTypes[0] = pnams.getClass();
                parmTypes[1] = pvals.getClass();
                handleMeth = thisClass.getMethod(cmdmeth, parmTypes);
            } catch (Exception e) {
                // An unknown command is logged and answered with 0, the same value returned for
                // commands that do not belong to this handler.
                this.dlh.reportException(dlt, e);
                return 0;
            }
            
            Object [] callParms = new Object[2];
            callParms[0] = pnams;
            callParms[1] = pvals;
            try {
                return ((Integer) handleMeth.invoke(this, callParms)).intValue();
            } catch (Exception e) {
                this.session.reportException(e);
                throw new RemoteException(e.toString());
            } finally {
                // For reflectively dispatched commands, doFinally runs here and again in the outer
                // finally, so overrides must tolerate being called twice.
                doFinally();
            }
        } catch (Exception e) {
        	this.dlh.reportException(dlt, e);
        	throw new RemoteException(e.toString());
        } finally {
            doFinally();
            // The connection is released and cleared on every path, including the early returns
            // above.
            session.releaseDBconnection(con);
            con = null;
        }
    }
    
    /** this is a single execution method */
    protected void onFirstUse(String[] pnams, String[][] pvals) throws fpException {
        // does nothing, must be implemented to do anything
    }
    
    public void doFinally() {
        // implement in subclasses
    }

    /** create the container, set the heading and the initial drill node div */
    public int create(String[] pnames, String[][] pvals) throws fpException, RemoteException {
        // A new create discards all cached nodes and the initial result, so the next
        // getinitialnode queries the data provider again.
        nodeMap.clear();
        initialResult = null;
        
        setInitialWhereFields(pnames, pvals);
            
        preDrillHtml();
        setInitialNodeHTML();
        postDrillHtml();
        return 1;
    }
    
    
    private void setInitialNodeHTML() {
		setInitialNodeHTML("getInitialNode");    	
    }

    private void setInitialNodeHTML(String cmd) {
    	// The client drill call expects a dot-prefixed command, e.g. "getInitialNode" becomes
    	// ".getInitialNode", matching the ".drill" used in node links.
    	if (!cmd.startsWith(".")) {
    		cmd = "." + cmd;
    	}
        html.add("<div id=\"container\">");
        // This div id follows the "level{level}_div_{address}" pattern used for node divs, with
        // address 0 at level 0.
        html.add("<div class=\"level0_div\" id=\"level0_div_0\"></div>");        
        html.add("</div>");

        html.add("<script language=\"javascript\">");
        html.add("drill('level0_div_0', '" + handlerPrefix + "','" + cmd + "', '', '" + session.getURL() + "')");
        html.add("</script>");    	
    }
    
    /** if the title is set add it here */
    protected void preDrillHtml() throws fpException {
        if (title != null && title.length() > 0) {
            html.add("<h2>" + title + "</h2> <br/>");
        }

    }
    
    /** override in subclass */
    protected void postDrillHtml() {
    }

    
    
    /** open the initial node, this will set up a DrillResult in memory by running a query and then return the 
     * simple text representation of the the initial node set up, wherein each sub-node is themselves a 
     * loading placeholder
     * @throws fpException 
     */
    public int getInitialNode(String[] pnames, String[][] pvals) throws fpException {
        // The initial query runs once per create. Later calls reuse the cached result, and with it
        // the open state of its nodes.
        if (initialResult == null) {
            initialResult = dataProvider.getInitialNode(initialWhereNames, initialWhereValues, initialWhereOperators, null);
        }
        html.addAll(buildDrillResultHTML(initialResult));        
        
        return 8;
    }
    
    /** open the initial node, expanding it down to the expanded print mode level
    * @throws fpException */
   public int getInitialExpandNode(String[] pnames, String[][] pvals) throws fpException {
       if (initialResult == null) {
           initialResult = dataProvider.getInitialNode(initialWhereNames, initialWhereValues, initialWhereOperators, null);
       }
       // Nodes are expanded down to expandedPrintModeLevel whether or not they were toggled open.
       html.addAll(buildDrillResultHTML(initialResult, 0, false, this.expandedPrintModeLevel));        
       
       return 8;
   }
    
    /** this will set the node with drillAddress state to open or not
     * @throws fpException
     */
    public int toggleNode(String[] pnames, String[][] pvals) throws fpException {
        String drillAddress = this.getParmVal("drillAddress", pnames, pvals);
        String isOpen = this.getParmVal("isOpen", pnames, pvals);
        // A missing isOpen parameter closes the node. Only "true", in any case, opens it.
        if (isOpen == null) {
            isOpen = "false";
        }
        DrillNode node = nodeMap.get(drillAddress);
        // Unknown addresses are ignored. The empty html line still gives the client a response.
        if (node != null) {
            node.setOpen(isOpen.equalsIgnoreCase("true"));
        }
        html.add("");
        return 8;
        
    }
    
    /** this will drill into a node, looking up the node by the given node address and then retrieving the next level of nodes
     * @throws fpException
     */
    public int drill(String[] pnames, String[][] pvals) throws fpException {
        String drillAddress = this.getParmVal("drillAddress", pnames, pvals);
        
        DrillNode node = nodeMap.get(drillAddress);
        
        String columnToMoveToWhere = getColumnToMoveToWhere(node);
        String columnValue = getColumnToMoveToWhereValue(node);
        String[] newGroupBy = getNewGroupByColumns(node);
        String[] orderBy = getOrderBy(node);
        boolean isNextLevelLeaf = isNextLevelLeaf(node);
        
        // The node is marked open before rendering, so a later re-render of the parent draws its
        // children again.
        node.setOpen(true);
        html.addAll(getDrillHtml(node, columnToMoveToWhere, columnValue, newGroupBy, orderBy, isNextLevelLeaf));
        return 8;
    }
    
    
    /** looks up the parent node by its address and returns the html for its next level of nodes
     * 
     * @throws fpException 
     */
    private Vector getDrillHtml(String drillAddress, String columnToMoveToWhere, String columnValue, String[] newGroupColumn, String[] orderBy, boolean isNextLevelLeaf) throws fpException {
        DrillNode parentNode = nodeMap.get(drillAddress);
        return getDrillHtml(parentNode, columnToMoveToWhere, columnValue, newGroupColumn, orderBy, isNextLevelLeaf);
    }
    
    private Vector getDrillHtml(DrillNode parentNode, String columnToMoveToWhere, String columnValue, String[] newGroupColumn, String[] orderBy, boolean isNextLevelLeaf) throws fpException {
        DrillResult result = dataProvider.drill(parentNode, columnToMoveToWhere, columnValue, newGroupColumn, orderBy);
        // The parent's level becomes the css level of the generated list, and its children are
        // registered in nodeMap.
        return buildDrillResultHTML(result, parentNode.getLevel(), isNextLevelLeaf, 0);
    }

    private Vector buildDrillResultHTML(DrillResult result) {
        return buildDrillResultHTML(result, 0, false, 0);
    }
    
    /** returns the html markup for the nodes of the given result, registering each node in the nodeMap.
     * open nodes and nodes up to expandToLevel are drilled into and rendered recursively.
     */
    private Vector buildDrillResultHTML(DrillResult result, int parentLevel, boolean isLeaf, int expandToLevel) {
        Vector drillVector = new Vector();
        
        if (isLeaf) {
            return buildLeafNodes(result, parentLevel);
        }

        drillVector.add("<ul class=\"level" + parentLevel + "_ul\">");
 
        // output each node as children 
        for (int i = 0; i < result.nodes.length; i++) {
            DrillNode dn = result.nodes[i];
            // Every rendered node is registered so that later drill and togglenode requests can
            // find it by address.
            nodeMap.put(dn.getAddress(), dn);
            
            drillVector.add("\t    <li class=\"level" + parentLevel + "_row\">");

            // This id must match the div written below, since the link's onClick drills into that
            // div.
            String drillId = "level" + dn.getLevel() + "_div_" + dn.getAddress();
            
            String link;
	        link = "            <a class=\"li_a\" href=\"javascript:{}\" onClick=\"drill('" + drillId + "','" + handlerPrefix + "','.drill','&drillAddress=" + dn.getAddress() + "', '" + session.getURL() + "')\">";
	        
	        drillVector.add(link);
	        
	        // The root row (parentLevel 0) shows only the aggregate label. Deeper rows pair each
	        // group-by column description with its display value by index.
	        if (parentLevel != 0) {
		        for (int j = 0; j < dn.getGroupByFields().length; j++) {
			        drillVector.add("\t\t\t<span class=\"col" + (j + 1) + "\">");
			        drillVector.add(result.getColumnDescriptions()[j] + ": " + dn.getGroupByDisplayValues()[j]);
			        drillVector.add("</span>");
		        }
	        }
	        else {
	        	drillVector.add("\t\t\t<span class=\"col1\">" + this.rootAggregateLabel + "</span>");
	        }

	        for (int k = 0; k < dn.getAggregateFields().length; k++) {
		        drillVector.add("\t\t\t<span class=\"amount\">" + dn.getAggregateValues()[k] + "</span>");
	        }

	        drillVector.add("\t\t</a>");
	        
            drillVector.add("<div class=\"level" + dn.getLevel() + "_div\" id=\"" + drillId + "\">");
            
            // A node is expanded if the user opened it or if its level is within expandToLevel.
            // With expandToLevel 0, only open nodes expand beyond level 0.
            if (dn.isOpen() || expandToLevel >= dn.getLevel()) {
                // The query runs only once per node. Afterwards the stored result is reused, which
                // is why dataProvider.drill's return value is not needed here.
                if (dn.getResult() == null) {
                	String columnToMoveToWhere = getColumnToMoveToWhere(dn);
                	String columnValue = getColumnToMoveToWhereValue(dn);
                	String[] newGroupBy = getNewGroupByColumns(dn);
                	String[] orderBy = getOrderBy(dn);

                	try {
                        dataProvider.drill(dn, columnToMoveToWhere, columnValue, newGroupBy, orderBy);
                    } catch (Exception e) {
                        this.session.reportException(e);
                        continue;
                    }
                }
                
                // Recursing with the node's own level lets nested lists carry level-specific css
                // classes.
                drillVector.addAll(buildDrillResultHTML(dn.getResult(), dn.getLevel(), isNextLevelLeaf(dn), expandToLevel));
            }

            drillVector.add("</div>");

            drillVector.add("</li>");
        }

        drillVector.add("</ul>");

        return drillVector;
    }
    
    private Vector buildLeafNodes(DrillResult result, int parentLevel) {
    	Vector drillVector = new Vector();
    	drillVector.add("<table class=\"detail_table\">");

    	// Building headers reads the aggregate count from the first node, so header output needs a
    	// result with at least one node.
    	if (this.outputLeafHeaders) {
    		drillVector.add("<tr class=\"detailRowHeader\">");

    		for (int col = 0; col < result.getColumnDescriptions().length; col++) {
    			drillVector.add("<th class=\"detailCol" + (col + 1) + "_header\">");
    			drillVector.add(result.getColumnDescriptions()[col]);
    			drillVector.add("</th>");
    		}
    		
    		// Aggregate columns get empty header cells, so the header row has the same width as
    		// the data rows.
    		for (int agg = 0; agg < result.getNodes()[0].getAggregateFields().length; agg++) {
    			drillVector.add("<th></th>");
    		}
    		
    		drillVector.add("</tr>");
    	}
    	
        for (int i = 0; i < result.nodes.length; i++) {
            DrillNode dn = result.nodes[i];
            nodeMap.put(dn.getAddress(), dn);
            
            drillVector.add("<tr class=\"detail_row\">");
            
            String drillId = "level" + dn.getLevel() + "_div_" + dn.getAddress();
            
            for (int j = 0; j < dn.getGroupByFields().length; j++) {
		        drillVector.add("<td class=\"detailCol" + (j + 1) + "\">");
		        drillVector.add(dn.getGroupByDisplayValues()[j]);
		        drillVector.add("</td>");
	        }

	        for (int k = 0; k < dn.getAggregateFields().length; k++) {
		        drillVector.add("<td class=\"amount\">" + dn.getAggregateValues()[k] + "</td>");
	        }

	        drillVector.add("</tr>");
        }
    	
        drillVector.add("</table>");
    	return drillVector;
    }

    /**
     * return the handlerPrefix
     */
    protected String gethandlerPrefix() {
        return handlerPrefix;
    }

    
    /**
     * return the commands for this handler
     */
    @Override
    public String[] getCommands() {
    	return commands;
    }
    
    /** add a new command to the list of this handlers commands, this must be the last part of
     * the command chosen
     */
    protected void additionalCommand(String ncmd) {
        // The command is appended as "prefix.ncmd", so callers pass only the last part, e.g.
        // "export" becomes "orders.export".
        String[] ncommands = new String[commands.length + 1];
        
        for (int i = 0; i < commands.length; i++) {
            ncommands[i] = commands[i];
        }
        ncommands[commands.length] = this.handlerPrefix + "." + ncmd;
        commands= ncommands;
    }
    
    @Override
    public String [] getAnonymousCommands() {
    	// When anonymous, every command, including ones added later, is exposed without login.
    	// Otherwise null is returned.
    	if (this.anonymous) {
    		return commands;
    	}
    	else {
    		return null;
    	}
    }
    
    /**
     * if this handler needs to be accessed by non-logged in users set this to true
     */
    public void setAnonymous(boolean b) {
    	this.anonymous = b;
    }

	public String getRootAggregateLabel() {
		return rootAggregateLabel;
	}

	public void setRootAggregateLabel(String rootAggregateLabel) {
		this.rootAggregateLabel = rootAggregateLabel;
	}

	
	/** if you want to output column headers for the details in the leaf nodes indicate this with this method */
	public boolean isOutputLeafHeaders() {
		return outputLeafHeaders;
	}

	public void setOutputLeafHeaders(boolean outputLeafHeaders) {
		this.outputLeafHeaders = outputLeafHeaders;
	}
	
	/** remove the node with the given address, if its there */
	public void clearNode(String address) {
		this.nodeMap.remove(address);
	}
	
	/** delete all nodes whose level is greater than the given level */
	public void clearLevel(int level) {
		ArrayList<String> nodesToRemove = new ArrayList<String>();
		// Addresses are collected first and removed afterwards, because removing from the map
		// while iterating its values would break the iteration.
		for (DrillNode node : nodeMap.values()) {
			if (node != null && node.getLevel() <= level) {
				// skip
			}
			else {
				nodesToRemove.add(node.getAddress());
			}
		}
		
		for (int i = 0; i < nodesToRemove.size(); i++) {
			nodeMap.remove(nodesToRemove.get(i));
		}
	}

	private int printMode(String[] pnames, String[][] pvals) {
		setPrintModeSystemPage();
		prePrintModeHtml();
		// Nothing is rendered until create has run, since there is no cached result to redisplay.
		if (initialResult != null) {
			setInitialNodeHTML();
		}
		postPrintModeHtml();
		
		return 1;
	}

	/** subclasses may override this (i.e, perhaps a special header for print formatting) */
	protected void prePrintModeHtml() {
		
	}
	
	protected void postPrintModeHtml() {
		
	}
	
	private int expandedPrintMode(String[] pnames, String[][] pvals) {
		setPrintModeSystemPage();
		prePrintModeHtml();
		if (initialResult != null) {
			setInitialNodeHTML(".getInitialExpandNode");
		}
		postPrintModeHtml();
		
		return 1;
	}

	/** set the print page if one is available */
	protected void setPrintModeSystemPage() {
		try {
			if (printModeSystemPage != null) {
				session.setCurrentHtmlPage(printModeSystemPage);
			}
		}
		catch (Exception e) {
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
