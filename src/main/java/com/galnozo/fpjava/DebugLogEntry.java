/*
 * Represents one log record that is either built from live values, stamping the current time and
 * thread hash, or wrapped around raw bytes read through DataBuffer. toBytes writes six fields in
 * order, separated by delim and ending with term. The getters of a raw-built entry parse each
 * field from those bytes on first use and cache it, so checkFilters, toCSV and println behave
 * alike for both kinds of entry.
 */
package com.galnozo.fpjava;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

/**
 * This represents a single entry in the log file.
 * 
 * 
 */
class DebugLogEntry implements Serializable {

    private static final long serialVersionUID = 5004044520840668898L;

	private Date stamp;

    private String text;

    private String createdForClass;

    private int handleNumber = -1;

    private int threadHash = -1;

    private String eventName;

    private byte[] rawData;

    /**
     * Field separator; getSeg advances its field index at this byte.
     */
    static final char delim = 1;

    /**
     * Record terminator; DataBuffer.get ends a record after this byte.
     */
    static final char term = 2;

    DebugLogEntry(String txt, String xcreateFor, int hNum, String etName) {
        stamp = new Date();
        // Replaces separator and terminator characters inside the text so a message cannot split
        // its own record when read back.
        text = txt.replace(delim, '~').replace(term, '!');
        createdForClass = xcreateFor;
        handleNumber = hNum;
        eventName = etName;
        threadHash = Thread.currentThread().hashCode();
    }

    /**
     * Leaves every field unset; the getters fill them lazily from raw.
     */
    DebugLogEntry(byte[] raw) {
        rawData = raw;
    }

    static DebugLogEntry readFromInputStream(DataBuffer buffer)
            throws IOException {
        // Null means the stream ended with no bytes pending.
        byte[] bytes = buffer.get();
        if (bytes == null)
            return null;
        return new DebugLogEntry(bytes);
    }

    /**
     * Field positions here (stamp millis 0, text 1, class 2, handle 3, thread hash 4, event name
     * 5) must match the indexes the getters pass to getSeg.
     */
    byte[] toBytes() {
        StringBuilder line = new StringBuilder();
        line.append(stamp.getTime());
        line.append(delim);
        line.append(text);
        line.append(delim);
        line.append(createdForClass);
        line.append(delim);
        line.append(handleNumber);
        line.append(delim);
        line.append(threadHash);
        line.append(delim);
        line.append(eventName);
        line.append(term);
        return line.toString().getBytes();
    }

    /**
     * Position i of filters tests class, handle number, thread hash and event name in that order;
     * null slots are skipped and every other slot must match exactly, so {null, "3", null, null}
     * keeps only handle 3.
     */
    boolean checkFilters(String[] filters) {
        if (filters == null)
            return true;
        for (int i = 0; i < filters.length; i++) {
            if (filters[i] == null)
                continue;
            switch (i) {
            case 0:
                if (!filters[i].equals(getCreatedForClass()))
                    return false;
                break;
            case 1:
                if (!filters[i].equals(Integer.toString(getHandleNumber())))
                    return false;
                break;
            case 2:
                if (!filters[i].equals(Integer.toString(getThreadHash())))
                    return false;
                break;
            case 3:
                if (!filters[i].equals(getEventName()))
                    return false;
                break;
            }
        }
        return true;
    }

    String toCSV() {
        StringBuffer sb = new StringBuffer();
        sb.append("\"'" + DebugLog.DEFAULT_DFMT.format(getStamp()) + "\",");
        sb.append(getStamp().getTime());
        sb.append(",\"" + getCreatedForClass() + "\"");
        sb.append(",\"" + getEventName() + "\"");
        sb.append(",\"" + getHandleNumber() + "\"");
        sb.append(",\"" + getThreadHash() + "\"");
        sb.append("," + getText() + "\n");
        return sb.toString();
    }

    String println() {
        StringBuffer sb = new StringBuffer();
        sb.append(DebugLog.DEFAULT_DFMT.format(getStamp()) + "|"    + getStamp().getTime());
        sb.append("|" + getCreatedForClass());
        sb.append("|" + getEventName());
        sb.append("|" + getHandleNumber());
        sb.append("|" + getThreadHash());
        sb.append("|" + getText());
        return sb.toString();
    }

    public String getCreatedForClass() {
        if (createdForClass == null)
            createdForClass = getSeg(2);
        return createdForClass;
    }

    public String getEventName() {
        if (eventName == null)
            eventName = getSeg(5);
        return eventName;
    }

    /**
     * -1 marks the value as not yet parsed, so a failed parse leaves -1 and is retried on each
     * call.
     */
    public int getHandleNumber() {
        if (handleNumber == -1)
            try {
                handleNumber = Integer.parseInt(getSeg(3));
            } catch (Exception x) {
            }
        return handleNumber;
    }

    public int getThreadHash() {
        if (threadHash == -1)
            try {
                threadHash = Integer.parseInt(getSeg(4));
            } catch (Exception x) {
            }
        return threadHash;
    }

    public Date getStamp() {
        if (stamp == null) {
			try {
                 stamp = new Date(Long.parseLong(getSeg(0)));
			}catch (Exception x) {
				x.printStackTrace();
			}
		}
        return stamp;
    }

    public String getText() {
        if (text == null)
            text = getSeg(1);
        return text;
    }

    /**
     * Counts delim and term bytes to track the current field index, and records the start and
     * length of the bytes where that index equals pos; for the bytes 5, delim, h, i, delim and pos
     * 1 it returns "hi". Returns an empty string when the field is empty or absent.
     */
    private String getSeg(int pos) {
        int ptr = 0;
        int cnt = 0;
        int start = -1;
        int len = 0;
        while (ptr < rawData.length) {
            switch (rawData[ptr]) {
            case delim:
            case term:
                cnt++;
                break;
            default:
                if (cnt > pos)
                    break;
                if (cnt < pos) {
                    ptr++;
                    continue;
                }
                if (start == -1)
                    start = ptr;
                len++;
            }
            ptr++;
        }
		try {
			if (start == -1) 
				return "";
			return new String(rawData,start,len);
		}
		catch (Throwable x) {
			x.printStackTrace();
		}
		return null;
	}
}
