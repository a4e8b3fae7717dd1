/*
 * Builds a numeric field whose value is held Blowfish-encrypted (ECB mode, PKCS5 padding) and
 * Base64-encoded, and sets its stored data length from the field's length; a main method exercises
 * load, encryption and a round trip from the command line.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

public class BlowfishNumber extends CipherNumber 
{
	public BlowfishNumber(int intdig, int decdig, String name, String desc, String rawkey) 
		throws fpException
	{
		super(intdig, decdig, name, desc, rawkey, "Blowfish", "ECB", "PKCS5Padding");
		setBase64Encoding(true);
		info.setDataLength(figureDataLen(info.getlength()));
		
		
	}
	

	// pad up to the next 8-byte block, then allow for Base64 growth
	private int figureDataLen(int len) 
	{
		// Example: a length of 21 leaves 5, so 3 are added to reach 24 bytes, and 24 * 1.5 gives
		// 36 characters; an exact multiple such as 16 still gains a full 8 and also reaches 36.
		int addl = len % 8;
		addl = 8 - addl;
		len += addl;
		return (int) (len * 1.5);
	}


	/**
	 * Expects a key and a value; otherwise prints usage and exits with status 0, and any exception
	 * is printed before exiting with status 1.
	 */
	public static void main(String args[])
	{
		if(args.length != 2)
		{
			System.out.println("format: java com.galnozo.fpjava.al.BlowfishNumber key data");
			System.exit(0);

		}
				
			
		BlowfishNumber bf = null;
		
		try
		{
			bf = new BlowfishNumber(10, 10, "", "", args[0]);
			System.out.println("Original String ["+args[1]+"]");
			
			bf.load(args[1]);
			System.out.println("toStringEncrypted() = ["+bf.toStringEncrypted()+"]");
			System.out.println("format() = ["+bf.format()+"]");
			
			bf.load(args[1]+"                                    ");
			System.out.println("toString() = ["+bf.toString()+"]");
			System.out.println("format() = ["+bf.format()+"]");
			System.out.println("toStringEncrypted() = ["+bf.toStringEncrypted()+"]");
			
			// Round trip: encrypt the plain value, load the ciphertext back, and print all three
			// strings with their lengths.
			String s1 = args[1];
			bf.load(s1);
			String s2 = bf.toStringEncrypted();
			bf.loadEncrypted(s2);
			String s3 = bf.toString();
			System.out.println("RoundTrip() = ["+s1+"]["+s2+"]["+s3+"]");
			System.out.println(""+s1.length()+" "+s2.length()+" "+s3.length());
			
		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}
	
}
