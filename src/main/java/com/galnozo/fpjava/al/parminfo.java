package com.galnozo.fpjava.al;

/** parminfo
  *
  *	This is a workaround to pass dynamically
  *	calculated fieldinfo around. 
  *
  *	Its unexciting:  it just holds an array of
  *	fieldinfos w/ inital values for input fields.
  */
public class parminfo extends genericinfo {

	/**	information collected from user	*/
	private fieldinfo[] entries;

	/** initial values */
	private String[] initialvalues;

	/** state flag */
	private boolean newflag;

	/** height */
	private int itemcount;

	/** constructor: parminfo ()
	 */
	public parminfo () {
		// used for passing values back only
	}

	/** constructor: parminfo(t, fi)
	 */
	public parminfo (String t, fieldinfo[] fi) {
		this (fi);
		setTitle (t);
	}

	/** constructor: parminfo(xe)
	 *	constructor
	 */
	public parminfo (fieldinfo[] xe) {
		this (xe, null);
	}

	/** constructor: parminfo (String, fieldinfo[], String[])
	 */
	public parminfo (String t, fieldinfo[] xe, String[] initvals) {
		this (xe, initvals);
		setTitle (t);
	}

	/** constructor: parminfo (fieldinfo[], String[])
	 */
	public parminfo (fieldinfo[] xe, String[] initvals) {
		// The arrays are held as given, so changes the caller makes afterwards show through here.
		entries = xe;
		initialvalues = initvals;
		itemcount = 0;
		// itemcount stops at the first null; entries after it are not counted or processed.
		while ((itemcount < entries.length) && (entries[itemcount] != null)) {
			itemcount++;
		}

		// clear off "displayonly" and "keyonly" bits
		for (int index = 0; index < itemcount; index++) {
			// Affected entries are cloned before they are changed, so the caller's fieldinfo
			// objects keep their bits, but the slot in the caller's array is replaced.
			if (entries[index].getdisplayonly () || entries[index].getkeyonly ()) {
				fieldinfo info = (fieldinfo) entries[index].clone ();
				info.setdisplayonly (false);
				info.setkeyonly (false);
				entries[index] = info;
			}
		}
	}

	/**
	  *	method: getItemCount ()
	  *	get the height
	  */
	public int getItemCount () {
		return (itemcount);
	}

	/**
	  *	method: getItems ()
	  *	get the parminfo list
	  */
	public fieldinfo[] getItems () {
		return (entries);
	}

	/**
	  *	method: getInitialValues ()
	  *	get the initial values
	  */
	public String[] getInitialValues () {
		return (initialvalues);
	}

	/**
	  *	method: setNewFlag (val)
	  *	set the new flag
	  */
	public void setNewFlag (boolean val) {
		newflag = val;
	}

	/**
	  *	method: getNewFlag ()
	  *	get the new flag
	  */
	public boolean getNewFlag () {
		return (newflag);
	}

	/** setItems
	 */
	public void setItems (fieldinfo[] newinfos) {
		// Unlike the constructor, this keeps displayonly and keyonly bits as they are.
		entries = newinfos;
		itemcount = 0;
		while ((itemcount < entries.length) && (entries[itemcount] != null)) {
			itemcount++;
		}
	}

	}
