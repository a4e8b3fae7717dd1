/*
 * Cipher string that uses the SKIPJACK algorithm in ECB mode with PKCS5 padding, with Base64
 * output. Its stored length is sized for the encrypted and encoded form.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

public class SkipjackString extends CipherString {
	public SkipjackString(int len, String name, String desc, String rawkey)
		throws fpException {
		super(len, name, desc, rawkey, "SKIPJACK", "ECB", "PKCS5Padding");
		setBase64Encoding(true);		
		info.setDataLength(figureDataLen(len));
	}
	
	/**
	 * Rounds up to the next multiple of 8 bytes, adding a full block when len is already a
	 * multiple, then allows for Base64 growth. For example, 10 gives 16 and then 24, and 16 gives
	 * 24 and then 36.
	 */
	private int figureDataLen(int len) {
		int addl = len % 8;
		addl = 8-addl;
		len+= addl;
		return (int) (len * 1.5);
	}
	
   /**
    * Command-line demo: encrypts the given data with the given key, prints the forms, and checks
    * that loading the encrypted text restores the original.
    */
   public static void main(String[] args) {
   	if (args.length != 2) {
			System.out.println(
				"format: java com.galnozo.fpjava.al.SkipjackString key data");
			System.exit(0);
		}
		SkipjackString sj = null;
		try {
			sj = new SkipjackString(10,"","",args[0]);	
			System.out.println("Original String ["+args[1]+"]");	
			sj.load(args[1]);	
			System.out.println("toStringEncrypted() = ["+sj.toStringEncrypted()+"]");	
			System.out.println("format() = ["+sj.format()+"]");	
			sj.load(args[1] + "                                    ");	
			System.out.println("toString() = ["+sj.toString()+"]");	
			System.out.println("format() = ["+sj.format()+"]");	
			System.out.println("toStringEncrypted() = ["+sj.toStringEncrypted()+"]");	
			
			String originalText = args[1];
			sj.load(originalText);
			String encrypted = sj.toStringEncrypted();
			sj.loadEncrypted(encrypted);
			String decrypted = sj.toString();
			System.out.println("RoundTrip() = ["+originalText+"]["+encrypted+"]["+decrypted+"]");
			System.out.println(originalText.length() + " " + encrypted.length() + " " + decrypted.length());
		} catch(Exception e) {
			e.printStackTrace();
			System.exit(1);		
		}
   }	
}
