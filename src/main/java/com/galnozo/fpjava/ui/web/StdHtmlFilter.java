/*
 * Rewrites each href whose value reaches a .htm or .html extension before its closing quote into a
 * servlet getpage URL. The URL is built from host, port, zone and alias read once from the
 * session's HttpUIcontroller. Each filter call runs filterString first and then hands the result
 * down the chain built by addFilter.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.ui.UIsession;

import java.util.Enumeration;
import java.util.Vector;

public class StdHtmlFilter implements htmlFilter
{
  htmlFilter nextfilter = null;
  boolean uiconInit = false;
  String hostaddr,port,zone,alias;
  HttpUIcontroller uicon;
  UIsession session;

  public StdHtmlFilter(UIsession sess)
  {
    session = sess;
  }

  /**
   * Runs on the first filterString call; setting uiconInit first keeps it from running again.
   */
  private void initUIcon()
  {
    uiconInit = true;

    uicon = (HttpUIcontroller)session.getdispobj();

    hostaddr = uicon.getHostAddress();
    port = uicon.getPort();
    zone = uicon.getZone();
    alias = uicon.getAlias();
  }

  public String filter(String inp)
  {
    if(nextfilter == null)
      return filterString(inp);

    return nextfilter.filter(filterString(inp));
  }

  public void addFilter(htmlFilter newstage)
  {
    if(nextfilter == null)
      nextfilter = newstage;
    else
      nextfilter.addFilter(newstage);
  }

  public Vector filter(Vector inp)
  {
    Vector retval = new Vector();
    Enumeration einp = inp.elements();

    // Elements must be Strings; the cast throws ClassCastException otherwise.
    while(einp.hasMoreElements())
      retval.addElement(filterString((String)einp.nextElement()));

    if(nextfilter == null)
      return retval;

    return nextfilter.filter(retval);
  }

  private String filterString(String inString)
  {
    if(uiconInit == false)
      initUIcon();

    String outString = inString;
    int offs = 0;

    offs = 0;

    while(true)
    {
      String CAP = outString.toUpperCase();
      int hrefIdx = CAP.indexOf("HREF=\"",offs);
      if(hrefIdx == -1)
        break;
      // valueStart-1 is the first value character, just after the 6 characters of HREF=".
      int valueStart = hrefIdx + 7;
      // The search starts at the link value. The extension and the quote that follows it
      // are both dropped from the value, and a closing quote is added back.
      int quoteEnd = CAP.indexOf('\"',valueStart);
      int htmlIdx = CAP.indexOf(".HTML",valueStart-1);
      if(htmlIdx == -1 || htmlIdx > quoteEnd)
        htmlIdx = CAP.indexOf(".HTM",valueStart-1);
      if(htmlIdx == -1)
      {
        offs = valueStart;
        continue;
      }

      if(htmlIdx > quoteEnd)
      {
        offs = valueStart;
        continue;
      }

      String tmp = outString;
      outString = tmp.substring(0,valueStart-1) +
                  "http://" +
                  hostaddr +
                  port +
                  "/" +
                  zone +
                  "/" +
                  alias +
                  "?command=getpage&page=" +
                  tmp.substring(valueStart-1,htmlIdx) +
                  "\"" +
                  tmp.substring(quoteEnd+1,tmp.length());
      // The rewritten value has no extension left, so searching again from valueStart does not
      // match it a second time.
      offs = valueStart;
    }

    return outString;
  }
}
