/*
 * Exercises CreditCard's two validate forms. One returns the type a number matches, or -1; the
 * other checks a number against a given type and returns a boolean.
 */
package com.galnozo.fpjava.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galnozo.fpjava.ui.CreditCard;

/** Card numbers told apart by CreditCard's rules: leading digits, lengths and the mod-10 check. */
public class CreditCardTest {

	@Test
	public void validNumberIsRecognisedAndInvalidOnesAreNot() {
		assertEquals(CreditCard.VISA, CreditCard.validate("4111111111111111"));
		assertEquals("Visa", CreditCard.getCardName(CreditCard.validate("4111111111111111")));
		// With every second digit from the right doubled, 4111111111111111 sums to 30 (seven
		// doubled 1s give 14, the doubled leading 4 gives 8, eight plain 1s give 8). A last digit
		// of 2 makes 31, which fails.
		assertEquals(-1, CreditCard.validate("4111111111111112"));
	}

	@Test
	public void prefixLengthAndCheckDigitRules() {
		assertTrue(CreditCard.validate(CreditCard.AMEX, "378282246310005"));
		// One digit longer than the accepted 15-digit number, so the length rule rejects it.
		assertFalse(CreditCard.validate(CreditCard.AMEX, "3782822463100050"));
		assertFalse(CreditCard.validate(CreditCard.MASTERCARD, "4111111111111111"));
		assertTrue(CreditCard.validate(CreditCard.JCB, "2131000000000008"));
		// enRoute and Sears numbers carry no mod-10 check digit
		assertTrue(CreditCard.validate(CreditCard.ENROUTE, "201400000000001"));
		assertTrue(CreditCard.validate(CreditCard.SEARS, "1234567890123"));
		// A letter among the digits fails.
		assertFalse(CreditCard.validate(CreditCard.VISA, "41111111111a1"));
	}
}
