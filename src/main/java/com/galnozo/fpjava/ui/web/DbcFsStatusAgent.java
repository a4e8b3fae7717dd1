/*
 * Satisfies the status-agent interface with methods that produce no output and change no state, so
 * registering it adds nothing to status pages or logged properties.
 */
package com.galnozo.fpjava.ui.web;

import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is not yet implemented; all methods are empty.
 */
public class DbcFsStatusAgent implements InteractiveServletHandlerStatusAgent {

	public void processRequest(HttpServletRequest req, HttpServletResponse res) {
	}

	public void setUrls(String url, String staticUrl) {
	}

	public void setUIservlet(UIservlet uiServletInstance) {
	}

	/**
	 * Writes nothing to out, so the shared status page gets no section from this agent.
	 */
	public void status(PrintWriter out) {
	}

	public void logStatus(Properties prop) {
	}
	
	public static void main(String[] args) {
		
	}
}
