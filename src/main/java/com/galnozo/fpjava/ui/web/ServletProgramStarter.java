/*
 * Serves the program command and rewrites links of the form <a href="program,NAME"> in outgoing
 * HTML into servlet URLs carrying command=program&name=NAME. Each filter call runs filterString on
 * a string or on every Vector element, then passes the result to the next stage appended by
 * addFilter.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.al.fpALfactory;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.ui.UIsession;

import java.util.Enumeration;
import java.util.Vector;

public class ServletProgramStarter extends fpServletHandler implements htmlFilter
{
  private htmlFilter nextfilter;
  private String[] cmds = {"program"};

  /*=========================================================================*/
  public ServletProgramStarter(fpALfactory alf,UIsession sess) throws fpException
  {
    super(alf,sess);

    setCommands(cmds);

    overrideSignon = true;
    ALServletHandlerName = "com.galnozo.fpjava.al.ProgramStarterAL";
  }

  /*=========================================================================*/
  public boolean signon() { return true; }

  /*=========================================================================*/
  public String filter(String inp)
  {
    if(nextfilter == null)
      return filterString(inp);

    return nextfilter.filter(filterString(inp));
  }

  /*=========================================================================*/
  public void addFilter(htmlFilter newstage)
  {
    if(nextfilter == null)
      nextfilter = newstage;
    else
      nextfilter.addFilter(newstage);
  }

  /*=========================================================================*/
  public Vector filter(Vector inp)
  {
    Vector retval = new Vector();
    Enumeration einp = inp.elements();

    // Every element must be a String; any other type makes the cast throw ClassCastException.
    while(einp.hasMoreElements())
      retval.addElement(filterString((String)einp.nextElement()));

    if(nextfilter == null)
      return retval;

    return nextfilter.filter(retval);
  }

  /*=========================================================================*/
  private String filterString(String inString)
  {
    // Host, port, zone and alias are loaded once, on the first string filtered.
    if(uiconInit == false)
      initUIcon();

    String outString = inString;
    int offs = 0;

    while(true)
    {
      String CAP = outString.toUpperCase();
      int progIdx = CAP.indexOf("<A HREF=\"PROGRAM,",offs);
      if(progIdx == -1)
        break;

      int start = progIdx + 8;
      int nameStart = progIdx + 17;
      int quoteEnd = CAP.indexOf('\"',nameStart);

      String tmp = outString;
      outString = tmp.substring(0,start) +
		"http://" +
                hostaddr +
                port + "/" +
                zone + "/" +
                alias + "?" +
                "command=program&name=" +
                tmp.substring(nameStart,quoteEnd) +
                tmp.substring(quoteEnd+1,tmp.length());

      offs = start;
    }

    return outString;
  }
}
