package com.galnozo.fpjava.mail;

import java.io.InputStream;

/**  One attachment for Mailer.sendMail: the stream read as the body part and,
     optionally, the file behind it, deleted after the message is sent when
     deleteFile is set.
*/
public class MailerAttachment
{
  /**
   * Public fields with no getters or checks; the constructor stores the arguments as given, so a
   * null stream or file name passes through.
   */
  public InputStream istream;
  public String fileName;
  public boolean deleteFile;

  /**
    @param istream stream holding the attachment part
    @param fileName file behind the stream (or null)
    @param deleteFile true to delete fileName once the message is sent
    */
  public MailerAttachment(InputStream istream, String fileName, boolean deleteFile)
  {
    this.istream = istream;
    this.fileName = fileName;
    this.deleteFile = deleteFile;
  }
}
