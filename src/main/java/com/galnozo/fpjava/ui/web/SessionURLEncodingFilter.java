package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.ui.UIsession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This filter will look for URLs that start with the same host as the
 * owning session does and end with a double quote or apostrophe.  If it finds one,
 * it will run the URL though HttpServletResponse.encodeURL and will change it
 * if the response indicates it needs to change the URL (probably by adding
 * a Session Number).
 */
public class SessionURLEncodingFilter implements htmlFilter
{
  private UIsession session;
  /**
   * Upper-cased.
   */
  private String URL;
  private htmlFilter nextFilter;
  private int urlLen;
  private int changeCount;

  protected static final String ender = "||";

  private static final SimpleDateFormat df = 
    new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");

  public SessionURLEncodingFilter(UIsession sess)
  {
    this.session = sess;
    URL = 
      "://" + 
      session.getHostAddress() +
      session.getPort() +
      "/" + 
      session.getZone() +
      "/" + 
      session.getAlias() + "?";
    URL = URL.toUpperCase();
    urlLen = URL.length();
  }

  /**
   * Override the default Object toString.
   */
  public String toString()
  {
    return getClass().getName() + " " + hashCode();
  }

  /*=========================================================================*/
  public Vector filter(Vector inp)
  {
    int lineCnt = 0;
    Vector retval = new Vector();

    Enumeration invect = inp.elements();
    // The count covers only one Vector call. String calls add to it but never report it.
    changeCount = 0;
    while(invect.hasMoreElements())
    {
      lineCnt++;
      String line =  (String) invect.nextElement();

      retval.addElement(filterString(line));
    }

    println("Page processed, " + 
        lineCnt + " lines, " + 
        changeCount +
        " URLs encoded");

    if(nextFilter == null)
      return retval;

    return nextFilter.filter(retval);
  }

  private void println(String line)
  {
    session.println(df.format(new Date())
        + " | " 
        + getClass().getName() 
        + " | " 
        + line);
  }

  /*=========================================================================*/
  public String filter(String inp)
  {
    String retval = filterString(inp);

    if(nextFilter == null)
      return retval;

    return nextFilter.filter(retval);
  }

  /*=========================================================================*/
  public void addFilter(htmlFilter stage)
  {
    if(nextFilter == null)
      nextFilter = stage;
    else
      nextFilter.addFilter(stage);
  }

  /*=========================================================================*/
  private String filterString(String inString)
  {
    int offs = 0;
    int pos = -1;
    String CAP = inString.toUpperCase();
    // Look for our URL, then the closing quote (either single ['] or double ["])
    while((pos = CAP.indexOf(URL, offs)) != -1)
    {
      boolean https = false;
      // The character before "://" tells the schemes apart. It is 'S' for https.
      if(CAP.charAt(pos - 1) == 'S')
      {
        https = true;
      }

      int dqIdx = CAP.indexOf("\"", pos);
      int sqIdx = CAP.indexOf("'", pos);
      if(dqIdx == -1 && sqIdx == -1)
        break;

      // a single quote comes first: use it only if the URL is opened by one
      if((sqIdx < dqIdx || dqIdx == -1) && sqIdx != -1)
      {
        // pos-5 is the character before "http". For https it is the 'T' of the scheme, which hits
        // the default branch and ends the search.
        int k = pos - 5;
        boolean stop = false;
        for(int n=0; n < 2; n++)
        {
          char c = CAP.charAt(k);
          switch(c)
          {
            case '\"'  :
              stop = true;
              break;
            case '\''  :
              dqIdx = sqIdx;
              stop = true;
              break;
            case 'H' :
              break;
            default    :
              stop = true;
          }
          k--;
          if(stop)
            break;
        }
      }

      // If only a single quote follows, dqIdx stays -1 here unless the look-back changed it, and
      // the search then ends.
      if(dqIdx == -1)
        break;
      String urlEnd = inString.substring(pos, dqIdx);
      String url = null;
      int startOffset = 4;
      if(https == false)
      {
        url = "http" + urlEnd;
      }
      else
      {
         startOffset = 5;
        url = "https" + urlEnd;
      }
      HttpUIcontroller huic = (HttpUIcontroller)session.getdispobj();
      // encodeURL may add a session id. The URL is returned unchanged when the container doesn't
      // need one.
      url = huic.getResponse().encodeURL(url);
      inString = 
        inString.substring(0,pos-startOffset)   
        + url 
        + inString.substring(dqIdx);

      // Offsets after the replacement move by the encoded URL's added length. offs only has to
      // pass this match of URL, so pos+urlLen is enough.
      offs = pos + urlLen;
      CAP = inString.toUpperCase();
      changeCount++;
    }
    return inString;
  }
}
