/*
 * Describes example_item on connection pg to the drill-down grid: four table columns plus
 * sum_quantity, item_id as primary key, and quantity as the aggregated column.
 */
package com.galnozo.fpjava.example;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.DrillableDataProviderEntity;
import com.galnozo.fpjava.al.fdate;
import com.galnozo.fpjava.al.field;
import com.galnozo.fpjava.al.fnumber;
import com.galnozo.fpjava.al.fstring;
import com.galnozo.fpjava.fpdateformat;

/** example_item as the drill-down grid's data provider: its columns plus the sum of quantity. */
public class ExampleGridData extends DrillableDataProviderEntity {

	public ExampleGridData(ALsession sess) {
		super(sess, "example_item", "pg");
		field item_id = new fnumber(10,0,"item_id","Item Id");
		field[] tmp = { item_id, new fstring(30,"item_name","Item Name"),
				new fnumber(12,2,"quantity","Quantity"),
				new fdate(fpdateformat.FORMAT_YYMD,"due_date","Due Date"),
				new fnumber(12,2,"sum_quantity","Total Quantity") };
		setFields(tmp);
		// The key is the same item_id object placed in the field list, so key and column share one
		// instance.
		setPrimaryKey(new field[] {item_id});
		setAggregates(new String[] {"quantity"}, new int[] {0});
	}
}
