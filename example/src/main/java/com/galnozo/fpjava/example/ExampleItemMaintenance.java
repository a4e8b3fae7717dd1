package com.galnozo.fpjava.example;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.FOPQueryReportWriter;
import com.galnozo.fpjava.al.FOPReportWriter;
import com.galnozo.fpjava.al.SqlTableMaintenanceHandler;
import com.galnozo.fpjava.fpException;

/** The example's table-maintenance page over example_item (connection type pg, command prefix item). */
public class ExampleItemMaintenance extends SqlTableMaintenanceHandler {

	public ExampleItemMaintenance(ALsession sess) throws Exception {
		super(sess, "pg", "item");
		ExampleItem item = new ExampleItem(sess);
		setDataEntity(item);
		// The add and edit forms treat item_name as a required field.
		item.item_name.getfieldinfo().setrequired(true);
		setViewEditLinkField(item.item_id);
		setEditHtmlPage("exampleitem.htm");
		setOutputProblems(true);
		setDeleteAvailable(true);
		setDownloadAvailable(true);
		setSignOn(true);
	}

	/** The add form links to the session's default parameter store (Load / Save) and job store (Schedule). */
	protected void initAddForm(String[] pnams, String[][] pvals) throws fpException {
		// The base class builds addForm first, and only then can the stores be attached to it.
		super.initAddForm(pnams, pvals);
		addForm.setParameterStore(session.getDefaultParameterStore(), "item");
		addForm.setJobStore(session.getDefaultJobStore());
	}

	// ---- Reports: the commands item.queryreport, item.foreport, item.latexreport and item.loadcsv ----

	/** item.queryreport&format=pdf|csv|xls: every row of example_item through FOPQueryReportWriter. */
	public int queryreport(String[] pnames, String[][] pvals) throws Exception {
		// A missing format or any value other than csv or xls gives the PDF.
		String format = getParmVal("format", pnames, pvals);
		FOPQueryReportWriter writer = new FOPQueryReportWriter(session,
				"example/reports/items.fo", "pg", "select item_id, item_name, quantity, due_date from example_item order by item_id");
		File out;
		try {
			// These branches return inside the try, so cleanUp still runs after the CSV or XLS
			// file is made.
			if ("csv".equalsIgnoreCase(format)) {
				return sendFile(writer.generateCSV(), "text/csv", "items.csv");
			}
			if ("xls".equalsIgnoreCase(format)) {
				return sendFile(writer.generateXLS(), "application/vnd.ms-excel", "items.xls");
			}
			out = writer.runReport();
		} finally {
			writer.cleanUp();
		}
		return sendFile(out, "application/pdf", "items.pdf");
	}

	/**
	 * item.foreport&key=<item_id>: the item sheet of ExampleItemFOPReport, sent as fopCache/<tag>.pdf;
	 * item.foreport&tag=<tag> sends that file again from the cache while the sweeper keeps it.
	 */
	public int foreport(String[] pnames, String[][] pvals) throws Exception {
		String tag = getParmVal("tag", pnames, pvals);
		File pdf = null;
		if (tag != null) {
			// Only the last name part of tag is kept, so "../x" still means x.pdf inside the FOP
			// directory.
			pdf = new File(FOPReportWriter.getFOPDIR(), new File(tag).getName() + ".pdf");
		}
		// With no tag, or once the cached file is gone, the report is built again from key.
		if (pdf == null || !pdf.isFile()) {
			pdf = new ExampleItemFOPReport(session, getParmVal("key", pnames, pvals)).runReport();
		}
		return sendFile(pdf, "application/pdf", pdf.getName());
	}

	/** item.latexreport: the LaTeX source LaTexCache/<tag>.tex of ExampleItemLaTexReport (run pdflatex on it for the PDF). */
	public int latexreport(String[] pnames, String[][] pvals) throws Exception {
		File pdf = new ExampleItemLaTexReport(session).runReport();
		// Only a trailing ".pdf" is replaced: LaTexCache/r1.pdf becomes LaTexCache/r1.tex.
		File tex = new File(pdf.getPath().replaceAll("\\.pdf$", ".tex"));
		return sendFile(tex, "text/plain", tex.getName());
	}

	/** item.loadcsv&file=<CSV file on the server>: loads the file through ExampleItemLoader, then shows the table. */
	public int loadcsv(String[] pnames, String[][] pvals) throws Exception {
		ExampleItemLoader loader = new ExampleItemLoader(session, getParmVal("file", pnames, pvals));
		// The load runs on its own thread, but join makes this request wait, so the view shows the
		// loaded rows.
		loader.start();
		loader.join();
		return view(pnames, pvals);
	}

	private int sendFile(File f, String contentType, String fileName) throws Exception {
		setDataStream(new BufferedInputStream(new FileInputStream(f)));
		setContentType(contentType);
		// The file name goes into the header unquoted. The names passed here contain no spaces.
		setHttpHeaders(new String[] { "Content-Disposition" }, new String[] { "attachment; filename=" + fileName });
		return DATA_STREAM;
	}
}
