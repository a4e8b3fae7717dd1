package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpdateformat;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/** A date field: the date is stored packed in one of the fpdateformat
 *  formats (default FORMAT_YYMD, "CCYYMMDD") and displayed through the
 *  field's fieldinfo as a date (mm/dd/yy, or mm/dd/ccyy in long format).
 */
public class fdate extends fstring {

	/** when true, loading a value that is not a date of the field's format fails (load returns -1) */
	protected boolean error_on_bad_format = true;

	/** constructor: fdate ("date", "date") in FORMAT_YYMD
	 */
	public fdate() {
		this (fpdateformat.FORMAT_YYMD, "date", "date", 0);
	}

	/** constructor: fdate (dateformat, fieldname, desc, opts)
	 *  dateformat is one of the fpdateformat.FORMAT_ values; it gives the stored length.
	 */
	public fdate(int dataformat, String fieldname, String desc, int opts) {
		// The stored width comes from the format, e.g. FORMAT_YYMD gives 8 and FORMAT_YYYY gives
		// 4.
		super(packedLength(dataformat), fieldname, desc, opts);
		info.setfieldtype(fieldinfo.FT_DATE);
		info.setformat(dataformat);
		// The display length is set here, before any later setLongFormat call, which widens only a
		// display length of exactly 8.
		info.setdisplaylength(displayLength(dataformat));
	}

	/** constructor: fdate (dateformat, fieldname, desc), as EntityGenerator writes it
	 */
	public fdate(int dataformat, String fieldname, String desc) {
		this(dataformat, fieldname, desc, 0);
	}

	/* stored width of each packed format */
	private static int packedLength(int dataformat) {
		switch (dataformat) {
			case fpdateformat.FORMAT_YYMD:
			case fpdateformat.FORMAT_MDYY:
			case fpdateformat.FORMAT_DMYY:
				return 8;
			case fpdateformat.FORMAT_YYYY:
			case fpdateformat.FORMAT_YM:
			case fpdateformat.FORMAT_MY:
				return 4;
			default:
				// Any format not listed is stored 6 wide.
				return 6;
		}
	}

	/* display width: mm/dd/yy for formats with days (setLongFormat widens 8 to 10),
	 * mm/yy or mm/ccyy for month-year formats, ccyy for a year */
	private static int displayLength(int dataformat) {
		switch (dataformat) {
			case fpdateformat.FORMAT_YYYY:
				return 4;
			case fpdateformat.FORMAT_YM:
			case fpdateformat.FORMAT_MY:
				return 5;
			case fpdateformat.FORMAT_YYM:
			case fpdateformat.FORMAT_MYY:
				return 7;
			default:
				return 8;
		}
	}

	/** load; a value that is not a date of this format gives -1 while error_on_bad_format is set
	 *  (the value is kept either way)
	 */
	public int load(String ldstr) {
		int retval = super.load(ldstr);
		// The loaded value stays in the field even when -1 is returned, so a caller must check the
		// result.
		if (error_on_bad_format && !formatOk()) {
			return (-1);
		}
		return (retval);
	}

	/** turn the bad format error of load on or off */
	public void setErrorOnFormat(boolean val) {
		error_on_bad_format = val;
	}

	/** true when the field is blank (or zeros) or holds a real date in its format */
	public boolean formatOk() {
		String text = toString();
		// Blank and all-zero text, e.g. "00000000", count as a valid empty date.
		if (text.replace('0', ' ').trim().equals("")) {
			return (true);
		}
		GregorianCalendar cal = getValue();
		if (cal == null) {
			return (false);
		}
		// Repacking must give back the stored text, so partial values such as "2024" fail.
		return (fpdateformat.toString(cal, info.getFormat()).equals(text));
	}

	/** the date as a calendar at midnight; null when the field holds no valid date */
	public GregorianCalendar getValue() {
		return (fpdateformat.load(toStringx(), info.getFormat()));
	}

	/** the date for SQL; a blank field (no date) goes as NULL */
	public String formatSql(int connectionFlavor) {
		// Only blank text goes as NULL. An all-zero value is not blank and is passed on to the
		// string formatting.
		if (toString().trim().equals("")) {
			return ("NULL");
		}
		return (super.formatSql(connectionFlavor));
	}

	/* clock - today's date */
	public void clock() {
		// The old value is replaced by today's date, packed in the field's own format.
		value.setLength(0);
		value.append(fpdateformat.toString(new GregorianCalendar(), info.getFormat()));
	}

	/** add (or with a negative value subtract) days; a field without a valid date is left alone */
	public void add(int days) {
		GregorianCalendar cal = getValue();
		if (cal == null) {
			return;
		}
		// Calendar arithmetic rolls over months and years, so adding 1 to the last day of a month
		// gives the first day of the next.
		cal.add(Calendar.DATE, days);
		value.setLength(0);
		value.append(fpdateformat.toString(cal, info.getFormat()));
	}

	/* toInt: the date as ccyymmdd whatever the stored format */
	public int toInt() {
		GregorianCalendar cal = getValue();
		if (cal == null) {
			// blank gives 0, other text is parsed as fstring does
			return (super.toInt());
		}
		// The result is always in ccyymmdd order, so a field stored as MDYY still returns year
		// first.
		return (Integer.parseInt(fpdateformat.toString(cal, fpdateformat.FORMAT_YYMD)));
	}

	/** day of the week of the date, e.g. "Monday"; "" without a valid date */
	public String getDOW() {
		GregorianCalendar cal = getValue();
		if (cal == null) {
			return ("");
		}
		// DAY_OF_WEEK starts at 1 for Sunday, and getWeekdays leaves index 0 empty, so the index
		// lines up without any offset.
		return (DateFormatSymbols.getInstance(Locale.US).getWeekdays()[cal.get(Calendar.DAY_OF_WEEK)]);
	}

	/** month name of the date, e.g. "January"; "" without a valid date */
	public String getMonth() {
		GregorianCalendar cal = getValue();
		if (cal == null) {
			return ("");
		}
		// MONTH starts at 0, matching index 0 ("January") of getMonths.
		return (DateFormatSymbols.getInstance(Locale.US).getMonths()[cal.get(Calendar.MONTH)]);
	}

	/** offset of the local time zone from GMT on the date (today without a valid date), e.g. "-0500" */
	public String getGMTOffset() {
		GregorianCalendar cal = getValue();
		if (cal == null) {
			cal = new GregorianCalendar();
		}
		// The offset is taken at the field's date, so daylight saving on that date is reflected.
		return (new SimpleDateFormat("Z", Locale.US).format(cal.getTime()));
	}

	}
