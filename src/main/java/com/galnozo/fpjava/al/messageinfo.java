package com.galnozo.fpjava.al;

/** messageinfo
  *
  *	a dialog is nothing more than a
  *	validated, local format filled w/ strings.
  *	this class hides the details.
  */
public class messageinfo extends genericinfo {

	public static final int ACK   = 1;		// must be ack'ed
	public static final int BEEP  = 2;		// sound the warning beep
	public static final int ERROR = 4;		// an error message

	/** the strings themselves */
	private String[] lines;

	/** option flags (ACK, BEEP, ERROR) */
	private int options;

	/** presentation pause in ms */
	private int pause;

	/** ack key */
	private String ackkey;

	/** constructor: messageinfo ()
	  *	constructor: empty
	  */
	public messageinfo () {
		this (new String[0]);
	}

	/** constructor: messageinfo (String)
	  *	constructor
	  */
	public messageinfo (String xline) {
		this (xline, 0);
	}

	/** constructor: messageinfo (String, int)
	  *	constructor
	  */
	public messageinfo (String xline, int xoptions) {
		this (new String[] { xline }, xoptions);
	}

	/** constructor: messageinfo (String[])
	  *	constructor
	  */
	public messageinfo (String[] xlines) {
		this (xlines, 0);
	}

	/** constructor: messageinfo (String[], int)
	  *	constructor
	  */
	public messageinfo (String[] xlines, int xoptions) {
		// The array is kept as given, not copied; addtext later replaces it with a new one.
		lines = xlines;
		options = xoptions;
		// Every constructor sets the pause to 2000 ms unless setPause changes it.
		pause = 2000;		// default: 2 secs
	}

	/** add a line of text:
	  *	text will be trimmed.
	  */
	public void addtext (String newtext) {
		String[] newlines = new String[lines.length + 1];
		for (int ii = 0; ii < lines.length; ii++) {
			newlines[ii] = lines[ii];
		}
		// Only added lines are trimmed; lines given to the constructor keep their spaces.
		newlines[lines.length] = newtext.trim ();
		lines = newlines;
	}

	/** add text, w/ wrap at word-boundary
	 */
	public void addtextwrap (String newtext, int maxlen) {

		// lines are separated at the last space seen before maxlen chars are reached:
		// therefore, the text must be scanned char at a time.
		StringBuffer sb = new StringBuffer ();
		// lastgap is -1 while the current line has no space yet.
		int lastgap = -1;
		int curlen = 0;
		int gaplen = 0;
		for (int i = 0; i < newtext.length (); i++) {
			char c = newtext.charAt (i);
			sb.append (c);
			if (c == ' ') {
				lastgap = i;
				// gaplen is the line length before the space, so setLength(gaplen + 1) keeps the
				// space at the end, and addtext then trims it off.
				gaplen = curlen;
			}
			curlen++;
			// With maxlen 5 and text "ab cdef", the break falls at the space: "ab" is added, then
			// scanning resumes at 'c'.
			if (curlen == maxlen) {
				if (lastgap != -1) {
					sb.setLength (gaplen + 1);
					addtext (sb.toString ());
					// The loop increment moves i past the space, so the text after the gap is
					// scanned again on the next line.
					i = lastgap;
				}
				else {
					// A word with no space before maxlen is cut hard at maxlen chars.
					addtext (sb.toString ());
				}

				// setup for next line...
				sb.setLength (0);
				curlen = 0;
				gaplen = 0;
				lastgap = -1;
			}
		}
		// Whatever is left under maxlen becomes the last line.
		if (curlen != 0) { addtext (sb.toString ()); }
	}

	/** set the options
	  */
	public void setOptions (int xopt) {
		options = xopt;
	}

	/** get # of lines
	  */
	public int getLineCount () {
		return (lines.length);
	}

	/** get length of longest line
	  */
	public int getMaxLinelength () {
		int max = 0;
		for (int ii = 0; ii < lines.length; ii++) {
			if (lines[ii].length () > max) {
				max = lines[ii].length ();
			}
		}
		return (max);
	}

	/** get line
	  */
	public String getLine (int lineno) {
		if ((lineno >= 0) && (lineno < lines.length)) {
			return (lines[lineno]);
		}
		return ("");
	}

	/** get presentation pause
	 */
	public int getPause () {
		return (pause);
	}

	/** set presentation pause
	 */
	public void setPause (int pause) {
		this.pause = pause;
	}

	/** get ackkey
	 */
	public String getAckkey () {
		return (ackkey);
	}

	/** set ackkey
	 */
	public void setAckkey (String key) {
		ackkey = key;
	}

	/** flag: ACK
	  */
	public boolean getACK () {
		if ((options & ACK) != 0) { return (true); }
		return (false);
	}
	public void setACK (boolean val) {
		// This subtracts 1 only when ACK is set, and adds 1 only when asked, so the other bits are
		// kept.
		if (getACK ()) { options--; }
		if (val) { options++; }
	}

	/** flag: BEEP
	  */
	public boolean getBeep () {
		if ((options & BEEP) != 0) { return (true); }
		return (false);
	}
	public void setBeep (boolean val) {
		if (getBeep ()) { options -= BEEP; }
		if (val) { options += BEEP; }
	}

	/** flag: ERROR
	  */
	public boolean getError () {
		if ((options & ERROR) != 0) { return (true); }
		return (false);
	}
	public void setError (boolean val) {
		if (val) { options |= ERROR; }
		else { options &= ~ERROR; }
	}

	}
