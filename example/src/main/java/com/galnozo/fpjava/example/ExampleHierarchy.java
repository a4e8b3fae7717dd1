package com.galnozo.fpjava.example;

import java.rmi.RemoteException;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.HierarchyHandler;
import com.galnozo.fpjava.al.HierarchyMember;
import com.galnozo.fpjava.fpstringformat;

/**
 * The example's hierarchy (prefix hier): the items due on a day (hier.initialize&init_0=yyyymmdd)
 * with one child step, the items of one name that day (info_0=item_name&ival_0=<name>).
 * Each member's page is hier.show, which lists the member's where values and child links.
 */
public class ExampleHierarchy extends HierarchyHandler {

	public ExampleHierarchy(ALsession sess) throws RemoteException {
		super(sess);
		setCommandPrefix("hier");
		// Both members are shown by hier.show. The child's where fields extend the parent's with
		// item_name.
		HierarchyMember day = new HierarchyMember("hier.show", "Items due", new String[] {"due_date"});
		day.addChild(new HierarchyMember("hier.show", "Items of one name",
				new String[] {"due_date", "item_name"}));
		setRootMember(day);
		setSignOn(true);
	}

	public String[] getCommands() {
		// hier.show must be listed so that it reaches handleHttp below. The other two commands go
		// to the base class.
		return new String[] {"hier.nextstep", "hier.initialize", "hier.show"};
	}

	public int handleHttp(String command, String pnam[], String[][] pvals) throws RemoteException {
		if (!command.equalsIgnoreCase("hier.show"))
			return super.handleHttp(command, pnam, pvals);
		// Where pairs are read as whereField_0, whereField_1 and so on, stopping at the first
		// missing index. A missing value prints as "null", and both sides are HTML-escaped.
		for (int i = 0; getParmVal("whereField_" + i, pnam, pvals) != null; i++)
			html.addElement("<p>" + fpstringformat.fixForHtml(getParmVal("whereField_" + i, pnam, pvals)) + " = "
					+ fpstringformat.fixForHtml(String.valueOf(getParmVal("whereVal_" + i, pnam, pvals))) + "</p>");
		// Child links are read as hcmd_0 and hlink_0, hcmd_1 and hlink_1, and so on. Double quotes
		// in the command become &quot; so they cannot end the href attribute.
		for (int i = 0; getParmVal("hcmd_" + i, pnam, pvals) != null; i++)
			html.addElement("<a href=\"" + session.getURL() + "?command=" + getParmVal("hcmd_" + i, pnam, pvals).replace("\"", "&quot;")
					+ "\">" + fpstringformat.fixForHtml(String.valueOf(getParmVal("hlink_" + i, pnam, pvals))) + "</a><br>");
		return 1;
	}
}
