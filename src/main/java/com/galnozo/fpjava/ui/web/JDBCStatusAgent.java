package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.al.ALsession;

import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reports the JDBC connection pools on the status page: one summary row per
 * pool, with a link to the pool's details (parameter pool, stack=yes adds the
 * stack trace of each connection in use). Started by JdbcConnectionPool.
 */
public class JDBCStatusAgent implements InteractiveServletHandlerStatusAgent {

	private String url;

	private UIservlet owner;

	public void status(PrintWriter out) {
		out.println("<strong>JDBC Connection Pools</strong>");
		UIservletStatusTable table = new UIservletStatusTable(out);
		table.addHeader("Connection Type");
		table.addHeader("Time-out");
		table.addHeader("Connections");
		table.addHeader("Available");
		table.addHeader("In Use");
		table.addHeader("");
		try {
			// url is the base for each pool's details link and stays null until setUrls is called.
			// If the pool lookup throws, the trace is printed and the table is still written
			// below.
			ALsession.getJdbcConnectionPool().status(table, url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		table.output();
	}

	public void logStatus(Properties prop) {
	}

	public void processRequest(HttpServletRequest req, HttpServletResponse res) {
		try {
			PrintWriter pw = owner.getStatusHeader(req, res);
			// A missing stack parameter counts as no, because "yes".equalsIgnoreCase(null) is
			// false.
			ALsession.getJdbcConnectionPool().statusDetails(pw, req.getParameter("pool"), "yes".equalsIgnoreCase(req.getParameter("stack")));
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.printStackTrace(System.out);
		}
	}

	public void setUIservlet(UIservlet uiServletInstance) {
		owner = uiServletInstance;
	}

	public void setUrls(String url, String staticUrl) {
		this.url = url;
	}
}
