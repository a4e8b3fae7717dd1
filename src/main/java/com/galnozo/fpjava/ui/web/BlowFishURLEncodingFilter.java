/*
 * Hides URL parameters by encrypting the parameter string with a BlowfishString built lazily,
 * once, from the key given at construction, appending a "||" marker and URL-encoding the result as
 * UTF-8; decodeParameters strips the marker and decrypts.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.al.BlowfishString;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.ui.UIsession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BlowFishURLEncodingFilter extends URLEncodingFilter {

	String blowFishKey;
	BlowfishString encrypter;

	public BlowFishURLEncodingFilter( UIsession sess, String bfk ) {
		super( sess );
		this.blowFishKey = bfk;
	}

	@Override
	public String toString() {
		return super.toString() + " key="+blowFishKey;
	}

	private void initEncrypter() throws fpException {
		if( encrypter != null ) return;
		encrypter = new BlowfishString(500,"","",blowFishKey);
	}

	@Override
	public String getEncodedParameters( String parms ) throws fpException {
		initEncrypter();
		String encoded;
		encrypter.load(parms);
		encoded = null;
		try {
			encoded = URLEncoder.encode(encrypter.toStringEncrypted().trim() + "||","UTF-8");
		} catch (UnsupportedEncodingException e) {
			// After reporting the exception the method returns null.
			session.reportException(e);
		}
		return encoded;
	}

	@Override
	public String decodeParameters( String inStr ) throws fpException {
		initEncrypter();
		// Drops the last two characters, the "||" appended on encoding; input shorter than that
		// throws.
		String encrypted = inStr.substring(0,inStr.length()-"||".length());
		encrypter.loadEncrypted(encrypted);
		return encrypter.chop();
	}
}
