/*
 * Holds the metadata for one data field: its lengths, names, field type and format code, two words
 * of option bits, lists of valid values with their descriptions, and settings for HTML and GUI
 * controls. Flag getters test one bit of options or options2. Flag setters first remove the bit if
 * it is set and then add it if asked, so the bit is never added twice. format turns a stored value
 * into display text according to fieldtype. Valid-value lists can come from a CachedValidValues
 * through setValids, and refreshValidValues swaps in a successor when that cache reports it is
 * invalid.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpdateformat;
import com.galnozo.fpjava.fpnumberformat;
import com.galnozo.fpjava.fpstringformat;

import java.awt.Color;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

		/**		A general Purpose container for the metadata associated with 
					data fields such as labels and fld validation rules
		*/
public class fieldinfo implements Serializable,Cloneable {

	private static final long serialVersionUID = 1L; 
	
  /**
   * Bits of the options word: each constant is one distinct bit, and its getter tests it with a
   * bitwise and against options.
   */
  public static final int ZEROPAD         =0x00000001; 	/* format numbers with zeros */
  public static final int RIGHTJUSTIFY    =0x00000002; 	/* right justify strings */
  public static final int DIGITENTRY      =0x00000004; 	/* numeric digit entry only  */
  public static final int NUMERICJUSTIFY  =0x00000008; 	/* right justify digit entry only */
  public static final int UPPERCASE       =0x00000010; 	/* entry must be converted to uppercase */
  public static final int LOWERCASE       =0x00000020; 	/* entry must be converted to lowercase */
  public static final int ___OLD___ZEROSUPPRESS    =0x00000040; 
  public static final int DISPLAYONLY     =0x00000080; 	/* just display as read only item   */
  public static final int KEYONLY         =0x00000100; 	/* only allowed on a add or delete function */
  													/* if not then just display */
  public static final int INITIALIZE      =0x00000200;
  public static final int VALIDATE	   =0x00000400;
  public static final int DISPLAY		   =0x00000800;
  public static final int JOIN			=0x00001000;
  public static final int REQUIRED		   =0x00002000; 
  public static final int PREKEY			=0x00004000; /* displayed before key value */
  public static final int IOEXIT			=0x00008000; /* exit even if no error (value changed) */			
  public static final int SEARCHABLE          =0x00010000; 	/* field should be searchable */
	
  public static final int MASKENTRY           =0x00020000; 	/* field has an edit mask */
  public static final int MUSTFILL	   =0x00040000; 	/* field cannot be 0 or blank */
  public static final int VARIABLELENGTH	   =0x00080000; /* the field is variable length */
  public static final int NOZERODISP		   =0x00100000; /* if data is zeros, show as blank */
  public static final int COMMADISP	   =0x00200000; 	/* show with comma separators */
  public static final int CLEARONENTRY	   =0x00400000; 	/* clear value on entry */
  public static final int FORCEHTTPVALUE	   = 0x00800000; 	/* write value to html even if hidden */
  public static final int FORMHIDDEN	  = 0x01000000; /* do not include in form */
  public static final int CURRENCY		= 0x02000000; /* show with a leading $ */
  public static final int DSFIELD		= 0x04000000; /* this value comes from a DS*/
  public static final int EMAILADDRESS  = 0x08000000;
  public static final int MULTILINE     = 0x10000000;
  public static final int SQLREADONLY  = 0x20000000;
  public static final int SORTONFORMAT  = 0x40000000;
  /**
   * This is the sign bit, so options turns negative while ENCRYPTED is set; 0 + 0x80000000 gives
   * Integer.MIN_VALUE, and the != 0 test still reads it correctly.
   */
  public static final int ENCRYPTED	= 0x80000000;

  /**
   * Bits of the options2 word: these reuse the numbers of the options constants (LONGFORMAT and
   * ZEROPAD are both 1), so they mean something only when tested against options2.
   */
  public static final int LONGFORMAT      = 0x00000001; // Currently used in date fields to
                                                        // expect the long form of date.
  public static final int SIGNTRAILING    = 0x00000002;
  public static final int FORMAPPEND    = 0x00000004;
  public static final int SUPPRESSLEADINGZERO    = 0x00000008; 
  public static final int CALENDARPOPUP    = 0x00000100;
  public static final int SPELLCHECK	   =0x00000200;
  public static final int WRAPOK   	   =0x00000400;
  public static final int HIDECALENDARPOPUPTEXT= 0x00000800;
  public static final int CALENDARPOPUPTIME= 0x00001000;
  public static final int SUPPRESSLEADINGTICK = 0x00002000; // do not put a leading ' in CSV DownLoad
  public static final int SQLFORMATWITHDASH = 0x00004000;
  public static final int DONOTOBFUSCATE = 0x00008000;
  public static final int ALLOWNULLONEMPTYLIST=0x00010000;
  public static final int ALLOWNULLINVALIDATEDFIELD=0x00020000;
  public static final int MULTIPLE_EMAILADDRESS  = 0x00040000;
  public static final int RELATIVEDATEPOPUP  = 0x00080000;
  public static final int CLONEINFOINFORMS = 0x00100000;
  public static final int SQLESCAPECOLNAME = 0x00200000;
  public static final int ACCEPTCURRENTFIELDVALUEEVENIFINVALID = 0x00400000;

  /**
   * Plain codes, not bits: only one can be stored in fieldtype, and format switches on it.
   */
  public static final int FT_TEXT         =0; 	/* standard text */
  public static final int FT_NUMBER       =1; 	/* numeric, dot divides */
  public static final int FT_DATE		   =2; 	/* Date value */
  public static final int FT_RUNTIME		   =3;
  public static final int FT_SQLTIMESTAMP =4; /* db timestamp */

    
	/**
	 * Physical length; displaylength, keyinlength and dataLength use -1 for not set, and their
	 * getters then return this value.
	 */
	private int					length;
	private int					displaylength=-1;
	private int          		keyinlength=-1;
	private int             dataLength=-1;
	private String  		name="";
	/**
	 * Null means getSQLName falls back to name.
	 */
	private String  sqlName=null;
	private String  		description="";
	
	private String  filecode="";
	
	/** a set of option flags that dictate interior behaviour*/
	private int options=0;
	/**
	 * Second flag word, holding the bits from LONGFORMAT down to
	 * ACCEPTCURRENTFIELDVALUEEVENIFINVALID.
	 */
	private int options2=0;
	
	private String jointag="";

	private int fieldtype=FT_TEXT;
	private int format=0; // interpreted according to the current fieldtype value
	
    
    /**
     * Source of the valid-value arrays below: setValids copies its arrays into this object, and
     * refreshValidValues replaces it.
     */
    private CachedValidValues cachedVV;
    private 	CachedLookup cachedLookup;

	/**
	 * Two-dimensional, but the one-list setters wrap their list as row 0, and getValidValues and
	 * format read only row 0; descriptions are matched to values by the same index.
	 */
	private 	String[][] ValidValues;
    private 	String[][] ValidValueDescriptions;
    private String quickKeyValues [];
    
    
	/**
	 * Parallel arrays; when both are non-null, format uses them in place of ValidValues and
	 * ValidValueDescriptions.
	 */
	private		String[] allValues;
	private		String[] allValueDescriptions;
	private     String[] allQuickKeyValues;
	
	private	String minValue;
	private	String maxValue;
	private	int intDigits=0;
	private	int decdigits=0;
	
	private	String HelpMessage;
	private	int preferredGUIControl=-1;
	private	int preferredHttpControl=-1;
	private int tabOrder=-1;
	private String customGUIControl;
	private String customHttpControl;
	private String booleanTrue;
	private String booleanFalse;
	private String editMask;
	private boolean booleanDefault=false;
	private boolean booleanAvail=false; /* true if both the true and false values are set */
	private String httpFormInsert="";
	private String stmHttpFormInsert="";
	private String stmHttpOnChangeFormInsert="";
	
	private String popupCalInsert="";
	private String httpPopUp;
	private String httpPopUpWindowOptions;
	/**
	 * A popup is 600 by 600 until one of its setters changes it.
	 */
	private int httpPopUpWidth=600;
	private int httpPopUpHeight=600;

	private static final String defaultHttpPopUpDesc = "Search";
	/**
	 * Starts as "Search" and changes only when setHttpPopUp is given a non-null description.
	 */
	private String httpPopUpDesc=defaultHttpPopUpDesc;
	private String httpPopUpExtraValue=null;
	private String caretClass;
	private String sqlSequenceName;
	private	Color foreGround;
	private	Color backGround;
	
	private	int lines;
	private	int columns;
	private boolean selectMultiple;
	private int selectSize;
	
	private boolean noSqlInsertIfBlank=false;
	private boolean noHtmlFilter=false;
	private boolean autoTab=false;

	/**
	 * -1 means no style chosen; the LOOKUP_ constants are the named values.
	 */
	private int lookupStyle=-1;
	private String validationRegex=null;
	
	/**
	 * When set, format uses this pattern for FT_SQLTIMESTAMP values in place of the shared default
	 * pattern.
	 */
	private SimpleDateFormat dateFormat;
	
	private boolean containsEmbeddedDelimiter=false;
	
	    private static final String defaultSelectText = "--Select--";

	private String	selectText = defaultSelectText ;
	
	/**
	 * When non-null, format hands the work to this field unless the caller passed
	 * CALLED_FROM_FIELD.
	 */
	private field associatedField;

  /**
   * Control codes stored by setPreferredHttpControl; fpJCheckBox and HttpCheckBox share the value
   * 1, and the default of -1 matches none of them.
   */
  public static final int fpJCheckBox = 1;
  public static final int HttpCheckBox = 1;
  public static final int HttpRadioButtons = 2;
  public static final int HttpRadioButtonsVert = 3;
  public static final int HttpSplitMaskControl = 4;
  public static final int HttpDropDown = 5;
  public static final int HttpRadioButtonsVertWithTable = 6;
  public static final int HttpMultipleCheckBox = 7;
  public static final int HttpPredicateDropDown = 8;

  public static final int LOOKUP_ENTER_VAL_DISPLAY_DESC = 0;
  public static final int LOOKUP_ENTER_VIA_DESC = 1;
  
  /**
     * This constructor lets us specify length only.
     * @param xlen  is total physical length available for this field.
     */
  
    public fieldinfo(int xlen) {
	
		// Every other field keeps its initializer: empty name and description, no option bits,
		// FT_TEXT and lengths that fall back to xlen.
		length=xlen;
    }
  
  /**
     * This constructor lets us specify length and name.
     * @param xlen  is total physical length available for this field.
     * @param xname is overall program name of this field -- user can change name
     */
    
  public fieldinfo(int xlen,String xname) {
		length=xlen;
		name=xname;
    }
  
  /**
     * This constructor lets us specify length, name and logical description.
     * @param xlen  is total physical length available for this field.
     * @param xname is overall program name of this field -- user can change name
     * @param xdesc is overall program description. user can change description
     */
  
  public fieldinfo(int xlen,String xname,String xdesc) {
		length=xlen;
		name=xname;
		description=xdesc;
  }
  
  /**
     * This constructor lets us specify length and options.
     * @param xlen  is total physical length available for this field.
     */
  
  public fieldinfo(int xlen,int xoptions) {
	// Name and description stay empty strings here.
	length=xlen;
	options=xoptions;
  }
  
  /**
   * This constructor lets us specify length, name, description and options.
   *
   * @param xlen  is total physical length available for this field.
   * @param xname is overall program name of this field -- user can change name
   * @param xdesc is overall program description. user can change description
   * @param xoptions  option flag mask
   */
 
  public fieldinfo(int xlen,String xname,String xdesc,int xoptions) {
			length=xlen;
			name=xname;
			description=xdesc;
			options=xoptions;
  }
  
  /**
     * This constructor lets us specify length, name and options without a description.
     * @param xlen  is total physical length available for this field.
     * @param xname is overall program name of this field -- user can change name
     * @param xoptions  option flag mask
     */
  
  public fieldinfo(int xlen,String xname,int xoptions) {
	length=xlen;
	name=xname;
	options=xoptions;
  }

  /**
   * super.clone gives a shallow copy, so arrays, colors, the date format, the cached lists and
   * associatedField are shared with the original. The fallback branch keeps only length plus the
   * two option words copied below.
   */
  public Object clone() {
	fieldinfo retval = null;
	try {
		retval = (fieldinfo) super.clone();
	} catch (CloneNotSupportedException e) {
		retval = new fieldinfo(length);
	}
	retval.options=options;
	retval.options2=options2;
	return retval;
  }

  public int getfieldtype() {
	return fieldtype;
  }
  public boolean getioexit() {
	// Nonzero after masking means the flag is set; the other flag getters use the same test.
	if ((options&IOEXIT)!=0) return true;
	return false;
 }

  
  public boolean getzeropad() {
	if ((options&ZEROPAD)!=0) return true;
	return false;
 }
 public boolean getrightjustify() {
	if ((options&RIGHTJUSTIFY)!=0) return true;
	return false;
 }
 public boolean getnumericjustify() {
	if ((options&NUMERICJUSTIFY)!=0) return true;
	return false;
 }
 public boolean getuppercase() {
	if ((options&UPPERCASE)!=0) return true;
	return false;
 }
public boolean getlowercase() {
	if ((options&LOWERCASE)!=0) return true;
	return false;
 }
 public boolean getdisplayonly() {
	if ((options&DISPLAYONLY)!=0) return true;
	return false;
 }
public boolean getkeyonly() {
	if ((options&KEYONLY)!=0) return true;
	return false;
 }
public boolean getinitialize() {
	if ((options&INITIALIZE)!=0) return true;
	return false;
 }
public boolean getdisplay() {
	if ((options&DISPLAY)!=0) return true;
	return false;
 }
public boolean getdigitentry() {
	if ((options&DIGITENTRY)!=0) return true;
	return false;
 }
public boolean getclearonentry() {
	if ((options&CLEARONENTRY)!=0) return true;
	return false;
 }
 
  public boolean getCurrency() {
	 if ((options&CURRENCY)!=0) return true;
	 return false;
  }
  

  /**
   * Returns row 0 only, or null when no valid values are set.
   */
  public String[] getValidValues() {
  	if (ValidValues==null) return null;
  	return ValidValues[0];
  }
 
  public String[] getValidValueDescriptions() {
  	if (ValidValueDescriptions==null) return null;
  	return ValidValueDescriptions[0];
  }
  /**
   * Returns every row, which exists only when the two-dimensional setter was used.
   */
  public String[][] getValidValuesMulti() {
	  	return ValidValues;
	  }

	  public String[][] getValidValueDescriptionsMulti() {
	  	return ValidValueDescriptions;
	  }

  public boolean getrequired() {
	if ((options&REQUIRED)!=0) return true;
	return false;
  }
  public boolean getnozerodisp() {
	if ((options&NOZERODISP)!=0) return true;
	return false;
  }

  public boolean getSortOnFormat() {
	if ((options&SORTONFORMAT)!=0) return true;
	return false;
  }
  
  public boolean getForceHttpValue() {
  	if ((options&FORCEHTTPVALUE)!=0) return true;
	return false;
   
  }
  
	public boolean getEmailAddress() {
		if ((options&EMAILADDRESS)!=0) return true;
		return false;
	   
	  }
	
	
  public boolean getMultipleEmailAddress() {
	  	if ((options2&MULTIPLE_EMAILADDRESS)!=0) return true;
		return false;
	   
  }

 
public boolean getmustfill() {
	if ((options&MUSTFILL)!=0) return true;
	return false;
  }
public boolean getcommadisp() {
	if ((options&COMMADISP)!=0) return true;
	return false;
  }
public boolean getmaskentry() {
	if ((options&MASKENTRY)!=0) return true;
	return false;
  }
public boolean getFormAppend() {
  	if ((options2&FORMAPPEND)!=0) return true;
	return false;
 }

 public boolean getSignTrailing() {
 	if ((options2&SIGNTRAILING)!=0) return true;
	return false;
  }

 public boolean getAllowNullOnEmptyList() {
 	if ((options2&ALLOWNULLONEMPTYLIST)!=0) return true;
	return false;
  }

 public boolean getAllowNullInValidatedField() {
 	if ((options2&ALLOWNULLINVALIDATEDFIELD)!=0) return true;
	return false;
  }

 public boolean getSuppressLeadingZero() {
 	if ((options2&SUPPRESSLEADINGZERO)!=0) return true;
	return false;
  }

 public boolean getvariablelength() {
	if ((options&VARIABLELENGTH)!=0) return true;
	return false;
  }

 /**
  * The flag setters remove before they add because a plain add on a bit that is already set
  * carries into the next bit: 0x00080000 + 0x00080000 = 0x00100000, which is NOZERODISP.
  */
 public void setvariablelength(boolean xval) {
	if (getvariablelength()) options-=VARIABLELENGTH;
	if (xval) options+=VARIABLELENGTH;
 }

 public void setFormHidden(boolean xval) {
	if (getFormHidden()) options-=FORMHIDDEN;
	if (xval) options+=FORMHIDDEN;
 }

 public boolean getFormHidden() {
	if ((options&FORMHIDDEN)!=0) return true;
	return false;
  }

 /**
  * The widening to 10 only happens when fieldtype is already FT_DATE and displaylength is exactly
  * 8, so setfieldtype and setdisplaylength must be called first; clearing the flag never shrinks
  * the length back.
  */
 public void setLongFormat(boolean xval) {
	if (getLongFormat()) options2-=LONGFORMAT;
	if (xval) options2+=LONGFORMAT;
	// a long date needs room for the full year
	if (xval && (displaylength==8) && (fieldtype==FT_DATE)) setdisplaylength(10);
 }

 public boolean getLongFormat() {
	if ((options2&LONGFORMAT)!=0) return true;
	return false;
  }

 public void setrequired(boolean xval) {
	if (getrequired()) options-=REQUIRED;
	if (xval) options+=REQUIRED;
 }

 public void setForceHttpValue(boolean xval) {
	if (getForceHttpValue()) options-=FORCEHTTPVALUE;
	if (xval) options+=FORCEHTTPVALUE;
 }

 public void setzeropad(boolean xval) {
	if (getzeropad()) options-=ZEROPAD;
	if (xval) options+=ZEROPAD;
}
public void setCurrency(boolean xval) {
	if (getCurrency()) options-=CURRENCY;
	if (xval) options+=CURRENCY;
}

  	/**
  	 * Package-private, so only classes in com.galnozo.fpjava.al can change IOEXIT.
  	 */
  	void setioexit(boolean xval) {
	if (getioexit()) options-=IOEXIT;
	if (xval) options+=IOEXIT;
	}

public void setFormAppend(boolean xval) {
	if (getFormAppend()) options2-=FORMAPPEND;
	if (xval) options2+=FORMAPPEND;
	}

public void setSortOnFormat(boolean xval) {
	if (getSortOnFormat()) options-=SORTONFORMAT;
	if (xval) options+=SORTONFORMAT;
	}
  
public void setrightjustify(boolean xval) {
	if (getrightjustify()) options-=RIGHTJUSTIFY;
	if (xval) options+=RIGHTJUSTIFY;
	}

public void setdigitentry(boolean xval) {
	if (getdigitentry()) options-=DIGITENTRY;
	if (xval) options+=DIGITENTRY;
	}
public void setnozerodisp(boolean xval) {
	if (getnozerodisp()) options-=NOZERODISP;
	if (xval) options+=NOZERODISP;
}
  
  /**
   * Stored in options2; the matching getter below has no get prefix.
   */
  public void setSuppressLeadingTickOnCSV(boolean val) {
  	if (suppressLeadingTickOnCSV()) options2-=SUPPRESSLEADINGTICK;
  	if (val) options2+=SUPPRESSLEADINGTICK;
  }

  public boolean suppressLeadingTickOnCSV() {
  	if ((options2&SUPPRESSLEADINGTICK)!=0) return true;
	return false;
  }
  
  public void setFormatSqlDateWithDash(boolean val) {
	if (getFormatSqlDateWithDash()) options2-=SQLFORMATWITHDASH;
	if (val) options2+=SQLFORMATWITHDASH;
  }

  public boolean getFormatSqlDateWithDash() {
	if ((options2&SQLFORMATWITHDASH)!=0) return true;
	return false;
  }
  


  /**
     * Sets the valid values; an empty array clears them.
     * @param vals is an array of string representing all valid values.
     */
  
  public void setValidValues(String[] vals) {
  	// Null and empty both clear the list. Any other array is stored as row 0 without copying, so
  	// later changes to the caller's array show up here.
  	if ((vals!=null)&&(vals.length==0)) {
		ValidValues=null;
		return;
  	}
	if (vals==null) {ValidValues=null;return;}
	ValidValues= new String[1][];
	ValidValues[0]=vals;
  }
  
  /**
   * Stored as given, with no empty check. format reads row 0 whenever descriptions are also set,
   * so a non-null array needs at least one row.
   */
  public void setValidValues(String[][] vals) {
	ValidValues=vals;
  }
  
  public void setValidValueDescriptions(String[][] vals) {
	ValidValueDescriptions=vals;
  }

/**
 * Follows the same clearing rule as setValidValues. format uses the index of the matching value to
 * read this row, so it must be at least as long as the value row.
 */
public void setValidValueDescriptions(String[] vdesc) {
  	if ((vdesc!=null)&&(vdesc.length==0)) {
		ValidValueDescriptions=null;
		return;
  	}
  	if (vdesc==null) {
  		ValidValueDescriptions=null;
  		return;
  	}
	ValidValueDescriptions=new String[1][];
	ValidValueDescriptions[0]=vdesc;
}

/**
 * Null clears every valid-value array and quick-key array along with the cache. Otherwise each
 * array is taken from cvv through the setters, so an empty value or description list from cvv is
 * stored as null.
 */
public void setValids(CachedValidValues cvv) {
	if (cvv==null) {
		cachedVV=null;
		ValidValues=null;
		ValidValueDescriptions=null;
		setAllValueDescriptions(null);
		setAllValues(null);
		quickKeyValues=null;
		allQuickKeyValues=null;
		return;
	}
	setValidValues(cvv.getValidValues());
	setValidValueDescriptions(cvv.getValidValueDescriptions());
	setAllValueDescriptions(cvv.getAllValueDescriptions());
	setAllValues(cvv.getAllValues());
	setQuickKeyValues(cvv.getQuickKeyValues());
	setAllQuickKeyValues(cvv.getAllQuickKeyValues());
	cachedVV=cvv;
}

/**
 * Does nothing when there is no cache or the cache is still valid. If createSuccessor throws,
 * cachedVV is not reassigned and the current lists stay in place.
 */
public void refreshValidValues(ALsession sess) throws fpException{
	if (cachedVV==null) return;
	if (cachedVV.isInvalid()==false) return;
	cachedVV=cachedVV.createSuccessor(sess);
	setValids(cachedVV);
}



public void setnumericjustify(boolean xval) {
	if (getnumericjustify()) options-=NUMERICJUSTIFY;
	if (xval) options+=NUMERICJUSTIFY;
}
 public void setuppercase(boolean xval) {
	if (getuppercase()) options-=UPPERCASE;
	if (xval) options+=UPPERCASE;
}
 public void setlowercase(boolean xval) {
	if (getlowercase()) options-=LOWERCASE;
	if (xval) options+=LOWERCASE;
}
 public void setdisplayonly(boolean xval) {
	if (getdisplayonly()) options-=DISPLAYONLY;
	if (xval) options+=DISPLAYONLY;
}

public boolean getSpellCheck() {
	if ((options2&SPELLCHECK)!=0) return true;
	return false;
  }

public void setSpellCheck(boolean xval) {
	if (getSpellCheck()) options2-=SPELLCHECK;
	if (xval) options2+=SPELLCHECK;
}



public boolean getCalendarPopup() {
	if ((options2&CALENDARPOPUP)!=0) return true;
	return false;
  }

 public boolean getCalendarPopupWithTime() {
	 if ((options2&CALENDARPOPUPTIME)!=0) return true;
	 return false;
}

 public boolean getRelativeDateAssistantPopup() {
	 if ((options2&RELATIVEDATEPOPUP)!=0) return true;
	 return false;
}


 public boolean hideCalendarPopupText() {
	 if ((options2&HIDECALENDARPOPUPTEXT)!=0) return true;
	 return false;
  }

 public void setDoNotObfuscate(boolean val) {
	 if (getDoNotObfuscate()) options2-=DONOTOBFUSCATE;
	 if (val) options2+=DONOTOBFUSCATE;
	}
	public boolean getDoNotObfuscate() {
	 if ((options2&DONOTOBFUSCATE)!=0) return true;
	 return false;
	}
 
 public void setCalendarPopup(boolean xval) {
	 if (getCalendarPopup()) options2-=CALENDARPOPUP;
	 if (xval) options2+=CALENDARPOPUP;
	}

 public void setRelativeDateAssistantPopup(boolean xval) {
	 if (getRelativeDateAssistantPopup()) options2-=RELATIVEDATEPOPUP;
	 if (xval) options2+=RELATIVEDATEPOPUP;
	}
  
 public void setCalendarPopupWithTime(boolean xval) {
	if (getCalendarPopupWithTime()) options2-=CALENDARPOPUPTIME;
	if (xval) options2+=CALENDARPOPUPTIME;
 }

 public void setHideCalendarPopupText(boolean xval) {
	if (hideCalendarPopupText()) options2-=HIDECALENDARPOPUPTEXT;
	if (xval) options2+=HIDECALENDARPOPUPTEXT;
}
 
 public boolean getWrapOk() {
	if ((options2&WRAPOK)!=0) return true;
	return false;
  }

public void setWrapOk(boolean xval) {
	if (getWrapOk()) options2-=WRAPOK;
	if (xval) options2+=WRAPOK;
}


 /**
  * Same effect as setCommaDisplay.
  */
 public void setcommadisp(boolean xval) {
	setCommaDisplay(xval);
}

public void setCommaDisplay(boolean xval) {
	if (getcommadisp()) options-=COMMADISP;
	if (xval) options+=COMMADISP;
}

public void setkeyonly(boolean xval) {
	if (getkeyonly()) options-=KEYONLY;
	if (xval) options+=KEYONLY;
}

public void setinitialize(boolean xval) {
	if (getinitialize()) options-=INITIALIZE;
	if (xval) options+=INITIALIZE;
}

public void setdisplay(boolean xval) {
	if (getdisplay()) options-=DISPLAY;
	if (xval) options+=DISPLAY;
}


public void setmustfill(boolean xval) {
	if (getmustfill()) options-=MUSTFILL;
	if (xval) options+=MUSTFILL;
}

public void setEncrypted(boolean xval) {
	if (getEncrypted()) options-=ENCRYPTED;
	if (xval) options+=ENCRYPTED;
}


public boolean getEncrypted() {
	if ((options&ENCRYPTED)!=0) return true;
	return false;
}


public void setmaskentry(boolean xval) {
	if (getmaskentry()) options-=MASKENTRY;
	if (xval) options+=MASKENTRY;
}

public void setclearonentry(boolean xval) {
	if (getclearonentry()) options-=CLEARONENTRY;
	if (xval) options+=CLEARONENTRY;
}


 public void setEmailAddress(boolean xval) {
	if (getEmailAddress()) options-=EMAILADDRESS;
	if (xval) options+=EMAILADDRESS;
}
 
 public void setMultipleEmailAddress(boolean xval) {
	 	if (getMultipleEmailAddress()) options2-=MULTIPLE_EMAILADDRESS;
	 	if (xval) options2+=MULTIPLE_EMAILADDRESS;
	}
 
 public void setSignTrailing(boolean xval) {
		if (getSignTrailing()) options2-=SIGNTRAILING;
		if (xval) options2+=SIGNTRAILING;
}

 public void setAllowNullOnEmptyList(boolean xval) {
		if (getAllowNullOnEmptyList()) options2-=ALLOWNULLONEMPTYLIST;
		if (xval) options2+=ALLOWNULLONEMPTYLIST;
}

 public void setAllowNullInValidatedField(boolean xval) {
		if (getAllowNullInValidatedField()) options2-=ALLOWNULLINVALIDATEDFIELD;
		if (xval) options2+=ALLOWNULLINVALIDATEDFIELD;
}

 /**
  * Toggles SUPPRESSLEADINGZERO in options2 exactly as setSuppressLeadingZero does.
  */
 public void setSuppressLeasdingZero(boolean xval) {
		if (getSuppressLeadingZero()) options2-=SUPPRESSLEADINGZERO;
		if (xval) options2+=SUPPRESSLEADINGZERO;
}
 public void setSuppressLeadingZero(boolean xval) {
		if (getSuppressLeadingZero()) options2-=SUPPRESSLEADINGZERO;
		if (xval) options2+=SUPPRESSLEADINGZERO;
}



/**
     * Returns length of field.
     * @return length of field.
     */
    public int getlength() { return length;}
    
    public void setLength(int val) {
    	length=val;
    }
    
	/**
	 * Returns length when unset, but format reads the raw field, so it skips truncation and passes
	 * -1 to the date formatter in that case.
	 */
	public int getdisplaylength() {
 	if (displaylength==-1) return length;
 	return displaylength;
    }

   /**
    * -1 means unset and falls back to the physical length, as for the key-in and display lengths.
    */
   public int getDataLength() {
	   if (dataLength==-1) return length;
	   return dataLength;
   }
   public void setDataLength(int len){
	   dataLength=len;
   }
   
   
   /**
   * Returns the key-in length of the field, or the length if none was set.
   * @return key-in length of field
   */
  public int getkeyinlength() {
	if (keyinlength==-1) return length;
	return keyinlength;
   }
    
  
  public String getname() { return name;}
  
  public String getdescription() {return description;}
  
  public void setname(String xname) {name=xname;  }
  
  public void setdescription(String xdesc) {description=xdesc;}

  
  public void setdisplaylength(int x) {
  	displaylength=x;
  }

  public void setkeyinlength(int x) {
	keyinlength=x;
  }

  
  public void setfieldtype(int ft){
	fieldtype=ft;
  	}
  
  public void setformat (int fm) {
  	format=fm;
  }
  
  public int getFormat() {
  	return format;
  } 
  
  /**
   * Uses no format options, so delegation to associatedField and truncation to displaylength both
   * apply.
   */
  public String format(String ed_val ) {
	  return format(ed_val,0);
  }
  
  
  /** format options - FORMAT_NOTRUNC is needed to format values longer
   * than the display length, like in HTML
   */
  public final static int FORMAT_NOTRUNC = 1;
  /**
   * Not tested in this class; it reaches associatedField.format as part of the options word.
   */
  public final static int FORMAT_FOR_HTML = 2;
  /**
   * Without this bit a non-null associatedField takes over, so a caller that is itself that field
   * must pass it to reach the per-type code below.
   */
  public final static int CALLED_FROM_FIELD = 4;
  
  /**
   * Dispatches on fieldtype. Text and numbers are first looked up in the value lists and replaced
   * by their description. Numbers then get zero blanking, commas, a trailing sign, leading-zero
   * suppression and a dollar sign in that order. Dates go to fpdateformat, and SQL timestamps are
   * parsed and reformatted. Most branches end in fixDisplayLength.
   */
  public String format(String ed_val,int fmtOptions) {
  
	  if ((associatedField!=null) && ((fmtOptions & CALLED_FROM_FIELD)==0)) {
		  // this is set up to allow passthrough from DS types to 
		  // return their calculated representation 
		  return associatedField.format(fmtOptions);
	  }
	  
	  // ed_val must be non-null. The trimmed copy is used only for matching, and unmatched text
	  // keeps its original spacing.
	  String ed_val2 = ed_val.trim();
	  
	  switch (fieldtype) {
	  case FT_TEXT:
		// Matching compares trimmed strings and stops at the first hit. For example, allValues
		// {"A","B"} with descriptions {"Active","Blocked"} turn "B  " into "Blocked". The
		// all-values lists take precedence whenever both of them are set.
		if ((allValues!=null) && (allValueDescriptions!=null)) {
			for (int i=0;i<allValues.length;i++) {
				if (ed_val2.trim().equals(allValues[i].trim())) {
					ed_val=allValueDescriptions[i];
					break;
				}
			}
 		}
	    else if ((ValidValues!=null) && (ValidValueDescriptions!=null)) {
			for (int i=0;i<ValidValues[0].length;i++) {
				if (ed_val2.trim().equals(ValidValues[0][i].trim())) {
					ed_val=ValidValueDescriptions[0][i];
					break;
				}
			}
		}

	  	// The mask is applied after the lookup, so it sees the description when a value matched.
	  	if (editMask!=null) ed_val=fpstringformat.editWithMask(ed_val,editMask);
	  	 return fixDisplayLength(ed_val,fmtOptions);
	  case FT_NUMBER:

		  
      // A matched number returns its description at once, skipping every numeric decoration below.
      if ((allValues!=null) && (allValueDescriptions!=null)) {
      	for (int i=0;i<allValues.length;i++) {
      		if (ed_val.trim().equals(allValues[i].trim())) {
				return fixDisplayLength(allValueDescriptions[i],fmtOptions);
			}
      	}
      }
      else if ((ValidValues!=null) && (ValidValueDescriptions!=null)) {
	      	for (int i=0;i<ValidValues[0].length;i++) {
	      		if (ed_val.trim().equals(ValidValues[0][i].trim())) return fixDisplayLength(ValidValueDescriptions[0][i],fmtOptions);
	      	}
      }
  		
  		// Dots and zeros become blanks; if squeezing leaves nothing, the blanks are returned
  		// untruncated, so "000.00" yields six spaces.
  		if (getnozerodisp()) {
  			String xx=ed_val.replace('.',' ').replace('0',' ');
  			if (fpstringformat.squeeze(xx).equals("")) {
  				return xx;
  			}
	}
  		if (getcommadisp()) {
  			ed_val=fpnumberformat.commaFormat(ed_val);
  		}
  		// Keeps both signs the same width: "-12.50" becomes " 12.50-" and "12.50" becomes "12.50
  		// ".
  		if (getSignTrailing()) {
  			if (ed_val.indexOf('-')!= -1) {
  				ed_val=ed_val.replace('-',' ');
  				ed_val+="-";
  			}
  			else ed_val+=' ';
  		}
  		if (getSuppressLeadingZero()) {
  			ed_val=fpnumberformat.suppressLeadingZero(ed_val);
  		}
  		if (getCurrency()) {
  			// put the $ right after any leading blanks
  			char[] ed_val_c = ed_val.toCharArray();
  			// Index of the last leading blank, or -1 when there is none: "  12.50" gives 1 and
  			// becomes "  $12.50", while "12.50" becomes "$12.50".
  			int lstblnk=-1;
  			for (int i=0;i<ed_val_c.length;i++) {
  				if (ed_val_c[i]== ' ') lstblnk = i;
  				else break;
  			}
  			if (lstblnk==-1) ed_val="$"+ed_val;
  			else ed_val=ed_val.substring(0,lstblnk+1)+"$"+ed_val.substring(lstblnk+1,ed_val.length());
  		}
     	return fixDisplayLength(ed_val,fmtOptions); 

	  case FT_DATE:
	  	  // Passes the format code and the raw displaylength, which is -1 when unset.
	  	  return fixDisplayLength(fpdateformat.toDisplay(ed_val,format,displaylength),fmtOptions);
	  case FT_RUNTIME:
 return fixDisplayLength(ed_val,fmtOptions); 
	  case FT_SQLTIMESTAMP:
 // A blank value yields "". Otherwise the value must be in Timestamp.valueOf form; on a parse
 // failure the error is printed and the trimmed value is returned with "<fmt err>" appended. This
 // branch is never cut to displaylength.
 if (ed_val.trim().equals("")) return "";
	 	  	 Timestamp tmpts=null;
	  	 try {		
	  	  tmpts=Timestamp.valueOf(ed_val);
	  	 }
	    catch (IllegalArgumentException iae){
	  		System.out.print("EXCEPTION : "+iae.toString()+"\n on field : "+getname()+" "+getdescription()+" \n value=["+ed_val+"]");
	    	iae.printStackTrace(System.out);
	    	System.out.flush();
	    	return ed_val.trim()+"<fmt err>";
	    }
	    // A per-field pattern, when set, wins over the shared default.
	    if (dateFormat!=null) {
	    	return dateFormat.format(new Date(tmpts.getTime()));
	    }
	    	  	 
	   // One SimpleDateFormat instance serves every fieldinfo, and SimpleDateFormat keeps internal
	   // state while formatting, so calls are serialized on it.
	   synchronized (sqltimestamp_format) {
	   	return sqltimestamp_format.format(new Date(tmpts.getTime()));
	   }
	  
	  default:
		return fixDisplayLength(ed_val,fmtOptions);
	  }
	  
  }
 
  /**
   * Month/day/four-digit year followed by a 12-hour time with an AM/PM marker.
   */
  private static final SimpleDateFormat sqltimestamp_format=new SimpleDateFormat("MM/dd/yyyy hh:mm a");

  public String format(char[] ed_val) {
	return format(new String(ed_val));
  }
  
  
  /**
   * Returns the input unchanged when no display length is set or FORMAT_NOTRUNC is passed;
   * otherwise keeps the first displaylength characters, so with 5 "Blocked" becomes "Block".
   */
  private String fixDisplayLength(String inp,int fmtOptions) {
	    if (displaylength==-1) return inp;
	    if ((fmtOptions&FORMAT_NOTRUNC)!=0) return inp;
	    if (inp.length()<=displaylength) return inp;
	    return inp.substring(0,displaylength);
  }
  

  public void setdecdigits(int dec){
  	decdigits=dec;
  	}
  	
  public int getdecdigits() {
  	return decdigits;
  	}
  
  public void setHelpMessage(String msg){
	HelpMessage = msg;
  }

    public String getHelpMessage(){

	return HelpMessage;
  }

public void setfilecode(String val) {
	filecode=val;
  }

  public void setPreferredHttpControl(int cntl) {
  	preferredHttpControl=cntl;
  	}

  
  public int getPreferredHttpControl() {
  	return preferredHttpControl;
  }
  
  /**
   * booleanAvail is recomputed on each set: it is true only while both values are non-null, so
   * setting either to null clears it.
   */
  public void setBooleanTrueValue(String val) {
  	booleanTrue=val;
  	if ((val!=null)&&(booleanFalse!=null)) booleanAvail=true;
  	else booleanAvail=false;
  }
  
  public String getBooleanTrueValue() {
  	return booleanTrue;
 
  }
 
  public void setBooleanFalseValue(String val) {
  	booleanFalse=val;
  	if ((val!=null)&&(booleanTrue!=null)) booleanAvail=true;
  	else booleanAvail=false;
  }
  
  public String getBooleanFalseValue() {
  	return booleanFalse;
 
  }
  
  public boolean booleanAvailible() {
  	return booleanAvail;
  }
  
  public void setTabOrder (int ord) {
  	tabOrder=ord;
  }
  
  public int getTabOrder() {
  	return tabOrder;
  }
  

/**
 * Non-null text is padded to start and end with a blank, so "class=x" is stored as " class=x ";
 * null is stored as is.
 */
public void setHttpFormInsert(String s1) {
	if (s1!=null) {
		if (s1.startsWith(" ")==false) s1 = " "+s1;
		if (s1.endsWith(" ")==false) s1 = s1+" ";
	}
	httpFormInsert=s1;
}


public void setSTMHttpFormInsert(String s1) {
	if (s1!=null) {
		if (s1.startsWith(" ")==false) s1 = " "+s1;
		if (s1.endsWith(" ")==false) s1 = s1+" ";
	}
	stmHttpFormInsert=s1;
}

/**
 * Stored unpadded, unlike the two form-insert setters above.
 */
public void setSTMHttpOnChangeFormInsert(String onchange) {
	stmHttpOnChangeFormInsert=onchange;
}


public void setPopupCalInsert(String s1) {
popupCalInsert=s1;
}

public String getHttpFormInsert() {
return httpFormInsert;
}

public String getSTMHttpFormInsert() {
	return stmHttpFormInsert;
}

public String getSTMOnchangeHttpFormInsert() {
	return stmHttpOnChangeFormInsert;
}

public String getPopupCalInsert() {
	return popupCalInsert;
}

public void setBooleanDefault(boolean val) {
booleanDefault=val;
}

public boolean getBooleanDefault() {
return booleanDefault;
}


public void setSQLName(String nm) {
	sqlName = nm;
}

public String getSQLName() {
	if (sqlName==null) return name;
	return sqlName;
}
	
public void setHttpPopUp(String pu) {
	setHttpPopUp(pu,null);
}

/**
 * A null description keeps the current one.
 */
public void setHttpPopUp(String pu,String desc) {
	httpPopUp=pu;
	if (desc!=null)
		httpPopUpDesc = desc;
}




public String getHttpPopUp() {
	return httpPopUp;
}

/**
 * @return Returns the httpPopUpWindowOptions.
 */
public String getHttpPopUpWindowOptions() {
	return httpPopUpWindowOptions;
}
/**
 * @param opts The httpPopUpWindowOptions to set.
 */
public void setHttpPopUpWindowOptions(String opts) {
	httpPopUpWindowOptions = opts;
}

public String getHttpPopUpDescription() {
	return httpPopUpDesc;
}

public void setHttpPopUpHeight(int h) {
	httpPopUpHeight = h;
	}

/**
 * @return Returns the height.
 */

public int getHttpPopUpHeight() {
	return httpPopUpHeight;
}
/**
 * @param w The width to set.
 */
public void setHttpPopUpWidth(int w) {
	httpPopUpWidth=w;
}

/**
 * @return Returns the width.
 */
public int getHttpPopUpWidth() {
	return httpPopUpWidth;
}

public void setCaretClass(String cc) {
	caretClass = cc;
}

public String getCaretClass() {
	return caretClass;
}

	public boolean getMultiLine()  { 
		if ((options&MULTILINE)!=0) return true;
		return false;
	}
	/**
	 * The remove-then-add leaves exactly one MULTILINE bit; this method always sets the flag and
	 * never clears it.
	 */
	public void setMultiLine(int cols, int lins) {
		if(getMultiLine()) options-=MULTILINE;
		options +=MULTILINE;
		lines = lins;
		columns = cols;
	}



/**
	 * @return Returns the lines.
	 */
	public int getLines() {
		return lines;
	}
	public int getColumns() {
		return columns;
	}

	public void setColumns(int cols) {
		columns=cols;
	}


	/**
	 * @return Returns the maxValue.
	 */
	public String getMaxValue() {
		return maxValue;
	}
	/**
	 * @param val The maxValue to set.
	 */
	public void setMaxValue(String val) {
		maxValue = val;
	}


	/**
	 * @return Returns the minValue.
	 */
	public String getMinValue() {
		return minValue;
	}
	/**
	 * @param val The minValue to set.
	 */
	public void setMinValue(String val) {
		minValue = val;
	}

	/**
	 * @param val The maxValue to set.
	 */
	public void setMaxValue(double val) {
		// The integer digit count leaves room for the point and the decimals: length 9 with
		// decdigits 2 gives 9 - 3 = 6. The result is stored as text, so length, decdigits and
		// fieldtype must be set before this call.
		if (fieldtype==FT_NUMBER) {
			int intdig = length;
			if (decdigits>0) intdig -=(1+decdigits);
			maxValue = fpnumberformat.toString(val,intdig,decdigits);
			return;
		}
		// Non-numeric fields get Java's default text, such as "5.0" for 5.
		maxValue = Double.toString(val);
	}


	/**
	 * Uses the same digit arithmetic as setMaxValue(double).
	 */
	public void setMinValue(double val) {
		if (fieldtype==FT_NUMBER) {
			int intdig = length;
			if (decdigits>0) intdig -=(1+decdigits);
			minValue = fpnumberformat.toString(val,intdig,decdigits);
			return;
		}
		
		minValue = Double.toString(val);
	}


	/**
	 * @return Returns the editMask.
	 */
	public String getEditMask() {
		return editMask;
	}
	/**
	 * @param mask The editMask to set.
	 */
	public void setEditMask(String mask) {
		editMask = mask;
	}

	
	/**
	 * @return Returns the sqlSequenceName.
	 */
	public String getSqlSequenceName() {
		return sqlSequenceName;
	}
	/**
	 * @param val The sqlSequenceName to set.
	 */
	public void setSqlSequenceName(String val) {
		sqlSequenceName = val;
	}
	
	
	 public boolean getSqlReadOnly() {
			if ((options&SQLREADONLY)!=0) return true;
			return false;
	   }
	 public void setSqlReadOnly(boolean xval) {
			if (getSqlReadOnly()) options-=SQLREADONLY;
			if (xval) options+=SQLREADONLY;
		}

	public void setSelectMultiple(boolean val) {
		selectMultiple = val;
	}
	
	public boolean getSelectMultiple() {
		return selectMultiple;
	}

	public void setSelectSize(int size) {
		selectSize = size;
	}
	
	public int getSelectSize() {
		return selectSize;
	}
	/**
	 * @param noSqlInsertIfBlank The noSqlInsertIfBlank to set.
	 */
	public void setNoSqlInsertIfBlank(boolean noSqlInsertIfBlank) {
		this.noSqlInsertIfBlank = noSqlInsertIfBlank;
	}

	
	public boolean isNoSqlInsertIfBlank() {
		return noSqlInsertIfBlank;
	}

	
	/**
	 * @return Returns the noHtmlFilter.
	 */
	public boolean isNoHtmlFilter() {
		return noHtmlFilter;
	}
	/**
	 * @param noHtmlFilter The noHtmlFilter to set.
	 */
	public void setNoHtmlFilter(boolean noHtmlFilter) {
		this.noHtmlFilter = noHtmlFilter;
	}

	
	/**
	 * @return Returns the associatedField.
	 */
	public field getAssociatedField() {
		return associatedField;
	}
	/**
	 * @param associatedField The associatedField to set.
	 */
	public void setAssociatedField(field associatedField) {
		// Once set, format(String) delegates here unless CALLED_FROM_FIELD is passed.
		this.associatedField = associatedField;
	}
	/**
	 * @return Returns the selectText.
	 */
	public String getSelectText() {
		return selectText;
	}
	/**
	 * @param string The selectText to set.
	 */
	public void setSelectText(String string) {
		selectText = string;
	}
	
	public String[] getAllValueDescriptions() {
		return allValueDescriptions;
	}
	public String[] getAllValues() {
		return allValues;
	}

	public void setAllValueDescriptions(String[] strings) {
		allValueDescriptions=strings;
	}
	public void setAllValues(String[] strings) {
		allValues=strings;
	}
	
	/**
	 * @return Returns the cachedVV.
	 */
	public CachedValidValues getCachedVV() {
		return cachedVV;
	}
	/**
	 * @param values The cachedVV to set.
	 */
	public void setCachedVV(CachedValidValues values) {
		// Goes through setValids, so the copied valid-value arrays are refreshed along with the
		// cache reference.
		setValids(values);
	}
	/**
	 * @return Returns the intDigits.
	 */
	public int getIntDigits() {
		return intDigits;
	}
	/**
	 * @param intDigits The intDigits to set.
	 */
	public void setIntDigits(int intDigits) {
		this.intDigits = intDigits;
	}

	public void setAutoTab(boolean autoTab) {
		this.autoTab = autoTab;
	}

	/**
	 * @return Returns the autoTab.
	 */
	public boolean isAutoTab() {
		return autoTab;
	}
	/**
	 * @return Returns the httpPopUpExtraValue.
	 */
	public String getHttpPopUpExtraValue() {
		return httpPopUpExtraValue;
	}
	/**
	 * @param httpPopUpExtraValue The httpPopUpExtraValue to set.
	 */
	public void setHttpPopUpExtraValue(String httpPopUpExtraValue) {
		this.httpPopUpExtraValue = httpPopUpExtraValue;
	}
	/**
	 * @return Returns the cachedLookup.
	 */
	public CachedLookup getCachedLookup() {
		return cachedLookup;
	}
	/**
	 * @param cachedLookup The cachedLookup to set.
	 */
	public void setCachedLookup(CachedLookup cachedLookup) {
		this.cachedLookup = cachedLookup;
	}
	/**
	 * Sets the lookup and its LOOKUP_ style in one call.
	 */
	public void setCachedLookup(CachedLookup cachedLookup, int style) {
		this.cachedLookup = cachedLookup;
		this.lookupStyle =style;
	}

	/**
	 * @return Returns the lookupStyle.
	 */
	public int getLookupStyle() {
		return lookupStyle;
	}
	/**
	 * @param lookupStyle The lookupStyle to set.
	 */
	public void setLookupStyle(int lookupStyle) {
		this.lookupStyle = lookupStyle;
	}
	/**
	 * @return Returns the quickKeyValues.
	 */
	public String[] getQuickKeyValues() {
		return quickKeyValues;
	}
	/**
	 * @param quickKeyValues The quickKeyValues to set.
	 */
	public void setQuickKeyValues(String[] quickKeyValues) {
		this.quickKeyValues = quickKeyValues;
	}
	/**
	 * @return Returns the allQuickKeyValues.
	 */
	public String[] getAllQuickKeyValues() {
		return allQuickKeyValues;
	}
	/**
	 * @param allQuickKeyValues The allQuickKeyValues to set.
	 */
	public void setAllQuickKeyValues(String[] allQuickKeyValues) {
		this.allQuickKeyValues = allQuickKeyValues;
	}
	/**
	 * @return Returns the validationRegex.
	 */
	public String getValidationRegex() {
		return validationRegex;
	}
	/**
	 * @param validationRegex The validationRegex to set.
	 */
	public void setValidationRegex(String validationRegex) {
		this.validationRegex = validationRegex;
	}

	public void setCloneInfoInForms(boolean val) {
		 if (getCloneInfoInForms()) options2-=CLONEINFOINFORMS;
		 if (val) options2+=CLONEINFOINFORMS;
		}


		public boolean getSqlEscapeColumnName() {
			if ((options2&SQLESCAPECOLNAME)!=0) return true;
			return false;
		  }

		public void setSqlEscapeColumnName(boolean val) {
			 if (getSqlEscapeColumnName()) options2-=SQLESCAPECOLNAME;
			 if (val) options2+=SQLESCAPECOLNAME;
			}

		public boolean getAcceptCurrentFieldValueEvenIfInvalid() {
					if ((options2&ACCEPTCURRENTFIELDVALUEEVENIFINVALID)!=0) return true;
					return false;
				  }

		public void setAcceptCurrentFieldValueEvenIfInvalid(boolean val) {
					 if (getAcceptCurrentFieldValueEvenIfInvalid()) options2-=ACCEPTCURRENTFIELDVALUEEVENIFINVALID;
					 if (val) options2+=ACCEPTCURRENTFIELDVALUEEVENIFINVALID;
					}


		 public boolean getCloneInfoInForms() {
			 if ((options2&CLONEINFOINFORMS)!=0) return true;
			 return false;
		  }

		 
		 
		 /**
		 * @return Returns the dateFormat.
		 */
		public SimpleDateFormat getDateFormat() {
			return dateFormat;
		}
		/**
		 * @param dateFormat The dateFormat to set.
		 */
		public void setDateFormat(SimpleDateFormat dateFormat) {
			// Read only by the FT_SQLTIMESTAMP branch of format, and used there without the lock
			// that guards the shared default.
			this.dateFormat = dateFormat;
		}
		
		public boolean containsEmbeddedDelimiter() {
			return containsEmbeddedDelimiter;
		}
		public void setContainsEmbeddedDelimiter(boolean containsEmbeddedDelimiter) {
			this.containsEmbeddedDelimiter = containsEmbeddedDelimiter;
		}
		
}
