/*
 * Builds an HTML input element of type BUTTON, SUBMIT or RESET. Constructors reset every field to
 * empty defaults through initAll and then copy their arguments, and setProperty changes one
 * attribute at a time, selected by a BUTTON_PROP_ constant, parsing the text for the boolean and
 * type attributes. toHtml emits only the attributes that are set, in a fixed order.
 */
package com.galnozo.fpjava.ui;

public class RenderableButton implements Renderable{

    /**
     * Keys for setProperty; each selects which field the string value is written to.
     */
    public static final int BUTTON_PROP_ID = 0;
    public static final int BUTTON_PROP_CLASS = 1;
    public static final int BUTTON_PROP_TYPE = 2;
    public static final int BUTTON_PROP_NAME = 3;
    public static final int BUTTON_PROP_VALUE = 4;
    public static final int BUTTON_PROP_DISABLED = 5;
    public static final int BUTTON_PROP_ONCLICK = 6;
	public static final int BUTTON_PROP_STYLE = 7;
    
    /**
     * Allowed button types; setProperty rejects any other number.
     */
    public static final int BUTTON_TYPE_BUTTON = 0;
    public static final int BUTTON_TYPE_SUBMIT = 1;
    public static final int BUTTON_TYPE_RESET = 2;
		
	private String btnValue;
	private boolean disabled;
	private String  btnClass;
    private int btnType;
    private String name;
    private String btnId;
	private String style;
	private String onClick;
	public RenderableButton() {
		initAll();
	}
	public RenderableButton(String name, String value) {
		// A plain enabled button with only a name and value; every other attribute is empty.
		this(name,value,BUTTON_TYPE_BUTTON,"","","","",false);
	}
	public RenderableButton(String value, int type, String btnClass, String onclick, boolean disabled) {
		// Name and id stay empty, so toHtml omits both.
		this("", value,type,"",btnClass,onclick,"",disabled);
	}
	public RenderableButton(String name, String value, int type, String btnId, String btnClass,
			String onClick, String style, boolean disabled) {
		// Runs before the assignments so that the arguments win; a null argument stays null and
		// toHtml then omits that attribute.
		initAll();
		this.name = name;
		this.btnValue = value;
		this.btnType = type;
		this.btnId = btnId;
		this.btnClass = btnClass;
		this.onClick = onClick;
		this.style = style;
		this.disabled = disabled;
	}
	private void initAll() {
		btnValue = "";
		disabled = false;
		btnClass = "";
	    btnType = BUTTON_TYPE_BUTTON;	
	    name = "";
		btnId = "";
		style = "";
		onClick = "";
	}
	public void setProperty(int btnProp, String value) {
		switch (btnProp) {
		case BUTTON_PROP_DISABLED:
			// Accepts "true" or "false" in any case; other text throws IllegalArgumentException
			// and a null value throws NullPointerException, leaving the field unchanged.
			this.disabled = parseBoolean(value);
			break;
		case BUTTON_PROP_CLASS:
			this.btnClass = value;
			break;
		case BUTTON_PROP_ID:
			this.btnId = value;
			break;
		case BUTTON_PROP_NAME:
			this.name = value;
			break;			
		case BUTTON_PROP_ONCLICK:
			this.onClick = value;
			break;			
		case BUTTON_PROP_STYLE:
			this.style = value;
			break;			
		case BUTTON_PROP_TYPE:
			// Text "1" becomes SUBMIT; a non-number throws from parseInteger, and a number outside
			// 0..2, e.g. "5", throws below.
			int typeval = parseInteger(value);
			if ((typeval == BUTTON_TYPE_BUTTON) || (typeval == BUTTON_TYPE_SUBMIT) || (typeval == BUTTON_TYPE_RESET)) {
				this.btnType = typeval;
			} else {
				throw new IllegalArgumentException("[" + value + "] is not valid for property BUTTON_PROP_TYPE. ");
			}
			break;
		case BUTTON_PROP_VALUE:
			this.btnValue = value;
			break;
		default:
			// Unknown property keys throw rather than being ignored.
			throw new IllegalArgumentException("Invalid property type");
		}		

	}

	private boolean parseBoolean(String input) {
		if (input.equalsIgnoreCase("true")) {
			return true;
		} else if (input.equalsIgnoreCase("false")) {
			return false;
		} else {
			throw new IllegalArgumentException("[" + input + "] is not valid. Only values of 'true' or false' are acceptable for this parameter");
		}
	}

	private int parseInteger(String input) {
		try {
			return Integer.parseInt(input);
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("[" + input + "] is not valid. Only integer values are acceptable for this parameter");
		}
	}

    public String toHtml() {
        StringBuffer html = new StringBuffer(32);     
        
        html.append("<input type=\"");
        
        switch (btnType) {
        case BUTTON_TYPE_BUTTON:
        	html.append("BUTTON");
        	break;
        case BUTTON_TYPE_SUBMIT:
        	html.append("SUBMIT");
        	break;
        case BUTTON_TYPE_RESET:
        	html.append("RESET");
        	break;
        // Reached only when a constructor was given a type other than 0..2; such values render as
        // BUTTON.
        default:
        	html.append("BUTTON");
        }
        html.append("\" ");
        
        // Each text attribute is written only when non-null and non-empty, with the value inserted
        // as given.
        if (name != null && name.length() > 0) {
            html.append("name=\"" + name + "\" ");
        }
        
        if (btnValue != null && btnValue.length() > 0) {
            html.append("value=\"" + btnValue + "\" ");
        }
    	        
    	if (btnClass != null && btnClass.length() > 0) {
    		html.append("class=\"" + btnClass + "\" ");
    	}
    	if (btnId != null && btnId.length() > 0) {
    		html.append("id=\"" + btnId + "\" ");
    	}
	    if (style != null && style.length() > 0) {
	        html.append("style=\"" + style + "\" ");
	    }
	    if (disabled) {
	        html.append("disabled=\"true\" ");
	    }
	    if (onClick != null && onClick.length() > 0) {
	        html.append("onClick=\"" + onClick + "\" ");
	    }
        // The element ends with a bare '>' and no closing tag, e.g. value "OK" with type SUBMIT
        // and nothing else set gives <input type="SUBMIT" value="OK" >.
        html.append(">");

        return html.toString();
    }

}
