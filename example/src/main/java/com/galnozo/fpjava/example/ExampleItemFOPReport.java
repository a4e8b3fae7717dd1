package com.galnozo.fpjava.example;

import java.rmi.RemoteException;
import java.sql.Connection;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.FOPReportWriter;
import com.galnozo.fpjava.fpException;

/** The example's FO-template report: example/reports/item.fo filled with one item of example_item. */
public class ExampleItemFOPReport extends FOPReportWriter {

	private ExampleItem item;
	private String key;

	public ExampleItemFOPReport(ALsession sess, String key) throws fpException {
		super(sess, "example/reports/item.fo");
		this.key = key;
	}

	public void init() throws fpException, RemoteException {
		item = new ExampleItem(session);
		Connection con = session.getDBconnection("pg");
		try {
			// key is an item_id. The connection is released even when the read fails.
			item.read(con, key);
		} finally {
			session.releaseDBconnection(con);
		}
	}

	/** Each block's id names a field of the item. */
	public String getBlockText(String id) throws fpException {
		// Every block id in item.fo must be the name of an ExampleItem field, such as item_name or
		// due_date.
		return item.getFields().getfield(id).format();
	}

	/**
	 * Nothing to release: the connection was already returned at the end of init.
	 */
	public void cleanUp() {
	}
}
