/*
 * Builds a two-step drill-down over ExampleGridData. The create request's due_date becomes the
 * only initial filter. Level-1 nodes regroup by item_name. Level-2 nodes move their item_name into
 * the where clause and regroup by item_id, and their children are leaves.
 */
package com.galnozo.fpjava.example;

import java.rmi.RemoteException;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.DrillNode;
import com.galnozo.fpjava.al.DrillableGridHandler;
import com.galnozo.fpjava.fpException;

/**
 * The example's drill-down grid (prefix grid) over the items due on one day:
 * grid.create&due_date=yyyymmdd, then the total drills to item names, a name to its items.
 */
public class ExampleGrid extends DrillableGridHandler {

	public ExampleGrid(ALsession sess) throws RemoteException {
		super(sess, "grid", "pg", "Example Items Due");
		setGridDataProvider(new ExampleGridData(sess));
		setSignOn(true);
		setAnonymous(true);
	}

	protected void setInitialWhereFields(String[] sqlNames, String[][] values) throws fpException {
		String due = getParmVal("due_date", sqlNames, values);
		// A request without due_date fails here with fpException, so no grid is built.
		if (due == null)
			throw new fpException(this, "setInitialWhereFields", "due_date required");
		initialWhereNames = new String[] {"due_date"};
		initialWhereValues = new String[] {due};
		initialWhereOperators = new String[] {" = "};
	}

	protected String getColumnToMoveToWhere(DrillNode parentNode) {
		return parentNode.getLevel() == 1 ? "due_date" : "item_name";
	}

	protected String getColumnToMoveToWhereValue(DrillNode parentNode) {
		// For a level-1 parent this is the initial due_date. Deeper, it is the first group-by
		// display value of the node clicked, such as one item name.
		return parentNode.getLevel() == 1 ? initialWhereValues[0] : parentNode.getGroupByDisplayValues()[0];
	}

	protected String[] getNewGroupByColumns(DrillNode parentNode) {
		return parentNode.getLevel() == 1 ? new String[] {"item_name"} : new String[] {"item_id"};
	}

	protected String[] getOrderBy(DrillNode parentNode) {
		return null;
	}

	protected boolean isNextLevelLeaf(DrillNode parentNode) {
		// Level 1 gives false, so its children drill once more; level 2 and deeper give true.
		return parentNode.getLevel() > 1;
	}
}
