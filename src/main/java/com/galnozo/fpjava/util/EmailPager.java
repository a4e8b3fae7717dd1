package com.galnozo.fpjava.util;

import com.galnozo.fpjava.mail.Mailer;

import java.util.Properties;

/**
* This class pages by sending the message as e-mail to an address.
*/
public class EmailPager implements Pager
{
    private String to;
    private String from;
    /**
     * Used only when no mail properties are set.
     */
    private String mailhost = "127.0.0.1";
    private Properties mailProperties;
    private Mailer mail;

    public EmailPager(String to, String from)
    {
        this(to, from, null);
    }

    /**
     * A null mailhost keeps the loopback default.
     */
    public EmailPager(String to, String from, String mailhost)
    {
        this.to = to;
        this.from = from;
        if (mailhost != null)
        {
            this.mailhost = mailhost;
        }
    }

    /**
     * Mail session properties (as for Mailer(Properties)); when set they are used instead of
     * the mail host.
     */
    public void setMailProperties(Properties props)
    {
        this.mailProperties = props;
        // Dropping the Mailer makes the next page build one from the new properties.
        this.mail = null;
    }

    public void page(String msg)
    {
        // The Mailer is built on the first page and reused after that.
        if (this.mail == null)
        {
            if (this.mailProperties != null)
            {
                this.mail = new Mailer(this.mailProperties);
            }
            else
            {
                this.mail = new Mailer(this.mailhost);
            }
        }
        System.out.println("Sending page via e-mail to " + this.to + " message[" + msg + "]");
        mail.sendMail(this.to, this.from, null, msg);
    }

    public String toString()
    {
        return "Email Pager[" + to + "]";
    }
}
