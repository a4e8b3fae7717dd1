/*
 * A chainable HTML filter stage that takes either a line vector or one string.
 */
package com.galnozo.fpjava.ui.web;

import java.util.Vector;

public interface htmlFilter {
    public Vector filter(Vector inp);
    public String filter(String inp);
    public void addFilter(htmlFilter stage);
}
