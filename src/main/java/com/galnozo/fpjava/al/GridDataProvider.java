package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

/**
 * Source of the grouped, aggregated rows shown by a DrillableGridHandler. The initial node
 * gives the top level; drilling into a node moves one of its group-by columns into the where
 * clause and groups by the new columns.
 */
public interface GridDataProvider {

	public String[] getAggregateColumns();

	public int[] getAggregateTypes();

	public String[] getColumns();

	/**
	 * Builds the top level from the given filter and ordering. Drill then works from the nodes
	 * this returns and from nodes it returned before.
	 */
	public DrillResult getInitialNode(String[] whereFieldNames,
			String[] whereFieldValues, String[] whereFieldOperators,
			String[] orderBy) throws fpException;

	/**
	 * Returns the next level below parentNode and stores it as the parent's result.
	 */
	public DrillResult drill(DrillNode parentNode,
			String groupByFieldToMoveToWhere, String whereValue,
			String[] newGroupByFields, String[] orderBy) throws fpException;
}
