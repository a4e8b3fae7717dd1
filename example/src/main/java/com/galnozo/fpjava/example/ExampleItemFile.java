package com.galnozo.fpjava.example;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.DBCfileparent;
import com.galnozo.fpjava.al.FileContext;
import com.galnozo.fpjava.al.fdate;
import com.galnozo.fpjava.al.field;
import com.galnozo.fpjava.al.fieldlist;
import com.galnozo.fpjava.al.fnumber;
import com.galnozo.fpjava.al.fstring;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpdateformat;

/**
 * The example's DB/C file: the fields of example_item in the data file exitem.txt, keyed by
 * item_id (exitem.isi) and by item_name (exitem2.isi), with AIM reads on item_name (exitem.aim).
 * Its files are on the FS connection "default" of the fs config.
 */
public class ExampleItemFile extends DBCfileparent {

	public field item_id = new fnumber(10, 0, "item_id", "Item Id");
	public field item_name = new fstring(30, "item_name", "Item Name");
	/**
	 * quantity is 8,2 here, narrower than the 12,2 field of ExampleItem over example_item.
	 */
	public field quantity = new fnumber(8, 2, "quantity", "Quantity");
	public field due_date = new fdate(fpdateformat.FORMAT_YYMD, "due_date", "Due Date");

	public ExampleItemFile(ALsession sess, FileContext cont) throws fpException {
		super(sess, cont);
		filecode = "exitem";
		fieldlist io = new fieldlist(new field[] { item_id, item_name, quantity, due_date });
		// The same field list serves as both the record layout and the I/O fields.
		setup(io, io, 0);
		// The first index also names the data file exitem.txt. The second index refers only to its
		// own index file.
		addifile(new fieldlist(new field[] { item_id }), name("exitem.isi"), name("exitem.txt"));
		addifile(new fieldlist(new field[] { item_name }), name("exitem2.isi"));
		addafile(name("exitem.aim"), name("exitem.txt"));
		// item_name is the only AIM key of exitem.aim.
		addAimKey(item_name, 'F');
	}

	/**
	 * File names are passed as a one-field list holding an fstring with the name.
	 */
	private static fieldlist name(String filename) {
		return new fieldlist(new field[] { new fstring(filename) });
	}
}
