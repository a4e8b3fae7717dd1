package com.galnozo.fpjava.al;

import java.awt.Component;

/** verb exits.
 */
public interface verbExits {

	/** select: informational only
	  */
	void selectExit (genericinfo info);

	/** focus: informational only
	  */
	void focusExit (genericinfo info);

	/** menu: informational only
	  */
	void menuExit (menuinfo info, int choice);

	/** parminfo
	 */
	boolean parmExit (parminfo parms, String[] value);

	/** get screen height */
	int getScreenHeight ();

	/** get screen width */
	int getScreenWidth ();

	/** get guiCharWidth */
	int getGuiCharWidth ();

	/** get master menu level */
	int getMasterMenuLevel ();

	/** pass command */
	void passCommand (String cmd);

	/** getFocusItem 
	  */
	Component getFocusItem ();

	/** pushFocusItem (Component, String)
	  */
	void pushFocusItem (Component comp, String key);

	/** popFocusItem (Component, String)
	  */
	void popFocusItem (Component comp, String key);

	}
