/*
 * Serves a browser page that lists, searches, sorts, pages, filters, downloads and edits the rows
 * of one SQL-backed entity, answering commands built from a per-instance prefix such as "emp.view"
 * or "emp.update". handleHttp takes a database connection for each request, settles the
 * transaction trail, applies pending in-grid edits, then dispatches to one command method, or by
 * reflection to a public method named after the command suffix, and releases the connection in a
 * finally block. Filters, static wheres and request parameters merge into parallel name, value and
 * operator arrays that drive viewEntity's select. Output goes to the inherited html vector, or to
 * an XML stream for AJAX, laid out by the component ids in viewLayout.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;
import org.jdom.output.XMLOutputter;
import com.galnozo.fpjava.WorkName;
import com.galnozo.fpjava.fpstringformat;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import org.jdom.CDATA;
import org.jdom.Element;

/**
* SqlTableMaintenanceHandler is a general utility to handle maintaining a field SQL table in a web browser context.
*
*/
public class SqlTableMaintenanceHandler extends ALServletHandlerObj
{
    // identifiers for the portions of the page (referred to as "components") that allow modifying properties
    
    public static final int MAX_COMPONENT               = 18;
    
    /**
     * Component ids double as indexes into COMPONENT_NAMES, componentRowClass and componentStyle,
     * so every id must stay below MAX_COMPONENT. The combined ids (10, 11, 12, 15, 17) render
     * several pieces in one table row instead of one piece per row.
     */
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
     * Indexed by component id and printed into the HTML comment written before each component in
     * outputView, so its order must match the constants above and its length must equal
     * MAX_COMPONENT.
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
    
    /**
     * The constructor replaces this empty array with default_viewLayout; outputView walks it front
     * to back, and outputEditForm and outputAddForm scan it for TRAX to decide whether to show the
     * transaction trail.
     */
    protected int[]                         viewLayout = new int[0];                                         // components of the view page, in display order
    /**
     * Only stored and returned by setEditLayout and getEditLayout in this class.
     */
    protected int[]                         editLayout = new int[0];                                         // components of the edit page, in display order
    /**
     * CSS class for the table row of each component; when one is set, outputView emits it as the
     * row's class attribute and ignores componentStyle for that component.
     */
    protected String[]                      componentRowClass = new String[MAX_COMPONENT];
    /**
     * Tag name wrapped around a component's content when no row class is set; "h2" for TITLE
     * produces "<h2>" before the title and "</h2>" after it.
     */
    protected String[]                      componentStyle = new String[MAX_COMPONENT];
    /**
     * HTML strings emitted by USER_DEFINED layout entries in order: the first USER_DEFINED entry
     * shows element 0, the second element 1, and so on, restarting at 0 on every outputView call.
     */
    protected String[]                      userComponents;
    /**
     * Assigned by reference in the constructor; insertComponentIntoViewLayout builds a new array
     * and setViewLayout swaps the reference, so neither changes this default.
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
    /**
     * With SEARCH_STYLE_DHTML the search box sits in a hidden absolutely positioned div that a
     * "search" link shows; SEARCH_STYLE_REGULAR draws the box inline.
     */
    public static final int SEARCH_STYLE_DHTML=1;    // all components are display together via DHTML control of display and/or positioning
    private int searchStyle;
    

    /**
     * Static, so shared by every handler in the JVM: initDataTableId bumps it to give each
     * instance a distinct table id such as "stm1", "stm2".
     */
    private static int viewNumber=0;
    /**
     * Static counter bumped in the constructor so each instance gets its own form name, "STM_1",
     * "STM_2" and so on, which the generated stmSubmit script targets.
     */
    private static int editFormNumber=0;
    private String  editFormName;
        
	/**
	 * When true, handleHttp logs the request parameters right after the command-aware
	 * preHandleHttp hook.
	 */
	protected boolean STMdebug=false;

    /**
     * dataEntity is read and written by edit, add and delete; viewEntity supplies the listed rows.
     * Setting either one also fills the other if it is still null, so a single-entity handler
     * needs only one setter call.
     */
    protected Entity        dataEntity;
    protected Entity        viewEntity;

    protected String conType;
    protected String commandPrefix;

    /**
     * Cached on first use by getSearchFields from viewEntity unless set explicitly; search applies
     * the search text to every field in it.
     */
    protected fieldlist searchFields;
    
    /**
     * Rows of {command, link text, child-window parameter} rebuilt by initView from the hcmd_N,
     * hlink_N and childwin_N request parameters; each row becomes one link column on every data
     * row and a drill-through target matched by its link text.
     */
    protected String[][] hierarchyCommands = null;

    /**
     * Rows of {command, link text, extra query text}; the command is the prefixed command name, or
     * "#" plus a raw URL for plain links. viewHeaderCommandsActive runs parallel and hides a row
     * when false.
     */
    protected String[][] viewHeaderCommands;
    protected boolean[]    viewHeaderCommandsActive;

    /**
     * Rows of {command, button text} shown on the edit form, with a parallel flag per row asking
     * stmSubmit for a confirm dialog.
     */
    protected String[][] maintCommands;
    protected boolean[]    maintCommandsPopupConfirmDialog;

    /**
     * Rows of {command, button text} added to the add form after the Add button.
     */
    protected String[][] createCommands;
    
    /**
     * Like maintCommands, but returnEditForm shows them even when showMaintCommands is false.
     */
    protected String[][] persistentMaintCmds;    
    protected boolean[]    persistentMaintCommandsPopupConfirmDialog;


    /**
     * Command names this handler answers, returned by getCommands; starts with the sixteen
     * built-in names and grows only through addCommand, which ignores case-insensitive duplicates.
     */
    protected String[] commands;
    /**
     * Query text appended to the "New Entry" link, built by initView from the node, state and
     * parentCommand parameters, for example "&parentNode=7&parentState=open".
     */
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
    /**
     * Built from the prefix as ".updatenext" and dispatched to updateAndNext.
     */
    protected String updateAndNextCommnad;
    protected String selectAllCommand;
    protected String selectedOnlyCommand;
    protected String clearSelectionCommand;
    /**
     * Neither filterCommand nor downloadCommand is in the initial command list; addFilter or
     * setStmCustomFilter adds the first, and setDownloadAvailable adds the second through
     * addViewHeaderCommand.
     */
    protected String filterCommand;
    protected String downloadCommand;

    protected String formTagInsert;
    /**
     * When set, handleHttp makes it the session's current HTML page before running any command.
     */
    protected String systemPage;
    /**
     * Page layouts handed to the edit and add FormProcessors; setting one also sets the other if
     * it is still null.
     */
    protected String editHtmlPage;
    protected String addHtmlPage;

    /**
     * When null, getTitleString, getAddTitleString and getEditTitleString build and cache a title
     * from the handler and entity class names.
     */
    protected String displayTitle;
    protected String editTitle;
    protected String addTitle;
    
    /**
     * editForm and addForm are built once on first use and refreshed afterwards; viewEditForm is
     * built lazily by outputPageCols the first time an editable grid cell is drawn.
     */
    protected FormProcessor editForm;
    protected FormProcessor addForm;
    protected FormProcessor viewEditForm;
    protected FormProcessorProblemFormatter formProblemFormatter;
    
    protected String updateButtonText="Update";

    /**
     * Header font colour; an empty string leaves the font tag out.
     */
    protected String colColor="";

    /**
     * Header cell backgrounds alternate: even columns use colBackgroundColor, odd columns use
     * colBackgroundColor2 and fall back to colBackgroundColor when it is null.
     */
    protected String colBackgroundColor=null;
    protected String colBackgroundColor2=null;

    protected String colClass="";
    
    /**
     * Data row colours by position on the page: output row 0 counts as even and gets no colour by
     * default, row 1 counts as odd and gets "#CCCCCC". rowColorLast marks the row of the record
     * just added or updated.
     */
    protected String rowColorOdd="#CCCCCC";
    protected String rowColorEven="";
    protected String rowColorLast=null;
    
    /**
     * Row classes take precedence over row colours in makeDataTableTR; rowClassLast marks the row
     * of the record just added or updated.
     */
    protected String rowClassEven=null;
    protected String rowClassOdd =null;
    protected String rowClassLast=null;
    
    protected String totalRowClass = null;
    protected String tableDivClass = null;

    /**
     * Class written on every data cell when not blank; outputView declares a local variable of the
     * same name for component rows, which does not touch this field.
     */
    protected String rowClass ="";
    protected String viewBorder="0";
    protected String viewCellSpacing="1";
    protected String viewCellPadding="2";
    
    protected String sortAnchorClass="";
    protected String filterAnchorClass="";
    protected String dataTableClass=""; //css classname for data table
    protected String headerRowClass=""; //css classname for header row
    
    /**
     * Rows per page; -1 lists every selected row on one page and suppresses the navigation links.
     */
    protected int recordsPerPage=10;
    /**
     * One-based page shown by the grid; -1 until initView, sort or doView sets it, and page()
     * treats anything below 1 as a reason to run a fresh view.
     */
    protected int currentPage=-1;
    /**
     * When true, navigation shows Prev/Next plus a go-to-page box, and page() accepts only page
     * numbers from 1 up to the page count.
     */
    protected boolean directPaging = false;
    protected boolean showPageOfTotal=false;
    /**
     * When false, returnEditForm leaves the maintCommands buttons out but still shows the
     * persistent ones.
     */
    protected boolean showMaintCommands=true;  //this determines whether to use standard search or maint commands
    
    /**
     * Image used instead of the "Go" text in search and page-entry links; must stay non-null
     * because callers trim it.
     */
    protected String searchImage="";
    
    /**
     * CSS class for edit controls when useLinks is true; editControlClass covers the button form.
     */
    protected String editControlCSSClass;
    
    protected String traxClass;
    protected String traxDesc;
    
    /**
     * Descriptions passed to session.setTrax for the create and edit commands respectively.
     */
    protected String addRecordTrax="Add Record";
    protected String editRecordTrax="Edit Record";

    protected static final String defaultSearchPrompt = "Search:";
    protected String searchPrompt= defaultSearchPrompt;
    /**
     * When true and the form reports spell-check fields, a "Spell Check" control running
     * spellCheckCommand is added to the edit and add forms.
     */
    protected boolean spellCheckAvailable=false; // to specify whether to generate spellcheck commands
    protected String spellCheckCommand="javascript:openSpellChecker1();";
    
    /**
     * Bold text written before the view header commands when not null.
     */
    private String viewHeaderCommandPretext = null;
    private String newEntryLinkText="New Entry"; 

    /**
     * Created on the first AJAX response and reused for later ones.
     */
    protected XMLOutputter xout;
    protected String connectionType;
    /**
     * Borrowed from the session at the start of each handleHttp call and released and nulled in
     * its finally block, so it is only valid while a request is being handled.
     */
    protected Connection con;
    /**
     * When true, the hierarchy command columns come before the data columns in the header, each
     * row and the totals row.
     */
    protected boolean commandsLeft=false;
    /**
     * Set by initView; search calls initView itself when this is still false so that filter and
     * where state exists before the first search.
     */
    protected boolean initViewCalled=false;
    
    /**
     * trax is the HTML trail shown by the TRAX component and edit forms; traxParm is the trail id
     * carried on links as "&trax=" by makeTrax.
     */
    protected String trax;
    protected String traxParm; //for trax view command
    
    /**
     * Remembered across requests so a request carrying lastTrax=yes can resubmit with the previous
     * trail id and description.
     */
    private String lastTrax; //last trax action - add or update record
    private String lastTraxDescription;
    
    /**
     * scriptNumber numbers the JavaScript functions createHREF writes in form and AJAX modes;
     * dinker numbers the popup_h_N functions of popup hierarchy links, so generated names stay
     * unique on a page.
     */
    int scriptNumber=0;
    int dinker=0;
    
    /**
     * Stamped into each "New Entry" link as addx; create increments it and sends any request whose
     * addx is lower back to the view. With addCount 3 a link carries addx=3, works once, and after
     * the count reaches 4 the same link only shows the list.
     */
    int addCount=0;
    
    protected boolean searchOk=true;
    protected boolean searchOnly=false; // set to true if there are no sort headers and you just want search fields
    protected boolean addOk=true;
    protected boolean editOk=true;
    protected boolean sortOk=true;
    protected boolean copyOk=false;
    protected boolean deleteOk=false;
    /**
     * neverAllowDelete and neverAllowAdd remember choices made through setDeleteAvailable and
     * setAddAvailable, so setDisplayOnly(false) cannot turn those operations back on.
     */
    protected boolean neverAllowDelete=true;
    protected boolean neverAllowAdd=false;
    
    protected boolean downloadOk=false;
    
    /**
     * When true, doUpdate and doAdd write the form's problem list before redrawing a rejected
     * form.
     */
    protected boolean outputProblems=false;
    
    /**
     * When true, the edit form shows Back instead of Update and Cancel, and no update buttons.
     */
    protected boolean displayOnly=false;
    protected boolean splitPageLinks = false; //specifies whether page links should be broken up
    /**
     * Set by addFilter; makes the view form carry hidden filter and filterstate inputs for filter
     * links.
     */
    protected boolean filterCommandAdded=false;

    private boolean updateControlInViewForm = false; //specifies whether to add update button and form control for primary editable field on view data
    private String updateControlInViewFormText = "Update";
    /**
     * Reset to true by each handleHttp; checkFormState sets it false when the posted row keys do
     * not match the rendered ones, and outputPageCols then refills grid controls from the posted
     * values.
     */
    private boolean formOk=true;
    /**
     * Primary keys in row order as written into the rowkey_N hidden inputs of the last view form;
     * checkFormState compares the next post against it.
     */
    private ArrayList formKeys;
    
    /**
     * Group size for split page links; with 5 the navigation shows pages 1-5, 6-10 and so on.
     */
    protected int splitPageLinksNumber=5; // number of pages forward or backward to show if splitPageLinks is true.
    
    private boolean allowCellWraps=false;
    
    /**
     * Passed straight to toCommaDelimited for each CSV line written by download.
     */
    protected boolean downloadUseFormat=true; //set false to disable sql field formatting in download file
    protected boolean downloadTrimBlanks=true; //set false to disable removal of leading and trailing spaces from 'text' field data
    protected boolean downloadDoubleQuotes=true; //set false to disable automatic wrapping of sql text field values in double quotes
    
    /**
     * viewForm wraps the grid in a POST form whose links become JavaScript that fills hidden
     * inputs and submits. viewEdit draws the editable fields as form controls.
     */
    protected boolean viewForm = false; //set to show view data in form for easy paging
    protected boolean viewEdit = false; //set to show view data edit mode for easy paging
    
    /**
     * Both are reset at the start of outputView. createHREF adds parameter names to linkVals and
     * function lines to linkScripts; insertLinkScripts writes linkScripts out.
     */
    protected java.util.Set linkVals = null;
    protected Vector linkScripts = null;

    private String searchGoLinkText = "Go"; //used only by SEARCH_STYLE_REGULAR
    private String searchAllLinkText = "All"; 
    
    /**
     * setEntitySelectable(true) also turns on viewForm, because the selection checkboxes only
     * exist inside the view form.
     */
    protected boolean entitySelectable=false;
    /**
     * When true, edit and add controls are written as links instead of buttons inside a wrapper
     * form.
     */
    protected boolean useLinks=false;
    /**
     * Lets handleHttp call onFirstUse once per handler instance.
     */
    protected boolean first=true;

    /**
     * When true, connectionType is the name of a session runtime variable whose value is the
     * connection type to use.
     */
    protected boolean connectionRuntime = false;     // Specifies that a connection will be established at run time

    /**
     * orderBy is cleared by sort. likeFields and likeValues are set by search, pairing each search
     * field with the same text, and cleared by all().
     */
    protected String[] orderBy;
    protected String[] likeFields;
    protected String[] likeValues;
    protected String searchValue;
    protected boolean ascending = true;
    protected boolean showViewHeaderCommands = true;
    
    protected String helpLinkText="Help";

    /**
     * Absolute URLs built by makeHelpLink; null suppresses the matching help link.
     */
    protected String viewHelpURL=null; //used to specify a page for the view help button.
    protected String addHelpURL=null; //used to specify a page for the add help button.
    protected String modHelpURL=null; //used to specify a page for the modification help button.    
    protected String helpWindowParameters = "width=750,height=600,screenX=100,screenY=100,toolbar=1,location=0,directories=0,status=1,menubar=0,scrollbars=1,resizable=1";

    protected String searchOnlyDisclaimer="Enter a search parameter to obtain results";
    protected String searchNoMatchMessage="No entries found matching this search criteria";
    
    /**
     * Parallel arrays passed to viewEntity.select: entry i means whereFieldNames[i] compared by
     * whereFieldOperators[i] with whereFieldValues[i]. appendToWhere merges into them and drops
     * entries whose value is null.
     */
    protected String[] whereFieldNames; //used to specify sets of field names for the search line, typically for year and occurrence type
    protected String[] whereFieldValues; //used to specify sets of values for the search line fields, typically used for limited year values
    protected String[] whereFieldOperators;
    
    /**
     * Applied after the filters by applyStaticWheres, so for the same field the static value
     * replaces the filter value.
     */
    protected String[] staticWhereFieldNames; // these can be used for static  whereclauses that remain in effect regardless of filter states 
    protected String[] staticWhereFieldValues;
    protected String[] staticWhereFieldOperators;
    
    /**
     * Rebuilt by updateCurrentFilters from each applied filter's selected state; the first filter
     * naming a field wins.
     */
    protected String[] currentFilterFieldNames;
    protected String[] currentFilterFieldVals;
    protected String[] currentFilterOperators;
    
    /**
     * Passed to select as extra where text; setStmCustomFilter and filter() replace it with the
     * custom filter's clause.
     */
    protected String customWhere; //this is a standard custom where clause generated by generic logic, but it's mainly to be enhanced or surrounded to override if needed
    protected STMFilterInfo[] filters;
    
    /**
     * Values for filterFormat; these are instance fields, not static.
     */
    public final int FILTER_DEFAULT=0;
    public final int FILTER_DROPDOWNS=1;
    private int filterFormat=FILTER_DEFAULT;
    /**
     * 0 wraps each filter line in nobr so it cannot wrap; every addFilter call overwrites it, so
     * the last filter added decides for all.
     */
    public int FILTER_WRAP=0; //this is used to configure filter line wrapping
    
    /**
     * When set, filter() and outputFilters use it instead of the filters array.
     */
    private STMCustomFilter stmCustomFilter; //set by user to specify a custom object which will generate filter controls and clauses based on current filter values
    
    /**
     * Compared by identity with viewEntity's view fields in outputPageCols, so these must be the
     * same field objects; both setters switch viewForm and viewEdit on.
     */
    protected field[] viewEditableFields;
    /**
     * The column whose cell links to the edit command; its text is also passed as desc by
     * hierarchy links.
     */
    protected field viewEditLinkField;
    
    protected fieldlist viewKeyFields;
    
    /**
     * Text of the link column for the most recently formatted row, read by
     * outputPageCommands_inner as the desc parameter.
     */
    private String lastLinkFormatted;
    
    /**
     * Row count from the last select; -1 until then, and outputView falls back to the selection
     * count when it is still -1.
     */
    protected int currentRowCount=-1;
    
    /**
     * Set by handleHttp when the command contains ".drill."; after a successful add or update it
     * names the hierarchy command, by link text, to go to next.
     */
    private String drillThroughCommand = null;
    
    /**
     * Cell text longer than this many characters is broken at spaces with br tags; 0 disables
     * breaking.
     */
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
    
    /**
     * When true, each finished page is moved into the session region regionName and html is
     * cleared.
     */
    protected boolean useServletRegion=false;
    /**
     * When true, a view or create returns 2 and leaves the output in html instead of placing it.
     */
    protected boolean getVectorOnly=false;
    /**
     * When true, editLookup reads the record from the database when the cached list lookup fails.
     */
    private boolean randomAccessReadsOk = false;
    /**
     * When false, the header row is left out while nothing is selected.
     */
    private boolean showHeaderIfNoneSelected = true;
    
    protected String regionName;
    
    /**
     * Kept across requests once an incoming_trax parameter arrives, and re-added to later requests
     * that carry no trail id.
     */
    private String incomingTrax;
    private String editControlClass;
  
      private boolean editInPopup = false;
      private static final String DEFAULT_EDIT_POPUP_PARAMS =
        "'width=1000,height=1000,resizable=yes,scrollbars=yes,toolbar=yes,menubar=yes,location=yes'" ;
      /**
       * Already a single-quoted JavaScript literal, since it is pasted as the third argument of
       * window.open.
       */
      private String editPopupParameters = DEFAULT_EDIT_POPUP_PARAMS;
      
      // Param for specifying id of table tag for view entity data
      private String mainTableId;
      private String mainTableClass = null;

      // Param for specifying id of table tag for forms data
      private String dataTableId;
      
      //Controllable form names and search function name
      private String searchFunctionName="search";
      /**
       * Used as a suffix for the generated search functions and element ids so several handlers on
       * one page do not clash; pageFormName does the same for the page-entry form.
       */
      private String searchFormName="entry";
      private String pageFormName="pageEntry";
    
    // params for distinct select
    protected boolean distinct=false;
    /**
     * When distinct is true, select and search call selectDistinct with these fields and
     * distinctWhere instead of the normal select.
     */
    protected String[] distinctFields;
    protected String distinctWhere;
    
    // controllable numeric view alignment
    private boolean alignRightNumerics=false;
    private boolean alignRightSearch = false;

    /**
     * Raw attribute text for the data table; null gives width="95%".
     */
    private String dataTableWidth;
    
    /**
     * Key of the record just added or updated; doView jumps to its page and outputViewData marks
     * its row as the last one. handleHttp clears it at each request start.
     */
    private String lastRecord = null;
    
    /**
     * When a search returns exactly one row, select redirects to the edit command for that row.
     */
    protected boolean gotoViewOnSingleSearchResult = false;
    protected boolean allowUpdateAndNext = false;
    
    /**
     * The command of the current request; select reads it to apply gotoViewOnSingleSearchResult
     * only for searches.
     */
    protected String currentCommand=null;
    
    // Flag specifing whether or not to use Obfuscator
    private boolean useObfuscator = FormProcessor.isDefault_useObfuscator();
    
    // Flag specifying whether or not to use AJAX
    private boolean ajaxEnable = false;
    /**
     * Set per request from the ajx=y parameter, and only when ajaxEnable is on.
     */
    private boolean ajaxRequest = false;
    
    // AJAX-specific constants
    protected static final int AJAX = 0;
    /**
     * Names returned by getDebugLogEventNames, indexed by the AJAX constant.
     */
    private static final String[] eventTypes = {"AJAX"};
    
    public SqlTableMaintenanceHandler( ALsession sess, String contyp, String cmdPfx ) throws RemoteException, fpException
    {
        // The superclass keeps the session; fields such as html, dlh and session come from it.
        super(sess);
        
        // Incremented before naming so the first handler's form is "STM_1".
        editFormNumber++;
        
        editFormName = "STM_"+editFormNumber;
        dlh.writeLog(-1,dlt,"Created "+this.getClass().getName());
        commandPrefix=cmdPfx;
        connectionType= contyp;
        
        // Every command name is the prefix plus a suffix; handleHttp compares these
        // case-insensitively against the incoming command.
        viewCommand = commandPrefix+".view";
        editCommand = commandPrefix+".edit";
        createCommand = commandPrefix+".new";
        deleteCommand = commandPrefix+".delete";
        updateCommand = commandPrefix+".update";
        searchCommand = commandPrefix+".search";
        sortCommand = commandPrefix+".sort";
        pageCommand = commandPrefix+".page";
        // Cancel and Back default to the page command, which redraws the current list page.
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
        
        // Slot order does not matter to dispatch; it only decides the order getCommands returns
        // the names.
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
        // Default order: title, search-only disclaimer, trail, add/commands/search row, filters,
        // data, page links.
        viewLayout=default_viewLayout;
        // Default wrapper tags; setComponentRowClass overrides them per component.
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
     * Fills viewEntity only when it is still null, so setViewEntity before or after keeps its own
     * value.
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
     * Mirror of setDataEntity: fills dataEntity only when it is null.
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
        // Recorded in neverAllowAdd so setDisplayOnly(false) respects it.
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
        // Every call overwrites FILTER_WRAP, so the last filter added decides wrapping for the
        // whole filter line.
        if(filterWrap)
            FILTER_WRAP=1;
        else
            FILTER_WRAP=0;
        // Grows the array by one and copies the old filters; the first filter also registers
        // filterCommand so its links are accepted.
        if (filters!=null) {
            STMFilterInfo[] nfilt=new STMFilterInfo[filters.length+1];
            for (int i=0;i<filters.length;i++) {
                nfilt[i]=filters[i];
            }
            filters=nfilt;
        }  else {
            addCommand(filterCommand);
            filters=new STMFilterInfo[1];
        }
            
        // The new filter takes the last slot; its starting state comes from STMFilterInfo's
        // constructor.
        filters[filters.length-1]=new STMFilterInfo(displayStrings, whereFields, whereValues, operators, desc);
        
        // Refreshes currentFilterFieldNames and friends so the new filter counts before the next
        // view.
        updateCurrentFilters();
        
        filterCommandAdded=true;
        return filters[filters.length-1];
    }
    
    public STMFilterInfo addFilter(String[] displayStrings, String[] whereFields, String[][] whereValues, String[][] operators, int displayFirstIndex) {
        return addFilter(displayStrings, whereFields, whereValues, operators, displayFirstIndex, (String) null);
    }
    public STMFilterInfo addFilter(String[] displayStrings, String[] whereFields, String[][] whereValues, String[][] operators, int displayFirstIndex, String desc) {
        STMFilterInfo retval=addFilter(displayStrings, whereFields, whereValues, operators, desc);
        // Index 0 or an index outside displayStrings leaves the constructor's starting state in
        // place.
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
        // Builds a one-field filter from the field's valid values and their descriptions, one
        // state per value.
        fieldinfo fi=filterField.getfieldinfo();
        String[] filterVals=fi.getValidValues();
        String[] filterDisps=fi.getValidValueDescriptions();
        // Appends a state whose value is null and label "All"; addCurrentFilters skips null
        // values, so choosing All adds no where condition for the field.
        if (includeAll) {
            String[] newFilterVals=new String[filterVals.length+1];
            String[] newFilterDisps=new String[filterDisps.length+1];
            for (int i=0;i<filterVals.length;i++) {
                newFilterVals[i]=filterVals[i];
                newFilterDisps[i]=filterDisps[i];
            }
            newFilterVals[newFilterVals.length-1]=null;
            newFilterDisps[newFilterDisps.length-1]="All";
            filterVals=newFilterVals;
            filterDisps=newFilterDisps;

        }
        
        STMFilterInfo retval=addFilter(filterDisps, new String[] {filterField.getname()}, new String[][] {filterVals}, null, desc);
        // initialValue is matched after trimming both sides. With values {"A","B"} plus All,
        // initialValue "B" selects state 1; an unmatched value keeps the default state; a null
        // initialValue with includeAll selects state 2, the All entry.
        if (initialValue!=null) {
            int index=-1;
            for (int i=0;i<filterVals.length;i++) {
                // the "All" entry has a null value
                if (filterVals[i]!=null && filterVals[i].trim().equals(initialValue.trim())) {
                    index=i;
                    break;
                }
            }
            if (index>-1)
                filters[filters.length-1].state=index;
            
        }  else if (includeAll) {
            filters[filters.length-1].state=filterVals.length-1;
        }
        return retval;
    }
  
  protected void setStmCustomFilter(STMCustomFilter filter) {
      // Registers filterCommand and takes the custom filter's current where clause at once.
      stmCustomFilter=filter;
      addCommand(filterCommand);
      customWhere=stmCustomFilter.getFormWhereClause();
  }

    /**
     * Clears the current-filter arrays and rebuilds them from each filter whose isDoNotApply is
     * false, taking for every where field the value and operator of the selected state.
     */
    protected void updateCurrentFilters() {
        currentFilterFieldNames=null;
        currentFilterFieldVals=null;
        currentFilterOperators=null;
        if (filters==null)
            return;
        for (int i=0;i<filters.length;i++) {
            //skipping filters that are not currently applied
            if (filters[i].isDoNotApply()) 
                continue;
            for (int j=0;j<filters[i].whereFields.length;j++) {
                String operator=null;
                if (filters[i].whereFieldOperators!=null) {
                    // Operators are indexed [where field][state], the same shape as whereValues.
                    operator=filters[i].whereFieldOperators[j][filters[i].state];
                }
                addCurrentFilters(filters[i].whereFields[j], filters[i].whereValues[j][filters[i].state], operator);
            }
        }
    }


   /**
    * Removes one field from the current-filter arrays and then from the where arrays; a null
    * field, no current filters or an unknown field leave everything as is. Only the first matching
    * entry is removed.
    */
   protected void removeCurrentFilter(String field) {
      if (field == null) return;
      if (currentFilterFieldNames == null) return;
      boolean fieldInFilter = false;
      int fieldIdx = 0;
      for (int i = 0; i < currentFilterFieldNames.length; i++) {
         if (currentFilterFieldNames[i].equals(field)) {
            fieldInFilter = true;
            fieldIdx = i;
            break;
         }
      }
      if (! fieldInFilter) return; // nothing to do.
      String nfn[] = new String[currentFilterFieldNames.length - 1];
      String nfv[] = new String[currentFilterFieldVals.length - 1];
      String nfo[] = new String[currentFilterFieldVals.length - 1];
      int offset = 0;
      for (int j = 0; j < currentFilterFieldNames.length; j++) {
         if (j == fieldIdx) {
            // Once the removed slot is passed, later entries shift down by one, so index 3 of five
            // lands at index 2.
            offset = -1; // yes we use "=", not "+="
            continue;
         }
         nfn[j+offset] = currentFilterFieldNames[j];
         nfv[j+offset] = currentFilterFieldVals[j];
         nfo[j+offset] = currentFilterOperators[j];
      }
      currentFilterFieldNames = nfn;
      currentFilterFieldVals = nfv;
      currentFilterOperators = nfo;
      // The where arrays are cleared of the field too, otherwise the value already merged there
      // would still restrict the select.
      removeWhereField(field);
      return;
   }

   /**
    * Same shift-down removal as removeCurrentFilter, applied to whereFieldNames, values and
    * operators; the operator array must be non-null and as long as the names.
    */
   protected void removeWhereField(String field) {
      if (field == null) return;
      if (whereFieldNames == null) return;
      boolean fieldInFilter = false;
      int fieldIdx = 0;
      for (int i = 0; i < whereFieldNames.length; i++) {
         if (whereFieldNames[i].equals(field)) {
            fieldInFilter = true;
            fieldIdx = i;
            break;
         }
      }
      if (! fieldInFilter) return; // nothing to do.
      String nfn[] = new String[whereFieldNames.length - 1];
      String nfv[] = new String[whereFieldValues.length - 1];
      String nfo[] = new String[whereFieldOperators.length - 1];
      int offset = 0;
      for (int j = 0; j < whereFieldNames.length; j++) {
         if (j == fieldIdx) {
            offset = -1; // yes we use "=", not "+="
            continue;
         }
         nfn[j+offset] = whereFieldNames[j];
         nfv[j+offset] = whereFieldValues[j];
         nfo[j+offset] = whereFieldOperators[j];
      }
      whereFieldNames = nfn;
      whereFieldValues = nfv;
      whereFieldOperators = nfo;
   }

   /**
    * A null value is ignored, which is how the "All" state adds nothing; a field already present
    * keeps its earlier value, so the first filter naming a field wins.
    */
   protected void addCurrentFilters(String field, String value, String operator) {
      if (value == null) return;
      if (currentFilterFieldNames == null) {
         currentFilterFieldNames = new String[] { field };
         currentFilterFieldVals = new String[] { value };
         currentFilterOperators = new String[] { operator };
      }
      else {
         for (int i = 0; i < currentFilterFieldNames.length; i++) {
            if (currentFilterFieldNames[i].equals(field)) return; // already have this one.
         }
         String nfn[] = new String[currentFilterFieldNames.length + 1];
         String nfv[] = new String[currentFilterFieldVals.length + 1];
         String nfo[] = new String[currentFilterFieldVals.length + 1];
         for (int j = 0; j < currentFilterFieldNames.length; j++) {
            nfn[j] = currentFilterFieldNames[j];
            nfv[j] = currentFilterFieldVals[j];
            nfo[j] = currentFilterOperators[j];
         }
         currentFilterFieldNames = nfn;
         currentFilterFieldVals = nfv;
         currentFilterOperators = nfo;
         // The arrays were just grown by one, so the last slot takes the new entry.
         currentFilterFieldNames[currentFilterFieldNames.length-1] = field;
         currentFilterFieldVals[currentFilterFieldNames.length-1] = value;
         currentFilterOperators[currentFilterFieldNames.length-1] = operator;
      }
   }

   public void setEntitySelectable(boolean val) {
      // Turning selection on needs the view form for its checkboxes; turning it off leaves
      // viewForm as it was.
      if (val) setViewForm(val);
      entitySelectable = val;
   }

   public boolean getEntitySelectable() {
      return entitySelectable;
   }

   public void setDeleteAvailable(boolean val) {
      deleteOk = val;
      // Remembered in neverAllowDelete so setDisplayOnly(false) cannot re-enable deletion.
      neverAllowDelete = ! val;
   }

   public boolean getDeleteAvailable() {
      return deleteOk;
   }

   // use <a href= ...> vs buttons in toolbar.
   public void useLinks() {
      useLinks = true;
   }

   public fieldlist getSearchFields() {
      // Cached after the first call; setSearchFields replaces the cache.
      if (searchFields != null) return searchFields;
      searchFields = viewEntity.getSearchFields();
      return searchFields;
   }

   /**
    * Forwards to setSearchFields.
    */
   public void setSearchFieldss(field fields[]) {
      setSearchFields(fields);
   }

   public void setSearchFields(field fields[]) {
      searchFields = new fieldlist(fields);
   }

   public void setViewBorder(String bdr) {
      viewBorder = bdr;
   }

   public String getViewBorder() {
      return viewBorder;
   }

   public void setViewCellSpacing(String cs) {
      this.viewCellSpacing = cs;
   }

   public String getViewCellSpacing() {
      return viewCellSpacing;
   }

   public void setViewCellPadding(String cs) {
      this.viewCellPadding = cs;
   }

   public String getViewCellPadding() {
      return viewCellPadding;
   }

   public void setSortAnchorClass(String cs) {
      this.sortAnchorClass = cs;
   }

   public void setDataTableClass(String dtc) {
      this.dataTableClass = dtc;
   }

   public void setHeaderRowClass(String hrc) {
      this.headerRowClass = hrc;
   }

   public String getSortAnchorClass() {
      return sortAnchorClass;
   }

   public String getDataTableClass() {
      return dataTableClass;
   }

   protected void addCommand(String cmd) {
      // Case-insensitive duplicate check, so "EMP.View" and "emp.view" count as the same command.
      for (int i = 0; i < commands.length; i++) {
         if (commands[i].equalsIgnoreCase(cmd)) return; // already have it.
      }
      String ncommands[] = new String[commands.length+1];
      for (int i = 0; i < commands.length; i++) ncommands[i] = commands[i];
      ncommands[commands.length] = cmd;
      commands = ncommands;
   }

   protected void addViewHeaderCommand(String command, String linktext) {
      // Registers prefix.command and a link to it; addViewHeaderLink instead adds a plain link
      // whose target is written as given.
      addViewHeaderCommand(command, linktext, null, true);
   }
   protected void addViewHeaderLink(String link, String dispText) {
      addViewHeaderCommand(link, dispText, null, false);
   }

   public void setStaticWhere(String swn[], String swv[]) {
      setStaticWhere(swn, swv, null);
   }

   public void setStaticWhere(String swn[], String swv[], String swo[]) {
      // Applies at once through applyStaticWheres, which also re-applies the filters; the arrays
      // are kept by reference.
      staticWhereFieldNames = swn;
      staticWhereFieldValues = swv;
      staticWhereFieldOperators = swo;
      applyStaticWheres();
   }

   public void setHelpLinkText(String text) {
      helpLinkText = text;
   }

   public void setViewHelpPage(String page) {
      viewHelpURL = makeHelpLink(page);
   }

   public void setAddHelpPage(String page) {
      addHelpURL = makeHelpLink(page);
   }

   public void setModHelpPage(String page) {
      modHelpURL = makeHelpLink(page);
   }

   public void splitPageLinks(boolean spl) {
      splitPageLinks = spl;
   }

   public void setSplitPageLinksNumber(int num) {
      splitPageLinksNumber = num;
   }

   public String makeHelpLink(String page) {
      return ("http://" + session.getHostAddress() + session.getPort() + "/" + page);
   }

   public void setHelpWindowParameters(String s) {
      helpWindowParameters = s;
   }

   protected void applyFilters() {
      // Recomputes the current filters and merges them into the where arrays; nothing changes when
      // no filter contributes a value.
      updateCurrentFilters();
      if (currentFilterFieldNames == null) return;
      appendToWhere(currentFilterFieldNames, currentFilterFieldVals, currentFilterOperators);
   }

   protected void applyStaticWheres() {
      // Filters go in first and static wheres second, so a static entry for the same field
      // replaces the filter's value.
      applyFilters();
      if (staticWhereFieldValues == null) return;
      appendToWhere(staticWhereFieldNames, staticWhereFieldValues, staticWhereFieldOperators);
   }

   protected void clearWheres() {
      // Only empties the where arrays; filters and static wheres are re-applied by the next
      // applyStaticWheres.
      whereFieldNames = null;
      whereFieldValues = null;
      whereFieldOperators = null;
   }

   /**
    * Merges parallel field, value and operator arrays into the where arrays: a field already
    * present has its value (and operator, if given) replaced, a new field is appended, and finally
    * any entry whose value is null is removed. Where = {A=1, B=2} plus {B=5, C=null} gives {A=1,
    * B=5, C=null} and then {A=1, B=5}.
    */
   protected void appendToWhere(String wfields[], String wvals[], String operators[]) {
      HashSet<String> updatedIndexes = new HashSet<>();
      dlh.writeLog(-1, dlt, "Appending to Wheres");
      for (int i = 0; i < wfields.length; i++) {
         dlh.writeLog(-1, dlt, "Adding[" + wfields[i] + "][" + wvals[i] + "]");
      }

      if (whereFieldNames != null) {
         int additional = 0;
         boolean addons[] = new boolean[wfields.length];
         // The incoming entries carry operators but the existing ones do not, so existing entries
         // get "eq" to keep the arrays parallel.
         if (operators != null && whereFieldOperators == null) {
            whereFieldOperators = new String[whereFieldNames.length];
            for (int i = 0; i < whereFieldNames.length; i++) {
               whereFieldOperators[i] = "eq";
            }
         }

         for (int i = 0; i < wfields.length; i++) {
            int j = 0;
            for (; j < whereFieldNames.length; j++) {
               String index = String.valueOf(j);
               // Each existing slot is updated at most once per call, so a field listed twice in
               // wfields updates the first slot and is then appended as a second entry.
               if (updatedIndexes.contains(index)) continue; // pointed to an updated index.
               if (wfields[i].equals(whereFieldNames[j])) {
                  whereFieldValues[j] = wvals[i];
                  if (operators != null) {
                     whereFieldOperators[j] = operators[i];
                  }
                  updatedIndexes.add(index);
                  break;
               }
            }
            // The inner loop ran to the end without a match, so this incoming field is new and is
            // marked for appending.
            if (j == whereFieldNames.length) {
               additional++;
               addons[i] = true;
            }
         }
         // add anything left to the where clause.
         if (additional > 0) { // something to add.
            String nwn[] = new String[whereFieldNames.length + additional];
            String nwv[] = new String[whereFieldNames.length + additional];
            String nwo[] = new String[whereFieldNames.length + additional];
            for (int i = 0; i < whereFieldNames.length; i++) {
               nwn[i] = whereFieldNames[i];
               nwv[i] = whereFieldValues[i];
               if (whereFieldOperators != null) {
                  nwo[i] = whereFieldOperators[i];
               }
            }
            additional = 0;
            for (int i = 0; i < wfields.length; i++) {
               if (addons[i]) {
                  // whereFieldValues.length is still the old length here, so appended entries
                  // start right after the existing ones.
                  nwn[whereFieldValues.length + additional] = wfields[i];
                  nwv[whereFieldValues.length + additional] = wvals[i];
                  if (operators != null) {
                     nwo[whereFieldValues.length + additional] = operators[i];
                  }
                  additional++;
               }
            }
            whereFieldNames = nwn;
            whereFieldValues = nwv;
            whereFieldOperators = nwo;
         }
      }
      else {
         // With no existing where, the caller's arrays are adopted by reference, not copied.
         whereFieldNames = wfields;
         whereFieldValues = wvals;
         whereFieldOperators = operators;
      }

      // Check for nulls in where fields. Remove them from the list.
      int nulls = 0;
      // Requires non-null names and values arrays; a null value means "no condition", as with the
      // All filter state.
      for (int i = 0; i < whereFieldNames.length; i++) {
         if (whereFieldValues[i] == null) nulls++;
      }

      if (nulls > 0) {
         // make new arrays with just the non-null values.
         String nwn[] = new String[whereFieldNames.length - nulls];
         String nwv[] = new String[whereFieldValues.length - nulls];
         // Operators stay null when none were ever supplied, so select receives a null operator
         // array.
         String nwo[] = whereFieldOperators != null ? new String[nwn.length] : null;
         int i = 0;
         int j = 0;
         while (i < nwn.length) {
            if (whereFieldValues[j] != null) {
               nwn[i] = whereFieldNames[j];
               nwv[i] = whereFieldValues[j];
               // Guards an operator array shorter than the names, for example one the caller
               // passed in shorter.
               if (nwo != null && j < whereFieldOperators.length) {
                  nwo[i] = whereFieldOperators[j];
               }
               i++;
            }
            j++;
         }
         whereFieldNames = nwn;
         whereFieldValues = nwv;
         whereFieldOperators = nwo;
      }

      dlh.writeLog(-1, dlt, "Resultant Wheres");
      for (int i = 0; i < whereFieldNames.length; i++) {
         dlh.writeLog(-1, dlt, "Where [" + whereFieldNames[i] + "][" + whereFieldValues[i] + "]");
      }
   }


   /**
    * Grows the header command arrays by one with no duplicate check, the new entry active. A
    * command gets the prefix ("export" becomes "emp.export") and is registered with addCommand; a
    * plain link is stored as "#" plus its target.
    */
   protected void addViewHeaderCommand(String command, String linktext, String addl, boolean isCommand) {
      if (viewHeaderCommands != null) {
         String nvhc[][] = new String[viewHeaderCommands.length + 1][3];
         for (int i = 0; i < viewHeaderCommands.length; i++) {
            nvhc[i] = viewHeaderCommands[i];
         }
         this.viewHeaderCommands = nvhc;

         boolean nvha[] = new boolean[viewHeaderCommandsActive.length + 1];
         for (int i = 0; i < viewHeaderCommandsActive.length; i++) {
            nvha[i] = viewHeaderCommandsActive[i];
         }
         nvha[viewHeaderCommandsActive.length] = true;
         this.viewHeaderCommandsActive = nvha;
      }
      else {
         viewHeaderCommands = new String[1][3];
         viewHeaderCommandsActive = new boolean[]{ true };
      }
      if (isCommand) {
          viewHeaderCommands[viewHeaderCommands.length-1][0] = commandPrefix + "." + command;
      } else {
          viewHeaderCommands[viewHeaderCommands.length-1][0] = "#" + command;
      }
      viewHeaderCommands[viewHeaderCommands.length-1][1] = linktext;
      viewHeaderCommands[viewHeaderCommands.length-1][2] = addl;
      if (isCommand) addCommand(viewHeaderCommands[viewHeaderCommands.length-1][0]);
   }

   // just update the display text.
   protected boolean updateViewHeaderCommandLinkText(String command, String newLinkText) {
      // Accepts the full stored command or the short name without the prefix; only the first match
      // changes.
      if (viewHeaderCommands == null) {
         return false; // no commands to update...
      }

      for (int i = 0; i < viewHeaderCommands.length; i++) {
         if (command.equalsIgnoreCase(viewHeaderCommands[i][0]) ||
             (commandPrefix+"."+command).equalsIgnoreCase(viewHeaderCommands[i][0])) {
            viewHeaderCommands[i][1] = newLinkText;
            return true;
         }
      }
      return false;
   }

   /**
    * Takes the short command name and matches prefix plus name; unknown names are logged at level
    * -3 and ignored.
    */
   protected void setViewHeaderCommandActive(String command, boolean val) {
      if (viewHeaderCommandsActive != null) {
         String fullCommand = commandPrefix + "." + command;
         for (int i = 0; i < viewHeaderCommandsActive.length; i++) {
            if (fullCommand.equalsIgnoreCase(viewHeaderCommands[i][0])) {
               viewHeaderCommandsActive[i] = val;
               return;
            }
         }
         dlh.writeLog(-3, dlt, "setViewHeaderCommandActive unable to locate command :" + fullCommand);
         return;
      }
   }

   /**
    * Returns false both for unknown commands and when no header commands exist.
    */
   protected boolean getViewHeaderCommandActive(String command) {
      if (viewHeaderCommandsActive != null) {
         String fullCommand = commandPrefix + "." + command;
         for (int i = 0; i < viewHeaderCommandsActive.length; i++) {
            if (fullCommand.equalsIgnoreCase(viewHeaderCommands[i][0])) {
               return viewHeaderCommandsActive[i];
            }
         }
         dlh.writeLog(-3, dlt, "getViewHeaderCommandActive unable to locate command :" + fullCommand);
         return false;
      }
      return false;
   }

   /**
    * The text is appended as-is after the command in the header link, so it must start with "&" to
    * be a separate parameter.
    */
   protected void setHeaderCommandAdditionalParameters(String cmd, String addl) {
      String fullCommand = commandPrefix + "." + cmd;
      if (viewHeaderCommands != null) {
         for (int i = 0; i < viewHeaderCommands.length; i++) {
            if (viewHeaderCommands[i][0].equalsIgnoreCase(fullCommand)) {
               viewHeaderCommands[i][2] = addl;
               return;
            }
         }
      }
   }

   protected void addMaintCommand(String command, String linktext) {
      addMaintCommand(command, linktext, true, false);
   }

   protected void addMaintCommand(String command, String linktext, boolean isCommand) {
      addMaintCommand(command, linktext, isCommand, false);
   }

   /**
    * Adds one edit-form button unless the same command (prefixed, or "#" for raw script) is
    * already there; the popup flag array grows in step, and the command is registered so it will
    * be dispatched.
    */
   protected void addMaintCommand(String command, String linktext, boolean isCommand, boolean popupConfirmDialog) {
      if (maintCommands != null) {
         for (int i = 0; i < maintCommands.length; i++) {
            if (isCommand && maintCommands[i][0].equalsIgnoreCase(commandPrefix+"."+command)) {
               return; // already have that command we won't do more than once/form
            } else if (!isCommand && maintCommands[i][0].equalsIgnoreCase("#"+command)) {
               return; // already have that command we won't do more than once/form
            }
         }
         String nmc[][] = new String[maintCommands.length + 1][2];
         for (int i = 0; i < maintCommands.length; i++) {
            nmc[i] = maintCommands[i];
         }
         this.maintCommands = nmc;

         boolean tempArr[] = new boolean[maintCommandsPopupConfirmDialog.length + 1]; 
         for (int i = 0; i < maintCommandsPopupConfirmDialog.length; i++) tempArr[i] = maintCommandsPopupConfirmDialog[i];
         maintCommandsPopupConfirmDialog = tempArr;
      }
      else {
         maintCommands = new String[1][2];
         maintCommandsPopupConfirmDialog = new boolean[1];
      }
      if (isCommand) {
          maintCommands[maintCommands.length-1][0] = commandPrefix + "." + command;
      } else {
          maintCommands[maintCommands.length-1][0] = "#" + command;
      }
      maintCommands[maintCommands.length-1][1] = linktext;
      maintCommandsPopupConfirmDialog[maintCommandsPopupConfirmDialog.length-1] = popupConfirmDialog;
      addCommand(maintCommands[maintCommands.length-1][0]);
   }

   protected void addPersistentMaintCommand(String command, String linktext, boolean isCommand) {
      addPersistentMaintCommand(command, linktext, isCommand, false);
   }

   /**
    * Unlike addMaintCommand there is no duplicate check, so adding the same command twice shows
    * two buttons.
    */
   protected void addPersistentMaintCommand(String command, String linktext, boolean isCommand, boolean popupConfirmDialog) {
      if (persistentMaintCmds != null) {
         String nmc[][] = new String[persistentMaintCmds.length + 1][2];
         for (int i = 0; i < persistentMaintCmds.length; i++) {
            nmc[i] = persistentMaintCmds[i];
         }
         this.persistentMaintCmds = nmc;
         
         boolean tempArr[] = new boolean[persistentMaintCommandsPopupConfirmDialog.length + 1]; 
         for (int i = 0; i < persistentMaintCommandsPopupConfirmDialog.length; i++) tempArr[i] = persistentMaintCommandsPopupConfirmDialog[i];
         persistentMaintCommandsPopupConfirmDialog = tempArr;
         
      }
      else {
         persistentMaintCmds = new String[1][2];
         persistentMaintCommandsPopupConfirmDialog = new boolean[1];
      }
      if (isCommand) {
          persistentMaintCmds[persistentMaintCmds.length-1][0] = commandPrefix + "." + command;
      } else {
          persistentMaintCmds[persistentMaintCmds.length-1][0] = "#" + command;
      }
      persistentMaintCmds[persistentMaintCmds.length-1][1] = linktext;
      persistentMaintCommandsPopupConfirmDialog[persistentMaintCommandsPopupConfirmDialog.length-1] = popupConfirmDialog;
      addCommand(persistentMaintCmds[persistentMaintCmds.length-1][0]);
   }



    /**
     * Matches both the command, in its prefixed or "#" form, and the button text, ignoring case.
     */
    protected boolean hasMaintCommand(String command, String linktext, 
            boolean isCommand) {
        boolean containsCmd=false;
        if (maintCommands == null) {
            return false;
        }
        if (isCommand) {
            command=commandPrefix+"."+command;
        } else {
            command="#"+command;
        }
        for (int i=0; i<maintCommands.length; i++) {
            if (maintCommands[i][0].equalsIgnoreCase(command) 
                    && maintCommands[i][1].equalsIgnoreCase(linktext)) {
                containsCmd=true;
                break;
            }
        }
        return containsCmd;
    }

    /**
     * Removes only the first row matching command and text, keeping the confirm flags aligned; the
     * name stays in the commands list, so the command can still be dispatched.
     */
    protected void removeMaintCommand(String command, String linktext, 
            boolean isCommand){

        if (hasMaintCommand(command,linktext,isCommand)){

            int index=0;
            String fullCommand = isCommand ? commandPrefix+"."+command : "#"+command;
            boolean removed=false;
            // The new array is one smaller than the old one, as only the first row matching the
            // command and linktext is removed.
            String[][] nmc=new String[maintCommands.length-1][2];
            boolean[] nconf=new boolean[maintCommands.length-1];
            for (int i=0; i<maintCommands.length; i++){
                if (!removed && maintCommands[i][0].equalsIgnoreCase(fullCommand) 
                        && maintCommands[i][1].equalsIgnoreCase(linktext)){
                    removed=true;
                    continue;
                }
                nmc[index][0] = maintCommands[i][0];
                nmc[index][1] = maintCommands[i][1];
                nconf[index++] = maintCommandsPopupConfirmDialog[i];
            }
            maintCommands=nmc;
            maintCommandsPopupConfirmDialog=nconf;
            return;
        }
    }

    /**
     * Appends an add-form button with no duplicate check and registers its command.
     */
    protected void addCreateCommand(String command, String linktext,
            boolean isCommand) {

        if (createCommands != null) {
            String[][] ncc = new String[createCommands.length + 1][2];

            for (int i=0; i<createCommands.length; i++) {
                ncc[i] = createCommands[i];
            }
            createCommands = ncc;
        } else {
            createCommands = new String[1][2];
        }
        if (isCommand) {
            createCommands[createCommands.length-1][0] =
                    commandPrefix+"."+command;
        } else {
            createCommands[createCommands.length-1][0]="#"+command;
        }
        createCommands[createCommands.length-1][1] = linktext;
        addCommand(createCommands[createCommands.length - 1][0]);
    }

    protected void addDrillThroughCommand(String hierarchyCommandLink) {
        // A link "Skills" adds "prefix.add.drill.Skills" and "prefix.update.drill.Skills";
        // handleHttp cuts at ".drill." so the request runs add or update, then drillThroughCommand
        // "Skills" picks the hierarchy command whose link text matches.
        addCreateCommand(
                "add.drill." + hierarchyCommandLink, 
                "Add and go to " + hierarchyCommandLink, true);

        addMaintCommand(
                "update.drill." + hierarchyCommandLink,
                "Update and go to " + hierarchyCommandLink);
    }

    @Override
    public int handleHttp(String cmd, String[] pnames, String[][] pvals)
    throws RemoteException {
        int retval=-1;
        //ajax is not supported together with view-edit or selectable entities
        if (ajaxEnable &&  (viewEdit || entitySelectable)){
            dlh.writeLog(-3,dlt,"Turning off ajax, incompatible with viewEditable or entitySelectable");
            ajaxEnable=false;
        }
        ajaxRequest=false;
        String ajx=getParmVal("ajx",pnames,pvals);
        if (ajaxEnable && ajx!=null && ajx.equalsIgnoreCase("y")){
            ajaxRequest=true;
            dlh.writeLog(-1,dlt,"Request will be handled as via AJAX");
        }        
        // Stored before the security check so select can tell whether the current request is a
        // search.
        currentCommand=cmd;
        try {
            int secCheck = customSecurityCheck(cmd, pnames, pvals);

            // Any value other than -1 from customSecurityCheck ends the request with that status
            // before a connection is taken.
            if (secCheck != -1) {
                return secCheck;
            }
            // Per-request state: the record to highlight and any drill-through target start empty.
            lastRecord=null;
            drillThroughCommand=null;
            // For "emp.update.drill.Skills" the command becomes "emp.update" and
            // drillThroughCommand "Skills"; the index is found case-insensitively but the target
            // keeps its original case.
            int drill = cmd.toLowerCase().indexOf(".drill.");
            if (drill != -1) {
                drillThroughCommand = cmd.substring(drill+7);
                cmd=cmd.substring(0, drill);
                dlh.writeLog(-1, dlt, "Command altered for drill through"
                        +" command="+cmd+" drillthrough="+drillThroughCommand);
            }
            String ctype = connectionType;
            formOk=true;
            if (connectionRuntime)
                ctype = session.getruntimevar(connectionType);
            // The connection is released in the finally block below, including when a command
            // throws.
            con = session.getDBconnection(ctype);
            // The command-aware hook runs first, then the optional debug dump, then the
            // parameter-only hook.
            preHandleHttp(cmd, pnames, pvals);
            if (STMdebug) {
                debugParameters(pnames, pvals);
            }
            preHandleHttp(pnames, pvals);
            if (first) {
                onFirstUse(pnames, pvals);
                first = false;
            }
            // Trail handling: an explicit trax parameter wins; otherwise lastTrax=yes reuses the
            // previous id and description by adding them to the parameters.
            String tp = getParmVal("trax", pnames, pvals);
            String requestTraxDesc=getParmVal("description", pnames, pvals);

            if (tp!=null) {
                traxParm = tp;
            } else {
                //check if request to resubmit last trx/form is sent
                traxParm = null;
                String oldTrax=getParmVal("lastTrax", pnames, pvals);
                if (oldTrax!=null && oldTrax.equalsIgnoreCase("yes")) {
                    traxParm=lastTrax;
                    Object[] added=addParam("trax", traxParm, pnames, pvals);
                    pnames=(String[])added[0];
                    pvals=(String[][])added[1];
                    if (requestTraxDesc==null) {
                        added=addParam("description", lastTraxDescription, pnames, pvals);
                        pnames=(String[])added[0];
                        pvals=(String[][])added[1];
                        requestTraxDesc=lastTraxDescription;
                    }
                }
            }
            // Whatever id this request ended up with becomes the one lastTrax=yes will replay.
            if (traxParm!=null) {
                lastTrax=traxParm;
                lastTraxDescription=requestTraxDesc;
            }
            // With an editable grid, every command except view first checks the posted grid: a
            // form-state mismatch or invalid edits redraw the grid and end the request, and valid
            // changed rows are saved before the command runs.
            if (viewEdit && viewEditForm != null
                    && !cmd.equalsIgnoreCase(viewCommand)) {
                int formret = checkFormState(pnames, pvals);
                if (formret == -1) {
                    //check for Rows to be updated
                    formret = processViewUpdates(pnames, pvals);
                }
                if (formret != -1) {
                    dlh.writeLog(-1, dlt, "View edit error, must correct"
                            +" before doing requested command="+cmd);
                    return formret;
                }
            }
            // Once seen, incoming_trax sticks to this handler for later requests.
            if (getParmVal("incoming_trax", pnames, pvals)!=null) {
                incomingTrax=getParmVal("incoming_trax", pnames, pvals);
            }
            // With no trail id, or with incoming_trax given, the stored incoming trail and the
            // default traxDesc are added, and a new id is asked from session.setTrax, but only
            // when some description is present.
            if (traxParm==null || getParmVal("incoming_trax", pnames, pvals)!=null) { //no trax sent, or incoming trax given
                if (incomingTrax!=null) {
                    Object[] added = addParam("incoming_trax", incomingTrax,
                            pnames, pvals);
                    pnames=(String[])added[0];
                    pvals=(String[][])added[1];
                }
                if (requestTraxDesc==null && traxDesc!=null) {
                    Object[] added = addParam("description", traxDesc,
                            pnames, pvals);
                    pnames=(String[])added[0];
                    pvals=(String[][])added[1];
                }
                String descValue = getParmVal("description", pnames, pvals);
                //get new trx id only if a description is present
                if (descValue != null) {
                    // The incoming trail is passed as the parent trax only when the request had
                    // none of its own.
                    if (incomingTrax!=null && traxParm==null) {
                        Object[] added = addParam("trax", incomingTrax,
                                pnames, pvals);
                        pnames=(String[])added[0];
                        pvals=(String[][])added[1];
                    }
                    debugParameters(pnames, pvals);
                    traxParm=session.setTrax(pnames, pvals, descValue);
                    Object[] added=addParam("trax", traxParm, pnames, pvals);
                    pnames=(String[])added[0];
                    pvals=(String[][])added[1];
                }
            }
            // Create gets the addRecordTrax description and edit the editRecordTrax one; with no
            // trail id trax becomes "", which the TRAX component still renders because only null
            // skips it.
            if ((cmd.equalsIgnoreCase(createCommand)
                    || cmd.equalsIgnoreCase(editCommand))) {
                String addOn = editRecordTrax;
                if (cmd.equalsIgnoreCase(createCommand)
                        || cmd.equalsIgnoreCase(addCommand)) {
                    addOn = addRecordTrax;
                }
                debugParameters(pnames, pvals);
                if (traxParm == null) {
                    trax = "";
                } else {
                    String traxParm2=session.setTrax(pnames, pvals, addOn);
                    Object[] added = addParam("trax", traxParm2, pnames, pvals);
                    String[] xpnames = (String[]) added[0];
                    String[][] xpvals = (String[][]) added[1];
                    debugParameters(xpnames, xpvals);
                    trax = session.getTrax(xpnames, xpvals, traxClass);
                }
            } else {
                debugParameters(pnames, pvals);
                trax = session.getTrax(pnames, pvals, traxClass);
            }

            if (trax == null) {
                dlh.writeLog(-1, dlt, "Trax is null");
            } else {
                dlh.writeLog(-1, dlt, "trax="+trax);
            }
            // Checkbox states from the posted page are applied before any command so that
            // select-all, show-selected and paging see them.
            if (entitySelectable) {
                doSelections(pnames, pvals);
            }
            if (systemPage != null) {
                session.setCurrentHtmlPage(systemPage);
            }

            // Built-in names differ by suffix, so at most one of these branches matches; retval
            // stays -1 when none does.
            if (cmd.equalsIgnoreCase(viewCommand)) {
                retval = view(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(editCommand)) {
                retval = edit(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(updateCommand)) {
                retval = update(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(createCommand)) {
                retval = create(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(addCommand)) {
                retval = add(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(deleteCommand)) {
                retval = del(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(searchCommand)) {
                retval = search(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(sortCommand)) {
                retval = sort(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(pageCommand)) {
                retval = page(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(allCommand)) {
                retval = all(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(addAndCopyCommand)) {
                retval = addAndCopy(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(updateAndCopyCommand)) {
                retval = updateAndCopy(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(updateAndNextCommnad)) {
                retval = updateAndNext(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(clearSelectionCommand)) {
                retval = clearSelection(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(selectAllCommand)) {
                retval = selectAll(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(selectedOnlyCommand)) {
                retval = showSelectedOnly(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(filterCommand)) {
                retval = filter(pnames, pvals);
            }
            if (cmd.equalsIgnoreCase(downloadCommand)) {
                retval = download(pnames, pvals);
            }

            //if retval is still -1, check if command is of form prefix.command,
            //conv command to method, determine if method exists in this class,
            //and invoke
            if (retval == -1) {
                cmd = cmd.toLowerCase();
                int dotpos = cmd.indexOf(commandPrefix.toLowerCase()+".");
                if (dotpos != -1) {
                    String cmdmeth = cmd.substring(dotpos
                            +1+commandPrefix.length(), cmd.length());
                    Method handleMeth = null;
                    try {
                        cmdmeth = cmdmeth.toLowerCase();
                        Class[] parmTypes = new Class[2];
                        Class thisClass = this.getClass();
                        parmTypes[0] = pnames.getClass();
                        parmTypes[1] = pvals.getClass();
                        handleMeth = thisClass.getMethod(cmdmeth, parmTypes);
                    } catch (Exception e) {
                        dlh.reportException(dlt, e);
                        dlh.writeLog(-3, dlt, "Unsupported Function ["+cmd+"]"
                                +"["+cmdmeth+"]"+" reflection attempted");
                        retval = 0;
                    }
                    if (handleMeth == null) {
                        dlh.writeLog(-3, dlt, "Unsupported Function ["+cmd+"]"
                                +"["+cmdmeth+"]"+" reflection attempted");
                        retval = 0;
                    } else {
                        Object[] callParms = new Object[2];
                        callParms[0] = pnames;
                        callParms[1] = pvals;
                        try {
                            Object retObj = handleMeth.invoke(this, callParms);
                            retval = ((Integer) retObj).intValue();
                        } catch (InvocationTargetException ite) {
                            dlh.reportException(dlt, ite.getTargetException());
                            throw new RemoteException(ite.getTargetException().toString());
                        } catch (Exception e) {
                            session.reportException(e);
                            session.releaseDBconnection(con);
                            throw new RemoteException(e.toString());
                        }
                    }
                }
            }
            postHandleHttp(pnames, pvals);
        } catch (Exception e) {
            session.reportException(e);
            throw new RemoteException(e.toString());
        } finally {
            // Runs on success and failure alike: the doFinally hook, then releasing and clearing
            // the connection.
            doFinally(pnames, pvals);
            session.releaseDBconnection(con);
            con=null;
        }
        // -1 means no branch handled the command; it is logged as unsupported and 0 is returned.
        if (retval != -1) {
            return retval;
        }
        dlh.writeLog(-3, dlt, "Unsupported Command["+cmd+"]");
        return 0;
    }

    /**
     * On a successful update, moves the list to the record after the one just saved and returns 3
     * with editCommand and its key as the next request; after the last record the list is shown. A
     * failed update has already redrawn the edit form, so only region placement remains.
     */
    private int updateAndNext(String[] pnames, String[][] pvals)
    throws RemoteException, fpException {
        //updates the record, then edits the next record of the view,
        //or shows the view after the last record
        if (doUpdate(pnames, pvals)) {
            viewEntity.setCurrentPosition(dataEntity.getPrimaryKey());
            if (viewEntity.next()) {
                initNextParms(new String[]{"key"},
                        new String[][]{{viewEntity.getPrimaryKey()}});
                nextCommand=editCommand;
                return 3;
            } else {
                return doView(); //last record
            }
        } else { // update not done
            if (useServletRegion) {
                session.setRegionContent(regionName, html, true);
                html.removeAllElements();
            }
            return 1;
        }
    }

    /**
     * Returns -1 when the post is not a grid form (no rowkey_0) or every key in formKeys equals
     * the posted rowkey_N in order; otherwise clears formOk, redraws the grid from the posted
     * values and returns 1.
     */
    protected int checkFormState(String[] pnams, String[][] pvals)
    throws RemoteException, fpException {
        boolean ok=true;
        String s1, keysent, keyrecv;

        s1=getParmVal("rowkey_0", pnams, pvals);
        if (s1==null) {
            return -1;
        }
        if (formKeys!=null) {
            Iterator keyIterator = formKeys.iterator();
            int i = 0;

            while (keyIterator.hasNext()) {
                keysent = (String) keyIterator.next();
                keyrecv = getParmVal("rowkey_"+i, pnams, pvals);
                // Comparison stops at the first mismatch; extra posted rows beyond formKeys are
                // not checked.
                if (keysent==null || keyrecv==null
                        || !keysent.equals(keyrecv)) {
                    ok=false;
                    dlh.writeLog(-1, dlt, "Problem @ row "
                            +i+" sent["+keysent+"]["+keyrecv+"]");
                    break;
                }
                i++;
            }
        } else {
            ok=false;
            dlh.writeLog(-1, dlt, "No formKeys Object");
        }
        //if form problem, we do not process as state looks
        //corrupt, output view form with all data
        if (ok) {
            return -1;
        }
        dlh.writeLog(-1, dlt, "Form state problem, resending form");
        formOk=false;
        outputView();
        if (useServletRegion) {
            session.setRegionContent(regionName, html, true);
            html.removeAllElements();
            return 1;
        }
        return 1;
    }

    /**
     * Collects every row whose hidden chgrow flag is "true" and validates its fields; returns -1
     * if none changed, redraws the grid with problems when any row is invalid, else saves the
     * rows.
     */
    public int processViewUpdates(String[] pnams, String[][] pvals)
    throws fpException, RemoteException {
        dlh.writeLog(-1, dlt, "processViewUpdates");
        String chgrow=null, key;
        boolean first=true;
        int i=0;

        viewEditForm.clearProblems();
        // Rows are numbered from 0 and scanning stops at the first missing chgrow_N, so row
        // numbers must be consecutive.
        while ((chgrow=getParmVal(commandPrefix
                +"chgrow_"+i, pnams, pvals))!=null) {
            dlh.writeLog(-1, dlt, "processViewUpdates "+i+" "+chgrow);
            if (chgrow.equals("true")) {
                key=getParmVal("rowkey_"+i, pnams, pvals);
                if (key!=null) {
                    // The posted parameters are loaded into the form once, before the first
                    // changed row's fields are read by suffix.
                    if (first) {
                        viewEditForm.updateForm(pnams, pvals);
                        dlh.writeLog(-1, dlt, "View Edit form status"
                                +" after updateForm, valid = "+viewEditForm.isValid());
                        first=false;
                    }
                    // Field names carry the row suffix, so row 2's fields are read as NAME_2.
                    viewEditForm.updateFields("_"+i);
                    if (!validateViewUpdates("_"+i, pnams, pvals)) {
                        //own flags to indicate form problems, set if subclass
                        //feels some validation error exists
                        viewEditForm.setValid(false);
                    }
                }
            }
            i++;
        }
        if (first) { // nothing changed
            return -1;
        }
        if (!viewEditForm.isValid()) {
            viewEditForm.outputProblems(html);
            outputView();
            if (useServletRegion) {
                session.setRegionContent(regionName, html, true);
                html.removeAllElements();
            }
            return 1;
        }

        return updateFromViewEditForm(pnams, pvals);
    }

    /**
     * Positions viewEntity on each changed row's key, copies that row's form values into it and
     * writes it. A failure on one row is logged and the rest still run; the final status comes
     * from postViewEditFormUpdate.
     */
    protected int updateFromViewEditForm(String[] pnams, String[][] pvals)
    throws RemoteException, fpException {
        String chgrow=null, key;
        int i=0;

        while ((chgrow=getParmVal(commandPrefix+"chgrow_"+i, pnams, pvals))!=null) {
            dlh.writeLog(-1, dlt, "processViewUpdates "+i+" "+chgrow);
            if (chgrow.equals("true")) {
                key=getParmVal("rowkey_"+i, pnams, pvals);
                if (key!=null) {
                    try {
                        dlh.writeLog(-1, dlt, "Updating Line "+i);
                        viewEntity.setCurrentPosition(key);
                        viewEditForm.updateFields("_"+i);
                        executeViewEditFormUpdate();
                        postViewEditUpdate();
                    } catch (fpException fpe) {
                        dlh.reportException(dlt, fpe);
                    } catch (java.rmi.RemoteException fpe) {
                        dlh.reportException(dlt, fpe);
                    }
                }
            }
            i++;
        }
        return postViewEditFormUpdate(pnams, pvals);
    }

    //writes the current view entity row to the database
    protected void executeViewEditFormUpdate()
    throws RemoteException, fpException {
        viewEntity.update(con);
    }

    //hook for subclasses; return false to mark the view edit form invalid
    protected boolean validateViewUpdates(String sfx, String[] pnams, String[][] pvals)
    throws RemoteException, fpException {
        return true;
    }

    protected int postViewEditFormUpdate(String[] pnams, String[][] pvals)
    throws RemoteException, fpException {
        // -1 lets handleHttp go on with the requested command after the grid rows are saved.
        return -1;
    }

    //applies the posted row selections to the view entity
    protected void doSelections(String[] pnams, String[][] pvals) {
        // With all rows on one page, the selection count gives the number of posted rows to read.
        int recs = recordsPerPage;
        recs = (recordsPerPage == -1) ? viewEntity.getCurrentSelectionCount()
        : recordsPerPage;

        for (int i=0; i<recs; i++) {
            String sel = getParmVal("rowsel_"+i, pnams, pvals);
            boolean selval = false;

            // A checkbox is only posted when ticked, so a missing rowsel_N means the row was
            // unticked.
            if (sel!=null) {
                selval=true;
            }
            String key=getParmVal("rowkey_"+i, pnams, pvals);
            if (key!=null && viewEntity.lookup(key)) {
                viewEntity.setCurrentSelected(selval);
            }
        }
    }

    protected int all(String[] pnams, String[][] pvals)
    throws RemoteException, fpException {
        // Clearing the search terms makes the next select unrestricted by text; filters and where
        // arrays stay.
        likeValues = null;
        likeFields = null;
        searchValue = null;
        return doView();
    }


  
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
      // Applies a filter change: a custom filter re-reads its form and where clause; otherwise the
      // filter and filterstate parameters pick the filter and its new state.
      preFilter(parmNames,parmValues);
      if (stmCustomFilter != null) {
          stmCustomFilter.updateForm(parmNames,parmValues);
          customWhere = stmCustomFilter.getFormWhereClause();
      } else {
          try {
              // A missing or non-numeric parameter, or an index outside the arrays, is reported
              // and leaves the states unchanged; the rebuild below still runs.
              int filtNo = Integer.parseInt(getParmVal("filter",parmNames,parmValues));
              int filtState = Integer.parseInt(getParmVal("filterstate",parmNames,parmValues));
              filters[filtNo].state = filtState;
              dlh.writeLog(-1,dlt,"Filter #" + filtNo + " Set to State #" + filtState);
          } catch (Exception e) {
              session.reportException(e);
          }
          postFilter(parmNames,parmValues);
          // Merges the new state's values into the where arrays; a null value such as the All
          // state removes that field's condition.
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

      // With no where arrays yet, the filters and static wheres are applied from scratch.
      applyStaticWheres();
	  
	} else {

      // Otherwise each applied filter's values are merged over the existing where, defaulting the
      // operator to "eq".
      for (int i1 = 0; i1 < filters.length; i1++) {

        if (!filters[i1].isDoNotApply()) {
          
          String names[] = new String[filters[i1].whereFields.length];
          String values[] = new String[filters[i1].whereFields.length];
          String operators[] = new String[filters[i1].whereFields.length];
          
          for (int i2 = 0; i2 < filters[i1].whereFields.length; i2++) {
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

    // Writes a CSV file of the download fields for every selected row, a header line first, and
    // sends it as an attachment; returns 6 once the stream and headers are set. With nothing
    // selected it shows the list instead.
    StringBuffer data = new StringBuffer();

    preDownload(data,parmNames,parmValues);

    if (viewEntity != null && viewEntity.getCurrentSelectionCount() > 0) {

      // Build a String with carriage returns
      
      data.append(viewEntity.getDownloadFields().namesToCommaDelimited() + "\n");

      // Process entity back to the beginning and loop through records

      viewEntity.beforeFirst();
      // Every selected row is written, not just the current page.
      while (viewEntity.next()) {
          preDownloadCsvLine(data);
          data.append(viewEntity.getDownloadFields().toCommaDelimited(downloadUseFormat,
                                                                      downloadTrimBlanks,
                                                                      downloadDoubleQuotes) + "\n");
          postDownloadCsvLine(data);
      }

      postDownload(data,parmNames,parmValues);

      // Build the ByteArrayInputStream

      String workName = WorkName.getWorkName(5);
      // getBytes uses the platform's default character set.
      ByteArrayInputStream bais = new ByteArrayInputStream(data.toString().getBytes());

      // Assign the download stream object

      setDataStream(new BufferedInputStream(bais));

      setContentType("text/plain");
      String[] headerNames = { "Content-Disposition" };
      String[] headerValues = { "attachment; filename=" + commandPrefix.toLowerCase() + workName + ".csv" };
      setHttpHeaders(headerNames,headerValues);

    } else {
      postDownload(data,parmNames,parmValues);
      return (view(parmNames,parmValues));
    }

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

    // Sorts by the single field named in the sort parameter, replacing any multi-field orderBy,
    // and goes back to page 1.
    preSort(parmNames,parmValues);

    // Reset multiple field sorting parameters

    orderBy = null;

    // Get the new sort specification

    String sortField = getParmVal("sort",parmNames,parmValues);
    String[] sortFields = new String[1];
    sortFields[0] = sortField;

    // Do A Sort

    viewEntity.sort(sortFields);

    // Reset View Back to Page 1

    currentPage = 1;

    postSort(parmNames,parmValues);

    // Re-build the screen

    if (ajaxRequest) {
        // AJAX requests get an XML page of rows instead of a full page.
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

    // Runs the text from the text parameter against every search field. Empty text changes nothing
    // and only redraws the current list.
    preSearch(parmNames,parmValues);

    // Make sure we have gone through initialization. This prevents the
    // loss of filter information...

    if (!initViewCalled) {
	  initView(parmNames,parmValues);
	}

    String searchText = getParmVal("text",parmNames,parmValues);
    if (searchText != null && searchText.length() > 0) {

      // Update the searchValue holder

      searchValue = searchText;

      // Apply the search text to every search field

      likeFields = getSearchFields().getFieldNames();
      // Every search field gets the same text, so a row matches on any field.
      likeValues = new String[likeFields.length];
      for (int i1 = 0; i1 < likeValues.length; i1++) {
        likeValues[i1] = searchValue;
      }

      // Rebuild the view based on the next search request

      if (!distinct) {
        return (doView());
        
      } else {
          // The distinct path selects here and falls through to the plain redraw below.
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

    // Moves to the page in the page parameter; a list not yet viewed or listed on one page goes
    // through a full view instead.
    prePage(parmNames,parmValues);

    // Do a bounds check

    if (currentPage < 1 || recordsPerPage == -1) return(view(parmNames,parmValues));

    // Obtain max pages

    currentRowCount = viewEntity.getCurrentSelectionCount();

    // Page count is the ceiling of rows over page size: 23 rows at 10 per page give 3 pages.
    int maxPages = currentRowCount / recordsPerPage;
    int newPage = -1;
    
    if (currentRowCount % recordsPerPage > 0) maxPages ++;

    // Get value of user desired page

    try {
        // A missing or non-numeric page leaves newPage at -1, which keeps the current page.
        newPage = Integer.parseInt(getParmVal("page",parmNames,parmValues));
    } catch (Exception e) { }

    // Without direct paging any value of 0 or more is taken and values past the last page fall
    // back to page 1; with direct paging only 1 up to maxPages is taken.
    if ( (!directPaging && newPage > -1) || (newPage > 0 && newPage <= maxPages) ) currentPage = newPage;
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

      // Narrows the list to the selected rows and starts at page 1.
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

      // Clears the selection and starts at page 1.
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
      // Marks every row in the list; the current page stays.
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

  protected void setDisplayOnly() {
      // Turns add and delete off without the never-allow bookkeeping, so setDisplayOnly(false) can
      // restore them.
      dataEntity.setDisplayOnly();
      displayOnly = true;
      addOk = false;
      deleteOk = false;
  }

  protected void setDisplayOnly(boolean b) {
      dataEntity.setDisplayOnly(b);
      displayOnly = b;
      // Leaving display-only mode re-enables add and delete only when setAddAvailable and
      // setDeleteAvailable have not forbidden them.
      addOk = ! b;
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

    
    // noInit=yes redisplays with the current where, filters and hierarchy commands instead of
    // rebuilding them from the request.
    String noInit = getParmVal("noInit", parmNames, parmValues);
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
    // Page resets to 1 and initViewCalled records that the view state now exists.
    initViewCalled = true;

    preView(parmNames, parmValues);

    // Pull out possible request parameters for use in the where clause

    if (getParmVal("whereField_0", parmNames, parmValues) != null) {
        buildWhere(parmNames, parmValues);
    } else if (filters != null) {
        // In case there are filters where WHERES are created dynamically via a hyperlink...
        applyStaticWheres();
    }

    postBuildWhere(parmNames, parmValues);

    // Rebuilt from the request on every init, so a view request without hcmd parameters drops the
    // hierarchy columns.
    hierarchyCommands = buildViewCommands(parmNames,parmValues);

    viewKeyFields = viewEntity.primaryKey; 

    // prepare parameters for maintain command

    String parmValue = null;

    // Rebuilt from scratch so parent values from an earlier request do not leak into the add link.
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
      
      // A null result clears the where; either way filters and static wheres are merged on top
      // afterwards.
      String[][] wheres = WhereUtility.parseWebParms(viewEntity, parmNames, parmValues);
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

  /**
   * Counts hcmd_N/hlink_N pairs from 0 and stops at the first gap: with hcmd_0, hlink_0 and hcmd_1
   * but no hlink_1 there is one row. childwin_N may be null.
   */
  private String[][] buildViewCommands(String[] parmNames, String[][] parmValues) {
	// Count the consecutive hcmd_N/hlink_N parameter pairs
	int myInt = 0;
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

  /**
   * Runs the list query and returns -2 so the caller draws the list, or 3 when a single search hit
   * redirects to edit.
   */
  protected int select() throws RemoteException,fpException {
        // Run the table retrieval

        preSelect();

        // In search-only mode nothing is queried until search text exists; the list is emptied and
        // the count set to 0.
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
		  // The normal path combines where arrays, customWhere, order, search text pairs and
		  // direction.
		  currentRowCount = viewEntity.select(con, whereFieldNames, whereFieldValues, whereFieldOperators, customWhere, orderBy, likeFields, likeValues, ascending);
      }

            // Only a search command with exactly one hit redirects, passing that row's key to the
            // edit command.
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



  /**
   * Selects rows and draws the list; a select result above -2 is a redirect status and is returned
   * as is.
   */
  protected int doView() throws RemoteException,fpException {

    int selectResult = select();
    if(selectResult > -2) {
        return selectResult;
    }

    currentPage = 1;

	// if the user has done an add, and returned to
	// view, make sure we stay on the view page they
	// were on.

	if (lastRecord != null) {
	  // After an add or update, the list opens on the page holding that record: zero-based
	  // position 23 at 10 per page gives page 23/10+1 = 3. A lookup failure leaves page 1.
	  try {
		if (viewEntity.lookup(lastRecord))
		  viewEntity.setCurrentPosition(lastRecord);
          if(recordsPerPage == -1) {
            currentPage = 1;
          } else {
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

      // 2 hands the html vector back to the caller, 1 means the page is complete.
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



	/**
	 * Writes the view page: the optional view form with its hidden inputs,
	 * then each component of the view layout in order.
	 */
	protected void outputView() throws fpException, RemoteException
	{
		// Writes the list page by walking viewLayout; components with nothing to show are skipped
		// and the others go into a layout table, except TITLE and VIEW_DATA, which are written
		// outside it.
		int i;
		int tbl[] = viewLayout;
		
		preOutputViewExit();
		viewEntity.getFields().refreshValidValues(session);
		
		// Link data and form keys are collected afresh for each rendering, since createHREF and
		// outputViewData rebuild them.
		linkVals = null;
		linkScripts = null;
		formKeys = null;
		int userComp = 0; // index of the next user defined component
		
		// In form mode every link fills these fixed hidden inputs through a generated script and
		// submits, so the names must match the parameter names the links use.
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
			
			// One info_/ival_ pair per primary key field, matching the parameters written by
			// hierarchy links.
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
		// First pass per component: decide whether it has anything to show and whether it belongs
		// inside the layout table; combined rows use separate cells instead of a two-column span.
		for(i=0; i < tbl.length; i++)
		{
            colSpan = " colspan=\"2\" ";
            vAlign = "";
			useTable = true;
			// skip components that have nothing to show
			switch(tbl[i])
			{
				case(VIEW_DATA): // data
					useTable = false;
					
					break;

				case(TITLE): // title
					useTable = false;
					
					break;

				case(USER_DEFINED): // user defined
					if(userComponents == null)
					{
						continue;
					}
					
					break;

				case(SEARCH): // search
					if(!searchOk)
					{
						continue;
					}
					
					break;

				case(ADD): // add
					if(!addOk)
					{
						continue;
					}
					break;
	
				case(SELECTION): // selection
					if(!this.entitySelectable)
					{
						continue;
					}
					
					break;
	
				case(VIEW_HEADER_COMMANDS): // view header commands
					if(!showViewHeaderCommands || viewHeaderCommands == null)
					{
						continue;
					}
					
					break;
	
				case(ADD_VHCOMMANDS_SEARCH): // add, view header commands and search
					// Skipped only when add, search and header commands are all unavailable.
					if(!searchOk && !addOk && (!showViewHeaderCommands || viewHeaderCommands == null))
					{
						continue;
					}
				    colSpan = "";
				    vAlign = " valign=\"baseline\" ";
					break;
	
				case(FILTERS): // filters
					if(this.filters == null && stmCustomFilter == null)
					{
						continue;
					}
					
				    break;
	
				// The skip test does not look at filters; the row shows whenever add, search or
				// header commands exist.
				case(FILTER_ADD_VHCOMMANDS_SEARCH_RIGHT): // filters, add, view header commands and search
					if(!addOk && !searchOk && (!showViewHeaderCommands || 
						                       viewHeaderCommands == null))
					{
						continue;
					}
				    colSpan = "";
				    vAlign = " valign=\"baseline\" ";
					break;
	
				case(TRAX): // trax
					if(this.trax == null)
					{
						continue;
					}

					break;
	
				case(VIEW_HELP): // help
					if(this.viewHelpURL == null)
					{
						continue;
					}
					
					break;
	
				case(SEARCHONLY_DISCLAIMER): // search only disclaimer
					if(!searchOnly)
					{
						continue;
					}
					break;

			}
			// The layout table opens at the first table component and closes before a non-table
			// one. With the default layout, the title is written alone, the trail, command and
			// filter rows share one table, the data closes it and the page links open a new one.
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
			// Component ids must be below MAX_COMPONENT for this name lookup.
			htmlComment("Sequence : " + i + " Component : " + tbl[i] + " " + COMPONENT_NAMES[tbl[i]]);
			String rowClass = componentRowClass[tbl[i]];
			String rowStyle = "";
			String rowStyleEnd = "";
			// A row class takes over; otherwise the component style tag, if any, wraps the
			// content.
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
				case(PAGES): // pages
					this.preOutputPages();
					
					// Falls back to the selection size when no select has counted rows yet.
					if(currentRowCount == -1 && viewEntity.getCurrentSelectionCount() > 0){
						currentRowCount = viewEntity.getCurrentSelectionCount();
					}
					if(recordsPerPage != -1)
					{
						html.addElement(buildNavigate(currentRowCount,
						                              recordsPerPage, 
						                              currentPage));
					}
					this.postOutputPages();
			
					break;

				case(VIEW_DATA): // data
					this.preOutputData();
					
					outputViewData(currentPage);
					
					this.postOutputData();
					
					break;

				case(USER_DEFINED): // user defined
					this.preOutputUserDefined();
					
					// The strings are used in order, so userComponents needs at least as many
					// entries as there are USER_DEFINED entries in the layout.
					html.addElement(userComponents[userComp]);
					userComp++;
					
					this.postOutputUserDefined();
				    break;

				// Combined components without a case in the skip switch are never skipped.
				case(TITLE_ADD): // title and add
					html.addElement(getTitleStringSpanned());
					
					if(addOk)
					{
						html.addElement("&nbsp;" + outputAddLink());
					}
				    break;


				case(TITLE_ADD_VHCOMMANDS): // title, add and view header commands
					String titleStyle1 = "";
					String titleStyle2 = "";
					String addStyle1 = "";
					String addStyle2 = "";
					String vhStyle1 = "";
					String vhStyle2 = "";

					// Each part is wrapped in its own component's style tag, so title, add and
					// header commands can look different in one row.
					if (componentStyle[TITLE]!=null) {
						titleStyle1 = "<" + componentStyle[TITLE] + ">";
						titleStyle2 = "</" + componentStyle[TITLE] + ">";
					}

					if (componentStyle[ADD]!=null) {
						addStyle1 = "<" + componentStyle[ADD] + ">";
						addStyle2 = "</" + componentStyle[ADD] + ">";
					}

					if (componentStyle[VIEW_HEADER_COMMANDS]!=null) {
						vhStyle1 = "<" + componentStyle[VIEW_HEADER_COMMANDS] + ">";
						vhStyle2 = "</" + componentStyle[VIEW_HEADER_COMMANDS] + ">";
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


				case(SEARCHONLY_DISCLAIMER): // search only disclaimer
					html.addElement(this.getSearchOnlyDisclaimer());
				    break;

				case(SELECTION): // selection
					this.preOutputSelection();
					
					html.addElement(this.getSelectionHtml());
					
					this.postOutputSelection();
			
					break;

				case(SEARCH): // search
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

				case(ADD): // add
					this.preOutputAdd();

					html.addElement(outputAddLink());

					this.postOutputAdd();
				    break;

				case(VIEW_HEADER_COMMANDS): // view header commands
					this.preOutputViewHeaderCommands();

					html.addElement(this.outputViewHeaderCommands());

					this.postOutputViewHeaderCommands();
				    break;
				case(ADD_VHCOMMANDS_SEARCH): { // add, view header commands and search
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

					// Closes the left cell and opens a right-aligned one for search, re-applying
					// the row style around it.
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


				case(VIEW_HELP): // help
					this.preOutputHelp();
					
					html.addElement(this.outputHelpLink(this.viewHelpURL));
					
					this.postOutputHelp();
				    break;

				case(TRAX): // trax
					this.preOutputTrax();
					
					html.addElement(trax);
					
					this.postOutputTrax();
			
					break;

				case(TITLE): // title
					this.preOutputTitle();

				    html.addElement(getTitleStringSpanned());

					this.postOutputTitle();
				
				    break;

				case(TITLE_ADD_VHCOMMANDS_SEARCH_RIGHT): { // title, add, view header commands and search
					String titleStyle1a = "";
					String titleStyle2a = "";
					String addStyle1a = "";
					String addStyle2a = "";
					String vhStyle1a = "";
					String vhStyle2a = "";
					String searchStyle1a = "";
					String searchStyle2a = "";

					if (componentStyle[TITLE]!=null) {
						titleStyle1a = "<" + componentStyle[TITLE] + ">";
						titleStyle2a = "</" + componentStyle[TITLE] + ">";
					}

					if (componentStyle[ADD]!=null) {
						addStyle1a = "<" + componentStyle[ADD] + ">";
						addStyle2a = "</" + componentStyle[ADD] + ">";
					}

					if (componentStyle[VIEW_HEADER_COMMANDS]!=null) {
						vhStyle1a = "<" + componentStyle[VIEW_HEADER_COMMANDS] + ">";
						vhStyle2a = "</" + componentStyle[VIEW_HEADER_COMMANDS] + ">";
					}

					if (componentStyle[SEARCH]!=null) {
						searchStyle1a = "<" + componentStyle[SEARCH] + ">";
						searchStyle2a = "</" + componentStyle[SEARCH] + ">";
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
						// The search part gets its own right-aligned cell.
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

				case(FILTER_ADD_VHCOMMANDS_SEARCH_RIGHT): // filters, add, view header commands and search
					String fStyle1 = "";
					String fStyle2 = "";
					String addStyle1a = "";
					String addStyle2a = "";
					String vhStyle1a = "";
					String vhStyle2a = "";
					String searchStyle1a = "";
					String searchStyle2a = "";

					if (componentStyle[FILTERS]!=null) {
						fStyle1 = "<" + componentStyle[FILTERS] + ">";
						fStyle2 = "</" + componentStyle[FILTERS] + ">";
					}

					if (componentStyle[ADD]!=null) {
						addStyle1a = "<" + componentStyle[ADD] + ">";
						addStyle2a = "</" + componentStyle[ADD] + ">";
					}

					if (componentStyle[VIEW_HEADER_COMMANDS]!=null) {
						vhStyle1a = "<" + componentStyle[VIEW_HEADER_COMMANDS] + ">";
						vhStyle2a = "</" + componentStyle[VIEW_HEADER_COMMANDS] + ">";
					}

					if (componentStyle[SEARCH]!=null) {
						searchStyle1a = "<" + componentStyle[SEARCH] + ">";
						searchStyle2a = "</" + componentStyle[SEARCH] + ">";
					}

					//filters
					html.addElement(fStyle1+outputFilters()+fStyle2);
					//add
					if(addOk) {
						// The add link opens a new cell after the filters.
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

				case(FILTERS): // filters

				    this.preOutputFilters();
					html.addElement(this.outputFilters());
					
					this.postOutputFilters();					
				    break;

			}
			if(useTable)
			{
	            html.addElement(rowStyleEnd + "</td></tr>");
			}
			else
			{
				html.addElement(rowStyleEnd);
				
			}
		}
		
		if(inTable)
		{
			html.addElement("</table>");
			
		}
		
		htmlComment("STM  - END");
		
		// The update link and the view-edit form's closing markup are written after the form tag
		// closes.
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
		
        // Writes the JavaScript functions collected while links were built above, so it must come
        // last.
        insertLinkScripts();
	}



  /**
   * Outputs the data rows in the view as an XML response for Ajax requests
   *
   * @param page Current page to view
   * @return 6 after the response stream has been set
   * @exception fpException
   */
  protected int outputViewAjax(int page)
  throws fpException {
    // XML shape: <stm stmId=...> holding table/row/cell, then paging, title, filters and
    // view_header_commands, each content as CDATA HTML for the page script to swap in.
    Element root=new Element("stm");
    Element table=new Element("table");
    root.addContent(table);
    root.setAttribute("stmId",dataTableId);

    int outputCount;
    // Zero-based first row of the page: page 3 at 10 per page starts at row 20.
    int recordNum=((page-1)*this.recordsPerPage);
    if(recordsPerPage==-1) recordNum=0;
    this.preOutputPage();
    for(outputCount=0;
        recordNum<this.viewEntity.getCurrentSelectionCount()&& 
        (outputCount<recordsPerPage||recordsPerPage==-1);
        outputCount++,recordNum++) {
      this.viewEntity.setCurrentPosition(recordNum);
      this.outputPageExit();
      String primaryKey=this.viewEntity.primaryKey.toStringx();
      Element row=new Element("row");
      table.addContent(row);
      boolean isLast=false;
      // rowClassExit gets the row's position on the page here, and the default class and colour
      // rules follow.
      String rowClass=rowClassExit(outputCount,isLast);
      if(rowClass==null) rowClass=determineRowClass(outputCount,isLast);
      if(rowClass!=null) {
        row.setAttribute("cssClass",rowClass);
      } else {
        String rowColor=determineRowColor(outputCount,isLast);
        if(rowColor!=null) row.setAttribute("bgcolor",rowColor);
      }
      if(this.commandsLeft) { //If table commands are to be added to left side
        String viewCmds[]=outputPageCommands_inner();
        for(int cmdIndex=0;cmdIndex<viewCmds.length;cmdIndex++) {
          Element cell=new Element("cell");
          row.addContent(cell);
          addAjaxInnerHtml(cell,viewCmds[cmdIndex]);
        }
      }
      for(int fieldIndex=0;fieldIndex<this.viewEntity.viewFields.fieldCount();
          fieldIndex++) {
        Element cell=new Element("cell");
        row.addContent(cell);
        field curField=this.viewEntity.viewFields.getfield(fieldIndex);
        String data="";
        if(alignRightNumerics&&curField.getfieldinfo().getfieldtype()==fieldinfo.FT_NUMBER) {
          data+="<div align=\"right\">";
        }
        String cellText=null;
        if(curField.getfieldinfo().isNoHtmlFilter()==false) {
          cellText=curField.format(2);
        } else {
          cellText=curField.format();
        }
        // Blank cells get a non-breaking space so the cell keeps its height.
        if(cellText.trim().equals("")==true) {
          cellText="&nbsp;";
        } else if(viewDataBreakAfter!=0 && //Custom text formatter
                  cellText.length()>viewDataBreakAfter) {
          String brokenText="";
          String stringParts[]=getSplitStrings(cellText);
          while(stringParts[1].length()>viewDataBreakAfter) {
            brokenText+=stringParts[0]+"<br>";
            stringParts=getSplitStrings(stringParts[1]);
          }
          brokenText+=stringParts[0];
          if(stringParts[1].length()!=0) {
            brokenText+="<br>"+stringParts[1];
          }
          cellText=brokenText;
        }
        if(curField==this.viewEditLinkField) {
          this.lastLinkFormatted=cellText;
          if(editOk) {
            String HREF="command="+commandPrefix+".edit&key="+primaryKey+
                        this.makeTrax();
            if(editInPopup==false) {
              data+="<a href="+
                       this.createHREF(HREF,false)+">"+
                    cellText+"</a>";
            } else {
              data+="<a href=\"#\" onClick=\"window.open('"+
                    session.getURL()+
                    "?"+escapeJsString(HREF)+"','editwin',"+editPopupParameters+
                    ");\">"+cellText+"</a>";
            }
          } else {
            data+=cellText;
          }
        } else {
          data+=cellText;
        }
        if(alignRightNumerics&&curField.getfieldinfo().getfieldtype()==fieldinfo.FT_NUMBER) {
          data+="</div>";
        }
        this.addAjaxInnerHtml(cell,data);
      }
      if(this.commandsLeft==false) { //If table commands are to be added to right side
        String viewCmds[]=outputPageCommands_inner();
        for(int cmdIndex=0;cmdIndex<viewCmds.length;cmdIndex++) {
          Element cell=new Element("cell");
          row.addContent(cell);
          addAjaxInnerHtml(cell,viewCmds[cmdIndex]);
        }
      }
    }
    // Blank rows pad a short last page up to the page size, with one cell per data and hierarchy
    // column.
    int cols=this.viewEntity.viewFields.fieldCount();
    if(this.hierarchyCommands!=null) cols+=hierarchyCommands.length;
    int records=recordsPerPage;
    if(recordsPerPage==-1)
      records=this.viewEntity.getCurrentSelectionCount();
    for(int rowIndex=outputCount;
        rowIndex<records; //Fill out partial table  
        rowIndex++) {
      Element row=new Element("row");
      table.addContent(row);
      for(int colIndex=0;colIndex<cols;colIndex++) {
        Element cell=new Element("cell");
        row.addContent(cell);
        this.addAjaxInnerHtml(cell,"&nbsp;");
      }
    }
    Element paging=new Element("paging");
    root.addContent(paging);
    // Page links are rebuilt so the client can replace the paging span too.
    addAjaxInnerHtml(paging,buildNavigate_inner(
        this.viewEntity.getCurrentSelectionCount(),recordsPerPage,page));
    Element title=new Element("title");
    addAjaxInnerHtml(title,getTitleString());
    root.addContent(title);
    Element filters=new Element("filters");
    root.addContent(filters);
    addAjaxInnerHtml(filters,outputFilters_inner());
    Element viewHeaderCommands=new Element("view_header_commands");
    root.addContent(viewHeaderCommands);
    addAjaxInnerHtml(viewHeaderCommands,outputViewHeaderCommands_inner());
    this.outputViewAjaxExit(root);
    // Created once and reused for later AJAX responses on this handler.
    if(xout==null) {
      xout=new XMLOutputter(" ");
    }
    ByteArrayInputStream inputStream=new ByteArrayInputStream(
        xout.outputString(root).getBytes());
    this.dlh.writeLog(0,dlt,"Out:"+xout.outputString(root));
    // The same type is also set in the explicit headers, along with no-cache so the browser does
    // not reuse old XML.
    setContentType("Content-Type: text/xml");
    String httpHeaderTypes[]={"Content-Type","Cache-Control"};
    String httpHeaderParameters[]={"text/xml","no-cache, must-revalidate"};
    setHttpHeaders(httpHeaderTypes,httpHeaderParameters);
    setDataStream(inputStream);
    // 6 signals that the response is the data stream just set.
    return(6);
  }
  protected void addAjaxInnerHtml(Element e,String s) {
    e.addContent(new CDATA(s));
  }
  protected String getUpdateControl() {
    // Links back to the current page; in form mode the link submits the grid, and handleHttp saves
    // changed rows before the page command runs.
    String HREF="command="+this.pageCommand+"&page="+this.currentPage+
                 this.makeTrax();
    String link="<a href="+
                this.createHREF(HREF,false)+">"+
                updateControlInViewFormText+
                "</a>";
    return(link);

  }
  protected String getTitleStringSpanned() {
    // The span id, for example "stm1_title", is what AJAX responses target.
    initDataTableId();
    return("<span id=\""+dataTableId+"_title\">"+getTitleString()+"</span>");
  }
  protected String getTitleString() {
    // A missing title is built once from the handler and entity class names and then kept.
    if(displayTitle==null) {
      displayTitle="Table Maintenance : "+this.getClass().getName()+" / "+
                   dataEntity.getClass().getName();
    }
    return("<nobr>"+displayTitle+"</nobr>");
  }
  protected String getAddTitleString() {
    // Derived from displayTitle when set, else from the class names, and cached.
    if(addTitle==null) {
      if(displayTitle==null) {
        addTitle="Table Maintenance : "+this.getClass().getName()+" / "+
                  dataEntity.getClass().getName()+" - Add";
      } else {
        addTitle=displayTitle+" - Add";
      }
    }
    return("<nobr>"+addTitle+"</nobr>");
  }
  protected String getEditTitleString() {
    // Same rule as the add title with " - Edit".
    if(editTitle==null) {
      if(displayTitle==null) {
        editTitle="Table Maintenance : "+this.getClass().getName()+" / "+
                  dataEntity.getClass().getName()+" - Edit";
      } else {
        editTitle=displayTitle+" - Edit";
      }
    }
    return("<nobr>"+editTitle+"</nobr>");
  }
  protected String getSelectionHtml() {
    StringBuffer sb=new StringBuffer();
    // The count and the extra links appear only when something is selected.
    int sel=this.viewEntity.getSelectedCount();
    String HREF="command="+this.selectAllCommand;
    if(sel>0) sb.append("<strong>"+sel+"</strong> Selected<br>");
    sb.append("<A HREF="+this.createHREF(HREF,false)+">[Select all]</a> ");
    if(sel>0) {
      HREF="command="+this.selectedOnlyCommand;
      sb.append("<A HREF="+this.createHREF(HREF,false)+
                ">[Show Selected Only]</a> ");
      HREF="command="+this.clearSelectionCommand;
      sb.append("<A HREF="+this.createHREF(HREF,false)+
                ">[Clear Selection]</a> ");
    }
    return(sb.toString());
  }
  /**
   * Creates a javascript used for processing searches
   * @return String javascript
   */
  protected String getSearchScript() {
    // Builds the search scripts: without a view form, JavaScript that reads the search box and
    // navigates to the search command; with a view form, only an Enter handler that sets the
    // command field so the browser submits the form.
    String retval="";
    // The generated scripts call EncodeSpecialChars from this file on the search text.
    session.insertJavaScriptFile("cat2/js/encodeSpecialChars.js"); 
    if(this.viewForm==false) { //Process searching for views
      retval+="<script language=\"JavaScript\">\n";
      retval+="<!--\n";
      // Assigning document.onkeypress replaces any earlier handler, so on a page with several
      // handlers the last script written wins.
      retval+="document.onkeypress=searchEnter_"+this.searchFormName+";\n";
      // Moves the hidden search div under BODY and places it 120 px left of and 15 px below the
      // search anchor, using document.all.
      retval+="function showSearchDiv_"+this.searchFormName+"() {\n"; //Function for displaying the search window
      retval+="\tvar anchorObj = document.all.item('search_anchor_"+this.searchFormName+"');\n";
      retval+="\tvar anchorLeft = anchorObj.offsetLeft;\n";
      retval+="\twhile((anchorObj=anchorObj.offsetParent) != null)\n";
      retval+="\t\tanchorLeft += anchorObj.offsetLeft;\n\n";

      retval+="\tanchorObj = document.all.item('search_anchor_"+this.searchFormName+"');\n";
      retval+="\tvar anchorTop = anchorObj.offsetTop;\n";
      retval+="\twhile((anchorObj=anchorObj.offsetParent) != null)\n";
      retval+="\t\tanchorTop += anchorObj.offsetTop;\n\n";

      retval+="\tvar searchDiv = document.all.item('search_div_"+this.searchFormName+"');\n";
      retval+="\tvar parElem = searchDiv.parentElement;\n\n";

      retval+="\twhile(parElem.tagName != \"BODY\")\n";
      retval+="\t\tparElem = parElem.parentElement;\n\n";

      retval+="\tvar newObj = parElem.appendChild(searchDiv);\n\n";

      retval+="\tnewObj.style.left = anchorLeft - 120\n;";
      retval+="\tnewObj.style.top = anchorTop + 15;\n";
      retval+="\tnewObj.style.visibility = 'visible';\n";
      retval+="\tnewObj.all.item('text').focus();\n";
      retval+="}\n\n";

    //function searchEnter in searchdiv
      retval+="function searchEnter_"+this.searchFormName+"(evt) {\n";
      retval+="   var c = document.layers ? evt.which\n";
      retval+="      : document.all ? event.keyCode\n";
      retval+="      : evt.keyCode;\n";
      // Key code 13 is Enter; empty text does not navigate.
      retval+="   if(c == 13)  {\n";
      retval+="      var searchtext=\"\";\n";
      retval+="      if(document.getElementById(\"search_div_"+this.searchFormName+"\"))\n";
      retval+="         searchtext = document.getElementById(\"search_div_"+this.searchFormName+"\").firstChild.text.value;\n";
      retval+="      else\n";
      retval+="         searchtext = document.getElementById(\"text\").value;\n";
      retval+="      if(searchtext != \"\") {\n";
      retval+="         searchtext = EncodeSpecialChars(searchtext);\n";
      // The trail id is escaped for a JavaScript string before being pasted into the URL literal.
      retval+="         window.location = \""+this.session.getURL()+"?command="+this.searchCommand+
                              escapeJsString(this.makeTrax())+"&text=\" + searchtext;\n";
      retval+="         if(document.getElementById(\"search_div_"+this.searchFormName+"\")) {\n";
      retval+="            document.getElementById(\"search_div_"+this.searchFormName+"\").style.visibility = \"hidden\";\n";
      retval+="            document.getElementById(\"search_div_"+this.searchFormName+"\").firstChild.text.value = \"\";\n";
      retval+="         }\n";
      retval+="      }\n";
      retval+="   }\n";
      retval+="}\n";

    //function search for the search icon
      retval+="function "+this.searchFunctionName+"() {\n";
      retval+="\tvar searchtext;\n";
      retval+="\tif(document.getElementById(\"search_div_"+this.searchFormName+"\"))\n";
      retval+="\t\tsearchtext = document.getElementById(\"search_div_"+this.searchFormName+"\").firstChild.text.value;\n";
      retval+="\telse\n";
      retval+="\t\tsearchtext = document.getElementById(\"text\").value;\n";
      retval+="\t\tsearchtext = EncodeSpecialChars(searchtext);\n";
      retval+="\twindow.location = \""+this.session.getURL()+"?command="+this.searchCommand+escapeJsString(this.makeTrax())+"&text=\" + searchtext;\n";
      retval+="\tif(document.getElementById(\"search_div_"+this.searchFormName+"\")) {\n";
      retval+="\t\tdocument.getElementById(\"search_div_"+this.searchFormName+"\").style.visibility = \"hidden\";\n";
      retval+="\t\tdocument.getElementById(\"search_div_"+this.searchFormName+"\").firstChild.text.value = \"\";\n";
      retval+="\t}\n";
      retval+="}\n\n";

    //function to hide the popup window
      retval+="function hideSearchDiv_"+this.searchFormName+"() {\n";
      retval+="\tif(document.getElementById(\"search_div_"+this.searchFormName+"\"))\n";
      retval+="\t\tdocument.getElementById(\"search_div_"+this.searchFormName+"\").style.visibility = \"hidden\"\n";
      retval+="}\n";

      retval+="// -->\n";

      // all() is only written while a search is active and the handler is not search-only,
      // matching when the "All" link appears.
      if(this.searchValue!=null&&this.searchOnly==false) {
        retval+="function all() {\n";
        retval+="\twindow.location = \""+this.session.getURL()+"?command="+
                this.allCommand+escapeJsString(this.makeTrax())+"\";\n";
        retval+="}\n";
        retval+="// -->\n";
      }
      retval+="</script>";
    } else {
      retval+="<script language=\"JavaScript\">\n";
      retval+="<!--\n";
      retval+="function searchEnter_viewForm"+this.commandPrefix+"(evt) {\n";
      retval+="   var c = document.layers ? evt.which\n";
      retval+="      : document.all ? event.keyCode\n";
      retval+="      : evt.keyCode;\n";
      retval+="   if(c == 13)  {\n";
      // Only sets the command; Enter in the form's text box then submits the view form.
      retval+="      document.viewForm"+this.commandPrefix+".command.value=\""+
               this.commandPrefix+".search\";";
      retval+="   }\n";
      retval+="}\n";
      retval+="\n// -->\n";
      retval+="</script>";
    }
    return(retval);
  }



    // -------------------------------------------------------------------------------------
    // Builds the search box and its links. searchPrompt goes in front of the search box
    protected String getSearchLink() {
        // Builds the search box; the current search text is escaped before it goes into the value
        // attribute.
        String retval = "";
        String valueText = "";
        if (searchValue != null) {
            valueText = escapeAttribute(searchValue);
        }
        if (searchStyle == SEARCH_STYLE_DHTML) {

            // Output a hidden popout div holding the search form, and a link that shows it
            retval += "<div id='search_div_" + searchFormName + "' "
                    + "style='padding:2px;background-color:white;layer-background-color:white;position:absolute;"
                    + "top:0px;left:0px;border:thin solid #000000;visibility:hidden'>\n";
            retval += "<form name=\"" + searchFormName + "\">\n";
            retval += "<p>Please enter search criteria:</p>\n";
            retval += "<input type=\"text\" id=\"text\" name=\"text\" value=\"" + valueText + "\">\n";
            // The go control is the image when searchImage is non-blank, else searchGoLinkText;
            // outside a view form it calls the search script function, inside it is a
            // form-submitting link.
            if (!searchImage.trim().equals("")) {
                if (!viewForm) {
                    retval += "<a href=\"JavaScript:" + searchFunctionName + "()\"><img src=\"" + searchImage + "\" border=\"0\"></a>";
                } else {
                    String HREF = "command=" + searchCommand;
                    retval += "<a href=" + createHREF(HREF, true) + "><img src=\"" + searchImage + "\" border=\"0\"></a>";
                }
            } else {
                if (!viewForm) {
                    retval += "<a href=\"JavaScript:" + searchFunctionName + "()\">" + searchGoLinkText + "</a>";
                } else {
                    String HREF = "command=" + searchCommand;
                    retval += "<a href=" + createHREF(HREF, true) + ">" + searchGoLinkText + "</a>";
                }
            }
            retval += "<a href=\"JavaScript:hideSearchDiv_" + searchFormName + "()\"><center>close</center></a>\n";
            retval += "</form></div>";

            retval += "<a style=\"position:relative\" id=\"search_anchor_" + searchFormName + "\" "
                    + "href=\"JavaScript:showSearchDiv_" + searchFormName + "()\">" + searchPrompt + "</a>";

            // if a search is already active, then display a link to see all of them
            if ((searchValue != null) && (!searchOnly)) {
                String HREF = "command=" + allCommand;
                retval += "<br><a href=" + createHREF(HREF, false) + ">" + searchAllLinkText + "</a>";
            }
        } else if (searchStyle == SEARCH_STYLE_REGULAR) {
            if (!viewForm) {
                // onsubmit returns false so Enter never posts this small form; the key handler and
                // go link do the search.
                retval += "<form onsubmit=\"return false;\" method=\"post\" name=\""
                        + searchFormName + "\">";

            }
            retval += "<nobr><strong>" + searchPrompt + "</strong> ";
            retval += "<input type=\"text\" id=\"text\" name=\"text\" value=\"" + valueText + "\">\n";
            if (viewForm) {

                retval += "<script language=\"JavaScript\">\n";
                retval += "<!--\n";
                // Attaches the Enter handler from getSearchScript to the view form's text box.
                retval += "document.viewForm" + commandPrefix + ".text.onkeypress=searchEnter_viewForm" + commandPrefix + ";\n";
                retval += "// -->\n";
                retval += "</script>";
            }
            if (!searchImage.trim().equals("")) {
                if (!viewForm) {
                    retval += "<a href=\"JavaScript:" + searchFunctionName + "()\"><img src=\"" + searchImage + "\" border=\"0\"></a>";
                } else {
                    String HREF = "command=" + searchCommand;
                    retval += "<a href=" + createHREF(HREF, true) + "><img src=\"" + searchImage + "\" border=\"0\"></a>";
                }
            } else {
                if (!viewForm) {
                    retval += "<a href=\"JavaScript:" + searchFunctionName + "()\">" + searchGoLinkText + "</a>";
                } else {
                    String HREF = "command=" + searchCommand;
                    retval += "<a href=" + createHREF(HREF, true) + ">" + searchGoLinkText + "</a>";
                }
            }
            retval += "</nobr>";
            // if a search is already active, then display a link to see all of them
            if ((searchValue != null) && (!searchOnly)) {
                String HREF = "command=" + allCommand;
                retval += "<br><a href=" + createHREF(HREF, true) + ">" + searchAllLinkText + "</a>";
            }
            if (!viewForm) {
                retval += "</form>";
            }

        }
        return retval;
    }
    // -------------------------------------------------------------------------------------

    protected String outputAddLink() {
        String retval = "";
        // The addx stamp lets create spot a reused link; createParms carries the parent values
        // from initView.
        String href = createHREF("command=" + createCommand + createParms + "&addx=" + addCount + makeTrax(), false);
        retval += "<a href=" + href
                + ">" + getNewEntryLinkText() + "</a>";
        return retval;
    }

    protected String outputFilters() throws fpException {
        initDataTableId();
        // The span id, for example "stm1_filters", lets AJAX responses replace the filter area.
        return "<span id=\"" + dataTableId + "_filters" + "\">" + outputFilters_inner() + "</span>";
    }

    protected String outputFilters_inner() throws fpException {

        // A custom filter, when set, takes over from both built-in formats.
        if (stmCustomFilter != null) {
            return outputCustomFilter_inner();
        }
        switch (filterFormat) {
            case FILTER_DROPDOWNS:
                return outputFiltersDropdowns();
            default:
                return outputFiltersDefault();
        }
    }

    protected String outputCustomFilter_inner() throws fpException {
        Vector uberVector = new Vector();

        // The custom filter writes its controls into a vector, which is then joined into one
        // string.
        stmCustomFilter.outputForm(uberVector, con);

        return convertVectorToString(uberVector);

    }

    /**
     * One line per filter, its optional label in bold, then each state: the selected one in bold,
     * the others links that send its filter and state index.
     */
    protected String outputFiltersDefault() {
        StringBuffer sb = new StringBuffer();
        if (filters == null) {
            return "&nbsp;";
        }
        for (int filterIndex = 0; filterIndex < filters.length; filterIndex++) {
            if (filterIndex > 0) {
                sb.append("<br>");
            }
            if (FILTER_WRAP == 0) {
                sb.append("<nobr>");
            }
            if (filters[filterIndex].showDescription()) {
                sb.append("<b>" + filters[filterIndex].getDescription() + "</b>");
            }
            for (int stateIndex = 0; stateIndex < filters[filterIndex].displayStrings.length; stateIndex++) {
                if (stateIndex > 0) {
                    sb.append(" | ");
                }
                if (filters[filterIndex].state == stateIndex) {
                    sb.append("<b>" + filters[filterIndex].displayStrings[stateIndex] + "</b>");
                } else {
                    String href = createHREF("command=" + filterCommand + "&filter=" + filterIndex + "&filterstate="
                            + stateIndex + makeTrax(), true);

                    String filterClass = filterAnchorClass;
                    // An empty anchor class adds no class attribute.
                    if (!filterClass.equals("")) {
                        filterClass = " class=\"" + filterAnchorClass + "\"";
                    }
                    sb.append("<a href=" + href + filterClass + ">" + filters[filterIndex].displayStrings[stateIndex] + "</a>");
                }
            }
            if (FILTER_WRAP == 0) {
                sb.append("</nobr>");
            }
        }
        return sb.toString();
    }

    protected String outputFiltersDropdowns() {
        StringBuffer sb = new StringBuffer();

        // The script builds the filter URL at run time from the filter index and the chosen
        // option's value, which is the state index.
        sb.append("<script>\n");
        // The escaped quotes leave the generated URL string at filter and filterState, so the
        // script pastes the JavaScript arguments into the URL at run time.
        String hrefScript = "\"" + session.getURL() + "?command=" + filterCommand + "&filter=\" + filter + \"&filterstate=\" + filterState + \"" + escapeJsString(makeTrax()) + "\"";
        sb.append(" function setFilters_" + commandPrefix + "(filter,filterState) {\n");
        sb.append("      location.href =" + hrefScript + ";\n");
        sb.append("  }\n");
        sb.append("</script>\n");

        for (int filterIndex = 0; filterIndex < filters.length; filterIndex++) {
            if (filterIndex > 0) {
                sb.append("&nbsp;&nbsp;&nbsp;");
            }
            // Unlike the default format, the label is written without checking showDescription.
            sb.append("<strong>" + filters[filterIndex].description + "&nbsp;</strong>");
            sb.append("<select name=\"filter_" + filterIndex + "\" onChange=\"javascript:setFilters_"
                    + commandPrefix + "(" + filterIndex + ",this.value);\">");

            for (int stateIndex = 0; stateIndex < filters[filterIndex].displayStrings.length; stateIndex++) {
                String selected = "";
                if (filters[filterIndex].state == stateIndex) {
                    selected = " selected ";
                }
                sb.append("<option " + selected + " value=\"" + stateIndex + "\">"
                        + filters[filterIndex].displayStrings[stateIndex] + "</option>");
            }
            sb.append("</select>");
        }
        return sb.toString();
    }

    protected String makeTrax() {
        // Empty when there is no trail id, so links never carry "&trax=null".
        if (traxParm == null) {
            return "";
        }
        return "&trax=" + traxParm;
    }

    public String outputViewHeaderCommands() {
        // The span id, for example "stm1_view_header_commands", lets AJAX responses replace the
        // header commands.
        initDataTableId();
        return "<span id=\"" + dataTableId + "_view_header_commands\">" + outputViewHeaderCommands_inner() + "</span>";
    }

    protected String outputViewHeaderCommands_inner() {
        String headerCommands = "";
        if ((viewHeaderCommands == null) || !showViewHeaderCommands) {
            return headerCommands;
        }

        if (viewHeaderCommandPretext != null) {
            headerCommands += "<b>" + viewHeaderCommandPretext + "</b>";
        }
        for (int commandIndex = 0; commandIndex < viewHeaderCommands.length; commandIndex++) {
            // Inactive commands are left out.
            if (!viewHeaderCommandsActive[commandIndex]) {
                continue;
            }

            // commands starting with "#" are plain links to the rest of the string
            if (!viewHeaderCommands[commandIndex][0].startsWith("#")) {
                String extraParms = "";
                if (viewHeaderCommands[commandIndex][2] != null) {
                    extraParms = viewHeaderCommands[commandIndex][2];
                }
                String HREF = "command=" + viewHeaderCommands[commandIndex][0] + extraParms + makeTrax();

                // The pipe depends on the array index, so the first entry never gets one even when
                // later entries follow a hidden one.
                if (commandIndex != 0) {
                    headerCommands += " | ";
                }
                headerCommands += " <A HREF=" + createHREF(HREF, false) + ">" + viewHeaderCommands[commandIndex][1] + "</A>";
            } else {
                // The leading "#" is stripped and the rest is used as the link target.
                headerCommands += " <A HREF=\"" + viewHeaderCommands[commandIndex][0].substring(1) + "\">" + viewHeaderCommands[commandIndex][1] + "</A>";
            }
        }
        return headerCommands;
    }

    /**
     * Adds a help(url) function to linkScripts each time it is called and returns a link calling
     * it; insertLinkScripts must run afterwards for the function to exist on the page.
     */
    protected String outputHelpLink(String url) {
        if (url == null) {
            return "";
        }
        if (linkScripts == null) {
            linkScripts = new Vector();
        }

        linkScripts.addElement("function help(url) {");
        linkScripts.addElement("\twindow.open(\"" + url + "\",\"HELP\",\"" + helpWindowParameters + "\");");
        linkScripts.addElement("}");

        String s = "<A HREF=\"JavaScript:help('" + url + "')\""
                + ">" + helpLinkText + "</a>";
        return s;
    }

    protected void setDataTableWidth(String widStr) {
        dataTableWidth = widStr;
    }

    /**
     * Escapes the five HTML-special characters, so a search for a<b goes into the value attribute
     * as a&lt;b.
     */
    private static String escapeAttribute(String text) {
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    protected String getDataTableWidth() {
        if (dataTableWidth == null) {
            return "width=\"95%\"";
        }
        return dataTableWidth;
    }



	
	/**
	 * Writes the data table for one page: header, one row per record from (page-1)*recordsPerPage,
	 * the hidden row inputs after the table, blank padding for AJAX, a totals row and a no-data
	 * message.
	 */
	protected void outputViewData(int page) throws RemoteException,fpException
	{
	  String classStr="";
	  int colCount = viewEntity.viewFields.fieldCount();
	  // colCount is the colspan of the no-data message, counting data, hierarchy and selection
	  // columns.
	  if (hierarchyCommands != null) colCount = colCount + hierarchyCommands.length;
	  if (!dataTableClass.trim().equals("")) classStr=" class=\""+dataTableClass.trim() + "\" ";
	  String dataTableIdInsert=""; 
	  initDataTableId();
	  dataTableIdInsert=" id=\""+dataTableId+"\"";
    if (tableDivClass != null) html.addElement("<div class=\"" + tableDivClass + "\">");
    html.addElement ("<table "+classStr+"border=\"" + viewBorder + "\" cellspacing=\"" + viewCellSpacing + 
                             "\" cellpadding=\"" + viewCellPadding  + "\"" + dataTableIdInsert + " " + getDataTableWidth() + ">");
    String headerClassStr="";
	  if (!headerRowClass.trim().equals("")) headerClassStr=" class=\""+headerRowClass.trim() +"\" ";
    // Conditionally show Header.
    if (showHeaderIfNoneSelected || viewEntity.getCurrentSelectionCount()>0)
    {
      html.addElement("<thead>");
      html.addElement("<tr"+headerClassStr+">");
      if (entitySelectable)  // Add column for the selection check box
      {
      	if (colClass.trim().length()>0)
      	{
      		html.addElement("<th class=\""+colClass+"\"></th>");
      	}
      	else
      	{
      	  html.addElement("<th></th>");
      	}
      	// The selection column counts toward the colspan of the no-data row.
      	colCount++; 
      }
      
      if (commandsLeft)
      {
        html.addElement(outputHeaderCommands());
        html.addElement(outputHeaderCols());
      }
      else
      {
      	html.addElement(outputHeaderCols()); 
      	html.addElement(outputHeaderCommands()); 
      }
      html.addElement("</tr>");
      html.addElement("</thead>");
    }
    
    int recordNum = (page - 1) * recordsPerPage;
    if (recordsPerPage == -1) recordNum = 0;
    
    preOutputPage();
   	int outputCount = 0;
    boolean atLeastOne=false;
    boolean isLast=false;
	ArrayList postTableHiddenItems = new ArrayList();
    html.addElement("<tbody>");
   	// Stops at the end of the selection or after recordsPerPage rows; -1 removes the page limit.
   	while ((recordNum < viewEntity.getCurrentSelectionCount()) && (outputCount < recordsPerPage || recordsPerPage == -1))
   	{
   	  atLeastOne=true;
   	  viewEntity.setCurrentPosition(recordNum);
   	  outputPageExit();
   	  isLast = false;
   	  // Marks the row of the record just added or updated so the last-row class or colour applies.
   	  if (lastRecord != null && lastRecord.equals(viewEntity.getPrimaryKey()))
   	  {
   	  	isLast = true;
   	  }
   	  html.addElement(makeDataTableTR(recordNum, outputCount, isLast));
   		  // Row keys go into hidden inputs after the table and into formKeys, so checkFormState
   		  // can tell whether the posted grid still matches this one.
   		  if (viewForm)
   		  {
   			// Row keys are written as hidden fields after the table.
   			String s1 = viewEntity.getPrimaryKey();
   			postTableHiddenItems.add("<input type=\"hidden\" name=\"rowkey_"+outputCount+"\" value=\""+fpstringformat.fixForHtml(s1)+"\">");
   			if (formKeys==null)
   			{
   				formKeys = new ArrayList();
   			}
   			formKeys.add(s1);
            if (entitySelectable)
            {
          	  html.addElement("<td>");
              String checked="";
          	  if (viewEntity.getCurrentSelected()) checked="checked";
          	  if (viewEntity.showSelectCheckBox()) html.addElement("<input type=\"checkbox\" " + checked + " name=\"rowsel_" + outputCount + "\" >");
          	  html.addElement("</td>");
            }
   		  }		
   		  if (viewEdit)
   		  {
   			// Starts "false"; the onChange handler outputPageCols attaches to each editable
   			// control flips it to "true".
   			postTableHiddenItems.add("<input type=\"hidden\" name=\"" + commandPrefix +"chgrow_"+outputCount+"\" id=\""+ commandPrefix + "chgrow_"+outputCount+"\" value=\"false\">");
   		  }
   		  if (commandsLeft)
   		  {
   			outputPageCommands();
   			outputPageCols(outputCount);
   		  }
   		  else
   		  {
   			outputPageCols(outputCount);
   			outputPageCommands();
   		  }
	      html.addElement("</tr>");
   	  outputCount++;
   	  recordNum++;
   	}
   	
    html.addElement("</tbody>");
    if (ajaxEnable) 
    { 
    	// Pad the table with blank rows up to a full page.
            int cols = viewEntity.getViewFields().getfields().length;
            if (hierarchyCommands != null) cols = cols + hierarchyCommands.length;
            int recs = recordsPerPage;
    		if (recordsPerPage == -1) recs=viewEntity.getCurrentSelectionCount(); 
    	for (int blankRow=outputCount;blankRow < recordsPerPage; blankRow++)
    	{
    		html.addElement(makeDataTableTR(-1, outputCount, false));
        	for (int blankCol=0;blankCol < cols; blankCol++)
        	{
        		html.addElement("<td>&nbsp;</td>");
        	}
    	}
        html.addElement("</tr>");
    }
    // Totals row, when the entity has total accumulators.
    if (atLeastOne)
    {
    	// Totals appear only when at least one row was written and the entity has accumulators.
    	fieldlist totalFields=viewEntity.getTotalAccumulators();
    	if (totalFields != null)
    	{
    		String totalClassStr = "";
    		if (totalRowClass != null) totalClassStr = " class=\"" + totalRowClass + "\"";
    		html.addElement("<tr" + totalClassStr + ">");
    		if (commandsLeft && hierarchyCommands != null && hierarchyCommands.length > 0) html.addElement("<td>&nbsp;</td>"); 
    		field[] viewFields=viewEntity.getViewFields().getfields();
    		for (int col=0;col < viewFields.length;col++)
    		{
    			field totalField = null;
    			try
    			{
    				
    				// Columns without an accumulator throw fpException and get a blank cell.
    				totalField=totalFields.getfield(viewFields[col].getname());
                    html.addElement("<td>"+totalField.format()+"</td>");
    			}
                catch (fpException fpe)
                {
                	html.addElement("<td>&nbsp;</td>");
                }
    		}
    		if (!commandsLeft && hierarchyCommands != null && hierarchyCommands.length > 0) html.addElement("<td>&nbsp;</td>"); 
            html.addElement("</tr>");
    	}
    }
    // Message when no rows were output.
    if (!atLeastOne)
    {
    	if (searchValue != null)
    	{
    		// An empty list during a search shows the no-match message; in search-only mode with
    		// no search, the disclaimer.
    		html.addElement("<tr><td align=\"center\" colspan=\""+colCount+"\"><br/><br/><"+componentStyle[SEARCHNOFIND]+">"+getSearchNoMatchMessage()+"</"+componentStyle[SEARCHNOFIND]+"></td></tr>");
    	} 
    	else if (isSearchOnly())
    	{
    		// Component 16 is SEARCHNOFIND, so the disclaimer uses the same style tag as the
    		// no-match message.
    		html.addElement("<tr><td align=\"center\" colspan=\""+colCount+"\"><br/><br/><"+componentStyle[16]+">"+getSearchOnlyDisclaimer()+"</"+componentStyle[16]+"></td></tr>");
    	} 
    	
    }
    
    // add cr. 
    html.addElement("\n</table>");
    // The hidden rowkey and chgrow inputs go after the table, still inside the view form.
    if (postTableHiddenItems.size()>0)
    {
    	for (int item=0; item < postTableHiddenItems.size();item++)
    	{
    	  html.add(postTableHiddenItems.get(item));
    	}
    }
    if (tableDivClass != null) html.addElement("</div>");
    postOutputPage();
    if (viewEdit && viewEditForm != null)
    {
    	viewEditForm.debug();
    }
	}
	
    // get the tr element
	private String makeDataTableTR(int recordNum, int outputCount, boolean isLast) throws fpException {
		// first check rowClassExit 
        String rowClass=rowClassExit(recordNum, isLast);
        if (rowClass != null) return "<tr class=" + rowClass + ">";
        // Use the default determineRowClass()
        rowClass = determineRowClass(outputCount, isLast);
        if (rowClass != null) return "<tr class=" + rowClass + ">";
        
        // Use the default determineRowColor
        String rowColor = determineRowColor(outputCount, isLast);
        if (rowColor != null) return "<tr bgcolor=" + rowColor + ">";
        
		return "<tr>";
	}

	private String determineRowClass(int outputCount, boolean isLast) 
	{
		// Row 0 of each page counts as even, so rowClassEven styles the first row.
		if (isLast && isLast && rowClassLast!=null && rowClassLast.length() > 0) return rowClassLast;
        if (outputCount % 2 == 0)
        {
          return rowClassEven;
        }
        // The rowClass changes according to even or odd.
        return rowClassOdd;
	}

	private String determineRowColor(int outputCount, boolean isLast) 
	{
		// With the defaults the first row gets no colour and the second "#CCCCCC"; blank colours
		// give null so no bgcolor is written.
		if (isLast && isLast && rowColorLast != null && rowColorLast.length() > 0) return rowColorLast;
        // The rowColor changes according to even or odd.
        if (outputCount % 2 == 0)
        {
          if (rowColorEven != null && rowColorEven.trim().length() > 0) return rowColorEven;       
          return null;
        }
        else
        {
          if (rowColorOdd != null && rowColorOdd.trim().length() > 0) return rowColorOdd;
          return null;
        }
	}

	/**
	 * Gives a handler its id once; later calls keep it, and setDataTableId overrides it.
	 */
	protected void initDataTableId() {
		if (dataTableId==null)
		{
			viewNumber++;
		  dataTableId="stm"+viewNumber;
		}
	}

	/**
	 * One header cell labelled "Show" spans every hierarchy command column; without hierarchy
	 * commands nothing is written.
	 */
	protected String outputHeaderCommands()
	{
		String retStr="";
		if (hierarchyCommands != null)
		{
			String cls="";
			String font="";
			if (colClass.trim().length()>0) cls=" class=\""+colClass+"\"";
		    if (colColor.trim().length()>0) font="<font color=\"" + colColor + "\">";
			retStr+="<th valign=\"top\" align=\"center\" colspan=\""+hierarchyCommands.length+"\""+cls+">"+font+"Show</th>";
		}
		return retStr;
	}
	/**
	 * Writes one header cell per view field, with alternating backgrounds; with sorting on, a
	 * field found on the entity by name gets a sort link, otherwise plain text.
	 */
	protected String outputHeaderCols() throws fpException
	{
		String retStr="";
		for (int col=0;col < viewEntity.viewFields.fieldCount();col++)
		{
			StringBuffer cellBuilder = new StringBuffer();
			cellBuilder.append("<th valign=\"top\" align=\"left\"");
		    if (colClass.trim().length()>0)
		    {
		    	cellBuilder.append(" class=\""+colClass+"\"");
		    }
			if (col%2==0)
			{
  		      if (colBackgroundColor != null)
		      {
			    cellBuilder.append(" bgcolor=\""+colBackgroundColor+ "\"");
		      }
			}
			else
			{
			  if (colBackgroundColor2 != null)
			  {
                cellBuilder.append(" bgcolor=\"" + colBackgroundColor2 + "\"");
			  }
			  else if (colBackgroundColor != null)
			  {
			    cellBuilder.append(" bgcolor=\"" + colBackgroundColor + "\"");
			  }
			}
			cellBuilder.append(">");
		    if (colColor.trim().length()>0) cellBuilder.append("<font color=\"" + colColor + "\">");
			if (sortOk)
			{
			 	String s1 = viewEntity.getViewField(col).getfieldinfo().getname();
			    try {
			    	  // Check to be sure name is still in field and not an alias
			    	  viewEntity.getField(s1);
				      // createLinkParms(false, col) carries the search text, so sorting keeps the
				      // current search.
				      String HREF = "command=" + sortCommand + "&sort=" + s1 + makeTrax() + createLinkParms(false,col);
				      cellBuilder.append ("<a href=" + createHREF(HREF,true));
                      if (sortAnchorClass.trim().length()>0) cellBuilder.append(" class=\""+sortAnchorClass+"\"");
				      cellBuilder.append(">" + viewEntity.getViewField(col).getfieldinfo().getdescription().trim() + "</a>");
				} 
		        catch (fpException fpe)
		        {
                    // Assume its an alias
			    	cellBuilder.append(viewEntity.getViewField(col).getfieldinfo().getdescription().trim());
			    }
			}
			else 
			{
			  cellBuilder.append(viewEntity.getViewField(col).getfieldinfo().getdescription().trim());
			}
			if (colColor.trim().length()>0) cellBuilder.append("</font>");
			cellBuilder.append("</th>"); 
			retStr+=cellBuilder.toString();
		}
		return retStr;
	}
	
	/**
	 * Writes the data cells of the current row: formatted text or, for editable fields in
	 * view-edit mode, a form control with a row suffix; long text is broken at spaces and the link
	 * column links to edit.
	 */
	protected void outputPageCols(int rowNum) throws fpException
	{
      String primaryKey = viewEntity.primaryKey.toStringx();
      // The key is URL-escaped, ampersands included, before it goes into the edit link's query
      // string.
      primaryKey = fpstringformat.urlEncodeAmpersands(fpstringformat.fixForUrl(primaryKey));
      for (int col=0;col < viewEntity.viewFields.fieldCount();col++)
      {
    	field curField = viewEntity.viewFields.getfield(col);
    	// Cells do not wrap unless wrapping is allowed globally or the field allows it.
    	String nowrap = " nowrap";
		if (isAllowCellWraps())
		{
	        nowrap="";
		}
		if (curField.getfieldinfo().getWrapOk()) nowrap = "";
		if (!rowClass.trim().equals(""))
		{
		  html.addElement("<td " + viewDataRowTagInsert(col) + nowrap + " class="+rowClass.trim()+">");
		}
		else 
		{
          html.addElement ("<td " + viewDataRowTagInsert(col) + nowrap + ">");
		}
		if (alignRightNumerics) 
		{
		  if (curField.getfieldinfo().getfieldtype()==fieldinfo.FT_NUMBER) html.addElement("<div align=\"right\">");
		}
		String cellText = null;
		// Fields not marked noHtmlFilter are formatted with format(2); the others with format().
		if (!curField.getfieldinfo().isNoHtmlFilter())
		{
		  cellText = curField.format(2);
		}
		else
		{
		  cellText = curField.format();
		}
		if (viewEdit)
		{
          if (viewEditForm==null)
          {
        	// The form is named "viewForm"+prefix to match the form tag outputView writes, so its
        	// controls post with the grid.
        	viewEditForm = new FormProcessor("",null,null,session,new field[]{});
        	viewEditForm.setFormName("viewForm"+commandPrefix);
        	viewEditForm.setUseObfuscator(useObfuscator);
          }  
          for (int editIndex=0;editIndex < viewEditableFields.length;editIndex++)
          {
        	if (viewEditableFields[editIndex]==curField)
        	{
        	  String stmHttpFormInsert = curField.getfieldinfo().getSTMHttpFormInsert();
        	  if (stmHttpFormInsert==null)stmHttpFormInsert="";
        	  String stmHttpOnChangeFormInsert = curField.getfieldinfo().getSTMOnchangeHttpFormInsert();
        	  if (stmHttpOnChangeFormInsert==null) stmHttpOnChangeFormInsert="";
        	  
        	  // Fills in <<ROWNUM>> with the row number and adds an onChange that sets this row's
        	  // chgrow flag; double quotes in the extra onchange text become single quotes so the
        	  // attribute stays quoted.
        	  curField.getfieldinfo().setHttpFormInsert(stmHttpFormInsert.replace("<<ROWNUM>>", ""+rowNum) +" onChange=\"document.getElementById('" + commandPrefix + "chgrow_" + rowNum+"').value='true';"+viewEditFieldHTTPFormInsertExit(curField)+ 
        			stmHttpOnChangeFormInsert.replace("<<ROWNUM>>", ""+rowNum).replace("\"", "'")+"\"");
              String value1 = null;
              String value2 = null;
              String errorIndicator = "";
              // Normally the control shows the record's value; after a form-state problem it shows
              // the posted value and a red marker when that value was invalid.
              if (formOk)
              {
                value1 = viewEditForm.getFormatValue(curField.chop(),curField.getfieldinfo(),curField);
                value2 = curField.toString();
                viewEditForm.setFormValue(curField.getname().toUpperCase(),curField,"_"+rowNum,true);
              }
              else
              {
            	String rawValue = null;
            	rawValue = viewEditForm.getFormValue(curField.getname().toUpperCase(),"_"+rowNum);
            	value1 = viewEditForm.getFormatValue(rawValue, curField.getfieldinfo(), curField);
                value2 = curField.toString();
            	boolean valid = viewEditForm.getValid(curField.getname().toUpperCase(),"_"+rowNum);
            	if (!valid)
            	{
                  errorIndicator = "<font color=\"red\"> ** </font>";
            	}
              }
              dlh.writeLog(-1,dlt," value1="+value1+" value 2 = "+value2);
              cellText = viewEditForm.makeControl(curField.getname().toUpperCase()+"_"+rowNum,curField.getfieldinfo(),value1,value2)+errorIndicator;
              // Cleared right after the control is built so the insert does not carry over to
              // other uses of the field.
              curField.getfieldinfo().setHttpFormInsert(null);
              break;
        	}
          }    			
		}
        // With break length 10, "hello big world foo" becomes "hello big<br>world foo".
        if (cellText.trim().equals(""))cellText="&nbsp;";
        else if (viewDataBreakAfter != 0 && cellText.length() > viewDataBreakAfter)
        {
        	String accumulated = "";
        	String[] splitStrings = getSplitStrings(cellText);
        	while (splitStrings[1].length() > viewDataBreakAfter)
        	{
        	  accumulated+=splitStrings[0]+"<br>";
        	  splitStrings = getSplitStrings(splitStrings[1]);
        	}
        	// At this point, the remainder of the string is either length = 0 or less than the breakaft.
        	accumulated+=splitStrings[0];
        	if (splitStrings[1].length() != 0) accumulated+="<br>"+splitStrings[1];
        	cellText=accumulated;
        }
        // In the link column the cell becomes an edit link, or a window.open call when editing in
        // a popup; without edit rights it is plain text.
        if (curField==viewEditLinkField)
        {
          lastLinkFormatted=cellText;
          if (editOk)
          {
            String HREF = "command=" + commandPrefix + ".edit&key=" + primaryKey + makeTrax(); 
            if (!editInPopup) html.addElement ("<a href=" + createHREF(HREF,false) + ">" + cellText + "</a>");
            else html.addElement("<a href=\"#\" onClick=\"window.open('" + session.getURL()+"?"+escapeJsString(HREF)+"','editwin',"+editPopupParameters+");\">" + cellText + "</a>");
          }
          else
          {
        	html.addElement(cellText);
          }
        }
        else
        {
          html.addElement(cellText);
        }
        if (alignRightNumerics) 
		{
		  if (curField.getfieldinfo().getfieldtype()==fieldinfo.FT_NUMBER) html.addElement("</div>");
		}
        html.addElement("</td>");
        
      } 		
	}
	
	/**
	 * Splits at the last space whose index is at most viewDataBreakAfter, dropping that space.
	 * With 10 and "hello big world foo" (spaces at 5, 9, 15), the offset moves past 5 and 9 and
	 * stops at 15, giving "hello big" and "world foo".
	 */
	protected String[] getSplitStrings(String str)
	{
      String[] arr = new String[2];
      
      int offset = 0;
      // Advance past each space found at or before the break position
      int index;
      // indexOf returns -1 when no space is left, which is at most the break length, so -1 must
      // end the loop as well.
      while (( index = str.indexOf(" ",offset)) <= viewDataBreakAfter && (index = str.indexOf(" ",offset)) != -1)
      {
        offset = index + 1;
      }
      // No space at or before the limit leaves the whole string as the first part and an empty
      // remainder, so such text is never broken.
      if (offset==0)
      {
    	arr[0]=str;
    	arr[1]="";
      }
      else
      {
        arr[0] = str.substring(0,offset-1);
        arr[1] = str.substring(offset,str.length());
      }
      
	  return arr;
	}
	
	
	protected void outputPageCommands()
	{
	  // One cell per hierarchy command.
	  String[] cmds = outputPageCommands_inner();
	  for (int cmd = 0; cmd < cmds.length; cmd++)
	  {
		  html.addElement ("<td>" + cmds[cmd] + "</td>");
	  }
	}


	

	/**
	 * Builds one link per hierarchy command for the current row, carrying its key fields as info_i
	 * (name) and ival_i (value, "&" as %26) and the link column text as desc.
	 */
	protected String[] outputPageCommands_inner() {
		if (hierarchyCommands != null) {
			String[] retval = new String[hierarchyCommands.length];

			StringBuffer keyParts = new StringBuffer();

			for (int i = 0; i < viewKeyFields.getfieldcount(); i++) {
				field keyField = viewKeyFields.getfield(i);
				keyParts.append("&info_" + i + "=" + keyField.getfieldinfo().getname());
				keyParts.append("&ival_" + i + "=" + fpstringformat.replace(keyField.toString(),"&","%26"));
			}
			String infoString = keyParts.toString();
			// Outside form mode the key parameters are URL-fixed here; in form mode createHREF
			// puts the values into hidden inputs instead.
			if(!viewForm){
				infoString = fpstringformat.fixForUrl(infoString);
			}
			for (int i = 0; i < hierarchyCommands.length; i++) {

				String desc = "";
				if (viewEditLinkField != null) {
					desc = lastLinkFormatted;
				}

				String HREF = null;
				HREF = "command=" + hierarchyCommands[i][0] + infoString + "&desc=" + desc;
				StringBuffer sb = new StringBuffer();
				// A child-window value other than null or "no" opens the command in a popup window
				// through a numbered function.
				if (hierarchyCommands[i][2] != null && !hierarchyCommands[i][2].equals("no")) {
					dinker++;
					String parms = HierarchyHandler.getWindowParms(hierarchyCommands[i][2]);
					sb.append("<SCRIPT language=\"javascript\">");
					sb.append("function popup_h_" + dinker + "() {");
					sb.append("window.open(\"" + session.getURL() + "?" + escapeJsString(HREF) + "\",\"other\",\"" + escapeJsString(parms) + "\");");
					sb.append("}");
					sb.append("</SCRIPT>");
					// The popup href is already a quoted attribute value, like those createHREF
					// returns.
					HREF = "\"Javascript:popup_h_" + dinker + "()\"";
				} else {
					HREF = createHREF(HREF, false);
				}
				// The link text is escaped because it comes from request parameters.
				sb.append("<a href=" + HREF + ">" + escapeHtmlAttribute(hierarchyCommands[i][1]) +
						  "</a>");
				retval[i] = sb.toString();
			}
			return retval;
		}
		return new String[0];
	}

	// adds an empty hidden input for each collected link parameter name.
	protected void insertLinkVals() {
		// Writes one empty hidden input per parameter name createHREF collected.
		if (linkVals == null) {
			return;
		}
		Iterator linkIterator = linkVals.iterator();
		while (linkIterator.hasNext()) {
			String linkVal = (String) linkIterator.next();
			html.addElement("<input type=\"hidden\" name=\"" + linkVal + "\" value=\"\">");
		}
	}

	// writes the collected link scripts inside a script block.
	protected void insertLinkScripts() {
		// Nothing is written when no link added a script.
		if (linkScripts == null) {
			return;
		}
		html.addElement("<script language=\"JavaScript\">");
		Enumeration scriptElements = linkScripts.elements();
		while (scriptElements.hasMoreElements()) {
			html.addElement(scriptElements.nextElement());
		}
		html.addElement("</script>");
	}

	protected String createHREF(String inref) {
		return createHREF(inref, false);
	}
	protected String createHREF(String inref, boolean allowAjax) {
		return createHREF(inref, allowAjax, false);
	}
	/**
	 * Returns a quoted href value. View form mode (unless noSubmit) adds a script that fills
	 * hidden inputs and submits the form; AJAX mode, when allowed, calls stmAjax with the query
	 * and table id; otherwise a plain URL.
	 */
	protected String createHREF(String inref, boolean allowAjax, boolean noSubmit) {

		if (viewForm && !noSubmit)
		{
			scriptNumber++;

			// Only the first value of each parameter is copied into the form.
			Object[] extracted = extractParameters(inref);
			String[] pnams = (String[]) extracted[0];
			String[][] pvals = (String[][]) extracted[1];

			if (linkVals==null) {
				linkVals = new HashSet();
			}

			// Parameter names are collected so the matching hidden inputs can be written.
			for (int i = 0; i < pnams.length; i++) {
				linkVals.add(pnams[i]);
			}

			if (linkScripts==null) {
				linkScripts = new Vector();
			}
			// should now have a series of hidden linkVals sitting there in
			// the view form that can be manipulated.
			linkScripts.addElement("function formSubmit_" + commandPrefix + "_" + scriptNumber + "(){");
			for (int i = 0; i < pnams.length; i++) {
				linkScripts.addElement("if(document.viewForm" + commandPrefix + "." + pnams[i] + ")");
				linkScripts.addElement("\tdocument.viewForm" + commandPrefix + "." + pnams[i] + ".value=\"" + escapeJsString(pvals[i][0]) + "\";");

			}
			linkScripts.addElement("document.viewForm" + commandPrefix + ".submit();");
			linkScripts.addElement("}");
			return "\"JavaScript:formSubmit_" + commandPrefix + "_" + scriptNumber + "()" + "\"";
		} else if (ajaxEnable && allowAjax) {
			initDataTableId();

			scriptNumber++;
			session.insertJavaScriptFile("cat2/js/stmAjax.js");
			session.insertJavaScriptFile("cat2/js/bsn.DOM.js");
			session.insertJavaScriptFile("cat2/js/bsn.Ajax.js");

			// Percent signs are doubled to %25 so escapes in the query survive being passed
			// through the script call.
			return "\"JavaScript:stmAjax('" + fpstringformat.replace(escapeJsString(inref), "%", "%25") + "','" + dataTableId + "','" + session.getURL() + "')\"";

		}  else{
			return "\"" + session.getURL() + "?" + escapeHtmlAttribute(inref) + "\"";
		}
	}

	private static String escapeJsString(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Same escaping as escapeAttribute, but null stays null instead of failing.
	 */
	private static String escapeHtmlAttribute(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public String createLinkParms(boolean outputSort, int sortcolumn) {
		StringBuffer sb = new StringBuffer(30);
		// Carries the search text so sort links keep the current search.
		if (searchValue != null) {
			sb.append("&text=" + searchValue);
		}
		if (outputSort && orderBy != null) {
			sb.append("&sort=" + orderBy);
			sb.append("&asc=" + ascending);
		}
		return sb.toString();
	}

	protected int edit(String[] pnams, String[][] pvals) throws fpException, RemoteException {

		// Shows the edit form for the record in the key parameter; a missing record adds a message
		// and redraws the list.
		editStart(pnams, pvals);

		String editKey = getParmVal("key", pnams, pvals);

		boolean found = false;

		//  When the data and view entities differ, the data record is read directly;
		//  otherwise it is looked up first, falling back to a direct read.
		if (dataEntity != viewEntity) {
			found = dataEntity.read(con, editKey);
		} else {
			found = editLookup(pnams, pvals);
			if (!found) {
				found = dataEntity.read(con, editKey);
			}
		}
		if (!found) {
			html.addElement("Unable to Edit Record");
			return doView();
		}

		editRecordFoundExit(pnams, pvals);

		// The form is built once and refreshed on later edits.
		if (editForm == null) {
			initEditForm(pnams, pvals);
		} else {
			editForm.refreshForm();
		}

		// Re-applied on each edit so the form keeps checking the password pair.
		if (verifyPassword) {
			editForm.setVerifyPassword(passwordField_1, passwordField_2);
		}

		preEdit(pnams, pvals);
		returnEditForm();
		if(useServletRegion)
		{
			session.setRegionContent(regionName, this.html, true);
			html.removeAllElements();
			return 1;
		}else{
			return 1;
		}
	}

	protected void initEditForm(String[] pnams, String[][] pvals) throws fpException {
		preEditFormCreate(pnams, pvals);
		editForm = new FormProcessor("Edit", null, editHtmlPage, updateCommand, session, dataEntity.fields.getfields());
        editForm.setUseObfuscator(useObfuscator);
		
		editForm.setShowErrorIndicator(showErrorIndicator);
		// Edit and add forms share editFormName, so the stmSubmit script finds whichever is on the
		// page.
		editForm.setFormName(editFormName);

		editForm.setProblemFormatter(formProblemFormatter);
		if(showErrorIndicator)
		{
			editForm.setErrorIndicator(errorIndicator);
			editForm.setErrorIndicatorColor(errorIndicatorColor);
		}
		
		editForm.setShowRequiredFieldIndicator(showRequiredFieldIndicator);
		if(showRequiredFieldIndicator)
		{
			editForm.setRequiredFieldIndicator(requiredFieldIndicator);
			editForm.setRequiredFieldIndicatorColor(requiredFieldIndicatorColor);
		}
		
		postEditFormCreate(pnams, pvals);
	}

	// outputs the edit form followed by its command controls and scripts.
	protected void returnEditForm() throws fpException {

		// Carries the edited record's key so update, delete and maint commands can look it up
		// again.
		editForm.addHiddenValue("fromcommand", "edit");

		editForm.addHiddenValue("key", dataEntity.getPrimaryKey());
		linkScripts = null;
		outputEditForm();
		dlh.writeLog(-1, dlt, "Edit Form Outputted");

		// insertPipes starts false so the first control has no separator before it.
		boolean insertPipes = false;;

		// Buttons need an enclosing form; link controls do not.
		if(!useLinks){
			html.addElement("<form>");
		}
		if (!displayOnly)
		{
			// Order of controls: Update, Update and Copy, Update and Next, maint commands,
			// persistent commands, Delete, Cancel or Back, Spell Check.
			outputEditControl(updateCommand, updateButtonText, false, false);
			insertPipes = true;
			if (copyOk)
			{
				outputEditControl(updateAndCopyCommand, "Update and Copy",false, insertPipes);
			}
			if (allowUpdateAndNext)
			{
				outputEditControl(updateAndNextCommnad, "Update and Next",false, insertPipes);
			}
		}

		if (maintCommands != null && isShowMaintCommands())
		{
			for (int i = 0; i < maintCommands.length; i++)
			{
				outputEditControl(maintCommands[i][0], maintCommands[i][1], maintCommandsPopupConfirmDialog[i], insertPipes);
				insertPipes = true;
			}
		}
		// maint commands that show up all the time.
		if (persistentMaintCmds != null)
		{
			for (int i = 0; i < persistentMaintCmds.length; i++)
			{
				outputEditControl(persistentMaintCmds[i][0], persistentMaintCmds[i][1], persistentMaintCommandsPopupConfirmDialog[i], insertPipes);
				insertPipes = true;
			}
		}
		// end of "persistent" maint commands code.

		if (deleteOk)
		{
			// Delete is the only built-in control that asks for confirmation.
			outputEditControl(deleteCommand, "Delete",true,insertPipes);
			insertPipes = true;
		}
		
		if(!displayOnly)
		{
			outputEditControl(cancelCommand, "Cancel", false, insertPipes);
		}else{
			outputEditControl(backCommand, "Back", false, insertPipes);
		}

		if (spellCheckAvailable && editForm.hasSpellCheckFields())
		{
			outputEditControl(new StringBuilder("#").append(spellCheckCommand).toString(), "Spell Check",false, true);
		}

		if(modHelpURL != null){
			html.addElement(outputHelpLink(modHelpURL));
		}
		if(!useLinks){
			html.addElement("</form>");
		}
		postEditForm();
		// stmSubmit is written after the form, which the button handlers call.
		outputEditScript();
		insertLinkScripts();

		dlh.writeLog(-1, dlt, "returnEditForm - Complete");
	}

	protected void outputEditForm() throws fpException {
		dataEntity.getFields().refreshValidValues(session);
		html.addElement("<h2>" + getEditTitleString() + "</h2>");
		// The trail is shown only when the view layout includes TRAX (9); the trail id is then
		// kept as a hidden form value.
		if(trax != null){
			// only for layouts that include code 9.
			for(int i=0; i<viewLayout.length; i++){
				if(viewLayout[i] == 9){
					html.addElement(trax);	// to output the Trax
					if(traxParm != null){
						editForm.addHiddenValue("trax", traxParm);	// to add the trax parm to the hidden page parm field
					}
				}
			}
		}

		preShowEditForm();
		sendEditForm();
	}

	protected void sendEditForm() throws fpException
	{	
		editForm.outputForm(html);
	}

	/**
	 * Builds one button or link. A "#" command runs its remaining text as script; others call
	 * stmSubmit(command, confirm, text), which asks "Ok to <text>" first when confirm is true.
	 */
	protected void outputEditControl(String command, String desc, boolean confirm, boolean insertPipe){
		String conf = "false";
		if(confirm){
			conf = "true";
		}
		String pipe = "";
		if(insertPipe){
			pipe = " | ";
		}
		if(! useLinks){
			String buttonStr = "<input type=\"Button\" value=\"" + desc + "\"";
			if(editControlClass != null){	//is preset to null.
				buttonStr += " class=\"" + editControlClass + "\"";
			}
			
			if (command.startsWith("#")) {
				buttonStr += " onclick=\"" + command.substring(1) + "\"";
			} else {
				buttonStr += " onclick=\"stmSubmit('" + command + "','" + conf + "','" + desc + "')\"";
			}
			
			buttonStr += ">";
			html.addElement(buttonStr);
		}else{
			String editControl = pipe + "<a ";
			if(editControlCSSClass != null){
				editControl += "class=\"" + editControlCSSClass + "\" ";
			}
			
			editControl += "href=\"javascript:stmSubmit('" + command + "','" + conf + "','" + desc + "')\">" + desc + "</a>";
			html.addElement(editControl);
		}
	}



	// writes the stmSubmit() function used by the edit controls.
	protected void outputEditScript(){
		html.addElement("<SCRIPT language=\"javascript\">");
		html
.addElement("function stmSubmit() {");
		html.addElement("\tnumArgs = stmSubmit.arguments.length;");
		html.addElement("\tif (numArgs == 3) {");
		html.addElement("\t\tif (stmSubmit.arguments[1] == \"true\") {");
		html.addElement("\t\t\tif (!window.confirm(\"Ok to \" +  stmSubmit.arguments[2])) return;");
		html.addElement("\t\t}");
		html.addElement("\t}");
		html.addElement("\tdocument." + editFormName + ".command.value = stmSubmit.arguments[0];");

		if(verifyPassword == true){
			// With password checking on, submission waits for verifyPasswords() and posts the
			// page's first form.
			html.addElement("\tif(verifyPasswords())");
			html.addElement("\t\tdocument.forms[0].submit();");
		}else{
			html.addElement("\tdocument." + editFormName + ".submit();");
		}
		html.addElement("}");
		html.addElement("</script>");
	}

	/**
	 * Saves the edit form; on success goes to the drill-through target when one was requested and
	 * found, else to the list. A failed save has already redrawn the form.
	 */
	protected int update(String[] pnams, String[][] pvals) throws RemoteException, fpException {
		if(doUpdate( pnams,  pvals)){
			//   If a drill through has been requested, locate it and call it, otherwise
			//   just return to view.
			if (drillThroughCommand != null) {
				int hcmd = locateHierarchyCommand(drillThroughCommand);
				if (hcmd > -1) {
					return dispatchToDrillThroughCommand(hcmd);
				} 
			}

			return doView();
		}

		if (useServletRegion) {
			session.setRegionContent(regionName, html, true);
			html.removeAllElements();
			return 1;
		} else {
			return 1;
		}
	}

	/**
	 * Sets up the next request for the given hierarchy command, passing the
	 * primary key of the current record.
	 * 
	 * @param hcmd index into hierarchyCommands
	 * @throws RemoteException
	 * @throws fpException
	 */
	protected int dispatchToDrillThroughCommand(int hcmd) throws RemoteException, fpException {

		// Turns the hierarchy command "cmd&a=1&b=2" into next command "cmd" with parameters a and
		// b, adds the record's key fields and description, and returns 3 so the chained command
		// runs next.
		dlh.writeLog(-1, dlt, "Processing hierarchy command [" + hierarchyCommands[hcmd][0] + "]");

		StringTokenizer tokenizer = new StringTokenizer(hierarchyCommands[hcmd][0], "&");

		initNextParms();
		boolean first = true;
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();

			if (first) {
				nextCommand = token;
				first = false;
			} else {
				// Tokens without "=" are skipped.
				int eqIndex = token.indexOf("=");
				if (eqIndex == -1)
					continue;
				String pn = token.substring(0, eqIndex);
				String pv = token.substring(eqIndex + 1);

				addNextParms(pn, pv);
			}
		}

		field[] keys = dataEntity.getPrimaryKeyFieldList().getfields();
		for (int i = 0; i < keys.length; i++) {
			addNextParms("info_" + i, keys[i].getfieldinfo().getSQLName());
			// Key values carry "&" as %26, the same as the view's hierarchy links.
			addNextParms("ival_" + i, fpstringformat.replace(keys[i].toString(),"&","%26"));
		}

		if (viewEditLinkField != null) {
			// position the view entity on the data record before formatting the description.
			if (viewEntity != dataEntity) {
				if (viewEntity.lookup(dataEntity.getPrimaryKey())) {
					viewEntity.setCurrentPosition(dataEntity.getPrimaryKey());
				}
			}
			addNextParms("desc", viewEditLinkField.format());
		}

		dlh.writeLog(-1, dlt, "Next Command = " + nextCommand);
		return 3;
	}

	/**
	 * Finds the hierarchy command whose link text equals hcmd ignoring case; -1 when there are
	 * none or none match.
	 */
	protected int locateHierarchyCommand(String hcmd) {
		if (hierarchyCommands == null) {
			return -1;
		}
		for (int i = 0; i < hierarchyCommands.length; i++) {
			if (hierarchyCommands[i][1].equalsIgnoreCase(hcmd)) {
				return i;
			}
		}
		return -1;
	}

	public int updateAndCopy(String[] pnams, String[][] pvals) throws fpException, RemoteException {
		if(doUpdate(pnams, pvals)){
			// Clearing the key fields leaves the other values in place, so the add form opens as a
			// copy of the saved record.
			dataEntity.getPrimaryKeyFieldList().clear();
			if (addForm == null) {
				initAddForm(pnams, pvals);
			}
			addForm.refreshForm();
			html.addElement("<h3>** Copied Record **</h3>");
			returnAddForm();
		}
		if (useServletRegion) {
			session.setRegionContent(regionName, html, true);
			html.removeAllElements();
			return 1;
		} else {
			return 1;
		}
	}

	// Validates the edit form and writes the record; returns false if nothing was updated.
	protected boolean doUpdate(String[] pnams, String[][] pvals) throws RemoteException, fpException
	{
		if(!editLookup(pnams,pvals))
		{
			return false;
		}

		editForm.updateForm(pnams, pvals);

		if(!editFormValid(pnams, pvals))
		{
			if(outputProblems)
			{
				editForm.outputProblems(html);
			}
			returnEditForm();
			return false;
		}

		editForm.updateFields();

		// The trail is fetched before the write so hooks see the current trail.
		trax=session.getTrax(traxParm, traxClass);

		preUpdate(pnams, pvals);

		dataEntity.update(con);
		// Remembered so the list reopens on the page of this record.
		lastRecord = dataEntity.getPrimaryKey();

		postUpdate(pnams, pvals);

		//  Something was updated, so cached valid value lists for this table are no longer OK
		CachedValidValues.inValidateExisting(dataEntity.tableName);	

		return true;
	}

	/**
	 * outputs the Add From This Form. It can be overrided to customize the outputting
	 * of the form. Also it adds Copy button if necessary than call postAddForm method.
	 * 
	 * @throws fpException
	 */
	protected void returnAddForm() throws fpException {
		// Script comes before the form, then Add, Add and Copy when allowed, the create commands,
		// Cancel, Spell Check and help.
		linkScripts = null;
		outputEditScript();
		outputAddForm();
		
		if(!useLinks){
			html.addElement("<form>");
		}
		outputEditControl(addCommand, "Add", false, false);
		
		if (copyOk)
		{
			outputEditControl(addAndCopyCommand, "Add and Copy", false, true);
		}
		if(createCommands != null){
			for(int i = 0; i < createCommands.length; i++){
				// Create commands are written with no pipe before them.
				outputEditControl(createCommands[i][0], createCommands[i][1], false, false);
			}
		}
		outputEditControl(cancelCommand, "Cancel", false, true);

		if (spellCheckAvailable && addForm.hasSpellCheckFields())
		{
			outputEditControl(new StringBuilder("#").append(spellCheckCommand).toString(), "Spell Check",false, true);
		}

		if(addHelpURL != null){
			html.addElement(outputHelpLink(addHelpURL));
		}
		if(!useLinks){
			html.addElement("</form>");
		}
		postAddForm();
		insertLinkScripts();

		// Asks the browser not to cache the add form, so stale copies are not resubmitted.
		setNoCache(true);
	}



  /**
  *  Creates the data entry form in Add Mode for the user to fill out and returns it
  *
  * @throws fpException if  something goes wrong
  *
  */
	protected void outputAddForm() throws fpException
	{

		// Same as outputEditForm: the trail shows only when the layout contains TRAX (9), and the
		// trail id goes into the form as a hidden value.
		dataEntity.getFields().refreshValidValues(session);

		html.addElement("<h2>" + getAddTitleString() + "</h2>");

		for (int i = 0; i < viewLayout.length; i++)
		{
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

		// Raises the count so links drawn before this point are now stale.
		addCount++;

		preCreate(pnams, pvals);

		// Clears the entity and its fields so nothing from the last record carries into the new
		// one.
		dataEntity.clear();

		fieldlist fieldList = dataEntity.fields;

		// clear any fields we haven't set yet.
		fieldList.clear();

		// need to look for any where fields that were passed
		// so that user can customize add records
		if (whereFieldNames != null)
		{
			// Where fields that exist on the table preset the new record, so a list filtered to
			// one department adds into that department; unknown fields are logged and skipped.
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

		// An existing form has its values reset from the cleared fields.
		if (addForm == null)
			initAddForm(pnams, pvals);
		else
			addForm.setFormValues(dataEntity.fields.getfields());

		preAdd(pnams, pvals);

		// fix up special hidden keys
		// type of command
		addForm.addHiddenValue("fromcommand", "create");

		returnAddForm();

		// Same return rules as a view: 2 when only the vector is wanted, else 1 after region
		// placement.
		if (getVectorOnly)
		{
			return 2;
		}
		else
		{
			// if necessary output page in servlet region
			if (useServletRegion)
			{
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

		// Saves a new record; on success goes to the drill-through target when one was requested
		// and found, else to the list. A failed add has already redrawn the form.
		addStart(pnam, pval);

		if (doAdd(pnam, pval))
		{
			dlh.writeLog(-1, dlt, "Add complete, drillThroughCommand="+drillThroughCommand);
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

		// On success keeps the posted values but clears the key fields and redraws the add form
		// with a "Copied Record" note.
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

		// a command run without the add page first (e.g. a web job) builds the form here
		if (addForm == null)
			initAddForm(pnam, pval);
		// form automatically checked for form validation errors
		addForm.updateForm(pnam, pval);

		if (!addFormValid(pnam, pval))
		{
			if (outputProblems)
				addForm.outputProblems(html);
			
			returnAddForm();
			
			return false;
		}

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

		// The key is read after the insert so keys set during it are included.
		dataEntity.insert(con);
		return dataEntity.getPrimaryKey();

	}

	/** Called by handle request on the delete command
	 *
	*/
	protected int del(String[] pnam, String[][] pval)
		throws java.rmi.RemoteException, fpException
	{

		// Deletes the record in the key parameter, takes it out of the loaded list and redraws the
		// current page without a new select; a missing record returns without output.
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

		// Looks in the loaded list first; reading from the database is only tried when
		// randomAccessReadsOk is set.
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
		// The span id, for example "stm1_paging", is what AJAX responses replace.
		initDataTableId();
		String sout = buildNavigate_inner(reccnt, recperpage, curpage);

		return "<span id=\"" + this.dataTableId + "_paging\">" + sout + "</span>";

	}

	public String buildNavigate_inner(int reccnt, int recperpage, int curpage)
	{
		// Page size -1 means one page and no links.
		if (recperpage == -1)
			return "";

		int pages;

		dlh.writeLog(-1, dlt, "At buildNavigate");

		StringBuffer sb = new StringBuffer();

		// Ceiling division: 21 rows at 10 per page gives 3 pages.
		pages = reccnt / recperpage;
		if (reccnt % recperpage > 0)
		{
			pages = pages + 1;
		}

		dlh.writeLog(
			-1,
			dlt,
			"At buildNavigate pages=" + pages + " reccnt =" + reccnt + " recperpage =" + recperpage);

		// One page gets a non-breaking space rather than nothing, so the AJAX paging span keeps
		// content.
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

					// Lists every page number, the current one without a link.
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
			sb.append("&nbsp;");
		}

		return sb.toString();

	}

	/**
	 * Shows one group of splitPageLinksNumber pages around the current page with < and > links to
	 * the neighbouring groups. With 21 pages, groups of 5 and current page 18: pages 16-20, "<" to
	 * 15 and ">" to 21.
	 */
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
		int div = currPage / splitNum;
		int rem = currPage % splitNum;
		// A current page at the end of a group, such as 20 with groups of 5, belongs to group 3
		// (16-20), not 4.
		if (rem == 0)
			div = div - 1;

		//-------------------------------------------------
		// Now determine the how many groups (usually splitNum digits long) there are
		int totalRemaining = numPages % splitNum;

		// No ">" on the last page or when everything fits in one group.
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

	/**
	 * Writes Prev/Next links around "Page x of y", then a small form with a script that jumps to
	 * the typed page number.
	 */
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

		sb.append("function pageEnter_" + pageFormName + "() {\n");

		// The typed value is used as is; page() then checks it against the page count.
		sb.append("\t\tvar pagenum = document." + pageFormName + ".page.value;\n");

		sb.append(
			"\t\twindow.location = \""
				+ session.getURL()
				+ "?command="
				+ pageCommand
				+ escapeJsString(makeTrax())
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
		verifyPassword = true;
		passwordField_1 = fld_1;
		passwordField_2 = fld_2;
	}

	/** No longer supported, the version with parameters must be used
	 * */
	protected boolean editFormValid() throws fpException
	{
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
		// Keeps the add page matching the edit page until one is set explicitly.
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
			// Only the first value is replaced; other values of a multi-valued parameter stay.
			if (pnams[i].equals(name))
			{
				// parameter exists, just change value. Bit of a hack as we "know" the value will
				// be the "first" element in the array
				pvals[i][0] = value;

				Object []noChange = { pnams, pvals };

				return noChange;
			}
		}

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

		// These assignments only change local copies; the caller sees the new arrays only through
		// the returned pair.
		pnams = npn;
		pvals = npv;

		Object []retval = { npn, npv };
		return retval;

	}

	public String getComponentRowClass(int component)
	{
		// component must be below MAX_COMPONENT, the array length.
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

	/**
	 * Inserts component right after afterComponent: [TITLE, TRAX, PAGES] with USER_DEFINED after
	 * TRAX becomes [TITLE, TRAX, USER_DEFINED, PAGES]. A missing afterComponent leaves the layout
	 * unchanged, and the new array has room for only one insertion, so afterComponent should
	 * appear once.
	 */
	protected void insertComponentIntoViewLayout(int component, int afterComponent)
	{
		int[] currentLayout = getViewLayout();

		int offs=0;

		int[] newLayout = new int [currentLayout.length + 1];

		for (int i=0; i<currentLayout.length; i++ )
		{
			newLayout[i+offs]=currentLayout[i];
			if ( currentLayout[i] == afterComponent )
			{
				offs = 1;
				newLayout[i+offs] = component;
			}

		}
		
		if ( offs != 0 )
			setViewLayout(newLayout);

	}

	protected void insertUserComponentIntoViewLayout(int afterComponent)
	{
		// 0 is USER_DEFINED; its content comes from userComponents.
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

	/**
	 * Runs after select and before the list is drawn.
	 */
	protected void postSelect()
		throws fpException
	{
	}

	/**
	 * Runs after outputView in the non-AJAX view path.
	 */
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

	/**
	 * Runs after the form values are copied into the entity and before the write.
	 */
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

	/**
	 * Runs after the write and before cached valid-value lists are dropped.
	 */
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

	/**
	 * Runs after the edit form is built or refreshed and before it is written.
	 */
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

	/**
	 * Runs for each row after the entity is positioned on it and before its cells are written.
	 */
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

	/**
	 * Runs after the add controls and before link scripts are written.
	 */
	protected void postAddForm()
		throws fpException
	{
	}



    /**
     * postEditForm runs before stmSubmit is written; the delete hooks run around the delete
     * itself; postBuildWhere runs after initView settles the where arrays.
     */
    protected void postEditForm() throws fpException { } 
    protected void preDelete(String[] pnams, String[][]pvals) throws fpException { }
    protected void postDelete(String[] pnams, String[][]pvals) throws fpException { }
    protected void postBuildWhere(String[] pnames, String[][]pvals) throws RemoteException, fpException { }
    /**
     * A non-null class from rowClassExit replaces the default class and colour of the row.
     */
    protected String rowClassExit(int rowNumber, boolean isLastSelected) throws fpException { return null; }
    
    /**
     * Runs after each grid row is saved in view-edit mode.
     */
    protected void postViewEditUpdate() throws fpException, RemoteException { }
    
    
/* ****************** */
/* Output insert hooks*/
/* ****************** */

    
    protected void preOutputFilters() throws fpException, RemoteException { }
    protected void postOutputFilters() throws fpException, RemoteException { }
    /**
     * Runs once the record to edit has been found, before the form is built.
     */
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
    /**
     * Runs at the very start of outputView.
     */
    protected void preOutputViewExit() {}
    protected void postOutputUserDefined() throws fpException, RemoteException { }
    /**
     * Text inserted into every data cell's td tag, for example a style for column col.
     */
    protected String viewDataRowTagInsert(int col) throws fpException { return ""; }
    /**
     * Extra script appended inside the onChange of each editable grid control.
     */
    protected String viewEditFieldHTTPFormInsertExit(field fld) throws fpException { return ""; }
    
    
/* ****************** */
/* Download Proc Hooks*/
/* ****************** */
    protected void preDownload(StringBuffer csvLines, String[] pnames, String[][] pvals) throws fpException, RemoteException { }
    protected void postDownload(StringBuffer csvLines, String[] pnames, String[][] pvals) throws fpException, RemoteException { }
    protected void preDownloadCsvLine(StringBuffer csvLines) throws fpException, RemoteException { }
    protected void postDownloadCsvLine(StringBuffer csvLines) throws fpException, RemoteException { }

    /**
     * Runs after a command completes without throwing.
     */
    protected void postHandleHttp(String[] pnames, String[][] pvals) throws fpException, RemoteException { }
    /**
     * Runs in handleHttp's finally block, before the connection is released.
     */
    protected void doFinally(String[] pnames, String[][] pvals) throws RemoteException { }
    /**
     * Runs in initView after the page resets and before the where is rebuilt.
     */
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
		 * A non-null array turns on the view form and grid editing, null turns both off; controls
		 * are matched to view fields by identity.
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
		 * Names are resolved on viewEntity, which must already be set; an unknown name throws
		 * fpException.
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

		public String getDataTableId() {
			// Assigns the generated id if none exists yet.
			this.initDataTableId();
			return dataTableId;
		}

		public void setDataTableId(String dataTableId) {
			this.dataTableId = dataTableId;
		}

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
	     * Distinct mode uses selectDistinct with these fields plus distinctWhere.
	     */
	    public void setDistinct(boolean distinct, String[] distinctFields) {
	    	this.distinct = distinct;
	    	this.distinctFields = distinctFields;
	    }
	    public void setDistinct(String[] distinctFields) {
	    	this.setDistinct(true, distinctFields);
	    }
	    
	    public void setDistinctWhere(String distinctWhere) {
	    	this.distinctWhere = distinctWhere;
	    }

	    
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
		 * Adds a "Download" header command once; passing false only clears the flag and leaves any
		 * header command already added.
		 */
		public void setDownloadAvailable(boolean downloadOk) {
	        boolean    added = false;
	    	this.downloadOk = downloadOk;

	    	if (downloadOk == true) {
	    	    if (viewHeaderCommands == null) {
	    	        addViewHeaderCommand("download", "Download");
	    	        return;
	    	    }
    	        for (int i = 0; i < viewHeaderCommands.length; i++) {
    	            // Header command names are stored with the prefix, so this compares against
    	            // the full download command.
    	            if (viewHeaderCommands[i][0].equals(downloadCommand)) {
    	                added = true;
    	                break;
    	            }
    	        }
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
	     * -1 shows every row on one page without navigation.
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
		protected void setFilterFormat(int format) {
			filterFormat = format;
		}

	    public int[] getViewLayout() {
			return viewLayout;
		}
		/**
		 * Takes the array by reference; later changes to it show in the next rendering.
		 */
		public void setViewLayout(int[] layout) {
			viewLayout = layout;
		}

		public int[] getEditLayout() {
			return editLayout;
		}
		/**
		 * Runs in handleHttp after a connection is taken and before the parameter-only hook.
		 */
		public void preHandleHttp(String cmd, String[] pnams, String[][] pvals) throws fpException {}
		
		
	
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

		/**
		 * Adds an update link after the view form that submits the grid changes.
		 */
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
	     * Return -1 to continue; any other value ends the request with that status before a
	     * connection is taken.
	     */
	    public int customSecurityCheck(String cmd, String[] pnams, String[][] pvals) throws RemoteException {
	    	 return -1; 
		}
	    
	    protected void preSearch(String[] pnames, String[][] pvals) throws fpException, RemoteException { }
	   
		public void setGotoViewOnSingleSearchResult(boolean gotoViewOnSingleSearchResult) {
			this.gotoViewOnSingleSearchResult = gotoViewOnSingleSearchResult;
		}
		public void setAllowUpdateAndNext(boolean allowUpdateAndNext) { this.allowUpdateAndNext = allowUpdateAndNext; }
		public boolean isUseObfuscator() {
			return useObfuscator;
		}
		public void setUseObfuscator(boolean useObfuscator) {
			this.useObfuscator = useObfuscator;
		}
		/**
		 * checkFormState clears it on mismatch; handleHttp resets it to true on each request.
		 */
		public void setFormOk(boolean ok) { this.formOk = ok; }
	    public boolean isAjaxEnable() {
			return ajaxEnable;
		}
	    
		public void setAjaxEnable(boolean ajaxEnable) {
			this.ajaxEnable = ajaxEnable;
		}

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
		 * A non-null name switches on region output; null switches it off.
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
