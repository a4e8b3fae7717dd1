package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

/**
 * This interface manages user options through the
 * application layer.
 *
 */
public interface OptionManager 
{
	/**
	 * Gets the user Option for the specified key
	 */
	String getUserOpt(String section, String key)throws fpException, fpSecurityException;
	
	/**
	 * Sets an option for specified key
	 */
	void setUserOpt(String section, String key, String value)throws fpException, fpSecurityException;
	
	/**
	 * sets the option file
	 */
	void setOptionFile(String filename);
}
