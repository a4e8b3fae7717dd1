/*
 * Serves HTML page files for the "getpage" command by copying their lines into the inherited html
 * vector. The constructor loads page-to-command pairs from PageServer.ini and page names from
 * PageServer.ssl, and pageserver reads both on each request. A name that is missing, contains ":"
 * or "..", or starts with a slash is refused. Otherwise the .htm file is tried first, then the
 * .html file. With insert=yes only the body content is copied. Otherwise lines are copied until a
 * SERVLETAREA marker sets nextCommand, or until the file ends.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.ui.web.ServletPageServerStatusAgent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * PageServer ServletAL reads Html pages from disk and sends them to the
 * client. When the marker "SERVLETAREA" is found, the marker is removed and,
 * if an initial command is given or configured in PageServer.ini for the page,
 * serving stops so that command can be run next.
 */
public class PageServerAL extends ALServletHandlerObj{
	/**
	 * Keys are page names exactly as given in the "page" parameter, and values are the command put
	 * in nextCommand at the marker.
	 */
	Properties initPages = new Properties();
	/**
	 * Used as a set, since each trimmed line is stored as both key and value.
	 */
	Hashtable sslPages;

	public PageServerAL(ALsession sess)  throws RemoteException{
		super(sess);
			try{
				// A missing or unreadable PageServer.ini is silently ignored, which leaves
				// initPages empty so no page gets a configured command.
				FileInputStream propfile = new FileInputStream("PageServer.ini");
				initPages.load(propfile);
				session.writeLog(-2,this.getClass().getName()+" PageServer.ini Loaded");
				session.writeLog(-2,this.getClass().getName()
				+" "+initPages.toString());
			}catch(Exception e){
			}
			sslPages = new Hashtable();
			try{
				FileInputStream sslfile = new FileInputStream("PageServer.ssl");
				BufferedReader sslin = new BufferedReader(
						new InputStreamReader(sslfile));
				while(true){
					String sslLine = sslin.readLine();
					if(sslLine==null)
						break;
					// Trimming lets a line with stray spaces still match the page name exactly. A
					// blank line adds an empty-string key.
					sslLine = sslLine.trim();
					sslPages.put(sslLine, sslLine);
				}
			}catch(Exception e){
				session.reportException(e);
			}
	}	
	/** 
	 * @return the result of serving the page, or 0 if the command is not handled
	 */
	@Override
	public int handleHttp(String cmd, String[] pnames, String[][] pvals)  throws RemoteException {

		if(cmd.equalsIgnoreCase("getpage")){
			return pageserver(pnames,pvals);
		}
		else{
			return 0;
		}
	}

	//PageServer.ini is a file which stores htmlpage/next command matchups
	private int pageserver(String[] pnams, String[][] pvals){
		boolean gotfile;
		html = new Vector();
		String[] pageParm = getParm("page",pnams,pvals);
		String[] initParm = getParm("initial",pnams,pvals);
		// Refusing colons, parent references and leading slashes keeps the name relative to the
		// servlet page directory.
		if(pageParm==null 
		|| pageParm[0].contains(":") ||pageParm[0].contains("..")
		|| pageParm[0].startsWith("/") || pageParm[0].startsWith("\\")
		){
			html.addElement(new String("Invalid URL, no 'page' parameter"));
			return 1;
		}
		String count = getParmVal("count",pnams,pvals);
		// The named counter is incremented before the file is opened, so it counts the request
		// even if the page then fails to load.
		if(count!=null){
			ServletPageServerStatusAgent.incrementCounter(count);
		}
		
		String page = pageParm[0];
		
		//mark the session as ssl if the page is listed in PageServer.ssl
		try{
			if(sslPages.get(page)!=null)
				session.setSsl(true);
		}catch(RemoteException r){
			session.reportException(r);
		}
		
		gotfile = false;
		BufferedReader htmlin = null;
		String capPage = page.toUpperCase();
		String htmlfile = null;
		// For example, "home" becomes dir/home.htm, while "Home.HTML" contains ".HTM" once
		// uppercased and is used as given.
		if(capPage.indexOf(".HTM")==-1){
			htmlfile = session.getServletPageDirectory()+"/"+
						page+".htm";
		}
		else{
			htmlfile = session.getServletPageDirectory()+"/"+page;
		}
		try {
			 session.println("Serving Page ["+htmlfile+"]");
			 htmlin = new BufferedReader(
			 		new InputStreamReader(
			 				new FileInputStream(htmlfile)));
			 gotfile = true;
			}catch (FileNotFoundException e) {
				// try the .html extension below
			} 

		try {
			// If this .html open also fails, the exception reaches the catch below and the method
			// returns 0.
			if(!gotfile){
				htmlfile = session.getServletPageDirectory()+"/"+
						page+".html";
				session.println("Serving Page ["+htmlfile+"]");
				htmlin = new BufferedReader(
    				                new InputStreamReader(
        				                new FileInputStream(htmlfile)));
			}
			String insert = getParmVal("insert", pnams, pvals);
			if(insert!=null){
				if(insert.equalsIgnoreCase("yes")){
					// only the contents of the body tag are inserted
					boolean inBodyTag = false;
					while(true){
						String line = htmlin.readLine();
						if(line==null)
							break;
						if(!inBodyTag){
							String lower = line.toLowerCase();
							// For example, "<BODY bgcolor=x>Hi" gives "<body" at 0 and ">" at 15,
							// so "Hi" is kept. A "<body" without ">" on the same line is skipped.
							int bodyTagPos = lower.indexOf("<body");
							if(bodyTagPos!=-1){
								int endPos = lower.indexOf(">",bodyTagPos+1);
								if(endPos!=-1){
									inBodyTag = true;
									if(endPos<line.length()-1){
										html.addElement(line.substring(1+endPos));
									}
								}
							}
							continue;
						}else{
							String lower = line.toLowerCase();
							int bodyendPos = lower.indexOf("</body");
							if(bodyendPos!=-1){
								// A position of 0 means nothing precedes the closing tag on that
								// line.
								if(bodyendPos>0){
									html.addElement(line.subSequence(0,bodyendPos));
								}
								break;
							}
							html.addElement(line);
							continue;
						}
					}
					htmlin.close();
					return 1;
				}
			}
			while(true){
				String line = htmlin.readLine();
				if(line==null){
					htmlin.close();
					return 2;
				}
				int servAreaPos =  line.indexOf("SERVLETAREA");
				if(servAreaPos!=-1){
					// 11 is the length of "SERVLETAREA", and only its first occurrence on a line
					// is removed.
					line = line.substring(0,servAreaPos)+
							line.substring(servAreaPos+11,line.length());
					session.setCurrentHtmlPage(htmlfile);
					
					// An "initial" request parameter takes priority over the PageServer.ini entry.
					if(initParm!=null){
						htmlin.close();
						nextCommand = initParm[0];
						return 3;
					}
					String nxtcmd = initPages.getProperty(page);
					if(nxtcmd != null){
						htmlin.close();
						nextCommand = nxtcmd;
						return 3;
					}
				}
				// Without a command, the marker line is kept without its marker and serving goes
				// on.
				html.addElement(line);
			}
		} catch (Exception e) {
			session.println("error serving page : "+htmlfile);
			// The page name comes from the request, so it is HTML-escaped before being echoed.
			String errstring =("Unable to load Page : "+page.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;"));
			html.addElement(errstring);
			session.reportException(e);
			return 0;
		}
	}

}
