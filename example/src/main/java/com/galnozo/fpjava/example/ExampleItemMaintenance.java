package com.galnozo.fpjava.example;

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
}
