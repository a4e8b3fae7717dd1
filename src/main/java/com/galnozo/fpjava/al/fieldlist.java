package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Represents an ordered list of AL fields
 */
public class fieldlist {
	private field[] list;
	private final static char TAB = (char) 9;
	
	public fieldlist() {
		list = new field[0] ;
	}
	
	public fieldlist(field[] xlst) {
		// The caller's array is held directly, not copied. Later changes to it through the caller
		// show up in this list until an add or insert replaces it.
		list = xlst;
	}
	
	/**
	 * get the total byte length of all fields within the list
	 * @return int length total fields
	 */
	public int getlength() {
		int retval = 0;
		for (int ii=0; ii < list.length; ii++) {
			retval = retval + list[ii].getlength();
		}
		return retval;
	}
	
	/**
	 * return a 2 d array of int containing the 1 based start and
	 * end byte positions of each field.
	 * @return byte range [offset] : [offset + length - 1]
	 */
	public int[][] getBytePositions() {
		int[][] retval = new int[list.length][2];
		// Positions are 1 based and inclusive. Example: lengths 3 and 5 give [1,3] and [4,8].
		int lastpos = 1;
		for (int ii=0; ii < list.length; ii++) {
			retval[ii][0] = lastpos;
			retval[ii][1] = (list[ii].getlength() + lastpos - 1);
			lastpos = lastpos + list[ii].getlength();
		}
		return retval;
	}

	/**
	 * return a delimited String representation of the byte positions of 
	 * all fields
	 * @return delimited byte range [offset] : [offset + field length]
	 */
	public String getBytePositionsPrintable() {
		// One line per field, with tab separated columns: start, end, length, name, description.
		StringBuffer retval = new StringBuffer();
		int lastpos = 1;
		for (int ii=0; ii < list.length; ii++) {
			retval.append(lastpos +
						"\t - " + 
						(list[ii].getlength() + lastpos - 1) +
						"\t " +
						list[ii].getlength() +
						"\t " +
						list[ii].getname() +
						"\t " +
						list[ii].getdescription() +
						"\n");
			lastpos = lastpos + list[ii].getlength();
		}
		return retval.toString();
	}
	
	/**
	 * Prepend a field to the begining of this list
	 * @param newone field to be added
	 */
	public void prepend(field newone) {
		// A null is ignored here. append below stores whatever it is given.
		if (newone == null) return;
		field[] newlst = new field[list.length + 1];
		newlst[0] = newone;
		for (int ptr=0; ptr < list.length; ptr++) {
			newlst[ptr + 1] = list[ptr];
		}
		list = newlst;
	}
	
	/**
	 * append a field to the end of the list
	 * @param newone
	 */
	public void append(field newone) {
		field[] newlst = new field[list.length + 1];
		for (int ptr=0; ptr < list.length; ptr++) {
			newlst[ptr] = list[ptr];
		}
		newlst[list.length] = newone;
		list = newlst;
	}
	
	/**
	 * Returns a String representing all fields
	 * in the list, built from each field's toString()
	 * @return String representation of all fields
	 */
	@Override
	public String toString() {
		StringBuffer outsb = new StringBuffer(0);
		for (int ii=0; ii < list.length; ii++) {
			outsb.append(list[ii].toString());
		}
		return outsb.toString();
	}
	
	/**
	 * Return a String representing all fields
	 * in the list, built from each field's toStringx()
	 * @return String represent of all fields
	 */
	public String toStringx() {
		StringBuffer outsb = new StringBuffer(0);
		for (int ii=0; ii < list.length; ii++) {
			outsb.append(list[ii].toStringx());
		}
		return outsb.toString();
	}

	/**
	 * Fire the io exit for every field that has one, then
	 * return a String representing all fields in the list.
	 * @param event passed to each field's io exit
	 * @return String represent of all fields
	 */
	public String toStringx(int event) {
		StringBuffer outsb = new StringBuffer(0);
		for (int ii=0; ii < list.length; ii++) {
			// The io exit runs before the value is read, so whatever the exit loads is what gets
			// written out.
			if (list[ii].getfieldinfo().getioexit()) {
				list[ii].ioexit(event);
			}
			outsb.append(list[ii].toStringx());
		}
		return outsb.toString();
	}
	
	public String toCommaDelimited() {
		return toCommaDelimited(false, true, false);
	}
	
	/**
	 * Returns a comma delimited String represent of all fields
	 * @param useFormat if true field is formatted else unformatted
	 * @param trimBlanks if true all white space is trimmed  
	 * @param doubleQuotes passed to each field's formatCsv
	 * @return commad delimited string representatoin of all fields 
	 */
	public String toCommaDelimited(boolean useFormat, boolean trimBlanks, boolean doubleQuotes) {
		return toDelimited (',', useFormat, trimBlanks, doubleQuotes, true);
	}
	
	/**
	 * Returns a comma delimited String represent of all fields
	 * @param useFormat if true field is formatted else unformatted
	 * @param trimBlanks if true all white space is trimmed  
	 * @param doubleQuotes passed to each field's formatCsv
	 * @param useQuotes passed to each field's formatCsv
	 * @return commad delimited string representatoin of all fields 
	 */
	public String toCommaDelimited(boolean useFormat, boolean trimBlanks, boolean doubleQuotes, boolean useQuotes) {
		return toDelimited (',', useFormat, trimBlanks, doubleQuotes, useQuotes);
	}

	public String toDelimited (char delimiter) {
		return toDelimited (delimiter, false, true, false);
	}
	
	public String toDelimited (char delimiter, boolean useFormat, boolean trimBlanks, boolean doubleQuotes) {
		return toDelimited (delimiter, useFormat, trimBlanks, doubleQuotes, true );
	}
	
	public String toDelimited (char delimiter, boolean useFormat, boolean trimBlanks, boolean doubleQuotes, boolean useQuotes) {
		StringBuffer outsb = new StringBuffer();
		String delimField = null;
		for (int ii=0; ii < list.length; ii++) {
			delimField = list[ii].formatCsv(useFormat, trimBlanks, doubleQuotes, useQuotes);
			// Delimiters go only between fields, never trailing. An empty list gives "".
			if (ii > 0) outsb.append(delimiter);
			outsb.append(delimField);
		}
		return outsb.toString();
	}
	
	/**
	 * return a String with all the (trimmed) field values, each enclosed in
	 * double quotes, separated by tabs.
	 * 
	 * @return String
	 */
	public String toTabDelimited () {
		return toTabDelimited (true);
	}
	
	/**
	 * return a String with all the (trimmed) field values, each separated by
	 * a tab, optionally enclosed in double quotes
	 * 
	 * @param useQuotes boolean flag to enclose in double quotes
	 * @return String
	 */
	public String toTabDelimited (boolean useQuotes) {
		StringBuffer outsb = new StringBuffer();
		for (int ii=0; ii < list.length; ii++) {
			if (ii > 0) outsb.append(TAB);
			if (useQuotes) outsb.append('"');
			outsb.append(list[ii].format().trim());
			if (useQuotes) outsb.append('"');
		}
		return outsb.toString();
	}

	public String namesToCommaDelimited () {
		return namesToCommaDelimited (true);
	}
	
	public String namesToCommaDelimited (boolean useQuotes) {
		return namesToDelimited (',', useQuotes);
	}
	
	public String namesToTabDelimited () {
		return namesToTabDelimited (true);
	}
	
	public String namesToTabDelimited (boolean useQuotes) {
		return namesToDelimited (TAB, useQuotes);
	}
	
	public String namesToDelimited (char c, boolean useQuotes) {
		StringBuffer outsb = new StringBuffer();
		for (int ii=0; ii < list.length; ii++) {
			if (ii > 0) outsb.append(c);
			if (useQuotes) outsb.append('"');
			// The "names" output uses each field's description, not getname().
			outsb.append(list[ii].getdescription().trim());
			if (useQuotes) outsb.append('"');
		}
		return outsb.toString();
	}
	
	
	
	
	/**
	 * Load the field values from a comma delimited string
	 * @param instring comma deliminted string
	 * @return int number of completed fields loaded, or the negative
	 * 1 based position of the field whose load failed.
	 * @see com.galnozo.fpjava.al.fieldlist#loadCommaDelimited(String, boolean)
	 */
	public int loadCommaDelimited (String instring) {
		return loadCommaDelimited (instring, true);
	}
	
	/**
	 * Load the field values from a comma delimited string
	 * @param instring comma deliminted string
	 * @param suppressLeadingBlanks if true each value is trimmed before loading
	 * @return int number of completed fields loaded, or the negative
	 * 1 based position of the field whose load failed.
	 * @see com.galnozo.fpjava.al.fieldlist#loadDelimited(String, boolean, char)
	 */
	public int loadCommaDelimited (String instring, boolean suppressLeadingBlanks) {
		return loadDelimited (instring, suppressLeadingBlanks, ',');
	}
	
	/**
	 * Load the field values from a Tab delimited string
	 * @param instring delimited string
	 * @return int number of completed fields loaded, or the negative
	 * 1 based position of the field whose load failed.
	 * @see com.galnozo.fpjava.al.fieldlist#loadTabDelimited(String, boolean)
	 */
	public int loadTabDelimited (String instring) {
		return loadTabDelimited (instring, true);
	}

	/**
	 * Load the field values from a TAB delimited string
	 * @param instring tab deliminted string
	 * @param suppressLeadingBlanks if true each value is trimmed before loading
	 * @return int number of completed fields loaded, or the negative
	 * 1 based position of the field whose load failed.
	 * @see com.galnozo.fpjava.al.fieldlist#loadDelimited(String, boolean, char)
	 */
	public int loadTabDelimited (String instring, boolean suppressLeadingBlanks) {
		return loadDelimited (instring, suppressLeadingBlanks, TAB);
	}

	/**
	 * Load the field values from a delimited string
	 * @param instring delimited string
	 * @param suppressLeadingBlanks if true each value is trimmed before loading
	 * @param delim
	 * @return int number of completed fields loaded, or the negative
	 * 1 based position of the field whose load failed.
	 * @see com.galnozo.fpjava.al.fieldlist#loadDelimited(String, boolean, char, boolean)
	 */
	public int loadDelimited (String instring, boolean suppressLeadingBlanks, char delim) {
		return loadDelimited (instring, suppressLeadingBlanks, delim, false);
	}
	
	/**
	 * Load the field values from a delimited string
	 * @param instring delimited string
	 * @param suppressLeadingBlanks if true each value is trimmed before loading
	 * @param delim 
	 * @param checkForEmbeddedDelimiters if true, a delimiter found inside quotes
	 * is dropped unless the field's info says it may contain embedded delimiters
	 * @return int number of completed fields loaded, or the negative
	 * 1 based position of the field whose load failed.
	 */
	public int loadDelimited (String instring, boolean suppressLeadingBlanks, char delim, boolean checkForEmbeddedDelimiters) {
		// Return values: the count of fields loaded, or -(n) when field n (1 based) rejects its
		// value. All fields are cleared first, so fields beyond the end of the input stay empty.
		final int FIELD_COMPLETE = -1;
		char[] inchar = instring.toCharArray();
		StringBuffer sb1 = new StringBuffer();
		int aptr = 0;
		int fptr = 0;
		int stat = 0;
		char quoteType = (char) 0;
		int retval = 0;
		
		clear();
		
		while (aptr < inchar.length) {
			boolean complete = false;
			switch(stat) {
				// Both double and single quotes open a quoted field. Only the same character can
				// close it, so 'a"b' keeps the double quote.
				case 0:	// looking for start
					sb1.setLength(0);
					if ((inchar[aptr] == '\"') || (inchar[aptr] == '\'')) {
						// looking for start type none -> start
						stat = 2;
						quoteType = inchar[aptr];
					} else  if (inchar[aptr] == delim) {
						// EMPTY field
						complete = true;
					} else {
						stat = 1;	// unquote -> start
						sb1.append(inchar[aptr]);
					}
					break;
				case 1:	// unquote
					if (inchar[aptr] == delim) {
						// end of field
						complete = true;
						stat = 0;
					} else {
						sb1.append(inchar[aptr]);
					}
					break;
				case 2: // quote -> start
					// A matching quote is only a candidate close. The scan below decides. A
					// following whitespace makes it a literal quote. A following delimiter ends
					// the field, and aptr jumps to that delimiter so the aptr++ below steps past
					// it. A following quote of the same type is a doubled quote: one quote is kept
					// and the second is skipped, so "a""b" loads a"b. If the input ends first, the
					// quote is dropped and the field is loaded after the loop.
					if (inchar[aptr] == quoteType) {
						// scan ahead: a following delimiter ends the field,
						// a following white space or quote makes this quote literal
						for (int ptr2 = aptr + 1; ptr2 < inchar.length; ptr2++) {
							// The delim test matters for tab-delimited input. A tab is whitespace,
							// and without this test a closing quote before a tab would be taken as
							// literal.
							if (Character.isWhitespace(inchar[ptr2]) && (inchar[ptr2] != delim) ) {
								// add quote it's not an end
								sb1.append(inchar[aptr]);
								break;
							} else if (inchar[ptr2] == delim) {
								complete = true;
								aptr = ptr2;
								break;
							} else if (inchar[ptr2] == quoteType) {
								sb1.append(inchar[aptr]);
								aptr++;
								break;
							}
						}
					} else if (checkForEmbeddedDelimiters && (inchar[aptr] == delim) && 
							!list[fptr].getfieldinfo().containsEmbeddedDelimiter()) {
						// field does not allow embedded delimiters; drop it
					} else {
						sb1.append(inchar[aptr]);
					}
					break;
			}
			if (complete) {
				String s1 = null;
				if (suppressLeadingBlanks) {
					s1 = sb1.toString().trim();
				} else {
					s1 = sb1.toString();
				}
				int lret = list[fptr].load(s1);
				retval++;
				if (lret == -1) {
					// retval has already been incremented, but a failure discards it. The caller
					// only sees the failing field's 1 based position, e.g. -3 for the third field.
					return FIELD_COMPLETE * (fptr + 1 );
				}
				sb1.setLength(0);
				quoteType = (char) 0;
				fptr++;
				stat = 0;
				// Once every field is filled the rest of the input is ignored. For example,
				// "a,b,c" into a two field list loads a and b and returns 2.
				if (fptr == list.length) {
					return retval;
				}
			}
			aptr++;
		}
		// The last field has no trailing delimiter. An empty remainder, as after a trailing comma,
		// loads nothing and is not counted.
		if (sb1.length() > 0) {
			// load last field
			int lret;
			if (suppressLeadingBlanks) {
				lret = list[fptr].load(sb1.toString().trim());
			} else {
				lret = list[fptr].load(sb1.toString());
			}
			retval++;
			if (lret == -1) {
				return FIELD_COMPLETE * (fptr + 1 );
			}
		}
		return retval;
	}
	
	/**
	 * load the fieldlist with a fixed length
	 * String 
	 * @param instr
	 * @return 0 if successful, the negative 1 based position of a field whose
	 * load failed, or the 1 based position of the field where the input ran short
	 */
	public int load(String instr) {		
	
		// Clearing first means that after a short input the unreached fields read as empty, not as
		// their previous values.
		clear();
		
		int ii = 0;
		int pos = 0;
		while (ii < list.length) {
			// Fields are consumed in order by their declared length. Example: lengths 3 and 5 with
			// input "abcdefg" load "abc", then "defg". The second segment is short, so the method
			// returns 2.
			int epos = pos + list[ii].getfieldinfo().getlength() ;
			// The end is clamped so substring never runs past the input. Input longer than the
			// total field length is ignored and the result is 0.
			if (epos >= instr.length()) {
				epos = instr.length();
			}
			String segment = instr.substring(pos,epos);
			int ret = list[ii].load(segment);
			if (ret == -1) {
				// error
				return (ii+1) * -1;
			}
			// A short segment is still loaded before returning. The positive result is the 1 based
			// field where the input ran out. Later fields are left cleared.
			if (segment.length() < list[ii].getfieldinfo().getlength()) {
				return ii + 1; 
			}
			ii++;
			pos = pos + segment.length();
		}
		return 0;
	}
	
	public int load(char[] xcarray, int nchrs) {
		// nchrs must not exceed xcarray.length, or substring throws.
		String xstring = new String(xcarray).substring(0, nchrs);
		return load(xstring);
	}
	
	/**
	 * Load the fields with values from the result set.  Columns are looked up
	 * by field name; missing or null columns are skipped.
	 * @param rs
	 * @return int 0 if every field was loaded, the negative 1 based position of
	 * a field whose load failed, otherwise the number of fields loaded
	 */
	public int load(ResultSet rs) {

		// Return values: 0 both when every field was loaded and when no column matched, a count
		// when only some were loaded, or -(n) when field n rejects its value.
		clear();
		
		int retval = 0;
		for (int i1 = 0; i1 < list.length; i1++) {
			try {
				// A SQLException for one column, e.g. no such column, is swallowed below. The
				// remaining fields are still tried.
				String val = rs.getString(list[i1].getname());
				if (val == null) {
					continue;
				}
				retval++;
				
				// Slashes and dashes become spaces before squeeze, so "2020/01/02" and
				// "2020-01-02" reach the date field in the same shape.
				if (list[i1] instanceof fdate) {
					// special clean up for DATE format
					val = fpstringformat.squeeze( val.replace('/', ' ').replace('-', ' '));
				}
				int ret = -1;
				try {
					if (list[i1].getfieldinfo().getEncrypted()) {
						ret = list[i1].loadEncrypted( val );
					} else {
						ret = list[i1].load( val );
					}
				} catch (fpException e) {
					e.printStackTrace();
					e.printStackTrace(System.out);
					// fpException is checked. It is rethrown unchecked so that the method
					// signature stays free of throws clauses.
					throw new UnsupportedOperationException("Error in Load ResultSet: " +  e.toString());
				}
				if (ret == -1) return (i1 + 1) * -1; 
			} catch (SQLException e) {
				// column not available, skipping
			}
		}
		if (retval == list.length) return 0;
		return retval;
	}
	
	public String formatSqlWhere() {
		return formatSqlWhere(0);
	}
	
	public String formatSqlWhere(int connectionFlavor) {
		StringBuffer sb1 = new StringBuffer();
		for (int i1 = 0; i1 < list.length; i1++) {
			if (i1 != 0) sb1.append(" and ");
			String preEscape = "";
			String postEscape = "";
			if (list[i1].getfieldinfo().getSqlEscapeColumnName()) {
				preEscape = ConnectionFlavor.getLeadingEscapeChar(connectionFlavor);
				postEscape = ConnectionFlavor.getTrailingEscapeChar(connectionFlavor);
			}
			sb1.append(preEscape + list[i1].getfieldinfo().getSQLName() + postEscape + "=" + list[i1].formatSqlWhere());
		}
		return sb1.toString();
	}

	public String formatSqlUpdate(int connectionFlavor, boolean nullable) {
		StringBuffer sb1 = new StringBuffer();
		boolean first = true;
		for (int i1 = 0; i1 < list.length; i1++) {
			if (list[i1].getfieldinfo().getSqlReadOnly()) continue; 
			String preEscape = "";
			String postEscape = "";
			if (list[i1].getfieldinfo().getSqlEscapeColumnName()) {
				preEscape = ConnectionFlavor.getLeadingEscapeChar(connectionFlavor);
				postEscape = ConnectionFlavor.getTrailingEscapeChar(connectionFlavor);
			}
			// A blank value, or "0" in a numeric field, marked no-insert-if-blank becomes "=NULL"
			// when nullable. Otherwise the column is omitted from the SET list entirely.
			if (list[i1].getfieldinfo().isNoSqlInsertIfBlank() && 
				(list[i1].squeeze().equals("") || 
						(list[i1].squeeze().equals("0") && 
						list[i1].getfieldinfo().getfieldtype() == fieldinfo.FT_NUMBER))) {
				// if nullable then set field value to null
				if (nullable) {
					// first is shared by both branches, so commas are placed correctly however
					// many columns are skipped.
					if (!first) sb1.append(", ");
					first = false;
					sb1.append(preEscape + list[i1].getfieldinfo().getSQLName()+ postEscape + "=NULL");
				}
			} else {
				if (!first) sb1.append(", ");
				first = false;
				sb1.append(preEscape + list[i1].getfieldinfo().getSQLName()+ postEscape + "=" + list[i1].formatSql(connectionFlavor));
			}
		}
		return sb1.toString();
	}

	public String formatSqlInsert(int connectionFlavor) {
		StringBuffer sb1 = new StringBuffer();
		StringBuffer sb2 = new StringBuffer();
		boolean first = true;
		for (int i1 = 0; i1 < list.length; i1++) {
			// Columns with a sequence name are skipped, as are read-only columns and blank or
			// numeric "0" values marked no-insert-if-blank. If every column is skipped the result
			// is " (  ) VALUES (  ) ".
			if (list[i1].getfieldinfo().getSqlSequenceName() != null) continue;
			if (list[i1].getfieldinfo().getSqlReadOnly()) continue;
			if (list[i1].getfieldinfo().isNoSqlInsertIfBlank() && list[i1].squeeze().equals("")) continue;
			if (list[i1].getfieldinfo().isNoSqlInsertIfBlank() && 
					list[i1].getfieldinfo().getfieldtype() == fieldinfo.FT_NUMBER &&
					list[i1].squeeze().equals("0")) continue;
			if (!first) sb1.append(", ");
			String preEscape = "";
			String postEscape = "";
			if (list[i1].getfieldinfo().getSqlEscapeColumnName()) {
				preEscape = ConnectionFlavor.getLeadingEscapeChar(connectionFlavor);
				postEscape = ConnectionFlavor.getTrailingEscapeChar(connectionFlavor);
			} 
			sb1.append(preEscape + list[i1].getfieldinfo().getSQLName() + postEscape);
			// The column list and the value list must stay position-aligned. That is why first is
			// cleared only after both have been appended.
			if (!first) sb2.append(", ");
			first = false;
			sb2.append(list[i1].formatSql());
		}
		// Only the column and value lists are built. The caller supplies INSERT INTO and the table
		// name.
		return " ( " + sb1.toString() + " ) VALUES ( " + sb2.toString() + " ) ";
	}
	/**
	 * Clear all fields within the list
	 */
	public void clear() {
		for (int ii=0; ii < list.length; ii++) {
			list[ii].clear();
		}
	}
	/**
	 * True if all fields are clear, false otherwise
	 * @return boolean empty
	 */
	public boolean isEmpty() {
		for (int ii=0; ii < list.length; ii++) {
			if (!list[ii].isEmpty()) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Return a description of a field as specified by its index
	 * @param index
	 * @return String description
	 */
	public String getdescription(int index) {
		return list[index].getfieldinfo().getdescription();
	}
	/**
	 * gets the reference to the fieldinfo as specified by its
	 * position index
	 * @param int indx of field
	 * @return fieldinfo reference it represents
	 */
	public fieldinfo getfieldinfo(int indx) throws fpException {
		if ((indx >= 0) &&
			(indx < list.length)) {
			return list[indx].getfieldinfo(); 
		} else {
			throw new fpException(this,"getfieldinfo","index out of range [" + indx + "]");
		}
	}
	/**
	 * gets the reference to the fieldinfo as specified by its
	 * name.  If not found an fpException is called
	 * @param String name of field
	 * @return fieldinfo reference it represents
	 */
	public fieldinfo getfieldinfo(String name) throws fpException {
		for (int ii=0; ii < list.length; ii++) {
			// The name match here is case sensitive. getfield and getFieldIndex ignore case, while
			// getfieldindex does not.
			if (name.equals(list[ii].getfieldinfo().getname())) {
				return list[ii].getfieldinfo();
			}
		}
		throw new fpException(this,"getfieldinfo","lookup failure [" + name + "]");
	}
	/**
	 * gets the reference to the field  specified by its
	 * name, ignoring case.  If not found an fpException is called
	 * @param String name of field
	 * @return field reference it represents
	 */
	public field getfield(String name) throws fpException {
		for (int ii=0; ii < list.length; ii++) {
			if (name.equalsIgnoreCase(list[ii].getfieldinfo().getname())) {
				return list[ii];
			}
		}
		throw new fpException(this,"getfield","lookup failure [" + name + "]");
	}
	
	public int getFieldIndex(String name) throws fpException {
		for (int ii=0; ii < list.length; ii++) {
			if (name.equalsIgnoreCase(list[ii].getfieldinfo().getname())) {
				return ii;
			}
		}
		throw new fpException(this,"getfield","lookup failure [" + name + "]");
	}
	
	public field getfield(int indx) {
		return list[indx];
	}
	/**
	 * return the field list
	 * @return array of field information
	 */
	public fieldinfo[] getfieldinfo() { 
		fieldinfo[] retval = new fieldinfo[list.length];
		for (int ii=0; ii < list.length; ii++) {
			retval[ii] = list[ii].getfieldinfo();
		}
		return retval;
	}
	/**
	 * return reference to fieldinfo objects for all fields
	 * referenced by set of names specified.
	 * @param String[] names list of field names
	 * @return fieldinfo
	 */
	public fieldinfo[] getfieldinfo(String[] names) throws fpException {
		fieldinfo[] retval = new fieldinfo[names.length];
		for (int ii=0; ii < names.length; ii++) {
			retval[ii] = getfieldinfo(names[ii]);
		}
		return retval;
	}

	/**
	 * Returns a String array containing a String for each field in this field list
	 * where the String for each field is its toString() value
	 * @return String[] List of String representation of each field
	 */
	public String[] values() {
		String[] retval = new String[list.length];
		for (int i1 = 0;i1 < retval.length; i1++) {
			retval[i1] = list[i1].toString();
		}
		
		return retval;
	}
	
	/**
	 * Returns a list of field objects contained in this list
	 * @return field[] array of field objects in list
	 */
	public field[] getfields() {
		// The array is new, but the field objects are the same ones this list holds, so loading
		// through them changes this list.
		field[] retval = new field[list.length];
		for(int i1 = 0; i1 < list.length; i1++) {
			retval[i1] = list[i1];
		}
		return retval;
	}
	
	/**
	 * Gets the value of a field as specified by its name
	 * @param name of field to return
	 * @return String value of named field
	 * @throws fpException
	 */
	public String getfieldvalue(String name) throws fpException {
		for (int ii=0; ii < list.length; ii++) {
			if (name.equals(list[ii].getfieldinfo().getname())) {
				return list[ii].toStringx();
			}
		}
		throw new fpException(this,"getfieldvalue","lookup failure [" + name + "]"); 
	}
	
	/**
	 * return the value of the field positioned at the index
	 * @param indx index of field
	 * @return String value of the field
	 * @throws fpException
	 */
	public String getfieldvalue(int indx) throws fpException {
		if ((indx >= 0) && (indx < list.length)) {
			return list[indx].toString();
		} else {
			throw new fpException(this,"getfieldvalue","index out of bounds [" + indx + "]");
		}
	}
	
	/**
	 * Set the field identified by name with value
	 * @param name of field to set
	 * @param value
	 * @throws fpException
	 */
	public void setfieldvalue(String name, String value) throws fpException {
		for (int ii=0; ii < list.length; ii++) {
			if (name.equals(list[ii].getfieldinfo().getname())) {
				// The load result is ignored. A rejected value does not throw.
				list[ii].load(value);
				return;
			}
		}
		throw new fpException(this,"setfield","lookup failure [" + name + "]");
	}

	/**
	 * returns a string consisting of ALL field names separated by
	 * periods
	 * @return String names
	 */	
	public String getnamestring() {
		StringBuffer tmp = new StringBuffer(0);
		for (int i1 = 0; i1 < list.length; i1++) {
			if (i1 != 0) tmp.append(".");
			tmp.append(list[i1].getname());
		}
		return tmp.toString();
	}

	/**
	 * Update the internal values for a list of fields using a saved state
	 * @param xstate 
	 */
	public void loadstate(ALstate xstate) {
		for (int i1 = 0; i1 < list.length; i1++) {
			// xstate.values must have at least one entry per field, in list order, e.g. as
			// prepared by fillstate.
			list[i1].load(xstate.values[i1]);
		}
	}
	
	/**
	 * updates the ALstate values given the field lists current values
	 * and sets each update flag by comparing with the original values.
	 * @param xstate specifies the state to update
	 */
	public void updatestate(ALstate xstate) {
		// Comparison is on trimmed values, so a change in leading or trailing blanks alone is not
		// flagged as an update.
		xstate.changeflag = false;
		for (int i1 = 0; i1 < list.length; i1++) {
			xstate.values[i1] = list[i1].toString();
			if (!xstate.values[i1].trim().equals(xstate.originalvalues[i1].trim())) {
				xstate.setupdate(i1, true);
				if (!xstate.changeflag) xstate.changeflag = true;
			} else {
				xstate.setupdate(i1, false);
			}
		}
	}
	
	/**
	 * Resets the given ALstate with new arrays and loads these
	 * fields values to it as both current and original values.
	 * @param xstate specifies the state to fill
	 */
	public void fillstate(ALstate xstate) {

		xstate.changeflag = false;
		
		// establish new arrays
		xstate.values = new String[list.length];
		xstate.originalvalues = new String[list.length];
		xstate.updateflag = new boolean[list.length];
		for (int i1 = 0; i1 < list.length; i1++) {
			xstate.values[i1] = list[i1].toStringx();
			xstate.originalvalues[i1] = xstate.values[i1];
			xstate.setupdate(i1, false);
		}
	}
	/**
	 * returns the index of a field as specified by its name. 
	 * @param name of the field to locate
	 * @return int index of the field
	 * @throws fpException
	 */
	public int getfieldindex(String name) throws fpException {
		for (int ii=0; ii < list.length; ii++) {
			if (name.equals(list[ii].getfieldinfo().getname())) {
				return ii;
			}
		}
		throw new fpException(this,"getfieldindex","lookup failure [" + name + "]");
	}
	/**
	 * returns the number of fields defined in the fieldlist
	 * @return int of fieldcount
	 */
	public int getfieldcount() {
		return list.length;
	}
	/**
	 * set the filecode for all fields in this list
	 * to the value 
	 */
	public void setfilecode(String val) {
		for (int i1 = 0; i1 < list.length; i1++) {
			list[i1].getfieldinfo().setfilecode(val);
		}
	}

	public void setDateFormatError(boolean val) {
		for (int i1 = 0;i1 < list.length; i1++) {
			if (list[i1] instanceof fdate) {
				fdate dt = (fdate) list[i1];
				dt.setErrorOnFormat(val);
			}
		}
	}
	
	/**
	 * Load the fields of this list from the fields of another list
	 * whose names match (ignoring case); unmatched fields are skipped.
	 * @param other field list to copy values from
	 */
	public void load (fieldlist other) {
		field[] flds = other.getfields();
		for (int i1 = 0; i1 < flds.length; i1++) {
			try {
				// The match ignores case. When names repeat, the first field with that name
				// receives the value.
				field moveto = this.getfield(flds[i1].getname());
				moveto.load(flds[i1]);
			} catch (fpException e) {
				// field name not found, skipping
			}
		}
		return;
	}
	
	public void filterOutHigh() {
		for(int i1=0; i1 < list.length; i1++) {
			// Only fstring fields are filtered. Other field types keep their values.
			if(list[i1] instanceof fstring) {
				list[i1].load(fpstringformat.filterOutHigh( list[i1].toString() ));
			}
		}
	}
	
	public String[] getFieldNames() {
		String[] retval = new String[list.length];
		for(int i1=0; i1 < retval.length; i1++) {
			retval[i1] = list[i1].getfieldinfo().getname();
		}
		return retval;
	}

	public String[] getFieldValues() {
		String[] retval = new String[list.length];
		for(int i1=0; i1 < retval.length; i1++) {
			retval[i1] = list[i1].toString();
		}
		return retval;
	}
	
	public String[] getFieldDescriptions() {
		String[] retval = new String[list.length];
		for(int i1=0; i1 < retval.length; i1++) {
			retval[i1] = list[i1].getfieldinfo().getdescription();
		}
		return retval;
	}

	/**
	 * returns the number of fields in the list
	 * @return int field count
	 */
	public int fieldCount() {
		return list.length;
	}
	
	/**
	 * Asks the fieldinfo of every field to refresh its valid
	 * value list using the given session.
	 * @throws fpException whenever an error occurs refreshing
	 * the validValues List
	 */
	public void refreshValidValues (ALsession sess) throws fpException  {
		for (int i1 = 0; i1 < list.length; i1++) {
			list[i1].getfieldinfo().refreshValidValues(sess);
		}
	}
	
	/**
	 * Insert a field directly after the given field; the list is
	 * left unchanged if afterField is not in it.
	 */
	public void insertAfter(field afterField, field insertField) {
		field[] xlist = new field[list.length + 1];
		int offs = 0;
		for (int i1 = 0; i1 < list.length; i1++) {
			xlist[i1 + offs] = list[i1];
			// Fields are matched by identity, not by equals. Only the first occurrence gets the
			// insert. Example: [a,b,c] with x after b gives [a,b,x,c].
			if (offs == 0 && list[i1] == afterField) {
				offs = 1;
				xlist[i1 + 1] = insertField;
			}
		}
		// If afterField was not found, the partly filled array is discarded and the list is left
		// as it was.
		if (offs == 1) {
			list = xlist;
		}
	}
	
}
