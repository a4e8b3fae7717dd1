package com.galnozo.fpjava.util;

import com.galnozo.fpjava.al.DataCipher;
import com.galnozo.fpjava.fpException;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

/*!	Input stream shows encrypted java object stream decoded and decrypted.
	I works with the SEDOS class that actually requires fpJava Classes.
	The encrypted form is a file with a ".ses" at the end. If that file doesn't exist
	then SEDIS works as a normal fileinputstream on the file given in the Constructor.
 */
public class SEDIS extends InputStream
{
	private FileInputStream sourceFile;
	private DataCipher dc;
	private byte[] data;
	private int outptr = 0;
	private boolean doEncryption = false;

	/*!	Constructor pulls data from a source file gives targ + ".ses" for this. */
	public SEDIS(String src) throws IOException, fpException
	{
		try
		{
			// The .ses file is preferred; the plain file is read, without decryption, only when it
			// is missing.
			sourceFile = new FileInputStream(src+".ses");
			doEncryption = true;
		}
		catch (FileNotFoundException fnfe)
		{
			sourceFile = new FileInputStream(src); // this can throw another File not found exception
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int bytesRead = 0;
		// The whole file is loaded here; both read methods serve from data afterwards.
		while ((bytesRead = sourceFile.read(buffer)) > 0)
		{
			baos.write(buffer,0,bytesRead);
		}
		sourceFile.close();
		data = baos.toByteArray();

		if (doEncryption) // if we are not encrypted the never mind
		{
			String key=null;
			try
			{
				// The key must be derived exactly as in SEDOS, so a .ses file decrypts only where
				// the local host string matches.
				key = java.net.InetAddress.getLocalHost().toString();
				// Strings of up to 8 characters are the key unchanged; longer ones fold into 8
				// bytes by adding byte i into slot i % 8, e.g. byte 9 into slot 1.
				if (key.length() > 8)
				{
					byte[] ba1 = key.getBytes();
					byte[] ba2 = new byte[8];
					for (int i = 0; i < ba1.length; i++)
					{
						ba2[i % 8] += ba1[i];
					}
					key = new String(ba2);
				}
				dc = new DataCipher(key,"Blowfish","ECB","PKCS5Padding");
				data = dc.decrypt(data);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				e.printStackTrace(System.out);
				throw new fpException(this,"constructor",src+" "+e.toString());
			}
		}
	}

	/*! Standard read interface for a input stream.
	*/
	public int read()
	{
		if (data == null)
		{
			return -1;
		}
		if (outptr < data.length)
		{
			// Masking gives 0..255 so a byte of 0xFF is not read as end of stream (-1).
			int retval = ((int)(data[outptr])) & 0xFF;
			outptr++;
			return retval;
		}
		else
		{
			return -1;
		}
	}

	/*! Standard read interface for an input stream.
	*/
	public int read(byte[] b, int off, int len) throws IOException
	{
		int bytesRead = 0;
		for (int i = off; (i < b.length) && (i != off + len) && (data != null) && (outptr < data.length); i++)
		{
			b[i] = data[outptr];
			outptr++;
			bytesRead++;
		}
		if (bytesRead > 0)
		{
			return bytesRead;
		}
		return -1;
	}


	/*! args[0] is the file to read from, args[1] is the file to write to.
	*/
	public static void main(String[] args)
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(args[1]);
			SEDIS sedis = new SEDIS(args[0]);
			byte[] buffer = new byte[4096];
			int bytesread = 0;
			while ((bytesread = sedis.read(buffer)) > 0)
			{
				fos.write(buffer,0,bytesread);
			}
			fos.close();
			sedis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/*! Returns true if this is encrypted.
	*/
	public boolean isEncrypted()
	{
		return doEncryption;
	}
}
