/*
 * Collects what a job wants mailed with its notification: files to attach, given as paths with
 * display names, a completion message, and an optional body in text or HTML. getData opens each
 * path as a new FileInputStream on every call, and the caller closes them.
 */
package com.galnozo.fpjava.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class JcronNotificationPayload
{
	public static final int BODY_MESSAGE_FORMAT_TEXT = 0;
	public static final int BODY_MESSAGE_FORMAT_HTML = 1;
	
	/**
	 * Indexed by body format: text (0) maps to null and HTML (1) maps to "text/html".
	 */
	public static final String[] BODY_MESSAGE_MIME_TYPES = { null , "text/html" };
	
	private String[] data;
	private String[] fileNames;
	private String completionMessage;
	private int bodyMessageFormat;
	private String bodyMessage;
	
	/**
	 * Replaces any earlier data and names rather than adding to them.
	 */
	public void addDataToPayload( String data , String fileName )
	{
		this.data = new String[] {data};
		this.fileNames = new String[] { fileName };
	}
	public void addDataToPayload( String[] data , String[] fileNames )
	{
		this.data = data;
		this.fileNames = fileNames;
	}
	public void setCompletionMessage( String msg )
	{
		this.completionMessage = msg;
	}
	public void setBodyMessage( String msg , int bFmt )
	{
		this.bodyMessageFormat = bFmt;
		this.bodyMessage = msg;
	}
	
	public InputStream[] getData()
	throws FileNotFoundException
	{
		// With no data, an empty array is returned, so the notifier attaches nothing.
		if( data == null )
		{
			return new InputStream[0];
		}
		InputStream[] retval = new FileInputStream[data.length];
		for( int i = 0 ; i < retval.length ; i++)
		{
			retval[i] = new FileInputStream( data[i] );
		}
		return retval;
	}
	
	public String[] getFileNames()
	{
		return fileNames;
	}
	
	public String getCompletionMessage()
	{
		return completionMessage;
	}

	public int getBodyMessageFormat() {
		return bodyMessageFormat;
	}
	
	public String getBodyMessage() {
		return this.bodyMessage;
	}
	

}
