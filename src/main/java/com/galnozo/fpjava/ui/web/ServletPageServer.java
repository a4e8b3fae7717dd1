/*
 * Serves the getpage command and rewrites page links in outgoing HTML so that .htm and .html links
 * point back at this servlet. The constructor loads PageServer.ssl into sslPages. filterString
 * then uses that set, together with the hostaddr, port, zone and alias fields loaded by initUIcon,
 * to build each new URL. The filter methods run filterString over one string or over each element
 * of a Vector and pass the result to the next stage, so stages run in the order addFilter appended
 * them.
 */
package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.al.fpALfactory;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.ui.Renderable;
import com.galnozo.fpjava.ui.UIsession;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ServletPageServer extends fpServletHandler implements htmlFilter
{
  private htmlFilter nextfilter;
  /**
   * Page names to link with HTTPS, each trimmed line of PageServer.ssl stored as both key and
   * value; lookups use the name as written in the link, without its extension and with its case
   * kept.
   */
  private Hashtable sslPages;

  private String[] cmds = {"getpage"};

  /*=========================================================================*/
  public ServletPageServer(fpALfactory alf,UIsession sess) throws fpException 
  {
    super(alf,sess);

    setCommands(cmds);

    overrideSignon = true;
    ALServletHandlerName = "com.galnozo.fpjava.al.PageServerAL";

    initializeStatusAgent("com.galnozo.fpjava.ui.web.ServletPageServerStatusAgent");

    sslPages = new Hashtable();

    // pages listed in PageServer.ssl are linked with HTTPS
    try
    {
      // If the file is missing or a read fails, the exception is swallowed and sslPages keeps
      // whatever lines were read, so pages not read link with http.
      FileInputStream sslfile = new FileInputStream("PageServer.ssl");
      BufferedReader sslin = new BufferedReader(new InputStreamReader(sslfile));

      String line;
      while((line = sslin.readLine()) != null)
      {
        line = line.trim();

        sslPages.put(line,line);
      }
    }

    catch(Exception E)
    { }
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
    // Walks the chain recursively and appends the stage at its tail.
    if(nextfilter == null)
      nextfilter = newstage;
    else
      nextfilter.addFilter(newstage);
  }

  /*=========================================================================*/
  public Vector filter(Vector inp)
  {
    Vector retval = new Vector();
    Enumeration elements = inp.elements();

    while(elements.hasMoreElements())
    {
      String text = null;
      Object element = elements.nextElement();
      // Elements are Strings or Renderables turned into HTML with toHtml; any other type makes the
      // cast throw ClassCastException.
      if(element instanceof String)
      	text = (String)element;
      else
        {
	  Renderable r = (Renderable)element;
	  text = r.toHtml();
        }
      retval.addElement(filterString(text));
    }

    if(nextfilter == null)
      return retval;

    return nextfilter.filter(retval);
  }

  /*=========================================================================*/
  private String filterString(String inString)
  {
    if(uiconInit == false)
      initUIcon();
    
    String outString = inString;
    int offs = 0;

// rewrite links of the form href="../pages/name.htm(l)"

    while(true)
    {

      String protocol = "http";
      String CAP = outString.toUpperCase();
      int hrefIdx = CAP.indexOf("HREF=\"../PAGES/",offs);
      if(hrefIdx == -1)
       break;
      // The page name starts at pageStart-2, right after the 15 characters of HREF="../PAGES/;
      // pageStart-11 is the first character of the link value.
      int pageStart = hrefIdx + 17;
      // The extension search starts from the href. A .html found past the closing quote gives
      // way to a .htm inside the link.
      int quoteEnd = CAP.indexOf('\"',pageStart);
      int htmlEnd = CAP.indexOf(".HTML",hrefIdx);
      int afterExt = htmlEnd + 5;
      if(htmlEnd == -1 || htmlEnd > quoteEnd)
      {
        htmlEnd = CAP.indexOf(".HTM",hrefIdx);
        afterExt = htmlEnd + 4;
      }
      if(htmlEnd == -1)
      {
        offs = pageStart;
        continue;
      }
      if(htmlEnd > quoteEnd)
      {
        offs = pageStart;
        continue;
      }
      String page = outString.substring(pageStart-2,htmlEnd);
      String tmp = outString;
      if(sslPages.get(page) != null)
        protocol = "HTTPS";
      outString = tmp.substring(0,pageStart-11) +
                  protocol + "://" +
                  hostaddr +
                  port + "/" +
                  zone + "/" +
                  alias + "?command=getpage&page=" +
                  page +
                  tmp.substring(afterExt,quoteEnd+1) +
                  tmp.substring(quoteEnd+1,tmp.length());
      offs = pageStart;
    }
// rewrite the remaining relative links to .htm(l) pages
    offs = 0;
    while(true)
    {
      String protocol = "http";
      String CAP = outString.toUpperCase();
      int hrefIdx = CAP.indexOf("HREF=\"",offs);

      if(hrefIdx == -1)
      break;
      // pageStart-2 is the first value character after HREF=", so the page name keeps any relative
      // path: href="docs/index.html" gives page=docs/index.
      int pageStart = hrefIdx + 8;
      int quoteEnd = CAP.indexOf('\"',pageStart);
      int htmlEnd = CAP.indexOf(".HTML",hrefIdx);
      int afterExt = htmlEnd + 5;
      if(htmlEnd == -1 || htmlEnd > quoteEnd)
      {
        htmlEnd = CAP.indexOf(".HTM",hrefIdx);
        afterExt = htmlEnd + 4;
       }
       if(htmlEnd == -1)
       {
        offs = pageStart;
        continue;
       }

       // A link holding HTTP: or HTTPS: before its extension is absolute and left alone, and links
       // the first pass rewrote carry http: too; both tests are needed because HTTP: does not
       // match inside HTTPS:.
       int httpIdx = CAP.indexOf("HTTP:",hrefIdx);
       if(httpIdx > hrefIdx && httpIdx < htmlEnd)
       {
        offs = pageStart;
        continue;
       }

       int httpsIdx = CAP.indexOf("HTTPS:",hrefIdx);
       if(httpsIdx > hrefIdx && httpsIdx < htmlEnd)
       {
        offs = pageStart;
        continue;
       }

       if(htmlEnd > quoteEnd)
       {
        offs = pageStart;
        continue;
       }

        String tmp = outString;
        String page = outString.substring(pageStart-2,htmlEnd);

       if(sslPages.get(page) != null)
        protocol = "HTTPS";
       outString = tmp.substring(0,pageStart-2) +
        protocol +"://" +
        hostaddr +
        port + "/" +
        zone + "/" +
        alias + "?command=getpage&page=" +
        page +
        tmp.substring(afterExt,quoteEnd+1) +
        tmp.substring(quoteEnd+1,tmp.length());
      offs = pageStart;

    }   
    return outString;
  }
}
