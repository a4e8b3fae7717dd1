package com.galnozo.fpjava.al;
import com.galnozo.fpjava.fpException;
import java.rmi.RemoteException;
import java.sql.Connection;
import org.jdom.Element;

/** 
  * WEB version of SS-TABLE-MAINT. Allows users to do basic table maintenance over the WEB
  */
public class SqlTableMaintenanceHandler extends ALServletHandlerObj
{
	protected int[] viewLayout = new int[0];

	protected String[] componentRowClass = new String[18];

	protected String[] componentStyle = new String[18];

	protected String[] userComponents;

	private String editFormName;


	/** Object used to store the data record the handler is currently viewing
	 *
	 */
	protected Entity dataEntity;

	/** Object used to store the complete result set of the search
	 *
	 */
	protected Entity viewEntity;

	/** Page to navigate to for the next/previous page
	 *
	 */
	protected String pageCommand;

	/** Page to execute the add command on
	 *
	 */
	protected String addCommand;

	/** Default format for a single record for editing and deleting
	 *
	 */
	protected String editHtmlPage;

	/** Default format for a single record for add action
	 *
	 */
	protected String addHtmlPage;

	/** Title to display at the top of each page
	 *
	 */
	protected String displayTitle;

	/** Form Processor used by the edit page
	 *
	 */
	protected FormProcessor editForm;

	/** Form Processor used by the add page
	 *
	 */
	protected FormProcessor addForm;
	
	/**
	 * Used to format problem strings from the form processor.
	 */
	protected FormProcessorProblemFormatter formProblemFormatter;

	/** Used to control if paging is shown as prev/next links with a page entry form
	 *
	 */
	protected boolean directPaging = false;

	/** Used to control if the total number of pages is displayed
	 *
	*/
	protected boolean showPageOfTotal = false;

	/** Used as image for the search button
	 *
	 */
	protected String searchImage = "";

	/** Used for getting transaction trax data 
	 * 
	 */
	protected String traxClass;

	/**
	 * Used as described attribute of trax user field  
	 * 
	 */
	protected String traxDesc;

	/**
	 * Connection used for database access  
	 * 
	 */
	protected Connection con;

	/**
	 * Trax data used for transaction control 
	 * 
	 */
	protected String trax;

	/**
	 * Parameter in the URL to specify the trax data to use 
	 * 
	 */
	protected String traxParm;

	int addCount = 0;

	protected boolean outputProblems = false;

	protected boolean splitPageLinks = false;

	protected int splitPageLinksNumber = 5;

	private String searchGoLinkText = "Go";

	protected boolean connectionRuntime = false;

	protected String[] whereFieldNames;

	protected String[] whereFieldValues;

	//hierarchy support
	private String drillThroughCommand = null;

	private boolean verifyPassword;

	private field passwordField_1;

	private String passwordField_2;

	private boolean showRequiredFieldIndicator = false;

	private String requiredFieldIndicator = "**";

	private String requiredFieldIndicatorColor = "Black";

	private boolean showErrorIndicator = true;

	private String errorIndicator = "**";

	private String errorIndicatorColor = "Red";

	protected boolean useServletRegion;

	protected boolean getVectorOnly;

	private boolean randomAccessReadsOk = false;

	protected String regionName;

	// Used to name the paging span
	private String dataTableId;

	private String pageFormName = "pageEntry";

	private String lastRecord = null;

	// Allow editor in script to override default
	private boolean useObfuscator = FormProcessor.isDefault_useObfuscator();

  /**
  *  Creates the data entry form in Add Mode for the user to fill out and returns it
  *
  * @throws fpException if  something goes wrong
  *
  */
	protected void outputAddForm() throws fpException
	{

		dataEntity.getFields().refreshValidValues(session);

		html.addElement("<h2>" + getAddTitleString() + "</h2>");

		for (int i = 0; i < viewLayout.length; i++)
		{
			// Layout entry 9 is where trax markup goes. The trax parameter is passed as a hidden
			// value only when traxParm is known.
			if (viewLayout[i] == 9)
			{
				if (trax != null)
					html.addElement(trax);

				// check if we have a trax value, which we should unless
				// html is created by the developer.
				if (traxParm != null)
					addForm.addHiddenValue("trax", traxParm);
			}
		}

		preShowAddForm();

		sendAddForm();

		// Remember this outputAddForm is used by add or copy to
		// add a new record.
	}

	protected void sendAddForm() throws fpException
	{
		addForm.outputForm(html);
	}

	/** Called by handle request on the create command
	 *
	*/
	protected int create(String[] pnams, String[][] pvals)
		throws java.rmi.RemoteException, fpException
	{
		// one of the first things we will do is see if a duplicate add was sent
		try
		{
			// check for a copy of the form
			int addx = Integer
					.parseInt(getParmVal("addx", pnams, pvals));
			// addx is the add counter written on an earlier form. A value below addCount means the
			// form was already submitted, so a resubmission shows the view instead of a second add
			// form.
			if (addx < addCount)
			{
				// if form we received is old then show view
				// to keep the flow correct. The dup could have come from
				// us outputing the view.
				return doView();
			}
		}
		catch (Exception e)
		{
			// no form key so we know it's the first time through
			// which is ok, save key on form and continue
		}

		// Bumped before the form is built so any older form copy with a lower counter is seen as
		// stale next time.
		addCount++;

		preCreate(pnams, pvals);

		// The entity and its field values are cleared so nothing from an earlier record leaks into
		// the new add form.
		dataEntity.clear();

		fieldlist fieldList = dataEntity.fields;

		// clear any fields we haven't set yet.
		fieldList.clear();

		// need to look for any where fields that were passed
		// so that user can customize add records
		if (whereFieldNames != null)
		{
			// whereFieldValues is indexed in step with whereFieldNames, so both arrays must be the
			// same length or this loop throws. Names that are not fields of this table are logged
			// and skipped.
			for (int i = 0; i < whereFieldNames.length; i++)
			{
				try
				{
					field fieldObj = fieldList.getfield(whereFieldNames[i]);
					fieldObj.load(whereFieldValues[i]);
				}
				catch (fpException fpe)
				{
					// don't care , just not a field we have in this table
					dlh.writeLog(-1, dlt, getClass().getName()
							+ " doAdd, where field look failed ["
							+ whereFieldNames[i] + "]");
				}
			}
		}

		// The first call builds the form from the fields. Later calls only copy the current field
		// values into the existing form, so configuration set in initAddForm is kept.
		if (addForm == null)
			initAddForm(pnams, pvals);
		else
			addForm.setFormValues(dataEntity.fields.getfields());

		preAdd(pnams, pvals);

		// fix up special hidden keys
		// type of command
		addForm.addHiddenValue("fromcommand", "create");

		returnAddForm();

		// getVectorOnly returns 2 with the page left in html. Other paths return 1.
		if (getVectorOnly)
		{
			return 2;
		}
		else
		{
			// if necessary output page in servlet region
			if (useServletRegion)
			{
				// The region takes the page content, and html is emptied so the same markup is not
				// sent twice.
				session.setRegionContent(regionName, html, true);
				html.removeAllElements();

				return 1;
			}
		}

		return 1;
	}

	protected void initAddForm(String[] pnams, String[][] pvals)
		throws fpException
	{
		// The form is built only once per handler. Setters called after this have no effect on an
		// existing addForm.
		if (addForm == null)
		{
			// called only once
			preAddFormCreate(pnams, pvals);

			addForm =
				new FormProcessor(
					"Add",
					null,
					addHtmlPage,
					addCommand,
					session,
					dataEntity.fields.getfields());
			
			// name the form for possible nested forms referencing the form via JavaScript
			addForm.setFormName( editFormName );
			
			// obfuscation as configured
			addForm.setUseObfuscator( useObfuscator );
			
			// show field error indicators if configured
			addForm.setShowErrorIndicator(showErrorIndicator);

			addForm.setProblemFormatter(formProblemFormatter);

			// Indicator text and colour are passed only when showing is enabled, so changing them
			// while the flag is off has no effect on the form.
			if (showErrorIndicator)
			{
				addForm.setErrorIndicator(errorIndicator);
				addForm.setErrorIndicatorColor(errorIndicatorColor);
			}

			addForm.setShowRequiredFieldIndicator(showRequiredFieldIndicator);

			if (showRequiredFieldIndicator)
			{
				addForm.setRequiredFieldIndicator(requiredFieldIndicator);

				addForm.setRequiredFieldIndicatorColor(
					requiredFieldIndicatorColor);
			}

			// Both password fields must have been set through verifyPassword before the form is
			// created.
			if (verifyPassword)
				addForm.setVerifyPassword(passwordField_1, passwordField_2);

			postAddFormCreate(pnams, pvals);
		}
	}

	/** Called by handle request on the add command
	 *
	*/
	protected int add(String[] pnam, String[][] pval)
		throws java.rmi.RemoteException, fpException
	{

		int retVal;

		addStart(pnam, pval);

		if (doAdd(pnam, pval))
		{
			dlh.writeLog(-1, dlt, "Add complete, drillThroughCommand="+drillThroughCommand);
			// After a good add, a known drill-through command takes priority over the normal view.
			// An unknown command (index -1) falls back to the view.
			if (drillThroughCommand != null)
			{
				int hcmd = locateHierarchyCommand(drillThroughCommand);
				if (hcmd > -1)
				{
					return dispatchToDrillThroughCommand(hcmd);
				}
			}
			// we do view on add
			return doView();
		}
		else
		{

			// if necessary output page in servlet region
			if (useServletRegion)
			{
				session.setRegionContent(regionName, html, true);

				html.removeAllElements();

				retVal = 1;
			}
			else
			{
				retVal = 1;
			}
			return retVal;
		}
	}

	/** Called by handle request on the add and copy command
	 *
	*/
	protected int addAndCopy(String[] pnam, String[][] pvals)
		throws java.rmi.RemoteException, fpException
	{

		int retVal;

		if (doAdd(pnam, pvals))
		{
			// add successful so copy current form values
			dataEntity.getPrimaryKeyFieldList().clear();

			addForm.refreshForm();

			// Re-load form and post success message.
			html.addElement("<h3>** Copied Record **</h3>");
			returnAddForm();
		}

		// if necessary output page in servlet region
		if (useServletRegion)
		{
			session.setRegionContent(regionName, html, true);

			html.removeAllElements();

			retVal = 1;
		}
		else
		{
			retVal = 1;
		}
		return retVal;

	}

	/** Validates the add form and inserts the new record
	 *
	*/
	protected boolean doAdd(String[] pnam, String[][] pval)
		throws java.rmi.RemoteException, fpException
	{

		// form automatically checked for form validation errors
		addForm.updateForm(pnam, pval);

		if (!addFormValid(pnam, pval))
		{
			if (outputProblems)
				addForm.outputProblems(html);
			
			returnAddForm();
			
			return false;
		}

		// Field values are written into the entity only after validation passes.
		addForm.updateFields();

		// get the transaction trax data
		trax = session.getTrax(traxParm, traxClass);

		preInsert(pnam, pval);

		// make sure not already in table
		if (dataEntity.isInTable(con))
		{
			addForm.addProblem(
				"dup",
				"This Record is already on file");

			if (outputProblems)
				addForm.outputProblems(html);

			returnAddForm();

			return false;
		}

		// write out data to the table
		lastRecord = executeInsert(pnam, pval);

		postInsert(pnam, pval);

		// Tell cache it's changed (maybe we have to wait until postInsert is complete?)
		CachedValidValues.inValidateExisting(dataEntity.tableName);

		return true;
	}

	protected String executeInsert(String[] pnams, String[][] pvals)
		throws fpException, RemoteException
	{

		dataEntity.insert(con);
		return dataEntity.getPrimaryKey();

	}

	/** Called by handle request on the delete command
	 *
	*/
	protected int del(String[] pnam, String[][] pval)
		throws java.rmi.RemoteException, fpException
	{

		// When the key is not found nothing is deleted, and the current page content is sent as it
		// stands.
		if (!editLookup(pnam, pval))
		{
			// if necessary output page in servlet region
			if (useServletRegion)
			{
				session.setRegionContent(regionName, html, true);

				html.removeAllElements();

				return 1;
			}
			else
			{
				return 1;
			}
		}

		preDelete(pnam, pval);

		dataEntity.delete(con);

		postDelete(pnam, pval);

		// Tell cache it's changed (maybe we have to wait until postDelete is complete?)
		CachedValidValues.inValidateExisting(dataEntity.tableName);

		// remove old location in entity list if possible
		if (viewEntity.lookup(dataEntity.getPrimaryKey()))
			viewEntity.removeCurrentFromList();
		else
			dlh.writeLog(
				-3,
				dlt,
				"Unable to remove deleted entry [" +
				dataEntity.getPrimaryKey() +
				"] from current list");

		// output a new view page
		outputView();

		// if necessary output page in servlet region
		if (useServletRegion)
		{
			session.setRegionContent(regionName, html, true);

			html.removeAllElements();

			return 1;
		}
		else
		{
			return 1;
		}

	}

	/** Looks up the record named by the key parameter
	 *
	*/
	protected boolean editLookup(String[] pnams, String[][] pvals)
		throws java.rmi.RemoteException, fpException
	{

		String key = getParmVal("key", pnams, pvals );

		// lookup the data that we need to change
		if (dataEntity.lookup(key))
		{
			return true;
		}
		else
		{
			// This is called when normal lookup from stored cursor data
			// fails. Some implmentations need to do read operation instead.
			if (randomAccessReadsOk)
			{
				if (dataEntity.read(con, key))
					return true;
			}
		}
		return false;

	}

	public String buildNavigate(int reccnt, int recperpage, int curpage)
	{
		// The paging span id is based on dataTableId, so it must be set up before the markup is
		// built.
		initDataTableId();
		String sout = buildNavigate_inner(reccnt, recperpage, curpage);

		String tableId = this.dataTableId;

		return "<span id=\"" + tableId + "_paging\">" + sout + "</span>";

	}

	public String buildNavigate_inner(int reccnt, int recperpage, int curpage)
	{
		// A recperpage of -1 means paging is off, so no navigation markup is produced at all.
		if (recperpage == -1)
			return "";

		int pages;

		dlh.writeLog(-1, dlt, "At buildNavigate");

		StringBuffer sb = new StringBuffer();

		// Page count rounds up: 21 records at 5 per page gives 4 full pages plus a remainder of 1,
		// so 5 pages. A recperpage of zero would throw here, and only -1 is treated as "no
		// paging".
		pages = reccnt / recperpage;
		if (reccnt % recperpage > 0)
		{
			pages = pages + 1;
		}

		dlh.writeLog(
			-1,
			dlt,
			"At buildNavigate pages=" + pages + " reccnt =" + reccnt + " recperpage =" + recperpage);

		if (pages > 1)
		{
			if (directPaging)
			{
				buildNavigateDirect(sb, pages, curpage);
			}
			else
			{
				if (!splitPageLinks)
				{
					sb.append("  Select Page");
					if (showPageOfTotal)
					{
						sb.append(
							" ("
								+ curpage
								+ " of "
								+ pages
								+ ")");
					}

					sb.append(": ");

					for (int i = 0; i < pages; i++)
					{
						// each page link is displayed space followed by page number

						if (i > 0)
							sb.append(" ");

						// the current page is shown without a link
						if (curpage == i + 1)
						{
							sb.append(i + 1);
						}
						else
						{
							String HREF = "command=" +
											pageCommand +
											"&page=" +
											(i + 1) +
											makeTrax();

							sb.append(
								"<a href="
									+ createHREF(HREF, true)
									+ ">"
									+ (i + 1)
									+ "</a>");
						}
					}
				}
				else
				{
					buildNavigateSplit(sb, pages, curpage);
				}
			}
		}
		else // this is needed for ajax paging
		{
			// A single page still returns a non-empty string, so ajax paging always has some
			// content for the span.
			sb.append("&nbsp;");
		}

		return sb.toString();

	}

	public void buildNavigateSplit(StringBuffer sb, int numPages, int currPage)
	{
		dlh.writeLog(-1, dlt, "At buildNavigateSplit");

		sb.append(" Select Page");

		if (showPageOfTotal)
		{
			sb.append(
				" ("
					+ currPage
					+ " of "
					+ numPages
					+ ")");
		}

		sb.append(": ");

		// Check if we have to split list into parts displayed
		// Seed variables with data before loop
		int splitNum = splitPageLinksNumber;
		boolean leftArrow = false;
		boolean rightArrow = false;
		// div is the zero-based group holding the current page. With splitNum 5, page 10 gives div
		// 2 and rem 0, so div drops to 1 and pages 6-10 stay one group; page 11 gives div 2, the
		// group 11-15.
		int div = currPage / splitNum;
		int rem = currPage % splitNum;
		if (rem == 0)
			div = div - 1;

		//-------------------------------------------------
		// Now determine the how many groups (usually splitNum digits long) there are
		int totalRemaining = numPages % splitNum;

		// A right arrow is only possible when there is more than one group and the current page is
		// not the last page.
		if ((numPages > splitNum) && (currPage < numPages))
		{
			// We know we have more then one page

			// If numpages - currPage >= totalRemaining then we have enough digits left
			// 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20 21 - Desired result of using split = 5 (SplitNum)
			// 2 1                                                      Found when Current is 18   

			// Until the current page less the splitNum is past the leftover is the only time
			// we do not put in the ">" at the end of the page numbers
			if ((numPages - currPage) >= totalRemaining)
				rightArrow = true;

		}

		if (div > 0)
		{
			// We  have a "group" of pages to our "left". Hence we have to build a Prev link
			leftArrow = true;
		}

		// Seed loop variable
		int startNum = (splitNum * div) + 1;

		int count = 0;

		int pageNum;

		// Build link and show for the left arrow
		if (leftArrow)
		{
			String HREF = "command=" +
							pageCommand +
							"&page=" +
							(startNum - 1) +
							makeTrax();

			sb.append(
				"<a href=" +
					createHREF(HREF, true) +
					">&lt;</a> ");
		}

		pageNum = startNum;

		// Shows at most splitNum links and never goes past the last page, so the final group can
		// be shorter.
		while ((pageNum <= numPages) && (count != splitNum))
		{
			// Insert a space on all but the first time through the loop
			if (pageNum > startNum)
				sb.append(" ");

			// the current page is shown without a link
			if (currPage == pageNum)
			{
				sb.append(pageNum);
			}
			else
			{
				String HREF = "command=" +
								pageCommand +
								"&page=" +
								(pageNum) +
								makeTrax();

				sb.append(
					"<a href="
						+ createHREF(HREF, true)
						+ ">"
						+ (pageNum)
						+ "</a>");
			}

			count++; // Semi-reflects what is on the page

			pageNum++;
		}

		// If next sequence of pages exist, create page link
		if (rightArrow)
		{
			// The next page follows on from the last group displayed
			String HREF = "command=" +
							pageCommand +
							"&page=" +
							(startNum + splitNum) +
							makeTrax();

			sb.append(
				" <a href="
					+ createHREF(HREF, true)
					+ ">&gt;</a>");
		}
	}

	public void buildNavigateDirect(StringBuffer sb, int numPages, int currPage)
	{
		dlh.writeLog(-1, dlt, "At buildNavigateDirect");

		// If page > 1 then prevous page exists
		if (currPage > 1)
		{

			// Build href to prev page
			String href = "command=" +
							pageCommand +
							"&page=" +
							(currPage - 1) +
							makeTrax();

			sb.append(
				" <a href="
					+ createHREF(href, true)
					+ ">&lt; Prev</a>&nbsp;&nbsp;&nbsp;");
		}

		// Display a message with the page number "Page x of y"
		sb.append("Page " + currPage + " of " + numPages);

		// If current page is not last page then a following page exists
		if (currPage < numPages)
		{
			// Build href to next page
			String href = "command=" +
							pageCommand +
							"&page=" +
							(currPage + 1) +
							makeTrax();

			sb.append(
				"&nbsp;&nbsp;&nbsp;<a href="
					+ createHREF(href, true)
					+ ">Next &gt;</a>");
		}

		// Build JavaScript to support entering a page number 
		sb.append("\n<script language=\"JavaScript\">\n");

		sb.append("<!--\n");

		// The function name includes pageFormName, so several paging forms on one page don't
		// clash.
		sb.append("function pageEnter_" + pageFormName + "() {\n");

		sb.append("\t\tvar pagenum = document." + pageFormName + ".page.value;\n");

		sb.append(
			"\t\twindow.location = \""
				+ session.getURL()
				+ "?command="
				+ pageCommand
				+ makeTrax()
				+ "&page=\" + pagenum;\n");

		sb.append("}\n-->\n");

		sb.append("</script>");

		// Build form for page entry
		sb.append(
			"<br /><br />\n<form method=\""
				+ "post"
				+ "\" name=\""
				+ pageFormName
				+ "\">");
		sb.append("<nobr><strong>Go to Page:</strong>&nbsp;");
		// Allow the user to enter a page number and go to it
		sb.append(
			"<input type=\""
				+ "text"
				+ "\" size=\""
				+ "4"
				+ "\" maxlength=\""
				+ "12"
				+ "\" name=\""
				+ "page"
				+ "\" value=\""
				+ ""
				+ "\"> ");

		// An image can be used in place of the "Go" text
		sb.append("&nbsp;<a href=\"JavaScript:pageEnter_" + pageFormName + "()\">");

		// An image that is blank after trimming counts as unset, and the text link is used.
		if (!searchImage.trim().equals(""))
			sb.append(
				"<img src=\""
					+ searchImage
					+ "\" border=\""
					+ "0"
					+ "\">");
		else
			sb.append(searchGoLinkText);

		sb.append("</a></nobr></form>");

	}

	/** Call this to force a verify password check on the form returned to the user
	 * 
	 * This call does not do anything, just flips a switch causing the combo of the 2 fields we
	 * are passed to do a verify check against each other.
	 * */
	protected void verifyPassword(field fld_1, String fld_2)
	{
		// Only records the two fields. The check is applied when the add form is next created.
		verifyPassword = true;
		passwordField_1 = fld_1;
		passwordField_2 = fld_2;
	}

	/** No longer supported, the version with parameters must be used
	 * */
	protected boolean editFormValid() throws fpException
	{
		// Kept only to fail loudly. Overrides must use the version with parameters.
		throw new UnsupportedOperationException( "Method editFormValid now requires parameters" );
	}

	/** Returns true if editForm passes validation
	 * */
	protected boolean editFormValid(String []pnams, String [][]pvals ) throws fpException
	{
		return editForm.isValid();
	}

	/** No longer supported, the version with parameters must be used
	 * */
	protected final boolean addFormValid() throws fpException
	{
		throw new UnsupportedOperationException( "Method addFormValid now requires parameters" );
	}

	/** Returns true if addForm passes validation
	* */
	protected boolean addFormValid(String []pnams, String [][]pvals ) throws fpException
	{
		return addForm.isValid();
	}

	public void setDisplayTitle(String dt)
	{
		displayTitle = dt;
	}

	public void setEditHtmlPage(String ef)
	{
		editHtmlPage = ef;
		// stay in sync, if the other one is not set then set everything to be the same
		if (addHtmlPage == null)
			addHtmlPage = ef;
	}

	/** Set the html page used to show each record when in add mode
	 * @param ef The name of the html page to use for each record page
	 */
	public void setAddHtmlPage(String ef)
	{
		addHtmlPage = ef;
		// stay in sync, if the other one is not set then set everything to be the same
		if (editHtmlPage == null)
			editHtmlPage = ef;
	}

	/**
	 * Use this function if the connection type will need to be determined at runtime
	 * the next page to the command we are currently processing in will take the connection 
	 * type as the connection can change depending upon if we are logged in or not
	 */
	public void setConnectionTypeRuntime(boolean val)
	{
		connectionRuntime = val;
	}

	/**
	* Use this function to determine if the connection type is determined at runtime
	* note by default this is false.
	 */
	public boolean getConnectionTypeRuntime()
	{
		return connectionRuntime;
	}

	public void setShowErrorIndicator(boolean val)
	{
		showErrorIndicator = val;
	}

	public boolean getShowErrorIndicator()
	{
		return showErrorIndicator;
	}

	public void setErrorIndicator(String val)
	{
		errorIndicator = val;
	}

	public String getErrorIndicator()
	{
		return errorIndicator;
	}

	public void setErrorIndicatorColor(String val)
	{
		errorIndicatorColor = val;
	}

	public String getErrorIndicatorColor()
	{
		return errorIndicatorColor;
	}

	public void setShowRequiredFieldIndicator(boolean val)
	{
		showRequiredFieldIndicator = val;
	}

	public boolean getShowRequiredFieldIndicator()
	{
		return showRequiredFieldIndicator;
	}

	public void setRequiredFieldIndicator(String val)
	{
		requiredFieldIndicator = val;
	}

	public String getRequiredFieldIndicator()
	{
		return requiredFieldIndicator;
	}

	public void setRequiredFieldIndicatorColor(String val)
	{
		requiredFieldIndicatorColor = val;
	}

	public String getRequiredFieldIndicatorColor()
	{
		return requiredFieldIndicatorColor;
	}

	public void setOutputProblems(boolean val)
	{
		outputProblems = val;
	}

	public boolean getOutputProblems()
	{
		return outputProblems;
	}

	/**
	 * Adds or replaces a parameter, returning the parameter names and values arrays
	 */
	public Object[] addParam(String name, String value, String[] pnams, String[][] pvals)
	{

		// add parameters into the correct arrays that hold them

		for (int i = 0; i < pnams.length; i++)
		{
			// Updating an existing name changes pvals in place, so the caller's arrays are
			// modified as well. Only the first value of that parameter is replaced.
			if (pnams[i].equals(name))
			{
				// parameter exists, just change value. Bit of a hack as we "know" the value will
				// be the "first" element in the array
				pvals[i][0] = value;

				Object []noChange = { pnams, pvals };

				return noChange;
			}
		}

		// A new name needs arrays one longer. The old entries are copied by reference and the new
		// name goes last.
		String []npn = new String [pnams.length+1];
		String [] []npv = new String [pnams.length+1] [];
		
		for ( int i=0; i<pnams.length; i++ )
		{
			npn[i] = pnams[i];
			npv[i] = pvals[i];
		}
		
		npn[pnams.length] = name;
		
		String []tmp = { value };
		npv[pnams.length] = tmp;

		// Reassigning the parameters has no effect on the caller. The result must be taken from
		// the returned pair: index 0 is the names, index 1 is the values.
		pnams = npn;
		pvals = npv;

		Object []retval = { npn, npv };
		return retval;

	}

	public String getComponentRowClass(int component)
	{
		// component indexes an array of 18 entries, so values outside 0-17 throw.
		return componentRowClass[component];
	}

	public void setComponentRowClass(
		int component,
		String componentRowClass)
	{
		this.componentRowClass[component] = componentRowClass;
	}

	public String getComponentStyle(int component)
	{
		return componentStyle[component];
	}

	public void setComponentStyle(int component, String componentst)
	{
		this.componentStyle[component] = componentst;
	}

	public String[] getUserComponents()
	{
		return userComponents;
	}

	/**
	* Set a list of user components to be add to the layout, from the "usercomponents" in the script
	* */
	public void setUserComponents(String[] userComponents)
	{
		this.userComponents = userComponents;
	}

	/** 
	 * Allow for delayed call to what is about to be put into a component
	 */
	protected String outputSearchScript()
	{
		return getSearchScript();
	}

	protected String outputSearchLink()
	{
		return getSearchLink();

	}

	/** Output one page of data for the table viewer
	*
	* @param page The page number we want to view
	* @throws java.rmi.RemoteException if a remote call fails
	* @throws fpException if  something goes wrong
	*
	*/
	protected void outputPage(int page)
		throws java.rmi.RemoteException, fpException
	{

		outputViewData(page);

	}

	protected void insertComponentIntoViewLayout(int component, int afterComponent)
	{
		int[] currentLayout = getViewLayout();

		int offs=0;

		int[] newLayout = new int [currentLayout.length + 1];

		// Copies the layout and puts component right after afterComponent. Every later entry is
		// shifted by one.
		for (int i=0; i<currentLayout.length; i++ )
		{
			newLayout[i+offs]=currentLayout[i];
			if ( currentLayout[i] == afterComponent )
			{
				offs = 1;
				newLayout[i+offs] = component;
			}

		}
		
		// When afterComponent is missing the layout is unchanged. If it appears twice, the array
		// has room for only one insert and would overflow.
		if ( offs != 0 )
			setViewLayout(newLayout);

	}

	protected void insertUserComponentIntoViewLayout(int afterComponent)
	{
		insertComponentIntoViewLayout(
			0,
			afterComponent);
	}


	public String getTraxDesc()
	{
		return traxDesc;
	}

	public void setTraxDesc(String string)
	{
		traxDesc = string;
	}

	// hook procedures

	/**
	 * Listener added to detect first time handler was used
	 * Normally just allow developer to override this using hook
	 */
	protected void onFirstUse(String []pnams, String [][]pvals)
		 throws fpException
	{
	}

	/**
	* Hook to allow for clean up process before a new request is handled
	*/
	protected void preHandleHttp(String []pnams, String [][]vals)
		throws fpException
	{
	}

	/**
	* Used to allow user to abort command from doing anything
	* */
	protected void preOutput() throws fpException
	{
	}

	/**
	* Preselect is called just prior to the doSelect method
	* @throws fpException
	*/
	protected void preSelect()
		throws fpException
	{
	}

	protected void postSelect()
		throws fpException
	{
	}

	protected void postView()
		throws fpException
	{
	}

	/**
	* Called just prior to inserting a new record to the table
	* @throws fpException
	*/
	protected void preInsert(String []pnams, String [][]vals)
		throws fpException
	{
	}

	protected void preUpdate(String []pnams, String [][]vals)
		throws fpException
	{
	}

	/** Called just after inserting a new record to table
	 * @throws fpException
	 */
	protected void postInsert(String []pnams, String [][]vals)
		throws fpException
	{
	}

	protected void postUpdate(String []pnams, String [][]vals)
		throws fpException
	{
	}

	/** Called just before the add form is created
	 * @throws fpException
	 */
	protected void preAddFormCreate(String []pnams, String [][]pvals)
		throws fpException
	{
	}

	/** Hook called at the start of the create command
	* @throws fpException
	*/
	protected void preCreate(String []pnams, String [][]pvals)
		throws fpException
	{
	}

	/** Override this to add a hook before a copy of an existing record
	* @throws fpException
	*/
	protected void preCopy(String []pnams, String [][]pvals)
		throws fpException
	{
	}

	/**
	 * Called at start of add
	 * @param pnams
	 * @param pvals
	 * @throws fpException
	 */
	protected void addStart(String []pnams, String [][]pvals)
		throws fpException
	{
	}

	/** Hook called at the start of edit form handling
	 *
	 * @param pnams
	 * @param pvals
	 * @throws fpException
	 */
	protected void editStart(String []pnams, String [][]pvals)
		throws fpException
	{
	}

	/** Called just before the edit form is created
	 * 
	 * @param pnams
	 * @param pvals
	 * @throws fpException
	 */
	protected void preEditFormCreate(String []pnams, String [][]pvals)
		throws fpException
	{
	}

	/**
	 * Hook called before the add form is returned
	 * @param pnams
	 * @param pvals
	 * @throws fpException
	 */
	protected void preAdd(String []pnams, String [][]pvals)
		throws fpException
	{
	}

	protected void preEdit(String []pnams, String [][]pvals)
		throws fpException
	{
	}

	/**
	 * Hook into ajax code
	 * @param responseNode
	 * @throws fpException
	 */
	protected void outputViewAjaxExit(Element responseNode)
		throws fpException
	{
	}

	/** Hook when page is being output
	 * 
	 * @throws fpException
	 */
	protected void preHeader()
		throws fpException
	{
	}

	/** Hook when page is being output
	 *
	 * @throws fpException
	 */
	protected void postHeader()
		throws fpException
	{
	}

	/** Hook when page is being output
	 *
	 * @throws fpException
	 */
	protected void preOutputPage()
		throws fpException
	{
	}

	protected void outputPageExit()
		throws fpException
	{
	}

	/** Hook when page is being output
	 *
	 * @throws fpException
	 */
	protected void postOutputPage()
		throws fpException
	{
	}

	protected void postAddForm()
		throws fpException
	{
	}

}
