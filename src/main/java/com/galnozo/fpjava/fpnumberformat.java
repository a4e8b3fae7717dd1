package com.galnozo.fpjava;

import java.math.BigDecimal;

/**
 * Provides routines for type/numeric conversion and formatting.
 */
public class fpnumberformat
{
    /**
     * Format the numeric <code>value</code> into a <code>String</code>. The formatted <code>String</code>
     * will be <code>intdigits</code> long on the left of the decimal point,
     * and <code>decdigits</code> long on the right of the decimal point. The value
     * will be rounded as necessary.
     *
     * @param  value    value to be formatted, in <code>BigDecimal</code> format
     * @param  intdigits number of digits to appear to the left of the decimal point
     * @param  decdigits number of digits to appear to the right of the decimal point
     * @return  <code>String</code> containing the formatted number
     */
    public static String toString(BigDecimal value, int intdigits, int decdigits)
    {
        // The result is built as a fixed-width field of blanks and then characters are overwritten
        // in place, so its length is always intdigits, plus 1 + decdigits when decdigits is
        // positive.
        StringBuffer result = new StringBuffer();

        int length = intdigits;
        if (decdigits > 0) length = length + 1 + decdigits;

        String plain = value.toPlainString();
        int dotIndex = plain.indexOf('.');

        int pos;
        for (pos=0;pos<length;pos++) result.append(' ');

        int destpos;
        int srcpos;

        // The fraction is copied digit by digit and never rounded here; extra digits beyond
        // decdigits are dropped and missing ones stay '0'. Example: "3.1" with 2 decimals gives
        // ".10".
        if (decdigits != 0)
        {
            result.setCharAt(intdigits,'.');
            for (pos=intdigits+1;pos<length;pos++) result.setCharAt(pos,'0');

            if (dotIndex != -1)
            {
                pos = intdigits + 1;
                int frac = dotIndex+1;


                while (pos < length && frac < plain.length())
                {
                    result.setCharAt(pos,plain.charAt(frac));
                    pos++;
                    frac++;
                }
            }
        }

        pos = 0;
        if (dotIndex != -1)
        {
            // The integer part is right-aligned so that its last character lands just before the
            // decimal point. Example: "123.45" with intdigits 5 gives destpos 2.
            destpos = intdigits - dotIndex;
            srcpos = dotIndex;
        }
        else
        {
            destpos = intdigits - plain.length();
            srcpos = plain.length();
        }

        // When the integer part is wider than intdigits, its leftmost characters (including any
        // minus sign) are skipped so only the rightmost intdigits characters are kept.
        if (destpos < 0)
        {
            pos -=destpos;
            destpos=0;
        }

        while (pos<srcpos)
        {
            result.setCharAt(destpos,plain.charAt(pos));
            pos++;
            destpos++;
        }

        return result.toString();
    }

    /**
     * Convert the <code>double</code> value <code>val</code> to <code>BigDecimal</code> and format
     * it using <code>toString(BigDecimal,int,int).</code>
     * @params val value to be formatted
     * @param  intdig minimum number of digits before the decimal point
     * @param  decdig minimum number of digits after the decimal point
     * @return  <code>String</code> containing the formatted number
     */
    public static String toString(double val, int intdig, int decdig)
    {
        // Rounding to decdig places happens here, before formatting, because the BigDecimal
        // formatter only truncates. new BigDecimal(double) carries the exact binary value, so a
        // value such as 0.125 is ties-rounded while 0.1 is not exactly one tenth.
        return(fpnumberformat.toString(new BigDecimal(val).setScale(decdig,BigDecimal.ROUND_HALF_DOWN),intdig,decdig));
    }


    /**
     * Convert the <code>float</code> value <code>val</code> to <code>BigDecimal</code> and format
     * it using <code>toString(BigDecimal,int,int).</code>
     * @params val value to be formatted
     * @param  intdig minimum number of digits before the decimal point
     * @param  decdig minimum number of digits after the decimal point
     * @return  <code>String</code> containing the formatted number
     */
    public static String toString(float val, int intdig, int decdig)
    {
        // The float is widened to its exact binary value, so a value such as 2.675f may round
        // differently from its printed decimal form.
        return(fpnumberformat.toString(new BigDecimal(val).setScale(decdig,BigDecimal.ROUND_HALF_DOWN),intdig,decdig));
    }

    /** convenience version */
    public static String toString(int value, int intdigits)
    {
        // This widens to long so that both integer forms share one formatter.
        long lval = value;
        return(toString(lval, intdigits));
    }


    /**
     * Convert the <code>long</code> <code>value</code> to a <code>String</code> with
     * <code>intdigits</code> integer digits.
     *
     * @param  value    value to be formatted
     * @param  intdigits number of digits before the decimal point
     * @return  <code>String</code> containing the formatted number
     */
    public static String toString(long value, int intdigits)
    {
        StringBuffer result = new StringBuffer();
        String text = (new Long(value)).toString();

        int destpos;
        int srcpos;
        int pos;

        for (pos=0;pos<intdigits;pos++) result.append(' ');

        pos = text.length();

        // An overlong number keeps only its rightmost intdigits characters, which can drop the
        // minus sign. Example: -12345 in 4 digits gives "2345".
        if (pos > intdigits)
        {
            destpos = 0;
            srcpos = pos - intdigits;
        }
        else
        {
            srcpos = 0;
            destpos = intdigits - pos;
        }
        pos = destpos;

        while (pos<intdigits)
        {
            result.setCharAt(destpos,text.charAt(srcpos));
            pos++;srcpos++;destpos++;
        }

        return result.toString();
    }

    /**
     * See if <code>numstr</code> will fit in the variable format described by <code>idig</code> integer digits
     * and <code>decdig</code> fractional digits.
     * @return whether <code>numstr</code> will fit in the variable format
     */
    public static boolean checkformat(String numstr, int idig, int decdig)
    {
        int a_idig    =0;
        int a_decdig  =0;
        char c;
        int  len;
        boolean  decimalpt = false;

        // An empty string, a lone "-" or a lone "." counts as fitting, because only upper limits
        // are checked.
        len = numstr.length();
        for (int i=0;i<len;i++)
        {
            c = numstr.charAt(i);
            switch(c)
            {
            case '-':
                if (i != 0) return false;
                break;
            case '.': if (decimalpt) return false;
                // A decimal point is rejected outright when the format has no fractional digits.
                if (decdig == 0) return false;
                decimalpt = true;
                break;
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                if (decimalpt)
                {
                    a_decdig++;
                    if (a_decdig> decdig) return false;
                }
                else
                {
                    a_idig++;
                    if (a_idig > idig) return false;
                }
                break;
            default:   return false;
            }
        }
        return true;
    }

    public static String commaFormat(String number)
    {
        StringBuffer revStr = new StringBuffer(number);
        // The text is reversed so that grouping can count digits from the decimal point leftward.
        revStr.reverse();
        int decpt = revStr.toString().indexOf('.');
        StringBuffer outrev = new StringBuffer();
        int dig = 0;
        int addon = 0;
        String rev = revStr.toString();

        for (int i=0;i<revStr.length();i++)
        {
            char c = rev.charAt(i);
            // Everything up to and including the decimal point in the reversed text is the
            // fraction, which is copied ungrouped. When there is no point, decpt is -1 and every
            // character is grouped.
            if (i <= decpt)
                outrev.append(c);
            else
            {
                if (Character.isDigit(c))
                {
                    if (dig == 3)
                    {
                        outrev.append(',');
                        dig = 0;
                    }
                    outrev.append(c);
                    dig++;
                }
                else
                {
                    outrev.append(c);
                    if (dig == 3)
                    {
                        addon++;
                        dig = 0;
                    }
                    dig++;
                }
            }
        }
        for (int i=0;i<addon;i++) outrev.append(' ');
        return outrev.reverse().toString();
    }

    /**
     * Given a <code>String</code> representing a numeric value with a leading zero before the
     * decimal point, return a <code>String</code> with the leading zero replaced by a blank.
     * @param numString <code>String</code> representation of the number
     * @return <code>String</code> with the leading zero replaced by a blank
     */
    public static String suppressLeadingZero(String numString)
    {
        // Only a zero that stands at the start or after a blank is suppressed, but once one is
        // found every "0." in the string is replaced, including the one inside "10.".
        if (numString.indexOf(" 0.") == -1 && ! numString.startsWith("0."))
            return numString;
        return fpstringformat.replace(numString,"0."," .");
    }
}
