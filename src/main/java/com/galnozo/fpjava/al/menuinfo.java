package com.galnozo.fpjava.al;

/** menu info.
  */
public class menuinfo extends genericinfo {

	/**	menu items array  */
	private String[]menuitems;

	/** initial menu item */
	private int initial;

	/** number of options */
	private int optioncount;

	/** length of the longest item */
	private int maxlength;

	/** constructor: menuinfo()
	 *	blank menu
	 */
	public menuinfo () {
		this (new String[0]);
	}

	/** constructor: menuinfo(String t)
	 *	blank menu w/ title
	 */
	public menuinfo (String t) {
		this (t, new String[0]);
	}

	/** constructor: menuinfo(t, String[])
	 *	horizontal menu
	 */
	public menuinfo (String t, String[]options) {
		this (options);
		setTitle (t);
	}

	/** constructor: menuinfo(String[])
	 *	horizontal menu
	 */
	public menuinfo (String menuarray[]) {
		for (int index = 0; index < menuarray.length; index++) {
			additem (menuarray[index]);
		}
	}

	/** add menuitem to menu
	 */
	public void additem (String menuoption) {
		// The array grows by one on each add, so adding n items copies about n*n/2 entries in all.
		optioncount++;
		String[] newitems = new String[optioncount];
		if (menuitems != null) {
			// On the first add menuitems is null and there is nothing to copy.
			System.arraycopy (menuitems, 0, newitems, 0, optioncount - 1);
		}
		newitems[optioncount - 1] = menuoption;
		menuitems = newitems;
		// maxlength only grows; it is the longest item ever added, and a null item fails here.
		if (menuoption.length () > maxlength) {
			maxlength = menuoption.length ();
		}
	}

	/** set initial value */
	public void setInitial (int val) {
		// Out-of-range values are ignored and the previous initial stays; with no options any
		// value is rejected.
		if ((val < 0) || (val > optioncount - 1)) { return; }
		initial = val;
	}

	/** get # of options
	 */
	public int getOptionCount () {
		return (optioncount);
	}
	/** get array of menu items
	 */
	public String[] getMenuItems () {
		return (menuitems);
	}

	/** return initial menuitem */
	public int getInitial () {
		return (initial);
	}

	/** get longest item */
	public int getMaxLength () {
		return (maxlength);
	}
}
