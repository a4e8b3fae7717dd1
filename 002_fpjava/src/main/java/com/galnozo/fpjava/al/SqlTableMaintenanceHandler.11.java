package com.galnozo.fpjava.al;
import com.galnozo.fpjava.fpException;
import java.rmi.RemoteException;

public class SqlTableMaintenanceHandler extends ALServletHandlerObj {
	private int searchStyle;
	
	/**
	 * Layouts start as empty arrays rather than null, so callers can read their length without a
	 * null check.
	 */
	protected int[]			viewLayout = new int[0];
	protected int[]			editLayout = new int[0];

    private String      editFormName;
	protected Entity    viewEntity;
    protected String    commandPrefix;
    protected String[][] viewHeaderCommands;
    
    /**
     * Null by default, which means no text appears before the view header commands.
     */
    private String      viewHeaderCommandPretext = null;
    
    protected String     cancelCommand;
    protected String     backCommand;
    protected String     downloadCommand;
    
    protected String     editTitle; // page title when editing
    protected String     addTitle;  // page title when adding
    protected FormProcessorProblemFormatter formProblemFormatter;
    protected String     updateButtonText = "Update";
    protected String     colBackgroundColor = null;
    protected String     colBackgroundColor2 = null;
    protected String     colClass = "";
    protected String     rowClassEven = null;
    protected String     rowClassOdd = null;
    protected String     rowClassLast = null;
    protected String     totalRowClass = null;
    protected String     tableDivClass = null;
    protected String     filterAnchorClass = "";
    /**
     * The setter does no range check, so zero or negative counts pass through unchanged.
     */
    protected int        recordsPerPage = 10;
    protected boolean    directPaging = false;
    protected boolean    showPageOfTotal = false;
    protected boolean    showMaintCommands = true;
    protected String     searchPrompt = "Search:";
    protected boolean    spellCheckAvailable = false;
    protected String     spellCheckCommand = "javascript:openSpellChecker1();";
    private   String     newEntryLinkText = "New Entry";

    
    protected boolean    searchOk = true;
    protected boolean    searchOnly = false;
    protected boolean    editOk   = true;
    protected boolean    copyOk   = false;
    protected boolean    downloadOk = false;

    private boolean      updateControlInViewForm = false;
    private String       updateControlInViewFormText = "Update";
    
    /**
     * Cleared through setFormOk when the form should not be output.
     */
    private  boolean     formOk = true; // if form should be output


    private boolean     allowCellWraps = false;
    protected boolean   downloadUseFormat = true;
    protected boolean   downloadTrimBlanks = true;
    protected boolean   downloadDoubleQuotes = true;

    protected boolean   viewForm = false;
    protected boolean   viewEdit = false;
    
    
    private String       searchGoLinkText = "Go";
    private String       searchAllLinkText = "All";
    
    
    protected boolean    useLinks = false;
    protected String[]   orderBy;
    protected boolean    ascending = true; // true -> ascending, false -> descending
   
     
    protected String     searchOnlyDisclaimer = "Enter a search parameter to obtain results";
    protected String     searchNoMatchMessage = "No entries found matching this search criteria";
    protected String     customWhere;
    private int          filterFormat = 0;
    protected field[]    viewEditableFields;
    
    /**
     * Has a getter but no setter here, so it stays null unless a subclass assigns it.
     */
    private String       drillThroughCommand=null;
    
    /**
     * Kept in a protected field so subclasses can read the break point directly.
     */
    protected int        viewDataBreakAfter;
    private boolean      verifyPassword;
   
    protected boolean   useServletRegion;
    /**
     * Off by default, so random access reads happen only after they are enabled explicitly.
     */
    private boolean     randomAccessReadsOk = false;

    private boolean     showHeaderIfNoneSelected = true;
    
    protected String     regionName;

    private String       editControlClass;

    private boolean      editInPopup = false;
    /**
     * The default value is wrapped in its own single quotes, so a replacement should keep the same
     * form.
     */
    private String       editPopupParameters = "'width=1000,height=1000,resizable=yes,scrollbars=yes,toolbar=yes,menubar=yes,location=yes'";
    
    private String       mainTableId;
    private String       mainTableClass = null;
    private String       dataTableId;
    private String       searchFunctionName="search";
    private String       searchFormName="entry";

    protected boolean    distinct = false;
    protected String[]   distinctFields;
    protected String     distinctWhere;

    private boolean      alignRightNumerics = false;
    private boolean      alignRightSearch = false;

    private String       lastRecord = null;
    protected boolean    gotoViewOnSingleSearchResult = false;
    protected boolean    allowUpdateAndNext = false;
    /**
     * Starts from the FormProcessor default in effect when the handler is built; later changes to
     * that default do not reach this instance.
     */
    private boolean      useObfuscator = FormProcessor.isDefault_useObfuscator();
    private boolean      ajaxEnable = false;
    private boolean      ajaxRequest = false;

/* ********************************* */
/*        Debug and Logging          */
/* ********************************* */
    private final static String[] eventTypes = {"AJAX"};

    /**
     * The empty protected methods below are extension points that run at fixed stages; overriding
     * one changes only that stage.
     */
    protected void postEditForm() throws fpException { } 
    protected void preDelete(String[] pnams, String[][]pvals) throws fpException { }
    protected void postDelete(String[] pnams, String[][]pvals) throws fpException { }
    protected void postBuildWhere(String[] pnames, String[][]pvals) throws RemoteException, fpException { }
    /**
     * Returning null leaves the row class chosen by the handler unchanged; override to return a
     * class for the given row.
     */
    protected String rowClassExit(int rowNumber, boolean isLastSelected) throws fpException { return null; }
    
    protected void postViewEditUpdate() throws fpException, RemoteException { }
    
    
/* ****************** */
/* Output insert hooks*/
/* ****************** */

    
    protected void preOutputFilters() throws fpException, RemoteException { }
    protected void postOutputFilters() throws fpException, RemoteException { }
    protected void editRecordFoundExit(String[] pnams, String[][]pvals) throws fpException { }
    
    protected void preOutputTitle() throws fpException, RemoteException { }
    protected void postOutputTitle() throws fpException, RemoteException { }
    
    protected void postEditFormCreate(String[] pnam, String[][] pval) throws fpException { }
    protected void postAddFormCreate(String[] pnam, String[][] pval) throws fpException { }
    
    protected void preOutputSelection() throws fpException, RemoteException { }
    protected void postOutputSelection() throws fpException, RemoteException { }
    
    protected void preOutputSearch() throws fpException, RemoteException { }
    protected void postOutputSearch() throws fpException, RemoteException { }
    
    protected void preOutputAdd() throws fpException, RemoteException { }
    protected void postOutputAdd() throws fpException, RemoteException { }
    
    protected void preOutputViewHeaderCommands() throws fpException, RemoteException { }
    protected void postOutputViewHeaderCommands() throws fpException, RemoteException { }
    
    protected void preOutputHelp() throws fpException, RemoteException { }
    protected void postOutputHelp() throws fpException, RemoteException { }
    
    protected void preOutputTrax() throws fpException, RemoteException { }
    protected void postOutputTrax() throws fpException, RemoteException { }
    
    protected void preOutputData() throws fpException, RemoteException { }
    protected void postOutputData() throws fpException, RemoteException { }
    
    protected void preOutputPages() throws fpException, RemoteException { }
    protected void postOutputPages() throws fpException, RemoteException { }
    
    protected void preOutputVHCommandsSearch() throws fpException, RemoteException { }
    protected void postOutputVHCommandsSearch() throws fpException, RemoteException { }
    
    protected void preOutputUserDefined() throws fpException, RemoteException { }
    protected void preOutputViewExit() {}
    protected void postOutputUserDefined() throws fpException, RemoteException { }
    /**
     * The default inserts nothing into the row tag.
     */
    protected String viewDataRowTagInsert(int col) throws fpException { return ""; }
    /**
     * The default adds nothing to the editable field's form markup.
     */
    protected String viewEditFieldHTTPFormInsertExit(field fld) throws fpException { return ""; }
    
    
/* ****************** */
/* Download Proc Hooks*/
/* ****************** */
    protected void preDownload(StringBuffer csvLines, String[] pnames, String[][] pvals) throws fpException, RemoteException { }
    protected void postDownload(StringBuffer csvLines, String[] pnames, String[][] pvals) throws fpException, RemoteException { }
    protected void preDownloadCsvLine(StringBuffer csvLines) throws fpException, RemoteException { }
    protected void postDownloadCsvLine(StringBuffer csvLines) throws fpException, RemoteException { }

    protected void postHandleHttp(String[] pnames, String[][] pvals) throws fpException, RemoteException { }
    /**
     * Declares no fpException, so an override can only throw RemoteException or unchecked
     * exceptions.
     */
    protected void doFinally(String[] pnames, String[][] pvals) throws RemoteException { }
    protected void preView(String[] pnames, String[][] pvals) throws fpException, RemoteException { }

    public String getEditControlClass() {
		return editControlClass;
	}

	public void setEditControlClass(String editControlClass) {
		this.editControlClass = editControlClass;
	}
 
	public void setMainTableId(String mainTableId)
	{ this.mainTableId = mainTableId; }
	public String getMainTableId()
	{ return this.mainTableId; }
	
	  public void setCancelCommand(String cancelCommand) {
			this.cancelCommand = cancelCommand;
		}

		public void setBackCommand(String backCommand) {
			this.backCommand = backCommand;
		}
   
    public void setSearchFormName(String searchFormName) {
		this.searchFormName = searchFormName;
	}

	public void setSearchFunctionName(String searchFunctionName) {
			this.searchFunctionName = searchFunctionName;
		}
	
	 public field[] getViewEditableFields() {
			return viewEditableFields;
		}

		/**
		 * A non-null array, even an empty one, switches both view form and view edit on; null
		 * switches both off, so the flags always follow this array.
		 */
		public void setViewEditableFields(field[] viewEditableFields) {
			this.viewEditableFields = viewEditableFields;
			if (viewEditableFields != null) {
				viewForm = true;
				viewEdit = true;
			} else {
				viewForm = false;
				viewEdit = false; 
			}
		}
	
		/**
		 * Each name is resolved through viewEntity, so viewEntity must be set first and the array
		 * must not be null. The field array is rebuilt from scratch, and both view flags are set
		 * even when the list is empty.
		 */
		public void setViewEditableFields(String[] viewEditableFieldNames) throws fpException {
	        this.viewEditableFields = new field[viewEditableFieldNames.length];
	        for (int i=0;i < viewEditableFields.length; i++) {
	            viewEditableFields[i] = this.viewEntity.getField(viewEditableFieldNames[i]);
	        }
	        viewForm = true;
	        viewEdit = true;
		}
		
		public boolean isSearchOnly() {
			return searchOnly;
		}

		public void setSearchOnly(boolean searchOnly) {
			this.searchOnly = searchOnly;
		}

		/**
		 * initDataTableId runs before every read, so this can return an id that setDataTableId was
		 * never given.
		 */
		public String getDataTableId() {
			this.initDataTableId();
			return dataTableId;
		}

		public void setDataTableId(String dataTableId) {
			this.dataTableId = dataTableId;
		}

		/**
		 * The handler reports one debug event type, "AJAX".
		 */
		@Override
		public String[] getDebugLogEventNames() { return eventTypes; }
		

	    public String getSearchOnlyDisclaimer() {
			return searchOnlyDisclaimer;
		}

		public void setSearchOnlyDisclaimer(String searchOnlyDisclaimer) {
			this.searchOnlyDisclaimer = searchOnlyDisclaimer;
		}

	    public boolean isDistinct() { return distinct; }
	    /**
	     * The fields are stored whatever the flag, so switching distinct off keeps the old field
	     * list.
	     */
	    public void setDistinct(boolean distinct, String[] distinctFields) {
	    	this.distinct = distinct;
	    	this.distinctFields = distinctFields;
	    }
	    /**
	     * Giving the distinct fields alone always switches distinct on.
	     */
	    public void setDistinct(String[] distinctFields) {
	    	this.setDistinct(true, distinctFields);
	    }
	    
	    public void setDistinctWhere(String distinctWhere) {
	    	this.distinctWhere = distinctWhere;
	    }

	    
	    /**
	     * searchStyle has no setter here and stays 0 unless a subclass assigns it.
	     */
	    public int getSearchStyle() {
			return searchStyle;
		}
		
		public boolean isRandomAccessReadsOk() {
			return randomAccessReadsOk;
		}

		public void setRandomAccessReadsOk(boolean randomAccessReadsOk) {
			this.randomAccessReadsOk = randomAccessReadsOk;
		}
    
	    public String getAddTitle() {
	    	return addTitle;
	    }
	    public String getEditTitle() {
	        return editTitle;
	    }
	    public void setAddTitle(String addTitle) {
	    	this.addTitle = addTitle;
	    }
	    public void setEditTitle(String editTitle) {
	        this.editTitle = editTitle;
	    }
	    public void setViewDataBreakAfter(int viewDataBreakAfter) {
	    	this.viewDataBreakAfter = viewDataBreakAfter;
	    }
	    public String getEditFormName() {
			return editFormName;
		}

		public void setEditFormName(String editFormName) {
			this.editFormName = editFormName;
		}

		/**
		 * Turning download on adds a "download" header command at most once when a match is found;
		 * turning it off only clears the flag and leaves any command already added in place.
		 */
		public void setDownloadAvailable(boolean downloadOk) {
	        boolean    added = false;
	    	this.downloadOk = downloadOk;

	    	if (downloadOk == true) {
	    	    // With no header commands yet, the command is added directly and the duplicate
	    	    // scan is skipped.
	    	    if (viewHeaderCommands == null) {
	    	        addViewHeaderCommand("download", "Download");
	    	        return;
	    	    }
    	        // The scan compares column 0 of each header command with downloadCommand, not with
    	        // the literal "download", so every row must have a non-null first entry.
    	        for (int i = 0; i < viewHeaderCommands.length; i++) {
    	            if (viewHeaderCommands[i][0].equals(downloadCommand)) {
    	                added = true;
    	                break;
    	            }
    	        }
    	        // A command is appended only when no row matched.
    	        if (!added) {
    	            addViewHeaderCommand("download", "Download");
    	        }
	    	}
	        
	    }
	    public boolean getDownloadAvailable() {
	    	return downloadOk;
	    }
	  
	    public boolean isDownloadDoubleQuotes() {
			return downloadDoubleQuotes;
		}
		public boolean isDownloadTrimBlanks() {
			return downloadTrimBlanks;
		}
		public boolean isDownloadUseFormat() {
			return downloadUseFormat;
		}
		public void setDownloadDoubleQuotes(boolean downloadDoubleQuotes) {
			this.downloadDoubleQuotes = downloadDoubleQuotes;
		}
		public void setDownloadTrimBlanks(boolean downloadTrimBlanks) {
			this.downloadTrimBlanks = downloadTrimBlanks;
		}
		public void setDownloadUseFormat(boolean downloadUseFormat) {
			this.downloadUseFormat = downloadUseFormat;
		}

		public String getSearchPrompt() {
			return searchPrompt;
		}
		public void setSearchPrompt(String searchPrompt) {
			this.searchPrompt = searchPrompt;
		}

	    protected void preShowAddForm() throws fpException { }
	    protected void preShowEditForm() throws fpException { }
	    
	    public String getSearchNoMatchMessage() {
			return searchNoMatchMessage;
		}

		public void setSearchNoMatchMessage(String searchNoMatchMessage) {
			this.searchNoMatchMessage = searchNoMatchMessage;
		}

		public boolean isShowHeaderIfNoneSelected() {
			return showHeaderIfNoneSelected;
		}

		public void setShowHeaderIfNoneSelected(boolean showHeaderIfNoneSelected) {
			this.showHeaderIfNoneSelected = showHeaderIfNoneSelected;
		}

	    public String       getColBackgroundColor() { return colBackgroundColor; }
	    public String       getColBackgroundColor2() { return colBackgroundColor2; }
	    public void         setColBackgroundColor(String value) { colBackgroundColor = value; }
	    public void         setColBackgroundColor2(String value) { colBackgroundColor2 = value; }
	    public void         setFilterAnchorClass(String value) { filterAnchorClass = value; }

	    public boolean isDirectPaging() {
			return directPaging;
		}

		public void setDirectPaging(boolean directPaging) {
			this.directPaging = directPaging;
		}

	    public String getCommandPrefix() {
			return commandPrefix;
		}
	    
	    
	    public boolean       isAscending() { return ascending; }
	    public void          setAscending(boolean asc) { this.ascending = asc; }
	    
	    public int  getRecordsPerPage() { return recordsPerPage; }
	    /**
	     * Takes effect for paging done after the call.
	     */
	    public void setRecordsPerPage(int count) { this.recordsPerPage = count; }

	    public String getUpdateButtonText() {
			return updateButtonText;
		}

		public void setUpdateButtonText(String updateButtonText) {
			this.updateButtonText = updateButtonText;
		}
		public int getFilterFormat() {
			return filterFormat;
		}
		/**
		 * Only subclasses can change the filter format.
		 */
		protected void setFilterFormat(int format) {
			filterFormat = format;
		}

	    /**
	     * The array itself is returned and stored, not copied, so a caller that changes it also
	     * changes this handler's layout.
	     */
	    public int[] getViewLayout() {
			return viewLayout;
		}
		/**
		 * The caller's array is kept as given.
		 */
		public void setViewLayout(int[] layout) {
			viewLayout = layout;
		}

		public int[] getEditLayout() {
			return editLayout;
		}
		public void preHandleHttp(String cmd, String[] pnams, String[][] pvals) throws fpException {}
		
		
	
		/**
		 * The caller's array is kept as given.
		 */
		public void setEditLayout(int[] layout) {
			editLayout = layout;
		}

		
		public boolean isShowPageOfTotal() {
			return showPageOfTotal;
		}

		public void setShowPageOfTotal(boolean showPageOfTotal) {
			this.showPageOfTotal = showPageOfTotal;
		}

		public boolean isSpellCheckAvailable() {
			return spellCheckAvailable;
		}

		public void setSpellCheckAvailable(boolean spellCheckAvailable) {
			this.spellCheckAvailable = spellCheckAvailable;
		}

		public String getSpellCheckCommand() {
			return spellCheckCommand;
		}

		public void setSpellCheckCommand(String spellCheckMethod) {
			this.spellCheckCommand = spellCheckMethod;
		}

		public boolean isEditOk() {
			return editOk;
		}

		public void setEditOk(boolean editOk) {
			this.editOk = editOk;
		}

		public String getMainTableClass() {
			return mainTableClass;
		}

		public void setMainTableClass(String mainTableClass) {
			this.mainTableClass = mainTableClass;
		}

		public String getColClass() {
			return colClass;
		}

		public void setColClass(String colClass) {
			this.colClass = colClass;
		}

		public boolean isAllowCellWraps() {
			return allowCellWraps;
		}

		public void setAllowCellWraps(boolean allowCellWraps) {
			this.allowCellWraps = allowCellWraps;
		}

		public String getSearchAllLinkText() {
			return searchAllLinkText;
		}

		public void setSearchAllLinkText(String searchAllLinkText) {
			this.searchAllLinkText = searchAllLinkText;
		}

		public String getSearchGoLinkText() {
			return searchGoLinkText;
		}

		public void setSearchGoLinkText(String searchGoLinkText) {
			this.searchGoLinkText = searchGoLinkText;
		}

		public boolean isCopyOk() {
			return copyOk;
		}

		public void setCopyOk(boolean copyOk) {
			this.copyOk = copyOk;
		}

		public boolean isSearchOk() {
			return searchOk;
		}

		public void setSearchOk(boolean searchOk) {
			this.searchOk = searchOk;
		}

		 public String getViewHeaderCommandPretext() {
			return viewHeaderCommandPretext;
		}

		public void setViewHeaderCommandPretext(String viewHeaderCommandPretext) {
			this.viewHeaderCommandPretext = viewHeaderCommandPretext;
		}

		public boolean getVerifyPassword() {
			return verifyPassword;
		}

		public void setVerifyPassword(boolean verify) {
			this.verifyPassword = verify;
		}

		public String getTableDivClass() {
			return tableDivClass;
		}

		public void setTableDivClass(String headerDivClass) {
			this.tableDivClass = headerDivClass;
		}

		public String getRowClassEven() {	return rowClassEven; }
		public void setRowClassEven(String rowClassEven) { this.rowClassEven = rowClassEven; }
	    public String getRowClassOdd() { return rowClassOdd; }
	    public void setRowClassOdd(String rowClassOdd) { this.rowClassOdd = rowClassOdd; }

	    public String getNewEntryLinkText() {
			return newEntryLinkText;
		}

		public void setNewEntryLinkText(String newEntryLinkText) {
			this.newEntryLinkText = newEntryLinkText;
		}

		public boolean isEditInPopup() {
			return editInPopup;
		}

		public void setEditInPopup(boolean editInPopup) {
			this.editInPopup = editInPopup;
		}

		public boolean isAlignRightNumerics() {
			return alignRightNumerics;
		}

		public void setAlignRightNumerics(boolean alignRightNumerics) {
			this.alignRightNumerics = alignRightNumerics;
		}

		public boolean isAlignRightSearch() {
			return alignRightSearch;
		}

		public void setAlignRightSearch(boolean alignRightSearch) {
			this.alignRightSearch = alignRightSearch;
		}

		public boolean isUpdateControlInViewForm() {
			return updateControlInViewForm;
		}

		public void setUpdateControlInViewForm(boolean updateButtonInViewForm) {
			this.updateControlInViewForm = updateButtonInViewForm;
		}
        public boolean isUseLinks() {
			return useLinks;
		}

		public void setUseLinks(boolean useLinks) {
			this.useLinks = useLinks;
		}
		
		public boolean isShowMaintCommands() {
			return showMaintCommands;
		}

		public void setShowMaintCommands(boolean showMaintCommands) {
			this.showMaintCommands = showMaintCommands;
		}
		
		public String getDrillThroughCommand() { return drillThroughCommand; }
		
		public String getLastRecord() {
			return lastRecord;
		}
		public void setLastRecord(String lastRecord) {
			this.lastRecord = lastRecord;
		}

		public String[] getOrderBy() {
			return orderBy;
		}

		public void setOrderBy(String[] orderBy) {
			this.orderBy = orderBy;
		}

	    /**
	     * Returns -1 unless a subclass overrides it.
	     */
	    public int customSecurityCheck(String cmd, String[] pnams, String[][] pvals) throws RemoteException {
	    	 return -1; 
		}
	    
	    protected void preSearch(String[] pnames, String[][] pvals) throws fpException, RemoteException { }
	   
		public void setGotoViewOnSingleSearchResult(boolean gotoViewOnSingleSearchResult) {
			this.gotoViewOnSingleSearchResult = gotoViewOnSingleSearchResult;
		}
		/**
		 * Only the flag is stored here.
		 */
		public void setAllowUpdateAndNext(boolean allowUpdateAndNext) { this.allowUpdateAndNext = allowUpdateAndNext; }
		public boolean isUseObfuscator() {
			return useObfuscator;
		}
		public void setUseObfuscator(boolean useObfuscator) {
			this.useObfuscator = useObfuscator;
		}
		/**
		 * Passing false stops the form from being output.
		 */
		public void setFormOk(boolean ok) { this.formOk = ok; }
	    public boolean isAjaxEnable() {
			return ajaxEnable;
		}
	    
		public void setAjaxEnable(boolean ajaxEnable) {
			this.ajaxEnable = ajaxEnable;
		}

		/**
		 * Read only here; ajaxRequest starts false and nothing shown sets it.
		 */
		public boolean isAjaxRequest() {
			return ajaxRequest;
		}
	    public String getRowClassLast() {
			return rowClassLast;
		}
		public void setRowClassLast(String rowClassLast) {
			this.rowClassLast = rowClassLast;
		}
		public String getRegionName() { return this.regionName; }
		/**
		 * useServletRegion is kept in step with the region name: true only while a name is set.
		 */
		public void setRegionName(String regionName) {
			this.regionName = regionName;
			if (regionName != null) this.useServletRegion = true;
			else useServletRegion = false;
		}
		  public String getTotalRowClass() {
				return totalRowClass;
			}
			public void setTotalRowClass(String totalRowClass) {
				this.totalRowClass = totalRowClass;
			}
		public String getCustomWhere() {
			return customWhere;
		}
		public void setCustomWhere(String customWhere) {
			this.customWhere = customWhere;
		}
		public FormProcessorProblemFormatter getFormProblemFormatter() {
			return formProblemFormatter;
		}
		public void setFormProblemFormatter(
				FormProcessorProblemFormatter formProblemFormatter) {
			this.formProblemFormatter = formProblemFormatter;
		}
		public String getEditPopupParameters() {
			return editPopupParameters;
		}
		public void setEditPopupParameters(String editPopupParameters) {
			this.editPopupParameters = editPopupParameters;
		}
		public String getUpdateControlInViewFormText() {
			return updateControlInViewFormText;
		}
		public void setUpdateControlInViewFormText(String controlText) {
			this.updateControlInViewFormText = controlText;
		}
}
