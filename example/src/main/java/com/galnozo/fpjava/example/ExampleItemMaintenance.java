package com.galnozo.fpjava.example;

import java.rmi.RemoteException;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.SqlTableMaintenanceHandler;

/** The example's table-maintenance page over example_item (connection type pg, command prefix item). */
public class ExampleItemMaintenance extends SqlTableMaintenanceHandler {

	public ExampleItemMaintenance(ALsession sess) throws Exception {
		super(sess, "pg", "item");
		ExampleItem item = new ExampleItem(sess);
		setDataEntity(item);
		item.item_name.getfieldinfo().setrequired(true);
		setViewEditLinkField(item.item_id);
		setEditHtmlPage("exampleitem.htm");
		setOutputProblems(true);
		setDeleteAvailable(true);
		setDownloadAvailable(true);
		setSignOn(true);
	}

	/** As the session's primary handler it is also sent the login command: that opens the list. */
	public int handleHttp(String cmd, String[] pnames, String[][] pvals) throws RemoteException {
		return super.handleHttp(cmd.equalsIgnoreCase("LOGIN") ? viewCommand : cmd, pnames, pvals);
	}
}
