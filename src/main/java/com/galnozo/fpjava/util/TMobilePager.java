/*
 * Sends text pages to a phone by mailing its carrier's e-mail gateway address, which is built from
 * the number. page throttles sending: once a page has gone out, later pages within
 * minTimeInSeconds of it are dropped with a console note. Longer messages are split into
 * consecutive 140-character fragments, and each fragment is mailed separately through a Mailer
 * that is created on first use and then reused.
 */
package com.galnozo.fpjava.util;

import com.galnozo.fpjava.mail.Mailer;

import java.util.Date;

/**
* This class pages T-Mobile phones.
*/
public class TMobilePager implements Pager
{
    private String number;
    private String to;
    private String from;
    private static final int DEFAULT_MIN_TIME = 60;
    private int minTimeInSeconds = DEFAULT_MIN_TIME;
    /**
     * Null until the first page finishes, so the first page is never suppressed.
     */
    private Date lastTry;
    private Mailer mail;
    private String mailhost = "127.0.0.1";

    public TMobilePager(String number, String from)
    {
        this(number, from, null, null);
    }

    public TMobilePager(String number, String from, String mailhost)
    {
        this(number, from, null, mailhost);
    }

    public TMobilePager(String number, String from, String minTimeInSeconds, String mailhost)
    {
        this.number = number;
        this.from = from;
        if (mailhost != null)
        {
            this.mailhost = mailhost;
        }
        if (minTimeInSeconds != null)
        {
            // A non-numeric value makes parseInt throw NumberFormatException out of the
            // constructor.
            this.minTimeInSeconds = Integer.parseInt(minTimeInSeconds);
        }
        this.to = number + "@tmomail.net";
    }

    public void page(String msg)
    {
        if (lastTry != null)
        {
            Date now = new Date();
            // With a 60-second minimum, a last page at 100 s and now at 130 s, 130000 - 60000 =
            // 70000 is below 100000, so the page is suppressed.
            if (now.getTime() - minTimeInSeconds * 1000 < lastTry.getTime())
            {
                System.out.println("Page to " + this.toString() + " suppressed, " + 
				   		"min sec between pages = " + minTimeInSeconds);
                return;
            }
        }
        //
        // Will send in 140 character chunks
        //
        while (msg.length() > 140)
        {
            String message = msg.substring(0, 140);
            msg = msg.substring(140);
            pageFragment(message);
        }
        pageFragment(msg);
        // Recorded only after every fragment has been sent, so the throttle window starts from the
        // end of the page.
        lastTry = new Date();
    }

    public void pageFragment(String msg)
    {
        if (this.mail == null)
        {
            this.mail = new Mailer(this.mailhost);
        }
        System.out.println("Sending page to T-Mobile number " + this.number + " via e-mail (" +
            this.to + ") message[" + msg + "]");
        mail.sendMail(this.to, this.from, null, msg);
    }

    /**
     * This main exists purely to test this pager.
     *
     * @param args the command line arguments.
     */
    public static void main(String[] args)
    {
        TMobilePager tmp = new TMobilePager(args[0], args[1]);
        tmp.page("Test Page");
    }
}
