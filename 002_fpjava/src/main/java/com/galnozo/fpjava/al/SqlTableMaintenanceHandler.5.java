package com.galnozo.fpjava.al;
import com.galnozo.fpjava.fpException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

public class SqlTableMaintenanceHandler extends ALServletHandlerObj
{
	/**
	 * Component codes in the layout index componentRowClass, componentStyle and COMPONENT_NAMES,
	 * so each code must stay below 18 or the lookups throw.
	 */
	protected int viewLayout[] = new int[0];
	/**
	 * Per-component CSS class for the row; when set it takes precedence and componentStyle for
	 * that code is ignored.
	 */
	protected String componentRowClass[] = new String[18];
	/**
	 * Per-component tag name wrapped around the output, e.g. "b" gives <b>...</b>; used only when
	 * no row class is set for that code.
	 */
	protected String[] componentStyle = new String[18];
	
	//used if the user added user defined components to the screen
	protected String userComponents[];
	
	protected Entity viewEntity;
	protected String commandPrefix;
	
	//the view header commands
	protected String[][] viewHeaderCommands;
	protected FormProcessor viewEditForm;
	protected String rowClass = "";
	
	//default is 10 rows per page
	protected int recordsPerPage = 10;
	/**
	 * Passed to buildNavigate and outputViewData as the page to show; -1 means no page has been
	 * chosen.
	 */
	protected int currentPage = -1;
	
	protected String trax;
	protected boolean searchOk = true;
	protected boolean searchOnly = false;
	protected boolean addOk = true;

	//when set, the view form carries the hidden filter inputs
	protected boolean filterCommandAdded = false;

	//when set, the update control is written after the view form
	private boolean updateControlInViewForm = false;
	
	/**
	 * Reset to null at the start of every outputView call.
	 */
	private ArrayList formKeys;
	protected boolean viewForm = false;
	
	protected Set linkVals = null;
	protected Vector linkScripts = null;
	
	protected boolean entitySelectable = false;
	protected boolean showViewHeaderCommands = true;

	protected String viewHelpURL = null;
	protected STMFilterInfo[] filters;
	private STMCustomFilter stmCustomFilter;
	protected fieldlist viewKeyFields;

	//total number of rows for paging
	protected int currentRowCount = -1;
	private String mainTableId;
	private String mainTableClass = null;

	//wraps the search link in a right-aligned div
	private boolean alignRightSearch = false;

	/**
	 * Writes the view page: the optional view form with its hidden inputs,
	 * then each component of the view layout in order.
	 */
	protected void outputView() throws fpException, RemoteException
	{
		int i;
		int tbl[] = viewLayout;
		
		preOutputViewExit();
		// Valid values are refreshed before any component is written, so every field rendered
		// below uses the current session's lists.
		viewEntity.getFields().refreshValidValues(session);
		
		// Link state from an earlier render is dropped so insertLinkScripts at the end only sees
		// links added during this call.
		linkVals = null;
		linkScripts = null;
		formKeys = null;
		// Each user defined entry in the layout consumes the next userComponents element in order,
		// so the layout must not hold more user defined entries than the array has.
		int userComp = 0; // index of the next user defined component
		
		if(viewForm)
		{
			html.addElement("<form name=\"viewForm" +
							commandPrefix +
	                        "\" method=\"post\" action=\"" +
	                        session.getURL() +
	                        "\">");

			html.addElement("<input type=\"hidden\" name=\"command\">");
			html.addElement("<input type=\"hidden\" name=\"key\">");
			html.addElement("<input type=\"hidden\" name=\"state\">");
			html.addElement("<input type=\"hidden\" name=\"action\">");
			html.addElement("<input type=\"hidden\" name=\"trax\">");
			html.addElement("<input type=\"hidden\" name=\"desc\">");
			html.addElement("<input type=\"hidden\" name=\"caller\">");
			html.addElement("<input type=\"hidden\" name=\"page\">");
			html.addElement("<input type=\"hidden\" name=\"sort\">");
			
			// One info_/ival_ pair per key field, numbered from 0; with three key fields this
			// writes info_0..info_2 and ival_0..ival_2.
			for(i = 0; i < viewKeyFields.getfieldcount(); i++)
			{
				html.addElement("<input type=\"hidden\" name=\"info_" + i + "\">");
				html.addElement("<input type=\"hidden\" name=\"ival_" + i + "\">");
			
			}
			
			if(this.filterCommandAdded)
			{
				html.addElement("<input type=\"hidden\" name=\"filter\">");
				html.addElement("<input type=\"hidden\" name=\"filterstate\">");			
			}
			
			
		}
		
		htmlComment("STM Begin");
		String tableInsert = "";
		if(this.mainTableId != null)
		{
			tableInsert = " id=\"" + this.mainTableId + "\" ";
		}
		if(this.mainTableClass != null)
		{
			tableInsert += " class=\"" + this.mainTableClass + "\" ";
		}
		
		boolean inTable = false;
		
		boolean useTable = true;

        String colSpan;
        String vAlign;
		for(i=0; i < tbl.length; i++)
		{
            // Each component starts as a single cell spanning two columns; the combined components
            // 10 and 17 switch to separate cells below.
            colSpan = " colspan=\"2\" ";
            vAlign = "";
			useTable = true;
			// skip components that have nothing to show
			switch(tbl[i])
			{
				// Data and title are written outside the layout table, so any open table is closed
				// before them.
				case(1): // data
					useTable = false;
					
					break;

				case(2): // title
					useTable = false;
					
					break;

				case(0): // user defined
					if(userComponents == null)
					{
						continue;
					}
					
					break;

				case(6): // search
					if(!searchOk)
					{
						continue;
					}
					
					break;

				case(7): // add
					if(!addOk)
					{
						continue;
					}
					break;
	
				case(4): // selection
					if(!this.entitySelectable)
					{
						continue;
					}
					
					break;
	
				case(3): // view header commands
					if(!showViewHeaderCommands || viewHeaderCommands == null)
					{
						continue;
					}
					
					break;
	
				// Skipped only when add, search and header commands are all unavailable; if any
				// one of them shows, the row is written.
				case(10): // add, view header commands and search
					if(!searchOk && !addOk && (!showViewHeaderCommands || viewHeaderCommands == null))
					{
						continue;
					}
				    colSpan = "";
				    vAlign = " valign=\"baseline\" ";
					break;
	
				case(13): // filters
					if(this.filters == null && stmCustomFilter == null)
					{
						continue;
					}
					
				    break;
	
				// Filters alone do not keep this row; it is skipped when add, search and header
				// commands are all unavailable, even if filters exist.
				case(17): // filters, add, view header commands and search
					if(!addOk && !searchOk && (!showViewHeaderCommands || 
						                       viewHeaderCommands == null))
					{
						continue;
					}
				    colSpan = "";
				    vAlign = " valign=\"baseline\" ";
					break;
	
				case(9): // trax
					if(this.trax == null)
					{
						continue;
					}

					break;
	
				case(8): // help
					if(this.viewHelpURL == null)
					{
						continue;
					}
					
					break;
	
				case(14): // search only disclaimer
					if(!searchOnly)
					{
						continue;
					}
					break;

			}
			// A table is opened lazily for the first table component and closed again before a
			// non-table one, so runs of table components share one table.
			if(useTable && !inTable)
			{
				inTable = true;
				html.addElement("<table" + tableInsert + " width=\"95%\" cellspacing=\"0\">");
			}
			else if(!useTable && inTable)
			{
				html.addElement("</table>");
				inTable = false;
				
			}
			// tbl[i] also indexes COMPONENT_NAMES, so it must be a valid index there as well.
			htmlComment("Sequence : " + i + " Component : " + tbl[i] + " " + COMPONENT_NAMES[tbl[i]]);
			// This local hides the rowClass field; only the local is used for the row.
			String rowClass = componentRowClass[tbl[i]];
			String rowStyle = "";
			String rowStyleEnd = "";
			if(rowClass == null)
			{
				rowClass = "";
				if(componentStyle[tbl[i]] != null)
				{
					rowStyle = "<" + componentStyle[tbl[i]] + ">";
					rowStyleEnd = "</" + componentStyle[tbl[i]] + ">";
				}
			}
			else
			{
				rowClass = " class=\"" + rowClass + "\"";
			}
			if(useTable)
			{
				html.addElement("<tr" + rowClass + "><td" + colSpan + vAlign + ">" +
						                     rowStyle);
			}
			else
			{
				html.addElement(rowStyle);
			}
			switch(tbl[i])
			{
				case(5): // pages
					this.preOutputPages();
					
					// The selection count is used only while no row count has been set; a count of
					// zero leaves currentRowCount at -1.
					if(currentRowCount == -1 && viewEntity.getCurrentSelectionCount() > 0){
						currentRowCount = viewEntity.getCurrentSelectionCount();
					}
					// recordsPerPage of -1 turns paging off; only the pre and post hooks run.
					if(recordsPerPage != -1)
					{
						html.addElement(buildNavigate(currentRowCount,
						                              recordsPerPage, 
						                              currentPage));
					}
					this.postOutputPages();
			
					break;

				case(1): // data
					this.preOutputData();
					
					outputViewData(currentPage);
					
					this.postOutputData();
					
					break;

				case(0): // user defined
					this.preOutputUserDefined();
					
					html.addElement(userComponents[userComp]);
					userComp++;
					
					this.postOutputUserDefined();
				    break;

				// Codes 11, 12, 15 and 17 pass the skip switch unchecked, so their row is always
				// written.
				case(11): // title and add
					html.addElement(getTitleStringSpanned());
					
					if(addOk)
					{
						html.addElement("&nbsp;" + outputAddLink());
					}
				    break;


				case(12): // title, add and view header commands
					String titleStyle1 = "";
					String titleStyle2 = "";
					String addStyle1 = "";
					String addStyle2 = "";
					String vhStyle1 = "";
					String vhStyle2 = "";

					// The combined components reuse the styles of the single components: 2 title,
					// 7 add, 3 header commands, 6 search, 13 filters.
					if (componentStyle[2]!=null) {
						titleStyle1 = "<" + componentStyle[2] + ">";
						titleStyle2 = "</" + componentStyle[2] + ">";
					}

					if (componentStyle[7]!=null) {
						addStyle1 = "<" + componentStyle[7] + ">";
						addStyle2 = "</" + componentStyle[7] + ">";
					}

					if (componentStyle[3]!=null) {
						vhStyle1 = "<" + componentStyle[3] + ">";
						vhStyle2 = "</" + componentStyle[3] + ">";
					}

					html.addElement(titleStyle1 + getTitleStringSpanned() + titleStyle2);

					if(addOk)
					{
					  html.addElement("&nbsp;|&nbsp;" + addStyle1 + outputAddLink() + addStyle2);
					}
					if(showViewHeaderCommands && viewHeaderCommands != null)
					{
						html.addElement("&nbsp;|&nbsp;" + vhStyle1 + 
					            outputViewHeaderCommands() +vhStyle2);
					}
				    break;


				case(14): // search only disclaimer
					html.addElement(this.getSearchOnlyDisclaimer());
				    break;

				case(4): // selection
					this.preOutputSelection();
					
					html.addElement(this.getSelectionHtml());
					
					this.postOutputSelection();
			
					break;

				case(6): // search
					this.preOutputSearch();

					if (alignRightSearch) {
						html.addElement("<div align=\"right\">");
					}
					html.addElement(this.getSearchScript());
					html.addElement(this.getSearchLink());
					if (alignRightSearch) {
						html.addElement("</div>");
					}
					this.postOutputSearch();
				    break;

				case(7): // add
					this.preOutputAdd();

					html.addElement(outputAddLink());

					this.postOutputAdd();
				    break;

				case(3): // view header commands
					this.preOutputViewHeaderCommands();

					html.addElement(this.outputViewHeaderCommands());

					this.postOutputViewHeaderCommands();
				    break;
				case(10): { // add, view header commands and search
					this.preOutputVHCommandsSearch();

					String addPipe = "";
					if (addOk){
						html.addElement(this.outputAddLink());
						addPipe = " | ";
					}
					if(showViewHeaderCommands && viewHeaderCommands != null)
					{
						html.addElement(addPipe+this.outputViewHeaderCommands());
					}

					// Closes the left cell and opens a right-aligned one, reapplying the row style
					// so the style tags stay balanced in each cell.
					html.addElement(rowStyleEnd + "</td><td align=\"right\"" + vAlign + ">" + rowStyle);

					if(searchOk)
					{
						if (alignRightSearch) {
							html.addElement("<div align=\"right\">");
						}
						html.addElement(this.getSearchScript());
						html.addElement(this.getSearchLink());
						if (alignRightSearch) {
							html.addElement("</div>");
						}
					}

					this.postOutputVHCommandsSearch();
				    break; }


				case(8): // help
					this.preOutputHelp();
					
					html.addElement(this.outputHelpLink(this.viewHelpURL));
					
					this.postOutputHelp();
				    break;

				case(9): // trax
					this.preOutputTrax();
					
					html.addElement(trax);
					
					this.postOutputTrax();
			
					break;

				case(2): // title
					this.preOutputTitle();

				    html.addElement(getTitleStringSpanned());

					this.postOutputTitle();
				
				    break;

				case(15): { // title, add, view header commands and search
					String titleStyle1a = "";
					String titleStyle2a = "";
					String addStyle1a = "";
					String addStyle2a = "";
					String vhStyle1a = "";
					String vhStyle2a = "";
					String searchStyle1a = "";
					String searchStyle2a = "";

					if (componentStyle[2]!=null) {
						titleStyle1a = "<" + componentStyle[2] + ">";
						titleStyle2a = "</" + componentStyle[2] + ">";
					}

					if (componentStyle[7]!=null) {
						addStyle1a = "<" + componentStyle[7] + ">";
						addStyle2a = "</" + componentStyle[7] + ">";
					}

					if (componentStyle[3]!=null) {
						vhStyle1a = "<" + componentStyle[3] + ">";
						vhStyle2a = "</" + componentStyle[3] + ">";
					}

					if (componentStyle[6]!=null) {
						searchStyle1a = "<" + componentStyle[6] + ">";
						searchStyle2a = "</" + componentStyle[6] + ">";
					}

					html.addElement(titleStyle1a + getTitleStringSpanned() + titleStyle2a);

					if(addOk) {
						html.addElement("&nbsp;|&nbsp;" + addStyle1a + outputAddLink() + addStyle2a);
					}

					if(showViewHeaderCommands && viewHeaderCommands != null) {
						html.addElement("&nbsp;|&nbsp;" + vhStyle1a + 
						            outputViewHeaderCommands() + vhStyle2a);
					}

					if (searchOk) {
						// Opens a second cell for search; the row's colSpan still applies to the
						// first cell.
						html.addElement("</td><td align=\"right\">");
						if (alignRightSearch) {
							html.addElement("<div align=\"right\">");
						}
						html.addElement(this.getSearchScript() + searchStyle1a + this.getSearchLink() + searchStyle2a);
						if (alignRightSearch) {
							html.addElement("</div>");
						}
					}
				    break; }

				case(17): // filters, add, view header commands and search
					String fStyle1 = "";
					String fStyle2 = "";
					String addStyle1a = "";
					String addStyle2a = "";
					String vhStyle1a = "";
					String vhStyle2a = "";
					String searchStyle1a = "";
					String searchStyle2a = "";

					if (componentStyle[13]!=null) {
						fStyle1 = "<" + componentStyle[13] + ">";
						fStyle2 = "</" + componentStyle[13] + ">";
					}

					if (componentStyle[7]!=null) {
						addStyle1a = "<" + componentStyle[7] + ">";
						addStyle2a = "</" + componentStyle[7] + ">";
					}

					if (componentStyle[3]!=null) {
						vhStyle1a = "<" + componentStyle[3] + ">";
						vhStyle2a = "</" + componentStyle[3] + ">";
					}

					if (componentStyle[6]!=null) {
						searchStyle1a = "<" + componentStyle[6] + ">";
						searchStyle2a = "</" + componentStyle[6] + ">";
					}

					//filters
					html.addElement(fStyle1+outputFilters()+fStyle2);
					//add
					if(addOk) {
						// The add link gets its own cell only when add is allowed; otherwise
						// header commands follow the filters in the same cell.
						html.addElement("</td><td>" + addStyle1a + outputAddLink() + addStyle2a);
					}

					if(showViewHeaderCommands && viewHeaderCommands != null) {
						html.addElement("&nbsp;|&nbsp;" + vhStyle1a + 
						            outputViewHeaderCommands() + vhStyle2a);
					}
					
					if (searchOk) {
						html.addElement("</td><td align=\"right\">");
						if (alignRightSearch) {
							html.addElement("<div align=\"right\">");
						}
						html.addElement(this.getSearchScript() + searchStyle1a + this.getSearchLink()  + searchStyle2a);
						if (alignRightSearch) {
							html.addElement("</div>");
						}
					}
				    break;

				case(13): // filters

				    this.preOutputFilters();
					html.addElement(this.outputFilters());
					
					this.postOutputFilters();					
				    break;

			}
			// Every branch closes what the matching open wrote: the row and cell for table
			// components, or just the style tag.
			if(useTable)
			{
	            html.addElement(rowStyleEnd + "</td></tr>");
			}
			else
			{
				html.addElement(rowStyleEnd);
				
			}
		}
		
		// A table left open by the last table component is closed here so the markup stays
		// balanced.
		if(inTable)
		{
			html.addElement("</table>");
			
		}
		
		htmlComment("STM  - END");
		
		// The update control and the edit form are written after </form>, so their inputs are not
		// part of the view form.
		if(viewForm)
		{
			html.addElement ("</form>");

			if(updateControlInViewForm)
			{
				String updateControl = this.getUpdateControl();
				html.addElement(updateControl);
			}
			
			if(viewEditForm != null)
			{
				viewEditForm.finishForm(html);
			}
		}
		
        // Runs last, after all components, so it sees every link collected during this render.
        insertLinkScripts();
	}

}
