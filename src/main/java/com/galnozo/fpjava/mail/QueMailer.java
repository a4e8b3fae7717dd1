package com.galnozo.fpjava.mail;

import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.ui.web.UIservlet;
import com.galnozo.fpjava.ui.web.fpServletHandler;
import com.galnozo.fpjava.util.ConsolePanel;
import com.galnozo.fpjava.util.JcronReportBackJob;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
  Send text mail from a queue of request(s) based on any desired criteria.
  Request(s) are presented in a format totally controlled by the derived class,
  and pushed onto a queue (File or any desired implementation).
*/
public abstract class QueMailer extends Thread implements JcronReportBackJob{

  private boolean singlePass;
  protected ConsolePanel con;

  private JFrame frame;
  protected JButton quitButton;
  private int waitsec;

  private JLabel statusLine;
  protected boolean terminate = false;
  protected String defaultFrom;
  protected String defaultSubject;
  protected static String formatString;
  protected String title;
  protected String host;
  protected boolean GUI;

  protected Mailer cliff;

  protected DebugLogHandle dlh;
  protected DebugLogToken dlt;
  private String fsConfig;

  public String[] getDebugLogEventNames(){return null;}
 public DebugLogHandle getDebugLogHandle(){
    return this.dlh;
  }

  public void setDebugLogHandle(DebugLogHandle dlh){
    this.dlh = dlh;
  }
  public void setDebugLogToken(DebugLogToken dlt){
    this.dlt = dlt;
  }
  public boolean checkSuccess(){return false;}
  public String getCompletionMessage(){return null;}

  private static Date startTime;
  private static Date lastActivity;
  protected static String last = "";
  protected static int emailCount;

  protected ALsession session;

  private String[] dots = {".", "..", "...", "....", ".....", "......",
  ".......", "........", ".........", ".........."};

  /** Launch in GUI mode always. */
  public QueMailer(String hst, String jscfg, String wait)throws fpException{
    // Delegates with GUI enabled, so initConsole must run before run() starts or the frame will be
    // null.
    this(hst, jscfg, wait, new Boolean(true));
  }

  /**
   Constructor.
   @param wait The wait time in seconds.
   @param gui Set to false to open without the ConsolePanel GUI.
  */
  public QueMailer(String hst, String jscfg, String wait, Boolean gui)
                   throws fpException{
    host = hst;
    fsConfig = jscfg;
    try{
      // A non-numeric wait ends the process here, after printing the format string.
      waitsec = Integer.parseInt(wait);
    } catch( NumberFormatException e ) {
      System.out.println("** Wait Seconds Must Be a number ** ");
      format();
      e.printStackTrace();
      System.exit(1);
    }
    GUI = gui.booleanValue();
    // These are static, so every instance shares them and the newest constructor resets the start
    // time.
    startTime = new Date();
    lastActivity = startTime;
    // In case there are any active servlets, create a QueMailerStatus
    //   object to report status.
    if( UIservlet.isInitiated() ){
      fpServletHandler.initializeStatusAgent("com.galnozo.fpjava.mail.QueMailerStatus");
    }
  }

  protected final void checkStartup(){
    // This only prints a warning; execution continues with whichever values are null.
    if( defaultFrom == null ||
        defaultSubject == null ||
        formatString == null ||
        title == null ){
      System.err.println(getClass().getName() +
              " Required Parameters Missing in QueMailer Child Class");
    }
  }

  protected void initConsole(){
    this.frame = new JFrame( title );
    frame.addWindowListener(new amWindowListener(this));
    BorderLayout bl1 = new BorderLayout();
    this.frame.getContentPane().setLayout(bl1);

    this.con = new ConsolePanel(15, 20);
    con.setBorder(new LineBorder(Color.darkGray, 2));

    frame.getContentPane().add(this.con, BorderLayout.CENTER);

    JPanel btm = new JPanel();
    btm.setBorder(new LineBorder(Color.darkGray, 2));
    BorderLayout bl2 = new BorderLayout();
    btm.setLayout(bl2);
    this.statusLine = new JLabel(" Initializing.....");
    btm.add(this.statusLine, BorderLayout.WEST);
    this.quitButton = new JButton("Quit");
    this.quitButton.addActionListener(new amActionListener(this));
    btm.add(this.quitButton, BorderLayout.EAST);

    frame.getContentPane().add(btm, BorderLayout.SOUTH);
    frame.pack();
    createMailer();
  }

  private void createMailer(){
    cliff = new Mailer(host);
    // Session is still null if this runs from initConsole before run() creates it.
    cliff.setSession(session);
  }

  public void run(){

    if( dlh == null ){
      try{
        dlh = new DebugLogHandle(this, "default", "default");
        dlh.registerContributor(this);
      } catch ( fpException re1 ){
        re1.printStackTrace();
        return;
      }
    }
    try{
	session = new ALsession(dlh);
    session.setFScfg(fsConfig);
    }catch(RemoteException re){re.printStackTrace();}
    // Runs when initConsole was not called; in GUI mode frame is then null and setVisible throws.
    if( cliff == null ) createMailer(); else cliff.setSession(session);

    if( this.GUI ) frame.setVisible(true);
    while( !terminate ){
      // Any throwable that escapes scanQueue ends the thread without retrying.
      try{ scanQueue();
      } catch ( Throwable e ){
        if( con != null ) con.println(e.toString());
        this.dlh.reportException(this.dlt, e);
        return;
      }
      // In single-pass mode the whole JVM exits after one scan, not only this thread.
      if( singlePass ) System.exit(0);
      // The wait is checked once per second, so a quit request takes effect within about one
      // second.
      for(int i = this.waitsec; i > 0 && !terminate; i--){
        // The dot count cycles with the countdown, for example 23 seconds left shows three dots.
        int dotIndex = i % 10;
        if( this.GUI )
          this.statusLine.setText(" Waiting "+i+this.dots[dotIndex]);
        try{ sleep( 1000 );
        } catch (InterruptedException e ){
        }
      }
    }

  }

  public void scanQueue()
           throws fpException{
    // Retrieve the messages from the queue.
    if( this.GUI )
      statusLine.setText(" Checking Email Request Queue");
    try{
      // The console clock is started only when at least one request was popped.
      boolean first = true;
      // Get messages.
      while( true ){
        // This is updated on every poll, so it records the last check even when no mail was sent.
        lastActivity =  new Date();
        // Drains the queue until popQueue returns false, then calls endLoop once.
        if( !popQueue() ) break;
        if( first ){
          first = false;
          if( GUI ) this.con.clock();
        }
        Send();
      }
      endLoop();
    } catch ( fpException e ){
      // In GUI mode errors go only to the console and are not logged.
      if( GUI )
        con.println(e.toString());
      else
        this.dlh.reportException(this.dlt, e);
    } catch ( java.io.IOException e1 ){
      if( GUI )
        con.println(e1.toString());
      else
        this.dlh.reportException(this.dlt, e1);
    }
  }

  public abstract boolean popQueue() throws fpException;

  public abstract void endLoop() throws fpException;

  public abstract void cleanUp() throws fpException;

  public abstract void Send() throws fpException, java.io.IOException;

  /** Display command line format. */
  protected static void format(){
    System.out.println(formatString);
  }

  /**
   Create the parameters table from the queue file.
   @return The table of parameters.
  */
  protected abstract Hashtable createParms() throws fpException;

  /**
   Immediately report any errors.
   The con.println method of the ConsolePanel will automatically scroll
    messages upward beyond a certain limit, so errors need not be
    saved to a file unless otherwise desired.
   Default implementation does nothing.
  */
  protected void reportError(String info){
  }


  /**
    Method to verify legitimacy of recipient and contents.
      Default implementation returns true ( all approved ).
  */
  protected boolean approved(String toAddr, String letter, String fromID,
                          String Subject, Hashtable parms, String content,
                         String[] cc, String[] bcc){
    return true;
  }

  public static Date getStartTime(){ return startTime; }
  public static Date getLastActivityTime(){ return lastActivity; }
  public static String getLastEmail(){ return last; }
  public static int getEmailCount(){ return emailCount; }

  public boolean isSinglePass(){
    return singlePass;
  }

  public void setSinglePass(boolean singlePass){
    this.singlePass = singlePass;
  }
}
