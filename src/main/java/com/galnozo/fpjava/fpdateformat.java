/*
 * Converts dates between packed digit strings in eleven layouts (the FORMAT_ codes),
 * GregorianCalendar values, keyed-in text and display text. Four static two-character fields sit
 * behind every fieldlist, so methods split a string by loading it through one layout's list, read
 * the fields back, and reorder them by repacking through another list. Because those fields are
 * shared, every method that touches them is synchronized. validate takes month-first entry of the
 * kind prekey produces, fills missing parts from today or fixed defaults, checks the date with a
 * non-lenient calendar and repacks it.
 */
package com.galnozo.fpjava;

import com.galnozo.fpjava.al.field;
import com.galnozo.fpjava.al.fieldlist;
import com.galnozo.fpjava.al.fnumber;
import com.galnozo.fpjava.al.fstring;
import com.galnozo.fpjava.al.result;

import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * <p>Description: format constants and helpers for date fields</p>
 */

public class fpdateformat
{

    /**
     * Layout codes used as switch keys by the conversion methods; in each comment the digit count
     * is the packed length and the sample shows the packed form.
     */
    public final static int
    /** Year-month-day 9(8) 19991231                     */  FORMAT_YYMD = 0
    /** Year-month-day 9(6) 991231                       */ , FORMAT_YMD = 1
    /** Year           9(4) 1999 would be 19990101       */ , FORMAT_YYYY = 2
    /** Year-month     9(4) 9912                         */ , FORMAT_YM = 3
    /** Month-year     9(4) 1299                         */ , FORMAT_MY = 4
    /** Year-month     9(6) 199912                       */ , FORMAT_YYM = 5
    /** Month-year     9(6) 121999                       */ , FORMAT_MYY = 6
    /** Month-day-year 9(8) 12311999                     */ , FORMAT_MDYY = 7
    /** Month-day-year 9(6) 123199                       */ , FORMAT_MDY = 8
    /** Day-month-year 9(6) 311299                       */ , FORMAT_DMY = 9
    /** Day-month-year 9(8) 31121999                     */ , FORMAT_DMYY = 10
    ;



    public final static int
    /** format as is default value                     */   DISP_DEF = 0
    /** force century and provide it                   */ , DISP_CENTURY = 1
    ;

    /**
     * These four objects are the only holders behind every field array below, so a value loaded
     * through any list lands here and can be read or repacked through another; cc and yy are
     * joined to form the year.
     */
    private static fstring cc = new fstring(2);
    private static fstring yy = new fstring(2);
    private static fstring mm = new fstring(2);
    private static fstring dd = new fstring(2);

    /**
     * Each array lists its layout's parts in packed order, e.g. cc, yy, mm, dd for 19991231.
     */
    private static field[] unpack_cymd =
        { cc, yy, mm, dd };

    private static field[] unpack_ymd =
        { yy, mm, dd };

    private static field[] unpack_yyyy =
        { cc, yy
    };


    private static field[] unpack_ym =
        { yy, mm};
    private static field[] unpack_my =
        { mm, yy};



    private static field[] unpack_cym =
        { cc, yy, mm};
    private static field[] unpack_mcy =
        { mm, cc, yy};


    private static field[] unpack_mdcy =
        { mm, dd, cc, yy};
    private static field[] unpack_mdy =
        { mm, dd, yy};


    private static field[] unpack_dmcy =
        { dd, mm, cc, yy
    };
    private static field[] unpack_dmy =
        { dd, mm, yy
    };

    private static fieldlist UNPACK_CYMD = new fieldlist(unpack_cymd);
    private static fieldlist UNPACK_YMD = new fieldlist(unpack_ymd);
    private static fieldlist UNPACK_YYYY = new fieldlist(unpack_yyyy);

    private static fieldlist UNPACK_YM = new fieldlist(unpack_ym);
    private static fieldlist UNPACK_MY = new fieldlist(unpack_my);

    /**
     * The six-digit month-year layouts reuse the cym and mcy arrays, so YYM packs as cc yy mm and
     * MYY as mm cc yy.
     */
    private static fieldlist UNPACK_YYM = new fieldlist(unpack_cym);
    private static fieldlist UNPACK_MYY = new fieldlist(unpack_mcy);

    private static fieldlist UNPACK_MDCY = new fieldlist(unpack_mdcy);
    private static fieldlist UNPACK_MDY = new fieldlist(unpack_mdy);

    private static fieldlist UNPACK_DMCY = new fieldlist(unpack_dmcy);
    private static fieldlist UNPACK_DMY = new fieldlist(unpack_dmy);

    /**
     * Converts the GregorianCalendar into the indicated dateformat
     * as a string without delimiters.
     * Convenience for dataformated reading of data.
     */

    public synchronized static String toString(GregorianCalendar value, int dataformat)
    {
        // An empty delimiter leaves the parts run together, e.g. eight digits for FORMAT_YYMD.
        return toString(value, dataformat, "");
    }
    /**
     * Converts the GregorianCalendar into the indicated dateformat
     * as a string with the delimiter specified.
     * Convenience for dataformated reading of data.
     */
    public synchronized static String toString(GregorianCalendar value, int dataformat, String delimiter)
    {
        StringBuffer retval = new StringBuffer();

        int y = value.get(value.YEAR);
        int m = value.get(value.MONTH);
        // Calendar months count from 0, so December comes back as 11 and is shifted to 12 before
        // formatting.
        m++;
        int d = value.get(value.DATE);



        // Each case appends the parts in the layout's order and widths, e.g. 31 December 1999 as
        // FORMAT_MDYY with "/" gives 12/31/1999.
        switch (dataformat)
        {
            // format code = y-m-d     2 digits
            case FORMAT_YMD:
                retval.append(fpnumberformat.toString(y, 2));
                retval.append(delimiter);
                retval.append(fpnumberformat.toString(m, 2));
                retval.append(delimiter);
                retval.append(fpnumberformat.toString(d, 2));
                break;

            case FORMAT_YM:
                retval.append(fpnumberformat.toString(y, 2));
                retval.append(delimiter);
                retval.append(fpnumberformat.toString(m, 2));
                break;

            case FORMAT_MY:
                retval.append(fpnumberformat.toString(m, 2));
                retval.append(delimiter);
                retval.append(fpnumberformat.toString(y, 2));
                break;
            case FORMAT_YYM:
                retval.append(fpnumberformat.toString(y, 4));
                retval.append(delimiter);
                retval.append(fpnumberformat.toString(m, 2));
                break;

            case FORMAT_MYY:
                retval.append(fpnumberformat.toString(m, 2));
                retval.append(delimiter);
                retval.append(fpnumberformat.toString(y, 4));
                break;

                // format code = y-m-d     4 digits
            case FORMAT_YYMD:
                retval.append(fpnumberformat.toString(y, 4));
                retval.append(delimiter);
                retval.append(fpnumberformat.toString(m, 2));
                retval.append(delimiter);
                retval.append(fpnumberformat.toString(d, 2));
                break;

            case FORMAT_YYYY:
                retval.append(fpnumberformat.toString(y, 4));
                break;

                // format code = m-d-y     2 digits
            case FORMAT_MDY:
                retval.append(fpnumberformat.toString(m, 2));
                retval.append(delimiter);
                retval.append(fpnumberformat.toString(d, 2));
                retval.append(delimiter);
                retval.append(fpnumberformat.toString(y, 2));
                break;

                // format code = m-d-y     4 digits
            case FORMAT_MDYY:
                retval.append(fpnumberformat.toString(m, 2));
                retval.append(delimiter);
                retval.append(fpnumberformat.toString(d, 2));
                retval.append(delimiter);
                retval.append(fpnumberformat.toString(y, 4));
                break;

                // format code = d-m-y    2 digits
            case FORMAT_DMY:
                retval.append(fpnumberformat.toString(d, 2));
                retval.append(delimiter);
                retval.append(fpnumberformat.toString(m, 2));
                retval.append(delimiter);
                retval.append(fpnumberformat.toString(y, 2));
                break;

                // format code = d-m-y    4 digits
            case FORMAT_DMYY:
                retval.append(fpnumberformat.toString(d, 2));
                retval.append(delimiter);
                retval.append(fpnumberformat.toString(m, 2));
                retval.append(delimiter);
                retval.append(fpnumberformat.toString(y, 4));
                break;

            // An unknown code appends nothing, so the result is an empty string.
            default:
        }
        // Every space in the built text becomes '0', including a space passed as the delimiter.
        return retval.toString().replace(' ', '0');
    }


    /**
     * Shortcut to not have to create a string first
     * @param value char[]
     * @param dataformat int
     * @return String
     */
    public synchronized static String toDisplay(char[] value, int dataformat)
    {
        return toDisplay(new String(value), dataformat, -1);
    }

    /**
     * Converts an inputdate of the indicated dateformat
     * into a displayable format.
     */

    public synchronized static String toDisplay(String value, int dataformat)
    {
        // displen -1 matches neither 7 nor 10, so the shorter two-digit-year display is produced.
        return toDisplay(value, dataformat, -1);
    }

    /**
     * Converts an inputdate of the indicated dateformat
     * into a displayable format.
     */

    public synchronized static String toDisplay(String value, int dataformat, int displen)
    {
        // Slash is the default delimiter.
        return toDisplay(value, dataformat, displen, "/");
    }

    /**
     * Converts an inputdate of the indicated dateformat
     * into a displayable format.
     */

    public synchronized static String toDisplay(String value, int dataformat, int displen, String delimiter)
    {
        // unpacker picks how value is split; datesize groups layouts into the 8, 5 and 4 character
        // display shapes, with the six-digit day layouts also counted as 8.
        fieldlist unpacker = null;
        int datesize = 8;
        switch (dataformat)
        {

            // format code = y-m-d     8 digits
            case FORMAT_YYMD:
                unpacker = UNPACK_CYMD;
                break;

            case FORMAT_YMD:
                unpacker = UNPACK_YMD;
                break;

            case FORMAT_YYYY:
                unpacker = UNPACK_YYYY;
                datesize = 4;
                break;
            case FORMAT_YM:
                unpacker = UNPACK_YM;
                datesize = 5;
                break;

            case FORMAT_MY:
                unpacker = UNPACK_MY;
                datesize = 5;
                break;

            case FORMAT_YYM:
                unpacker = UNPACK_YYM;
                datesize = 5;
                break;

            case FORMAT_MYY:
                unpacker = UNPACK_MYY;
                datesize = 5;
                break;

                // format code = m-d-y     8 digits
            case FORMAT_MDYY:
                unpacker = UNPACK_MDCY;
                break;

                // format code = m-d-y     2 digits
            case FORMAT_MDY:
                unpacker = UNPACK_MDY;
                break;

                // format code = d-m-y    6 digits
            case FORMAT_DMY:
                unpacker = UNPACK_DMY;
                break;

                // format code = d-m-y     8 digits
            case FORMAT_DMYY:
                unpacker = UNPACK_DMCY;
                break;

            default:
                // Unknown codes return the input untouched.
                return value;
        }

        // Blank input yields blanks the width of its display group instead of being loaded.
        if (value.trim().equals(""))
        {
            switch (datesize)
            {
                case 8:
                    return "        ";
                case 5:
                    return "     ";
                case 4:
                    return "    ";
                default:
            }

        }
        // Splits value into the shared fields; the displays built below are month first whatever
        // the packed order.
        unpacker.load(value);
        switch (datesize)
        {

            case 4:
                // Year-only values are shown exactly as packed.
                return value;
            case 5:
                // displen 7 asks for the full year: packed 199912 under FORMAT_YYM shows as
                // 12/1999, otherwise as 12/99.
                if (displen == 7)
                {
                    return new String(mm.toStringx() + delimiter + cc.toStringx() + yy.toStringx());
                }
                else
                {
                    return new String(mm.toStringx() + delimiter + yy.toStringx());
                }
            case 8:
                // displen 10 asks for the full year: 19991231 under FORMAT_YYMD shows as
                // 12/31/1999, otherwise as 12/31/99.
                if (displen == 10)
                {
                    return new String(mm.toStringx() + delimiter + dd.toStringx() + delimiter + cc.toStringx() + yy.toStringx());
                }
                else
                {
                    return new String(mm.toStringx() + delimiter + dd.toStringx() + delimiter + yy.toStringx());
                }
            default:
        }

        return value;
    }

    /**
     * Loads a packed date into the GregorianCalendar based on the packed format
     * indicated.  If it's successful, a valid GC is returned else null is returned.
     */

    public synchronized static GregorianCalendar load(String value, int dataformat)
    {
        fieldlist unpacker = null;

        switch (dataformat)
        {

            // format code = y-m-d     8 digits
            case FORMAT_YYMD:
                unpacker = UNPACK_CYMD;
                break;

            case FORMAT_YMD:
                unpacker = UNPACK_YMD;
                break;

            case FORMAT_YYYY:
                unpacker = UNPACK_YYYY;
                break;

            case FORMAT_YM:
                unpacker = UNPACK_YM;
                break;

            case FORMAT_MY:
                unpacker = UNPACK_MY;
                break;

            case FORMAT_YYM:
                unpacker = UNPACK_YYM;
                break;

            case FORMAT_MYY:
                unpacker = UNPACK_MYY;
                break;

                // format code = m-d-y     8 digits
            case FORMAT_MDYY:
                unpacker = UNPACK_MDCY;
                break;

                // format code = m-d-y     2 digits
            case FORMAT_MDY:
                unpacker = UNPACK_MDY;
                break;

                // format code = d-m-y    6 digits
            case FORMAT_DMY:
                unpacker = UNPACK_DMY;
                break;

                // format code = d-m-y     8 digits
            case FORMAT_DMYY:
                unpacker = UNPACK_DMCY;
                break;

            default:
        }
        // Clearing first stops parts left by an earlier call from leaking into layouts that lack
        // them, so absent parts read as blank below.
        cc.clear();
        yy.clear();
        mm.clear();
        dd.clear();
        unpacker.load(value);

        // With no cc in the layout, two-digit years under 30 become 20yy and the rest 19yy, e.g.
        // 29 gives 2029 and 30 gives 1930.
        if (cc.toString().trim().equals(""))
        {
            fnumber form2 = new fnumber(2, 0);
            form2.load(yy);
            int nyy = form2.toInt();
            if (nyy < 30)
            {
                cc.load("20");
            }
            else
            {
                cc.load("19");
            }
        }

        // Layouts without a month or day default them to 01, so FORMAT_YYYY 1999 loads as 1
        // January 1999.
        if (mm.toString().trim().equals(""))
        {
            mm.load("01");
        }
        if (dd.toString().trim().equals(""))
        {
            dd.load("01");
        }

        try
        {
            GregorianCalendar retval = new GregorianCalendar();
            // Non-lenient, so out-of-range parts such as month 13 or day 32 throw instead of
            // rolling into the next month or year.
            retval.setLenient(false);

            // cc and yy are joined as the year, and the month is moved to the calendar's
            // zero-based count.
            retval.set(
                Integer.parseInt(cc.toStringx() + yy.toStringx()),
                Integer.parseInt(mm.toStringx()) - 1,
                Integer.parseInt(dd.toStringx()),
                0, 0, 0); // set to midnight

            retval.get(retval.ERA); // forces the cal to check itself out!
            return retval;
        }
        catch (NumberFormatException e1)
        {
            // Non-digit parts and impossible dates both end as null rather than an exception.
            return null;
        }
        catch (IllegalArgumentException e2)
        {
            return null;
        }
    }

    /**
     * Produces the unpacked form of a packed date for keying it in.
     */


    public synchronized static String prekey(char[] inp, int dataformat)
    {
        return prekey(inp, dataformat, false);
    }

    /**
     * Turns a packed value into the month-first digit order validate parses: mmddyy, or mmddccyy
     * with longfmt, for day layouts; mmyy or mmccyy for month-year ones; ccyy for year-only.
     */
    public synchronized static String prekey(char[] inp, int dataformat, boolean longfmt)
    {
        fieldlist unpacker = null;
        String tmp = new String(inp);
        // Blank input gives eight spaces whatever the layout.
        if (tmp.trim().equals(""))
        {
            return "        ";
        }

        switch (dataformat)
        {
            // format code = y-m-d     8 digits
            case FORMAT_YYMD:
                unpacker = UNPACK_CYMD;
                break;
            case FORMAT_YMD:
                unpacker = UNPACK_YMD;
                break;

            case FORMAT_MDY:
                unpacker = UNPACK_MDY;
                break;
            case FORMAT_YYYY:
                // FORMAT_YYYY is unpacked with the year-only list here.
                unpacker = UNPACK_YYYY;
                unpacker.load(tmp);
                return new String(cc.toStringx() + yy.toStringx());

            case FORMAT_YM:
                unpacker = UNPACK_YM;
                unpacker.load(tmp);
                // YM and MY both come out as mm then yy, the four-character form validate reads.
                return new String(mm.toStringx() + yy.toStringx());

            case FORMAT_MY:
                unpacker = UNPACK_MY;
                unpacker.load(tmp);
                return new String(mm.toStringx() + yy.toStringx());

            case FORMAT_YYM:
                unpacker = UNPACK_YYM;
                unpacker.load(tmp);
                // longfmt puts cc between month and year, e.g. packed 199912 under FORMAT_YYM
                // gives 121999 rather than 1299.
                if (longfmt)
                {
                    return new String(mm.toStringx() + cc.toStringx() + yy.toStringx());
                }
                else
                {
                    return new String(mm.toStringx() + yy.toStringx());
                }
            case FORMAT_MYY:
                unpacker = UNPACK_MYY;
                unpacker.load(tmp);
                if (longfmt)
                {
                    return new String(mm.toStringx() + cc.toStringx() + yy.toStringx());
                }
                else
                {
                    return new String(mm.toStringx() + yy.toStringx());
                }

                // format code = m-d-y     8 digits
            case FORMAT_MDYY:
                unpacker = UNPACK_MDCY;
                break;

                // format code = d-m-y    6 digits
            case FORMAT_DMY:
                unpacker = UNPACK_DMY;
                break;

                // format code = d-m-y     8 digits
            case FORMAT_DMYY:
                unpacker = UNPACK_DMCY;
                break;

            default:
                // Unknown codes return the text unchanged.
                return tmp;
        }

        // All day layouts end here, e.g. FORMAT_YYMD 19991231 gives 123199, or 12311999 with
        // longfmt.
        unpacker.load(tmp);
        if (longfmt)
        {
            return new String(mm.toStringx() + dd.toStringx() + cc.toStringx() + yy.toStringx());
        }
        else
        {
            return new String(mm.toStringx() + dd.toStringx() + yy.toStringx());
        }
    }

    /**
     * Checks whether the input conforms to the format. If so, the result holds
     * the value repacked into the format and is marked valid.
     * The returned value will have components filled with 0's and no components with spaces.
     * @param inp String
     * @param dataformat int
     * @return result
     */
    public synchronized static result validate(String inp, int dataformat)
    {
        fieldlist repacker = null;
        boolean ok = true;

        String tmp = inp;

        // Input made only of zeros and spaces, empty included, counts as a valid empty date with
        // value " ".
        if (tmp.replace('0', ' ').trim().equals(""))
        {
            result retval = new result(" ");
            retval.setvalid(true);
            return retval;
        }

        // form2 is a two-digit, no-decimal number reused to move a typed day into dd, today's
        // month into mm and yy out as an int.
        fnumber form2 = new fnumber(2, 0);

        // Cleared so parts absent from this entry stay blank and are filled from defaults further
        // down.
        cc.clear();
        yy.clear();
        mm.clear();
        dd.clear();

        // The trimmed length decides which parts were typed; entry is read month first whatever
        // the dataformat.
        tmp = tmp.trim();
        int len = tmp.length();
        // Year-only entry is yy or ccyy; on success month and day are set to 01.
        if (dataformat == FORMAT_YYYY)
        {
            switch (len)
            {
                case 2:
                    yy.load(tmp);
                    if (!fpnumberformat.checkformat(yy.toString(), 2, 0))
                    {
                        ok = false;
                    }
                    break;
                case 4:
                    cc.load(tmp.substring(0, 2));
                    if (fpnumberformat.checkformat(cc.toString(), 2, 0))
                    {
                        yy.load(tmp.substring(2, 4));
                        if (!fpnumberformat.checkformat(yy.toString(), 2, 0))
                        {
                            ok = false;
                        }
                    }
                    else
                    {
                        ok = false;
                    }
                    break;
                default:
                    ok = false;
                    break;
            }
            if (ok)
            {
                mm.load("01");
                dd.load("01");
            }
        }
        else if (dataformat == FORMAT_YM ||
                 dataformat == FORMAT_MY ||
                 dataformat == FORMAT_YYM ||
                 dataformat == FORMAT_MYY
                 )
        {

            // Month-year entry is mmyy (4 characters) or mmccyy (6); characters 3 and 4 are cc
            // only in the six-character form.
            switch (len)
            {
                case 4:
                    // The four-character form is split after this switch.
                    break;
                case 6:
                    cc.load(tmp.substring(2, 4));
                    if (fpnumberformat.checkformat(cc.toString(), 2, 0))
                    {
                        yy.load(tmp.substring(4, 6));
                        if (!fpnumberformat.checkformat(yy.toString(), 2, 0))
                        {
                            ok = false;
                        }
                    }
                    else
                    {
                        ok = false;
                    }
                    break;

                default:
                    ok = false;
                    break;
            }

            if (ok)
            {
                if (len != 6)
                {
                    // In mmyy entry, characters 3 and 4 are yy, e.g. 1299 gives mm 12 and yy 99.
                    yy.load(tmp.substring(2, 4));
                    if (!fpnumberformat.checkformat(yy.toString(), 2, 0))
                    {
                        ok = false;
                    }
                }

                mm.load(tmp);
                if (!fpnumberformat.checkformat(mm.toString(), 2, 0))
                {
                    ok = false;
                }
            } // MM checkformat
        } // 3,4,5,6
        else
        {
            // Other codes take a lone day (1 or 2 characters), mmdd, mmddyy or mmddccyy.
            switch (len)
            {
                case 1:
                case 2:
                    // A lone day passes through form2 into dd; month and year then come from today
                    // below.
                    if (fpnumberformat.checkformat(tmp, 2, 0))
                    {
                        form2.load(tmp);
                        dd.load(form2);
                    }
                    else
                    {
                        ok = false;
                    }
                    break;
                case 8: // 4 digit year: MMDDCCYY
                    cc.load(tmp.substring(4, 6));
                    if (fpnumberformat.checkformat(cc.toString(), 2, 0))
                    {
                        yy.load(tmp.substring(6, 8));
                        if (!fpnumberformat.checkformat(yy.toString(), 2, 0))
                        {
                            ok = false;
                            break;
                        }
                    }
                    else
                    {
                        ok = false;
                        break;
                    }

                // Eight-character entry falls through here once cc and yy pass; len is not 6 then,
                // so yy keeps characters 7 and 8 while month and day are parsed as for the shorter
                // forms.
                case 4:
                case 6:
                    // optional 2 digit year :  MMDDYY
                    if (len == 6)
                    {
                        yy.load(tmp.substring(4, 6));
                        if (!fpnumberformat.checkformat(yy.toString(), 2, 0))
                        {
                            ok = false;
                            break;
                        }
                    }
                    // month and day parsed in the same loc for all styles
                    mm.load(tmp);
                    if (fpnumberformat.checkformat(mm.toString(), 2, 0))
                    {
                        dd.load(tmp.substring(2, 4));
                        if (!fpnumberformat.checkformat(mm.toString(), 2, 0))
                        {
                            ok = false;
                        }
                    }
                    else
                    {
                        ok = false;
                    }
                    break;

                default:
                    ok = false;
                    break;
            }
        }

        if (!ok)
        {
            // Any failed part returns a result holding the trimmed entry, without setvalid.
            return new result(tmp);
        }

        GregorianCalendar today = new GregorianCalendar();

        // A bare year or month-year gets day 01.
        if (dd.toString().trim().equals(""))
        {
            dd.load("01");
        }

        if (mm.toString().trim().equals(""))
        {
            // A lone day leaves mm blank, so today's month, shifted from zero-based, fills it.
            form2.load(today.get(today.MONTH) + 1);
            mm.load(form2);
        }

        if (yy.toString().trim().equals(""))
        {
            // With no typed year, today's full year fills cc and its last two digits fill yy.
            String yyyy = Integer.toString(today.get(today.YEAR));
            cc.load(yyyy);
            yy.load(yyyy.substring(2, 4));
        }

        // Two-digit years pivot at 30: 29 becomes 2029, 30 becomes 1930.
        if (cc.toString().trim().equals(""))
        {
            form2.load(yy);
            int nyy = form2.toInt();
            if (nyy < 30)
            {
                cc.load("20");
            }
            else
            {
                cc.load("19");
            }
        }

        // The repacker lists the layout's fields in packed order.
        switch (dataformat)
        {
            // format code = y-m-d     8 digits
            case FORMAT_YYMD:
                repacker = UNPACK_CYMD;
                break;

            case FORMAT_YMD:
                repacker = UNPACK_YMD;
                break;

            case FORMAT_YYYY:
                repacker = UNPACK_YYYY;
                break;

            case FORMAT_YM:
                repacker = UNPACK_YM;
                break;

            case FORMAT_MY:
                repacker = UNPACK_MY;
                break;

            case FORMAT_YYM:
                repacker = UNPACK_YYM;
                break;

            case FORMAT_MYY:
                repacker = UNPACK_MYY;
                break;

                // format code = m-d-y     8 digits
            case FORMAT_MDYY:
                repacker = UNPACK_MDCY;
                break;

                // format code = m-d-y     2 digits
            case FORMAT_MDY:
                repacker = UNPACK_MDY;
                break;

                // format code = d-m-y    6 digits
            case FORMAT_DMY:
                repacker = UNPACK_DMY;
                break;

                // format code = d-m-y     8 digits
            case FORMAT_DMYY:
                repacker = UNPACK_DMCY;
                break;

            default:
                return new result(tmp);
        }

        try
        {
            // Leftover spaces in a part are read as 0 before parsing.
            int year = Integer.parseInt(cc.toStringx().replace(' ', '0') + yy.toStringx().replace(' ', '0'));
            int month = Integer.parseInt(mm.toStringx().replace(' ', '0')) - 1;
            int day = Integer.parseInt(dd.toStringx().replace(' ', '0'));
            GregorianCalendar testcal = new GregorianCalendar();
            // Non-lenient, so an impossible date such as 02/30 throws and returns as not valid
            // below.
            testcal.setLenient(false);

            testcal.set(year, month, day);
            testcal.get(testcal.DATE); // forces the cal to check itself out!
        }
        catch (NumberFormatException e1)
        {
            return new result(tmp);
        }
        catch (IllegalArgumentException e2)
        {
            return new result(tmp);
        }

        // Repacks the shared fields in the layout's order, e.g. entry 12311999 under FORMAT_YYMD
        // gives 19991231.
        tmp = repacker.toStringx();
        tmp = tmp.replace(' ', '0');
        result retval = new result(tmp);
        retval.setvalid();
        // The display text is built from the repacked value, which reloads the shared fields
        // through the same layout.
        retval.setdisplay(toDisplay(tmp.toCharArray(), dataformat));
        return retval;
    }

    /**
     * False for year-only and month-year layouts; true for the rest, unknown codes included.
     */
    public static boolean hasDays(int format)
    {
        switch (format)
        {
            case FORMAT_YM:
            case FORMAT_MY:
            case FORMAT_YYM:
            case FORMAT_MYY:
            case FORMAT_YYYY:
                return false;
            default:
                return true;
        }
    }

    /**
     * if user puts in date as 11/13/2003, it can be stripped of its delimiters,
     * each part zero-padded to at least 2 digits, giving 11132003.
     * Note that this will only reformat if the input has exactly 3 parts
     * separated by /'s and all of them are positive numbers; otherwise the
     * input is returned unchanged.
     *
     * @param inp String
     * @return String
     */
    public static String pullSlashes(String inp)
    {
        if (inp.indexOf("/") == -1) // nothing
        {
            return inp;
        }

        // StringTokenizer skips empty pieces, so 1//5/2003 still has three parts and gives
        // 01052003.
        StringTokenizer tokens = new StringTokenizer(inp, "/");
        if (tokens.countTokens() != 3)
        {
            return inp;
        }
        String[] parts =
            {
            tokens.nextToken(), tokens.nextToken(), tokens.nextToken()};
        String outp = "";
        int val;
        for (int i = 0; i < 3; i++)
        {
            val = -1;
            try
            {
                val = Integer.parseInt(parts[i]);
            }
            catch (NumberFormatException nfe)
            {
                return inp;
            }
            // A zero or negative part aborts and returns the input unchanged.
            if (val < 1)
            {
                return inp;
            }
            // Only single digits get a leading zero; 2003 stays four digits, so 1/5/03 gives
            // 010503 and 11/13/2003 gives 11132003.
            if (val < 10)
            {
                outp = outp + "0" + val;
            }
            else
            {
                outp = outp + val;
            }
        }
        return outp;
    }

    /**
     * This is to assist users by massaging their input data into a yyyymmdd
     * form. An 8 character input that is a valid yyyymmdd date is returned as-is.
     * Input containing slashes, such as mm/dd/yyyy, is stripped of them and
     * validated; if valid, the repacked yyyymmdd value is returned.
     * It will not throw any errors and instead will return null on ill-formatted
     * input such as a mmddyyyy format without the separators.
     * @return String
     */
    public static String determineDateFromIndeterminientInput(String input)
    {
        // Eight characters forming a valid year-month-day are taken as already packed.
        if (input.length() == 8 && isADate(input))
        {
            return input;
        }

        // see if it has slashes and pull them
        if (input.indexOf("/") != -1)
        {
            // Slashed entry is month first: 11/13/2003 becomes 11132003, which validate repacks to
            // 20031113; 1/5/03 becomes 010503 and, since 03 is under 30, 20030105.
            String noSlash = pullSlashes(input);
            result res = validate(noSlash, fpdateformat.FORMAT_YYMD);
            if (res.isvalid())
            {
                return res.getvalue();
            }
        }
        // Anything else gives null, e.g. 11132003 without slashes, which fails isADate because its
        // fifth and sixth digits, 20, are no month.
        return null;
    }


    /**
     * Simple method for determening if a field has a valid yyyymmdd date.
     */
    public static boolean isADate(String input)
    {
        try
        {
            // Characters 1 to 4 are the year, 5 and 6 the month, and the rest the day.
            int year = Integer.parseInt(input.substring(0, 4));
            int month = Integer.parseInt(input.substring(4, 6)) - 1;
            int day = Integer.parseInt(input.substring(6));

            GregorianCalendar testcal = new GregorianCalendar();
            // Non-lenient, so the get below throws on an impossible date instead of rolling it
            // over.
            testcal.setLenient(false);
            testcal.set(year, month, day);
            testcal.get(testcal.DATE); // forces calculations
            return true;
        }
        catch (Exception e)
        {
            // Short input, non-digits and impossible dates such as 19990229 all end here as false.
            return false;
        }
    }






}
