package com.galnozo.fpjava.al;

/**  printing control type identifiers
 */
public class printControlTypes {

	/** end-of-page break  */
		public static final int pageBreak = 0;
	/** printing defintion ended  */
		public static final int endDef = 1;
	/** printing output header  */
		public static final int headerInfo = 2;
	/** printing begin header  */
		public static final int beginHeader = 3;
	/** printing end header */
		public static final int endHeader = 4;

	}
