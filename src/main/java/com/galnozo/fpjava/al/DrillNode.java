/*
 * A plain holder with no logic of its own: each field is read or written only through its
 * accessors, and a GridDataProvider that drills into a node stores the level below it with
 * setResult, so the nodes of a DrillResult can each lead on to a further DrillResult.
 */
package com.galnozo.fpjava.al;

/**
 * One row of a drillable grid: its address ("0-row-row..."), level, the where clause and
 * group-by values that select it, its aggregate values, whether it is open, and the result of
 * drilling into it once that has been done.
 */
public class DrillNode {

	private String address;
	private int level;
	private int row;
	private boolean open;
	private DrillNode parent;
	/**
	 * Null until setResult is called, so getResult gives null for a node that has not yet been
	 * given the level below it.
	 */
	private DrillResult result;

	private String[] whereFields;
	private String[] whereValues;
	private String[] whereOperators;

	private String[] groupByFields;
	private String[] groupByValues;
	private String[] groupByDisplayValues;

	private String[] aggregateFields;
	private String[] aggregateValues;
	private int[] aggregateOperations;

	/**
	 * Leaves every array, the parent and the result null, level and row at 0, and the node closed.
	 */
	public DrillNode() {
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public void setParent(DrillNode parent) {
		this.parent = parent;
	}

	public DrillResult getResult() {
		return result;
	}

	/**
	 * Replaces any earlier result; the node keeps no reference to the old one.
	 */
	public void setResult(DrillResult result) {
		this.result = result;
	}

	public String[] getWhereFields() {
		return whereFields;
	}

	/**
	 * Stores the caller's array itself, not a copy, so later changes to that array show through
	 * getWhereFields; every other array setter here does the same.
	 */
	public void setWhereFields(String[] whereFields) {
		this.whereFields = whereFields;
	}

	public String[] getWhereValues() {
		return whereValues;
	}

	public void setWhereValues(String[] whereValues) {
		this.whereValues = whereValues;
	}

	public String[] getWhereOperators() {
		return whereOperators;
	}

	public void setWhereOperators(String[] whereOperators) {
		this.whereOperators = whereOperators;
	}

	public String[] getGroupByFields() {
		return groupByFields;
	}

	public void setGroupByFields(String[] groupByFields) {
		this.groupByFields = groupByFields;
	}

	public void setGroupByValues(String[] groupByValues) {
		this.groupByValues = groupByValues;
	}

	public String[] getGroupByDisplayValues() {
		return groupByDisplayValues;
	}

	public void setGroupByDisplayValues(String[] groupByDisplayValues) {
		this.groupByDisplayValues = groupByDisplayValues;
	}

	public String[] getAggregateFields() {
		return aggregateFields;
	}

	public void setAggregateFields(String[] aggregateFields) {
		this.aggregateFields = aggregateFields;
	}

	public String[] getAggregateValues() {
		return aggregateValues;
	}

	public void setAggregateValues(String[] aggregateValues) {
		this.aggregateValues = aggregateValues;
	}

	public void setAggregateOperations(int[] aggregateOperations) {
		this.aggregateOperations = aggregateOperations;
	}
}
