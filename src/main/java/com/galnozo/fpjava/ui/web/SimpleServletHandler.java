package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.al.fpALfactory;
import com.galnozo.fpjava.ui.UIsession;

import java.rmi.RemoteException;
import java.util.HashMap;

/*
  Simple servlet handlers act as a wrapper around any AL that has no
  special support for servlet conversion.  The simple servlet handler is
  created with the name of the AL to use.  The commands of each AL are
  cached by AL name.
 */

public class SimpleServletHandler extends fpServletHandler
{
  /**
   * These caches are static and shared by every handler, keyed by AL name, and accessed only
   * while holding the class lock.
   */
  private static HashMap  commands, anonCommands, commandDescriptions;

    public SimpleServletHandler(fpALfactory alf,UIsession sess,String ALname) throws RemoteException {
        this(alf, sess, ALname, false);
    }

  public SimpleServletHandler(fpALfactory alf,UIsession sess,String ALname, boolean privateUIController) throws RemoteException
  {
    super(alf,sess);
    if (privateUIController)
      setPrivateController(true);
    
    ALServletHandlerName = ALname;

    String[]  cmds = null, acmds = null;
    String[][]  cmdDesc = null;

    boolean  cached = true;

    synchronized (SimpleServletHandler.class) {
    if (commands == null) {
      cached = false;
      commands = new HashMap();
      anonCommands = new HashMap();
      commandDescriptions = new HashMap();
    }
    else {
      cmds = ((String[])commands.get(ALname));
      acmds = ((String[])anonCommands.get(ALname));
      cmdDesc = ((String[][])commandDescriptions.get(ALname));

      // The AL name is treated as cached only if its command array is present. Descriptions are
      // assumed to be stored along with it.
      if (cmds == null) {
        cached = false;
      }
      else {
        dlh.writeLog(-2, dlt, "Commands for " + ALname + " Found in Cache");
      }
    }

    // have we already instantiated this AL type? if not, instantiate it. 

    if (!cached) {
      try {
        initALServletHandler();
        cmds = this.ALHandler.getCommands();
        acmds = this.ALHandler.getAnonymousCommands();
        cmdDesc = this.ALHandler.getCommandDescriptions();
      } 
      catch(Throwable thr) {
        // A failed AL still gets empty command arrays cached, so it stays unavailable until
        // restart without being tried again. The two-row description array keeps cmdDesc[0] and
        // cmdDesc[1] valid.
        dlh.reportException(dlt, thr, "Simple Servlet Handler AL initialization failed, handler will be unavailable");
        cmds = new String[0];
        acmds = cmds;
        cmdDesc = new String[][] { new String[0], new String[0] };
        UIservlet.addFailedHandler(ALname, thr);
      }

      commands.put(ALname, cmds);
      anonCommands.put(ALname, acmds);
      commandDescriptions.put(ALname, cmdDesc);

      dlh.writeLog(-2, dlt, "Commands for " + ALname + " not in Cache, had to instantiate");
    }
    }

    this.setCommands(cmds);
    this.setAnonymousCommands(acmds);
    this.setCommandDescriptions(cmdDesc[0], cmdDesc[1]);
  }

}
