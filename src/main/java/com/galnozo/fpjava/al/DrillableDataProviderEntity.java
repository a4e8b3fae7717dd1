/*
 * Builds grouped, aggregated SQL queries over an entity's table and turns each result row into a
 * drill-down node. getInitialNode and drill borrow a connection from the session, prepare where
 * and group-by arrays, and pass them to groupBySelectNode. That method runs groupBySelect and
 * walks the result rows to fill a DrillResult. groupBySelect assembles the statement in a fixed
 * order: select list, where, group by, optional order by, limit and terminator. setAggregates must
 * be called before any query, because both the select list and node building index
 * aggregateColumns and aggregateTypes in parallel.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

import java.sql.Connection;

public class DrillableDataProviderEntity extends Entity implements
		GridDataProvider {

	/**
	 * Parallel to aggregateTypes: entry i of the types array says which function wraps column i.
	 */
	protected String[] aggregateColumns;
	/**
	 * Codes 0 to 6, matching the list in setGroupedSelectFields.
	 */
	protected int[] aggregateTypes;
	/**
	 * When null, initConnection reads it from the user option and stores it here, so later calls
	 * reuse that value.
	 */
	protected String connectionType;

	public DrillableDataProviderEntity(ALsession sess, String tablenm) {
		super(sess, tablenm);
	}

	public DrillableDataProviderEntity(ALsession sess, String tablenm, String connType) {
		this(sess, tablenm);
		this.connectionType = connType;
	}

	/**
	 * Both arrays are kept by reference, so a caller that changes them afterwards changes the next
	 * query.
	 */
	public void setAggregates(String[] aggregateColumns, int[] aggregateTypes) {
		this.aggregateColumns = aggregateColumns;
		this.aggregateTypes = aggregateTypes;
	}

	/**
	 * Returns whatever sqlQuery returns; groupBySelectNode uses it as the row count to size its
	 * node array.
	 */
	public int groupBySelect(Connection con, String[] groupByColumns,
			String[] whereFieldNames, String[] whereFieldValues,
			String[] whereFieldOperators, String[] orderBy) throws fpException {

		StringBuffer sb = new StringBuffer();

		// The wheres are set and the grouped select list is written into selectFields before
		// buildSelect, which is what reads them.
		setSelectWheres(whereFieldNames, whereFieldValues, whereFieldOperators);
		setGroupedSelectFields(groupByColumns);

		sb.append(buildSelect());

		// The where text is added only when there are where fields or a default where clause.
		if (selectWhereFieldNames != null && selectWhereFieldNames.length > 0
				|| (defaultWhereClause != null && defaultWhereClause.length() > 0))
			sb.append(buildWhere(whereFieldNames, whereFieldValues,
					whereFieldOperators));
		encLikeFields = null;
		encLikeVals = null;

		sb.append(buildGroupBy(groupByColumns));

		// When the database does not sort, the columns are only stored and the order-by flag is
		// raised. A null orderBy keeps the previous columns but still raises the flag.
		if (isUseDatabaseToOrderBy()) {
			if (orderBy != null) {

				sb.append(" order by ");
				for (int i = 0; i < orderBy.length; i++) {
					if (i != 0)
						sb.append(",");
					sb.append(orderBy[i]);
				}
				sb.append(" ");
			}
		} else {
			if (orderBy != null)
				this.orderByColumns = orderBy;
			setOrderByChanged(true);
		}
		sb.append(buildLimit());
		sb.append(getSemi());
		return sqlQuery(con, sb.toString(), encLikeFields, encLikeVals);
	}

	/**
	 * For example, group-by {region} with aggregates {amount} and types {0} gives
	 * "region,sum(amount) as sum_amount".
	 */
	private void setGroupedSelectFields(String[] groupByColumns) {
		StringBuffer sb = new StringBuffer();

		if (groupByColumns != null) {
			for (int i = 0; i < groupByColumns.length; i++) {
				if (i > 0)
					sb.append(",");

				sb.append(groupByColumns[i]);
			}
		}

		for (int i = 0; i < aggregateColumns.length; i++) {
			// The separator test uses the buffer length, so the first aggregate has no leading
			// comma when there are no group-by columns.
			if (sb.length() > 0)
				sb.append(",");
			// 0=sum, 1=count, 2=avg, 3=first, 4=last, 5=max, 6=min
			switch (aggregateTypes[i]) {

			case 0: {
				sb.append("sum(").append(aggregateColumns[i]).append(
						") as sum_").append(aggregateColumns[i]);
				break;
			}
			case 1: {
				sb.append("count(").append(aggregateColumns[i]).append(
						") as count_").append(aggregateColumns[i]);
				break;
			}
			case 2: {
				sb.append("avg(").append(aggregateColumns[i]).append(
						") as avg_").append(aggregateColumns[i]);
				break;
			}
			case 3: {
				sb.append("first(").append(aggregateColumns[i]).append(
						") as first_").append(aggregateColumns[i]);
				break;
			}
			case 4: {
				sb.append("last(").append(aggregateColumns[i]).append(
						") as last_").append(aggregateColumns[i]);
				break;
			}
			case 5: {
				sb.append("max(").append(aggregateColumns[i]).append(
						") as max_").append(aggregateColumns[i]);
				break;
			}
			case 6: {
				sb.append("min(").append(aggregateColumns[i]).append(
						") as min_").append(aggregateColumns[i]);
				break;
			}

			}

		}
		this.selectFields = sb.toString();
	}

	/**
	 * Returns an empty string for null or empty input, so the caller can append the result
	 * unconditionally; {a,b} gives " group by a,b ".
	 */
	protected String buildGroupBy(String[] groupByFields) {
		StringBuffer sb = new StringBuffer();
		if (groupByFields == null || groupByFields.length <= 0)
			return sb.toString();

		sb.append(" group by ");

		for (int i = 0; i < groupByFields.length; i++) {
			if (i == 0)
				sb.append(groupByFields[i]);
			else
				sb.append(",").append(groupByFields[i]);
		}
		sb.append(" ");
		return sb.toString();
	}

	// GridDataProvider implementation.

	@Override
	public String[] getAggregateColumns() {
		return aggregateColumns;
	}

	@Override
	public int[] getAggregateTypes() {
		return aggregateTypes;
	}

	@Override
	public String[] getColumns() {
		return null;
	}

	/**
	 * The root query passes null group-by columns, so the aggregates cover every row that passes
	 * the filter, and the node gets parent address "0" and level 1.
	 */
	@Override
	public DrillResult getInitialNode(String[] whereFieldNames,
			String[] whereFieldValues, String[] whereFieldOperators,
			String[] orderBy) throws fpException {
		Connection con = null;
		try {
			con = initConnection();
			return groupBySelectNode(null, con, null, whereFieldNames,
					whereFieldValues, whereFieldOperators, orderBy);
		} finally {
			if (con != null) {
				session.releaseDBconnection(con);
				con = null;
			}
		}
	}

	@Override
	public DrillResult drill(DrillNode parentNode,
			String groupByFieldToMoveToWhere, String whereValue,
			String[] newGroupByFields, String[] orderBy) throws fpException {
		// Add the groupByFieldToMoveToWhere to the where clause.

		String[] whereFieldNames = new String[parentNode.getWhereFields().length + 1];
		// Each array has one slot more than the parent's where fields, for the field being drilled
		// on.
		String[] whereFieldValues = new String[parentNode.getWhereFields().length + 1];
		String[] whereFieldOperators = new String[parentNode.getWhereFields().length + 1];

		for (int i = 0; i < (parentNode.getWhereFields().length); i++) {
			whereFieldNames[i] = parentNode.getWhereFields()[i];
			whereFieldValues[i] = parentNode.getWhereValues()[i];
			whereFieldOperators[i] = parentNode.getWhereOperators()[i];
		}

		whereFieldNames[whereFieldNames.length - 1] = groupByFieldToMoveToWhere;
		whereFieldValues[whereFieldNames.length - 1] = whereValue;
		// The drilled field is always matched with equality against the chosen value.
		whereFieldOperators[whereFieldNames.length - 1] = " = ";

		// remove groupbyfieldstowhere from parent groupby field.
		String[] groupByFields = new String[Math.max(
				parentNode.getGroupByFields().length - 1, 0)
				+ newGroupByFields.length];
		// Example: parent group-by {region, year}, moving region, new fields {month}. The array
		// size is max(2-1,0)+1 = 2, and it becomes {year, month}. A root node's group-by fields
		// are empty, so max keeps the size at the new-field count.
		int n = 0;
		for (int j = 0; j < parentNode.getGroupByFields().length; j++) {
			if (!parentNode.getGroupByFields()[j]
					.equals(groupByFieldToMoveToWhere)) {
				groupByFields[n] = parentNode.getGroupByFields()[j];
				n++;
			}
		}
		// Now add the new field specified.
		for (int k = 0; k < newGroupByFields.length; k++) {
			// n is the count of parent fields kept, so the new fields start right after them.
			groupByFields[n + k] = newGroupByFields[k];
		}
		Connection con = null;
		try {
			con = initConnection();
			return groupBySelectNode(parentNode, con, groupByFields,
					whereFieldNames, whereFieldValues, whereFieldOperators,
					orderBy);
		} finally {
			// The connection goes back to the session even when the query throws.
			if (con != null) {
				session.releaseDBconnection(con);
				con = null;
			}
		}
	}

	private DrillResult groupBySelectNode(DrillNode parentNode, Connection con,
			String[] groupByColumns, String[] whereFieldNames,
			String[] whereFieldValues, String[] whereFieldOperators,
			String[] orderBy) throws fpException {
		// Root nodes take "0" as the address prefix and 0 as the parent level.
		String parentAddress = "0";
		int parentLevel = 0;

		if (parentNode != null) {
			parentAddress = parentNode.getAddress();
			parentLevel = parentNode.getLevel();
		}
		int rows = groupBySelect(con, groupByColumns, whereFieldNames,
				whereFieldValues, whereFieldOperators, orderBy);
		DrillResult result = new DrillResult();

		result.setColumnNames(groupByColumns);
		DrillNode[] nodes = new DrillNode[0];
		if (rows > 0) {
			nodes = new DrillNode[rows];

			// Rewinds the cursor so that every row from groupBySelect is visited.
			this.beforeFirst();
			while (next()) {
				DrillNode dn = new DrillNode();
				// The address chains the parent's address with this row's position; parent "0-2"
				// and position 3 give "0-2-3".
				dn.setAddress(parentAddress + "-" + this.getCurrentPosition());

				// Every node of one result shares the same where arrays, which drill later copies
				// rather than changes.
				dn.setWhereFields(whereFieldNames);
				dn.setWhereValues(whereFieldValues);
				dn.setWhereOperators(whereFieldOperators);
				dn.setAggregateFields(this.aggregateColumns);
				dn.setAggregateOperations(this.aggregateTypes);
				dn.setParent(parentNode);
				dn.setRow(this.getCurrentPosition());
				dn.setLevel(parentLevel + 1);

				if (groupByColumns != null) {
					String[] groupByValues = new String[groupByColumns.length];
					String[] groupByDisplayValues = new String[groupByColumns.length];
					for (int i = 0; i < groupByColumns.length; i++) {
						groupByValues[i] = this.getField(groupByColumns[i])
								.chop();
						groupByDisplayValues[i] = this
								.getField(groupByColumns[i]).format();
					}
					dn.setGroupByValues(groupByValues);
					dn.setGroupByFields(groupByColumns);
					dn.setGroupByDisplayValues(groupByDisplayValues);
				} else {
					dn.setGroupByValues(new String[0]);
					dn.setGroupByFields(new String[0]);
					dn.setGroupByDisplayValues(new String[0]);
				}

				String[] aggregateValues = new String[aggregateColumns.length];
				for (int i = 0; i < aggregateColumns.length; i++) {
					// This alias matches the one built in setGroupedSelectFields, for example
					// count_id for column id with type 1.
					String aggFieldName = getAggregateFieldName(
							aggregateColumns[i], aggregateTypes[i]);
					aggregateValues[i] = this.getField(aggFieldName).toString();
				}

				dn.setAggregateValues(aggregateValues);
				// The cursor position doubles as the array index, so positions must fall inside
				// the row count.
				nodes[this.getCurrentPosition()] = dn;
			}
		}
		result.setDrillNodes(nodes);

		// Attaching the result to the parent links the new child level into the existing tree.
		if (parentNode != null)
			parentNode.setResult(result);

		if (groupByColumns != null) {
			// Get the descriptions of the fields.
			String[] groupByDescriptions = new String[groupByColumns.length];
			// Descriptions are read from field metadata after the row loop, one per group-by
			// column.
			for (int d = 0; d < groupByDescriptions.length; d++) {
				groupByDescriptions[d] = this.getField(groupByColumns[d])
						.getdescription();
			}
			result.setColumnDescriptions(groupByDescriptions);
		} else {
			result.setColumnDescriptions(new String[0]);
		}
		return result;
	}

	/**
	 * Mirrors the aliases of setGroupedSelectFields; a code outside 0 to 6 leaves the prefix empty
	 * and returns the bare field name.
	 */
	private String getAggregateFieldName(String fieldName, int aggregateType) {
		String prefix = "";
		switch (aggregateType) {
		case 2:
			prefix = "avg_";
			break;
		case 1:
			prefix = "count_";
			break;
		case 3:
			prefix = "first_";
			break;
		case 4:
			prefix = "last_";
			break;
		case 5:
			prefix = "max_";
			break;
		case 6:
			prefix = "min_";
			break;
		case 0:
			prefix = "sum_";
			break;
		}
		return prefix + fieldName;
	}

	/**
	 * Any failure is passed to the session's error reporting and null is returned, which the
	 * callers' finally blocks allow for before releasing.
	 */
	private Connection initConnection() {
		try {

			if (connectionType == null)
				connectionType = session.getUserOpt("ONLINE",
						"defaultConnectionType");

			return session.getDBconnection(connectionType);
		} catch (Throwable t) {
			session.reportException(t, "Error getting DB connection");
		}
		return null;
	}
}
