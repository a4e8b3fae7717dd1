/*
 * Writes the mailer's run statistics as an HTML fragment for a servlet status page, from
 * QueMailer's static fields shared by all mailers in the process.
 */
package com.galnozo.fpjava.mail;

import com.galnozo.fpjava.ui.web.ServletHandlerStatusAgent;

import java.io.PrintWriter;
import java.util.Properties;

public class QueMailerStatus implements ServletHandlerStatusAgent{

  public void logStatus(Properties prop){
  }

  public void status(PrintWriter pw){
    pw.println("<bold>Que Mailer</bold><br>");
    // The times come from QueMailer's constructor, so one must exist before this runs.
    pw.println("Started : "+ QueMailer.getStartTime().toString()+"<BR>");
    pw.println("Emails Processed : "+ QueMailer.getEmailCount()+"<BR>");
    pw.println("Last Email : "+ QueMailer.getLastEmail()+"<BR>");
    pw.println("Last Activity : "+ QueMailer.getLastActivityTime().toString()+"<BR>");
  }

}
