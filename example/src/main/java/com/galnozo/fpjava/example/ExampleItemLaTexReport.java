/*
 * Reads every example_item row, ordered by item_id, on connection pg and releases the connection.
 * It then writes the rows into a \itemrows macro, one table row per item, with cells joined by &
 * and each row ended by \\.
 */
package com.galnozo.fpjava.example;

import java.io.File;
import java.io.PrintWriter;
import java.sql.Connection;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.LaTexReportWriter;
import com.galnozo.fpjava.fpException;

/** The example's LaTeX report: the rows of example_item as \itemrows, around example/reports/itemlist.tex. */
public class ExampleItemLaTexReport extends LaTexReportWriter {

	public ExampleItemLaTexReport(ALsession sess) throws fpException {
		super(sess, new File("example/reports/itemlist").getAbsolutePath());
	}

	public void buildData(PrintWriter pw) throws fpException {
		ExampleItem item = new ExampleItem(session);
		Connection con = session.getDBconnection("pg");
		try {
			item.setOrderByColumns(new String[] { "item_id" });
			item.selectAll(con);
		} finally {
			session.releaseDBconnection(con);
		}
		pw.println("\\newcommand{\\itemrows}{%");
		item.beforeFirst();
		while (item.next()) {
			pw.println(tex(item.item_id) + " & " + tex(item.item_name) + " & "
					+ tex(item.quantity) + " & " + tex(item.due_date) + " \\\\");
		}
		pw.println("}");
	}

	private static String tex(com.galnozo.fpjava.al.field f) {
		// Trims the formatted value and puts a backslash before each of & % $ # _ { }. For
		// example, A_1 becomes A\_1.
		return f.format().trim().replaceAll("[&%$#_{}]", "\\\\$0");
	}
}
