package com.galnozo.fpjava;

import java.io.IOException;
import java.io.InputStream;

/**
 * Splits a stream into records, each ending with DebugLogEntry.term; buffer holds raw reads and
 * buffer2 collects the current record.
 */
class DataBuffer {

	InputStream is;
	byte[] buffer;
	byte[] buffer2;
	int ptr;
	int max;

	DataBuffer(InputStream is) {
		this.is = is;
		buffer = new byte[8 * 5060];
		buffer2 = new byte[8 * 5060];
		// Starting with ptr == max == buffer.length forces a read on the first get().
		ptr = buffer.length;
		max = ptr;
	}

	byte[] get() throws IOException {
		int ptr2 = 0;
		for (boolean run = true; run; ) {
			if (ptr == max) {
				// Once a read has returned the end of the stream (-1), no further read is tried; a
				// short read is followed by another read.
				if (max == -1) {
					if (ptr2 == 0)
						return null;
					break;
				}
				max = is.read(buffer);
				if (max == -1) {
					ptr = max;
					if (ptr2 == 0)
						return null;
					break;
				}
				ptr = 0;
			}
			// Records longer than buffer2 double its size; the grown buffer is kept for later
			// calls.
			if (ptr2 == buffer2.length) {
				byte[] grown = new byte[buffer2.length * 2];
				for (int i = 0; i < buffer2.length; i++)
					grown[i] = buffer2[i];
				buffer2 = grown;
			}
			buffer2[ptr2] = buffer[ptr];
			ptr += 1;
			ptr2 += 1;
			if (buffer2[ptr2 - 1] == DebugLogEntry.term)
				run = false;
		}
		// The returned record includes the trailing term byte; a final record with no terminator
		// is still returned.
		byte[] retval = new byte[ptr2];
		for (int i = 0; i < ptr2; i++)
			retval[i] = buffer2[i];
		return retval;
	}

	void close() throws IOException {
		is.close();
	}

}
