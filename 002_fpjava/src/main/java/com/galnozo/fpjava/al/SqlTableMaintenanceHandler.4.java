package com.galnozo.fpjava.al;

import com.galnozo.fpjava.WorkName;
import com.galnozo.fpjava.fpException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.sql.Connection;

 /**
  *   A customizable application logic handler for database table maintenance.
  *
  *   It is recommended that extenders also implement the
  * SqlTableMaintenanceHandlerExtender interface.
  *
  */


public class SqlTableMaintenanceHandler extends ALServletHandlerObj  {

  /** the "dataEntity" entity (assumed to be tied to the default connection) */
  protected Entity dataEntity;        

  /** the "viewEntity" entity */
  protected Entity viewEntity;        

  /** a prefix string that is appended to the beginning of all commands, when displayed dynamically
      on the web page, in order to allow the same command names to be used in multiple handlers */
  protected String commandPrefix;

  /** for use with commands. See extender interface */
  protected String[][] hierarchyCommands = null;

  /** the parent parameters (node, state, parentCommand) collected from the request when the
      view is initialized, formatted as "&name=value" pairs */
  protected String createParms;


  // the following command names are appended to the commandPrefix parm, which is passed in via PathInfo

  /** the name of the edit command */
  protected String editCommand;
  
  /** the name of the search command */
  protected String searchCommand;

  /** the number of records to display per page */
  protected int recordsPerPage = 10;
  
  /** the current page being displayed */
  protected int currentPage = -1;

  /** flag dictating whether or not the user is allowed to jump directly to any page */
  protected boolean directPaging = false;
  
  /** use the default connection */
  protected Connection con;

  /** Have we gone through the initialization part of VIEW yet */
  protected boolean initViewCalled = false;

  /** Flag that should be set to true if search functionality should be enabled to the exclusion of paging/pulldown functionality */
  protected boolean searchOnly = false;

  /** 
   * Can records be added? This defaults to true. If neverAllowAdd is true, setDisplayOnly(boolean)
   * keeps this variable turned off.
   */
  protected boolean addOk = true;

  /**
   * Can records be deleted? This defaults to false. It should be set to true if it is to ever be turned on.
   * If neverAllowDelete is true, setDisplayOnly(boolean) keeps this variable turned off.
   */
  protected boolean deleteOk = false;

  /** 
   * Flag disabling delete functionality for this handler to true.
   * Set it to false if the subclass should have the ability
   * to delete records.
   */
  protected boolean neverAllowDelete = true;

  /** 
   * Flag disabling add functionality for this handler to true.
   * Set it to false if the subclass can add records.
   */
  protected boolean neverAllowAdd = false;

  /** 
   * Flag specifying if the editor should only be able to view records. This flag will
   * also cause addOk and deleteOk to be set to false.
   */
  protected boolean displayOnly = false;
  
  /** Whether or not the download should use formatted values */
  protected boolean downloadUseFormat = true; 

  /** If downloadUseFormat is set to true, whether or not to also apply the trimBlanks function */
  protected boolean downloadTrimBlanks = true; 

  /** If downloadUseFormat is set to true, whether or not to also apply the doubleQuotes function */
  protected boolean downloadDoubleQuotes = true; 

  // The following parms are for search and sorting functionality

  /** The field names to sort on */
  protected String[] orderBy;

  /** An array of field names on which to perform a LIKE when searching */ 
  protected String [] likeFields;
  
  /** The corresponding LIKE values that pertain to likeFields */
  protected String [] likeValues;
  
  /** Temporary holding place for the search field value */
  protected String searchValue;

  /** Whether or not the data is to be sorted ascending or descending */
  protected boolean ascending = true;

  
  /** An array of field names on which to perform WHERE IN comparisons in addition 
      to the one set by the filters */
  protected String[] whereFieldNames;

  /** An array of values on which to perform WHERE IN comparisons in addition 
      to the one set by the filters */
  protected String[] whereFieldValues;

  /** The operators that pertain to whereFieldNames and whereFieldValues */
  protected String[] whereFieldOperators;

  /** a String representation of the precise WHERE clause that is applied in addition to the 
      whereFieldNames and filter-generated clauses when setting selection parameters.
      This takes precedence over the whereFieldNames/whereFieldValues parms */
  protected String customWhere;

  /** For filters */
  protected STMFilterInfo[] filters;
  private STMCustomFilter stmCustomFilter;

  /**
   *
   * This fieldlist should contain the key field names
   * as they should be accessed via the viewEntity rather
   * than the dataEntity, which may contain a subset of
   * the view's fields.
   *
   */

  protected fieldlist viewKeyFields;

  /** stores the selected record count */
  protected int currentRowCount = -1;
  
  /** Flag dictating whether the handler should use a servlet region or not */
  protected boolean useServletRegion;
  
  /** If this handler sets regional content, this attribute contains the region that it applies to */
  protected String regionName;
  
  /** Flag dictating whether this handler produces a vector and stops (i.e. a lookup) or not */
  protected boolean getVectorOnly;

  /** Flag dictating distinct functionality */
  protected boolean distinct = false;
  
  /** Used to specify field names when distinct records are needed */
  protected String[] distinctFields;
  
  /** 
   *  used to specify a WHERE clause when distinct records are needed.
   *  This should be used when distinctFields is being set. In other words,
   *  when the fields involved in the WHERE clause do not match distinctFields,
   *  use this.
   */
  protected String distinctWhere;
  
  /**
   *
   * A place to store the last record that was looked at before returning to
   * view after an add.
   * 
   */

  private String lastRecord = null;

  /**
    *  A Flag that says whether to skip the view screen and jump directly
    *  to edit if a search returns one record
    */
  protected boolean gotoViewOnSingleSearchResult = false;

  /**
    * The current command that is being processed
    */
  protected String currentCommand = null;

  private boolean ajaxRequest = false;
  
  /**
   *
   * Method which process a filter request.
   * 
   * @return an integer status code as defined in the 
   *         ALHandlerObj.setProcessStatus() method description
   * 
   */

  protected int filter (String[] parmNames, String[][] parmValues) 
     throws RemoteException,fpException {  
      preFilter(parmNames,parmValues);
      if (stmCustomFilter != null) {
          stmCustomFilter.updateForm(parmNames,parmValues);
          // The custom filter supplies the whole WHERE text, so the per-filter state updates and
          // postFilter below are skipped on this path.
          customWhere = stmCustomFilter.getFormWhereClause();
      } else {
          try {
              // A missing or non-numeric filter or filterstate, or a filter index outside the
              // array, is reported on the session and the filter states stay unchanged. The view
              // is still rebuilt.
              int filtNo = Integer.parseInt(getParmVal("filter",parmNames,parmValues));
              int filtState = Integer.parseInt(getParmVal("filterstate",parmNames,parmValues));
              filters[filtNo].state = filtState;
              dlh.writeLog(-1,dlt,"Filter #" + filtNo + " Set to State #" + filtState);
          } catch (Exception e) {
              session.reportException(e);
          }
          postFilter(parmNames,parmValues);
          // The filter clauses must be rebuilt after postFilter, so any state an extender changes
          // there is included.
          updateFilterWheres();
      }


    // Rebuild the view with the new filter settings

    return (doView());
  }

  /**
    * An extendible method that is called after the filter state has been set
    * and before the filter where clauses are updated
    * @param names The request parameter names
    * @param values The request parameters' values
    */
  public void postFilter(String[] names, String[][] values) 
	 throws fpException,RemoteException {}

  /**
    * An extendible method that is called before a filter request is processed
    * @param names The request parameter names
    * @param values The request parameters' values
    */
  public void preFilter(String[] names, String[][] values) 
	 throws fpException,RemoteException {}

  /**
   * A utility method for updating the probable values of the whereFieldNames
   * and whereFieldValues variables based on the current filter settings.
   * 
   */

  protected void updateFilterWheres() {

	// In case there are no WHERE fields defined

	if (whereFieldNames == null) {

      // With no request-driven WHERE fields there is nothing to merge the filters into, so only
      // the static wheres are applied.
      applyStaticWheres();
	  
	} else {

      // Each applied filter adds one clause per where field, taking its value and operator from
      // the column for its current state. The value and operator arrays must have at least state+1
      // entries for every field.
      for (int i1 = 0; i1 < filters.length; i1++) {

        if (!filters[i1].isDoNotApply()) {
          
          String names[] = new String[filters[i1].whereFields.length];
          String values[] = new String[filters[i1].whereFields.length];
          String operators[] = new String[filters[i1].whereFields.length];
          
          for (int i2 = 0; i2 < filters[i1].whereFields.length; i2++) {
            // If a filter defines no operators, every field is compared with "eq".
            String w = "eq";  // default case
            if (filters[i1].whereFieldOperators != null) w = filters[i1].whereFieldOperators[i2][filters[i1].state];
            dlh.writeLog(-1,dlt,"APPENDING [" + filters[i1].whereFields[i2] +
                         "] [" + filters[i1].whereValues[i2][filters[i1].state] +
                         "] [" + w +
                         "] TO WHERES. i1[" + i1 + "] i2 [" + i2 + "] state [" + filters[i1].state + "]");
            names[i2] = filters[i1].whereFields[i2];
            values[i2] = filters[i1].whereValues[i2][filters[i1].state];
            operators[i2] = w;
          }

          appendToWhere(names,values,operators);
        }
      }

	  
	}
  }

  /**
   *
   * Method which process a download request.
   *
   * This builds a CSV file from the current selection
   * and sets it up as an attachment download.
   * 
   * @return an integer status code as defined in the 
   *         ALHandlerObj.setProcessStatus() method description
   * 
   */

  protected int download (String[] parmNames, String[][] parmValues) 
     throws fpException, RemoteException { 

    StringBuffer data = new StringBuffer();

    preDownload(data,parmNames,parmValues);

    // With no selected rows no file is produced; postDownload still runs and the table view is
    // returned instead of an attachment.
    if (viewEntity != null && viewEntity.getCurrentSelectionCount() > 0) {

      // Build a String with carriage returns
      
      data.append(viewEntity.getDownloadFields().namesToCommaDelimited() + "\n");

      // Process entity back to the beginning and loop through records

      viewEntity.beforeFirst();
      while (viewEntity.next()) {
          // These hooks run once for each data row. They do not run for the header line of field
          // names.
          preDownloadCsvLine(data);
          data.append(viewEntity.getDownloadFields().toCommaDelimited(downloadUseFormat,
                                                                      downloadTrimBlanks,
                                                                      downloadDoubleQuotes) + "\n");
          postDownloadCsvLine(data);
      }

      postDownload(data,parmNames,parmValues);

      // Build the ByteArrayInputStream

      String workName = WorkName.getWorkName(5);
      // getBytes() uses the platform default charset, so non-ASCII values depend on the server's
      // encoding.
      ByteArrayInputStream bais = new ByteArrayInputStream(data.toString().getBytes());

      // Assign the download stream object

      setDataStream(new BufferedInputStream(bais));

      setContentType("text/plain");
      String[] headerNames = { "Content-Disposition" };
      // The filename is the lowercased command prefix plus a generated work name. commandPrefix
      // must be non-null here.
      String[] headerValues = { "attachment; filename=" + commandPrefix.toLowerCase() + workName + ".csv" };
      setHttpHeaders(headerNames,headerValues);

    } else {
      postDownload(data,parmNames,parmValues);
      return (view(parmNames,parmValues));
    }

    // Status 6 tells the caller to send the data stream set above rather than HTML.
    return (6);

  }

  public void preSort(String[] names, String[][] values)
	throws fpException, RemoteException {}

  public void postSort(String[] names, String[][] values)
	throws fpException, RemoteException {}

  /**
   *
   * Method which process a sort request.
   * 
   * @return an integer status code as defined in the 
   *         ALHandlerObj.setProcessStatus() method description
   * 
   */

  protected int sort (String[] parmNames, String[][] parmValues) 
     throws RemoteException,fpException {

    preSort(parmNames,parmValues);

    // Reset multiple field sorting parameters

    orderBy = null;

    // Get the new sort specification

    String sortField = getParmVal("sort",parmNames,parmValues);
    // Any earlier multi-field orderBy is discarded, so a sort request always sorts on exactly the
    // one requested field.
    String[] sortFields = new String[1];
    sortFields[0] = sortField;

    // Do A Sort

    viewEntity.sort(sortFields);

    // Reset View Back to Page 1

    currentPage = 1;

    postSort(parmNames,parmValues);

    // Re-build the screen

    if (ajaxRequest) {
        return outputViewAjax(1);
    } else {
        outputView();
        if (useServletRegion) {
            session.setRegionContent(regionName,html,true);
            html.removeAllElements();
            return(1);
        } else {
            return(1);
        }
        
    }
  }

  /**
   *
   * Method which process a search request.
   * 
   * @return an integer status code as defined in the 
   *         ALHandlerObj.setProcessStatus() method description
   * 
   */

  protected int search (String[] parmNames, String[][] parmValues) 
     throws RemoteException,fpException {

    preSearch(parmNames,parmValues);

    // Make sure we have gone through initialization. This prevents the
    // loss of filter information...

    if (!initViewCalled) {
	  // Initialization must run before the first search, or filter and hierarchy parameters from
	  // the request would be lost.
	  initView(parmNames,parmValues);
	}

    String searchText = getParmVal("text",parmNames,parmValues);
    if (searchText != null && searchText.length() > 0) {

      // Update the searchValue holder

      searchValue = searchText;

      // Apply the search text to every search field

      likeFields = getSearchFields().getFieldNames();
      // One copy of the search text is paired with every search field, so a row matches through
      // any of them.
      likeValues = new String[likeFields.length];
      for (int i1 = 0; i1 < likeValues.length; i1++) {
        likeValues[i1] = searchValue;
      }

      // Rebuild the view based on the next search request

      if (!distinct) {
        return (doView());
        
      } else {
          // A distinct search selects here and then draws the view directly, so it does not go
          // through select or the lastRecord repositioning.
          currentRowCount = viewEntity.selectDistinct(con,
                                                      distinctFields,
                                                      distinctWhere,
                                                      likeFields, 
                                                      likeValues,
                                                      orderBy);
      }
    }

    // Re-build the screen
    outputView();
    if (useServletRegion) {
        session.setRegionContent(regionName,html,true);
        html.removeAllElements();
        return(1);
    } else {
        return(1);
    }
  }

  public void prePage(String[] names, String[][] values) 
    throws fpException, RemoteException {}

  /**
   *
   * Method which process a page request.
   * 
   * @return an integer status code as defined in the 
   *         ALHandlerObj.setProcessStatus() method description
   * 
   */

  protected int page (String[] parmNames, String[][] parmValues) 
     throws RemoteException,fpException {

    prePage(parmNames,parmValues);

    // Do a bounds check

    if (currentPage < 1 || recordsPerPage == -1) return(view(parmNames,parmValues));

    // Obtain max pages

    currentRowCount = viewEntity.getCurrentSelectionCount();

    // Integer division rounds down, so a partial last page is added below: 25 rows at 10 per page
    // gives 2 here and 3 after the remainder check. The guard above ensures recordsPerPage is not
    // -1 here; a value of zero would still divide by zero.
    int maxPages = currentRowCount / recordsPerPage;
    int newPage = -1;
    
    if (currentRowCount % recordsPerPage > 0) maxPages ++;

    // Get value of user desired page

    try {
        newPage = Integer.parseInt(getParmVal("page",parmNames,parmValues));
    } catch (Exception e) { }

    // Without direct paging any non-negative page number is accepted, even beyond the last page;
    // with direct paging only 1 through maxPages is taken. If the "page" parameter is missing or
    // not a number, newPage stays -1 and the current page is kept.
    if ( (!directPaging && newPage > -1) || (newPage > 0 && newPage <= maxPages) ) currentPage = newPage;
    // An out-of-range page wraps back to the first page, so a value accepted above that exceeds
    // maxPages never reaches output.
    if (currentPage > maxPages) currentPage = 1;
    if (ajaxRequest) {
        return outputViewAjax(currentPage);
    } else {
        // Re-build the screen
        outputView();
        
        if (useServletRegion) {
            session.setRegionContent(regionName,html,true);
            html.removeAllElements();
            return(1);
        } else {
            return(1);
        }
    }
    
  }
  
  protected int showSelectedOnly(String[] names, String[][] values) throws RemoteException,fpException {

      viewEntity.getSelectedOnly(con);
      // Reset View Back to Page 1
      currentPage = 1;

      // Re-build the screen
      outputView();
      
      if (useServletRegion) {
          session.setRegionContent(regionName,html,true);
          html.removeAllElements();
          return(1);
      } else {
          return(1);
      }
  }

  protected int clearSelection(String[] names, String[][] values) throws RemoteException,fpException {

      viewEntity.clearSelection();
      // Reset View Back to Page 1
      currentPage = 1;

      // Re-build the screen
      outputView();

      if (useServletRegion) {
          session.setRegionContent(regionName,html,true);
          html.removeAllElements();
          return(1);
      } else {
          return(1);
      }
  }

  protected int selectAll (String[] names, String[][] values) throws RemoteException,fpException {

      viewEntity.beforeFirst();
      // Every row in the current selection is marked selected. The page number is left unchanged.
      while (viewEntity.next()) { viewEntity.setCurrentSelected(true); }
      
      // Re-build the screen
      outputView();

      if (useServletRegion) {
          session.setRegionContent(regionName,html,true);
          html.removeAllElements();
          return(1);
      } else {
          return(1);
      }
  }

  /**
   * The no-argument form always disables add and delete, whatever the never-allow flags say.
   */
  protected void setDisplayOnly() {
      dataEntity.setDisplayOnly();
      displayOnly = true;
      addOk = false;
      deleteOk = false;
  }

  protected void setDisplayOnly(boolean b) {
      dataEntity.setDisplayOnly(b);
      displayOnly = b;
      addOk = ! b;
      // Leaving display-only mode turns add and delete back on only if neverAllowAdd and
      // neverAllowDelete permit it.
      if (addOk) {
        if (neverAllowAdd)
	  addOk = false;
      }      
      deleteOk = ! b;
      if (deleteOk) {
        if (neverAllowDelete)
	  deleteOk = false;
      }
  }
  
  /**
   *
   * Method which displays the view tabular screen.
   *
   * @return an integer status code as defined in the 
   *         ALHandlerObj.setProcessStatus() method description
   * 
   */

  protected int view(String[] parmNames, String[][] parmValues) 
    throws RemoteException,fpException {

    
    String noInit = getParmVal("noInit", parmNames, parmValues);
    // noInit=yes keeps the current page, wheres and parent parameters from an earlier initView, so
    // returning to the view does not reset them.
    if (noInit != null && noInit.equalsIgnoreCase("yes")) {
        dlh.writeLog(-1,dlt,"View initialization skipped");
    } else {
        initView(parmNames, parmValues);
    }

    return(doView());
  }

  /**
    *  Method that initializes view variables and such
    */
  protected void initView(String[] parmNames, String[][] parmValues) throws RemoteException,fpException {    

    // Reset to page 1 of the table
    
    currentPage = 1;
    // This is set before the hooks and where-building run, so a later search does not initialize a
    // second time.
    initViewCalled = true;

    preView(parmNames, parmValues);

    // Pull out possible request parameters for use in the where clause

    if (getParmVal("whereField_0", parmNames, parmValues) != null) {
        // Request where parameters take precedence; static filter wheres are applied inside
        // buildWhere as well.
        buildWhere(parmNames, parmValues);
    } else if (filters != null) {
        // In case there are filters where WHERES are created dynamically via a hyperlink...
        applyStaticWheres();
    }

    postBuildWhere(parmNames, parmValues);

    hierarchyCommands = buildViewCommands(parmNames,parmValues);

    viewKeyFields = viewEntity.primaryKey; 

    // prepare parameters for maintain command

    String parmValue = null;

    // This is rebuilt on every initialization, so parent parameters from an earlier request do not
    // carry over.
    createParms = "";

    parmValue = getParmVal("node", parmNames, parmValues);
    if (parmValue != null)
        createParms += "&parentNode=" + parmValue;

    parmValue = getParmVal("state", parmNames, parmValues);
    if (parmValue != null)
        createParms += "&parentState=" + parmValue;

    parmValue = getParmVal("parentCommand", parmNames, parmValues);
    if (parmValue != null)
        createParms += "&parentCommand=" + parmValue;
  }
  
  protected void buildWhere(String[] parmNames, String[][] parmValues) {
      
      String[][] wheres = WhereUtility.parseWebParms(viewEntity, parmNames, parmValues);
      // A null parse result clears any earlier request wheres before the static wheres are
      // reapplied.
      if(wheres == null) {
          whereFieldNames = null;
          whereFieldValues = null;
          whereFieldOperators = null;
      } else {
          whereFieldNames = wheres[0];
          whereFieldValues = wheres[1];
          whereFieldOperators = wheres[2];
      }

      applyStaticWheres();

  }

  private String[][] buildViewCommands(String[] parmNames, String[][] parmValues) {
	// Count the consecutive hcmd_N/hlink_N parameter pairs
	int myInt = 0;
	// Counting stops at the first index where either hcmd_N or hlink_N is missing, so later pairs
	// after a gap are ignored. childwin_N is optional and may be null.
	while(getParmVal("hcmd_" + myInt, parmNames, parmValues) != null &&
	      getParmVal("hlink_" + myInt, parmNames, parmValues) != null)
	  myInt++;
	if(myInt == 0)
	  return null;
	else {
	  String[][] retval = new String[myInt][3];
	  for(int i1 = 0; i1 < myInt; i1++) {
	    retval[i1][0] = getParmVal("hcmd_" + i1, parmNames, parmValues);
	    retval[i1][1] = getParmVal("hlink_" + i1, parmNames, parmValues);
	    retval[i1][2] = getParmVal("childwin_" + i1, parmNames, parmValues);
	  }
	  return retval;
	}
  }

  protected int select() throws RemoteException,fpException {
        // Run the table retrieval

        preSelect();

        // In search-only mode an empty or blank search value means nothing is selected and the
        // entity is emptied, so no rows are shown until text is entered.
        if (searchOnly && (searchValue == null || searchValue.trim().equals(""))) {
            // Don't perform search
			
			if (searchValue != null) {
			  dlh.writeLog(-1,dlt,"searchValue = " + searchValue.toString());
			} 
			
		    currentRowCount = 0;
            viewEntity.clear();
        } else {

      if (distinct) {
        currentRowCount = viewEntity.selectDistinct(con,
                                                    distinctFields, 
                                                    distinctWhere,
                                                    likeFields,
                                                    likeValues,orderBy);
      } else {
		  currentRowCount = viewEntity.select(con, whereFieldNames, whereFieldValues, whereFieldOperators, customWhere, orderBy, likeFields, likeValues, ascending);
      }

            // A single hit from an explicit search command skips the table and goes straight to
            // the edit command for that record's primary key. postSelect is not called on this
            // path.
            if (gotoViewOnSingleSearchResult && currentRowCount == 1 &&
              currentCommand != null && currentCommand.equalsIgnoreCase(searchCommand)) {
                nextCommand = editCommand;
                initNextParms();
                addNextParms("key", viewEntity.getPrimaryKey());
                return(3);

            }
        }


        postSelect();

        // -2 means the selection is done and the view should be output
        return(-2);

  }



  protected int doView() throws RemoteException,fpException {

    int selectResult = select();
    // select returns -2 when the view should be drawn; any other value (3 for the jump to edit) is
    // handed back as the status without drawing the view.
    if(selectResult > -2) {
        return selectResult;
    }

    currentPage = 1;

	// if the user has done an add, and returned to
	// view, make sure we stay on the view page they
	// were on.

	if (lastRecord != null) {
	  try {
		// Only a record that is still found is made current; if the lookup fails, the page is
		// still computed from whatever position the entity already holds.
		if (viewEntity.lookup(lastRecord))
		  viewEntity.setCurrentPosition(lastRecord);
          // A recordsPerPage of -1 means every row is shown on one page, and it would also make
          // the division below meaningless.
          if(recordsPerPage == -1) {
            currentPage = 1;
          } else {
            // Positions divided by the page size give a zero-based page, hence the +1: position 23
            // at 10 per page lands on page 3. This assumes getCurrentPosition is zero-based.
            currentPage = viewEntity.getCurrentPosition() / recordsPerPage + 1;
          }
	  } catch (Exception e) {
		dlh.reportException(dlt,e);
	  }
	}
        
    if (ajaxRequest) {// Re-build the screen
        return outputViewAjax(currentPage);
    } else {
        return outputViewNonAjax();
    }

    

  }

  protected int outputViewNonAjax() throws fpException, RemoteException {
      preOutput();
      outputView();
      postView();

      if (getVectorOnly) {
          // Return the resultant vector to the invoking handler (and stop this one)
          return (2);
      }
      else if (useServletRegion) {
          // Place the region in the main body of the parent servlet
          session.setRegionContent(regionName,html,true);
          html.removeAllElements();
          return(1);
      } else {
          return(1);
      }
  }

  /**
    *  Method for setting parm related to use of a servlet region
    *
    */
  protected void setUseServletRegion(boolean b, String s) {
	useServletRegion = b;
	regionName = s;
  }

  /**
    *  Method for setting parm related to producing just a vector
    */
  protected void setGetVectorOnly(boolean b) {
	getVectorOnly = b;
  }

  /**
    * An extendible method that outputs the view table.
    */
  protected void output() throws fpException,RemoteException {

      outputView();

  } 

}
