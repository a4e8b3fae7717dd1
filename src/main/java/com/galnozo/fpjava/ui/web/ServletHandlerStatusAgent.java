package com.galnozo.fpjava.ui.web;

import java.io.PrintWriter;
import java.util.Properties;

/**
 * A part of the program that reports on the servlet's status page. Agents are
 * created by class name through fpServletHandler.initializeStatusAgent, with a
 * no-argument or an (Object) constructor.
 */
public interface ServletHandlerStatusAgent {

	/** writes this agent's part of the status page as html */
	public void status(PrintWriter out);

	/** adds this agent's figures to the properties written to the stat log */
	public void logStatus(Properties prop);
}
