/*
 * Writes 5000 bytes to a DB/C file through the output stream, closes it, then drains the input
 * stream one byte at a time until read() returns -1. The bytes read back must equal the written
 * array exactly.
 */
package com.galnozo.fpjava.al;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** A byte stream kept in a DB/C file: DBCFileOutputStream writes it, DBCFileInputStream reads it back. */
public class DbcFileStreamTest {

	@Test
	public void fileWrittenByOutputStreamReadsBackByteForByte() throws Exception {
		ALsession session = DbcFileTest.session();
		byte[] data = new byte[5000];
		// Since 7 and 256 share no factor, (byte) (i * 7) takes all 256 byte values, negatives
		// included, within the first 256 entries; i = 37 gives 259, which wraps to 3.
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
		DBCFileOutputStream out = new DBCFileOutputStream("stream.dat", session);
		out.write(data);
		// Closing before the input stream opens makes all 5000 bytes part of the file the reader
		// sees.
		out.close();
		DBCFileInputStream in = new DBCFileInputStream("stream.dat", session);
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1) back.write(b);
		in.close();
		assertArrayEquals(data, back.toByteArray());
	}
}
