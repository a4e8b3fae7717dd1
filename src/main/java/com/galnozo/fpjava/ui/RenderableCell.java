package com.galnozo.fpjava.ui;

/**
 * One table cell rendered as td, or as th when heading is set. The content is the text value
 * followed by an optional nested Renderable.
 */
public class RenderableCell implements Renderable{

    public static final int CELL_PROP_HEADING = 0;
    public static final int CELL_PROP_ITALIC = 1;
    public static final int CELL_PROP_UNDERLINE = 2;
    public static final int CELL_PROP_COLSPAN = 3;
    public static final int CELL_PROP_ROWSPAN = 4;
    public static final int CELL_PROP_WIDTH = 5;
    public static final int CELL_PROP_HEIGHT = 6;
    public static final int CELL_PROP_BACKGROUND_COLOR = 7;
    public static final int CELL_PROP_ALIGN = 8;
    public static final int CELL_PROP_VALIGN = 9;
	
	private String value;
	private boolean heading;
	private boolean italic;
	private boolean underline;
	private int colspan;
	private int rowspan;
	private int width;
	private boolean widthPercent;
	private int height;
	private boolean heightPercent;
    private String  bgColor;
	private String align;
	private String alignChar;
	private String valign;
	private Renderable renderable;

	/**
	 * The value stays empty, so only the nested renderable's markup fills the cell.
	 */
	public RenderableCell(Renderable renderer) {
		initAll();
		this.renderable = renderer;
	}
	/**
	 * Create a simple cell with no formatting
	 * @param value the string value of the cell
	 */
	public RenderableCell(String value) {
		initAll();
		this.value = value;
	}

	/**
	 * Create a simple cell with no formatting, but which can be marked
	 * as a "header" (<th>) 
	 */
	public RenderableCell(String value, boolean heading) {
		initAll();
		this.value = value;
		this.heading = heading;
	}
	
	/**
	 * Create a cell with all formatting options available
	 * 
	 * @param value   the string value of the cell
	 * @param heading is this a header <th> or a regular <td>
	 * @param italic  should the cell contents be italic
	 * @param underline should the cells contents be underlined
	 * @param colspan the number of columns spanned by this cell
	 * @param rowspan the number of rows spanned by this cell
	 * @param width   the width of the cell in either pixels or %
	 * @param widthPercent if false, width is pixels; if true, its %
	 * @param height  the height of the cell in either pixels or %
	 * @param heightPercent the same as widthPercent for height
	 * @param bgColor the alphanumeric background color
	 * @param align   either left, center or right
	 * @param alignChar when align=char, the character to align on
	 * @param valign  TOP, MIDDLE or BOTTOM
	 */
	public RenderableCell(String value, boolean heading, boolean italic, boolean underline, 
			int colspan, int rowspan, int width, boolean widthPercent, int height, 
			boolean heightPercent, String bgColor, String align, String alignChar, String valign) {
		// Unlike the other constructors, this one skips initAll, so null strings stay null. toHtml
		// skips null align, valign and bgColor.
		this.value  = value;
		this.heading = heading;
		this.italic = italic;
		this.underline = underline;
		this.colspan = colspan;
		this.rowspan = rowspan;
		this.width = width;
		this.widthPercent = widthPercent;
		this.height = height;
		this.heightPercent = heightPercent;
		this.bgColor = bgColor;
		this.align = align;
		this.alignChar = alignChar;
		this.valign = valign; 
	}


	/**
	 * Create a cell with the common formatting options
	 * 
	 * @param value   the string value of the cell
	 * @param heading is this a header <th> or a regular <td>
	 * @param italic  should the cell contents be italic
	 * @param underline should the cells contents be underlined
	 * @param colspan the number of columns spanned by this cell
	 * @param align   either left, center or right
	 */
	public RenderableCell(String value, boolean heading, boolean italic,
			boolean underline, int colspan, String align) {
		initAll();
		this.value  = value;
		this.heading = heading;
		this.italic = italic;
		this.underline = underline;
		this.colspan = colspan;
		this.align = align;
	}
	private void initAll() {
		value = "";
		heading = false;
		italic = false;
		underline = false;
		// Zero leaves the attribute out of the markup, as does any non-positive size.
		colspan = 0;
		rowspan = 0;
		width   = 0;
		widthPercent = false;
		height = 0;
		heightPercent = false;
		bgColor = "";
		align = "";
		alignChar = "";
		valign = "";
	}
	/**
	 * An unknown property code is ignored silently, unlike in RenderableButton. Boolean properties
	 * need "true" or "false", spans need integers, and width and height take "50" for pixels or
	 * "50%".
	 */
	public void setProperty(int cellProp, String value) {
		switch (cellProp) {
		case CELL_PROP_HEADING:
			heading = parseBoolean(value);
			break;
		case CELL_PROP_ITALIC:
			italic = parseBoolean(value);
			break;
		case CELL_PROP_UNDERLINE:
			underline = parseBoolean(value);
			break;
		case CELL_PROP_ALIGN:
			align = value;
			break;			
		case CELL_PROP_BACKGROUND_COLOR:
			bgColor = value;
			break;
		case CELL_PROP_COLSPAN:
			colspan = parseInteger(value);
			break;
		case CELL_PROP_ROWSPAN:
			rowspan = parseInteger(value);
			break;			
		case CELL_PROP_VALIGN:
			valign = value;
			break;						
		case CELL_PROP_HEIGHT:
			// "40%" gives height 40 with heightPercent true. "40" gives 40 pixels.
			parsedNumberPerc retval1 = parseNumberWithPercent(value);
			height = retval1.value;
			heightPercent = retval1.percent;
			break;
		case CELL_PROP_WIDTH:
			parsedNumberPerc retval2 = parseNumberWithPercent(value);
			width = retval2.value;
			widthPercent = retval2.percent;			
			break;
		}
	}

	public String toHtml() {
		StringBuffer html = new StringBuffer(32);
		if (!heading) {
			html.append("\n\t\t\t<td");
		} else {
			html.append("\n\t\t\t<th");
		}
		if (colspan > 0) {
			html.append(" colspan='" + colspan + "'");
		}
		if (rowspan > 0) {
			html.append(" rowspan='" + rowspan + "'");
		}
		if (width > 0) {
			html.append(" width='" + width);
			if (widthPercent) {
				html.append("%");
			}
			html.append("' ");
		}
		if (height > 0) {
			html.append(" height='" + height);
			if (heightPercent) {
				html.append("%");
			}
			html.append("'");
		}
		if (align != null && !align.equals("")) {
			html.append(" align='" + align + "'");
			// The char attribute is written only when align is "char", in any case.
			if (align.equalsIgnoreCase("char")) {
				html.append(" char='" + alignChar + "'");
			}
		}
		if (valign != null && !valign.equals("")) {
			html.append(" valign='" + valign + "'");
		}
		if (bgColor != null && !bgColor.equals("")) {
			html.append(" bgcolor='");
			// "ff0000" and "#ff0000" both render as bgcolor='#ff0000'.
			if (!bgColor.startsWith("#")) {
			    html.append("#");
			}
			html.append(bgColor + "' ");
		}

		html.append(">");
		if (italic) {
			html.append("<em>");
		}
		if (underline) {
			html.append("<u>");
		}
		html.append(value);
		if (renderable != null) {
			html.append(renderable.toHtml());
		}
		if (italic) {
			html.append("</em>");
		}
		if (underline) {
			html.append("</u>");
		}
		if (!heading) {
			html.append("</td>");
		} else {
			html.append("</th>");
		}
		return html.toString();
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

	/**
	 * Only one trailing % is stripped. "%" alone leaves an empty string, which fails parsing and
	 * throws.
	 */
	private parsedNumberPerc parseNumberWithPercent(String input) {
		parsedNumberPerc retval = new parsedNumberPerc();
		if (input.endsWith("%")) {
			retval.percent = true;
			input = input.substring(0,input.length()-1);
		}
		try {
			retval.value = Integer.parseInt(input);
		} catch (NumberFormatException nfe) {
			throw new IllegalArgumentException("[" + input + "] is not valid. Values must be integers or integers followed by a percent (%) sign. All other inputs are unacceptable for this parameter");
		}
		return retval;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
