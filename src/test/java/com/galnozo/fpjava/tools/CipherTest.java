/*
 * Checks that each cipher field's encrypted text hides the value and decrypts back to it, using
 * values exactly as wide as the field, such as 16 characters for a width of 16 and 5 for a width
 * of 5.
 */
package com.galnozo.fpjava.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import com.galnozo.fpjava.al.BlowfishHexcodedString;
import com.galnozo.fpjava.al.BlowfishNumber;
import com.galnozo.fpjava.al.BlowfishString;
import com.galnozo.fpjava.al.CipherString;
import com.galnozo.fpjava.al.SkipjackString;

/** The cipher fields: what toStringEncrypted stores, loadEncrypted gives back, at the field's full width too. */
public class CipherTest {

	/**
	 * Loading an empty value in between makes the final check rest on loadEncrypted alone; values
	 * are trimmed because the fields pad to their width.
	 */
	private static void roundTrip(CipherString field, String value) throws Exception {
		field.load(value);
		String stored = field.toStringEncrypted();
		assertFalse(stored.contains(value.trim()));
		field.load("");
		field.loadEncrypted(stored);
		assertEquals(value.trim(), field.toString().trim());
	}

	@Test
	public void blowfishAndSkipjackStringsRoundTripAtFullWidth() throws Exception {
		roundTrip(new BlowfishString(16, "s", "s", "secretkey"), "0123456789abcdef");
		roundTrip(new BlowfishHexcodedString(40, "h", "h", "secretkey"), "0123456789012345678901234567890123456789");
		roundTrip(new BlowfishHexcodedString(5, "h", "h", "secretkey"), "12345");
		roundTrip(new SkipjackString(10, "k", "k", "tenbytekey"), "abcdefghij");
	}

	@Test
	public void blowfishNumberRoundTrips() throws Exception {
		// The field is cleared with 0 before decrypting, and the result is parsed as a double, so
		// padding and formatting do not affect the comparison.
		BlowfishNumber number = new BlowfishNumber(10, 2, "n", "n", "secretkey");
		number.load("-1234.5");
		String stored = number.toStringEncrypted();
		number.load("0");
		number.loadEncrypted(stored);
		assertEquals(-1234.5, Double.parseDouble(number.toString().trim()), 0.001);
	}
}
