package com.galnozo.fpjava.mail;

import java.io.FileInputStream;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailboxUtility {

	String host;
	String user;
	String password;
	String mailbox;
	String protocol;
	int mode = 0;
	/**
	 * Indexed by mode: 0 displays only, 1 fixes.
	 */
	private static final String[] modeDescriptions = { "Display-Only", "Fix" };

	/**
	 * @param hst
	 * @param usr
	 * @param pw
	 * @param mb
	 * @param pt
	 */
	public MailboxUtility(String hst, String usr, String pw, String mb, String pt) {
		super();
		host = hst;
		user = usr;
		password = pw;
		mailbox = mb;
		protocol = pt;
		System.out.println("Host="+host);
		System.out.println("user="+user);
		// The password value is never printed.
		System.out.println("password=********");
		System.out.println("protocol="+protocol);
		System.out.println("mailbox="+mailbox);
	}
	
	public void process() {
		
		System.out.println("Running in "+modeDescriptions[mode]+" mode");
		System.out.println("Creating Message Retrieval Object");
		MessageRetrieval mr = new MessageRetrieval(protocol, host, user, password, mailbox );
		int badcnt = 0;
		
		try {
			System.out.println("Making Connection");
			mr.makeConnection();
			System.out.println("Connected");
			Message[] msgs = mr.getMessages();
			System.out.println(msgs.length+" Messages found");
			
		
			for (int index = 0; index < msgs.length; index++) {
				try {
					// Header, recipient, sender, description and content type are read only to see
					// whether the message can be parsed. Any exception marks the message as bad.
					msgs[index].getAllHeaders();
					Address[] recipients = ((MimeMessage) msgs[index]).getAllRecipients();
					String toList = null;
					if (recipients != null) {
						StringBuffer sb= new StringBuffer();
						for (int addressIndex = 0; addressIndex < recipients.length; addressIndex++) {
							if (addressIndex > 0) sb.append(",");
							// The cast throws ClassCastException for a non-Internet address, and
							// that also counts the message as bad.
							sb.append(((InternetAddress) recipients[addressIndex]).getAddress());
						}
						toList = sb.toString();
					}
					String fromList = null;
					Address[] senders = ((MimeMessage) msgs[index]).getFrom();
					if (senders != null) {
						StringBuffer sb = new StringBuffer();
						for (int addressIndex = 0; addressIndex < senders.length; addressIndex++) {
							if (addressIndex > 0) sb.append(",");
							sb.append(((InternetAddress) senders[addressIndex]).getAddress());
						}
						fromList = sb.toString();
					}
					String description =  msgs[index].getDescription();
					msgs[index].getContentType();

					System.out.println("Message : "+index +" from "+fromList+" to "+ toList+ " "+description+" appears to be ok");				
				} catch (Exception e ) {
					System.err.println("Message : "+ index+" is bad");
					e.printStackTrace();
					badcnt++;
					if (mode == 1) {
						/**
						 * Fix mode. Flag delete the bad message
						 */
						mr.setFlag(msgs[index], Flags.Flag.DELETED, true);
						System.err.println("Fix-mode, messae flagged for delete");
					}
				}
			}
			System.out.println("All messages checked");
			if (mode == 1) {
				// Reports how many messages were flagged; the count is the same in either mode.
				System.out.println("Deleting "+badcnt+" bad messages");
			} else {
				System.out.println(badcnt+" bad messages found");
			}
			mr.closeFolder();
			mr.closeStore();
			System.out.println("Process Complete");
			return;
		} catch (Exception e) {
			System.err.println("Fatal error processing mailbox");
			e.printStackTrace();
		}
	}
	/**
	 * This porgram checks a mailbox, possible deleting bad messages
	 * 
	 * java com.galnozo.fpjava.mail.MailboxUtility propertiesFile mode
	 */
	public static void main(String[] args) {
		
		if (args.length != 2) {
			System.out.println("Format: java com.galnozo.fpjava.mail.MailboxUtility propertiesFile mode");
			System.exit(0);
		}
		Properties props = new Properties();
		try {
			FileInputStream fis =new FileInputStream(args[0]);
			props.load(fis);
			
			MailboxUtility mbu = new MailboxUtility(
					getValue("host",props),
					getValue("user",props),
					getValue("password",props),
					getValue("mailbox",props),
					getValue("protocol",props));
			// Only the first letter counts, in either case: any word starting with f or F selects
			// fix mode, and anything else runs display-only. An empty argument throws and is
			// reported as unrecoverable.
			char md = args[1].toLowerCase().charAt(0);
			switch ( md) {
				case 'f':
					mbu.setMode(1);
					break;
				default:
					mbu.setMode(0);
					break;
			}
			mbu.process();
		} catch (Exception e) {
			System.err.println("Un-recoverable Error");
			e.printStackTrace();			
		}
		System.exit(0);
	}
	
	private static String getValue(String key, Properties prop)
			throws Exception {

		String retval = prop.getProperty(key);
		// All five properties are required; the first missing one stops the run before connecting.
		if (retval == null)
			throw new Exception("Missing required property " + key);
		return retval;
	}
	/**
	 * Returns the mode.
	 * @return int
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * Sets the mode.
	 * @param mode The mode to set
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

}
