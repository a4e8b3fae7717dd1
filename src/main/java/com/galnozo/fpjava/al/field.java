/*
 * Abstract base for a text-backed value whose subclasses hold the data through load and toString,
 * while the shared fieldinfo in info supplies length, formatting rules, boolean mapping and cached
 * lookups. Comparison, SQL, CSV and display rendering all start from toString, mostly after chop
 * strips trailing blanks. Display and validator exits sit in parallel arrays of three slots, which
 * are allocated when first set up. Each exit is a public method taking (String, field, Boolean),
 * found by reflection and run in slot order by displayexit. info must be assigned before most
 * calls, and typed loads and arithmetic throw UnsupportedOperationException unless a subclass
 * overrides them.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Date;

public abstract class field{

	/**
	 * Each exit kind has three slots; the *_MAX values size the parallel arrays, and the setup
	 * methods index into them directly.
	 */
	public static final int VALIDATER_ALMASTER				= 0;
	public static final int VALIDATER_ALFIELD				= 1;
	public static final int VALIDATER_TYPE					= 2;
	public static final int VALIDATER_MAX				    = 3;
	
	public static final int PREKEY_ALMASTER					= 0;
	public static final int PREKEY_ALFIELD					= 1;
	public static final int PREKEY_TYPE						= 2;
	public static final int PREKEY_MAX					    = 3;
	
	public static final int DISPLAYEXIT_ALMASTER			= 0;
	public static final int DISPLAYEXIT_ALFIELD				= 1;
	public static final int DISPLAYEXIT_TYPE				= 2;
	public static final int DISPLAYEXIT_MAX					= 3;
	
	/**
	 * Null until a subclass assigns it, yet getlength, formatting, boolean conversion and
	 * display-exit setup all dereference it.
	 */
	protected fieldinfo		info					= null;
	
	//LOOKUP TABLE
	protected String		lookuptablefilecode				= "";
	protected String		lookuptablesystem				= "";
	protected int lookuptableindex					= 0;
	private boolean fieldinfochk					= false;
	protected String		searchmodule					= "";
	
	/**
	 * Slot i of Validater, ValidaterName, ValidaterObject and ValidaterModule together describe
	 * one exit; all four stay null until a setup method allocates them.
	 */
	protected Method		Validater[];
	protected String		ValidaterName[];
	protected Object		ValidaterObject[];
	protected String		ValidaterModule[];
	
	protected Method		Prekey[];
	protected String		PrekeyName[];
	protected Object		PrekeyObject[];
	protected String		PrekeyModule[];
	
	/**
	 * displayexit treats slot i as active only when DisplayExitName[i] is non-null, then invokes
	 * DisplayExit[i] on DisplayExitObject[i].
	 */
	protected Method		DisplayExit[];
	protected String		DisplayExitName[];
	protected Object		DisplayExitObject[];
	protected String		DisplayExitModule[];
		    
    private String[] multipleValues;
    protected String dispexitname			= null;
    /**
     * When non-null, clear reloads this value instead of an empty string.
     */
    protected String initialValue = null;

    protected ALsession session = null;

    /**
     * All four arrays are built together so any slot index is valid in each; callers allocate only
     * when ValidaterName is still null, so existing slots are kept.
     */
    private void defineValidaterFields() {
        Validater = new Method[VALIDATER_MAX];
        ValidaterName = new String[VALIDATER_MAX];
        ValidaterObject = new Object[VALIDATER_MAX];
        ValidaterModule = new String[VALIDATER_MAX];
    }

    private void definePrekeyFields() {
        Prekey = new Method[PREKEY_MAX];
        PrekeyName = new String[PREKEY_MAX];
        PrekeyObject = new Object[PREKEY_MAX];
        PrekeyModule = new String[PREKEY_MAX];
    }

    private void defineDisplayExitFields() {
        DisplayExit = new Method[DISPLAYEXIT_MAX];
        DisplayExitName = new String[DISPLAYEXIT_MAX];
        DisplayExitObject = new Object[DISPLAYEXIT_MAX];
        DisplayExitModule = new String[DISPLAYEXIT_MAX];
    }
	
	public abstract int load(String paramString);
	
	public int getlength(){ return info.getlength(); }
	
	/**
	 * Only trailing blanks are removed from this side and val is compared as given, so a field
	 * holding "AB  " equals "AB" but not " AB" or "AB ".
	 */
	public boolean equals(String val) 
	{
		if (chop().equals(val))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Both sides are chopped, so "AB  " equals "AB" but leading blanks still matter.
	 */
	public boolean equals(field val) 
	{
		if (chop().equals(val.chop()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean equalsIgnoreCase(String val) 
	{
		if (chop().equalsIgnoreCase(val))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public boolean equalsIgnoreCase(field val) 
	{
		if (chop().equalsIgnoreCase(val.chop()))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public result displayexit() throws fpException{
	    
		return displayexit(toString(), false);
		
	}
	
	public result displayexit(String edval) throws fpException{
		
		return displayexit(edval, false);
		
	}
	
	/**
	 * Exits are chained: each active slot receives the previous exit's value, this field and
	 * newflag. For example, slot 0 turns "A" into a valid "X", and slot 1 is then called with "X".
	 * Without active exits the edval text is wrapped in a valid result.
	 */
	public result displayexit(String edval, boolean newflag) throws fpException{
		
		result retval = null;
		
		if(DisplayExitName != null){
			
			for(int i=0; i<DISPLAYEXIT_MAX; i++){
				
				if(DisplayExitName[i] != null){
				
					Object[] parms = new Object[3];
					
					// From the second exit on, input is the value the last exit produced rather
					// than the caller's edval.
					if(retval != null){
						edval = retval.getvalue();
					}
					
					parms[0] = edval;
					parms[1] = this;
					
					parms[2] = new Boolean(newflag);
					
					try {
					
						retval = (result) DisplayExit[i].invoke(DisplayExitObject[i], parms);
						
						// The first invalid result ends the chain and is returned as is, so later
						// exits do not run.
						if(!retval.isvalid()){ break; }
						
					}
					catch (IllegalAccessException e) {throw new fpException(this, "displayexit", e.toString());}
					catch (InvocationTargetException e) {
					
						// The target's stack trace goes to both stderr and stdout before it is
						// wrapped; an IllegalAccessException is wrapped without printing.
						e.getTargetException().printStackTrace();
						e.getTargetException().printStackTrace(System.out);
						throw new fpException(this, "displayexit", e.toString());
						
					}
					
				}
				
			}
			
		}
		
		
		// Reached when no exit ran, either because no exit arrays exist or every slot is empty.
		if(retval == null){
			
			retval = new result(edval);
			retval.setvalue(new String(edval));
			retval.setvalid(); 
			
		}
		
		return retval;
		
	}
	
	/**
	 * Stores only the name and module at the caller's index, which must be 0 to 2; no Method or
	 * target object is resolved here.
	 */
	public void setupValidater(String methodName, String moduleName, int index) 
	{
	    if (ValidaterName == null) {
	        defineValidaterFields();
        }
		ValidaterName[index] = methodName;
	    ValidaterModule[index] = moduleName;
	    
	}
	
	/**
	 * Fills the first empty slot; when all three are taken, i ends at VALIDATER_MAX and the
	 * assignment throws ArrayIndexOutOfBoundsException.
	 */
	public void setupValidater(Object obj, String methodName) throws fpException
	{
		
	    if (ValidaterName == null) {
	        defineValidaterFields();
        }
		int i;
		
		for(i=0; i<VALIDATER_MAX; i++)
		{
			
			if(ValidaterName[i] == null)
			{
				break;
			}
			
		}
	    // Name and module are stored before getExitMethod runs, so a failed lookup leaves them in
	    // the slot.
	    ValidaterName[i]		= methodName;
	    ValidaterModule[i]	= obj.getClass().getName();
	    ValidaterObject[i]	= obj;
	    Validater[i]		= getExitMethod(obj, methodName);
	    
	}
	
	/**
	 * Dropping the name array is enough to stop displayexit from running exits; the next setup
	 * reallocates all four arrays, and info's display flag is left as it was.
	 */
	public void clearDisplayExits(){ this.DisplayExitName = null; }
	
	public void setupDisplayExit(String methodName, String moduleName, int index)
	{
        if (DisplayExitName == null) {
            defineDisplayExitFields();
        }
		DisplayExitName[index] = methodName;
	    DisplayExitModule[index] = moduleName;
	    // Setting the display flag makes format route text through displayexit.
	    info.setdisplay(true);
	    
	}
	
	public void setupDisplayExit(Object obj, String methodName) throws fpException
	{
		
        if (DisplayExitName == null) {
            defineDisplayExitFields();
        }
		int i;
		
		for(i = 0; i<DISPLAYEXIT_MAX; i++)
		{
			if (DisplayExitName[i] == null)
			{
			    break;
			}
		}
		
	    DisplayExitName[i]	= methodName;
	    DisplayExitModule[i]	= obj.getClass().getName();
	    DisplayExitObject[i]= obj;
	    DisplayExit[i]		= getExitMethod(obj, methodName);
	    info.setdisplay(true);
	    
	}
	
	/**
	 * getMethod finds only public methods, inherited ones included, whose parameters are exactly
	 * String, field and the Boolean wrapper; a method declared with primitive boolean does not
	 * match.
	 */
	private Method getExitMethod(Object obj, String methodName) throws fpException
	{
		
		Method exitmeth;
		Class[] parms;
		Class customclass;
		
		parms = new Class[3];
		
		try
		{
			
			parms[0] = Class.forName("java.lang.String");
			parms[1] = Class.forName("com.galnozo.fpjava.al.field");
			parms[2] = Class.forName("java.lang.Boolean");
			
			customclass = obj.getClass();
			
		    exitmeth = customclass.getMethod(methodName, parms);
		    
		}
		catch (ClassNotFoundException e) { e.printStackTrace(); throw new fpException(this, "getExitMethod", e.toString());}
		catch (NoSuchMethodException e) { e.printStackTrace(); throw new fpException(this, "getExitMethod", "Cannot Locate Method [" + methodName + "] in class [" + obj.getClass().getName()+"]"); }
		return exitmeth;
		
	}
	
	public String format()
	{
		return format(0);
		
	}
	
	/**
	 * format(String, int, String[]) passes formatOptions+4 to info.format, and the bit with value
	 * 2 requests HTML escaping.
	 */
	public String format(int formatOptions)
	{
		return format(toString(), formatOptions, null);
	}
	
	public String format(String input, int formatOptions)
	{
		return format(input, formatOptions, null);
	}
	
	/**
	 * Builds predicate values in the order of the cached lookup's predicate names, matching fields
	 * by case-insensitive name; with names {"CO","DIV"} and fields DIV, CO the result is [CO text,
	 * DIV text], and a name without a field leaves null.
	 */
	public String format(field[] predicates) {
        String[] predVals = null;
        if (session != null && info.getCachedLookup() != null) {
       		CachedLookup cachedLookup = info.getCachedLookup();
       		String[] predNames = cachedLookup.getPredicateFieldNames();
       		if (predNames != null && predNames.length > 0) {
       			predVals = new String[predNames.length];
       			for (int i=0; i<predVals.length; i++) {
       				for (int j=0; j<predicates.length; j++) {
       					if (predicates[j].getname().equalsIgnoreCase(predNames[i])) {
       						predVals[i] = predicates[j].toString();
       						break;
       					}
       				}
       			}
       		}
        }
        return format(toString(), 0, predVals);
    }

	/**
	 * With a session and a cached lookup, the text becomes the lookup description, and
	 * formatOptions and display exits are ignored; otherwise info formats the input, then optional
	 * HTML escaping and display exits apply.
	 */
	public String format(String input, int formatOptions, String[] predicateValues)
	{
		String text = input;
		
        if (session != null && info.getCachedLookup() != null) {
       		CachedLookup cachedLookup = info.getCachedLookup();
       		
       		try {
       			text = cachedLookup.lookupDescription(session, text, predicateValues);
       			// A missing description falls back to the raw input rather than showing nothing.
       			if (text==null) {
       				text = input;
       			}
       			
       			// blank out an all-zero description
       			if (info.getnozerodisp() && fpstringformat.replace(fpstringformat.replace(text, "0", ""), ".", "").trim().equals("")){
       				text = "";
       			}
       		} catch (fpException fpe) {
       			// Lookup failures go to the session and do not propagate; the raw input is shown
       			// instead.
       			session.reportException(fpe);
       			text = input;
       		}
        } else {
		    text = info.format(input, formatOptions+4);
    		if ((formatOptions & 2) != 0) {
    			text = fpstringformat.fixForHtml(text);
    		}

    		// support for display exit
    		if (info.getdisplay()) {
        		try {
        			// The exit receives the already formatted text, and its display string
        			// replaces it; if the exit fails, the formatted text is kept.
        			text = displayexit(text).getdisplay();
        		} catch (fpException e) { 
        			e.printStackTrace(); 
        			e.printStackTrace(System.out); 
        		}
        	}
        }
		
		return text;
	}
	
	public String formatSql() {
        return formatSql(-1);
    }

    /**
     * Checks run in order: an encrypted value is quoted as is, an fnumber is squeezed and left
     * unquoted, and anything else is boolean-normalized and then quoted by
     * fpstringformat.formatSql.
     */
    public String formatSql(int connectionFlavor) {
        try {
            if (info.getEncrypted()) {
                return "'" + fpstringformat.chop(toStringEncrypted()) + "'";
            }
        } catch (fpException e) {
            e.printStackTrace();
            e.printStackTrace(System.out);
            throw new UnsupportedOperationException("Format SQL Encrypted : " + e.toString());
        }
        if (this instanceof fnumber) {
            return squeeze();
        }
        String retval = chop();
        // A boolean value matching neither mapped value is replaced by the default; with "Y"/"N"
        // and default true, "" becomes "Y".
        if (info.booleanAvailible() && !retval.equals(info.getBooleanFalseValue()) && !retval.equals(
                info.getBooleanTrueValue())) {
            if (info.getBooleanDefault()) {
                retval = info.getBooleanTrueValue();
            } else {
                retval = info.getBooleanFalseValue();
            }
        }
        return fpstringformat.formatSql(retval, true, connectionFlavor);
    }
	
	/**
	 * Integers are emitted bare, while numbers with decimal digits are cast, so " 12.50" becomes
	 * cast(12.50 as numeric).
	 */
	public String formatSqlWhere(){
		
		if(this instanceof fnumber){
			
			if(info.getdecdigits() == 0){
				
				return this.squeeze();
				
			}
			else{
				
				return "cast("+this.squeeze()+" as numeric)";
				
			}
			
		}
		else{
			
		    String retval;
		    retval = chop();
		    
		    return fpstringformat.formatSql(retval);
		    
		}
	    
	}
	
	/**
	 * Returns plain or formatted text with optional trimming, quote doubling and quoting; numeric
	 * fields that look numeric skip the outer quotes.
	 */
	public String formatCsv(boolean useFormat, boolean trimBlanks, boolean doubleQuotes, boolean useQuotes){
		
		String retval = "";
		
		if(useFormat){
			
			boolean commaDisp = false;
			
			// Comma display is switched off while formatting so the number text carries no
			// grouping separators, then turned back on.
			if(this instanceof fnumber){
				
				commaDisp = info.getcommadisp();
				
				if(commaDisp){
				
					info.setcommadisp(false);
					
				}
				
			}
			
			retval = format(0);
			
			if(commaDisp){
				
				info.setCommaDisplay(true);
				
			}
			
		}
		else{
			
			retval = this.toString();
			
		}
		
		if(trimBlanks){
			
			retval = retval.trim();
			
		}
		
		if(doubleQuotes){
			
			// Each quote is doubled, so a"b becomes a""b; the search resumes at index+2 to step
			// past the inserted quote.
			int index = retval.indexOf("\"");
			
			while(index > -1){
				
				retval = retval.substring(0, index+1) + "\"" + retval.substring(index+1);
				
				index = retval.indexOf("\"", index+2);
				
			}
			
		}
		
		// A blank or numeric-looking number is returned before useQuotes is checked, so it is
		// never quoted.
		if((this instanceof fnumber) && (retval.trim().length()==0 || valueIsNumber(retval))){
			
			return retval;
			
	    }
		else if((this instanceof fstring) && !info.suppressLeadingTickOnCSV() && retval.trim().length()>0 && valueIsNumber(retval.trim()) && retval.length()>10){
		    
		    retval = "'"+retval;
		    
		}
		
		if(useQuotes){
			
			return "\"" + retval + "\"";
			
		}
		else{
			
			return retval;
			
		}
		
	}
	
	/**
	 * Accepts only digits and the characters . , space $ -, in any arrangement, so "--" passes and
	 * an empty string returns true.
	 */
	private boolean valueIsNumber(String value){
		
		char[] chars = value.toCharArray();
		
		for(int i=0; i<chars.length; i++){
			
			switch(chars[i]){
			
			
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
				case '.':
				case ',':
				case ' ':
				case '$':
				case '-':
					break;
				default:
					return false;
			
			}
			
		}
		
		return true;
		
	}
	
	public String toStringx(){ return toString(); }
	
	@Override
	public abstract String toString();
	
	/**
	 * Only spaces are stripped, not tabs, and only from the end; an all-blank or empty value gives
	 * "".
	 */
	public String chop()
	{
		String text;
		int lastchar;
		
		text = toString();
		
		//find last non blank character...
		for (lastchar = text.length()-1; lastchar > -1; lastchar--)
		{
			if (text.charAt(lastchar) != ' ')
			{
				break;
			} 
		}
		
		//return string up to last non blank character..
		if (++lastchar == 0)
		{
			return "";
		}
		else
		{
			return text.substring(0, lastchar);
		}
	}
	
	public String trim()
	{
		return toString().trim();
	}
	
	/**
	 * Every space is removed by shifting the rest left, so " 1 234 " chops to " 1 234" and then
	 * squeezes to "1234".
	 */
	public String squeeze()
	{
		
		char[] buffer;
		
		buffer = chop().toCharArray();
		
		int outlen = buffer.length;
		int i;
		int j;
		
		//remove blanks!!
		i = 0;
		while(i<outlen){
			
			if(buffer[i] == ' '){
				
				for(j=i; j<outlen-1; j++){
					
					buffer[j] = buffer[j+1];
					
				}
				
				outlen--;
				
			}
			else{
				
				i++;
				
			}
			
		}
		
		return new String(buffer, 0, outlen);
		
	}
	
	/**
	 * Pads with leading spaces up to info's length and reloads through the subclass's load; text
	 * already at or over that length is reloaded unchanged.
	 */
	public void justifyRight(){
	    
	    String text = toString();
	    int length = text.length();
	    StringBuffer sb = new StringBuffer();
	    for (int i=length; i<info.getlength(); i++)  {
	        sb.append(' ');
	    }
	    sb.append(text);
	    load(sb.toString());
	    
	}
	
	public int toInt()
	{
		// The base conversion always throws, so the return is reached only in subclasses that
		// override unsupported paths.
		unsupported("toInt");
		return 0;
	}
	
	public long toLong()
	{
		unsupported("toLong");
		return (long) 0;
	}
	
	public double toDouble()
	{
		unsupported("toDouble");
		return (double) 0;
	}
	
	/**
	 * The mapped values are compared exactly, without trimming; any other text yields the
	 * configured default.
	 */
	public boolean toBoolean()
	{	
		if(!info.booleanAvailible()){
		    unsupported("toBoolean");
		    return false;
		}
		else{
		    
		    if(toString().equals(info.getBooleanTrueValue())){
		        return true;
		    }
		    else if(toString().equals(info.getBooleanFalseValue())){
		        return false;
		    }
		    else{
		        return info.getBooleanDefault();
		    }
		    
		}
		
	}
	
	/**
	 * Stores the field's mapped true or false text rather than a literal.
	 */
	public void load(boolean bval){
	    
	    if(bval){
	        load(info.getBooleanTrueValue());
	    }
	    else{
	        load(info.getBooleanFalseValue());
	    }
	    
	}

    public int load(field loadfld){
        return load(loadfld.toString());
    }

    public int load(fdate loadfld){
        return load(loadfld.toString());
    }
    
	public int load(Date date)
	{
		unsupported("Load Date");
		return -1;
	}
	
	public int load(int value)
	{
		unsupported("Load Integer");
		return -1;
	}
	
	public int load(double value)
	{
		unsupported("Load Double");
		return -1;
	}
	
	public int load(float value)
	{
		unsupported("Load Float");
		return -1;
	}
	
	public int load(BigDecimal bd){ unsupported("Load BigDecimal"); return -1; }
	
	public int loadEncrypted(String val) throws fpException{
		
		unsupported("Load Encrypted");
		return -1;
		
	}
	
	public String toStringEncrypted() throws fpException{
		
		unsupported("toStringEncrypted");
		return "";
		
	}
	
	/**
	 * Resets to initialValue when one was set, otherwise to an empty string, through the
	 * subclass's load.
	 */
	public void clear(){
		
		if(this.initialValue == null){
			
			load("");
			
		}
		else{
			
			load(this.initialValue);
			
		}
		
	}
	
	/**
	 * Loads the value at once as well as remembering it for later clear calls.
	 */
	public void setInitialValue(String val){
		
		this.initialValue = val;
		
		load(val);
		
	}
	
	public String getInitialValue(){
		
		return this.initialValue;
		
	}
	
	public void add(int value){
		
		unsupported("Add Integer");
		
	}
	
	public void add(long value){
		
		unsupported("Add Long");
		
	}
	
	public void add(float value){
		
		unsupported("Add Float");
		
	}
	
	public void add(double value){
        unsupported("Add double");
		
	}
	
	public void add(field value){
	    
	    unsupported("Add Field");
	    
	}
	
	public void subtract(int value){
	    
	    unsupported("Subtract Integer");
	    
	}
	
	public void subtract(float value){
	    
	    unsupported("Subtract float");
	    
	}
	
	public void subtract(double value){
	    
	    unsupported("Subtract double");
	    
	}
	
	public void subtract(long value){ unsupported("Subtract long"); }
	
	public void subtract(field value){
	    
	    unsupported("Subtract field");
	    
	}
	
	public void multiply(int value){
	    
	    unsupported("Multiply integer");
	    
	}
	
	public void multiply(float value){
	    
	    unsupported("Multiply float");
	    
	}
	
	public void multiply(double value){
	    
	    unsupported("Multiply Double");
	    
	}
	
	public void multiply(field value){
	    
	    unsupported("Multiply field");
	    
	}
	
	public void divide(int value){
	 
	    unsupported("divide Integer");
	    
	}
	
	public void divide(float value){
	    
	    unsupported("divide float");
	    
	}
	
	public void divide(double value){
	    
	    unsupported("divide double");
	    
	}
	
	public void divide(field value){
	    
	    unsupported("divide field");
	    
	}
	
	public void add(String value){

		unsupported("add String");
		
	}
	
	public void add(char value){

		unsupported("add char");
		
	}
	
	public void clock(){
		
		unsupported("clock");
		
	}
	
	/**
	 * The message names the runtime subclass, so the failure shows which concrete field lacks the
	 * operation.
	 */
	private void unsupported(String methodname)
	{
		throw new UnsupportedOperationException(getClass().getName() + " Unimplemented Method : " + methodname);
	}

	public void initialize(){
	    
	    clear();
	    
	}
	
	public fieldinfo   getfieldinfo(){ return info; }
	
	public String  getname(){ return info.getname(); }
	
	public String  getdescription() { return info.getdescription(); }
	
	public void    setdisplayonly(boolean b) { info.setdisplayonly(b); }
	
	/**
	 * The base gives no sort key.
	 */
	protected String getSortValue(String input){
	    
	    return null;
	    
	}
	
	public void ioexit(int event){}

	public void setSession(ALsession alSession)
	{
		session = alSession;
	}
	
	/**
	 * Does nothing when info holds no cached valid values; otherwise info's valids are replaced by
	 * what addValue returns.
	 */
	public void addValidValueToCCV(ALsession sess, String val, String desc) throws fpException {
    	CachedValidValues validValues = info.getCachedVV();
    	if (validValues != null)
    		info.setValids(validValues.addValue(sess, val, desc));
    }

	/**
	 * The session is stored because format takes the lookup path only when both the session and
	 * the cached lookup are set.
	 */
	public void setCachedLookup(ALsession sess, CachedLookup cachedLookup)
	{
		setSession(sess);
		info.setCachedLookup(cachedLookup);
	}
	
	public void setCachedLookup(ALsession sess, CachedLookup cachedLookup, int style)
	{
		setSession(sess);
		info.setCachedLookup(cachedLookup, style);
	}
	
    /**
     * A value holding only whitespace counts as empty.
     */
    public boolean isEmpty() {
    	if (toString().trim().equals("")) {
    		return true;
    	} else {
    		return false;
    	}
    }

    public String[] getMultipleValues() {
        return multipleValues;
    }

    public void setMultipleValues(String[] multipleValues) {
        this.multipleValues = multipleValues;
    }

}
