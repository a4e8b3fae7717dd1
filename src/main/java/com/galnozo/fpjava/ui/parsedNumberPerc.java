package com.galnozo.fpjava.ui;

/**
 * A width or height given to RenderableCell: the number, and whether it was
 * followed by a percent sign.
 */
class parsedNumberPerc {
	/**
	 * An int holds whole numbers only, so fractional sizes cannot be represented.
	 */
	int value;
	boolean percent;
}
