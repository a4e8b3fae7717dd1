package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

/**
 *  Blowfish encrypted string stored in hex encoding rather than Base64.
 */

public class BlowfishHexcodedString extends CipherString 
{

	public BlowfishHexcodedString(int len, String name, String desc, String rawkey)
		throws fpException
	{
		
		super(len, name, desc, rawkey, "Blowfish", "ECB", "PKCS5Padding");
		// The data length set below counts hex digits, two per cipher byte.
		setHexEncoding(true);
		info.setDataLength(figureDataLen(len));
		
	}

	// pad up to the next 8-byte block (PKCS5 adds a whole block to a full one),
	// then each byte becomes two hex digits
	private int figureDataLen(int len) 
	{
		// Whole 8-byte blocks, e.g. 40 gives 48 bytes and 96 digits; 16 gives 24 bytes and 48
		// digits, since a full block still gets padding.
		len += 8 - len % 8;
		return len *2;
	}


	public static void main(String args[])
	{
		if(args.length != 2)
		{
			System.out.println("format: java com.galnozo.fpjava.al.BlowfishHexcodedString key data");
			System.exit(0);

		}
				
			
		BlowfishHexcodedString bf = null;
		
		try
		{
			bf = new BlowfishHexcodedString(40, "", "", args[0]);
			System.out.println("Original String ["+args[1]+"]");
			
			bf.load(args[1]+"                ");
			System.out.println("toStringEncrypted() = ["+bf.toStringEncrypted()+"]");
			System.out.println("format() = ["+bf.format()+"]");
			
			bf.load(args[1]+"                                    ");
			System.out.println("toString() = ["+bf.toString()+"]");
			System.out.println("format() = ["+bf.format()+"]");
			System.out.println("toStringEncrypted() = ["+bf.toStringEncrypted()+"]");
			
			// Loads plain text, reads it back encrypted, loads that encrypted form and prints all
			// three with their lengths for comparison.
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
