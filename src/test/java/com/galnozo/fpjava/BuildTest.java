package com.galnozo.fpjava;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.galnozo.fpjava.al.fdate;
import com.galnozo.fpjava.al.field;
import com.galnozo.fpjava.al.fieldlist;
import com.galnozo.fpjava.al.fstring;

/** The three parts build as one program: fieldlist (001) holding fstring and fdate (003), whose dates go through fpdateformat (002). */
public class BuildTest {

	@Test
	public void partsWorkTogetherInOneRecord() {
		fstring name = new fstring(10, "name", "Name");
		fdate born = new fdate();
		fieldlist record = new fieldlist(new field[] {name, born});
		// The name fills its ten characters, blank-padded, and the date its eight; 2024 is a leap
		// year, so February 29 loads.
		assertEquals(0, record.load("Ann       20240229"));
		assertEquals(20240229, born.toInt());
		born.add(1);
		assertEquals("Ann       20240301", record.toString());
		// A day past the month's end is refused with a negative result.
		assertEquals(-2, record.load("Ann       20240230"));
	}
}
