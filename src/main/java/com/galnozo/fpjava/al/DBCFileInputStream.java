package com.galnozo.fpjava.al;

import com.dbcswc.fs.Connection;
import com.dbcswc.fs.File;
import com.dbcswc.fs.FileException;
import com.galnozo.fpjava.fpException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements an FileInputStream mechanism to access DBC files The file will stay open until close() is called or after an eof has been reached. Be certain to
 * close() the file handle.
 * <p>
 * Java example of usage in a main class
 * 
 * <pre>
 * ALsession mainSession;
 * 
 * public static void main(String[] args) {
 * 	Test t = new Test();
 * 	t.mainSession = new ALsession();
 * 	String dtaDir = &quot;/&quot;;
 * 	String logFileName = &quot;traceme.log&quot;;
 * 	if (args.length == 0) {
 * 		System.out.println(&quot;Using Default=&quot; + dtaDir);
 * 	} else {
 * 		dtaDir = args[0];
 * 		System.out.println(&quot;DataDir=&quot; + dtaDir);
 * 	}
 * 	if (args.length == 2) {
 * 		logFileName = args[1];
 * 	}
 * 	try {
 * 		t.mainSession.init(dtaDir);
 * 		ALapplglobals globals = t.mainSession.initApplglobals();
 * 		ALlog log = new ALlog(globals);
 * 		t.mainSession.initLog(log, logFileName);
 * 		// setVerboseLogLevel sets additional reporting level in the log
 * 		t.mainSession.getLogHandle().setVerboseLogLevel(fpLog.VERBOSE);
 * 		ALProcess p = new ALProcess(globals, t.mainSession);
 * 		t.mainSession.initProcess(p);
 * 
 * 		t.doit();
 * 
 * 		// run the process (process by default closes the log at completetion, so dont
 * 		// dbclose() it is caller)
 * 		p.run();
 * 	} catch (Throwable e) {
 * 		e.printStackTrace();
 * 	}
 * }
 * 
 * public void doit() throws IOException {
 * 
 * 	DBCFileInputStream infile = new DBCFileInputStream(&quot;fanin.dat&quot;, t.mainSession);
 * 	DBCFileOutputStream outfile = new DBCFileOutputStream(&quot;fanout.dat&quot;, t.mainSession);
 * 
 * 	int b;
 * 	int recct = 0;
 * 	infile.skip(800L * 255);
 * 	while ((b = infile.read()) != -1) {
 * 		outfile.write((char) b);
 * 		recct++;
 * 		if (recct > 801 * 255) {
 * 			break;
 * 		}
 * 	}
 * 	outfile.close();
 * 
 * }
 * </pre>
 * 
 */
public class DBCFileInputStream extends InputStream {
	/**
	 * Streams a DBC file in blocks of up to bufferSize chars; each char is returned as one byte.
	 */
	private File dbcFile;
	private ALsession session;
	private char[] data;
	private final int bufferSize = 2048;
	private int bufptr = 0;
	/**
	 * Number of chars in the current block, or -1 once end of file has been reached.
	 */
	private int lastread = 0;
	private boolean openflag = false;
	/**
	 * File offset of the start of the current block; getPosition adds bufptr to it.
	 */
	private long oldbuffers;
	private long lastbuffer;
	private StringBuffer lineBuffer;
	private char carriageReturn = 0x0D;
	private char lineFeed = 0x0A;
	private boolean killFile = false;

	private String fileName;

	private Connection FScon;

	/**
	 * Same as the three-argument form with del false, so the file is kept on close.
	 */
	public DBCFileInputStream(String fname, ALsession sess) throws fpException {
		this(fname, sess, false);
	}

	public DBCFileInputStream(String fname, ALsession sess, boolean del)
			throws fpException {
		fileName = fname;
		session = sess;
		session.println("Creating DBCFileInputStream for : " + fname);
		killFile = del;
		lineBuffer = new StringBuffer();
		data = new char[bufferSize];
		FScon = session.getFSConnection();
		dbcFile = new File(FScon);
		try {
			dbcFile.setoptions(1048641);
			dbcFile.setrecordbuffer(data);
			dbcFile.setrecsize(bufferSize);
			dbcFile.setdatafile(fname);
			synchronized (FScon) {
				dbcFile.open();
			}
			openflag = true;
		} catch (FileException e) {
			throw new fpException(this, "constructor FileName[" + fname + "]", e
					.toString());
		}
	}

	/**
	 * Close the file. Any close exceptions are ignored.
	 * 
	 * @exception IOException
	 *              on any close exceptions
	 */
	@Override
	public void close() throws IOException {
		synchronized (FScon) {
			try {
				// Exceptions from closing are swallowed, so close never reports a failed delete.
				if (killFile) {
					dbcFile.closedelete();
				} else {
					dbcFile.close();
				}

			} catch (Exception e) {
			}
			super.close();
		}
	}

	/**
	 * Reads the next byte from the file, refilling the buffer as needed.
	 * 
	 * @exception IOException
	 *              on any exceptions Will return -1 on EOF
	 */
	@Override
	public int read() throws IOException {

		// A block is fetched only when the previous one is used up; bufptr == lastread also holds
		// at start and after skip.
		if (bufptr == lastread) {
			getbuffer();
		}
		if (lastread == -1) {
			return -1;
		}
		int retptr = bufptr;

		bufptr++;

		// Only the low 8 bits of each char are kept; adding 256 maps negative bytes to 0..255, so
		// 0xFF gives 255 rather than -1.
		byte outbyte = (byte) data[retptr];
		int outint = outbyte;
		if (outint < 0) {
			outint = outint + 256;
		}
		return outint;
	}

	/**
	 * Reposition the file to the given offset.
	 * 
	 * @exception IOException
	 *              on any exceptions
	 */
	@Override
	public long skip(long offs) throws IOException {
		try {
			long retval;
			synchronized (session) {
				synchronized (FScon) {
					retval = dbcFile.reposit(offs);
				}
			}
			// Resets the buffer state so the next read fetches from the new position; the position
			// is then offs plus bufptr.
			oldbuffers = offs;
			lastbuffer = 0;
			bufptr = 0;
			lastread = 0;

			return retval;
		} catch (FileException e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * get the current file position based on buffer pages read and buffer size
	 * and internal pointer
	 * 
	 * @return long current position
	 */
	public long getPosition() {
		return oldbuffers + bufptr;
	}

	/**
	 * read a buffer from the beginning of the last end of read.
	 */
	public void getbuffer() throws IOException {
		// Adds the previous block's length before reading, so the first call adds 0.
		oldbuffers = oldbuffers + lastbuffer;

		try {
			synchronized (session) {
				synchronized (FScon) {
					lastread = dbcFile.readrandom(-1);
					// On end of file the handle is closed, or deleted when killFile is set, so
					// later reads keep returning -1 without reopening.
					if ((lastread == -1) && openflag) {
						if (killFile) {
							dbcFile.closedelete();
						} else {
							dbcFile.close();
						}
						openflag = false;
						lastbuffer = 0L;
					} else {
						lastbuffer = lastread;
					}
				}
				bufptr = 0;
			}
		} catch (FileException e) {
			// error 100 is treated as end of file
			if (e.geterror() == 100) {
				try {
					synchronized (FScon) {
						dbcFile.close();
					}

				} catch (Exception e1) {
				}
				openflag = false;
				lastread = -1;
			} else {
				throw new IOException(e.toString());
			}
		}
	}

	/**
	 * <p>
	 * Reads a line of text. A line is terminated by a carriage return
	 * followed immediately by a linefeed, or by the end of the stream. A lone
	 * carriage return moves back to the start of the line, so following
	 * non-space characters overwrite what was read before.
	 * </p>
	 * 
	 * @return A String containing the contents of the line, not including any
	 *         line-termination characters, or null if the end of the stream has
	 *         been reached
	 * 
	 * @exception IOException
	 *                If an I/O error occurs
	 */
	public String readLine() throws IOException {
		lineBuffer.setLength(0);
		char previous = 0;
		int value;
		char current;
		int maxcptr = 0;
		int chrptr = 0;
		while (true) {
			value = read();
			if (value == -1) { // EOF
				if (lineBuffer.length() == 0) { // nothing read in
					return null;
				} else if (previous == carriageReturn) {
					return lineBuffer.toString();
				} else {
					return lineBuffer.toString();
				}
			}

			current = (char) value;

			// Only CR immediately followed by LF ends a line; a lone LF is kept as data.
			if (previous == carriageReturn && current == lineFeed) {
				return lineBuffer.toString();
			}

			previous = current;

			// a carriage return restarts writing at the beginning of the line
			if (value == 0x0D) {
				chrptr = 0;
				continue;
			}
			else if (chrptr == maxcptr || value < 0x1E) {
				lineBuffer.append(current);
				maxcptr++;
			} else if (current != ' ') {
				lineBuffer.setCharAt(chrptr, current);
			}
			chrptr++;
		}
	}

	public String getFileName() {
		return fileName;
	}
}
