/*
 * Sends a text page to a PageMart pin with an HTTP GET that carries the pin and message in the
 * query string. The instance method uses the pin given at construction and forwards to the static
 * one. The response is read to its end and discarded, and any exception is printed rather than
 * thrown, so callers get no sign of failure.
 */
package com.galnozo.fpjava.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class PageMartPage implements Pager{
  public PageMartPage(String pn){
    Pin=pn;
  }
  public void page(String msg){
    page(Pin,msg);
  }
  public static void page(String pin,String message){
    try{
      // Spaces and line ends become underscores to keep the message usable in the URL; other
      // characters are not encoded.
      message=message.replace(' ','_').replace('\n','_');
      // After the replacements above, "hi there" is sent as "hi_there".
      URL pageURL = new URL("http://www2.pagemart.com/cgi-bin/rbox/pglpage-cgi?pin2="+pin+"&message1="+message);
      URLConnection Ucon = pageURL.openConnection();
      Ucon.setDoInput(true);
      Ucon.setDoOutput(false);
      Ucon.connect();
      BufferedReader rdr = new BufferedReader(new InputStreamReader(Ucon.getInputStream()));

      String line="";
      // The loop only drains the response so the request completes; the lines are not checked.
      while((line=rdr.readLine())!=null){
      }
    }catch(Exception e){e.printStackTrace();}
  }
  String Pin;
  public String toString(){return "PageMart PIN["+Pin+"]";}
  public static void main(String[] args){
    page(args[0],args[1]);
  }
}
