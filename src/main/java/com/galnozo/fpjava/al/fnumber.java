package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpnumberformat;
import com.galnozo.fpjava.fpstringformat;

import java.math.BigDecimal;

/**
 * This is a floating point number class
 * based upon java.math.BigDecimal
 *
 * @see BigDecimal
 */
public class fnumber extends field
{
   /**
    * Both digit counts are capped at 20, so larger requested sizes are silently reduced.
    */
   private final static int MAX_INTDIG = 20;
   private final static int MAX_DECDIG = 20;

    private BigDecimal value;
    private fnumber temp;

    /**
	 * Construct an fnumber that will have no decimal portion.
	 * @param xintd The length of the integer part of the field.
   */
	public fnumber(int xintd)
   {
		this(xintd, 0);
	}

    /**
	 * Construct an fnumber with a specified decimal portion.
	 * @param xintd  Integer digits.
	 * @param xdecd  Decimal digits.
    */
	public fnumber(int xintd, int xdecd)
   {
		this(xintd,xdecd,0);
    }

    /**
	 * Construct an fnumber with a specified decimal portion and specified options.
	 * @param xintd  Integer digits.
	 * @param xdecd  Decimal digits.
	 * @param opts  options.
    */
	public fnumber(int xintd, int xdecd, int opts)
   {
		int intdigits = xintd;
      int decdigits = xdecd;
		if(intdigits > MAX_INTDIG) intdigits = MAX_INTDIG;
		if(decdigits > MAX_DECDIG) decdigits = MAX_DECDIG;

		int len = intdigits;
		// Display length adds one position for the decimal point; e.g. 8 integer and 2 decimal
		// digits give length 11.
		if(decdigits > 0) len += decdigits + 1;

		info = new fieldinfo(len, opts);
		info.setfieldtype(fieldinfo.FT_NUMBER);
		info.setdecdigits(decdigits);
		info.setIntDigits(intdigits);

      // The value always carries the field's decimal scale, so comparisons and formatting see a
      // fixed number of places.
      value = new BigDecimal(0.0).setScale(decdigits);
	}

    /**
	 * Construct an fnumber given a decimal portion, integer portion, and name.
	 * @param xintd  Integer digits.
	 * @param xdecd  Decimal digits.
    */
	public fnumber(int xintd, int xdecd, String xname)
   {
      this(xintd, xdecd);
      info.setname(xname);
      // Repeats the zero set by the delegated constructor.
      value = new BigDecimal(0.0).setScale(info.getdecdigits());
    }

    /**
	 * Construct an fnumber given a decimal portion, integer portion, name and description.
	 * @param xintd  Integer digits.
	 * @param xdecd  Decimal digits.
    */
	public fnumber(int xintd, int xdecd, String xname, String desc)
   {
      this(xintd, xdecd);
		info.setname(xname);
		info.setdescription(desc);
		value = new BigDecimal(0.0).setScale(info.getdecdigits());
	}

    public String toString()
    {
		String tmp = fpnumberformat.toString(value,info.getIntDigits(),info.getdecdigits());
		if(info.getSuppressLeadingZero()) {
			return fpnumberformat.suppressLeadingZero(tmp);
		}
		else {
			return tmp;
		}
    }

    /**
	*	Returns an integer representation of this object.
	*
	* @return int representation of this
	*/
	public int toInt()
   {
		// Any fraction is dropped by longValue before the int conversion, so 12.99 gives 12 and
		// -12.99 gives -12.
		BigDecimal tmp = new BigDecimal(value.longValue());
		// setScale returns a new object that is discarded here, so this line has no effect on the
		// result.
		tmp.setScale(info.getdecdigits(), BigDecimal.ROUND_FLOOR);
		return tmp.intValue();
	}

    /**
	*	Returns a long representation of this object.
	* @return long representation of this
	*/
	public long toLong()
   {
		BigDecimal tmp = new BigDecimal(value.longValue());
		tmp.setScale(info.getdecdigits(), BigDecimal.ROUND_FLOOR);
		return tmp.longValue();
	}

	/**
   * returns a big decimal representation of the value of this number
   * @return The value of this number as a BigDecimal
   */
	public BigDecimal getValue() {
		return value;
	}

    /**
	*	Returns a double representation of this object.
	* will fail if the this number exceeds max double
	* @see BigDecimal
	* @return double representation of this
	*/
	public double toDouble()
   {
		return value.doubleValue();
	}


   /**
    * Load an integer into this fnumber
    * @param i The integer to load
    * @return 1
    */

	public int load(int i)
	{
      value = new BigDecimal((double)i);
      // Unrounded setScale is fine here because an int has no fraction to lose.
      value = value.setScale(info.getdecdigits());
      return 1;
	}

	/**
	* Load a float into this fnumber
	* @param f The float to load
    * @return 1
	*/
   public int load(float f)
	{
      // The float is widened to double first, so its binary error is carried in before rounding to
      // the field's scale.
      value = new BigDecimal((double)f);
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
		return 1;
	}

	/**
	* Load a double into this fnumber
	* @param d The double to load
    * @return 1
	*/
   public int load(double d)
	{
      value = new BigDecimal(d);
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
		return 1;
	}

	/**
    * Load a String into this fnumber.<br>
	* Commas and dollar signs are removed, and a trailing minus sign or
	* surrounding parentheses make the value negative.
    *
	* @param ldstr  The string used to load the fnumber.
	* @return	  A return code indicating success or failure.
	*/
   public int load(String ldstr)
   {
		if (ldstr==null)
		{
         // Null loads zero but returns 0 just like success.
         value = BigDecimal.valueOf(0,info.getdecdigits());
			return 0;
		}

		if (ldstr.trim().length()==0 )
		{
         value = BigDecimal.valueOf(0,info.getdecdigits());
		} else
		{
			try
			{
            String s = ldstr.trim();
            // Commas and dollar signs are stripped before sign handling, so "(123,122.00)" becomes
            // -123122.00.
            s = fpstringformat.replace(s, ",", "");
            s = fpstringformat.replace(s, "$", "");
            // Squeezing lets a value like "(     $101,100.11)" still parse after spaces are
            // removed.
            s = fpstringformat.squeeze(s);
            //trailing minus?
				if (s.endsWith("-"))
            {
					// A trailing minus moves to the front: "3123123-" parses as -3123123.
					s = "-"+ s.substring(0,s.length()-1);
				}
            //surounded by parenthesis?
				if ( (s.length()>2) && ( s.startsWith("(") && (s.endsWith(")")) ) )
            {
					s = "-"+s.substring(1,(s.length()-1));
            }
            value = new BigDecimal(s);
            value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
			}
			catch (NumberFormatException e)
			{
				// A bad string resets to zero, or to the initial value if one is set, and returns
				// -1.
				clear();
				return -1;
			}
		}

		return 0;
	}

    /**
    * Loads a BigDecimal into the value of this number.
    * @param bg  A BigDecimal representing the argument.
    */
    public int load(BigDecimal bg)
    {
		// A null argument throws NullPointerException on the next line.
		value = bg;
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
		return 0;
    }

	/**
    * Clears this number.
    */
	public void clear()
	{
      value = new BigDecimal(0.0);
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
      // Clearing falls back to the configured initial value when one exists instead of staying at
      // zero.
      if(initialValue != null) load(initialValue);
	}

	/**
	* add an integer value to this number and store the value of the sum in this.
	* @param addint	The number to add to this.
	*/
	public void add(int addint)
   {
  	  value = value.add( new BigDecimal((double)addint) );
  	  value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
	}

    /**
	* add a float to this number and store the value of the sum in this.
	* @param	addfl	the argument to add to this.
	*/
	public void add(float addfl)
   {
      value = value.add( new BigDecimal( addfl) );
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
	}

    /**
	* add a long to this number and store the value of the sum in this.
	* @param	addlong	the argument to add to this.
	*/
	public void add(long addlong)
   {
      value = value.add( new BigDecimal(addlong) );
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    }

	/**
	* add a double value to this number and store the value of the sum in this.
	* @param	adddb	the argument to add to this.
	*/
	public void add(double adddb)
   {
      value = value.add( new BigDecimal(adddb) );
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    }

	/**
	* add a field value to this number and store the value of the sum in this.
	* @param	addfld	the field to add.
	*/
	public void add(field addfld)
   {
      value = value.add( new BigDecimal( addfld.toString().trim() ) );
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
	}

	/**
    * Take the String provided as an argument, convert it to a fnumber, and add
    * it to this number and store it in this.
    * @param str A string representation of a number.
    */
    public void add(String str)
    {
		// The scratch number uses the widest precision so the parsed operand is not rounded to
		// this field's scale first.
		if(temp == null) temp = new fnumber(MAX_INTDIG, MAX_DECDIG);
		temp.load(str);

		// make sure scales are same
		value = value.add(temp.value);
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    }

    /**
    * subtract an integer value from this number and store the value of the sum in this.
    * @param	addint	the argument to subtract from this.
    */
    public void subtract( int addint )
    {
      value = value.subtract( new BigDecimal((double)addint) );
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    }

    /**
    * subtract and long value from this number and store the result in this.
    * @param	addlong the argument to subtract from this.
    */
    public void subtract( long addlong )
    {
      value = value.subtract( new BigDecimal( (double)addlong ) );
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    }

    /**
    * subtract a float from this and store the result in this.
    * @param	addfl the argument to subtract from this.
    */
    public void subtract( float addfl )
    {
     value = value.subtract( new BigDecimal(addfl) );
     value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);

    }

    /**
    * subtract a double from this and store the result in this.
    * @param	addfl	the argument to subtract from this.
    */
    public void subtract( double addfl )
    {
      value = value.subtract( new BigDecimal(addfl) );
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    }

	/**
    * convert the String str into a fnumber and subtract it from this.
    * @param str	An ASCII representation of a number.
    */
    public void subtract(String str)
    {
		if(temp == null) temp = new fnumber(MAX_INTDIG,MAX_DECDIG);
		temp.load(str);

		// make sure scales are same
		value = value.subtract(temp.value);
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    }

    /**
    * subtract the field provided as an argument from this.
    * @param	addfld	The field to subtract.
    */
    public void subtract( field addfld )
    {
      value = value.subtract( new BigDecimal( addfld.toString().trim() ) );
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    }

	/**
	* divide this by the intial integer argument and store the result in this.
	* @param	addint
	*/
	public void divide(int addint)
   {
		if(addint == 0)
      {
  	      // Division by zero does not throw; the field is filled with its largest displayable
  	      // value instead.
  	      loadmax();
		    return;	// divide by zero
		}

      try
      {
         // Division keeps this value's scale, then the result is rescaled to the field's decimal
         // digits.
         value = value.divide(new BigDecimal( addint ), BigDecimal.ROUND_HALF_DOWN);
         value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
      } catch(ArithmeticException e)
      {
      	loadmax();
         return;	// non terminating division
      }
    }

    /**
	* divide this by the intial float argument and store the result in this.
	* @param	addfl
	*/
	public void divide( float addfl )
   {
    	if(addfl == 0.0){
      	loadmax();
      	return;	// divide by zero
    	}
    	try
      {
        	value = value.divide(new BigDecimal( addfl ),BigDecimal.ROUND_HALF_DOWN);
        	value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    	}
    	catch( ArithmeticException e )
    	{
      	loadmax();
      	return;	// non terminating division
    	}
	}

	/**
	* divide worker: loads the largest value this number can display
	*/
	private void loadmax() {
		load(0);
		// The formatted zero is used as a template; each blank and zero becomes a 9, e.g. 8
		// integer and 2 decimal digits give 99999999.99.
		String tmp = toString();
		load(tmp.replace(' ','9').replace('0','9'));
      return;
	}


	/**
	* divide this by the intial double argument and store the result in this.
	* @param	adddb
	*/
	public void divide( double adddb )
   {
    	if( adddb == 0.0 )
    	{
      	loadmax();
      	return;	// divide by zero
    	}

		try
      {
        	value = value.divide(new BigDecimal(adddb), BigDecimal.ROUND_HALF_DOWN);
        	value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    	}
    	catch( ArithmeticException e )
    	{
      	loadmax();
      	return;	// non terminating division
    	}

	}

    /**
	* divide this by the intial field argument and store the result in this.
	*
	* @param	addfld	the argument to divide this by.
	*/
	public void divide( field addfld )
   {
		// A divisor field that is zero is caught here by its double value before the BigDecimal is
		// built.
		if( addfld.toDouble() == 0.0 )
    	{
      	loadmax();
      	return;	// divide by zero
    	}

		try
      {
        	value = value.divide(new BigDecimal( addfld.toString().trim() ), BigDecimal.ROUND_HALF_DOWN);
        	value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    	} catch( ArithmeticException e )
    	{
        	loadmax();
      	return;	// non terminating division
    	}

	}

	/**
	* divide this by the string argument and store the result in this.
	*
	* @param	str	a number represented as an ASCII string.
    */
    public void divide(String str)
    {
		if(temp == null) temp = new fnumber(MAX_INTDIG, MAX_DECDIG);
		temp.load(str);
		if(temp.value.signum() == 0)
		{
			loadmax();
			return;	// divide by zero
		}

		// make sure scales are same
      value = value.divide(temp.value, BigDecimal.ROUND_HALF_DOWN);
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    }

    /**
	* multiply this number by the the integer argument
    *
	* @param	addint
	*/
	public void multiply(int addint)
   {
      value = value.multiply( new BigDecimal(addint) );
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    }

    /**
	* multiply this number by the the float argument
    *
	* @param	addfl
	*/
	public void multiply( float addfl )
   {
      value = value.multiply( new BigDecimal( addfl) );
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    }

    /**
	* multiply this number by the the double argument
    *
	* @param	adddb	the argument to multiply this by.
	*/
	public void multiply( double adddb )
   {
      value = value.multiply( new BigDecimal(adddb) );
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    }

    /**
	* multiply this number by the the field argument
    *
	* @param	addfld	the argument to multiply this by.
	*/
	public void multiply( field addfld )
   {
      value = value.multiply( new BigDecimal( addfld.toString().trim() ) );
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    }

	/**
    * multiply this number by the the string argument
	* @param	str	a number represented as an ASCII string.
    */
    public void multiply(String str)
    {
		if(temp == null) temp = new fnumber(MAX_INTDIG, MAX_DECDIG);
		temp.load(str);

		// make sure scales are same
      value = value.multiply(temp.value);
      value = value.setScale(info.getdecdigits(), BigDecimal.ROUND_HALF_DOWN);
    }

	/************
	* main
	***********/
	public static void main(String[] args) {
	   // The test field has 8 integer and 2 decimal digits, so each loaded value prints rounded to
	   // two places.
	   fnumber test = new fnumber(8,2);

		testLoad(test,"1");
		testLoad(test,"1.0000");
		testLoad(test,"12121.111");
		testLoad(test,"-11.00");
		testLoad(test,"(123,122.00)");
		testLoad(test,"3123123-");
		testLoad(test,"101,102.12-");
		testLoad(test,"0.111111111");
		testLoad(test,"(     $101,100.11)");
		testLoad(test,"$(     101,111.11)");

	}

	private static void testLoad(fnumber num, String loadval) {
		int loadret = num.load(loadval);
		System.out.println("IN ["+loadval+"] retval["+loadret+"] toString ["+num.toString()+"]");
	}
}
