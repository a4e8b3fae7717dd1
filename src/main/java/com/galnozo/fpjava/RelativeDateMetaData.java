/*
 * Turns a comma-separated list of date terms into a Date, starting from the current date and time
 * and applying each term in order after the input passes through fpstringformat.squeeze. A term
 * may be a signed offset ("-7d", "+1m", "+1y"), a day-of-month setting ("dm15"), a month name
 * ("jan") or a weekday name ("wed"). Empty input, input made only of digits, or any bad term
 * yields null. metaToEntryFormat renders a resolved date as MMddyy and otherwise hands the input
 * back unchanged, so plain dates pass through as they are.
 */
package com.galnozo.fpjava;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class RelativeDateMetaData {
	/**
	 * SimpleDateFormat is not thread-safe and this instance is shared by all callers, so
	 * formatting on it is done inside a synchronized block.
	 */
	private static SimpleDateFormat entryFormat = new SimpleDateFormat("MMddyy");

	public static Date metaToDate(String meta) {
		meta = fpstringformat.squeeze(meta);
		if (meta.length() == 0) {
			return null;
		}
		char[] chars = meta.toCharArray();
		boolean hasNonDigit = false;
		for (char c : chars) {
			if (!Character.isDigit(c)) {
				hasNonDigit = true;
				break;
			}
		}
		// An all-digit value such as "0001" is taken as a literal date, not a term list, so the
		// caller gets it back untouched.
		if (!hasNonDigit) {
			return null;
		}
		// Terms change this calendar one after another, so order matters: "-1m,dm1" gives the
		// first of last month, while "dm1,-1m" gives the day one month before this month's first.
		GregorianCalendar cal = new GregorianCalendar();
		StringTokenizer tokenizer = new StringTokenizer(meta, ",");
		while (tokenizer.hasMoreTokens()) {
			String term = tokenizer.nextToken().toLowerCase();
			if (term.startsWith("+") || term.startsWith("-")) {
				try {
					int start = 0;
					if (term.startsWith("+")) {
						start = 1;
					}
					// The number lies between the optional sign and the final unit letter: "-7d"
					// parses "-7", "+1m" parses "1". A unit letter other than m, d or y still
					// parses, but no case matches, so the term is skipped.
					int rel = Integer.parseInt(term.substring(start, term
							.length() - 1));
					char lastChar = term.charAt(term.length() - 1);
					switch (lastChar) {
					case 'm':
						cal.add(Calendar.MONTH, rel);
						break;
					case 'd':
						cal.add(Calendar.DAY_OF_MONTH, rel);
						break;
					case 'y':
						cal.add(Calendar.YEAR, rel);
						break;
					}
					continue;
				} catch (Exception e) {
					System.err.println("RelativeDateMetaData Bad Term[" + term
							+ "]");
					e.printStackTrace();
					return null;
				}
			} else if (term.startsWith("dm")) {
				try {
					int dom = Integer.parseInt(term.substring(2));
					// Days beyond the end of the month are clamped: "dm31" in a 30-day month gives
					// the 30th. The clamp uses the month the calendar holds now, so month terms
					// should come before "dm".
					int maxDom = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
					if (maxDom < dom) {
						dom = maxDom;
					}
					cal.set(Calendar.DAY_OF_MONTH, dom);
				} catch (Exception e) {
					System.err.println("RelativeDateMetaData Bad Term[" + term
							+ "]");
					e.printStackTrace();
					return null;
				}
			} else if (term.equals("jan")) {
				cal.set(Calendar.MONTH, Calendar.JANUARY);
			} else if (term.equals("feb")) {
				cal.set(Calendar.MONTH, Calendar.FEBRUARY);
			} else if (term.equals("mar")) {
				cal.set(Calendar.MONTH, Calendar.MARCH);
			} else if (term.equals("apr")) {
				cal.set(Calendar.MONTH, Calendar.APRIL);
			} else if (term.equals("may")) {
				cal.set(Calendar.MONTH, Calendar.MAY);
			} else if (term.equals("jun")) {
				cal.set(Calendar.MONTH, Calendar.JUNE);
			} else if (term.equals("jul")) {
				cal.set(Calendar.MONTH, Calendar.JULY);
			} else if (term.equals("aug")) {
				cal.set(Calendar.MONTH, Calendar.AUGUST);
			} else if (term.equals("sep")) {
				cal.set(Calendar.MONTH, Calendar.SEPTEMBER);
			} else if (term.equals("oct")) {
				cal.set(Calendar.MONTH, Calendar.OCTOBER);
			} else if (term.equals("nov")) {
				cal.set(Calendar.MONTH, Calendar.NOVEMBER);
			} else if (term.equals("dec")) {
				cal.set(Calendar.MONTH, Calendar.DECEMBER);
			} else if (term.equals("sun")) {
				backupToDOW(cal, Calendar.SUNDAY);
			} else if (term.equals("mon")) {
				backupToDOW(cal, Calendar.MONDAY);
			} else if (term.equals("tue")) {
				backupToDOW(cal, Calendar.TUESDAY);
			} else if (term.equals("wed")) {
				backupToDOW(cal, Calendar.WEDNESDAY);
			} else if (term.equals("thu")) {
				backupToDOW(cal, Calendar.THURSDAY);
			} else if (term.equals("fri")) {
				backupToDOW(cal, Calendar.FRIDAY);
			} else if (term.equals("sat")) {
				backupToDOW(cal, Calendar.SATURDAY);
			} else {
				System.err.println("RelativeDateMetaData Bad Term[" + term
						+ "]");
				return null;
			}
		}
		return cal.getTime();
	}

	/**
	 * Always steps back at least one day, so "wed" on a Wednesday gives the Wednesday a week
	 * earlier. It takes at most seven steps.
	 */
	private static void backupToDOW(Calendar cal, int dow) {
		do {
			cal.add(Calendar.DATE, -1);
		} while (cal.get(Calendar.DAY_OF_WEEK) != dow);
	}

	/**
	 * Formats as MMddyy when the terms resolve, otherwise returns meta as given.
	 */
	public static String metaToEntryFormat(String meta) {
		Date dt = metaToDate(meta);
		if (dt != null) {
			synchronized (entryFormat) {
				return entryFormat.format(dt);
			}
		} else {
			return meta;
		}
	}

	/**
	 * Prints each sample term list next to its MMddyy result, including an invalid term and an
	 * all-digit value.
	 */
	public static void main(String[] args) {
		test("+1d");
		test("+1y");
		test("+1m");
		test("-7d");
		test("-7d,+1m");
		test("-8d");
		test("-8d,+1m");
		test("-9d");
		test("-9d,+1m");
		test("dm1");
		test("-1m,dm1");
		test("dm31");
		test("dm10");
		test("jan");
		test("-1y,jan,dm1");
		test("wed");
		test("tue");
		test("mon");
		test("-1y,jan,dm1,tue");
		test("X");
		test("0001");
	}

	public static void test(String in) {
		System.out.println(in + " -> " + metaToEntryFormat(in));
	}
}
