package com.galnozo.fpjava.al;

import com.galnozo.fpjava.WorkName;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.util.DirectorySweeper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
----------------------------------------------------------------------
Class: LaTexReportWriter
----------------------------------------------------------------------
This class is an abstract base class representing an object that can create
a LaTex document.
*/
public abstract class LaTexReportWriter {

	protected ALsession session;
	private static String LaTexDIR = "LaTexCache";
	private static long SWEEPFREQ = 300L;
	private static long SWEEPAGE = 300L;
	private static DirectorySweeper sweeper = null;
	private String templateFileName;

	/**
	Constructor
	*/
	public LaTexReportWriter(ALsession session,String templateFileName)
	throws fpException {

		this.session = session;
		// The sweeper is static, so only the first writer constructed creates the cache directory
		// and starts it. Every later writer shares that one sweeper.
		if (sweeper == null) {
			File f = new File(LaTexDIR);
			f.mkdirs();
			sweeper = new DirectorySweeper(LaTexDIR,SWEEPFREQ,SWEEPAGE);
			sweeper.start();
		}

		this.templateFileName = templateFileName;
	}

	/**
	This function will run the report. It writes the LaTex source for the
	report, including the data and the template, into the cache directory.
	@returns the File object for the pdf report of the same base name.
	*/
	public File runReport() throws fpException {

		try	{

			// A new work name per run is the base of both the .tex and the .pdf file.
			String fileTag = WorkName.getWorkName(10);
			String templateFile = LaTexDIR + File.separator + fileTag + ".tex";
			FileOutputStream fos = new FileOutputStream(templateFile);
			PrintWriter pw = new PrintWriter(fos);

			buildData(pw);

			// The data is written before the include line, so whatever buildData emits comes ahead
			// of the template text.
			pw.println("\\include{" + templateFileName + "}");
			pw.flush();
			pw.close();

			// Only the .tex file is written here. The returned .pdf path has the same base name
			// but is not created by this method.
			return new File(LaTexDIR + File.separator + fileTag + ".pdf");
		}
		catch (IOException ioe) {
			session.reportException(ioe);
			throw new fpException(this,"runreport",ioe.toString());
		}

	}

	/**
	This function is responsible for creating the data file for the report.
	*/
	public abstract void buildData(PrintWriter pw) throws fpException;

}
