package com.galnozo.fpjava.al;

import java.rmi.RemoteException;

public class RedirectorHandlerAL
  extends ALServletHandlerObj {

  /**
   * Creates new RedirectorHandlerAL object.
   * @exception RemoteException
   */
  public RedirectorHandlerAL(ALsession sess)
    throws java.rmi.RemoteException {

    super(sess);
    setSignOn(true);

  }

  /**
   * Sends a page that redirects the browser to the user's
   * "redirect" URL option.
   */
  public int handleHttp(String cmd, String[] pnames, String[][] pvals)
    throws java.rmi.RemoteException {

    // A zero-delay refresh sends the browser straight to the user's "redirect" option from the
    // "URL" group.
    String redirectTo = session.getUserOpt("URL", "redirect");
    html.addElement("<html>");
    html.addElement("<head>");
    html.addElement(
      "<META http-equiv=\"refresh\" content=\"0;URL=" + redirectTo + "\">");
    html.addElement("</head>");
    html.addElement("</html>");
    // 2 because a complete HTML document is sent.
    return 2;
  }
}
