package com.galnozo.fpjava.al;

import com.dbcswc.fs.Connection;
import com.dbcswc.fs.File;
import com.dbcswc.fs.FileException;
import com.galnozo.fpjava.fpException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements an FileOutputStream mechanism to access DBC files The file will stay open until close() is called. Be certain to close() the file handle.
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
public class DBCFileOutputStream extends OutputStream {
	/**
	 * Buffers writes in bufferSize chunks and writes each full chunk at the current end of the
	 * file.
	 */
	private File dbcFile;
	private ALsession session;
	private char[] data;
	private final int bufferSize = 2048;
	private int bufptr = 0;
	private boolean openflag = false;
	private Connection FScon;

	public DBCFileOutputStream(String fname, ALsession sess) throws fpException {
		session = sess;
		data = new char[bufferSize];
		FScon = session.getFSConnection();
		dbcFile = new File(FScon);
		try {
			dbcFile.setoptions(1114177);
			dbcFile.setrecordbuffer(data);
			dbcFile.setrecsize(bufferSize);
			dbcFile.setdatafile(fname);
			synchronized (session) {
				synchronized (FScon) {
					dbcFile.open();
				}
			}
			openflag = true;
		} catch (FileException e) {
			throw new fpException(this, "constructor", e.toString());
		}
	}

	/**
	 * Write one byte to an output file.
	 * 
	 * @param b
	 *            integer byte
	 * @exception IOException
	 *                for any exception
	 */
	@Override
	public void write(int b) throws IOException {
		// Only the low 16 bits of b are kept in the char; the block is flushed when it reaches
		// 2048 chars.
		data[bufptr] = (char) b;
		bufptr++;
		if (bufptr == bufferSize) {
			writebuf();
		}
	}

	/**
	 * An overload rather than an override; a negative byte becomes a char of 0xFF80 or above,
	 * unlike write(int).
	 */
	public void write(byte b) throws IOException {
		data[bufptr] = (char) b;
		bufptr++;
		if (bufptr == bufferSize) {
			writebuf();
		}
	}

	/**
	 * write a buffer from the beginning of the last end of write.
	 */
	public void writebuf() throws IOException {
		try {
			synchronized (session) {
				synchronized (FScon) {
					// Writes only the first bufptr chars, so a partial block on flush or close
					// keeps its exact length.
					dbcFile.writerandom(bufptr, -1);
				}
			}
			bufptr = 0;
		} catch (FileException e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * write bytes left in the buffer.
	 */
	@Override
	public void flush() throws IOException {
		super.flush();
		if (bufptr > 0) {
			writebuf();
		}
	}

	/**
	 * Close the file. If the buffer is not empty, flush it first.
	 * 
	 * @exception IOException
	 *                on any close exceptions
	 */
	@Override
	public void close() throws IOException {
		// Pending data is written before closing; if that write fails, the file is left open.
		if (openflag && bufptr > 0) {
			writebuf();
		}
		synchronized (FScon) {
			super.close();
			// A second close is a no-op.
			if (!openflag) {
				return;
			}
			try {
				dbcFile.close();
				openflag = false;
			} catch (FileException e) {
				throw new IOException(e.toString());
			}
		}
	}

}
