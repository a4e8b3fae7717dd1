package com.galnozo.fpjava.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 *	The ConsolePanel shows the most recent lines printed to it, scrolling older
 *  lines up, and can mirror every line to a log file.
 *  <br> <br>
 *  Call clock to print the current date framed by dashed lines.
 */
public class ConsolePanel
	extends JPanel
{
	private int lines;
	private JLabel[] text;
	private int width;
	private int pixwidth;
	private PrintWriter log;
	
	/**
	 * Builds one JLabel row per line; lins must be at least 1, since println and getPreferredSize
	 * read the first and last rows. The width in pixels is wdth times the width of 'm', so 80
	 * characters at an 'm' of 7 pixels gives 560.
	 */
	public ConsolePanel(int lins, int wdth)
	{
		super();
		lines = lins;
		Font curfont = this.getFont();
		FontMetrics curfontmetrics = Toolkit.getDefaultToolkit().getFontMetrics(curfont);
		width = wdth;
		pixwidth = width * curfontmetrics.charWidth('m');
		setLayout(new GridLayout(lines, 1));
		text = new JLabel[lines];
		for(int i=0;i<lines;i++) {
			// Each row starts as a single space rather than an empty string, so the label keeps
			// its text height before anything is printed.
			text[i] = new JLabel(" ");
			add(text[i]);
		}
	}
	/**
	 * Failure to open the log ends the whole program with status 1. The file is overwritten, not
	 * appended to.
	 */
	public void createLog(String fname)
	{
		try {
		  log = new PrintWriter( new FileOutputStream(fname) );
		} catch(IOException e) {
			System.err.println("Error Creating Log File [" + fname + "]");
			e.printStackTrace();
			System.exit(1);
		}
	}
	/**
	 * Rows are set one by one because the labels keep their own foreground rather than following
	 * the panel's.
	 */
	public void setForeground( Color col)
	{
		super.setForeground( col );
		for(int i=0;i<lines;i++) {
			text[i].setForeground( col );
		}
	}
	/**
	 * The dashed frame is exactly width characters, matching the panel's preferred width.
	 */
	public void clock()
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<width;i++) sb.append("-");
		println(sb.toString());
		println(new java.util.Date().toString());
		println(sb.toString());
	}
	public void println(String ln)
	{
		// Shifts every row up by one, discarding the top row, so the newest line always lands in
		// the last row.
		for(int i=1;i<lines;i++) {
			String oldText = text[i].getText();
			text[i-1].setText(oldText);
		}
		text[lines-1].setText(" " + ln);
		if (log !=null) {	// Write to log file
			log.println(ln);
			// Flushes after every line so the log is complete even if the program exits abruptly.
			log.flush();
		}
	}
	/**
	 * Height covers all lines; width fits the configured number of characters.
	 */
	public Dimension getPreferredSize() {
		Dimension retval = new Dimension();
		retval.height = text[0].getPreferredSize().height * text.length;
		retval.width =pixwidth;
		return retval;
	}


}
