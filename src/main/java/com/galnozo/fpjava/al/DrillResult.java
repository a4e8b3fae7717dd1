package com.galnozo.fpjava.al;

/**
 * One level of a drillable grid: the nodes (rows) a GridDataProvider returned, with the
 * descriptions of their group-by columns. The nodes are readable through getNodes() and the
 * public field nodes, which are the same array.
 */
public class DrillResult {

	public DrillNode[] nodes;

	/**
	 * Group-by columns of this level, null for the initial result. The descriptions follow the
	 * same order and are an empty array when there are no columns.
	 */
	private String[] columnNames;
	private String[] columnDescriptions;

	public DrillResult() {
	}

	public DrillNode[] getNodes() {
		return nodes;
	}

	public void setDrillNodes(DrillNode[] nodes) {
		this.nodes = nodes;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public String[] getColumnDescriptions() {
		return columnDescriptions;
	}

	public void setColumnDescriptions(String[] columnDescriptions) {
		this.columnDescriptions = columnDescriptions;
	}
}
