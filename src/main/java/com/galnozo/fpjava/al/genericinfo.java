package com.galnozo.fpjava.al;

import java.awt.Color;
import java.io.Serializable;

/**
 *	This class is a super class that provides information that may be used by the GUI
 * when constructing components.  This is the "generic" version but for now these
 * methods have some gui semantics.
 */
public class genericinfo implements Serializable {

	/**
	 * Package-private fields, so classes in this package may read and set them without the
	 * setters' checks.
	 */
	String	title,trailer;
	int		top=0,lft=0,width=0;
	int		guicharwidth;
	Color		bgcolor,fgcolor;

	// default timeout (in seconds)
	private int timeout;

	/**
	 * get file title
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * set file title.
	 */
	public void setTitle(String newTitle)
	{
		title = newTitle;
	}

	public String getTrailer()
	{
		return trailer;
	}

	public void setTrailer(String value)
	{
		trailer = value;
	}

	public int getTop()
	{
		return top;
	}

	public void setTop(int value)
	{
		// Negative positions are ignored and the previous value kept.
		if(value >= 0) top = value;
	}

	public int getLeft()
	{
		return lft;
	}

	public void setLeft(int left)
	{
		// Negative positions are ignored and the previous value kept.
		if(left >= 0) lft = left;
	}

	public Color getFGColor()
	{
		return fgcolor;
	}

	public void setFGColor(Color color)
	{
		fgcolor = color;
	}

	public Color getBGColor()
	{
		return bgcolor;
	}

	public void setBGColor(Color color)
	{
		bgcolor = color;
	}

	// gui specific ?
	public void setCharWidthInPixels( int charWidth )
	{
		guicharwidth = charWidth;
	}

	// gui specific ?
	public int getCharWidthInPixels()
	{
		return guicharwidth;
	}

	/**
	 * return the default timeout value (in seconds)
	 * @return default timeout
	 */
	public int getTimeout()
	{
		return timeout;
	}

	/**
	 * set the default timeout value (in seconds)
	 */
	public void setTimeout(int value)
	{
		// No range check is done here, unlike the position setters.
		timeout = value;
	}

}
