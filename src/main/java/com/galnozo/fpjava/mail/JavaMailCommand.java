/*
 * Sends or fetches mail from the command line, configured by a properties file named in the first
 * argument and by dash options after it. Outbound, it joins the -message text and the -file
 * contents, names the -attach files, and hands everything to a Mailer built for the outbound host.
 * With -in, procInbound marks MailRoot with a blocker file and reads messages through
 * MessageRetrieval. For each message, processMessage and procMultipart gather the body text and
 * attachment names into shared static fields, and wrtMsgFile appends them as tagged lines to
 * INBOUND.PRETXT, which is later copied to INBOUND.TXT. Errors can be paged, throttled by a
 * counter file, and progress is appended to a log file.
 */
package com.galnozo.fpjava.mail;

import com.galnozo.fpjava.fpnumberformat;
import com.galnozo.fpjava.fpstringformat;
import com.galnozo.fpjava.util.Pager;
import com.galnozo.fpjava.util.PagerFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class JavaMailCommand
{
    /**
     * Shown in the verbose banner and at the top of the usage text.
     */
    public static String version = "JMail v3.003";

    /**
     * Required property; it is also the fallback for outboundMailHost and FromHost, and comparing
     * FromHost with it chooses the default addresses.
     */
    public static String MailHost;
    /**
     * Taken from the optional OutboundMailHost property, else copied from MailHost; main builds
     * its Mailer with it.
     */
    public static String outboundMailHost;
    public static String MailBox;
    public static String MailUser;
    /**
     * Required property, replaceable by -password; procInbound passes it to MessageRetrieval, and
     * the verbose listing shows it only as a mask and only under -debug.
     */
    public static String password;
    /**
     * The Protocol property replaces this default, and a -protocol option replaces both because
     * options are parsed after the properties.
     */
    public static String protocol = "imap";
    /**
     * Joined to jmail.log and attach/ with no separator, so a value such as /var/jmail/ gives
     * /var/jmail/jmail.log and /var/jmail/attach/; the blocker, INBOUND.TXT and counter files add
     * File.separator themselves.
     */
    public static String MailRoot;
    /**
     * Stays null unless the Pager property yields one; page() returns at once while it is null,
     * which includes every error raised while the properties are still loading.
     */
    public static Pager pager = null;
    /**
     * How many page requests checkPagerCounter counts per page actually sent; a numeric PageAfter
     * property replaces it.
     */
    public static int pageAfter = 10;
    /**
     * Defaults to MailRoot plus jmail.log; the LogFileName property and then the -log option can
     * replace it.
     */
    public static String LogFileName;

    /**
     * msgdir receives INBOUND.PRETXT, attdir the text attachments and bindir the stream
     * attachments; attdir and bindir default to the same attach/ directory.
     */
    public static String msgdir;
    public static String attdir;
    public static String bindir;

    /**
     * An empty value here means not given: after the options are parsed, main fills FromHost with
     * MailHost and derives from and to.
     */
    public static String FromHost = "";
    public static String from = "";
    public static String to = "";
    public static String cc = "";
    public static String bcc = "";
    /**
     * Used as the outbound subject unless -subject is given; processMessage writes the same text
     * for inbound messages that lack a subject.
     */
    public static String subject = "<no subject>";
    /**
     * Source of the default sender; when FromHost differs from MailHost, only its part before '@'
     * is kept.
     */
    public static String MailFrom = "support@mailcompany.example";
    public static String MailTo   = "recipient@mailcompany.example";

    /**
     * Size in chars of the read buffer used by fileToString.
     */
    public  static int FTSBufSiz = 10000;

    /**
     * Set by the -verbose, -extra, -separate, -one_msg, -debug or -d, and -attachments options.
     */
    public static boolean verbose = false;
    public static boolean extra_verbose = false;
    public static boolean separate = false;
    public static boolean one_msg = false;
    public static boolean debug = false;
    public static boolean processAttachments = false;

    /**
     * Read once when the class loads and written in parentheses into every log line.
     */
    private static String USER = System.getProperty("user.name");

    public static void main(String args[])
    {
        // The properties file path plus at least one more argument are required; the usage text
        // printed here shows null for the property-based defaults because nothing has been loaded
        // yet.
        if (args.length < 2)
        {
            printFormat();
            System.exit(1);
        }

        Properties props = null;
        try
        {
            // A missing or unreadable properties file ends the run through fatal.
            props = new Properties();
            FileInputStream propFile = new FileInputStream(args[0]);
            props.load(propFile);
        }
        catch (IOException ioe)
        {
            fatal(ioe);
        }

        // getRequiredProperty throws on the first missing name, so the names after it are not read
        // and fatal exits; pager is still null here, so nothing is paged.
        try
        {
            MailHost = getRequiredProperty("MailHost", props);
            MailBox = getRequiredProperty("MailBox", props);
            MailUser = getRequiredProperty("MailUser", props);
            MailRoot = getRequiredProperty("MailRoot", props);
            password = getRequiredProperty("password", props);
        }
        catch (Exception e)
        {
            fatal(e);
        }
        LogFileName = MailRoot + "jmail.log";

        String lfn = props.getProperty("LogFileName");
        if (lfn!=null)
        {
            LogFileName = lfn;
        }

        String spager = props.getProperty("Pager");
        if (spager!=null)
        {
            // The comma-separated Pager value is split into tokens for PagerFactory.
            pager = PagerFactory.createPager(new StringTokenizer(spager,","));
            // An empty or unusable value gives no pager, and the run goes on without one.
            if (pager != null)
            {
                System.out.println(pager.toString() + " Created");
            }
        }

        String pafter = props.getProperty("PageAfter");
        if (pafter!=null)
        {
            try
            {
                // A non-numeric PageAfter prints its stack trace and keeps the default of 10.
                pageAfter = Integer.parseInt(pafter);
            }
            catch (NumberFormatException nfe)
            {
                nfe.printStackTrace();
            }
        }

        String proto = props.getProperty("Protocol");
        if (proto!=null)
        {
            protocol = proto;
        }

        String omh = props.getProperty("OutboundMailHost");
        if (omh!=null)
        {
            outboundMailHost = omh;
        }
        else
        {
            outboundMailHost = MailHost;
        }


        // Defaults from MailRoot; the options parsed below can replace each one.
        msgdir = MailRoot;
        attdir = MailRoot + "attach/";
        bindir = MailRoot + "attach/";

        // att holds attachment paths and attnames the names they are sent under; both grow
        // together, so index i of each describes the same attachment.
        Vector attnames = new Vector();
        Vector att = new Vector();
        boolean text = false;

        String message = "";
        // msgfile keeps the -file names for the verbose listing, while msgfilebuf collects their
        // contents.
        Vector msgfile = new Vector();
        StringBuffer msgfilebuf = new StringBuffer();
        String filemsg = "";
        String contype = "text/plain";
        // Raw -header values, passed to sendMail as an array in argument order.
        Vector headers = new Vector();

        boolean fetch = false;
        // Holds the last dash option seen, so every plain argument is a value for it: "-attach
        // a.txt b.pdf" adds two attachments, while repeated values after -to or -subject overwrite
        // one another.
        String option = "";

        try
        {
            if (args.length < 1)
            {
                printFormat();
                System.exit(1);
            }
            // Starts at 1 because args[0] is the properties file.
            for (int i=1; i < args.length; i++)
            {
                if ( args[i].startsWith("-") )
                {
                    // Lowercased, so -Verbose and -VERBOSE match; values keep their case.
                    option = args[i].substring(1,args[i].length());
                    option = option.toLowerCase();
                    // Flag options also become the current option, so a plain argument right after
                    // -verbose falls to the unknown-option branch; a dash option that matches none
                    // of these tests raises no error until a value follows it.
                    if ( option.equals("verbose") )
                    {
                        verbose = true;
                    }
                    if ( option.equals("extra") )
                    {
                        extra_verbose = true;
                    }
                    if ( option.equals("text") )
                    {
                        text = true;
                    }
                    if ( option.equals("html") )
                    {
                        contype = "text/html";
                    }
                    if ( option.equals("in") )
                    {
                        fetch = true;
                    }
                    if ( option.equals("separate") )
                    {
                        separate = true;
                    }
                    if ( option.equals("one_msg") )
                    {
                        one_msg = true;
                    }
                    if ( option.equals("debug") || option.equals("d") )
                    {
                        debug = true;
                    }
                    if ( option.equals("attachments") )
                    {
                        processAttachments = true;
                    }
                    if ( option.equals("help") )
                    {
                        printFormat();
                        System.exit(0);
                    }
                }
                else if (option.equals("host"))
                {
                    FromHost = args[i];
                }
                else if (option.equals("protocol"))
                {
                    protocol = args[i];
                }
                else if (option.equals("log"))
                {
                    LogFileName = args[i];
                }
                else if (option.equals("mailbox"))
                {
                    MailBox = args[i];
                }
                else if (option.equals("user"))
                {
                    MailUser = args[i];
                }
                else if (option.equals("password"))
                {
                    password = args[i];
                }
                else if (option.equals("msgdir"))
                {
                    msgdir = args[i];
                }
                else if (option.equals("attdir"))
                {
                    attdir = args[i];
                }
                else if (option.equals("bindir"))
                {
                    bindir = args[i];
                }
                else if (option.equals("from"))
                {
                    from = args[i];
                }
                else if (option.equals("to"))
                {
                    to = args[i];
                    // A value starting with a double quote loses its first and last characters, so
                    // "\"Weekly report\"" becomes Weekly report; cc, bcc, subject and message
                    // follow the same rule.
                    if (to.startsWith("\""))
                    {
                        to = to.substring(1,to.length()-1);
                    }
                }
                else if (option.equals("cc"))
                {
                    cc = args[i];
                    if (cc.startsWith("\""))
                    {
                        cc = cc.substring(1,cc.length()-1);
                    }
                }
                else if (option.equals("bcc"))
                {
                    bcc = args[i];
                    if (bcc.startsWith("\""))
                    {
                        bcc = bcc.substring(1,bcc.length()-1);
                    }
                }
                else if (option.equals("subject"))
                {
                    subject = args[i];
                    if (subject.startsWith("\""))
                    {
                        subject = subject.substring(1,subject.length()-1);
                    }
                }
                else if (option.equals("message"))
                {
                    message = args[i];
                    if (message.startsWith("\""))
                    {
                        message = message.substring(1,message.length()-1);
                    }
                }
                else if (option.equals("file"))
                {
                    // Each file's trimmed contents are appended, with a dashed divider added first
                    // whenever the buffer already holds text; a file that cannot be read adds
                    // nothing.
                    msgfile.addElement(args[i]);
                    if (!msgfilebuf.toString().equals(""))
                    {
                        msgfilebuf.append("\n* - - - - - - - - - - *\n");
                    }
                    msgfilebuf.append(fileToString(args[i]));
                }
                else if (option.equals("attach"))
                {
                    att.addElement(args[i]);
                    // The display name is the text after the last '/', or after the last '\\' when
                    // there is no '/'; docs/report.pdf gives report.pdf.
                    int lastSep = args[i].lastIndexOf("/");
                    if (lastSep == -1)
                    {
                        lastSep = args[i].lastIndexOf("\\");
                    }
                    String attName = args[i];
                    if (lastSep != -1)
                    {
                        attName = attName.substring((lastSep + 1));
                    }
                    attnames.addElement(attName);
                }
                else if (option.equals("att_name"))
                {
                    // Replaces the name of the most recent -attach; with no attachment yet the
                    // removal throws, and the catch below reports it and exits.
                    attnames.removeElementAt(attnames.size() - 1);
                    attnames.addElement(args[i]);
                }
                else if (option.equals("header"))
                {
                    headers.addElement(args[i]);
                }
                else
                {
                    // A value arriving for an unrecognized option, or before any option, stops the
                    // run with the usage text and exit status 0.
                    err("Unknown Option : " + option );
                    printFormat();
                    System.exit(0);
                }
            }
        }
        catch (Exception e)
        {
            // Any exception while parsing, including a failed -att_name, also exits with status 0
            // after the usage text.
            err("-----> Error! <-----");
            e.printStackTrace();
            printFormat();
            System.exit(0);
        }

        // An empty message directory stops an inbound run before anything is fetched, with the
        // reason logged and printed to stderr.
        if (fetch && msgdir.equals(""))
        {
            String logmsg = "message directory cannot be \"\"!";
            log("[in] " + logmsg);
            err(logmsg);
            System.exit(0);
        }

        if (FromHost.equals(""))
            FromHost = MailHost;
        if (from.equals(""))
            if (FromHost.equals(MailHost))
            {
                from = MailFrom;
            }
            else
            {
                StringTokenizer st = new StringTokenizer(MailFrom, "@");
                from = st.nextToken() + "@" + FromHost;
            }
        // Without -to, mail goes to MailTo when FromHost is MailHost, and otherwise back to the
        // sender chosen above.
        if (to.equals(""))
        {
            if (FromHost.equals(MailHost))
            {
                to = MailTo;
            }
            else
            {
                to = from;
            }
        }

        filemsg = msgfilebuf.toString();
        // Outbound runs echo the addressing and content choices; inbound runs echo the account,
        // directories, protocol and mailbox.
        if (verbose)
        {
            out("\n" + version + " --- " + new Date().toString() + "\n");
            out("host = " + FromHost);
            if (!fetch)
            {
                out("from = " + from);
                out("to = " + to);
                if ( cc.length() != 0 )
                {
                    System.out.println("cc = " + cc);
                }
                if ( bcc.length() != 0)
                {
                    System.out.println("bcc = " + bcc);
                }
                if ( subject.length() != 0 )
                {
                    System.out.println("subject = " + subject);
                }
                if (  message.length() !=0 || filemsg.length() != 0)
                {
                    System.out.println("\nmessage content ('" + contype +"')");
                }
                if ( message.length() != 0 )
                {
                    System.out.println("message = " + message);
                }
                if (msgfile.size() != 0)
                {
                    System.out.println("message file(s):");
                    Enumeration e = msgfile.elements();
                    while (e.hasMoreElements())
                    {
                        System.out.println("     " + e.nextElement());
                    }
                }
                if (attnames.size() != 0)
                {
                    System.out.println("\nattachment(s):");
                    Enumeration e = attnames.elements();
                    while (e.hasMoreElements())
                    {
                        System.out.println("     " + e.nextElement());
                    }
                }
            }
            else
            {
                System.out.println("user = " + MailUser);
                if (debug)
                {
                    System.out.println("password = ********");
                }
                System.out.println("msgdir = " + msgdir);
                System.out.println("attdir = " + attdir);
                System.out.println("bindir = " + bindir);
                System.out.println("protocol = " + protocol);
                System.out.println("mailbox = " + MailBox);
            }
            System.out.println("");
        }
        // The later file names are appended straight onto these directories, so each must end with
        // '/'.
        if (!msgdir.endsWith("/")) msgdir = msgdir + "/";
        if (!attdir.endsWith("/")) attdir = attdir + "/";
        if (!bindir.endsWith("/")) bindir = bindir + "/";

        // procInbound returns 1 both for an empty mailbox and when another run's blocker stops it,
        // so either case prints "No new messages." under -verbose; negative values report an
        // error.
        if (fetch)
        {
            int retval = procInbound();
            if (retval < 0)
            {
                err("-----> Error processing inbound! <-----");
            }
            else if (retval == 1)
            {
                if (verbose)
                {
                    out("No new messages.");
                }
            }
        }

        // Outbound path; after an inbound run this is skipped and main simply returns.
        if (!fetch)
        {
            log("[out] Outbound process initiated...");
            // The -message text comes first, then the file contents after the same divider line
            // used between files.
            if (message.length() != 0 && filemsg.length() != 0)
            {
                message = message + "\n* - - - - - - - - - - *\n" + filemsg;
            }
            else if (message.length() == 0 && filemsg.length() != 0)
            {
                message = filemsg;
            }

            // Stays null when no -header was given.
            String[] headerArray = null;
            if(headers.size() > 0)
            {
                headerArray = new String[headers.size()];
                Iterator it = headers.iterator();
                for(int hi = 0; hi < headerArray.length; hi++)
                {
                    headerArray[hi] = (String)(it.next());
                }
            }

            try
            {
                // Both branches use this one Mailer and differ only in the attachment array, which
                // is null when no -attach was given.
                Mailer myMailer = new Mailer(outboundMailHost);
                int attsize = att.size();
                if (attsize != 0)
                {
                    String contenttype;
                    String encoding;
                    // The -text choice covers every attachment: all are sent as text/plain with
                    // 7bit encoding, otherwise all as application/octet-stream in base64.
                    if ( text )
                    {
                        contenttype = "text/plain";
                        encoding    = "7bit";
                    }
                    else
                    {
                        contenttype = "application/octet-stream";
                        encoding    = "base64";
                    }

                    // Entry i pairs the path att[i] with the display name attnames[i].
                    MailerAttachment mailerAtts[] = new MailerAttachment[attsize];
                    for(int i=0;i<attsize;i++)
                    {
                        String filename = (String)(att.elementAt(i));
                        String afilename = (String)(attnames.elementAt(i));
                        mailerAtts[i] = myMailer.prepareAttachment(filename,
                                                                   afilename,
                                                                   contenttype,
                                                                   encoding,
                                                                   false);
                    }

                    if (verbose)
                    {
                        System.out.println("JavaMailCmd is about to send mail with attachments.");
                    }
                    myMailer.sendMail(from,
                                      to,
                                      subject,
                                      cc,
                                      bcc,
                                      message,
                                      mailerAtts,
                                      contype,
                                      headerArray,
                                      null);
                }
                else
                {
                    if (verbose)
                    {
                        System.out.println("JavaMailCmd is about to send mail.");
                    }
                    myMailer.sendMail(from,
                                      to,
                                      subject,
                                      cc,
                                      bcc,
                                      message,
                                      null,
                                      contype,
                                      headerArray,
                                      null);
                }
                if (verbose)
                {
                    System.out.println("Mail has been sent.\n");
                }
                log("[out] Outbound process completed successfully.");
                // Success exits at once with status 0; a failure is printed to stderr by the
                // catch, and main then returns without the completion log line.
                System.exit(0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                err(e.toString());
            }
        }
    }


    /**
     * Body text of the message being read; processMessage resets it, procMultipart sets it from
     * the first text part, and wrtMsgFile writes it.
     */
    private static String content = null;
    /**
     * Receives the content type of each non-body part that procMultipart processes while
     * -attachments is on.
     */
    private static Vector txtAttTyp = new Vector();
    /**
     * Saved attachment file names for the current message, cleared by processMessage and joined
     * with ';' by wrtMsgFile.
     */
    private static Vector attFilNam = new Vector();


    public static int procInbound()
    {
        // Stays -1 when an exception is caught below; becomes 1 for a blocker or an empty mailbox,
        // and otherwise holds the result of the last message handled.
        int retval = -1;
        // the blocker file keeps a second inbound run from starting while this one is active
        String blockerFile = MailRoot + File.separator + "INBOUND.BLOCK";
        File blocker = new File(blockerFile);
        // When another run's blocker exists, this run reports it on both output streams, sends a
        // paged error and returns 1 without touching the file.
        if (blocker.isFile())
        {
            System.out.println("Cannot process inbound mail, blocker file " +
                               blockerFile +
                               " Exists");
            System.err.println("Cannot process inbound mail, blocker file " +
                               blockerFile +
                               " Exists");
            err("Blocker File Exists",true);
            return 1;
        }
        try
        {
            // The blocker holds the start time as text. A run that ends in one of the caught
            // exceptions skips the delete further down, so the blocker remains and stops later
            // runs until it is removed.
            FileOutputStream fos = new FileOutputStream(blockerFile);
            PrintStream ps = new PrintStream(fos);
            ps.println(new Date().toString());
            ps.close();
            fos.close();

            // start from an empty pre-text file
            File inbpretxt = new File(msgdir + "INBOUND.PRETXT");
            if (inbpretxt.isFile())
            {
                inbpretxt.delete();
            }

            if (verbose)
            {
                out("Starting MessageRetrieval...");
            }
            // makeConnection must run before getMessages, and afterwards the folder is closed
            // before the store.
            MessageRetrieval mr = new MessageRetrieval(protocol,
                                                       MailHost,
                                                       MailUser,
                                                       password,
                                                       MailBox);
            mr.makeConnection();
            if (verbose)
            {
                System.out.println("Mailbox opened.");
            }
            // Without -one_msg, every retrieved message is handled in one session; with it, only
            // the first.
            if (!one_msg)
            {
                Message [] msgs = mr.getMessages();
                if (msgs.length == 0)
                {
                    if (debug)
                    {
                        System.out.println("No messages in INBOX.");
                    }
                    // Setting retval to 1 also makes the test below skip the loop, so it acts as
                    // an else.
                    retval = 1;
                }
                if (retval == -1)
                {
                    if (debug)
                    {
                        System.out.println("Retrieved " + msgs.length + " messages.");
                    }
                    for (int mc=0; mc<msgs.length; mc++)
                    {
                        if(debug)
                        {
                            // The carriage return rewrites one progress line instead of printing a
                            // new line per message.
                            System.out.print("\rProcessing message " + (mc + 1) + " | retval = " + retval + "  ");
                        }
                        if (msgs[mc] != null)
                        {
                            try
                            {
                                // Each result overwrites retval, so the returned value reflects
                                // only the last message; results 0, -1, 0 return 0.
                                retval = processMessage((MimeMessage)msgs[mc], mr);
                            }
                            catch (MessagingException me1)
                            {
                                // A message whose processing throws is flagged deleted anyway, and
                                // retval keeps the previous message's value.
                                err("Messaging Exception : " + me1.toString() + " MESSAGE WILL BE DELETED");
                                me1.printStackTrace();
                                mr.setFlag(msgs[mc], Flags.Flag.DELETED, true);
                            }
                        }
                        if (msgs[mc] == null)
                        {
                            // An empty slot also sets retval to 1.
                            retval = 1;
                        }
                    }
                    if(debug)
                    {
                        System.out.println("\nMessages retrieved and processed.");
                    }
                }
            }
            else
            {
                Message [] msgs = mr.getMessages();
                if (msgs!=null && msgs.length > 0 )
                {
                    // A MessagingException from processMessage is not caught per message here; it
                    // reaches the handlers below and the method returns -1.
                    retval = processMessage((MimeMessage)msgs[0], mr);
                }
                if (msgs==null || msgs.length == 0)
                {
                    retval = 1;
                }
            }
            // Reached only when nothing above has thrown.
            mr.closeFolder();
            if (debug)
            {
                System.out.println("Folder closed.");
            }
            mr.closeStore();
            if (debug)
            {
                System.out.println("Store closed.");
            }
            if (verbose)
            {
                System.out.println("Mailbox closed.");
            }

            // INBOUND.PRETXT is in msgdir, while INBOUND.TXT goes under MailRoot.
            String pretxt = msgdir + "INBOUND.PRETXT";
            File ibp = new File(pretxt);
            // Opening this stream empties INBOUND.TXT, so a run that wrote no summaries leaves it
            // empty.
            fos = new FileOutputStream(MailRoot + File.separator + "INBOUND.TXT");
            if (ibp.isFile())
            {
                FileInputStream fis = new FileInputStream(pretxt);
                byte [] buf = new byte[8192];
                int bytesRead = 0;
                // Copied in chunks of up to 8192 bytes; the pre-text file is deleted once copied.
                while ((bytesRead=fis.read(buf)) > 0)
                {
                    fos.write(buf,0,bytesRead);
                }
                fis.close();
                ibp.delete();
                fos.close();
            }
            if (debug)
            {
                System.out.println("Deleting Blocker.");
            }
            // A completed run removes its blocker and resets the pager counter, so the next paged
            // error pages at once.
            blocker.delete();
            clearPagerCounter();
        }
        catch (NoSuchProviderException nspe)
        {
            // These failures are paged, subject to the pager counter.
            err("NoSuchProviderException encountered.",true);
            nspe.printStackTrace(System.err);
        }
        catch (MessagingException me)
        {
            err("MessagingException encountered.",true);
            me.printStackTrace(System.err);
        }
        catch (IOException ioe)
        {
            err("IOException encountered.",true);
            ioe.printStackTrace(System.err);
        }
        return retval;
    }

    public static void err(String line)
    {
        // Reports to stderr only; nothing is paged.
        err(line,false);
    }

    public static void err(String line, boolean pg)
    {
        // Every line starts with the current date; pg set to true also sends the line through
        // page.
        System.err.println(new Date().toString() + " " + line);
        if (pg)
        {
            page(line);
        }
    }

    public static void clearPagerCounter()
    {
        // Deleting the counter makes the next checkPagerCounter call page immediately.
        File counterFile = new File(MailRoot + File.separator + "PAGER.COUNTER");
        if (counterFile.isFile())
        {
            counterFile.delete();
        }
    }

    public static void page(String line)
    {
        // Without a configured pager, errors are only printed.
        if (pager == null)
        {
            return;
        }
        if (checkPagerCounter())
        {
            pager.page(line);
        }
    }

    public static boolean checkPagerCounter()
    {
        boolean retval = false;
        try
        {
            // A missing file, or a missing or non-numeric Count, leaves this at 0, which pages; a
            // stored value below 1 is raised to 1.
            int currentCount = 0;
            FileInputStream fis = null;
            File counterFile = new File(MailRoot + File.separator + "PAGER.COUNTER");
            if (counterFile.isFile())
            {
                fis = new FileInputStream(counterFile);
                Properties counterProps = new Properties();
                counterProps.load(fis);
                fis.close();
                String count = counterProps.getProperty("Count");
                if (count!=null)
                {
                    try
                    {
                        currentCount = Integer.parseInt(count);
                        if (currentCount < 1)
                        {
                            currentCount = 1;
                        }
                    }
                    catch (NumberFormatException e)
                    {
                    }
                }
            }
            // Pages when no count was read or the count has reached pageAfter, then restarts at 1;
            // otherwise counts up. With pageAfter 3 and no file, calls 1 to 7 store 1, 2, 3, 1, 2,
            // 3, 1 and page on calls 1, 4 and 7.
            if (currentCount != 0 && (currentCount != pageAfter))
            {
                currentCount++;
            }
            else
            {
                retval = true;
                currentCount = 1;
            }

            // The file is rewritten on every call with the new count and the time of the call.
            FileOutputStream fos = new FileOutputStream(MailRoot + File.separator + "PAGER.COUNTER");
            Properties newProps = new Properties();
            newProps.setProperty("Count",currentCount + "");
            newProps.setProperty("last",new Date().toString());
            newProps.store(fos,"Pager Counter");
            fos.close();
            return retval;
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
            ioe.printStackTrace(System.out);
        }
        // A counter file that cannot be read or written lets the page through.
        return true;
    }


    public static void out(String line)
    {
        // Timestamped progress line on stdout.
        System.out.println(new Date().toString() + " " + line);
    }

    /**
     * Reads one message, writes its summary through wrtMsgFile, and flags it deleted once the
     * summary is written. The returned code is wrtMsgFile's 0 or -1; a status from procMultipart
     * is overwritten. Only the two content-fetch failures return -1 early; those and a failed
     * write leave the message unflagged.
     */
    public static int processMessage(MimeMessage msg, MessageRetrieval mr)
                                                throws MessagingException
    {
        log("[in] Inbound process initiated for: " + MailUser + "...");
        int retval = -1;
        // Without a From header, "NO From Address" is printed and the summary names the sender
        // "unknown".
        Address[] fromAddrs = msg.getFrom();
        if (fromAddrs==null)
        {
            out("NO From Address");
        }
        else
        {
            if (verbose)
            {
                out("Processing Message from: " + fromAddrs[0]);
            }
        }

        // Each recipient list is read on its own, so a failure in one does not lose the others; a
        // missing or failed list becomes empty, and insertTo writes no lines for it.
        Address[] toAddrs = null;
        try
        {
            toAddrs = msg.getRecipients(Message.RecipientType.TO);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            e.printStackTrace(System.out);
        }
        if (toAddrs == null)
        {
            toAddrs = new Address[0];
        }

        Address[] ccAddrs = null;
        try
        {
            ccAddrs = msg.getRecipients(Message.RecipientType.CC);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            e.printStackTrace(System.out);
        }
        if (ccAddrs == null)
        {
            ccAddrs = new Address[0];
        }

        Address[] bccAddrs = null;
        try
        {
            bccAddrs = msg.getRecipients(Message.RecipientType.BCC);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            e.printStackTrace(System.out);
        }
        if (bccAddrs == null)
        {
            bccAddrs = new Address[0];
        }

        // A missing sent date is written as an empty [Date] value.
        Date date = msg.getSentDate();
        String sdate;
        if (date == null)
        {
            sdate = "";
        }
        else
        {
            sdate = date.toString();
        }
        String subjectText = msg.getSubject();
        if (subjectText==null)
        {
            subjectText = "<no subject>";
        }

        // content and attFilNam are shared static state and are reset here so procMultipart can
        // tell whether a body text has been found and lists only this message's attachments.
        content = null;
        attFilNam.removeAllElements();
        Object   contentObj = null;
        // Any Throwable from getContent is caught and leaves contentObj null, so the raw input
        // stream is read as text instead.
        try
        {
            contentObj = msg.getContent();
            if (verbose)
            {
                System.out.println("Content object obtained successfully.");
            }
        }
        catch(Throwable e)
        {
            err("Error obtaining Message content object.");
            e.printStackTrace();
        }
        if (contentObj == null)
        {
            try
            {
                contentObj = getContentAsString(msg.getInputStream());
            }
            catch (Exception ioe)
            {
                err("Error obtaining Message content as string.");
                ioe.printStackTrace();
                return -1;
            }
        }

        if (contentObj == null)
        {
            err("Unable to get content in any case-NULL");
            return -1;
        }
        else if (contentObj instanceof String)
        {
            content = (String)contentObj;
        }
        else if (contentObj instanceof Multipart)
        {
            retval = procMultipart(contentObj,"mp");
        }
        else
        {
            // Other content types still produce a summary, with this placeholder as the body.
            content = "Unrecognizable message format";
            err("Cannot determine how to handle message type: " +
                 contentObj.getClass().getName());
        }

        // Only the first From address is written.
        String from = "unknown";
        if (fromAddrs!=null && fromAddrs.length > 0)
        {
            from = fromAddrs[0].toString();
        }
        retval = wrtMsgFile(from,
                            toAddrs,
                            ccAddrs,
                            bccAddrs,
                            sdate,
                            subjectText);
        if (retval == 0)
        {
            mr.setFlag(msg, Flags.Flag.DELETED, true);
        }
        log("[in] Inbound process completed successfully.");
        return retval;
    }

    public static int procMultipart(Object contObj, String mpType)
                                                throws MessagingException
    {
        // mp and mmp are the same object; mpType picks which view is read, "mp" for the top level
        // and "mmp" for nested multiparts, and any other value returns -10.
        Multipart    mp  = (Multipart)contObj;
        MimeMultipart mmp = (MimeMultipart)contObj;
        int parts = 0;
        int retval = 0;

        if (mpType.equals("mp"))
        {
            parts = mp.getCount();
            if (verbose)
            {
                System.out.println("Multipart Msg, " + parts + " parts.");
            }
        }
        else if (mpType.equals("mmp"))
        {
            parts = mmp.getCount();
            if (verbose)
            {
                System.out.println("MimeMultipart Msg, " + parts + " parts.");
            }
        }
        else
        {
            return -10;
        }

        log("[in] Processing Multipart: " + mpType + " with " + parts + " parts.");
        // For each part the content is fetched, falling back to the raw stream, and the part is
        // then taken as the body, walked as a nested multipart, discarded, or saved as an
        // attachment file.
        for (int i=0; i<parts; i++)
        {
            if (verbose)
            {
                System.out.println(mpType + "->Part " + (i+1));
            }
            Part pt = mp.getBodyPart(i);
            BodyPart bpt = mmp.getBodyPart(i);

            Object partObj = new Object();
            try
            {
                if (mpType.equals("mp"))
                {
                    partObj = pt.getContent();
                }
                else if (mpType.equals("mmp"))
                {
                    partObj = bpt.getContent();
                }
            }
            catch (Exception e)
            {
                // A failed getContent is recovered by reading the part's raw stream as text; if
                // that also fails, the part is skipped and retval becomes -1.
                err("Error obtaining Part content as object (OK).");
                try
                {
                    if (mpType.equals("mp"))
                    {
                        partObj = getContentAsString(pt.getInputStream());
                    }
                    else if (mpType.equals("mmp"))
                    {
                        partObj = getContentAsString(bpt.getInputStream());
                    }
                }
                catch (Exception e1)
                {
                    String logmsg = "Error obtaining Part content as string.";
                    log("[in] " + logmsg);
                    err(logmsg);
                    retval = -1;
                    continue;
                }
            }
            if ( extra_verbose )
            {
                System.out.println(mpType + "->Part " + (i+1) + ".1");
            }

            boolean txtFlg = false;
            String  txtFlgDisp = "non-text";

            // A part counts as text when its content arrives as a String.
            if (partObj instanceof String)
            {
                txtFlg = true;
                txtFlgDisp = "text";
            }

            // The first text part found anywhere becomes the body, nested parts included because
            // content is shared; later text parts go through the attachment handling.
            if (content == null && txtFlg)
            {
                content = (String)partObj;
                if (extra_verbose)
                {
                    System.out.println(mpType + "-> got content");
                }
            }
            else
            {
                if (extra_verbose)
                {
                    System.out.println(mpType + "->Part " + (i+1) + ".2");
                }
                String cType = null;
                String fName = null;
                if (mpType.equals("mp"))
                {
                    cType = pt.getContentType();
                }
                else if (mpType.equals("mmp"))
                {
                    cType = bpt.getContentType();
                }

                if (cType != null)
                {
                    // A nested multipart is walked recursively, and its status replaces this
                    // one's.
                    if (cType.startsWith("multipart"))
                    {
                        retval = procMultipart(partObj, "mmp");
                    }
                    else if (!processAttachments)
                    {
                        if (verbose)
                        {
                            System.out.print("Discarding " +
                                              txtFlgDisp +
                                              " attachment type: " +
                                              cType + " - ");
                        }
                    }
                    else
                    {
                        if (verbose)
                        {
                            System.out.print("Processing " +
                                              txtFlgDisp +
                                              " attachment type: " +
                                              cType + " - ");
                        }
                        txtAttTyp.addElement(cType);

                        if (mpType.equals("mp"))
                        {
                            fName = pt.getFileName();
                        }
                        else if (mpType.equals("mmp"))
                        {
                            fName = bpt.getFileName();
                        }

                        // A missing name becomes empty, then the base name gets "-" plus the
                        // current time in milliseconds from fpnumberformat.toString(..., 14) with
                        // spaces turned to '0'. report.pdf becomes report.pdf- followed by digits,
                        // a part with no name gets only that suffix, and text parts also get the
                        // TXT~ prefix.
                        if (fName == null)
                        {
                            fName = "";
                        }
                        fName = baseName(fName);
                        fName += "-" +
                        fpnumberformat.toString(new Date().getTime(),14).replace(' ','0');

                        if (txtFlg)
                            fName = "TXT~" + fName;
                        if (fName == null)
                            fName = "";
                        if (verbose)
                        {
                            System.out.println(fName);
                        }
                        // The name is listed for the summary before the write, so it appears there
                        // even if the write fails.
                        attFilNam.addElement(fName);

                        if (!fName.equals(""))
                        {
                            if(extra_verbose)
                            {
                                System.out.println(mpType+"->Part " + (i+1) + ".3");
                            }

                            // Text parts go to attdir through a FileWriter, and stream parts are
                            // copied to bindir in 4096-byte chunks; content of any other type is
                            // reported as unsupported with -1, and a failed write sets -2.
                            if (txtFlg)
                            {
                                String fn = attdir + fName;
                                try
                                {
                                    FileWriter fw = new FileWriter(new File(fn));
                                    fw.write((String)partObj);
                                    fw.close();
                                }
                                catch(IOException ioe)
                                {
                                    String logmsg = "Error writing text attachment file: " + fn;
                                    log("[in] " + logmsg);
                                    err(logmsg);
                                    retval = -2;
                                }
                            }
                            else if (partObj instanceof InputStream)
                            {
                                String fn = bindir + fName;
                                InputStream is = (InputStream)partObj;
                                try
                                {
                                    FileOutputStream fos = new FileOutputStream(new File(fn));
                                    byte[] buffer = new byte[4096];
                                    int br = 0;
                                    while ((br=is.read(buffer)) > 0)
                                    {
                                        fos.write(buffer, 0, br);
                                    }
                                    is.close();
                                    fos.close();
                                }
                                catch(IOException ioe)
                                {
                                    String logmsg = "Error writing attachment file: " + fName;
                                    log("[in] " + logmsg);
                                    err(logmsg);
                                    retval = -2;
                                }
                            }
                            else
                            {
                                String logmsg = "Unsupported attachment type: " + fName;
                                log("[in] "+ logmsg);
                                if (verbose)
                                {
                                    System.out.println(logmsg);
                                }
                                err(logmsg);
                                retval = -1;
                            }
                        }
                    }
                }
                else
                {
                    // A part without a content type replaces any body found so far with this
                    // notice and sets retval to -1.
                    String logmsg = "Unrecognizable message part format";
                    log("[in] "+ logmsg);
                    if (verbose)
                    {
                        System.out.println(logmsg);
                    }
                    content = logmsg;
                    err(logmsg + " " + partObj.getClass().getName());
                    retval = -1;
                }
            }
        }
        // Gives wrtMsgFile body text even when no part was text.
        if (content == null)
        {
            content = "Undecipherable multipart message";
        }
        // Returns the last status assigned: 0 when every part went through, otherwise the code of
        // the latest problem.
        return retval;
    }


    public static String getContentAsString(InputStream iStream)
                throws IOException
    {
        // Reads to the end of the stream, closes it, and decodes the bytes with the platform
        // default charset.
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int bytesRead = 0;
        while ((bytesRead = iStream.read(buffer)) > 0)
        {
            bout.write(buffer, 0, bytesRead);
        }
        iStream.close();
        String retval = new String(bout.toByteArray());
        bout.close();
        return retval;
    }

    public static void log(String logmsg)
    {
        try
        {
            // Opened in append mode and closed on each call, so each line is written by itself; a
            // failed write is reported to stderr only.
            FileWriter fw = new FileWriter(LogFileName, true);
            String DATE = new Date().toString();
            // substring(4) drops the weekday name and its space from Date.toString, so each line
            // starts with the month, followed by the user in parentheses.
            fw.write(DATE.substring(4,DATE.length()) + "(" + USER + ") " + logmsg + "\n");
            fw.close();
        }
        catch (IOException ioe)
        {
            err("Error writing to log file: " + LogFileName);
        }
    }

    public static String fileToString(String filename)
    {
        String fileString = "";
        try
        {
            // Reads the whole file in FTSBufSiz-character chunks; a missing or unreadable file is
            // reported to stderr and yields "", and surrounding whitespace is trimmed from the
            // result.
            FileReader fr = new FileReader(new File(filename));
            StringBuffer sb = new StringBuffer();
            char cbuf[] = new char[FTSBufSiz];
            int result;
            while ( (result = fr.read(cbuf)) != -1 )
            {
                sb.append(cbuf,0,result);
            }
            fileString = sb.toString();
            fr.close();
        }
        catch (FileNotFoundException fnfe)
        {
            err("File: " + filename + " not found!");

        }
        catch (IOException ioe)
        {
            err("Error reading file: " + filename + "!");
        }
        return fileString.trim();
    }

    /**
     * Appends one block per message to INBOUND.PRETXT in msgdir: a [From] line, one [To], [CC] or
     * [BCC] line per address, then [Date], [Subject], [Message] with the body, which may span
     * several lines, and [Attachments]. Each piece passes through fpstringformat.filterOutHigh,
     * and the method returns 0, or -1 when opening or writing fails.
     */
    public static int wrtMsgFile(String sender, Address[] toAddrs,
                                  Address[] ccAddrs, Address[] bccAddrs,
                                  String sentDate, String subjectText)
    {
        File msgFile = new File(msgdir + "INBOUND.PRETXT");
        try
        {
            FileWriter fw = new FileWriter(msgdir + "INBOUND.PRETXT", true);
            fw.write(fpstringformat.filterOutHigh("[From] " + sender + "\n"));
            insertTo(fw, "To",  toAddrs );
            insertTo(fw, "CC",  ccAddrs );
            insertTo(fw, "BCC", bccAddrs);

            fw.write(fpstringformat.filterOutHigh("[Date] " + sentDate+ "\n"));
            fw.write(fpstringformat.filterOutHigh("[Subject] " + subjectText + "\n"));
            fw.write(fpstringformat.filterOutHigh("[Message] " + content+"\n"));
            fw.write(fpstringformat.filterOutHigh("[Attachments] "));
            StringBuffer attstr = new StringBuffer();
            Enumeration e = attFilNam.elements();
            while (e.hasMoreElements())
            {
                // Names are joined with ';', and none is added after a name that already ends in
                // one; a and b give "a;b", and an empty list gives an empty line.
                if (!attstr.toString().endsWith(";") && !attstr.toString().equals(""))
                {
                    attstr.append(";");
                }
                attstr.append((String)e.nextElement());
            }
            fw.write(fpstringformat.filterOutHigh(attstr.toString()+"\n"));
            fw.close();
            return 0;
        }
        catch (IOException ioe)
        {
            String logmsg = "Error writing message file " + msgFile.toString();
            log("[in] "+ logmsg);
            err(logmsg);
            return -1;
        }
    }

    private static void insertTo(FileWriter fw, String type, Address[] addresses)
    {
        // Writes one line per address, with no space after the tag, using the bare address without
        // a personal name; an address that fails, including one that is not an InternetAddress, is
        // logged and skipped while the rest are still written.
        for (int i=0; i<addresses.length; i++)
            try
            {
                fw.write(fpstringformat.filterOutHigh("[" + type + "]" + ((InternetAddress)addresses[i]).getAddress()+"\n"));
            }
            catch(Exception e)
            {
                String logmsg = "Error writing message file ";
                log("[in] "+ logmsg);
                err(logmsg);
            }
    }

    public static void printFormat()
    {
        // Prints the current static values as defaults, so the output depends on how far main has
        // got; if called before the properties load, they show null.
        System.out.println("\n" + version
            + "  [[ Format: jmail <options> ]] --- [" + new GregorianCalendar().getTime() + "]");

        System.out.println("\nenvironment settings:          specify with -D in command line.");
        System.out.println("JavaMailHost       <mail host>           ('" + MailHost + "')");
        System.out.println("LogFileName        <log file name>       ('" + LogFileName + "')");
        System.out.println("JavaMailBox        <user account ID>     ('" + MailBox +"')");
        System.out.println("JavaMailRoot       <root directory>      ('" + MailRoot + "')");

        System.out.println("\ngeneric options:");
        System.out.println(" -host        <mail host>  ('" + MailHost + "')");
        System.out.println(" -verbose     turn on verbosity.");
        System.out.println(" -extra       turn on maximum verbosity.");
        System.out.println(" -debug | -d  display debug messages.");
        System.out.println(" -log         <log file name> [" + LogFileName + "]");
        System.out.println(" -help        display this help message.");
        System.out.println("\ninbound options:");
        System.out.println(" -in       JMail performs inbound instead of outbound... setting this");
        System.out.println("           option will cause JMail to ignore all outbound-centric options.");
        System.out.println("    -msgdir     <directory for messages> ["+msgdir+"]" );
        System.out.println("    -attdir     <directory for attachments> ["+attdir+"]" );
        System.out.println("    -bindir     <directory for binary attachments> ["+bindir+"]" );
        System.out.println("    -protocol   <"+
                            " imap | pop3 > (" + protocol + ")");
        System.out.println("    -separate   separate inbound files (otherwise use INBOUND.TXT)");
        System.out.println("    -one_msg    in one " + protocol + " session, fetch only 1 email.");
        System.out.println("    -user       <user account ID>");
        System.out.println("    -password   <account password>");
        System.out.println("    -mailbox    <name of mailbox> ('" + MailBox + "')");

        System.out.println("\noutbound options:");
        System.out.println(" -from     <from>       (default is 'support@mailcompany.example')");
        System.out.println(" -to       <to>         (default is 'recipient@mailcompany.example')");
        System.out.println(" -cc       <carbon copy>");
        System.out.println(" -bcc      <blind carbon copy>");
        System.out.println(" -subject  <subject>    (default is '<no subject>')");
        System.out.println(" -message  <message>");
        System.out.println(" -html     (specify message content as 'text/html' ['text/plain'])");
        System.out.println(" -file     < file with message text 1> <...2> ...");
        System.out.println(" -attach   < file attachment 1> < file attachment 2> ...");
        System.out.println(" -text     (specify attachment(s) are of type 'text/plain')");
        System.out.println("\n*note* -to,-cc, & -bcc will accept a comma separated list of valid inet addrs.\n");
    }


// ---------------------------------------------------------------------------
//  PRIVATE METHODS
// ---------------------------------------------------------------------------

    private static String baseName(String name)
    {
        // Keeps the text after the later of the last '/' and the last '\\', so C:\\in\\a.txt gives
        // a.txt; a name with neither is returned unchanged.
        int lastSep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return (lastSep == -1) ? name : name.substring(lastSep + 1);
    }

    private static String getRequiredProperty(String name, Properties prp)
                                                            throws Exception
    {
        // An empty value is accepted; only an absent key throws, with the name in the message.
        String retval = prp.getProperty(name);
        if (retval==null)
        {
            throw new Exception("Missing Required Property "+name);
        }
        return retval;
    }

    private static void fatal(Throwable th)
    {
        // Prints the time and stack trace to stderr, pages the error text when a pager exists and
        // the counter allows it, and exits with status 0.
        System.err.println("Fatal Error @ " + new Date().toString());
        th.printStackTrace();
        page(th.toString());
        System.exit(0);
    }
}
