//****//AUTO-PACKAGE
package com.galnozo.fpjava.example;

//****//AUTO-IMPORTS
import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.field;
import com.galnozo.fpjava.al.fnumber;
import com.galnozo.fpjava.al.fstring;
import com.galnozo.fpjava.al.fdate;
import com.galnozo.fpjava.fpdateformat;

//****//AUTO-SIGNATURE
public class ExampleItem extends com.galnozo.fpjava.al.Entity {

//****//AUTO-FIELD-DEFINITIONS
public field item_id;		//primaryfields KEY
public field item_name;
public field quantity;
public field due_date;

//****//AUTO-CONSTRUCTOR
public ExampleItem(ALsession sess) {
	// The field objects are assigned only after this call returns, so they are still null while
	// the superclass constructor runs.
	super(sess,"example_item");

	item_id = new fnumber(10,0,"item_id","Item Id");
	item_name = new fstring(30,"item_name","Item Name");
	quantity = new fnumber(12,2,"quantity","Quantity");
	due_date = new fdate(fpdateformat.FORMAT_YYMD,"due_date","Due Date");

	// This runs after the fields exist and before setFields, so option code can adjust them before
	// they are registered; here it is empty.
	setCustomOptions();

	field tmp[] = { item_id, item_name, quantity, due_date };
	field[] pkey = {item_id};

	setFields(tmp);
	// The key is the same item_id object as in the field list.
	setPrimaryKey(pkey);


//****//AUTO-CONSTRUCTOR-END
}


//****//AUTO-SET-OPTIONS-SIGNATURE
public void setCustomOptions() {

//****//AUTO-SET-OPTIONS-KEY-SETTINGS


//****//AUTO-END-SET-OPTIONS
}


//****//AUTO-END-CODE
}
