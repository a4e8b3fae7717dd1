package com.galnozo.fpjava.example;

import java.io.IOException;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.Entity;
import com.galnozo.fpjava.al.TableLoader;
import com.galnozo.fpjava.al.field;
import com.galnozo.fpjava.al.fieldlist;

/**
 * The example's table loader: a CSV file with lines item_id,item_name,quantity,due_date goes into
 * example_item; a new item_id is inserted, a known one has its other columns updated.
 */
public class ExampleItemLoader extends TableLoader {

	private ExampleItem item;
	/**
	 * csv receives each parsed line. item is the entity whose table gets the inserts and updates.
	 */
	private ExampleItem csv;

	public ExampleItemLoader(ALsession sess, String importFile) throws IOException {
		super(importFile, "pg");
		item = new ExampleItem(sess);
		csv = new ExampleItem(sess);
	}

	protected Entity getEntity() {
		return item;
	}

	protected fieldlist getCsvLayoutFields() {
		return csv.getFields();
	}

	protected fieldlist getKeyFields() {
		// item_id alone decides between insert for a new id and update for a known one.
		return new fieldlist(new field[] { csv.item_id });
	}

	protected fieldlist getInsertFields() {
		return csv.getFields();
	}

	protected fieldlist getUpdateFields() {
		// item_id is left out, so an update never changes a row's key.
		return new fieldlist(new field[] { csv.item_name, csv.quantity, csv.due_date });
	}
}
