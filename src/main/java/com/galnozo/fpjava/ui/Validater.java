package com.galnozo.fpjava.ui;

import com.galnozo.fpjava.RelativeDateMetaData;
import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.CachedLookup;
import com.galnozo.fpjava.al.fieldinfo;
import com.galnozo.fpjava.al.fstring;
import com.galnozo.fpjava.al.result;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpdateformat;
import com.galnozo.fpjava.fpnumberformat;
import com.galnozo.fpjava.fpstringformat;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * This static class performs validation function and modification of user entered text fields.  After
 * each individual field is entered, the data in the screen field is sent here for validation.
 * @see com.galnozo.fpjava.al.fieldinfo
 * @see com.galnozo.fpjava.al.result
 */

public class Validater {
	/**
	 * SimpleDateFormat is not thread-safe, so concurrent validate calls on date-format fields
	 * synchronize on this one instance.
	 */
	private static final SimpleDateFormat timestampStorageFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Perform validation of the input field according to the given field descriptor.
	 * If the input is valid then the returned result object is marked valid and will
	 * contain one or more of the following:
	 * 
	 * <li>If the field is numeric, the validate function will return a field which is justified exactly for the passed in precision and decmial digits.
	 * <li>If the field is toupper then the field will be made all uppercase.
	 * <li>If the field is a multiple choice field, then the field will be returned with the same case as the matching
	 *     choice.
	 * <li>If the field is zeropad then the field will be padded with zeroes to the exact length of the field.
	 * <li>If the field is rightjustify then the field will be pad with spaces on the left to the exact length of the field.
	 * @param myinfo The field descriptor for this validation, which is a subcomponent of fstring.  (See fstring methods validate)
	 * @param value The string which is the input value
	 * @return The result object which contains the correct field at the end of the operation.
	 * @see com.galnozo.fpjava.al.fstring
	 * 
	 */
	static public result validate(ALsession session, fieldinfo myinfo,String value,String[] predValues) throws fpException
	{
		// Checks run in a fixed order and the first failure returns; the problem type tells the
		// caller which check failed (1 required, 2 regex, 3 date format, 4 edit mask, 5 digits, 6
		// pick list or lookup, 7 number, 8 date, 9 email, 10 min/max, 11 must fill).
		result valret=null; // return value from function

		// check to see if this is a void entry.

		if (voidentry(value,myinfo)&& (myinfo.getrequired()==true))
		{
			// A blank required field, or for date fields one holding only zeroes and spaces, fails
			// before any other check.
			valret=new result("");
			valret.setvalid(false);
			valret.setProblemType(result.PROBLEM_REQUIRED);
			return valret;
		}

		// The regex must match the whole trimmed value, not just part of it.
		String regx=myinfo.getValidationRegex();
		if (regx!=null) {
			Pattern p=Pattern.compile(regx);
			Matcher m=p.matcher(value.trim());

			if (!m.matches()) {
				valret=new result(value);
				valret.setvalid(false);
				valret.setProblemType(result.PROBLEM_REGEX_FAILED);
				return valret;		
			}

		}
		// A field with a date format returns here, skipping all later checks; the stored value is
		// rewritten as "yyyy-MM-dd HH:mm:ss" while the display keeps the typed text.
		SimpleDateFormat sdf=myinfo.getDateFormat();
		if (sdf!=null) {
			valret=new result(value);
			valret.setdisplay(value);
			if (!voidentry(value,myinfo)) {
				try {
					Date dt=sdf.parse(value.trim());
					valret.setvalid(true);
					Timestamp ts=new Timestamp(dt.getTime()); 
					synchronized (timestampStorageFormat) {
						valret.setvalue(timestampStorageFormat.format(dt));
					}
				} catch (Exception e) {
					session.writeLog(-3, "Failed to parse formated field, value was [" + value + "] " + fpstringformat.getStackTrace(e));
					valret.setvalid(false);
					valret.setProblemType(result.PROBLEM_CUSTOM__DATE_FORMAT_NOT_MATCHED);					
				}
			} else {
				// An empty date-format field is valid and keeps its original text.
				valret.setvalid(true);
			}
			
			return valret;
		}
		
		String mask=myinfo.getEditMask();
		if (mask != null) {
			if (value.length()>0) {
				// Each 'A' consumes any one character, each 'N' needs one digit, and any other
				// mask character is a literal that consumes no input. For example, mask "NN-NN"
				// accepts "1234".
				int maskPosition=0;
				int dataPosition=0;
				while (maskPosition< mask.length() && dataPosition < value.length()) {
					char maskChar=mask.charAt(maskPosition);
					switch(maskChar){
						case 'A': // Alphabet 
							maskPosition++;
							dataPosition++;
							break;
						case 'N':
							if (Character.isDigit(value.charAt(dataPosition))) {
								//Valid
								maskPosition++;
								dataPosition++;
							} else {
								//Invalid
								valret=new result(value);
								valret.setvalid(false);
								// This failure is left with the problem type the result starts
								// with, since setProblemType is not called.
								return valret;
							}
							break;
						default:
							maskPosition++;
							break;
					}
				}
				// Input longer than the mask's consuming positions fails.
				if (dataPosition != value.length()) {

					valret=new result(value);
					valret.setvalid(false);
					valret.setProblemType(result.PROBLEM_EDIT_MASK_MISMATCH);
					return valret;
				} else {
					// If input runs out, only literal mask characters may remain; a leftover 'A'
					// or 'N' means the input was too short.
					while(maskPosition != mask.length()) {
						char maskChar=mask.charAt(maskPosition);
						switch(maskChar){
							case 'A': // Alphabet 
							case 'N':
								//Invalid
								valret=new result(value);
								valret.setvalid(false);
								valret.setProblemType(result.PROBLEM_EDIT_MASK_MISMATCH);
								return valret;
							default:
								maskPosition++;
								break;
						}					
					}
				}
			}
		}
		// check for a digit entry field; spaces are squeezed out before checking.
		
		if (myinfo.getdigitentry())
		{
			// Nulls become spaces and are squeezed out, so embedded blanks don't fail the digit
			// check.
			String tbuf=value.replace('\0',' ');
			tbuf=fpstringformat.squeeze(tbuf);
			char[] chars=tbuf.toCharArray();
			for (int index=0;index<chars.length;index++) {
				if (!Character.isDigit(chars[index])) {
					valret=new result(value);
					valret.setvalid(false);
					valret.setProblemType(result.PROBLEM_DIGIT_ENTRY_ONLY);
					return valret;
				}
			}
		}
		if (myinfo.getuppercase())
		{
			char[] buffer=value.toCharArray();

			for (int index=0;index<buffer.length;index++)
				buffer[index]=Character.toUpperCase(buffer[index]);
			value=new String(buffer);
		}
		
		if (myinfo.getlowercase())
		{
			char[] buffer=value.toCharArray();

			for (int index=0;index<buffer.length;index++)
				buffer[index]=Character.toLowerCase(buffer[index]);
			value=new String(buffer);
		}
		// Right-justify pads on the left to the field length and keeps only the rightmost
		// characters if the value is longer.
		if (myinfo.getrightjustify())
		{
			value=rightJustify(value,myinfo.getlength());
		}
		
		//Numeric Justify
		boolean numericJustifyWithNonNumeric=false;
		// Only all-digit values are justified; a value with non-digits also turns off zero padding
		// later.
		if (myinfo.getnumericjustify())
		{
			String tmp=value.trim();
			char[] tmpCA=tmp.toCharArray();
			boolean allNum=true;
			for (int index=0;index<tmpCA.length;index++)
			{
				if (!Character.isDigit(tmpCA[index])) {
					allNum=false;
					numericJustifyWithNonNumeric=true;
					break;
				}
			}
			if (allNum)
				value=rightJustify(value,myinfo.getlength());
		}

		//Pick List		
		String[][] validValueSets=myinfo.getValidValuesMulti();
		// The static pick list applies only with exactly one value set and no cached lookup; a
		// match returns the list's own spelling of the choice.
		if (validValueSets != null && validValueSets.length == 1) {
			
			String[] validValues=myinfo.getValidValues();
			if ((validValues!=null) && (myinfo.getCachedLookup()==null)) {
				String bval=value.trim();
				boolean valpassed=false;
				for (int index=0;index<validValues.length;index++)
					//Use TRIM on match, since ind lookup, we don't know what ins and outs will look like
					//unless we TRIM
					if (validValues[index].trim().equals(bval))
					{
						valpassed=true;
						value=validValues[index];
						break;
					}

				if (valpassed == false){
					valret=new result(value);	
					valret.setProblemType(result.PROBLEM_NOT_IN_VALID_VALUES);
					return valret;
				}
			}
		}

		// numeric field
		if (myinfo.getfieldtype()==fieldinfo.FT_NUMBER)
		{

			// first squeeze out all the commas and dollar signs.

			String tbuf=value.replace(',',' ');
			tbuf=tbuf.replace('$',' ');
			tbuf=fpstringformat.squeeze(tbuf);
			// Commas and '$' are removed before the format check, so "$1,234" is checked as
			// "1234".
			if (!fpnumberformat.checkformat(tbuf,20,20
			))
			{
				valret=new result(value);
				valret.setProblemType(result.PROBLEM_NOT_A_NUMBER);
				return valret;
			}
			// check for null field

			BigDecimal tmpbgdec;
			try {
				// An empty numeric entry is stored as zero.
				if (tbuf.equals(""))
					tmpbgdec=new BigDecimal(0);
				else
					tmpbgdec=new BigDecimal(tbuf);
			}
			catch (NumberFormatException e) {
				valret=new result(value);
				valret.setProblemType(result.PROBLEM_NOT_A_NUMBER);
				return valret;
			}
			// now that we have a valid numeric string we can format it and return a correct string.

			int decdig=myinfo.getdecdigits();
			// The integer digit count is the field length minus the decimals and the point: length
			// 8 with 2 decimals gives 5 integer digits.
			int intdig=myinfo.getlength();
			if (decdig!=0)
				intdig-=(decdig+1);
			value=fpnumberformat.toString(tmpbgdec,intdig,decdig);
		}

		// check for date field
		if (myinfo.getfieldtype()==fieldinfo.FT_DATE )
		{
			// Relative-date shorthand is expanded before the date is checked.
			value=dateMeta(value);
			result retval=fpdateformat.validate(value,myinfo.getFormat());
			if (retval.isvalid()==false) {
				retval.setProblemType(result.PROBLEM_NOT_A_DATE);
				return retval;
			}
			value=retval.getvalue();
		}

		// check for an email address
		if (myinfo.getEmailAddress()==true)
		{
			result retval=validateEmailAddress(value);
			if (retval.isvalid()==false) {
				retval.setProblemType(result.PROBLEM_NOT_A_EMAILADDRESS);
				return retval;
			}
			value=retval.getvalue();
		}
		
		// check for multiple email address
		if (myinfo.getMultipleEmailAddress()==true)
		{
			result retval=validateMultipleEmailAddress(value);
			if (retval.isvalid()==false) {
				retval.setProblemType(result.PROBLEM_NOT_A_EMAILADDRESS);
				return retval;
			}
			value=retval.getvalue();
		}
		//check for min and max value
		String min=myinfo.getMinValue();
		if (min!=null) {

			// Numeric bounds are compared as doubles; an unparseable bound or value fails.
			if (myinfo.getfieldtype()==fieldinfo.FT_NUMBER)
			{
				try {
					double minInput=Double.parseDouble(min.trim());
					double valueInput=Double.parseDouble(value.trim());
					
					if (minInput > valueInput) {
						valret=new result(value);
						valret.setProblemType(result.PROBLEM_OUTSIDE_RANGE);
						return valret;					
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					valret=new result(value);
					valret.setProblemType(result.PROBLEM_OUTSIDE_RANGE);
					return valret;
				}			
				
			} else if (myinfo.getfieldtype()==fieldinfo.FT_DATE) {
				// Date bounds compare as strings, which assumes the formatted date sorts
				// chronologically.
				if (min.compareTo(value) > 0) {
					valret=new result(value);
					valret.setProblemType(result.PROBLEM_OUTSIDE_RANGE);
					return valret;					
				}
			} else {
				// For other field types a value less than the minimum fails, as in the
				// numeric and date checks.
				if (min.compareTo(value) > 0) {
					valret=new result(value);
					valret.setProblemType(result.PROBLEM_OUTSIDE_RANGE);
					return valret;					
				}				
			}
		}
		String max=myinfo.getMaxValue();
		if (max!=null) {
			if (myinfo.getfieldtype()==fieldinfo.FT_NUMBER)
			{
				try {
					double maxInput=Double.parseDouble(max.trim());
					double valueInput=Double.parseDouble(value.trim());
					
					if (maxInput < valueInput) {
						valret=new result(value);
						valret.setProblemType(result.PROBLEM_OUTSIDE_RANGE);
						return valret;
					}						
				} catch (NumberFormatException e) {
					e.printStackTrace();
					valret=new result(value);
					valret.setProblemType(result.PROBLEM_OUTSIDE_RANGE);
					return valret;
				}			
						
				
			} else if (myinfo.getfieldtype()==fieldinfo.FT_DATE) {
				if (max.compareTo(value) < 0) {
					valret=new result(value);
					valret.setProblemType(result.PROBLEM_OUTSIDE_RANGE);
					return valret;					
				}
			} else {
				// Likewise, for other field types a value greater than the maximum fails.
				if (max.compareTo(value) < 0) {
					valret=new result(value);
					valret.setProblemType(result.PROBLEM_OUTSIDE_RANGE);
					return valret;					
				}				
			}			
		}

//		 do a check for must fill.
		if (myinfo.getmustfill())
		{
			// Must fill compares the trimmed length, so padding spaces do not count toward the
			// length.
			if (value.trim().length()!=myinfo.getlength())
			{
				valret=new result(value);
				valret.setProblemType(result.PROBLEM_MUST_FILL_COMPLETELY);
				return valret;
			}
		}

//		 do a check on zero padding.

		boolean zeroPad=myinfo.getzeropad();
		
		//If one of the numericJustify fields came in with non-numeric data then we ignore the zeroPad.
		
		if (numericJustifyWithNonNumeric) 
			zeroPad=false;
		// Zero padding applies after all other checks but before the lookup. Spaces become zeroes
		// and the value is padded on the right: "12 " with length 5 becomes "12000".
		if (zeroPad && (value.trim().length() > 0))	
		{
			// replace all the spaces with zeroes.

			value=value.replace(' ','0');

			// now pad from the size of the value to the size of the field in zeroes.

			while (value.length() < myinfo.getlength())
				value=value+'0';
		}
		//Call lookup validation if this field has a registered lookup
		CachedLookup cachedLookup=myinfo.getCachedLookup();
		if (cachedLookup!=null) {
			String bval=value.trim();
			// A lookup miss still passes when the value is blank or all zeroes and the field
			// allows that.
			if (!cachedLookup.validateValue(session, bval, predValues)) {
				if (!emptyOk(session,bval,myinfo,cachedLookup,predValues)) {
					valret=new result(value);
					valret.setProblemType(result.PROBLEM_NOT_IN_VALID_VALUES);
					return valret;			
				}
			}
		}
	
//		 everything is valid at this point so just return.
		
		valret=new result(value);			
		valret.setvalid(true);

		return valret;
	}
	
	private static String dateMeta(String inp) {
		return RelativeDateMetaData.metaToEntryFormat(inp);
	}	
	private static boolean emptyOk(ALsession session, String val,fieldinfo myinfo, CachedLookup cachedLookup, String[] predValues) throws fpException {
		// Zeroes count as empty, because zero padding may have filled a blank entry.
		if (val.equals("") || (val.replace('0', ' ').trim().equals(""))) {
			if (myinfo.getAllowNullInValidatedField()) {
				return true;
			}
			if (myinfo.getAllowNullOnEmptyList()) {
				// With "*", an empty match list means the lookup has no entries for these
				// predecessor values.
				if (cachedLookup.getMatches(session, "*", predValues,true).length == 0)
					return true;					
			}
			return false;
		}
		return false;
	}
	private static boolean voidentry(String inp, fieldinfo fi)
	{
		// first check the basic string.

		if (inp.trim().equals(""))
			return true;

		// check for dates.

		if (fi.getfieldtype()==fieldinfo.FT_DATE)
		{
			// A date made of zeroes, such as "00000000", counts as empty.
			String tmp2=inp.replace('0',' ');
			tmp2=tmp2.trim();
			if (tmp2.equals(""))
				return true;
		}
		return false;
	}
	static private String rightJustify(String value,int len)
	{
		// The value is trimmed first; if it is longer than len, its leftmost characters are
		// dropped.
		char[] valBuf = value.trim().toCharArray();
		char[] nbuf = new char[len];

		// now repackage into the new buffer, padding with spaces on the left.

		int offset;
		int pos;
		for (int index=nbuf.length-1;index>-1;index--)
		{
			// Fill runs from the right end; for example, "ab" at length 4 becomes "  ab".
			offset=index-(nbuf.length-1);
			pos=(valBuf.length-1)+offset;
			if (pos<0) {
				nbuf[index]=' ';
			}
			else
				nbuf[index]=valBuf[pos];
		}
		return new String(nbuf);
}
	/**
	 * Returns a result which is valid if the input is empty or a single email address.
	 */
	static private result validateEmailAddress(String inp)
	{
		String val=inp.trim();
		result retval=new result(val);
		
		if (val.equals("")) {
			retval.setvalid();
			return retval;
		}
		
		int spaceIndex;
		int lastDotIndex;
		int firstAtIndex;
		int secondAtIndex=-1;
		int separatorIndex;
		
		spaceIndex     = val.indexOf(' ');
		lastDotIndex   = val.lastIndexOf('.');
		firstAtIndex   = val.indexOf('@');
		separatorIndex = val.indexOf(',');

		if (separatorIndex==-1)
			separatorIndex=val.indexOf(';');

		if ((firstAtIndex!=-1)&&(firstAtIndex!=val.length()-1))
			secondAtIndex=val.indexOf('@',firstAtIndex+1);

		// Valid means exactly one '@', no spaces, no ',' or ';', and a '.' somewhere after the
		// '@'.
		if ((spaceIndex==-1)&&
			(secondAtIndex==-1)&&
			(separatorIndex==-1)&&
			(lastDotIndex!=-1)&&
			(firstAtIndex!=-1)&&
			(lastDotIndex>firstAtIndex))
		{
			retval.setvalid();
		}
		return retval;
	}
	private static result validateMultipleEmailAddress(String val)
	{
		val=fpstringformat.squeeze(val);
		result retval=new result(val);
		
		if (val.equals("")) {
			retval.setvalid();
			return retval;
		}
		StringTokenizer tokenizer=new StringTokenizer(val,",");
	
		while (tokenizer.hasMoreTokens()) {
			String addr=tokenizer.nextToken();
			result r=validateEmailAddress(addr);
			if (!r.isvalid())
				return retval;
		}
		retval.setvalid();
		return retval;
	}
	public static void main(String[] args)
	{
		try {
			fstring test=new fstring(6);
			ALsession session=new ALsession();
			test.getfieldinfo().setnumericjustify(true);
			test.getfieldinfo().setzeropad(true);
			test.getfieldinfo().setuppercase(true);
			
			System.out.println("100 -> " + Validater.validate(session, test.getfieldinfo(),"100",null).getvalue());
			System.out.println("test -> " + Validater.validate(session, test.getfieldinfo(),"test",null).getvalue());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
