/*
 * Holds one notification target, either an email address or a pager value, for a Jcron owner, and
 * sends job results to it. sendNotification stays silent on success with no message and supplies a
 * default message otherwise. It then sends mail through Mailer, using the attachments and body
 * from an optional payload, or pages through a pager built from the target value. Log lines go
 * through the owner's debug log handle.
 */
package com.galnozo.fpjava.util;

import com.galnozo.fpjava.mail.Mailer;
import com.galnozo.fpjava.mail.MailerAttachment;

import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;

class JcronNotification
{
	/**
	 * Compared with Jcron.NOTIFY_VIA_EMAIL and NOTIFY_VIA_PAGER; any other value sends nothing,
	 * and toString returns "UNKNOWN".
	 */
	int type;
	/**
	 * The email address, or the text passed to PagerFactory.createPager.
	 */
	String val;
	String name;
	Jcron owner;
	String emailFrom;
	String mailhost;
	
	JcronNotification( Jcron own , String nm , String vl , String emailFrom , String mailhost , int ty)
	{
		this.owner = own;
		this.name = nm;
		this.val = vl;
		this.type = ty;
		this.emailFrom = emailFrom;
		this.mailhost = mailhost;
	}
	
	void sendNotification( String repMessage , JcronJob job , boolean success ,
			JcronNotificationPayload payload )
	throws IOException , MessagingException
	{
		String result = " FAILED ";
				
		// A success with no message produces no notification at all.
		if( success == true && repMessage == null)
		{
			// nothing to say - so keep quiet
			return;
		}
		
		if( repMessage == null )
		{
			repMessage = "Undefined Fatal Failure";
		}
		
		if( success == true)
		{
			result = " Completed ";
		}
		
		if( type == Jcron.NOTIFY_VIA_EMAIL)
		{
			// Mail cannot be sent without a from address, so this is only logged.
			if( this.emailFrom == null)
			{
				owner.getDebugLogHandle().writeLog( -3, owner.getDebugLogToken() , "Cannot Send Notification Email - from email address is not defined in Jcron config file");
				return;
			}
			else
			{
				Mailer myMailer = null;
				// A null or blank mailhost falls back to Mailer's no-argument constructor.
				if (mailhost != null && !mailhost.trim().equals("")) {
				  myMailer = new Mailer(mailhost);
				} else {
				  myMailer = new Mailer();
				}
				if( payload == null)
				{
					owner.getDebugLogHandle().writeLog( -1 , owner.getDebugLogToken() , "Sending notification to email : " + val + " " + result );
					myMailer.sendMail( val,  this.emailFrom, "Job " + job.getName() + " " + result , repMessage );
				}
				else
				{
					// Opens the payload's files; a FileNotFoundException propagates as an
					// IOException. getFileNames must have at least as many entries as there are
					// streams.
					InputStream[] dataStreams = payload.getData();
					int attNum = 0;
					if( dataStreams != null )
					{
						attNum = dataStreams.length;
					}
					
					MailerAttachment[] atts = null;
					if( attNum > 0 )
					{
						atts = new MailerAttachment[attNum];
						String[] names = payload.getFileNames();
						
						for( int i = 0 ; i < attNum ; i++ )
						{
							atts[i] = myMailer.prepareAttachment(dataStreams[i], names[i],
									/* mimeType */
									"application/octet-stream", null /* content-ID */); 
						}
					}
					
					// The payload's body message is used with its own format when it is set.
					// Otherwise the completion message is sent as text, format 0, whose MIME type
					// entry is null.
					int bFmt = JcronNotificationPayload.BODY_MESSAGE_FORMAT_TEXT;
					String s = payload.getBodyMessage();
					if( s != null )
					{
						bFmt = payload.getBodyMessageFormat();
					}
					else
					{
						s = payload.getCompletionMessage();
					}
					
					owner.getDebugLogHandle().writeLog( -1 , owner.getDebugLogToken() , "Sending notification with payload including " + attNum + "attachments to email : " + val + " " + result );
					myMailer.sendMail( this.emailFrom,  
							val, 
							"Job " + job.getName() + " " + result , 
							null /* main text */,  
							null /* attached file */,
							s /* HTML or text */,
							atts, 
							JcronNotificationPayload.BODY_MESSAGE_MIME_TYPES[bFmt] /* MIME type of the body */);
				}
			}
		}
		if( type == Jcron.NOTIFY_VIA_PAGER)
		{
			Pager pgr = PagerFactory.createPager( val );
			// createPager may return null, and then no page is sent.
			if( pgr != null )
			{
				owner.getDebugLogHandle().writeLog( -1 , owner.getDebugLogToken() , "Sending notification to pager : " + val + " " + result );
				pgr.page( "Job " + job.getName() + " " + result + " | " + repMessage);
			}
		}
		
	}
	
	public String toString()
	{
		if( type == Jcron.NOTIFY_VIA_EMAIL)
		{
			return "Email : " + val;
		}
		if( type == Jcron.NOTIFY_VIA_PAGER)
		{
			return "Pager : " + val;
		}
		return "UNKNOWN";
	}
}
