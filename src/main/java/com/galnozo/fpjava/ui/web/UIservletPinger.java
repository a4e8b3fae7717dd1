package com.galnozo.fpjava.ui.web;

import com.galnozo.fpjava.mail.Mailer;
import com.galnozo.fpjava.util.EmailPager;
import com.galnozo.fpjava.util.Pager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 calls status/ping page and sends notifications as needed
 This checks every servlet pinging page. To run it you have to create a properties file.
 Below is a section of an example that uses UIdemo for testing.
 <pre>
 ##########################
 # Ping Monitoring
 # ping : PingTarget#{Name(one word)} : Address : SiteZone : siteAlias : waitseconds : errorsToPage : errorReceivers(pager) : logDir : numLogs
 ping : target1 : localhost:5005 : defaultzone : cgi-bin/uidemo.exe : 30 : 1 : console : ./   : 4 :
 # email settings
 # if none or errorspage is zero, then email is disabled
 # Smtp host, recipients (comma separated), from, errorspageEmail
 email : alerts@mail.example : 0
 # repeat notify after x additional failures
 email-notify-after : 50
 </pre>
 */

public class UIservletPinger extends Pinger {  
	/**
	 * Kept so that notify can pass the same mail settings to every EmailPager before it pages.
	 */
	Properties propEmail;
	public UIservletPinger(String hst,String addr,String zn,String al,int secs,String dir,int keepcnt,Pager[]pgr,
			int pafter,String[]email,Properties propEmail,int repNot, String emf) {
		// The interval is given in seconds and stored in milliseconds for sleep; a waitseconds of
		// 30 gives 30000.
		wait = secs * 1000;
		host=hst;
		address=addr;
		saveDir=dir;
		keepFiles=keepcnt;
		pagers=pgr;
		pageAfter=pafter;
		if (zn!=null) zone=zn;
		if (al!=null) alias=al;
		emailAddrs=email;
		this.propEmail=propEmail;
		repeatNotification=repNot;
		emailFrom=emf;
		// create a mailer if emailAddrs exists
		if (emailAddrs != null) {
			// If mail properties exist, use them
			if (propEmail != null) {
				// cliff is created only when emailAddrs is non-null, and notify only uses it under
				// the same condition.
				cliff = new Mailer(propEmail);
			} else {
				// if they do not exist, try using localhost
				cliff = new Mailer("127.0.0.1");
			}
		}
	}
		
	/**
	 * Appends the pinged URL, pages every pager, then mails each address. pagers must be non-null,
	 * because its length is read without a check.
	 */
	protected void notify(String msg) {
		msg+="\n URL Was " + pingURL.toExternalForm();
		for (int i=0; i<pagers.length; i++) {
			if (pagers[i] instanceof EmailPager && propEmail != null) ((EmailPager)pagers[i]).setMailProperties(propEmail);
			pagers[i].page(msg);
			out("Page sent : " + pagers[i].toString());
		}
		if (emailAddrs != null) {
			for (int i=0; i<emailAddrs.length; i++) {
				cliff.sendMail(emailAddrs[i], emailFrom, "Pinger Notification", msg);
				out("Email sent to " + emailAddrs[i]);
			}
		}
	}
	
	/**
	 * One ping per cycle, forever. The socket factory and host name verifier are built once before
	 * the loop and reused for every ping. A failed SSL setup leaves pingSocketFactory null, and
	 * the connection then keeps its default factory.
	 */
	public void run() {
		int timeout=7000;
		// bypass certificate issues
		System.setProperty("jsse.enableSNIExtension", "false");
		TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() { return null; }
			public void checkClientTrusted(X509Certificate[] certs, String authType) { }
			public void checkServerTrusted(X509Certificate[] certs, String authType) { }
		}};
		SSLSocketFactory pingSocketFactory = null;
		try {
				SSLContext sc = SSLContext.getInstance("SSL");
				sc.init(null, trustAllCerts, new java.security.SecureRandom());
				pingSocketFactory = sc.getSocketFactory();
		} catch (Exception e) { e.printStackTrace(); }
		// Create all-trusting host name verifier
		HostnameVerifier allHostsValid = new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) { return true; }
		};
		while (true) {
		    // Per-cycle state is reset first, so a failure in an earlier cycle cannot mark this
		    // ping as failed.
		    error=false;
		    errorText="";
		    HttpURLConnection httpsConnection=null;
		    try {

		    	pingURL=new URL("https://" + address + "/" + zone + "/" + alias + "?command=status&statuscommand=ping");
		    	initOut();
		        httpsConnection = (HttpURLConnection) pingURL.openConnection();
		        if (httpsConnection instanceof HttpsURLConnection) {
		            if (pingSocketFactory != null) ((HttpsURLConnection) httpsConnection).setSSLSocketFactory(pingSocketFactory);
		            ((HttpsURLConnection) httpsConnection).setHostnameVerifier(allHostsValid);
		        }
		        httpsConnection.setConnectTimeout(timeout);
		        httpsConnection.setReadTimeout(timeout);
		        httpsConnection.setRequestMethod("GET");
		        int responseCode = httpsConnection.getResponseCode();
		        // Codes 200 to 399 count as a good ping, so a redirect is not treated as an error.
		        if (responseCode < 200 || responseCode >= 400) {
		            error=true;
		            errorText= host + " Returned error response code "+ responseCode + "\n";
		            out(host + " Returned error response code "+ responseCode);
		        } else {
		            BufferedReader in = new BufferedReader(new InputStreamReader(httpsConnection.getInputStream()));
		            String line;
		            while ((line = in.readLine()) != null) println(line);
		            in.close();
		        }
		        endOut();
		    } catch (Exception e) {
		        error=true;
		        errorText=host+" Failing to Respond to Pings"+"\n";
		        out(host+" Failing to Respond to Pings. Exception:");
		        e.printStackTrace();
		    } finally {
		    	try { // close output stream
		    		// Any exception here is ignored, including the one thrown when the URL could
		    		// not be built and the connection is still null.
		    		httpsConnection.getOutputStream().close();
		    	} catch (Exception ignored) {}
		    }
		    if (!error) {
		    	String totalText="";
		    	if (totalErrors>0) totalText=" total Errors : " + totalErrors;
				out("Ping OK" + totalText);
				// The recovery notice is sent only if the failure streak was long enough to have
				// sent a failure notice.
				if (missCount>=pageAfter) {
					notify(host+" Good Ping Re-established");
				}
				missCount=0;
				lastNotify=0;
			} else {
				missCount++;
				totalErrors++;
				out("Error(s) encountered count=" + missCount + " last Notified : " +lastNotify + lastNotifyTime 
						+ " total errors=" + totalErrors);
				// A notice is sent at exactly pageAfter misses, then again every
				// repeatNotification misses after that. With pageAfter 1 and repeatNotification
				// 50, notices go out at misses 1, 51 and 101. A repeatNotification of zero sends
				// no repeats.
				if (missCount>=pageAfter) {
					if (missCount==pageAfter) {
						notify(host+" Ping Error " + errorText);
						lastNotifyTime=" "+(new Date().toString());
						lastNotify=missCount;
					} else if (missCount==lastNotify+repeatNotification) {
						notify(errorText);
						lastNotifyTime=" "+(new Date().toString());
						lastNotify=missCount;
					}
				}
			}
			try {
				sleep(wait);
			} catch (Exception ignored) {}
		}
	}
	
}
