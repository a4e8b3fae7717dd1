package com.galnozo.fpjava.mail;

import java.util.Properties;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderNotFoundException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;

/**
 Class to encapsulate process of retrieving messages from a mail server.
*/
public class MessageRetrieval{
  private String protocol;
  private String host;
  private String user;
  private String password;
  private String mbox;
  private Store store;
  private Folder folder;

  /**
   * Every field stays null until the setters run, and makeConnection needs the protocol set.
   */
  public MessageRetrieval(){
  }

  /**
   Construct without a session.
  */
  public MessageRetrieval(
       String ptcl, String hst, String usr,
       String pass, String box){
    protocol = ptcl;
    host = hst;
    user = usr;
    password = pass;
    mbox = box;
  }

  public void setPtcl(String p){
    protocol = p;
  }
  public void setHst(String h){
    host = h;
  }
  public void setUsr(String u){
    user = u;
  }
  public void setPass(String p){
    password = p;
  }
  public void setBox(String b){
    mbox = b;
  }


  /**
   Connect to server.
  */
  public void makeConnection()
            throws NoSuchProviderException, MessagingException {
    // Get a Session object
    Properties props = System.getProperties();
    // Uses the JVM-wide default Session built from the system properties, so any property changes
    // made elsewhere before the first call are shared by every caller.
    Session session = Session.getDefaultInstance(props, null);
    // If already a Store, release it.
    if( store != null ) store.close();
    // Create the Store
    store = session.getStore(protocol);
    // Connect to the host
    store.connect(host, user, password);
  }

  /**
   Retrieve messages from server.
  */
  public Message[] getMessages()
                throws MessagingException, FolderNotFoundException {
    // If already a Folder, close it.
    if( folder != null ) folder.close(true);
    // Open the default Folder
    folder = store.getDefaultFolder();
    // The folder is null when this throws, so the exception carries no folder reference.
    if( folder == null ) throw
                      new FolderNotFoundException("No default folder", folder);
    // Open folder.
    folder = folder.getFolder(mbox);
    // The exception carries a null folder because the lookup result is what is being tested.
    if( folder == null ) throw
        new FolderNotFoundException("Folder "+mbox+" not found.", folder);
    // read write mode.
    folder.open(Folder.READ_WRITE);
    // Messages.
    return folder.getMessages();
  }

  public void closeStore() throws MessagingException{
    // Throws NullPointerException if makeConnection was never called.
    store.close();
  }

  public void closeFolder() throws MessagingException{
    // Closing with true expunges every message marked DELETED, so closing alone also removes
    // flagged mail.
    folder.close(true);
  }

  public void deleteMessages() throws MessagingException{
    // Permanently removes messages flagged DELETED; the folder must already be open read-write
    // through getMessages.
    this.folder.expunge();
  }

  public Store getStore(){
    return store;
  }

  public Folder getFolder(){
    return folder;
  }

  public int getMsgCount() throws MessagingException{
    return folder.getMessageCount();
  }

  public int getNewCount() throws MessagingException{
    return folder.getNewMessageCount();
  }

  /**
   Set a flag of an array of messages.
   May cause an IllegalStateException when using a read_only folder.
  */
  public void setFlagForAll(Message[] msgs, Flags.Flag FLAG, boolean bool)
              throws MessagingException {
    // Stops at the first message that throws, leaving the earlier messages flagged and the later
    // ones untouched.
    for(int msgnum = 0; msgnum < msgs.length; msgnum++) {
      setFlag(msgs[msgnum], FLAG, bool);
    }
  }
  /**
   Set a flag of a message.
   May cause an IllegalStateException when using a read_only folder.
  */
  public void setFlag(Message msg, Flags.Flag FLAG, boolean bool)
                      throws MessagingException{
    msg.setFlag(FLAG, bool);
  }


  public static void main(String argv[]) {
    // Exactly five arguments are required, in the order shown by the usage text.
    if (argv.length != 5) {
      System.out.println(
        "usage: MessageRetrieval protocol host user password mailbox"
                         );
      System.exit(1);
    }
    String pl = argv[0];
    String h = argv[1];
    String u = argv[2];
    String pd = argv[3];
    String m = argv[4];
    try{
      // Sets the DELETED flag on every message in the mailbox, so a successful run empties it.
      MessageRetrieval MR = new MessageRetrieval(pl, h, u, pd, m);
      MR.makeConnection();
      Message[] messages = MR.getMessages();
      // Display the number of messages
      System.out.println("Got " + messages.length + " messages.");
      // Delete all messages
      //  The folder is open read-write.
      //  If the folder were open read-only, the attempt to set the
      //    delete flag would cause an IllegalStateException.
      MR.setFlagForAll(messages, Flags.Flag.DELETED, true);
      // The order is expunge, then close folder, then close store; after the expunge, closing with
      // true finds nothing left to remove.
      MR.deleteMessages();
      MR.closeFolder();
      MR.closeStore();
      System.out.println("Deleted "+messages.length+" messages.");
    } catch( NoSuchProviderException nspe ) {
      System.out.println("NoSuchProviderException: "+nspe.getMessage());
      nspe.printStackTrace();
      System.exit(1);
    } catch( FolderNotFoundException fnfe ) {
      System.out.println("FolderNotFoundException: "+fnfe.getMessage());
      fnfe.printStackTrace();
      System.exit(1);
    } catch( MessagingException me ) {
      System.out.println("MessagingException: "+me.getMessage());
      me.printStackTrace();
      System.exit(1);
    }
  }
}
