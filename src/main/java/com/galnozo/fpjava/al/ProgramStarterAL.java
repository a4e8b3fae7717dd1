package com.galnozo.fpjava.al;

import java.rmi.RemoteException;

import com.galnozo.fpjava.fpstringformat;

/**
 * The AL handler behind ui.web.ServletProgramStarter. Its command "program" (name=<program>)
 * starts the program of that name, an application of the option file (HAND.<name>), by sending
 * the browser to a fresh session of it.
 */
public class ProgramStarterAL extends ALServletHandlerObj {

  private String[] cmds = {"program"};

  public ProgramStarterAL(ALsession sess) throws RemoteException {
    super(sess);
  }

  public String[] getCommands() {
    return cmds;
  }

  public int handleHttp(String cmd, String[] pnames, String[][] pvals)
    throws RemoteException {

    if (!cmd.equalsIgnoreCase("program"))
      return 0;
    String name = getParmVal("name", pnames, pvals);
    // Only names with a HAND option for this session are started. Anything else gets the error
    // text.
    if (name == null || session.getUserOpt(name, "HAND") == null) {
      // String.valueOf shows a missing name as "null", and fixForHtml escapes the name before it
      // is echoed.
      html.addElement("<p>Unknown program : " + fpstringformat.fixForHtml(String.valueOf(name)) + "</p>");
      return 1;
    }
    html.addElement("<html>");
    html.addElement("<head>");
    html.addElement("<META http-equiv=\"refresh\" content=\"0;URL=" + session.getURL()
      + "?command=LOGIN&type=" + name + "&NEWSESSION=1\">");
    html.addElement("</head>");
    html.addElement("</html>");
    return 2;
  }
}
