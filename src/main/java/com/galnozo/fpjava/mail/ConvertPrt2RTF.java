package com.galnozo.fpjava.mail;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * 
 * This class converts a text file into an RTF file
 */
public class ConvertPrt2RTF {

	private static InputStream in;
	private static BufferedWriter out;
	private static String instring;
	private static String outstring;
	/**
	 * ASCII form feed; in the input it marks a page break.
	 */
	private static final char FORM_FEED = 12;
	private static int top_margin = 360;
	private static int left_margin = 360;
	private static int right_margin = 360;
	private static int bottom_margin = 360;
	private static int pagewidth = 0;
	private static String landscape = "";
	private static int fontsize = 0;
	/**
	 * Reused by every readLine call, which clears it first.
	 */
	private static StringBuffer lineBuffer = new StringBuffer();

	/**
	 * 
	 * Main method
	 */
	public static void main (String[] args ) {

		if (args.length != 2) {
			System.out.println("usage:java com.galnozo.util.convertPrt2RTF infile.ext outfile.ext");
			System.exit(1);
		}

		try {
			in = new FileInputStream(args[0]);
			out = new BufferedWriter( new OutputStreamWriter(new FileOutputStream( args[1] ), "ISO-8859-1"));
			Vector invector = new Vector();
			Vector outvector = new Vector();

			// Escape braces and track the widest line
			while ( (instring = readLine()) != null ) {
				invector.addElement(escapeBraces(instring));
				int pw = instring.length();
				// Width is measured before escaping, so added backslashes do not count toward the
				// page width.
				if (pw > pagewidth) pagewidth = pw;
			}
			in.close();
			// Eliminate extra blank lines at the end
			int vpointer = invector.size() - 1;
			// Stops at index 0, so the first line is kept even when it is blank.
			while (vpointer > 0 ) {
				instring = (String) invector.elementAt(vpointer);
				instring = instring.trim();
				if (instring.length() >= 1 ) break;
				invector.removeElementAt(vpointer);
				vpointer = invector.size() - 1;
			}

			// Must run after pagewidth is final, because it chooses the font size and orientation
			// from it.
			setFontAndOrientation();
			outvector.addElement
    ("{\\rtf1\\ansi\\ansicpg1252\\uc1\\margl"+left_margin+"\\margr"+right_margin
    +"\\margt"+top_margin +"\\margb"+bottom_margin +landscape +
	"{\\fonttbl\\f0\\fmodern\\fcharset0\\fprq1");
			outvector.addElement
("{\\*\\panose 02070309020205020404}Courier New;}");
			outvector.addElement("\\fs"+fontsize);
			String line;
			Enumeration epage = invector.elements();
			next_line:
			while (epage.hasMoreElements() ) {
				line = (String) epage.nextElement();
				// Only the first form feed in a line is handled; readLine ends a line at a form
				// feed, so there is at most one, and it is last.
				int ffpos = line.indexOf(FORM_FEED);
				if (ffpos == -1) {
					outvector.addElement("\\par "+line);
					continue next_line;
				}
				int len = line.length();
				if (ffpos == 0) {
					outvector.addElement("\\page");
					if (len == 1) continue next_line;
					outvector.addElement("\\par "+line.substring(1));
					continue  next_line;
				}
				if (ffpos == len-1 ) {
					outvector.addElement("\\par "+line.substring(0,ffpos));
					outvector.addElement("\\page");
					continue next_line;
				}
				String substring1 = line.substring(0,ffpos);
				String substring2 = line.substring(ffpos+1);
				outvector.addElement("\\par "+substring1);
				// This page break keeps a trailing space, unlike the other two.
				outvector.addElement("\\page ");
				outvector.addElement("\\par "+substring2);
			}
			for (int i = 0; i < outvector.size(); i++) {
				outstring = (String) outvector.elementAt(i);
				out.write(outstring);
				out.newLine();
			}
			// Closes the group opened by the header line.
			out.write("}");
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
	public static String readLine () throws IOException {

		final char CARRIAGE_RETURN = '\r';
		final char LINE_FEED = '\n';
		char chr = 0;
		char previousChar = 0;
		int readValue;
		int  maxcptr = 0;
		int  chrptr = 0;
		lineBuffer.setLength(0);
		// Reads byte by byte, so each byte becomes one char with no charset decoding.
		while ((readValue = in.read()) != -1) {
			chr = (char) readValue;
			if (chr == FORM_FEED) {
				lineBuffer.append(chr);
				return lineBuffer.toString();
			}
			// A line ends only at CR followed by LF; a bare LF stays in the line.
			if (previousChar == CARRIAGE_RETURN && chr == LINE_FEED)
				return lineBuffer.toString();
    		previousChar = chr;
    		// A bare CR returns to column 0, so the next characters overprint the same line.
    		if (readValue == CARRIAGE_RETURN) {
    			chrptr = 0;  // Restore position on buffer
    			continue;
    		}
    		/*
    		  If at the end of the buffer, append to it
    		  otherwise, strip characters that overlay other characters
    		 */
    		if (chrptr == maxcptr ) {
    			lineBuffer.append(chr);
    			maxcptr++;
    		} else {
    			// Overprinted characters replace earlier ones, but a space never blanks out a
    			// printed character; for example "abc", CR, " X" leaves "aXc".
    			if (chr != ' ') lineBuffer.setCharAt(chrptr,chr);
    		}
    		chrptr++;
		}
    	// Null signals end of input only when nothing was buffered; a final line with no CR LF is
    	// still returned.
    	if (lineBuffer.length() == 0)
      		return null;
    	else if (previousChar == CARRIAGE_RETURN)
      		return lineBuffer.toString();
    	else
      		return lineBuffer.toString();
  	}
	private static String escapeBraces ( String input ) {

		StringBuffer result = new StringBuffer();
		// Each brace comes back as a single-character token, so it gets a backslash in front, for
		// example "a{b" becomes "a\{b".
		StringTokenizer braceLocator = new StringTokenizer(input, "{}\\", true);
		while (braceLocator.hasMoreTokens() ) {
			String token = braceLocator.nextToken();
			if (!token.endsWith("}") && !token.endsWith("{") && !token.endsWith("\\") ) {
				result.append(token);
				continue;
			}
			result.append(token.substring(0,token.length()-1));
			result.append("\\");
			result.append(token.substring(token.length()-1));
		}
		return result.toString();
	}
	private static void setFontAndOrientation() {

		landscape = "";
		fontsize = 24;
		// Up to 78 columns: portrait at 12pt (the RTF size is in half-points).
		if (pagewidth <= 78 ) {
			return;  // Default to Portrait
		}
		if (pagewidth < 90 ) {
			fontsize = 18;
			return;  // Defualt to portrait
		}
		if (pagewidth < 100) {
			// 15840 by 12240 twips is 11 by 8.5 inches, so the paper width and height are swapped
			// for landscape.
			landscape ="\\landscape\\paperw15840\\paperh12240";
			return;
		}
		if (pagewidth < 135) {
			// Must set orientation and font
			landscape ="\\landscape\\paperw15840\\paperh12240";
			fontsize = 18;
			return;
		}
		// 135 columns or more: landscape at 8pt.
		landscape ="\\landscape\\paperw15840\\paperh12240";
		fontsize = 16;
		return;
	}
}
