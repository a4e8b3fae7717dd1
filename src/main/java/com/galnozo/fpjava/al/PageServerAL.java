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

public class PageServerAL extends ALServletHandlerObj
{
	private static final long serialVersionUID = 4813610759958577954L;
	Properties initPages = new Properties();
	Hashtable<String,String> sslPages;


	public PageServerAL(ALsession sess) throws RemoteException
	{
		super(sess);
		try{
			FileInputStream propfile = new FileInputStream("PageServer.ini");
			initPages.load(propfile);
			session.writeLog(-2, this.getClass().getName()+" PageServer.ini Loaded");
			session.writeLog(-2, this.getClass().getName()+" "+initPages.toString());
		}
		catch(Exception e){}
		
		sslPages = new Hashtable<String,String>();
		try
		{
			FileInputStream sslfile = new FileInputStream("PageServer.ssl");
			BufferedReader sslin = new BufferedReader(new InputStreamReader(sslfile));
			String s1;
			while((s1 = sslin.readLine() )!= null)
			{
				s1 = s1.trim();
				sslPages.put(s1,s1);
			}
			sslin.close();
			
		}
		catch(Exception e)
		{
			session.reportException(e);
		}
	}
	
	@Override
	public int handleHttp(String cmd, String[] pnames, String[][] pvals) throws RemoteException
	{
		if(cmd.equalsIgnoreCase("getpage"))return pageserver(pnames,pvals);
		return 0;
	}
	
	private int pageserver(String[]pnames, String[][]pvals)
	{
		html = new Vector<String>();
		String[] pageValues = getParm("page", pnames, pvals);
		String[] initValues = getParm("initial", pnames, pvals);
		
		// The page is used as a path relative to the page directory, so drive letters, parent
		// steps and absolute paths are refused.
		if(pageValues == null || pageValues[0].contains(":") || pageValues[0].contains("..") || pageValues[0].startsWith("/")|| pageValues[0].startsWith("\\"))
		{
				html.addElement(new String("Invalid URL, no 'page' parameter"));
				return 1;
		}
		
		//get the page name --and are they asking to be
		//part of the Web Page Server (i.e., for count)
		String countval = getParmVal("count", pnames, pvals);
		if(countval != null)
		{
			ServletPageServerStatusAgent.incrementCounter(countval);
		}
		
		
		/*******************************************************/
		/* Load the Desired HTML file */
		/*******************************************************/
		String page = pageValues[0];

		//determine if should using SSL
		try
		{
			// The ssl list is matched only on the exact page name, trimmed lines from
			// PageServer.ssl.
			if (sslPages.get(page) != null) session.setSsl(true);
		}
		catch(RemoteException e)
		{
			session.reportException(e);
		}

		//try to get the Html page
		boolean gotfile = false;
		BufferedReader htmlin = null;
		String CAPPage = page.toUpperCase();
		String htmlfile = null;
		// The check is case-insensitive, and any name containing ".htm" (including ".html") is
		// used as given; otherwise ".htm" is tried first and ".html" second.
		if(CAPPage.indexOf(".HTM") == -1) htmlfile = session.getServletPageDirectory()+"/"+page+".htm";
		else htmlfile = session.getServletPageDirectory()+"/"+page;
		try
		{			
			session.println("Serving Page ["+htmlfile+"]");
			htmlin = new BufferedReader(new InputStreamReader(new FileInputStream(htmlfile)));
			gotfile = true;
				
		}
		catch(FileNotFoundException fex)
		{
			//dont care, have another chance
		}

		try{
			if(!gotfile)
			{
				htmlfile = session.getServletPageDirectory()+"/"+page+".html";
				session.println("Serving Page ["+htmlfile+"]");
				htmlin  = new BufferedReader(new InputStreamReader(new FileInputStream(htmlfile)));
			}
			
			//read the Html page and send 
			
			//see if we should just get the inner content
			String ins = getParmVal("insert", pnames, pvals);
			// With insert=yes only the text between the body tags is kept, for example "<body
			// class=x>Hi" gives "Hi". A file with no body tag gives no lines.
			if(ins != null && ins.equalsIgnoreCase("yes"))
			{

				boolean inBody = false;
				while(true)
				{
					String line = htmlin.readLine();
					if(line == null) break;
					
					if(!inBody)
					{
						//make sure we have the body tag
						String lin = line.toLowerCase();
						int pos = lin.indexOf("<body");
						if(pos == -1) continue; //nope
						int p2 = lin.indexOf(">", pos+1);
						if(p2 == -1)continue; //nope
						inBody = true;
						if(p2 < line.length()-1)
						{
							String x = line.substring(p2+1);
							html.addElement(x);
						}
						continue;
					}
					String lin = line.toLowerCase();
					int pos = lin.indexOf("</body");
					if(pos == -1)
					{
						//keep going and continue
						html.addElement(line);
						continue;
					}
					//we have the end, so stop
					
					//keep any content before the closing body tag
					if(pos > 0)
					{
						String s1 = line.subSequence(0,pos).toString();
						html.addElement(s1);
					}
					break;
				}
				// The insert path closes the reader before returning.
				htmlin.close();
				return 1;
			}


			//now do general read
			while(true)
			{
				String line = htmlin.readLine();
				if(line == null)break;
				

				int i1 = line.indexOf("SERVLETAREA");
				if (i1 != -1)
				{
					// The 11 skips the marker, e.g. "aSERVLETAREAb" becomes "ab".
					line = line.substring(0,i1) + line.substring(i1+11,line.length());
						// remember which page is being served
						session.setCurrentHtmlPage(htmlfile);
						// An "initial" parameter takes priority over the PageServer.ini entry for
						// this page. Either one stops the read at the marker and returns 3 with
						// nextCommand set.
						if(initValues != null)
						{
								htmlin.close();
								nextCommand = initValues[0];
								return 3;
						}
						String nxtcmd;
						nxtcmd = initPages.getProperty(page);
						if(nxtcmd != null)
						{
							htmlin.close();
							nextCommand = nxtcmd;
							return 3;
						}
				}
				html.addElement(line);
			}
			htmlin.close();
		}
		catch (Exception e)
		{
			session.println("error serving page : "+htmlfile);
			// The page name comes from the request, so it is escaped before going into the html
			// output.
			html.addElement(new String("Unable to load Page : "+escapeHtml(page)));
			session.reportException(e);
			return 1;
		}

		// Return codes: 1 for a read error, a refused page or inserted content, 2 for a full
		// page, 3 when a next command was set.
		return 2;
	}

	/**
	 * Covers the five characters that are special in HTML text and attributes. The ampersand is
	 * replaced one character at a time, so it is never escaped twice.
	 */
	private static String escapeHtml(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
