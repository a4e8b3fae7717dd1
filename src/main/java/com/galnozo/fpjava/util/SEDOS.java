package com.galnozo.fpjava.util;

import com.galnozo.fpjava.al.DataCipher;
import com.galnozo.fpjava.fpException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/*!	Ouput stream sends encrypted java object stream encode and encrypted.
	It works with the SEDIS class that requires fpJava Classes.
	The encrypted form is a file with a ".ses" at the end. If that file doesn't exist
	then SEDIS works as a normal fileinputstream on the file given in the Constructor.
 */
public class SEDOS extends OutputStream
{
	private FileOutputStream targFile;
	private ByteArrayOutputStream baos;
	private DataCipher dc;


	/*!	Constructor deletes the plain targ file if present and writes encrypted data to targ + ".ses".
	 */
	public SEDOS(String target) throws fpException
	{
		try
		{
			File xfile = new File(target);
			// The .ses file is opened before the plain file is deleted, so if opening fails the
			// plain file stays.
			targFile = new FileOutputStream(target+".ses");
			if (xfile.isFile())
			{
				xfile.delete();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new fpException(this,"constructor",e.toString());
		}

		baos = new ByteArrayOutputStream();
		String key=null;

		// ok lets setup the encryption
		try
		{
				// Must match the SEDIS key derivation exactly, or files written here cannot be
				// read back.
				key = java.net.InetAddress.getLocalHost().toString();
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
		}
		catch (Exception e)
		{
				e.printStackTrace();
				e.printStackTrace(System.out);
				throw new fpException(this,"constructor",e.toString());
		}
		dc = new DataCipher(key,"Blowfish","ECB","PKCS5Padding");
	}

	/*! Standard Interface
	 */
	public void write(int b)
	{
		// Bytes are only buffered; nothing reaches the file until close encrypts the whole buffer
		// in one call.
		baos.write(b);
	}

	/*! Flush and close all data, call this to finish encoding and encryption.
	 */
	public void close() throws IOException
	{
		try
		{
			baos.close();
			// Written in one piece, so a SEDOS that is never closed leaves an empty .ses file.
			targFile.write(dc.encrypt(baos.toByteArray()));
			targFile.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			e.printStackTrace(System.out);
			throw new IOException(e);
		}
	}

	/*! args[0] is the file to read from, args[1] is the file to write to. */
	public static void main(String[] args)
	{
		try
		{
			FileInputStream fis = new FileInputStream(args[0]);
			SEDOS sedos = new SEDOS(args[1]);
			byte[] buffer = new byte[4096];
			int bytesread = 0;
			while ((bytesread = fis.read(buffer)) > 0)
			{
				// OutputStream's inherited array write passes each byte to write(int), filling the
				// buffer.
				sedos.write(buffer,0,bytesread);
			}
			fis.close();
			sedos.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
