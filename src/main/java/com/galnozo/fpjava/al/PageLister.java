package com.galnozo.fpjava.al;

import java.util.Vector;

/**
 * Abstract class for breaking a list of strings into smaller pages for display.
 * <P>
 * It is expected that the beginning and ending of the html page in which the 
 * information is to be inserted is handled elsewhere.
 * <P>
 *  To use, a subclass must be created and the [getNextLine] Method
 *   implemented.  The number of lines displayed on each page is passed to the constructor. 
 * <P>
 * Use the getPageList method when you want to send the PageLister output directly 
 * to the html vector.
 * It is called with an html vector and a page number to display.  
 * As the getPageList is called, it checks if the page number requested 
 * has already been created, and if not, it calls nextPageList, which 
 * calls getNextLine for each line of the next page and sets a listEnd flag 
 * if the end of the list was reached.
 * Pages already built are kept in memory so that a page is not regenerated 
 * on each refresh. 
 * <!--
 * currentpage is kept to provide an easy way to know if the user is going forward 
 * or backwards in the page listing.
 * -->
 */
public abstract class PageLister{
	/**
	 * Sets the length of every page array. With zero, nextPageList never calls getNextLine, so
	 * listEnd is never set.
	 */
	private int itemsPerPage;
	/**
	 * Becomes true once getNextLine returns null. After that no new page is built, and
	 * out-of-range requests show the last page built.
	 */
	private boolean listEnd = false;
	/**
	 * Zero-based index of the page last output; getCurrentPage and the nav links add one.
	 */
	private int currentpage = 0;
	private Vector pagesVector;
	//contains a String[] of lines for each page
	private Vector pageSizeVector;
	//Contains an integer pagesize for each corresponding line containing String[] in pagesVector
	private ALsession session;
	private String command;
	private boolean outputNav;

/**
*A Pagelister object must be instantiated for any list which needs to be broken 
*into pages.  The command parameter is the text of the command used in the 
*navigation links to get another page of the list. 
*If the command parameter is empty, getPageList is assumed. 
*
* @param sess ALSession information for creating navigation line
* @param xcommand The text of the command which, when called, will display this list
* @param xitemsPerPage Number of items per page
* @param xoutputNav Set to true to have the navigation line to the list added to the page
*/
	public PageLister(ALsession sess, String xcommand, int xitemsPerPage, boolean xoutputNav){
		session = sess;
		// Only blank text falls back to the default command; a null xcommand throws here.
		if(xcommand.trim().equals(""))
			command = "getPageList";
		else	
			command = xcommand;
		itemsPerPage = xitemsPerPage;
		outputNav = xoutputNav;
		pagesVector = new Vector();
		pageSizeVector = new Vector();
	}

/**
* This is the function which must be implemented by a subclass.
* Returns the next line of the list, or null when the end of the list is reached.
*/	
	abstract protected String getNextLine();


/**
* getImageHTML converts the item code held in a field into an html image tag
* for the item picture.
*
* @param picture the field containing the itemcode for which to get an image 
* html tag. The field::chop method is used to remove trailing whitespace.
* A field is passed to this function and not a string so that all visual classes 
* may use this function without knowing about each other.
*/
	protected String getImageHTML(field picture){
		String html = "";
		if(!picture.chop().equals("") && !picture.toString().trim().equals("0")){
			html = "<img border=0 alt="+picture.toString().trim()+" src=../media/items/"+picture.chop().toString().toLowerCase()+".gif>"; 
		}
		else
			html = "<img border=0 alt=>";
		return html;
	}
/**
* getThumbHTML converts the item code held in a field into an html image tag
* for the item thumbnail.
* 
* @param picture is the field containing the itemcode. It uses 
* field::chop() to get the actual text from the field object.
* A field is passed to this function and not a string so that all visual classes 
* may use this function without knowing about each other.
*/
	protected String getThumbHTML(field picture){
		String html = "";
		if(!picture.chop().equals("") && !picture.toString().trim().equals("0")){
			html = "<img border=0 alt="+picture.toString().trim()+" src=../media/thumbs/"+picture.chop().toString().toLowerCase()+".gif>"; 
		}
		else
			html = "<img border=0 alt=>";
		return html;
	}

	/**
	 * Pulls up to itemsPerPage lines into a new page, stores the page and its real line count, and
	 * outputs those lines. It always returns 1.
	 */
	private  int nextPageList( Vector html){
		//initialize a new page
		String[] page  = new String[itemsPerPage];
		String temp;
		int i;
		for(i=0; i<itemsPerPage ; i++){
			//placeholder line in case getNextLine does not return a value
			page[i] = new String("Page:"+(pagesVector.size()+1)+" Line:"+i+"<br>");
			temp = getNextLine();	
			// A null ends the list, and the page keeps the lines read so far. For example, 23
			// lines at 10 per page give pages of 10, 10 and 3.
			if(temp==null){
				listEnd = true;
				break;
			}	
			else{
				page[i] = temp;
				html.addElement(page[i]);
			}
		}
		// This is read before the add, so it is the index the new page is about to take.
		currentpage = pagesVector.size();
		pagesVector.addElement(page);
		//if i is the same as itemsPerPage, then more items may still be available
		//handled in getNavLine
		pageSizeVector.addElement(new Integer(i));
		if(outputNav){
			outputNavLine(html);
		}
		return 1;
	}


/**
* Adds the lines of the requested page to the html vector for display.
*@param html vector with html lines to be displayed
*@param spage string containing the page number requested
*
*@see PageLister
*/
	public int getPageList(Vector html, String spage){
		
		int pagesize;
		int pagenum;
		int returnval;
		try{
			// Page numbers are one-based, so "3" becomes index 2. Unparsable or null text gives
			// -1.
			pagenum = Integer.parseInt(spage.trim())-1;
		}catch(Exception e){
			pagenum = -1;
		}
		String[] page;
		
		// Once the list has ended, a missing or out-of-range number shows the last built page
		// again.
		if(listEnd && (pagenum < 0 || pagenum >= pagesVector.size()))
			pagenum = pagesVector.size()-1;
		// Before the end, both a missing number and any number past the built pages build only the
		// next page. Asking for page 5 with 2 built produces page 3.
		if(pagenum < 0)
			//Case of PageNumberParameterMissing
			returnval =  nextPageList(html);
		else if(pagenum>= pagesVector.size())
			//Case of PageNotYetReached
			returnval =  nextPageList(html);
		else{
			//Case of PageAlreadyInMemory
			page = (String[]) pagesVector.elementAt(pagenum);
			Integer tempsize = (Integer) pageSizeVector.elementAt(pagenum);
			pagesize = tempsize;

			// Only the stored count is replayed, so unused placeholder slots stay hidden.
			for(int i=0; i<pagesize ; i++)
				html.addElement(page[i]);
			currentpage = pagenum;
			if(outputNav){
				outputNavLine(html);
			}
			returnval =  1;
		}
		return returnval;
	}
/**
* Base implementation, You may wish to implement something.
* This adds the line returned by getNavLine to the passed HTML Vector.
* You can call it from a subclass if you want to add a navigation line at
* a different point
* 
* @param html A Vector containing the html being generated for output.
* @see getNavLine

*/
	public void outputNavLine(Vector html){
			html.addElement(getNavLine());
		return;
	}
/**
* Formats an HTML line (string) containing the current page number, links
* to the previous and next pages and links to all pages built so far.
* <P>
* Base implementation, you may wish to override
*/
	public String getNavLine(){
			String linestring = "";
			linestring = "<p align=center>Page: "+(currentpage+1)+"</p>";
			linestring = linestring + "<p align=center>";
			// currentpage is zero-based, so it equals the one-based number of the previous page.
			if(currentpage>0)
				linestring = linestring + "<a href=\"http://" +
	    		session.getHostAddress()+session.getPort()+"/"+session.getZone()+"/"+session.getAlias()+"?command="+command+"&page="+(currentpage)+"\">"+
	    		"&lt;&lt; Previous Page "+"</a>";
			linestring = linestring+"  |  ";
			for(int i=1; i<= pagesVector.size(); i++){
				if(i!=currentpage+1)
					linestring = linestring + "<a href=\"http://" +
			    	session.getHostAddress()+session.getPort()+"/"+session.getZone()+"/"+session.getAlias()+"?command="+command+"&page="+i+"\">"+i+"</a>";
	    		else
	    			linestring = linestring + i;
	    		linestring = linestring + "  |  ";
		}
			// Next is offered when a later page is in memory, or while the list has not ended,
			// because requesting the unbuilt page builds it.
			if(currentpage<pagesVector.size()-1)
				linestring = linestring + "<a href=\"http://" +
	    		session.getHostAddress()+session.getPort()+"/"+session.getZone()+"/"+session.getAlias()+"?command="+command+"&page="+(currentpage+2)+"\">"+
		    	" Next Page &gt;&gt;"+"</a>";
		 	else if(!listEnd)
		 		linestring = linestring + "<a href=\"http://" +
			    session.getHostAddress()+session.getPort()+"/"+session.getZone()+"/"+session.getAlias()+"?command="+command+"&page="+(currentpage+2)+"\">"+
			    " Next Page &gt;&gt;"+"</a>";
			linestring = linestring + "</p>";
			return linestring;
	
	}

/**
* Returns the page that is last displayed
* @see PageLister
*/
	public int getCurrentPage(){
		return currentpage+1;
	}
/**
* Returns the number of pages currently in memory
* @see PageLister
*/
	public int getMaxPage(){
		return pagesVector.size();
	}


}
