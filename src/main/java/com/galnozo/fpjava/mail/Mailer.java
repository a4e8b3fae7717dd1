package com.galnozo.fpjava.mail;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.DBCFileInputStream;
import com.galnozo.fpjava.al.systemClock;
import com.galnozo.fpjava.fpException;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**  This class wraps all the necessary behavior in order to easily
     generate message-based form-letters and to send e-mail.
*/
public class Mailer
{
  //instance data
  private char formletterDelim = '?';
  private ALsession session;
  private Properties mailSessionProperties;
  String errorsTo;

  //constructor(s)
  /**
    Constructor with no arguments- uses local host as e-mail server
    */
  public Mailer()
  {
    // A null session means form files named with ':' after their second character are opened
    // through DBCFileInputStream with no session.
    this(null, "127.0.0.1");
  }

  /**
    Constructor with a mail host IP address
    @param mailHost IP address of mail host
    */
  public Mailer(String mailHost)
  {
    this(null, mailHost);
  }

  /**
    @param mailSessProps Properties for the mail session
  */
  public Mailer(Properties mailSessProps)
  {
  	this();
  	mailSessionProperties = mailSessProps;
  }

  /**
    Constructor with an ActionList Session (to pass to DBCFileInputStream) -
    mail host defaults to local host (IP 127.0.0.1).
    @param sess ALsession
    */
  public Mailer(ALsession sess)
  {
    this(sess, "127.0.0.1");
  }

  /**
   Constructor with an ActionList Session (to pass to DBCFileInputStream)
   and an e-mail server ID (IP address)
   @param sess ALsession
   @param mailHost IP address of mail host
   */
  public Mailer(ALsession sess, String mailHost)
  {
    if (mailHost != null) setMailHost(mailHost);
    session = sess;
  }

  /**
    Sets the mail host (system property mail.host)
    @param mailHost IP address of mail host
    */
  public void setMailHost(String mailHost)
  {
    // mail.host is a JVM-wide system property, so setting it changes the host for every Mailer in
    // the process.
    System.getProperties().put("mail.host",mailHost);
  }

  /**
    Set the delimiter used in formletters- ?PARMNAME - used to determine
    the names of parameters to substitute - default = question mark
    @param c1 char delimiter
    */
  public void setFormLetterDelimiter(char c1)
  {
    formletterDelim = c1;
  }

  /**
    @return char formletter delimiter
    @see #setFormLetterDelimiter(char)
  */
  public char getFormLetterDelimiter()
  {
    return formletterDelim;
  }

  /**
    Sends a single message recipient (TO) a form-letter
    based on an input file.  Parameter substitution is
    supported.  Parms to be replaced look like this:
    <BR>
    <BR>
    ?PARMNAME
    <BR>
    in the input file, where ? is the form-letter delimiter.  The ?PARMNAME will
    be replaced with the information from the parmvals Hashtable.
    @param address String e-mail address of the recipient
    @param formfile String file name to read, or a name with ':' after its second character to read through DBCFileInputStream
    @param fromID Sender's e-mail attribute
    @param subject String subject
    @param parmvals Hashtable containing parameters to substitute
    @return boolean representing result
    @exception fpException if the form file cannot be read
    @exception IOException if the form file cannot be read
    */
  public boolean formLetter(String address,
                            String formfile, String fromID, String subject,
                            Hashtable parmvals)
    throws fpException, IOException
  {
    return formLetter(address, address, formfile, fromID, subject, parmvals, "text/plain", null, null, null, null);
  }

  /**
    Sends a single message recipient (TO) a form-letter
    based on an input file.  Parameter substitution is
    supported.  Parms to be replaced look like this:
    <BR>
    ?PARMNAME
    <BR>
    in the input file, where ? is the form-letter delimiter.  The ?PARMNAME will
    be replaced with the information from the parmvals Hashtable.
    @param address String e-mail address of the recipient
    @param formfile String file name to read, or a name with ':' after its second character to read through DBCFileInputStream
    @param fromID Sender's e-mail attribute
    @param subject String subject
    @param parmvals Hashtable containing parameters to substitute
    @param contenttype String, MIME type for message text
    @param ccs String array with e-mail addresses of secondary addressees
    @return boolean representing result
    @exception fpException if the form file cannot be read
    @exception IOException if the form file cannot be read
    */
  public boolean formLetter(String address,
                            String formfile, String fromID, String subject,
                            Hashtable parmvals, String contenttype,
                            String[] ccs)
    throws fpException, IOException
  {
    return formLetter(address, address, formfile,
                      fromID, subject,
                      parmvals, contenttype, ccs, null, null, null);
  }

  /**
    Sends a single message recipient (TO) a form-letter
    based on an input file.  Parameter substitution is 
    supported.  Parms to be replaced look like this:
    <BR>
    ?PARMNAME
    <BR>
    in the input file, where ? is the form-letter delimiter.  The ?PARMNAME will
    be replaced with the information from the parmvals Hashtable.
    @param address String e-mail address of the recipient
    @param formfile String file name to read, or a name with ':' after its second character to read through DBCFileInputStream
    @param fromID Sender's e-mail attribute
    @param subject String subject
    @param parmvals Hashtable containing parameters to substitute
    @param contenttype String, MIME type for message text
    @param ccs String array with e-mail addresses of secondary addressees
    @param bccs String array with e-mail addresses of tertiary addressees
    @return boolean representing result
    @exception fpException if the form file cannot be read
    @exception IOException if the form file cannot be read
    */
  public boolean formLetter(String address,
                            String formfile, String fromID, String subject,
                            Hashtable parmvals, String contenttype,
                            String[] ccs, String[] bccs)
    throws fpException, IOException
  {
    return formLetter(address, address, formfile,
                      fromID, subject,
                      parmvals, contenttype, ccs, bccs, null, null);
  }

  /**
    Sends to a single recipient a form-letter
    based on an input file.  Parameter substitution is
    supported.  Parms to be replaced look like this:
    <BR>
    ?PARMNAME
    <BR>
    in the input file, where ? is the form-letter delimiter.  The ?PARMNAME will
    be replaced with the information from the parmvals Hashtable.
    @param address String e-mail address of the recipient
    @param formfile String file name to read, or a name with ':' after its second character to read through DBCFileInputStream
    @param fromID String e-mail address of sender
    @param subject String subject (SPF)
    @param parmvals Hashtable containing parameters to substitute
    @param contenttype String, MIME type for message text
    @param ccs String array with e-mail addresses of secondary addressees
    @param bccs String array with e-mail addresses of tertiary addressees
    @param replyTo String e-mail addresses for reply address - if different from fromID
    @return boolean representing result
    @exception fpException if the form file cannot be read
    @exception IOException if the form file cannot be read
    */
  public boolean formLetter(String address,
                            String formfile, String fromID, String subject,
                            Hashtable parmvals, String contenttype,
                            String[] ccs, String[] bccs,
                            String replyTo)
    throws fpException, IOException
  {
    return formLetter(address, address, formfile, fromID, subject,
                      parmvals, contenttype, ccs, bccs,
                      null, replyTo);
  }

  /**
    Sends a form-letter
    based on an input file.  Parameter substitution is
    supported.  Parms to be replaced look like this:
    <BR>
    ?PARMNAME
    <BR>
    in the input file, where ? is the form-letter delimiter.  The ?PARMNAME will
    be replaced with the information from the parmvals Hashtable.
    @param address String e-mail address of the recipient
    @param recip String e-mail address for the TO recipient
    @param formfile String file name to read, or a name with ':' after its second character to read through DBCFileInputStream
    @param fromID String e-mail address of sender
    @param subject String subject (SPF)
    @param parmvals Hashtable containing parameters to substitute
    @param contenttype String, MIME type for message text
    @param ccs String array with e-mail addresses of secondary addressees
    @param bccs String array with e-mail addresses of tertiary addressees
    @param ccx String e-mail addresses other ccs
    @param replyTo String e-mail addresses for reply address - if different from fromID
    @return boolean representing result
    @exception fpException if the form file cannot be read
    @exception IOException if the form file cannot be read
    */
  public boolean formLetter(String address, String recip,
                            String formfile, String fromID, String subject,
                            Hashtable parmvals, String contenttype,
                            String[] ccs, String[] bccs,
                            String ccx,
                            String replyTo)
    throws fpException, IOException
  {
    String cc = null;
    if (ccs != null)
    {
      StringBuffer ccb = new StringBuffer();

      for (int idx = 0; idx < ccs.length; idx++)
      {
        if (idx != 0) ccb.append(',');
        ccb.append(ccs[idx]);
      }

      cc = ccb.toString();
    }

    String bcc = null;
    if (bccs != null)
    {
      StringBuffer bccb = new StringBuffer();

      for (int idx = 0; idx < bccs.length; idx++)
      {
        if (idx != 0) bccb.append(',');
        bccb.append(bccs[idx]);
      }

      bcc = bccb.toString();
    }

    return formLetter(address, recip, formfile, fromID, subject,
                      parmvals, contenttype, cc, bcc,
                      replyTo);
  }

  /**
    Sends a form-letter
    based on an input file.  Parameter substitution is
    supported.  Parms to be replaced look like this:
    <BR>
    ?PARMNAME
    <BR>
    in the input file, where ? is the form-letter delimiter.  The ?PARMNAME will
    be replaced with the information from the parmvals Hashtable.
    @param address String e-mail address of the recipient
    @param recip String e-mail address for the TO recipient
    @param formfile String file name to read, or a name with ':' after its second character to read through DBCFileInputStream
    @param fromID String e-mail address of sender
    @param subject String subject (SPF)
    @param parmvals Hashtable containing parameters to substitute
    @param contenttype String, MIME type for message text
    @param ccs String e-mail addresses for cc, seperated by commas
    @param bccs String e-mail addresses for bcc, seperated by commas
    @param replyTo String e-mail addresses for reply address - if different from fromID
    @return boolean representing result
    @exception fpException if the form file cannot be read
    @exception IOException if the form file cannot be read
    */
  public boolean formLetter(String address, String recip,
                            String formfile, String fromID, String subject,
                            Hashtable parmvals, String contenttype,
                            String ccs, String bccs,
                            String replyTo)
    throws fpException, IOException
  {
    String text = parseForFormLetter(formfile,parmvals);

    // The address goes into To; recip is taken but not used for sending.
    return sendMail(fromID,address,subject,ccs,bccs,text,null,null,contenttype,null,replyTo);
  }

  /**
    Create a form-letter file.  Parameter substitution is
    supported.  Parms to be replaced look like this:
    <BR>
    ?PARMNAME
    <BR>
    in the input file, where ? is the form-letter delimiter.  The ?PARMNAME will
    be replaced with the information from the parmvals Hashtable.  If the parmvals Hashtable contains a String[]
    each String is written on its own line.
    @param     formfile String file name to read, or a name with ':' after its second character to read through DBCFileInputStream
    @param     parmvals Hashtable containing parameters to substitute
    @return    String
    @exception fpException Thrown if the form file cannot be read through DBCFileInputStream.
    @exception IOException Thrown if file specified cannot be opened.
    */
  public String parseForFormLetter(String formfile, Hashtable parmvals)
    throws IOException, fpException
  {
    // a ':' after the second character marks a reference read through DBCFileInputStream
    int delimPos = formfile.indexOf(':');

    BufferedReader in = null;

    // The ':' must be after position 1, so a one-letter drive such as "C:\x.txt" is still read as
    // a local file.
    if (delimPos != -1 && delimPos > 1)
      in = new BufferedReader(new InputStreamReader(new DBCFileInputStream(formfile, session)));
    else
      in = new BufferedReader(new InputStreamReader(new FileInputStream(formfile)));

    String remaining;

    StringBuffer text = new StringBuffer();

    while (true)
    {
      String line = in.readLine();
      if (line == null) break;

      int soFar = 0;

      // The added space means a delimiter at the real end of the line is never the last character,
      // so a name that ends the line is still found; the extra space is written to the output as
      // well.
      remaining = line+" ";

      // remaining will be first substring of previous line
      // unclaimed by delimiters, original remaining will be
      // second and so forth....

      while (remaining.indexOf(formletterDelim) != -1)
      {
        delimPos = remaining.indexOf(formletterDelim);
        // check to see if line ends with the delimiter
        if (delimPos == remaining.length() -1) break;

        int end = delimPos+1;
        while (end < remaining.length()
          && (Character.isLetter(remaining.charAt(end))
          || Character.isDigit(remaining.charAt(end))
          || remaining.charAt(end) == '_'
          ||  remaining.charAt(end) == '-'
          )
          )
        {
          end++;
        }

        Object pval = null;
        // A name is letters, digits, '_' and '-'; the first other character ends it. A delimiter
        // followed right away by such a character gives an empty name and matches nothing.
        String parm = remaining.substring(delimPos+1,end);

        // longest leading part of the name found in parmvals wins
        while (parm.length() > 0)
        {
          // The name is cut back one character at a time until a key matches, so with keys "NAME"
          // and "NAMES", "?NAMESX" matches "NAMES" and leaves "X" as plain text.
          pval = parmvals.get(parm);
          if (pval != null) break;
          parm = parm.substring(0,parm.length()-1);
          // end moves back with each cut so that it always points just past the part of the name
          // that matched.
          end--;
        }

        if (pval != null)
        {
          // Text before the delimiter is copied as is; soFar keeps the output column so that
          // String[] values can be lined up below the first one.
          text.append(remaining.substring(0,delimPos));

          soFar += delimPos;

          // May need to repeat same parm...
          //
          if (pval instanceof String)
          {
            text.append((String) pval);
            soFar += ((String) pval).length();
          }
          // handle String[] - many values for same parm...
          else if (pval instanceof String[])
          {
            String[] pvalArray = (String[]) pval;

            StringBuffer sb = new StringBuffer();

            // prefix each with the previous space- for alignment...
            for (int j = 0; j < soFar; j++) sb.append(" ");

            String prefix = sb.toString();

            for (int k = 0; k < pvalArray.length; k++)
            {
              // first value is not prefixed
              if (k != 0)
              {
                text.append(prefix);
                // soFar grows by the prefix on each line, so after several array values the column
                // can be larger than the real column on the current output line.
                soFar += prefix.length();
              }

              // Each array value ends its own line, so any text after the parameter on the same
              // input line starts on a new output line with no indent.
              text.append(pvalArray[k] + "\n");
            }
          }

          // remaining is cut after the matched name, so a value that itself holds the delimiter is
          // never scanned again.
          remaining = remaining.substring(end, remaining.length());
        }
        else
        {
          // delimiter not in hashtable...
          text.append(remaining.substring(0,delimPos+1));
          soFar += delimPos+1;
          remaining = remaining.substring(delimPos+1,remaining.length());
        }
      }

      text.append(remaining+"\n");
    }

    // The reader is only closed when all lines are read; an IOException while reading leaves it
    // open.
    in.close();

    return text.toString();
  }

  /**
    Sends a single message to one recipient with the
    supplied subject and text, no attachments
    @param toName String destination e-mail address
    @param fromName String sender's e-mail address
    @param subject String subject
    @param text String message text
    @return boolean indicating success
    */
  public boolean sendMail(String toName, String fromName, 
                          String subject, String text)
  {
    String[] xtext = new String[1];
    xtext[0] = text;
    return sendMail (toName, fromName, null, null, null, null, subject, xtext, null, null);
  }

  /**
    Sends a single message to one recipient, the (optional)
    cc to a single recipient.
    @param toName String destination e-mail address
    @param fromName String sender's e-mail address
    @param subject String subject
    @param cc String recipient of copy
    @param bcc String recipient of blind copy
    @param text String message text
    @return boolean indicating success
    */
  public boolean sendMail(String toName, String fromName, 
                          String subject, String cc, String bcc, String text)
  {
    String[] xtext = new String[1];
    xtext[0] = text;
    return sendMail (toName, fromName, null, cc, null, bcc, subject, xtext,  null, null);
  }

  /**
    Sends a single message to one recipient with the
    supplied subject and text, and optional header info
    @param toName String destination e-mail address
    @param fromName String sender's e-mail address
    @param subject String subject
    @param text String message text
    @param headers String header info
    @return boolean indicating success
    */
  public boolean sendMail(String toName, String fromName,
                          String subject, String text, String[] headers)
  {
    String[] xtext = new String[1];
    xtext[0] = text;

    return sendMail(toName, fromName, null, null, null, null, subject, xtext, null, headers);
  }

  /**
    Sends a single message to one recipient with the
    supplied subject and text, no attachments
    @param toName String destination e-mail address
    @param fromName String sender's e-mail address
    @param cc String[] e-mail addresses for copy (cc)
    @param subject String subject
    @param text String message text
    @return boolean indicating success
    */
  public boolean sendMail(String toName, String fromName,
                          String[] cc, String subject, String text)
  {
    String[] xtext = new String[1];
    xtext[0] = text;
    return sendMail (toName, fromName, cc, null, null, null, subject, xtext, null, null);
  }

  /**
    Sends a single message to one recipient with the
    supplied subject and text, no attachments
    @param toName String destination e-mail address
    @param fromName String sender's e-mail address
    @param cc String[] e-mail addresses for copy (cc)
    @param bcc String[] e-mail addresses for blind copy (bcc)
    @param subject String subject
    @param text String message text
    @return boolean indicating success
    */
  public boolean sendMail(String toName, String fromName, String[] cc,
                          String[] bcc, String subject, String text)
  {
    return sendMail(toName, fromName, cc, bcc, subject, text, null);
  }

  /**
    Sends a single message to one recipient with the
    supplied subject and text, no attachments
    @param toName String destination e-mail address
    @param fromName String sender's e-mail address
    @param cc String[] e-mail addresses for copy (cc)
    @param bcc String[] e-mail addresses for blind copy (bcc)
    @param subject String subject
    @param text String message text
    @param cType String content (i.e MIME) type for message text
    @return boolean indicating success
    */
  public boolean sendMail(String toName, String fromName, String[] cc, String[] bcc,
                          String subject, String text, String cType)
  {
    String[] xtext = new String[1];
    xtext[0] = text;
    return sendMail(toName, fromName, cc, null, bcc, null, subject, xtext, cType);
  }

  /**
    Sends a single message to one recipient with the
    supplied subject and text, no attachments.  Supports
    multiple lines from incoming text
    @param toName String destination e-mail address
    @param fromName String sender's e-mail address
    @param ccs String[] e-mail addresses for copy (cc)
    @param ccline String e-mail addresses for copy (cc)
    @param bccs String[] e-mail addresses for blind copy (bcc)
    @param bccline String e-mail addresses for blind copy (bcc)
    @param subject String subject
    @param text String[] message text
    @param cType content type
    @return boolean indicating success
    */
  public boolean sendMail(String toName, String fromName, String[] ccs,
                          String ccline, String[] bccs, String bccline,
                          String subject, String[] text, String cType)
  {
    return sendMail (toName, fromName, ccs, ccline, bccs, bccline, subject, text, cType, null);
  }

  /**
    Sends a single message to one recipient with the
    supplied subject and text, no attachments.  Supports
    multiple lines from incoming text, additional headers
    piped in
    @param toName String destination e-mail address
    @param fromName String sender's e-mail address
    @param ccs     String[] e-mail addresses for copy (cc)
    @param ccline  String e-mail addresses for copy (cc), used when ccs is null
    @param bccs    String[] e-mail addresses for 'blind' copy
    @param bccline String e-mail addresses for 'blind' copy, used when bccs is null
    @param subject String subject
    @param text    String[] message text
    @param cType   String content type
    @param headers String[] additional e-mail header items
    @return boolean indicating success
    */
  public boolean sendMail(String toName, String fromName, String[] ccs,
                          String ccline, String[] bccs, String bccline,
                          String subject, String[] text, String cType, String[] headers)
  {
    String cc = null;
    if (ccs != null)
    {
      StringBuffer ccb = new StringBuffer();

      for (int idx = 0; idx < ccs.length; idx++)
      {
        if (idx != 0) ccb.append(',');
        ccb.append(ccs[idx]);
      }

      cc = ccb.toString();
    }
    // The array wins over the line: an empty array gives an empty cc string, not the fallback
    // ccline.
    String ccUse = null;
    if (cc != null) ccUse = cc;
    else if (ccline != null) ccUse = ccline;

    String bcc = null;
    if (bccs != null)
    {
      StringBuffer bccb = new StringBuffer();

      for (int idx = 0; idx < bccs.length; idx++)
      {
        if (idx != 0) bccb.append(',');
        bccb.append(bccs[idx]);
      }

      bcc = bccb.toString();
    }
    String bccUse = null;
    if (bcc != null) bccUse = bcc;
    else if (bccline != null) bccUse = bccline;

    StringBuffer body = new StringBuffer();

    // Every line of text ends with a newline, the last one too; a null text array throws here.
    for (int idx = 0; idx < text.length; idx++)
      body.append(text[idx] + "\n");

    // The argument order swaps here: this overload takes the sender first, then the recipient.
    return sendMail (fromName, toName, subject, ccUse, bccUse, body.toString(), null, null, cType, headers, null);
  }

  /**
    Sends a single message to one recipient with the supplied
    subject, text and arbitrary attachments.
    @param fromId sender e-mail address
    @param toId recipient e-mail address
    @param subject subject (SPF)
    @param ccId cc e-mail address
    @param bccId cc e-mail address
    @param body text body
    @param Attachments array of input streams to attach - may be null
    @param attNames file names behind the attachments - may be null.  A non-null
           entry marks that file for deletion after the message is sent.
    @param conType String content type of the message
    @return boolean result
    */
  public boolean sendMail(String fromId, String toId,
                          String subject, String ccId, String bccId,
                          String body, InputStream[] Attachments,
                          String[] attNames, String conType)
  {
    return sendMail (fromId, toId, subject, ccId, bccId, body, Attachments, attNames, conType, null, null);
  }

  /**
   Sends a single message to one recipient with the supplied
   subject, text and arbitrary attachments.
   @param fromId sender e-mail address
   @param toId recipient e-mail address
   @param subject subject (SPF)
   @param ccId cc e-mail address
   @param bccId cc e-mail address
   @param body text body
   @param Attachments array of input streams to attach
   @param attNames file names behind the attachments - may be null.  A non-null entry marks that file for deletion after the message is sent.
   @param conType String content type of the message
   @param headers String[] each must be Name=Value format .. i.e. MyHeaderName=MyDescription
   @param replyTo String "friendly text <someone@mail.example>"
   @return boolean
   */
  public boolean sendMail(String fromId, String toId,
                          String subject, String ccId, String bccId,
                          String body, InputStream[] Attachments,
                          String[] attNames, String conType,
                          String[] headers, String replyTo)
  {
  	// build MailerAttachment array..
  	//
  	MailerAttachment[] atts = null;
  	
    if (Attachments != null)
    {
      atts = new MailerAttachment[Attachments.length];

      for (int idx = 0; idx < atts.length; idx++)
      {
      	boolean delFile = false;
      	String filename = null;
      	
      	// A non-null name both gives the file and marks it for deletion after sending; attNames,
      	// if given, must be at least as long as Attachments.
      	if (attNames != null && attNames[idx] != null)
      	{
          filename = attNames[idx];
          delFile = true;
	    }
	    
      	atts[idx] = new MailerAttachment(Attachments[idx], filename, delFile);
      }
    }    
    
    return sendMail(fromId, toId, subject, ccId, bccId, body, atts, conType, headers, replyTo);
  }
  
  /**
    Sends a single message to one recipient with the
    supplied subject, text and arbitrary attachments
    @param fromId sender e-mail address
    @param toId recipient e-mail address
    @param subject subject (SPF)
    @param ccId cc e-mail address
    @param bccId cc e-mail address
    @param body text body
    @param Attachments array of MailerAttachment objects to attach.
    @param conType String content type of the message
    @return boolean result
    */
  public boolean sendMail(String fromId, String toId,
                          String subject, String ccId, String bccId,
                          String body, MailerAttachment[] Attachments, String conType)
  {
    return sendMail(fromId, toId, subject, ccId, bccId, body, Attachments, conType, null, null);
  }

  /**
    Sends a single message to one recipient with the
    supplied subject, text and arbitrary attachments
    @param fromId sender e-mail address
    @param toId recipient e-mail address
    @param subject subject (SPF)
    @param ccId cc e-mail address
    @param bccId cc e-mail address
    @param body text body
    @param Attachments array of MailerAttachment objects to attach.
    @param conType String content type of the message
    @param headers String[] each must be Name=Value format .. ie MyHeaderName=MyDescription
    @param replyTo String "friendly text <someone@mail.example>"
    @return boolean result
  */
  public boolean sendMail(String fromId, String toId,
                          String subject, String ccId, String bccId,
                          String body, MailerAttachment[] Attachments, String conType,
                          String[] headers, String replyTo)
  {
    // Get a Properties object
    Properties props = new Properties(System.getProperties());

    // Get a Session object
    props.put("mail.smtp.localhost", "127.0.0.1");
    Session mailsess = null;
		// Session.getInstance creates a new Session on each call, so the properties and the
		// authenticator given here are the ones used.
		if (mailSessionProperties != null)
		{
			props = setProps(props, mailSessionProperties);
			// Authentication is turned on only when both uid and password are present and
			// non-empty; otherwise the session has no authenticator.
			final String sUid = mailSessionProperties.getProperty("uid");
			final String sPassword = mailSessionProperties.getProperty("password");
			if (sUid != null && sUid.length() > 0 && sPassword != null && sPassword.length() > 0)
			{
				props.setProperty("mail.smtp.auth", "true");				
				mailsess = Session.getInstance(props, new javax.mail.Authenticator() 
							{
								protected PasswordAuthentication getPasswordAuthentication() 
								{
									return new PasswordAuthentication(sUid, sPassword);
								}
							});
			} 
			else 
			{
				mailsess = Session.getInstance(props, null);
			}
		}
	else
	{
		mailsess = Session.getInstance(props, null);
	}

    // Get a MimeMessage object
    MimeMessage message = new MimeMessage(mailsess);

    // Declare File and FIS here - char file name/stream for MIME processing
    // catch it to clean up
    String contentStreamName = null;
    InputStream contentStream = null;

    try
    {
      // Set From: header field of the header.
      message.setFrom(new InternetAddress(fromId.trim()));
      
      // reply-to falls back to the sender when not given
      if (replyTo != null && !replyTo.trim().equals("")) 
      	message.setReplyTo(InternetAddress.parse(replyTo.trim()));
      else
      	message.setReplyTo(InternetAddress.parse(fromId.trim()));

      if (errorsTo != null) message.setHeader("errors-to", errorsTo);

      // InternetAddress.parse with false accepts comma separated lists in non-strict mode; a null
      // list leaves that header out.
      if (toId != null)
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toId, false));
      if (subject != null)
        message.setSubject(subject);
      if (ccId != null)
        message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(ccId, false));
      if (bccId != null)
        message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bccId, false));

      message.setSentDate(new Date());

      // do any custom headers first - then call setContent on the message
      // headers come as Name=Value
      if (headers != null)
      {
        for (int idx = 0; idx < headers.length; idx++)
        {
          int eq = headers[idx].indexOf("=");
          if (eq != -1)
          {
            String s1 = headers[idx].substring(0,eq);
            String s2 = headers[idx].substring(eq+1);
            message.setHeader(s1, s2);
          }
        }
      }

      if (Attachments != null)
      {
        MimeMultipart multi = new MimeMultipart();
        MimeBodyPart part = new MimeBodyPart();

        // When there are attachments, the text body is always the first part of the multipart.
        if (conType == null) conType = "text/plain";
        part.setContent(body, conType);
        multi.addBodyPart(part);

        for (int idx = 0; idx < Attachments.length; idx++)
        {
          // Each attachment stream already holds its own MIME headers and encoded content, as
          // built by prepareAttachment, and is read as a whole body part.
          part = new MimeBodyPart(Attachments[idx].istream);
          multi.addBodyPart(part);
        }

        message.setContent(multi);
      }
      else
      {
        if (conType == null)
          message.setContent(body, "text/plain");
        else
          message.setContent(body, conType);
      }

      // retry a few times, 3 seconds apart
      //
      int trys = 0;
      // Four attempts are made here, each failure followed by a 3 second wait; a fifth attempt
      // below is made without catching, so at worst five sends and about 12 seconds of waiting.
      while (trys < 4)
      {
      	try
      	{
          Transport.send(message);
          // only get here if not an error....
          break;
      	}
      	catch (Exception e)
      	{
      		try { Thread.sleep(3000); }
      		catch (Exception ee) {}

      		trys++;
      	}
      }

      // last try does not catch errors..

      if (trys == 4)
      {
        // This last attempt lets its exception through to the outer catch, which logs it and
        // returns false.
        Transport.send(message);
      }

      // Attachment streams are closed and files deleted only after a send succeeds; on failure
      // they stay open and on disk.
      if (Attachments != null)
      {
      	for (int idx = 0; idx < Attachments.length; idx++)
      	{
      	  // Setting istream to null after the close means a MailerAttachment cannot be sent a
      	  // second time.
      	  Attachments[idx].istream.close();
      	  Attachments[idx].istream = null;
      	  
      	  if (Attachments[idx].fileName != null && Attachments[idx].deleteFile)
      	  {
      	  	File killme = new File(Attachments[idx].fileName);
      	  	if (killme.isFile())
      	  	{
      	  	  boolean rc = killme.delete();
      	  	  if (!rc) System.err.println("Cannot Delete " + killme.getAbsolutePath());
      	  	}
      	  	else
      	  	{
      	  	  System.err.println("Cannot Delete " + killme.getAbsolutePath());
      	  	}
      	  }
      	}
      }

      // contentStream is never given a value in this method, so this block does not run.
      if (contentStream != null)
      {
        contentStream.close();
        contentStream = null;

        File killme = new File(contentStreamName);
        if (killme.isFile())
        {
          killme.delete();
          return true;
        }
      }
      return true;
    }
    catch (Exception e)
    {
      System.err.println(systemClock.dateFormatted() + " " + systemClock.longTime());
      e.printStackTrace();

      // also log to stdout
      //
      System.out.println(systemClock.dateFormatted() + " " + systemClock.longTime());
      e.printStackTrace(System.out);

      return false;
    }
  }

  /**
   * The mail session properties may set several Session properties.
   * All properties named are appended to the prefix mail.smtp
   * The following are handled specially:
   * starttls.enable sets port to 587
   * ssl.enable sets port to 465
   */
  private Properties setProps(Properties props, Properties mailSessProps)
  {
  	// handle specials first
  	String strSetting = mailSessionProperties.getProperty("starttls.enable");
  	// ssl.enable is checked after starttls.enable, so when both are true the port is 465.
  	if (strSetting != null && strSetting.equalsIgnoreCase("true")) props.setProperty("mail.smtp.port", "587");

  	strSetting = mailSessionProperties.getProperty("ssl.enable");
  	if (strSetting != null && strSetting.equalsIgnoreCase("true")) props.setProperty("mail.smtp.port", "465");

	// if there are any other properties named - apply in the default manner..
	Enumeration enumPropName = mailSessionProperties.propertyNames();
	String sPropName = null;
	String sProValue = null;

	while (enumPropName.hasMoreElements())
	{
	  sPropName = (String) enumPropName.nextElement();
	  sProValue = mailSessionProperties.getProperty(sPropName);
	  // Entries with empty values are skipped and do not clear a value already in props.
	  if (sProValue != null && sProValue.length() > 0)
	  {
	    // Every entry, the special ones too and uid and password, is copied as "mail.smtp." plus
	    // its name, so a "port" entry set here replaces the port chosen above, because the copy
	    // runs afterwards.
	    props.setProperty("mail.smtp." + sPropName, sProValue);
	  }
	}

  	return props;
  }

  //utility methods (private)
  private InputStream makeContentStream(String body, String contentType, String filename)
         throws IOException
  {
    PrintWriter out = new PrintWriter(new FileOutputStream(filename));
    out.println("Content-Type: " + contentType);
    out.println("");
    out.println(body);
    out.close();

    return new FileInputStream(filename);
  }

  /**
    Utility method to convert a file into an
    attachment suitable for a Mailer Object.  Uses
    the fileName argument as the name the attachment
    will carry.
    @param fileName file to open
    @param contentType content type of mail message (MIME)
    @param encoding encoding of attached file
    @return MailerAttachment ready for use
    @exception IOException if the file cannot be read
    @exception MessagingException if the encoding is not supported
    */
  public MailerAttachment prepareAttachment(String fileName,
                                            String contentType,
                                            String encoding)
                         throws IOException, MessagingException
  {
    return prepareAttachment(fileName, fileName, contentType, encoding, false);
  }


  /**
    Utility method to convert a file into an
    attachment suitable for a Mailer Object.  Uses
    the fileName argument as the name the attachment
    will carry.  Allows for deletion of the source file.
    @param fileName file to open
    @param contentType content type of mail message (MIME)
    @param encoding encoding of attached file
    @param deleteFile delete source file once read
    @return MailerAttachment ready for use
    @exception IOException if the file cannot be read
    @exception MessagingException if the encoding is not supported
    */
  public MailerAttachment prepareAttachment(String fileName,
                                            String contentType,
                                            String encoding,
                                            boolean deleteFile)
                         throws IOException, MessagingException
  {
    return prepareAttachment(fileName, fileName, contentType, encoding,
                             deleteFile);
  }

  /**
    Utility method to convert a file into an attachment suitable for a Mailer Object.
    @param fileName file (full path) to open
    @param afileName to name for attachment (file formname)
    @param contentType content type of mail message (MIME)
    @param encoding encoding of attached file
    @param deleteFile boolean, if true, delete file after use
    @return MailerAttachment ready for use
    @exception IOException if the file cannot be read
    @exception MessagingException if the encoding is not supported
    */
  public MailerAttachment prepareAttachment(String fileName, String afileName,
                                            String contentType,
                                            String encoding,
                                            boolean deleteFile )

                         throws IOException, MessagingException
  {
  	return prepareAttachment(fileName, afileName, 
  	                         contentType, encoding,
  	                         null, null,
  	                         deleteFile);
  }

  /**
    Utility method to convert a file into an attachment suitable for a Mailer Object.
    @param fileName file to open
    @param afileName to name for attachment
    @param contentType content type of mail message (MIME)
    @param encoding encoding of attached file
    @param hdrNames Names of each additional header (if any)
    @param hdrVals Vals of each additional header (if any)
    @param deleteFile boolean, if true, delete file after use
    @return MailerAttachment ready for use
    @exception IOException if the file cannot be read
    @exception MessagingException if the encoding is not supported
   */
  public MailerAttachment prepareAttachment(String fileName, 
                                            String afileName,
                                            String contentType,
                                            String encoding,
                                            String[] hdrNames,
                                            String[] hdrVals, 
                                            boolean deleteFile )
                         throws IOException, MessagingException
  {
  	FileInputStream fis = new FileInputStream(fileName);
  	return prepareAttachment(fis, fileName, afileName, 
  	                         contentType, encoding, 
  	                         hdrNames, hdrVals,
  	                         deleteFile);
  }

  /**
    Utility method to convert an input stream into a mime/streamed attachment
    @param is input stream to write into template
    @param afileName to name for attachment
    @param contentType content type of mail message (MIME)
    @param encoding encoding of attached file
    @return MailerAttachment ready for use
    @exception IOException if the stream cannot be read
    @exception MessagingException if the encoding is not supported
   */
  public MailerAttachment prepareAttachment(InputStream is,
                                            String afileName, String contentType,
                                            String encoding)
                          throws java.io.IOException,
                                 javax.mail.MessagingException
  {
  	return prepareAttachment(is, null, afileName, 
  	                         contentType, encoding,
  	                         null, null,
  	                         false);
  }

  /**
    Utility method to convert an input stream into a mime/streamed attachment
    @param is input stream to write into template
    @param fileName internal file name (for tracking) of the stream, not the file name the user will see in the e-mail
    @param afileName name for attachment (name the user will see in the e-mail)
    @param contentType content type of mail message (MIME)
    @param encoding encoding of attached file
    @param hdrNames Names of each additional header (if any)
    @param hdrVals Vals of each additional header (if any)
    @param deleteFile boolean, if true, delete file after use
    @return MailerAttachment ready for use
    @exception IOException if the stream cannot be read
    @exception MessagingException if the encoding is not supported
   */
  public MailerAttachment prepareAttachment(InputStream is,
                                            String fileName,
                                            String afileName, 
                                            String contentType,
                                            String encoding,
                                            String[] hdrNames,
                                            String[] hdrVals, 
                                            boolean deleteFile )
                         throws IOException, MessagingException
  {
	// MIME headers followed by the encoded content
	//
	ByteArrayOutputStream baos = new ByteArrayOutputStream();

	// With no encoding given the content is base64, and the Content-Transfer-Encoding header below
	// names the same value so the two always agree.
	if (encoding == null) encoding = "base64";

	String nameFrag = "";
	String nameFrag2 = "";
	if (afileName != null)
	{
	  nameFrag = "        filename=\"" + afileName + "\"\n";
	  nameFrag2 = "        name=\"" + afileName + "\"\n";
	}
	String headers = "Content-Type: " + contentType + ";\n" +
	                 nameFrag2 +
	                 "Content-Disposition: attachment;\n" + nameFrag +
	                 "Content-Transfer-Encoding: " + encoding + "\n";

	if (hdrNames != null)
	{
	  for (int idx = 0; idx < hdrNames.length; idx++)
	  {
	  	// hdrVals is indexed by the same position as hdrNames, so it must be at least as long, or
	  	// this throws.
	  	headers = headers + hdrNames[idx] + ": " + hdrVals[idx] + "\n";
	  }
	}

	// The empty line ends the MIME header block; without it the encoded content would be read as
	// more headers.
	headers = headers + "\n";
	
	// The part headers are written raw, before the encoder wraps baos, so only the content after
	// the blank line is encoded.
	baos.write(headers.getBytes());

	OutputStream encfos = MimeUtility.encode(baos, encoding);

	int bytesread = 0;
	byte[] buffer = new byte[4096];

	// The loop writes each block read, full or partial, until read reports the end of the stream.
	while ((bytesread = is.read(buffer)) != -1)
	  encfos.write(buffer, 0, bytesread);

	is.close();
	// Closing the encoder flushes its pending output, such as base64 padding, into baos; it must
	// come before toByteArray or the last encoded group is lost.
	encfos.close();
	
	baos.flush();
	
	ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
	
	// The returned attachment holds the already encoded bytes in memory with no file name and no
	// delete flag, so sendMail never deletes anything for it; any delete happens right here.
	MailerAttachment retval = new MailerAttachment(bais, null, false);
	
	// The source file is deleted as soon as its bytes are copied into memory, before any send, so
	// a failed send cannot retry from the file.
	if (deleteFile)
	{
	  // fileName is null on the paths that pass no file name, so deleteFile must only be true when
	  // a file name is given.
	  File delFile = new File(fileName);
	  if (delFile.isFile()) delFile.delete();
	}

	return retval;
  }

	/**
	  @return errors-to address (if any)
	  */
	public String getErrorsTo()
	{
	  return errorsTo;
	}

	/**
	 @return the formletterDelim
	 */
	
	public char getFormletterDelim() {
	  return formletterDelim;
	}

	/**
	  @return connnected ALsession, if any
	  */
	public ALsession getSession()
	{
	  return session;
	}

	/**
	  Use to set errors-to field.
	  @param errorsTo address to echo
	  */
	public void setErrorsTo(String errorsTo)
	{
	  this.errorsTo = errorsTo;
	}

	/**
	 @param formletterDelim the formletterDelim to set
	 */
	
	public void setFormletterDelim(char formletterDelim) {
	  this.formletterDelim = formletterDelim;
	}

	/**
	  Associated DBC Session, if any - setting will allow Session to be connected to file open by Mailer.formLetter()
	  @param session ALsession connected
	  */
	public void setSession(ALsession session)
	{
	  this.session = session;
	}
}
