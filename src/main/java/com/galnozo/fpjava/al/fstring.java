package com.galnozo.fpjava.al;

/**
 * This is a parent class for field subclasses that employ a StringBuilder strategy.
 */

public class fstring extends field {

   protected StringBuilder value;

   /**
    * Create an <i>fstring</i> having a length of len.
    * @param len  Length to be assigned to this fstring
    */
   public fstring(int len) {
      info = new fieldinfo(len);
      value = new StringBuilder(len);
   }

   /**
    * Create an <i>fstring</i> having a length of len and given a name.
    * @param len  Length to be assigned to this fstring
    * @param xname  Name to be assigned to this fstring
    */
   public fstring(int len, String xname) {
      info = new fieldinfo(len,xname);
      value = new StringBuilder(info.getlength());
   }

	/**
    * Create an <i>fstring</i> having a length of len with the provided options.
	 * @param len  Length to be assigned to this fstring
	 * @param opts  Options to be assigned to this fstring
    */
	public fstring(int len, int opts) {
      info = new fieldinfo(len,"","",opts);
		value = new StringBuilder(info.getlength());
	}

   public fstring(int len, String xname, String desc) {
      info = new fieldinfo(len,xname,desc);
      value = new StringBuilder( info.getlength() );

   }

   public fstring(String initstr) {
      info = new fieldinfo(initstr.length());
      value = new StringBuilder(initstr);
   }

   public fstring(int len, String xname, String desc, int options) {
      info = new fieldinfo(len,xname,desc,options);
      value = new StringBuilder( info.getlength() );
   }

    public String toString() {
      return value.toString();
    }

    public String toStringx() {
       StringBuffer extstring = new StringBuffer(info.getlength());
       extstring.append(value);
       while(extstring.length() < info.getlength())
          extstring.append(" ");
       return extstring.toString();
    }

    public int toInt() {
      try{
         if (toString().trim().equals("")) return 0;
         return Integer.parseInt(toString().trim());
      } catch(NumberFormatException e) {
         return java.lang.Integer.MAX_VALUE;
      }
   }

   public int load(int ldint) {
		return load(Integer.toString(ldint));
   }

   public int load(double doub) {
		return load(Double.toString(doub));
	}

	public int load(String ldstr) {

		value.setLength(0);
		value.append(ldstr);

		for(int i=0;i<value.length();i++) {
			if(value.charAt(i) == '\u0000') value.setCharAt(i,' ');
		}

		if(value.length() > info.getlength()) {
			value.setLength(info.getlength());
			return 1;
		}
		return 0;
	}

	public void clear() {
		value.setLength(0);
      if(initialValue != null) load(initialValue);
	}

	public void center() {

		String tstring = value.toString().trim();
		int blnks =  ( info.getlength() - tstring.length() ) / 2;
		value.setLength(0);
		for(int ii=0; ii<blnks; ii++) value.append(" ");
		value.append(tstring);

	}

    public void add(String s) {
	   value.append(s);
	   if(value.length() > info.getlength()) value.setLength(info.getlength());
    }

    public void add(char c) {
      value.append(c);
      if(value.length()>info.getlength()) value.setLength(info.getlength());
    }

}
