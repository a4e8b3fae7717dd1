package com.galnozo.fpjava.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

public class NextelPager implements Pager{
  public NextelPager(String pn){
    // build pin
    PIN=pn;
  }
  public void page(String msg){
    page(PIN,msg);
  }

  public static void page(String PIN,String message){
    try{
    // Blanks and line ends are turned into %20 so the message can sit in the URL query (the URL
    // may hold no line end); an empty message makes nextToken throw, which is caught and printed.
    StringTokenizer tokens = new StringTokenizer(message);
    String newMsg = "";
    newMsg += tokens.nextToken();
    while(tokens.hasMoreTokens()){
	newMsg += "%20"+tokens.nextToken();
    }
	URL pageURL = new URL("http://www.nextel.com/cgi-bin/sendPage.cgi?to01="+PIN+"&message="+newMsg+"&from=&subject=&type=single&action=send");
	// PIN is assumed to hold at least 10 digits, shown as a phone number; a shorter PIN throws
	// here before any request is made.
	System.out.println("Sending message to phone number: ("+PIN.substring(0,3)+") "+PIN.substring(3,6)+"-"+PIN.substring(6,10));

	URLConnection UCon   = pageURL.openConnection();
	UCon.setDoInput(true);
	UCon.setDoOutput(false);
	UCon.connect();
	BufferedReader reader= new BufferedReader(new InputStreamReader(UCon.getInputStream()));
	String line;
	// The reply is read to the end and discarded so the request completes; the success line does
	// not check its content.
	while((line=reader.readLine())!=null){
	}
	System.out.println("Your message has successfully been sent!");

    }catch(Exception e){
	e.printStackTrace();
    }
  }
  private String PIN;
  public String toString(){return "Nextel PIN["+PIN+"]";}

	public static void main(String[] args){
		page(args[0],args[1]);
	}

}
