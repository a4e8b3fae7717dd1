package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;
import org.jdom.output.XMLOutputter;

/**
* SqlTableMaintenanceHandler is a general utility to handle maintaining a field SQL table in a web browser context.
*
*/
public class SqlTableMaintenanceHandler extends ALServletHandlerObj
{
    // identifiers for the portions of the page (referred to as "components") that allow modifying properties
    
    public static final int MAX_COMPONENT               = 18;
    
    public static final int USER_DEFINED                =  0;
    public static final int VIEW_DATA                   =  1;
    public static final int TITLE                       =  2;
    public static final int VIEW_HEADER_COMMANDS        =  3;
    public static final int SELECTION                   =  4;
    public static final int PAGES                       =  5;
    public static final int SEARCH                      =  6;
    public static final int ADD                         =  7;
    public static final int VIEW_HELP                   =  8;
    public static final int TRAX                        =  9;
    public static final int ADD_VHCOMMANDS_SEARCH       = 10;
    public static final int TITLE_ADD                   = 11;
    public static final int TITLE_ADD_VHCOMMANDS        = 12;
    public static final int FILTERS                     = 13;
    public static final int SEARCHONLY_DISCLAIMER       = 14;
    public static final int TITLE_ADD_VHCOMMANDS_SEARCH_RIGHT   = 15;
    public static final int SEARCHNOFIND                = 16;
    public static final int FILTER_ADD_VHCOMMANDS_SEARCH_RIGHT  = 17;
    
    /**
     * Names are stored by position, so each entry's index must equal its component id.
     */
    public static final String[] COMPONENT_NAMES = {
        "USER_DEFINED",                                                                                      //  0
        "VIEW_DATA",                                                                                         //  1
        "TITLE",                                                                                             //  2
        "VIEW_HEADER_COMMANDS",                                                                              //  3
        "SELECTION",                                                                                         //  4
        "PAGES",                                                                                             //  5
        "SEARCH",                                                                                            //  6
        "ADD",                                                                                               //  7
        "VIEW_HELP",                                                                                         //  8
        "TRAX",                                                                                              //  9
        "ADD_VHCOMMANDS_SEARCH",                                                                             // 10
        "TITLE_ADD",                                                                                         // 11
        "TITLE_ADD_VHCOMMANDS",                                                                              // 12
        "FILTERS",                                                                                           // 13
        "SEARCHONLY_DISCLAIMER",                                                                             // 14
        "TITLE_ADD_VHCOMMANDS_SEARCH_RIGHT",                                                                 // 15
        "SEARCHNOFIND",                                                                                      // 16
        "FILTER_ADD_VHCOMMANDS_SEARCH_RIGHT"                                                                 // 17
    };
    
    protected int[]                         viewLayout = new int[0];                                         // components of the view page, in display order
    protected int[]                         editLayout = new int[0];                                         // components of the edit page, in display order
    protected String[]                      componentRowClass = new String[MAX_COMPONENT];
    protected String[]                      componentStyle = new String[MAX_COMPONENT];
    protected String[]                      userComponents;
    /**
     * The default view layout, top to bottom: title, disclaimer, trax line, command bar, filters,
     * data, then page links.
     */
    protected int[]                         default_viewLayout = {
        TITLE                       ,
        SEARCHONLY_DISCLAIMER       ,
        TRAX                        ,
        ADD_VHCOMMANDS_SEARCH       ,
        FILTERS                     ,
        VIEW_DATA                   ,
        PAGES                       
    };

    
    // define values for searchStyle
    public static final int SEARCH_STYLE_REGULAR=0;  // control line hides when not in use
    public static final int SEARCH_STYLE_DHTML=1;    // all components are display together via DHTML control of display and/or positioning
    private int searchStyle;
    

    /**
     * viewNumber and editFormNumber are static, so they count across all handlers in the JVM, not
     * per session.
     */
    private static int viewNumber=0;
    private static int editFormNumber=0;
    private String  editFormName;
        
	protected boolean STMdebug=false;

    protected Entity        dataEntity;
    protected Entity        viewEntity;

    protected String conType;
    protected String commandPrefix;

    protected fieldlist searchFields;
    
    protected String[][] hierarchyCommands = null;

    protected String[][] viewHeaderCommands;
    protected boolean[]    viewHeaderCommandsActive;

    protected String[][] maintCommands;
    protected boolean[]    maintCommandsPopupConfirmDialog;

    protected String[][] createCommands;
    
    protected String[][] persistentMaintCmds;    
    protected boolean[]    persistentMaintCommandsPopupConfirmDialog;


    protected String[] commands;
    protected String createParms;
    protected String viewCommand;
    protected String editCommand;
    protected String createCommand;
    protected String deleteCommand;
    protected String updateCommand;
    protected String searchCommand;
    protected String sortCommand;
    protected String pageCommand;
    protected String cancelCommand;
    protected String backCommand;
    protected String addCommand;
    protected String allCommand;
    protected String addAndCopyCommand;
    protected String updateAndCopyCommand;
    protected String updateAndNextCommnad;
    protected String selectAllCommand;
    protected String selectedOnlyCommand;
    protected String clearSelectionCommand;
    protected String filterCommand;
    protected String downloadCommand;

    protected String formTagInsert;
    protected String systemPage;
    protected String editHtmlPage;
    protected String addHtmlPage;

    protected String displayTitle;
    protected String editTitle;
    protected String addTitle;
    
    protected FormProcessor editForm;
    protected FormProcessor addForm;
    protected FormProcessor viewEditForm;
    protected FormProcessorProblemFormatter formProblemFormatter;
    
    protected String updateButtonText="Update";

    protected String colColor="";

    protected String colBackgroundColor=null;
    protected String colBackgroundColor2=null;

    protected String colClass="";
    
    protected String rowColorOdd="#CCCCCC";
    protected String rowColorEven="";
    protected String rowColorLast=null;
    
    protected String rowClassEven=null;
    protected String rowClassOdd =null;
    protected String rowClassLast=null;
    
    protected String totalRowClass = null;
    protected String tableDivClass = null;

    protected String rowClass ="";
    protected String viewBorder="0";
    protected String viewCellSpacing="1";
    protected String viewCellPadding="2";
    
    protected String sortAnchorClass="";
    protected String filterAnchorClass="";
    protected String dataTableClass=""; //css classname for data table
    protected String headerRowClass=""; //css classname for header row
    
    protected int recordsPerPage=10;
    /**
     * A value of -1 means no page has been chosen yet.
     */
    protected int currentPage=-1;
    protected boolean directPaging = false;
    protected boolean showPageOfTotal=false;
    protected boolean showMaintCommands=true;  //this determines whether to use standard search or maint commands
    
    protected String searchImage="";
    
    protected String editControlCSSClass;
    
    protected String traxClass;
    protected String traxDesc;
    
    protected String addRecordTrax="Add Record";
    protected String editRecordTrax="Edit Record";

    protected static final String defaultSearchPrompt = "Search:";
    protected String searchPrompt= defaultSearchPrompt;
    protected boolean spellCheckAvailable=false; // to specify whether to generate spellcheck commands
    protected String spellCheckCommand="javascript:openSpellChecker1();";
    
    private String viewHeaderCommandPretext = null;
    private String newEntryLinkText="New Entry"; 

    protected XMLOutputter xout;
    protected String connectionType;
    protected Connection con;
    protected boolean commandsLeft=false;
    protected boolean initViewCalled=false;
    
    protected String trax;
    protected String traxParm; //for trax view command
    
    private String lastTrax; //last trax action - add or update record
    private String lastTraxDescription;
    
    int scriptNumber=0;
    int dinker=0;
    
    int addCount=0;
    
    protected boolean searchOk=true;
    protected boolean searchOnly=false; // set to true if there are no sort headers and you just want search fields
    protected boolean addOk=true;
    protected boolean editOk=true;
    protected boolean sortOk=true;
    protected boolean copyOk=false;
    protected boolean deleteOk=false;
    /**
     * Delete stays off unless this is cleared as well as deleteOk.
     */
    protected boolean neverAllowDelete=true;
    protected boolean neverAllowAdd=false;
    
    protected boolean downloadOk=false;
    
    protected boolean outputProblems=false;
    
    protected boolean displayOnly=false;
    protected boolean splitPageLinks = false; //specifies whether page links should be broken up
    protected boolean filterCommandAdded=false;

    private boolean updateControlInViewForm = false; //specifies whether to add update button and form control for primary editable field on view data
    private String updateControlInViewFormText = "Update";
    private boolean formOk=true;
    private ArrayList formKeys;
    
    protected int splitPageLinksNumber=5; // number of pages forward or backward to show if splitPageLinks is true.
    
    private boolean allowCellWraps=false;
    
    protected boolean downloadUseFormat=true; //set false to disable sql field formatting in download file
    protected boolean downloadTrimBlanks=true; //set false to disable removal of leading and trailing spaces from 'text' field data
    protected boolean downloadDoubleQuotes=true; //set false to disable automatic wrapping of sql text field values in double quotes
    
    protected boolean viewForm = false; //set to show view data in form for easy paging
    protected boolean viewEdit = false; //set to show view data edit mode for easy paging
    
    protected java.util.Set linkVals = null;
    protected Vector linkScripts = null;

    private String searchGoLinkText = "Go"; //used only by SEARCH_STYLE_REGULAR
    private String searchAllLinkText = "All"; 
    
    protected boolean entitySelectable=false;
    protected boolean useLinks=false;
    protected boolean first=true;

    protected boolean connectionRuntime = false;     // Specifies that a connection will be established at run time

    protected String[] orderBy;
    protected String[] likeFields;
    protected String[] likeValues;
    protected String searchValue;
    protected boolean ascending = true;
    protected boolean showViewHeaderCommands = true;
    
    protected String helpLinkText="Help";

    protected String viewHelpURL=null; //used to specify a page for the view help button.
    protected String addHelpURL=null; //used to specify a page for the add help button.
    protected String modHelpURL=null; //used to specify a page for the modification help button.    
    protected String helpWindowParameters = "width=750,height=600,screenX=100,screenY=100,toolbar=1,location=0,directories=0,status=1,menubar=0,scrollbars=1,resizable=1";

    protected String searchOnlyDisclaimer="Enter a search parameter to obtain results";
    protected String searchNoMatchMessage="No entries found matching this search criteria";
    
    protected String[] whereFieldNames; //used to specify sets of field names for the search line, typically for year and occurrence type
    protected String[] whereFieldValues; //used to specify sets of values for the search line fields, typically used for limited year values
    protected String[] whereFieldOperators;
    
    protected String[] staticWhereFieldNames; // these can be used for static  whereclauses that remain in effect regardless of filter states 
    protected String[] staticWhereFieldValues;
    protected String[] staticWhereFieldOperators;
    
    protected String[] currentFilterFieldNames;
    protected String[] currentFilterFieldVals;
    protected String[] currentFilterOperators;
    
    protected String customWhere; //this is a standard custom where clause generated by generic logic, but it's mainly to be enhanced or surrounded to override if needed
    protected STMFilterInfo[] filters;
    
    /**
     * These filter-format values are instance constants, not static ones, so they are read through
     * an instance.
     */
    public final int FILTER_DEFAULT=0;
    public final int FILTER_DROPDOWNS=1;
    private int filterFormat=FILTER_DEFAULT;
    /**
     * 1 wraps the filter line and 0 keeps it on one line; it is set by the last call to addFilter
     * that passes a wrap flag.
     */
    public int FILTER_WRAP=0; //this is used to configure filter line wrapping
    
    private STMCustomFilter stmCustomFilter; //set by user to specify a custom object which will generate filter controls and clauses based on current filter values
    
    protected field[] viewEditableFields;
    protected field viewEditLinkField;
    
    protected fieldlist viewKeyFields;
    
    private String lastLinkFormatted;
    
    /**
     * -1 means the row count has not yet been taken.
     */
    protected int currentRowCount=-1;
    
    private String drillThroughCommand = null;
    
    protected int viewDataBreakAfter;
    
    private boolean verifyPassword=false;
    private field passwordField_1;
    private String passwordField_2;

    
    private boolean showRequiredFieldIndicator=false;
    private String requiredFieldIndicator="**";
    private String requiredFieldIndicatorColor="Black";
    
    private boolean showErrorIndicator=true;
    private String errorIndicator="**";
    private String errorIndicatorColor="Red";
    
    protected boolean useServletRegion=false;
    protected boolean getVectorOnly=false;
    private boolean randomAccessReadsOk = false;
    private boolean showHeaderIfNoneSelected = true;
    
    protected String regionName;
    
    private String incomingTrax;
    private String editControlClass;
  
      private boolean editInPopup = false;
      /**
       * The single quotes are part of the value, so it can be placed straight into generated
       * script as a string argument.
       */
      private static final String DEFAULT_EDIT_POPUP_PARAMS =
        "'width=1000,height=1000,resizable=yes,scrollbars=yes,toolbar=yes,menubar=yes,location=yes'" ;
      private String editPopupParameters = DEFAULT_EDIT_POPUP_PARAMS;
      
      // Param for specifying id of table tag for view entity data
      private String mainTableId;
      private String mainTableClass = null;

      // Param for specifying id of table tag for forms data
      private String dataTableId;
      
      //Controllable form names and search function name
      private String searchFunctionName="search";
      private String searchFormName="entry";
      private String pageFormName="pageEntry";
    
    // params for distinct select
    protected boolean distinct=false;
    protected String[] distinctFields;
    protected String distinctWhere;
    
    // controllable numeric view alignment
    private boolean alignRightNumerics=false;
    private boolean alignRightSearch = false;

    private String dataTableWidth;
    
    private String lastRecord = null;
    
    protected boolean gotoViewOnSingleSearchResult = false;
    protected boolean allowUpdateAndNext = false;
    
    protected String currentCommand=null;
    
    // Flag specifing whether or not to use Obfuscator
    private boolean useObfuscator = FormProcessor.isDefault_useObfuscator();
    
    // Flag specifying whether or not to use AJAX
    private boolean ajaxEnable = false;
    private boolean ajaxRequest = false;
    
    // AJAX-specific constants
    protected static final int AJAX = 0;
    private static final String[] eventTypes = {"AJAX"};
    
    /**
     * Each instance takes the next number from a static counter, so forms in one JVM get names
     * STM_1, STM_2 and so on; the counter is not synchronized.
     */
    public SqlTableMaintenanceHandler( ALsession sess, String contyp, String cmdPfx ) throws RemoteException, fpException
    {
        super(sess);
        
        editFormNumber++;
        
        editFormName = "STM_"+editFormNumber;
        dlh.writeLog(-1,dlt,"Created "+this.getClass().getName());
        commandPrefix=cmdPfx;
        connectionType= contyp;
        
        viewCommand = commandPrefix+".view";
        editCommand = commandPrefix+".edit";
        createCommand = commandPrefix+".new";
        deleteCommand = commandPrefix+".delete";
        updateCommand = commandPrefix+".update";
        searchCommand = commandPrefix+".search";
        sortCommand = commandPrefix+".sort";
        pageCommand = commandPrefix+".page";
        // Cancel and back both go to the page command, so leaving an edit returns to the current
        // page of the view.
        cancelCommand = pageCommand;
        backCommand = pageCommand;
        addCommand = commandPrefix+".add";
        allCommand = commandPrefix+".all";
        addAndCopyCommand = commandPrefix+".addcopy";
        updateAndCopyCommand = commandPrefix+".updatecopy";
        
        selectAllCommand = commandPrefix+".selectAll";
        selectedOnlyCommand = commandPrefix+".selectedOnly";
        clearSelectionCommand = commandPrefix+".clearSelection";
        filterCommand = commandPrefix+".filter";
        downloadCommand = commandPrefix+".download";
        updateAndNextCommnad = commandPrefix+".updatenext";
        
        // The array holds exactly 16 entries, matching the assignments below; any new command
        // needs a bigger array.
        commands=new String[16];
        commands[0]=viewCommand;
        commands[1]=editCommand;
        commands[2]=createCommand;
        commands[3]=deleteCommand;
        commands[4]=updateCommand;
        commands[5]=searchCommand;
        commands[6]=sortCommand;
        commands[7]=pageCommand;
        commands[8]=addCommand;
        commands[9]=allCommand;
        commands[10]=addAndCopyCommand;
        commands[11]=updateAndCopyCommand;
        commands[12] = selectAllCommand;
        commands[13] = selectedOnlyCommand;
        commands[14] = clearSelectionCommand;
        commands[15] = updateAndNextCommnad;
        // The instance's default layout array is shared, not copied, so changing viewLayout's
        // elements in place also changes default_viewLayout.
        viewLayout=default_viewLayout;
        setComponentStyle(TITLE,"h2");
        setComponentStyle(SEARCHONLY_DISCLAIMER,"h4");
        setComponentStyle(TRAX,"h5");
        setComponentStyle(ADD,"h5");
        setComponentStyle(SEARCH,"h5");
        setComponentStyle(VIEW_HEADER_COMMANDS, "h5");
        setComponentStyle(ADD_VHCOMMANDS_SEARCH,"h5");
        setComponentStyle(SEARCHNOFIND,"h4");
        searchStyle=SEARCH_STYLE_REGULAR;        
    }
    
    public void setSearchStyle(int style) {
        searchStyle=style;
    }
    
    public String[] getCommands() throws RemoteException
    {
        return commands;
    }
   

    public void setSearchImage(String img)
    {
        searchImage=img;
    }
    
    public String getSearchImage()
    {
        return searchImage;
    }

    public void setRowColorOdd(String col)
    {
        rowColorOdd=col;
    }

    public String getRowColorOdd()
    {
        return rowColorOdd;
    }

    public void setRowColorEven(String col)
    {
        rowColorEven=col;
    }

    public String getRowColorEven()
    {
        return rowColorEven;
    }

    public void setRowColorLast(String col)
    {
        rowColorLast=col;
    }

    public String getRowColorLast()
    {
        return rowColorLast;
    }

    public void setPlaceViewCommandsLeft(boolean val)
    {
        commandsLeft = val;
    }

    public boolean getPlaceViewCommandsLeft()
    {
        return commandsLeft;
    }

    /**
     * Setting one entity also fills the other when it is still null, so a handler given only one
     * entity uses it for both view and data.
     */
    public void setDataEntity(Entity dt)
    {
        dataEntity=dt;
        if( viewEntity==null )
        {
            viewEntity=dt;
        }
    }
    
    /**
     * The same fallback as setDataEntity, in the other direction.
     */
    public void setViewEntity(Entity ve)
    {
        viewEntity=ve;
        if( dataEntity==null )
        {
            dataEntity=ve;
        }
    }

    public void setViewEditLinkField(field fld)
    {
       viewEditLinkField=fld;
    }

    public void setSearchAvailable(boolean val)
    {
        searchOk=val;
    }
    
    public boolean getSearchAvailable()
    {
        return searchOk;
    }
    
    
    
    /* Flag to allow or disallow adding new records
    */
    
    public void setAddAvailable(boolean val)
    {
        neverAllowAdd = !val;
        addOk=val;
    }
    
    public void setSortAvailable(boolean val)
    {
        sortOk=val;
    }
    
    public boolean getSortAvailable()
    {
        return sortOk;
    }


	public void setEditControlCSSClass(String cls) {
	    editControlCSSClass=cls;
	}
	
	public void setTraxClass(String cls) {
	    traxClass=cls;
	}
	
    public boolean getAddAvailable()
    {
        return addOk;
    }
    
    public void setViewForm(boolean val) {
      viewForm=val;
    }
    
    public boolean getViewForm() { return viewForm; }
    
    public STMFilterInfo addFilter(String[] displayStrings, String[] whereFields, String[][] whereValues) {
        return addFilter(displayStrings, whereFields, whereValues, null, (String) null);
    }
    
    public STMFilterInfo addFilter(String[] displayStrings, String[] whereFields, String[][] whereValues, String desc) {
        return addFilter(displayStrings, whereFields, whereValues, null, desc);
    }
    
    public STMFilterInfo addFilter(String[] displayStrings, String[] whereFields, String[][] whereValues, String[][] operators) {
        return addFilter(displayStrings, whereFields, whereValues, operators, (String) null);
    }

    public STMFilterInfo addFilter(String[] displayStrings, String[] whereFields, String[][] whereValues, String[][] operators, String desc) {
        return addFilter(displayStrings, whereFields, whereValues, operators, desc, false);
    }
    
    public STMFilterInfo addFilter(String[] displayStrings, String[] whereFields, String[][] whereValues, String[][] operators, String desc, boolean filterWrap ) {
        // FILTER_WRAP is shared by all filters, so the last filter added decides wrapping for the
        // whole filter line.
        if(filterWrap)
            FILTER_WRAP=1;
        else
            FILTER_WRAP=0;
        if (filters!=null) {
            // Grows the array by exactly one and copies the old entries, keeping filters in the
            // order they were added, which is also the order their clauses are applied.
            STMFilterInfo[] nfilt=new STMFilterInfo[filters.length+1];
            for (int i=0;i<filters.length;i++) {
                nfilt[i]=filters[i];
            }
            filters=nfilt;
        }  else {
            // The filter command is registered only when the first filter is added; later filters
            // reuse it, so the command is never added twice by this path.
            addCommand(filterCommand);
            filters=new STMFilterInfo[1];
        }
            
        // The new filter always goes in the last slot, so the caller's handle and later state
        // tweaks via filters[filters.length-1] refer to the same object.
        filters[filters.length-1]=new STMFilterInfo(displayStrings, whereFields, whereValues, operators, desc);
        
        // Rebuilds the active where-field lists from every filter's current state, so a filter
        // added here takes effect at once at its default state.
        updateCurrentFilters();
        
        filterCommandAdded=true;
        return filters[filters.length-1];
    }
    
    public STMFilterInfo addFilter(String[] displayStrings, String[] whereFields, String[][] whereValues, String[][] operators, int displayFirstIndex) {
        return addFilter(displayStrings, whereFields, whereValues, operators, displayFirstIndex, (String) null);
    }
    public STMFilterInfo addFilter(String[] displayStrings, String[] whereFields, String[][] whereValues, String[][] operators, int displayFirstIndex, String desc) {
        STMFilterInfo retval=addFilter(displayStrings, whereFields, whereValues, operators, desc);
        // Only a state inside the display list is accepted; 0 is already the default, and a
        // negative or too-large index is ignored without error.
        if (displayFirstIndex>0 && displayFirstIndex<displayStrings.length) {
            filters[filters.length-1].state=displayFirstIndex;
        }
        return retval;
    }

    public STMFilterInfo addFilter(field filterField, String initialValue) {
        return addFilter(filterField, initialValue, filterField.getfieldinfo().getdescription());   //Use the field description as the filter label
    }
    
    public STMFilterInfo addFilter(field filterField, String initialValue, String desc) {
        return addFilter(filterField, initialValue, true, desc);
    }
    
    public STMFilterInfo addFilter(field filterField, String initialValue, boolean includeAll) {
        return addFilter(filterField, initialValue, includeAll, null);
    }
    
    public STMFilterInfo addFilter(field filterField, String initialValue, boolean includeAll, String desc) {
        fieldinfo fi=filterField.getfieldinfo();
        String[] filterVals=fi.getValidValues();
        String[] filterDisps=fi.getValidValueDescriptions();
        if (includeAll) {
            // For example, three valid values become four entries, with "All" at index 3.
            String[] newFilterVals=new String[filterVals.length+1];
            String[] newFilterDisps=new String[filterDisps.length+1];
            for (int i=0;i<filterVals.length;i++) {
                newFilterVals[i]=filterVals[i];
                newFilterDisps[i]=filterDisps[i];
            }
            // The extra "All" entry carries a null value and sits last, so it never matches an
            // initial value in the search below.
            newFilterVals[newFilterVals.length-1]=null;
            newFilterDisps[newFilterDisps.length-1]="All";
            filterVals=newFilterVals;
            filterDisps=newFilterDisps;

        }
        
        // The single field becomes a one-column filter; each valid value is one state, and its
        // description is the label.
        STMFilterInfo retval=addFilter(filterDisps, new String[] {filterField.getname()}, new String[][] {filterVals}, null, desc);
        if (initialValue!=null) {
            int index=-1;
            for (int i=0;i<filterVals.length;i++) {
                // the "All" entry has a null value
                if (filterVals[i]!=null && filterVals[i].trim().equals(initialValue.trim())) {
                    index=i;
                    break;
                }
            }
            // An initial value that matches no valid value leaves the filter at state 0, the first
            // listed value.
            if (index>-1)
                filters[filters.length-1].state=index;
            
        }  else if (includeAll) {
            // With no initial value and "All" included, the filter starts at "All", the last
            // index.
            filters[filters.length-1].state=filterVals.length-1;
        }
        return retval;
    }
  
  protected void setStmCustomFilter(STMCustomFilter filter) {
      stmCustomFilter=filter;
      addCommand(filterCommand);
      // The where clause is read from the custom filter once, here, so later changes inside that
      // object are not picked up by this call.
      customWhere=stmCustomFilter.getFormWhereClause();
  }

    /**
     * The three lists are cleared first, so a filter that is switched off or removed leaves no
     * stale clause behind.
     */
    protected void updateCurrentFilters() {
        currentFilterFieldNames=null;
        currentFilterFieldVals=null;
        currentFilterOperators=null;
        // With no filters the lists stay null, not empty.
        if (filters==null)
            return;
        for (int i=0;i<filters.length;i++) {
            //skipping filters that are not currently applied
            if (filters[i].isDoNotApply()) 
                continue;
            for (int j=0;j<filters[i].whereFields.length;j++) {
                String operator=null;
                if (filters[i].whereFieldOperators!=null) {
                    // Operators are indexed the same way as values, by where-field and then by the
                    // filter's current state, so both arrays must have the same shape.
                    operator=filters[i].whereFieldOperators[j][filters[i].state];
                }
                // Each applied filter adds one entry per where-field, using the value chosen by
                // the filter's state.
                addCurrentFilters(filters[i].whereFields[j], filters[i].whereValues[j][filters[i].state], operator);
            }
        }
    }

    }
