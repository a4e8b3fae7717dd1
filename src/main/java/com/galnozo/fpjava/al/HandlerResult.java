package com.galnozo.fpjava.al;

import com.galnozo.fpjava.ui.web.fpServletHandler;

import java.io.Serializable;
import java.util.Vector;

/**
 * The outcome of one dispatched command: the UI handler that ran it, its
 * return code (see httpReturnVals), the html vector and the no-cache flag.
 * It is returned over RMI, so the handler itself does not travel.
 */
public class HandlerResult implements Serializable {

	/**
	 * Transient, so after an RMI transfer getHandler returns null on the receiving side. Only the
	 * return code, html and flag survive.
	 */
	private transient fpServletHandler handler;
	private int returnValue;
	private Vector html;
	private boolean noCache;

	public HandlerResult(fpServletHandler handler, int returnValue, Vector html, boolean noCache) {
		this.handler = handler;
		this.returnValue = returnValue;
		// The Vector is kept as passed, not copied.
		this.html = html;
		this.noCache = noCache;
	}

	public fpServletHandler getHandler() {
		return handler;
	}

	public int getReturnValue() {
		return returnValue;
	}

	public Vector getHtml() {
		return html;
	}

	public boolean isNoCache() {
		return noCache;
	}
}
