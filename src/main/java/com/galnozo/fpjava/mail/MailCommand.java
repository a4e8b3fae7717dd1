package com.galnozo.fpjava.mail;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * 
 *  This utility is designed for use with shell scripts.
 * It enables them to do mailing operations
 */
public class MailCommand {

	public static void main(String[] args) {
	
		String mailhost = "";  // The SMTP Host
		String to = ""; // Recipient
		String from = "";	// Sender
		String cc = "";  // Carbon copy recipients
		String bcc = ""; // Blind Carbon Copy
		String subject = ""; // The Subject
		String message = "";  //The message
		String file = ""; // Alternative way to specify the message
		char option = '~';  // Holds the option currently being processed
		boolean verbose = false; // Set to TRUE to turn on verbose messaging
		boolean text = false;  // Used to indicate embedded extachments are text
		Vector att = new Vector();  // Holds attachments

		try {

			// Host, recipient and sender are positional and must come first; options start at
			// argument 3.
			if (args.length < 3) {
				printFormat();
				System.exit(0);
			}
			mailhost = args[0];
			to = args[1];
			from = args[2];
			/**
			 * Loop through the arguments, setting things up
			 */
			for (int i = 3; i < args.length; i++)  {
				// An option letter applies to every following argument until the next option, so
				// "-a f1 f2" adds both files. Here, cc, bcc, subject, message and file keep the
				// last value given.
				if (args[i].startsWith("-") ) {
					// A lone "-" throws StringIndexOutOfBoundsException, which the catch turns
					// into the usage message.
					option = args[i].charAt(1);
					// Verbose and text options take no value; a value after them is treated as an
					// unknown option and ends the run.
					if (option == 'v') verbose = true;
					if (option == 't') text = true;
					continue;
				}
				if (option == 'c' )  {cc = args[i];
					continue;
				}
				if (option == 'b' ) {bcc = args[i];
					continue;
				}
				if (option == 's' ) {subject = args[i];
					continue;
				}
				if (option == 'm' ) {
					// Possible to send multi-word messages wrapped in quotes
					message = args[i];
					if (message.startsWith("\"")) {
						// Only a leading quote is removed; a trailing one stays.
						message = message.substring(1,message.length());
					}
					continue;
				}
				if (option == 'a' ){
					att.addElement(args[i]);
					continue;
				}
				if (option == 'f' ) {
					file = args[i];
					continue;
				}
				// Also reached by a value that comes before any option.
				printFormat(); // Unknown Option
				System.exit(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			printFormat();
			System.exit(0);
		}
	
		if (verbose) {
			System.out.println("\nMail Command\n");
			System.out.println("mailhost = " + mailhost);
			System.out.println("to       = " + to);
			System.out.println("from     = " + from);
			if (cc.length() != 0) System.out.println("cc       = " + cc);
			if (bcc.length() != 0) System.out.println("bcc     = " + bcc);
			if (subject.length() != 0) System.out.println("subject  = " + subject);
			if (message.length() != 0) System.out.println("message  = " + message+"\n");
			if (file.length() != 0) System.out.println("file  = " + file+"\n");
		}
	
		try {
			Mailer myMailer = new Mailer(mailhost);
			MailerAttachment ma[] = null;
			int attsize = att.size();

			/**
			 * This condditional gets the message source either from the command line or a text file
			 */
			if (file.length() != 0) {
				// The file contents replace any -m message. Every line ends with "\n", whatever
				// the source file used.
				StringBuffer filetext = new StringBuffer();
				FileInputStream fin = new FileInputStream(file);
				InputStreamReader isr = new InputStreamReader(fin);
				BufferedReader inFile = new BufferedReader(isr);
				// ready() only reports whether input is buffered, so reading may stop before the
				// end of the file.
				while (inFile.ready()) {
					String thisline = inFile.readLine();
					filetext.append(thisline);
					filetext.append("\n");
				}
				inFile.close();
				if (verbose) {
					System.out.println("Message text from file:");
					System.out.println(filetext.toString());
				}
				message = filetext.toString();
			}
	
			/**
			 * Handle message preparation
			 */
			if (attsize != 0) {
				String contenttype;
				String encoding;
				if (text) {
					contenttype = "text/plain";
					encoding = "7bit";
				} else {
					contenttype = "application/octet-stream";
					encoding = "base64";
				}
				ma = new MailerAttachment[attsize];
					
				for (int i=0; i < attsize; i++) {
					String filename = (String) att.elementAt(i);
					int backslashIndex = filename.lastIndexOf("\\");
					int slashIndex = filename.lastIndexOf("/");
					String afilename;
					// A name is kept whole only when both lastIndexOf calls return 0. When neither
					// separator is present, both are -1, so the substring starts at 0 and the
					// whole name is kept either way.
					if (backslashIndex == 0 && slashIndex == 0) {
						afilename = filename;
					} else if (backslashIndex >= slashIndex) {
						afilename = filename.substring(backslashIndex+1);
					} else {
						afilename = filename.substring(slashIndex+1);
					}
					// Only the bare file name, without its directory, is passed as the attachment
					// name.
					ma[i] = myMailer.prepareAttachment(filename,afilename,contenttype,encoding,false);
				}
				if (verbose) System.out.println ("MailCommand about to send mail with attachments.");
			
				myMailer.sendMail(from, to, subject, cc, bcc, message, ma, null);
			} else {
				if (verbose) System.out.println ("MailCommand about to send mail.");
				myMailer.sendMail(from, to, subject, cc, bcc, message,null,null);
			}

			if (verbose) System.out.println("Mail has been sent.");
			// Exits only after a successful send; on failure the stack trace is printed and main
			// returns normally.
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}  // End main
	
	public static void printFormat(){
		System.out.println
		("\nFormat: java com.galnozo.util.MailCommand <mail host> <to> <from> <options>\n" +
		"\noptions:");
		System.out.println("-c <carbon copy>");
		System.out.println("-b <blind carbon copy>");
		System.out.println("-s <subject>");
		System.out.println("-m <message/body>");
		System.out.println("-a < file attachment 1> < file attachment 2> ...");
		System.out.println("-t text attachment");
		System.out.println("-v verbose");
		System.out.println("-f < file with message text>");
	}
}
