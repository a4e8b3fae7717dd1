package com.galnozo.fpjava.al;

/**  Sql_fa
 */
public class sql_fa {

	/** fieldlist: all fields
	 */
	public fieldlist fldlst;

	/** primarykey: #/999
	 */
	public int primarykey = 999;

	/** editlinkfield: #/999
	 */
	public int editlinkfield = 999;

	/** view columns
	 */
	public int[] viewcolumns;

	/** search browse listbox columns
	 */
	public int[] searchcolumns;

	}
