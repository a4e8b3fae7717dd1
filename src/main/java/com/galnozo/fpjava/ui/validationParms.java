package com.galnozo.fpjava.ui;

/**
 * One rule of a credit card type (see CreditCard): the leading digits a number
 * may start with, the lengths it may have, and whether its last digit is a
 * mod-10 (Luhn) check digit. An empty list of leading digits allows any start.
 */
public class validationParms {
    private String[] leadingDigits;
    private int[] lengths;
    private boolean checkDigit;

    /**
     * The arrays are kept by reference, so later changes made by the caller affect validation.
     */
    public validationParms(String[] leading, int[] lens, boolean check)
    {
        leadingDigits = leading;
        lengths = lens;
        checkDigit = check;
    }

    /**
     * Checks run in order: length, then leading digits, then the check digit. cardNo must not be
     * null and is used as given, so spaces or dashes count toward its length.
     */
    public boolean validate(String cardNo)
    {
        boolean lengthOk = false;
        for (int i=0; i<lengths.length; i++)
        {
            if (cardNo.length() == lengths[i])
            {
                lengthOk = true;
                break;
            }
        }
        if (!lengthOk)
            return false;

        if (leadingDigits.length > 0)
        {
            boolean leadingOk = false;
            for (int i=0; i<leadingDigits.length; i++)
            {
                if (cardNo.startsWith(leadingDigits[i]))
                {
                    leadingOk = true;
                    break;
                }
            }
            if (!leadingOk)
                return false;
        }

        if (checkDigit)
            return mod10(cardNo);
        return true;
    }

    /* Luhn: from the right, every second digit is doubled (less 9 if over 9);
     * the sum of all digits must end in 0. */
    private static boolean mod10(String cardNo)
    {
        // For example, "79927398713" sums to 70 and passes. An empty string sums to 0, but the
        // length check runs first.
        int sum = 0;
        boolean doubleIt = false;
        for (int i=cardNo.length()-1; i>=0; i--)
        {
            char c = cardNo.charAt(i);
            // Any non-digit fails the check digit, even though the length and leading-digit checks
            // have passed.
            if (c < '0' || c > '9')
                return false;
            int d = c - '0';
            if (doubleIt)
            {
                d *= 2;
                if (d > 9)
                    d -= 9;
            }
            sum += d;
            doubleIt = !doubleIt;
        }
        return (sum % 10) == 0;
    }
}
