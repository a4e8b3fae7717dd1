/*
 * Sends a page by POSTing form fields, with the pin as To and the modem number as SysID, then
 * echoes each response line to standard output. The instance method forwards the pin and modem
 * number stored at construction. Exceptions are printed, not thrown.
 */
package com.galnozo.fpjava.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class PageNetPage implements Pager{
  public PageNetPage(String pn,String mn){
    Pin=pn;
    modemNumber=mn;
  }
  String modemNumber;
  public void page(String msg){
    page(Pin,modemNumber,msg);
  }
  public static void page(String pin,String modnum,String message){
    try{
      URL pageURL = new URL("http://www.pagenet.net/pagenet/page_gen");
      HttpURLConnection Ucon = (HttpURLConnection)pageURL.openConnection();
      Ucon.setRequestMethod("POST");
      Ucon.setDoInput(true);
      Ucon.setDoOutput(true);
      Ucon.connect();
      // The form body has to be written and closed before getInputStream reads the reply.
      OutputStreamWriter osw = new OutputStreamWriter(Ucon.getOutputStream());
      // write message
      String parms = "Response=pagenet/mail_sen.htm&Error=pagenet/pnet_err.htm&Partial=pagenet/pnet_err.htm&SysID="+modnum+"&To="+pin+"&message="+message;
      osw.write(parms);
      osw.close();
      BufferedReader rdr = new BufferedReader(new InputStreamReader(Ucon.getInputStream()));
      String line="";
      while((line=rdr.readLine())!=null){
	// Printing the response is the only sign of whether the service accepted the page.
	System.out.println(line);
      }
    }catch(Exception e){e.printStackTrace();}
  }
  String Pin;
  public static void main(String[] args){
    page(args[0],args[1],args[2]);
  }
}
