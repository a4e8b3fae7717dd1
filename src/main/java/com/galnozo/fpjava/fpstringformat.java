package com.galnozo.fpjava;

import com.galnozo.fpjava.al.ConnectionFlavor;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 *Class to centralize formatting and reformatting of Strings
 */
public class fpstringformat
{
    /**
     * These entity forms are passed as exceptions so that an existing entity's '&' is not escaped
     * a second time.
     */
    private final static String[] checkAmps = {"&amp;","&lt;","&gt;","&quot;","&apos;"};

    private final static int NO_TOK         = 0;
    private final static int REG_TOK        = 1;
    private final static int QUOTED_TOK     = 2;

    /**
     * Chop (remove) trailing blanks from a <code>String</code>
     * @param  instring <code>String</code> to chop
     * @return <code>String</code> with trailing blanks removed
     */
    public static String chop(String instring)
    {
        int index = instring.length()-1;
        boolean chopping = false;

        while (index >= 0)
        {
            char c = instring.charAt(index);
            // A NUL character is treated as a trailing blank, as it is for padded fixed-width
            // data.
            if (c == ' ' || c == 0)
            {
                index--;
                chopping = true;
            }
            else break;
        }

        if (chopping)
        {
            index++;
            instring = instring.substring(0,index);
        }

        return instring;
    }

    /**
    * Pad a given <code>String</code> to the specified length by adding blanks to the right.
    * @param inp <code>String</code> to blank-pad
    * @param length desired length of result <code>String</code>
    * @return padded <code>String</code>
    */
     public static String blankPad(String inp, int length)
     {
        if (length <=  inp.length()) return inp;
        StringBuffer sb = new StringBuffer(inp);
        while (sb.length() < length) sb.append(' ');
        return sb.toString();
     }

     /**
     * Remove all blanks and nulls from <code>String</code>
     *
     * @param instring <code>String</code> from which to remove blanks and nulls
     * @return <code>String</code> with blanks and nulls removed
     */
    public static String squeeze(String instring)
    {
        StringBuffer sb = new StringBuffer();
        for (int i=0;i<instring.length();i++)
        {
            char c = instring.charAt(i);
            if (c != ' ' && c != 0) sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Apply the mask in <code>mask</code> to <code>instr</code> in similar way to an AS400-style edit word. Example:<br>
     * <br>
     * <p>
     * <code>(AAA)-AAA-AAAA</code>
     *<br>
     * applied to
     *<br>
     * <p>
     * <code>5555550123</code>
     *<br>
     * would produce
     *<br>
     * <p>
     * <code>(555)-555-0123</code>
     *<br>
     * Withing the mask pattern, any character other than [AN] is retained in the end result.
     * @param  instr           data to place into the mask
     * @param  mask            pattern that tells where to place data
     * @return                 <code>String</code> with mask applied
     */
     public static String editWithMask(String instr, String mask)
     {
        // A blank input gives an empty string rather than a mask filled with blanks.
        if (instr.trim().equals("")) return "";

        char[]        maskChars = mask.toCharArray();
        char[]        inChars   = instr.toCharArray();
        int           maskPos   = 0;
        int           inPos     = 0;
        StringBuffer  sb        = new StringBuffer();

        for (maskPos = 0;maskPos < maskChars.length;maskPos++)
        {
            if (maskChars[maskPos] != 'A' && maskChars[maskPos] != 'N')
            {
                sb.append(maskChars[maskPos]);
            }
            else
            {
                // Each 'A' or 'N' takes the next input character, or a blank once the input runs
                // out. Extra input beyond the mask is dropped.
                if (inPos < inChars.length) sb.append(inChars[inPos]);
                else sb.append(' ');
                inPos++;
            }
        }
        return sb.toString();
    }

    /**
     * Replace any characters in <code>String</code> whose numeric value is greater than 126
     * with more-or-less equivalent low-bit ASCII characters.
     * @param inp <code>String</code> to process
     * @return <code>String</code> with all high-bit characters replaced with more-or-less equivalent low-bit characters
     */
    public static String filterOutHigh(String inp)
    {
        char[] chars = inp.toCharArray();
        for (int i=0;i<chars.length;i++)
        {
            if (chars[i] > 126) chars[i] = replaceHigh(chars[i]);
        }
        return new String(chars);
    }

    /**
     * Replace any characters in a <code>String</code> whose numeric value is less than 20 with numeric value 32.
     * @param inp <code>String</code> to process
     * @return <code>String</code> with low characters replaced
     */
    public static String filterOutLow(String inp)
    {
        char[] chars = inp.toCharArray();
        for (int i=0;i<chars.length;i++)
        {
            // The limit is decimal 20, not hex 0x20, so control characters 20 to 31 are kept.
            if (chars[i] < 20) chars[i] = ' ';
        }
        return new String(chars);
    }

    /**
     * Replace an upper-range, non-standard-ASCII character with a more-or-less equivalent standard-ASCII character.
     * @param charIn character to check
     * @return <code>char</code> with either the equivalent standard-ASCII character, or blank if none could be found. 
     */
    public static char replaceHigh(char charIn)
    {
        char retval = ' ';

        // The two tables are matched by index and must stay the same length and order. Any high
        // character not in the table becomes a blank.
        char[] highChars =
            {'ù','ú','û','ü','è','é','ê','ë','ì','í','î','ï','À','Á','Â','Ã','Ä','Å','È','É',
             'Ê','Ë','ò','ó','ô','õ','ö','Ò','Ó','Ô','Õ','Ö','Ù','Ú','Û','Ü','à','á','â','ã',
             'ä','å','ñ','Ñ','Ì','Í','Î','Ï','Ð','×','Ý'};

        char[] replaceChars =
            {'u','u','u','u','e','e','e','e','i','i','i','i','A','A','A','A','A','A','E','E',
             'E','E','o','o','o','o','o','O','O','O','O','O','U','U','U','U','a','a','a','a',
             'a','a','n','N','I','I','I','I','D','x','Y'};

        int idx = 0;
        for (idx=0;idx < highChars.length;idx++)
        {
            if (charIn == highChars[idx]) break;
        }
        if (idx < highChars.length) retval = replaceChars[idx];

        return retval;
    }

    /**
     * Return the current stack trace for the given <code>Throwable</code> object
     * in a <code>String</code>.  The string returned is the same as what
     * would normally be produced if the stack trace were printed to the console.
     *
     * @param throwable the <code>Throwable</code> object for which to retrieve the stack trace
     * @return the current stack trace from the <code>throwable</code> object
     */
    public static String getStackTrace(Throwable throwable)
    {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bout);
        throwable.printStackTrace(ps);
        ps.flush();
        // The stream is flushed before reading, so the buffer holds the whole trace.
        ps.close();
        return bout.toString();
    }

    /**
     * Return the current stack trace for the current running thread in a <code>String</code>.
     * The string returned is the same as what would normally be produced if the stack trace
     * were printed to the console.
     * @return the current stack trace from the current running thread
     */
    public static String getStackTrace()
    {
        return getStackTrace(Thread.currentThread());
    }

    /**
     * Return the current stack trace for the given <code>Thread</code> object
     * in a <code>String</code>.  The string returned is the same as what
     * would normally be produced if the stack trace were printed to the console.
     *
     * @param thread the <code>Thread</code> for which to retrieve the stack trace
     * @return the current stack trace from the thread target
     */
    public static String getStackTrace(Thread thread)
    {
        final String CR = "\n";
        StringBuffer result = new StringBuffer();
        StackTraceElement[] elements = thread.getStackTrace();

        for (int i=0;i<elements.length;i++)
        {
            if (i > 0) result.append(CR);
            result.append(elements[i].toString());
        }

        return result.toString();
    }

    /**
     * Right-justify a <code>String</code>. For example, justify a <code>String</code> consisting of
     * "3987" in a length of 6.  The result would be "  3987".
     *
     * @param inp <code>String</code> to justify
     * @param len desired length of result <code>String</code>
     * @return <code>String</code> with left end padded with blanks and field right-justified
     */
    public static String justifyRight(String inp, int len)
    {
        inp = inp.trim();
        char[] chars = inp.toCharArray();
        int    inLen =  chars.length;
        char[] result = new char[len];
        for (int i=0;i<len;i++)
        {
            // When the trimmed input is at least len long, it is cut down to its leftmost len
            // characters instead of being justified. A negative len throws.
            if (inLen >= len)
            {
                result[i] = chars[i];
            }
            else
            {
                if (i < len - inLen) result[i] = ' ';
                else
                {
                    result[i] = chars[i+inLen-len];
                }
            }
        }
        return new String(result);
    }

    /**
     * Replace all occurrences of <code>srchString</code> in <code>inString</code> with
     * <code>repString</code>. Example:
     *
     * <br>
     * <p>
     * <code>replace(inString,"build","Compile");</code>
     *
     * @param inString   <code>String</code> to search through
     * @param srchString <code>String</code> to search for
     * @param repString  <code>String</code> to replace found strings with
     */
    public static String replace(String inString, String srchString, String repString)
    {
        return replace(inString,srchString,repString,null);
    }

    /**
     * Overloaded version that specifies exception strings that should not
     * be replaced: an occurrence of <code>srchString</code> is left alone when
     * one of the <code>exceptions</code> starts at the same position.
     */
    public static String replace(String inString, String srchString, String repString, String[] exceptions)
    {

        int srchLen = -1;
        int repLen  = -1;
        int pos     = 0;
        int offs    = 0;

        while ((pos = inString.indexOf(srchString,offs)) != -1)
        {
            // The lengths are read lazily, only once the first match is found.
            if (srchLen == -1)
            {
                srchLen = srchString.length();
                repLen  = repString.length();
            }

            if (exceptions != null)
            {
                boolean skip = false;

                for (int i=0;i<exceptions.length;i++)
                {
                    // An exception counts only when its first occurrence from offs starts exactly
                    // at pos.
                    if (pos == inString.indexOf(exceptions[i],offs))
                    {
                        skip = true;
                        break;
                    }
                }
                if (skip)
                {
                    // The search resumes past the replacement text, so a replacement that contains
                    // srchString (such as "&" to "&amp;") is not matched again.
                    offs = pos + repLen;
                    continue;
                }
            }
            offs = pos + repLen;

            if (pos == 0) inString = repString + inString.substring(pos+srchLen);
            else inString = inString.substring(0,pos) + repString + inString.substring(pos+srchLen);
        }
        return inString;
    }

    /**
     * Format a SQL query string - filter out any characters that have special meaning in SQL.
     * @param inStr String to format (filter for SQL)
     */
    public static String formatSql(String inStr)
    {
        return formatSql(inStr,true,-1);
    }

    /**
     * Overloaded flavor of <code>formatSql</code> - lets you say whether to put 
     * single-quote characters around <code>inStr</code>.
     * @param inStr String to format (filter for SQL)
     * @param quotes whether to put quotes around the SQL
     */
    public static String formatSql(String inStr, boolean quotes)
    {
        return formatSql(inStr,quotes,-1);
    }

    /**
     * Overloaded flavor of <code>formatSql</code> - lets you say whether to put 
     * single-quote characters around <code>inStr</code>, and what <code>ConnectionFlavor</code>
     * connection flavor is being used.
     * @param inStr String to format (filter for SQL)
     * @param quotes whether to put quotes around the SQL
     * @param connectionFlavor connection flavor (ConnectionFlavor.MSSQL, etc.)
     */
    public static String formatSql(String inStr, boolean quotes, int connectionFlavor)
    {
        int quoteIdx     = inStr.indexOf('\'');
        int backslashIdx = inStr.indexOf('\\');
        int dquoteIdx    = inStr.indexOf('\"');
        int semiIdx      = inStr.indexOf(';');
        int dashIdx      = inStr.indexOf("--");

        // Input with no quote, backslash, double quote or semicolon is returned unchanged, so "--"
        // and '#' pass through only in that case.
        if (quoteIdx == -1 && backslashIdx == -1 && dquoteIdx == -1 && semiIdx == -1 )
        {
            if (quotes) return '\''  + inStr + '\'';
            else        return inStr;
        }

        if (dashIdx != -1)  // if comment chars - strip of all but one.
        {
            while (inStr.indexOf("--") != -1) inStr = replace(inStr,"--","-");
        }

        StringBuffer sb = new StringBuffer();
        char[] chars = inStr.toCharArray();

        if (quotes) sb.append('\'');
        for (int i=0;i<chars.length;i++)
        {
            // The first switch emits an escape prefix and the second emits the character itself. A
            // double quote therefore becomes \" and a single quote becomes '' or \'.
            switch (chars[i])
            {
            case '\\': sb.append('\\');
                break;

            case '"':  sb.append('\\');
                break;

            // flavor 4 escapes single quotes with a backslash, all others double them
            case '\'': if (connectionFlavor == ConnectionFlavor.FS) sb.append('\\');
                else sb.append('\'');
            }

            switch (chars[i])
            {
            // Semicolons and '#' are dropped rather than escaped.
            case ';':
            case '#': break;
            default:   sb.append(chars[i]);
            }
        }
        if (quotes) sb.append('\'');

        return sb.toString();

    }

    /** 
     * Fix the &lt;, &gt;, etc. chars for presentation in an HTML context.
     */
    public static String  fixForHtml(String inString)
    {
        // '&' must be escaped first, or the ampersands in later entities would be escaped again.
        String retval = fpstringformat.replace(inString,"&","&amp;",fpstringformat.checkAmps);
        retval = fpstringformat.replace(retval,"\"","&quot;");
        retval = fpstringformat.replace(retval,"'","&apos;");
        retval = fpstringformat.replace(retval,"<","&lt;");
        retval = fpstringformat.replace(retval,">","&gt;");
        retval = fpstringformat.replace(retval,"\n","<br/>");
        return(retval);
    }

    /**
     * Fix strings for URLs in general, noting in particular any sequences involving
     * % chars, blanks, etc.
     */
    public static String fixForUrl(String inString)
    {
        int offset = 0;

        // If any "%25" or "%20" is already present, the string is taken as encoded and returned as
        // it is.
        if (inString.indexOf("%25") != -1 || inString.indexOf("%20") != -1) return inString;

        while((offset = inString.indexOf("%",offset)) != -1)
        {
            boolean skip = false;
            if (offset <  inString.length()-1)
            {
                // A '%' followed by a digit is taken as an existing escape and kept.
                if (Character.isDigit(inString.charAt(offset+1))) skip = true;
            }
            if (! skip) inString = inString.substring(0,offset) + "%25" + inString.substring(offset+1);
            offset++;
        }

        offset = 0;
        while((offset = inString.indexOf(" ",offset)) != -1)
        {
            inString = inString.substring(0,offset) + "%20" + inString.substring(offset+1);
            offset++;
        }
        return (inString);
    }

    /**
     * Make sure ampersands are properly formatted in the URL
     */
    public static String urlEncodeAmpersands (String inString)
    {
        return (fpstringformat.replace(inString,"&","%26"));
    }


    /**
     * Fix content for javascript. Put your quotes around the result, though.
     */
    public static String fixForJavascript(String line)
    {
        line = fpstringformat.replace(line,"'","\\x27");
        line = fpstringformat.replace(line,"\"","\\x22");
        return(line);
    }

    /**
     * Change special XML characters into XML-recognizable character entity codes
     */
    public static String fixForXml(String line)
    {
        // '&' goes first for the same reason as in fixForHtml. Later entities are not touched,
        // because they are inserted after it.
        line = fpstringformat.XMLfix2(line,'&',"amp");
        line = fpstringformat.XMLfix2(line,'<',"lt");
        line = fpstringformat.XMLfix2(line,'>',"gt");
        line = fpstringformat.XMLfix2(line,'"',"quot");
        line = fpstringformat.XMLfix2(line,'\'',"apos");
        return(line);
    }

    /* private utility to substitute appropriate codes for XML characters */
    private static String XMLfix2(String line, char c, String rep)
    {
        int pos=0,offs=0;
        while ((pos = line.indexOf(c,offs)) != -1)
        {
            line = line.substring(0,pos) + "&" + rep + ";" + line.substring(pos+1,line.length());
            // Searching resumes after the inserted '&', so the same '&' is never matched again.
            offs = pos + 1;
        }
        return line;
    }

    /**
     * Mix the case of a <code>String</code> so that the first letter is uppercase, and the
     * remaining letters lowercase.
     *
     * @param inString <code>String</code> to process
     * @return <code>String</code> mixed-cased
     */
    public static String mixedCase(String inString)
    {
        if (inString == null) inString = "";

        StringBuffer mixed = new StringBuffer();
        String token = null;

        // The blanks are returned as tokens so the spacing is kept. Each token is at least one
        // character long, so substring(0,1) never fails.
        StringTokenizer st = new StringTokenizer(inString," ",true);

        while (st.hasMoreTokens())
        {
            token= st.nextToken();
            mixed.append(token.substring(0,1).toUpperCase());
            mixed.append(token.substring(1).toLowerCase());
        }
        return mixed.toString();
    }


    /**
     * Capitalize the first letter of all words in a String, leaving the remaining letters unchanged.  For
     * example, transform "big red dog" into "Big Red Dog".
     * @param str the String to transform
     */
    public static String capitalizeFirstLetter(String str)
    {
        StringBuffer stringBuff = new StringBuffer();
        // The seed character is a non-letter, so a letter in the first position is capitalized.
        char prevCh = '.';

        for (int i = 0;i < str.length(); i++)
        {
            char charAt = str.charAt(i);
            if (Character.isLetter(charAt) && !Character.isLetter(prevCh))
            {
                stringBuff.append(Character.toUpperCase(charAt));
            }
            else
            {
                stringBuff.append(charAt);
            }
            prevCh = charAt;
        }
        return stringBuff.toString();
    }

    /**
     * Format phone number into form of area code, three digit exchange, hyphen,
     * and 4-digit phone number (or the applicable portion thereof; just the exchange or the
     * just the area code with exchange).
     * @param phoneNumber phone number digits to format
     * @return the formatted phone number
     */
    public static String formatPhoneNumber(String phoneNumber, char delimiter)
    {
        String returnString = phoneNumber;
        // Only 10- and 7-character inputs are reformatted. Any other length is returned as it is.
        if ( phoneNumber.length() == 10 )
            returnString = phoneNumber.substring(0,3) + delimiter + phoneNumber.substring(3,6) +
                    delimiter + phoneNumber.substring(6);
        else if ( phoneNumber.length() == 7 )
            returnString = phoneNumber.substring(0,3) + delimiter + phoneNumber.substring(3);
        return returnString;
    }

    /**
     * Format phone number into form of area code, three digit exchange, hyphen,
     * and 4-digit phone number (or the applicable portion thereof; just the exchange or the
     * just the area code with exchange).
     * @param phoneNumber phone number digits to format
     * @return the formatted phone number
     */
    public static String formatPhoneNumber(String phoneNumber)
    {
        return formatPhoneNumber(phoneNumber,'-');
    }

    /** tokenize a String, handling 'quoted strings' as pseudo-single-tokens, 
                  as opposed to a plethora of tokens */
    public static String[] tokenizeSearchTerms(String input)
    {
        // The state is NO_TOK between tokens, REG_TOK inside a bare word and QUOTED_TOK after an
        // opening quote. curToken is non-null only in the last two states.
        ArrayList<String> retStrings = new ArrayList<String>();
        char[] chars  = input.toCharArray();
        StringBuffer curToken = null;
        int          state    = NO_TOK;

        for (int i=0;i<chars.length;i++)
        {
            if (Character.isWhitespace(chars[i]))
            {
                switch(state)
                {
                case REG_TOK: retStrings.add(curToken.toString());
                    curToken = null;
                    state = NO_TOK;
                    break;

                case QUOTED_TOK: curToken.append(chars[i]);
                    break;
                    
                default: break;
                }
            }
            else
            {
                switch(state)
                {
                case NO_TOK:   if (chars[i] == '\'')
                {
                    curToken = new StringBuffer();
                    state    = QUOTED_TOK;
                }
                else
                {
                    curToken = new StringBuffer();
                    curToken.append(chars[i]);
                    state    = REG_TOK;
                }
                    break;
                case REG_TOK:  curToken.append(chars[i]);
                    break;

                case QUOTED_TOK:  
                    if (chars[i] == '\'')
                    {
                        // Quoted tokens are trimmed when they close, so ' a ' yields "a", and an
                        // empty pair of quotes yields an empty string.
                        retStrings.add(curToken.toString().trim());
                        curToken = null;
                        state = NO_TOK;
                    }
                    else curToken.append(chars[i]);
                    break;
                }
            }
        }

        // A token still open at the end is kept. An unclosed quoted token is not trimmed.
        switch(state)
        {
           case REG_TOK:
           case QUOTED_TOK: retStrings.add(curToken.toString());

        }

        String[] retval = new String[retStrings.size()];
        for (int i=0;i<retval.length;i++) retval[i] = retStrings.get(i);
        return retval;
    }

}
