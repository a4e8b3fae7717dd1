package com.galnozo.fpjava;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 *	Preform text manipulations as needed
 */

public class fpstringformat {

	/**
	 * These are passed as exceptions to replace, so an ampersand that already begins one of these
	 * entities is left as it is.
	 */
	private static final String [] checkAmps = { "&amp;", "&lt;", "&gt;", "&quot;", "&amp;" };

	private final static int NO_TOK = 0;
	private final static int REG_TOK = 1;
	private final static int QUOTED_TOK = 2;

	public static String chop ( String instring )
	{
		// Only trailing spaces and NUL characters are removed, so an all-blank string becomes "".
		int index = instring.length() - 1;
		boolean chopping = false;
		while ( index >= 0 ) {
			char c = instring.charAt(index);
			if ( ((int)c) == 32 || ((int)c) == 0 ) {
				index --;
				chopping = true;
			} else
				break;
		}
		if ( chopping ) {
			index ++;
			instring = instring.substring(0,index);
		}
		return instring;
	}
	
	public static String blankPad ( String inp, int length )
	{
		// Input is never truncated.
		if ( length <= inp.length() )
			return( inp );
		StringBuffer sb = new StringBuffer(inp);
		while ( sb.length() < length ) {
			sb.append( ' ' );
		}
		return( sb.toString() );
	}


	/*  Squeeze spaces and NULLs from string */

	public static String squeeze ( String instring )
	{
		int index;
		char c;
		StringBuffer sb;

		sb = new StringBuffer();
		for ( index=0; index < instring.length(); index ++ ) {
			c = instring.charAt( index );
			if ( ! (((int)c) == 32 || ((int)c) == 0) )
				sb.append( c );
		}
		return ( sb.toString() );

	}

	/** 
	 * format the passed in instr with a mask.  The mask consists of A's, N's
	 * and any other characters, which are copied as they are.   This
	 * function is intended to be used to format things like telephone numbers.
	 *
	 * @param instr the string to be formatted
	 * @param mask the mask to use.
	 */
	public static String editWithMask ( String instr, String mask )
	{
		int maskPos, inPos;
		char maskChars [], inChars [];
		StringBuffer sb;

		// Each A or N takes the next input character, or a space once the input runs out. Input
		// beyond the mask's A/N count is dropped. For example, "5551234567" with mask "(NNN)
		// NNN-NNNN" gives "(555) 123-4567".
		if ( instr.trim().equals( "" ) )
			return ( "" );

		maskChars = mask.toCharArray();
		inChars = instr.toCharArray();

		maskPos = 0;
		inPos = 0;
		sb = new StringBuffer ();

		for ( maskPos = 0; maskPos < maskChars.length; maskPos ++ )
		{
			if ( maskChars [ maskPos ] == 'A' || maskChars [ maskPos ] == 'N' )
			{
				if ( inPos < inChars.length )
					sb.append ( inChars [ inPos ] );
				else
					sb.append ( ' ' );
				inPos ++;
			}
			else
				sb.append ( maskChars [ maskPos ] );
		}
		return ( sb.toString() );
	}

	/** replace all characters > 126 in inp with a plain equivalent (or a space) */
	public static String filterOutHigh ( String inp )
	{
		int index;
		char chars [];

		chars = inp.toCharArray();
		for ( index=0; index< chars.length; index ++ )
		{
			// Only characters above 126 are changed, so all ASCII, including control characters,
			// passes through.
			if ( ((int)chars[index]) > 126 )
				chars[index] = replaceHigh ( chars[index] );
		}
		return ( new String (chars) );
	}

	public static char replaceHigh ( char charIn )
	{
		char retval = ' ';
		int x;
		char high[] = { (char) 249, (char) 250, (char) 251, (char) 252, (char) 232,
								 (char) 233, (char) 234, (char) 235, (char) 236, (char) 237, (char) 238, (char) 239, 
								 (char) 192, (char) 193, (char) 194, (char) 195, (char) 196, (char) 197,
								 (char) 200, (char) 201, (char) 202, (char) 203,
								 (char) 242, (char) 243, (char) 244, (char) 245, (char) 246,
								 (char) 210, (char) 211, (char) 212, (char) 213, (char) 214,
								 (char) 217, (char) 218, (char) 219, (char) 220,
								 (char) 224, (char) 225, (char) 226, (char) 227, (char) 228, (char) 229, 
								 (char) 241, (char) 209, (char) 204, (char) 205, (char) 206, (char) 207, 
								 (char) 208, (char) 215, (char) 221,
							 };
	
		char replace [] = { 'u','u','u','u','e','e','e','e','i','i','i','i',
												'A','A','A','A','A','A','E','E','E','E',
												'o','o','o','o','o',
												'O','O','O','O','O',
												'U','U','U','U',
												'a','a','a','a','a','a',
												'n','N','I','I','I','I','D','x','Y',
											};

		// This is a linear search. The high and replace arrays are matched by index and must stay
		// the same length. A character not found in high becomes a space.
		for ( x=0; x < high.length && charIn != high[x]; x++ );

		if ( x < high.length )
			retval = replace [ x ];

		return ( retval );
	}

	public static String getStackTrace ( Throwable th )
	{
		java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream ();
		java.io.PrintStream ps = new java.io.PrintStream ( bout );
		th.printStackTrace ( ps );
		ps.flush();
		ps.close();
		return ( bout.toString() );
	}
	
	public static String getStackTrace() { return getStackTrace( Thread.currentThread() ); }
	
	public static String getStackTrace( Thread th ) {
		StringBuffer retval = new StringBuffer();
		StackTraceElement[] ste = th.getStackTrace();
		for( int index = 0; index < ste.length; index++ ) {
			// Frames are separated by newlines, with no trailing newline.
			if( index > 0 )
				retval.append( "\n" );
			retval.append( ste[index].toString() );
		}
		
		return( retval.toString() );
	}

	public static String justifyRight ( String inp, int len  )
	{
		char inpC[];
		char retval[];
		int index;
		int inLen;

		inp = inp.trim();
		inpC = inp.toCharArray();
		inLen = inpC.length;
		retval = new char[len];
		for ( index=0; index < len; index ++ ) {
			// Trimmed input of at least len characters keeps its first len characters. Shorter
			// input is padded with spaces on the left, so "ab" with len 4 gives "  ab".
			if ( inLen >= len ) 
				retval[index] = inpC[index];
			else if ( index < ( len - inLen) ) 
				retval[index] = ' ';
			else
					retval[index] = inpC[ index + inLen - len];
		}
		return ( new String ( retval ) );
	}

	/** 
	 *	Support string replacement
	 */

	public static String replace ( String inString, String srchString,
			String repString )
	{
		return replace(inString,srchString,repString,null);
	}

	/**
	 * Perform replacement of characters, but exclude all specified exceptions
	 */
	public static String replace ( String inString, String srchString,
			String repString , String [] exceptions)
	{
		int pos, len, offs,repLen;

		len = -1;
		repLen=-1;
		offs = 0;
		pos = 0;

		while ( (pos = inString.indexOf ( srchString, offs )) != -1)
		{
			if ( len == -1 ) {
				len = srchString.length();
				repLen = repString.length();
			}

			if ( exceptions !=null){
				boolean skip = false;
				for ( int index=0; index < exceptions.length; index ++ ) {
					// An exception counts only when its next occurrence from offs starts exactly
					// at pos. In "a &lt; b", the "&" at 2 is skipped because "&lt;" is also found
					// at 2.
					if ( pos == inString.indexOf( exceptions[index], offs ) ) {
						skip = true;
						break;
					}
				}
				if ( skip ) { // set to skip it
					// A skipped match also advances by the replacement length before searching
					// again.
					offs = pos + repLen;
					continue;
				}
			}

			// Searching resumes after the inserted replacement, so a replacement containing the
			// search string is not matched again. Replacing "&" with "&amp;" moves on by 5.
			offs = pos + repLen;
			if ( pos == 0 )
				inString = repString + inString.substring (pos+len);
			else
				inString = inString.substring(0,pos) + repString + 
					inString.substring (pos+len);
		}
		return( inString );
	}

	/** 
	 * format a string for sql, doubling up quotes,  add quotes around it.
	 *
	 *	@param inStr the string to be formatted 
	 *
	 */
	public static String formatSql ( String inStr )
	{
		return ( formatSql(inStr,true,-1) );
	}

	/** 
	 * format a string for sql, doubling up quotes, and removing semicolor
	 *
	 * @param inStr the string to format
	 *
	 * @param quotes do we also want to  add quotes around this?
	 */
	public static String formatSql ( String inStr, boolean quotes )
	{
		return ( formatSql ( inStr, quotes, -1 ) );
	}

	/** 
	 * format a string for sql, doubling up quotes, and removing semicolons and hashes
	 *
	 *
	 * @param inStr the string to format
	 * @param quotes - do we also want to  add quotes around this?
	 * @param connectionFlavor one of the connectionInfo classes (POSTGRESQL, MYSQL
	 */
	public static String formatSql ( String inStr, boolean quotes, int connectionFlavor  )
	{
		int quoteIdx, backslashIdx, dquoteIdx, semiIdx, commentIdx;
		char chars [];
		StringBuffer sb;

		quoteIdx = inStr.indexOf ( 0x27 );
		backslashIdx = inStr.indexOf ( 0x5c);
		dquoteIdx = inStr.indexOf(0x22);
		semiIdx = inStr.indexOf( 0x3b );

		// Only a quote, backslash, double quote or semicolon triggers the escaping below.
		// Otherwise the input, including any "--" or "#", comes back unchanged apart from the
		// optional quotes.
		if ( quoteIdx == -1 && backslashIdx == -1 && dquoteIdx == -1 && semiIdx == -1 ) { // nothing needs escaping

			if ( quotes )   // add quotes around it
				return ( "'" + inStr + "'" );
			return ( inStr );
		}

		// One pass is not enough: replace resumes after each inserted "-", so "---" becomes "--"
		// after the first pass. The loop repeats until no "--" remains.
		if ( ( commentIdx= inStr.indexOf( "--" ) ) != -1 ) 
		{ // we can get rid of the -- by replacing it with a single -
			while ( inStr.indexOf ( "--" ) != -1 )
				inStr = replace ( inStr, "--", "-" );
		}


		sb = new StringBuffer();
		chars = inStr.toCharArray();
		if ( quotes )
			sb.append ( (char) 0x27 );
		for ( int index=0; index < chars.length; index ++ )
		{
			// The first switch writes an escape prefix and the second decides whether the
			// character itself is copied. So a quote becomes two quotes, or backslash-quote for
			// flavor 4, and a backslash or double quote gets a leading backslash.
			switch ( (int) chars[index] ) {

				case 0x27:
					// connection flavor 4 escapes quotes with a backslash
					if ( connectionFlavor == 4 )
						sb.append ( (char) 0x5c );
					else 
						sb.append ( (char) 0x27 );
					break;
				case 0x5c:
				case 0x22:
					sb.append ( (char) 0x5c ); // this will cause double backslash
					break;
			}
			switch ( (int) chars[index] ) {
				// Hashes and semicolons are dropped, not escaped.
				case 0x23:
				case 0x3b:
					break;
				default:
					sb.append(chars[index]);
			}
		}
		if ( quotes )
			sb.append ( (char) 0x27 );
		return ( sb.toString() );
	}
	
	/**
	 * Safely places text into an html document.
	 */
	public static String fixForHtml( String inString ) {
		// The ampersand pass must come first. Run later, it would turn the ampersands of the
		// entities added by the following passes into "&amp;".
		String retval = replace( inString, "&", "&amp;", checkAmps );
		retval = replace( retval, "\"", "&quot;" );
		retval = replace( retval, "<", "&lt;" );
		retval = replace( retval, ">", "&gt;" );
		retval = replace( retval, "\n", "<br/>" );
		return( retval );
	}
	
	/** 
	 * fix a string for url format  Any percents found must be followed by 2 digits .
	 *
	 *	@return the fixed up string from its inString 
	 */
	public static String fixForUrl ( String inString )
	{
		int offset;

		offset = 0;
		// If "%25" or "%20" appears anywhere, the whole string is taken as already encoded and
		// returned unchanged.
		if ( inString.indexOf ( "%25" ) != -1 || inString.indexOf ( "%20" ) != -1 )
			return ( inString ); // we already have done this

		while ((offset = inString.toString().indexOf ( "%", offset ))
				!= -1 ) {
			boolean skip = false;
			// A percent followed by a digit is kept as an escape. Any other percent, including one
			// at the end, becomes "%25".
			if ( offset < inString.length()-1 )	{
				if ( Character.isDigit ( inString.charAt ( offset+1) ) )
					skip = true;
			}
			if ( ! skip )
				inString = inString.substring(0,offset)
					+ "%25" + inString.substring(offset+1);
			// After an insertion, offset lands on the "2" of "%25", so the new percent is not
			// checked again.
			offset ++;
		}
		offset = 0;
		while ((offset = inString.toString().indexOf ( " ", offset ))
				!= -1 ) {
			inString = inString.substring(0,offset)
					+ "%20" + inString.substring(offset+1);
			offset ++;
		}
		return ( inString );
	}

	/** 
	 * urlEncode ampersands in a string
	 *
	 * @return  the fixed up string from its inString 
	 */
	public static String urlEncodeAmpersands ( String inString )
	{
		return ( replace (inString, "&", "%26" ) );
	}


	public static String fixForXml ( String line )
	{
		// The ampersand goes first, since the later passes insert "&" characters that must not be
		// escaped again.
		line = XMLfix2 ( line, (char) 0x26, "amp" );
		line = XMLfix2 ( line, (char) 0x3c, "lt" );
		line = XMLfix2 ( line, (char) 0x3e, "gt" );
		line = XMLfix2 ( line, (char) 0x22, "quot" );	 // here's a question.  Can you use regular quotes ?
		line = XMLfix2 ( line, (char) 0x27, "apos" );
		return ( line );
	}

	private static String XMLfix2 ( String line, char c, String rep )
	{
		int pos, offs;

		pos = 0;
		offs = 0;
		while ( ( pos = line.indexOf ( c, offs )) != -1 )
		{
			line = line.substring(0,pos) + "&" + rep 
				+ ";" + line.substring(pos+1, line.length());
			// Resuming one past pos skips the "&" just inserted, so an ampersand is never
			// processed twice.
			offs = pos + 1;
		}
		return ( line );

	}

	/** 
	 * convert  a string  to mixed case from a string of all upper or lowercase
	 *
	 * @return the string transformed to mixed case
	 */
	public static String mixedCase ( String inString )
	{
		StringBuffer mixed;
		String token;
		StringTokenizer st;

		mixed    = new StringBuffer ();
		token    = null;
		// Spaces come back as tokens, so spacing is preserved, and every token is non-empty, so
		// substring(0,1) is in range. "hELLO world" gives "Hello World".
		st       = new StringTokenizer ( inString, " ", true );

                while ( st.hasMoreTokens() ) {
                        token = st.nextToken();
			mixed.append(token.substring(0,1).toUpperCase());
			mixed.append(token.substring(1).toLowerCase());
		}
		return ( mixed.toString() );
	}

	
	/**
	 * Capitalize the first letter of every word in the string
	 */
	public static String capitalizeFirstLetter( String str ) {
		StringBuffer stringBuff = new StringBuffer();
		// Starting from a non-letter capitalises a leading letter. Any letter after a non-letter
		// starts a word, so "o'neil-smith" gives "O'Neil-Smith".
		char prevCh = '.';
		char ch;
		for ( int index = 0; index < str.length(); index++ ) {
			ch = str.charAt( index );
			
			if ( Character.isLetter( ch ) && !Character.isLetter( prevCh ) )
				stringBuff.append( Character.toUpperCase( ch ) );
			else
				stringBuff.append( ch );
			
			prevCh = ch;
		}
			
		return( stringBuff.toString() );
	}

    public static String formatPhoneNumber( String phoneNumber, char delimiter ) 
    {
        String returnString;
        
        returnString = phoneNumber;
        
        // Only lengths 10 and 7 are split; "5551234567" gives "555-123-4567". Any other length is
        // returned unchanged.
        if ( phoneNumber.length() == 10 )
           returnString = phoneNumber.substring( 0, 3 ) + delimiter + phoneNumber.substring( 3, 6 ) + delimiter + phoneNumber.substring( 6 );
        else if ( phoneNumber.length() == 7 )
           returnString = phoneNumber.substring( 0, 3 ) + delimiter + phoneNumber.substring( 3 );

        return returnString;
    }
    
    public static String formatPhoneNumber( String phoneNumber ) {
		return( formatPhoneNumber( phoneNumber, '-' ) );
	}
    

	/**
	 * Break the input string into tokens that you can sort of look at as search terms.
	 */
	public static String[] tokenizeSearchTerms( String s ) {
		// Whitespace separates tokens. A token opened by a single quote runs to the next quote,
		// may contain spaces, and is trimmed. "foo 'bar baz' x" gives foo, bar baz and x.
		ArrayList<String> retStrings = new ArrayList<String>();
		char chars[] = s.toCharArray();
		int state = NO_TOK;
		
		StringBuffer curToken = null;
		for( int index = 0; index < chars.length; index++ ) {
			if( Character.isWhitespace(chars[index] ) ) {
				switch( state ) {
					case NO_TOK:
						break;
					case QUOTED_TOK:
						curToken.append( chars[index] );
						break;
					case REG_TOK:
						retStrings.add( curToken.toString() );
						curToken = null;
						state = NO_TOK;
						break;
				}
			} else {
				switch( state ) {
					case NO_TOK:
						if( chars[index] == '\'' ) {
							curToken = new StringBuffer();
							state = QUOTED_TOK;
						} else {
							curToken = new StringBuffer();
							curToken.append( chars[index] );
							state = REG_TOK;
						}
						break;
					case REG_TOK:
						curToken.append( chars[index] );
						break;
					case QUOTED_TOK:
						if( chars[index] == '\'' ) {
							retStrings.add( curToken.toString().trim() );
							curToken = null;
							state = NO_TOK;
						} else
							curToken.append( chars[index] );
						break;
				}
			}
		}
		
		// An unfinished token is still added. An unclosed quoted token is kept untrimmed and
		// without its quote.
		switch( state ) {
			case QUOTED_TOK:
				// No matching quote just treats it like if it were a regular token.
			case REG_TOK:
				retStrings.add( curToken.toString() );
				break;
		}
		
		String[] retval = new String[ retStrings.size() ];
		for( int i = 0; i < retval.length; i++ )
			retval[i] = retStrings.get(i);
		
		return( retval );
	}

}
