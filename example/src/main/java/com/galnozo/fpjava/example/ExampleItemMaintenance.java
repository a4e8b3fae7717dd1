package com.galnozo.fpjava.example;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.SqlTableMaintenanceHandler;

/** The example's table-maintenance page over example_item (connection type pg, command prefix item). */
public class ExampleItemMaintenance extends SqlTableMaintenanceHandler {

	public ExampleItemMaintenance(ALsession sess) throws Exception {
		super(sess, "pg", "item");
		setDataEntity(new ExampleItem(sess));
		setSignOn(true);
	}
}
