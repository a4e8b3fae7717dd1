/*
 * Common contract for components that render themselves as an HTML string.
 */
package com.galnozo.fpjava.ui;

public interface Renderable {

	public String toHtml();

}
