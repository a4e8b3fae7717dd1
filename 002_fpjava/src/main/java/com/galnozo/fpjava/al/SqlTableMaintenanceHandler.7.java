package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;
import java.sql.Connection;
import java.util.Vector;

public class SqlTableMaintenanceHandler extends ALServletHandlerObj {

    // search style: 1 = display the search form in a popout div, 0 = old style inline form
    private int searchStyle;

    protected String commandPrefix;                 // prefix for commands

    // each entry is: command, prompt, additional parameters
    protected String[][] viewHeaderCommands;        // Header commands for the view

    protected boolean[] viewHeaderCommandsActive;   // Controls which viewHeaderCommands are active;

    // create parameters
    protected String createParms;
    protected String createCommand;
    protected String searchCommand;
    protected String allCommand;

    protected String filterCommand;                 // Command processor for filter options

    protected String filterAnchorClass = "";         // controls optional class attribute for filter anchor

    protected String searchImage = "";
    protected String searchPrompt = "Search:";      // this will go in front of the submission textbox

    private String viewHeaderCommandPretext = null;

    protected Connection con;                       // Connection to database
    protected String traxParm;

    int addCount = 0;

    protected boolean searchOnly = false;           // Set to true to hide the link that shows all entries

    protected boolean viewForm = false;             // Set to true if we are inside another form

    // scripts which are used in links
    protected Vector linkScripts = null;             // Scripts used by the link methods.

    private String searchGoLinkText = "Go";
    private String searchAllLinkText = "All";
    protected String searchValue;

    // Set to true to allow view header display on view form
    protected boolean showViewHeaderCommands = true;

    // Help link related stuff.
    // set helpLinkText to be the link text of the help link.
    protected String helpLinkText = "Help";

    protected String helpWindowParameters = "width=750,height=600,screenX=100,screenY=100,toolbar=1,location=0,"
                                          + "directories=0,status=1,menubar=0,scrollbars=1,resizable=1";


    // Filters:
    // Each filter can have multiple states.
    protected STMFilterInfo[] filters;       // info about filters, if any. Will be used
    // to display list

    private int filterFormat = 0;  // How should filters be formated? 0=default 1=dropdowns

    public int FILTER_WRAP = 0;  // Set to non-zero to allow wrapping inside a filter

    // If not null, then this custom filter overrides the filters
    private STMCustomFilter stmCustomFilter;

    private String dataTableId;
    private String searchFunctionName = "search";
    private String searchFormName = "entry";
    private String dataTableWidth;

    // -------------------------------------------------------------------------------------
    // Builds the search box and its links. searchPrompt goes in front of the search box
    protected String getSearchLink() {
        String retval = "";
        String valueText = "";
        if (searchValue != null) {
            // The search text is escaped before it goes into the value attribute, so a quote or
            // angle bracket typed into the search cannot end the attribute early or start new
            // markup.
            valueText = escapeAttribute(searchValue);
        }
        // searchStyle 1 builds a hidden popout div with its own form; 0 builds the inline form;
        // any other value returns an empty string.
        if (searchStyle == 1) {

            // Output a hidden popout div holding the search form, and a link that shows it
            retval += "<div id='search_div_" + searchFormName + "' "
                    + "style='padding:2px;background-color:white;layer-background-color:white;position:absolute;"
                    + "top:0px;left:0px;border:thin solid #000000;visibility:hidden'>\n";
            retval += "<form name=\"" + searchFormName + "\">\n";
            retval += "<p>Please enter search criteria:</p>\n";
            retval += "<input type=\"text\" id=\"text\" name=\"text\" value=\"" + valueText + "\">\n";
            if (!searchImage.trim().equals("")) {
                // Outside a view form the link calls the JavaScript search function; inside one
                // the link goes straight to searchCommand through createHREF.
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
        } else if (searchStyle == 0) {
            // Inside another form no nested form tag is written, since HTML forms cannot nest.
            if (!viewForm) {
                retval += "<form onsubmit=\"return false;\" method=\"post\" name=\""
                        + searchFormName + "\">";

            }
            retval += "<nobr><strong>" + searchPrompt + "</strong> ";
            retval += "<input type=\"text\" id=\"text\" name=\"text\" value=\"" + valueText + "\">\n";
            if (viewForm) {

                retval += "<script language=\"JavaScript\">\n";
                retval += "<!--\n";
                // Inside a view form the text box's key handler is hooked by script, since there
                // is no form of its own to submit; the names depend on commandPrefix.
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
        // addCount goes into the link as addx so repeated add links differ; nothing in this class
        // changes it.
        String href = createHREF("command=" + createCommand + createParms + "&addx=" + addCount + makeTrax(), false);
        retval += "<a href=" + href
                + ">" + getNewEntryLinkText() + "</a>";
        return retval;
    }

    protected String outputFilters() throws fpException {
        // initDataTableId runs first so the wrapping span id uses a set dataTableId; the span lets
        // filter output be found by id as dataTableId + "_filters".
        initDataTableId();
        return "<span id=\"" + dataTableId + "_filters" + "\">" + outputFilters_inner() + "</span>";
    }

    protected String outputFilters_inner() throws fpException {

        // A custom filter takes over fully: filterFormat and filters are ignored while
        // stmCustomFilter is set.
        if (stmCustomFilter != null) {
            return outputCustomFilter_inner();
        }
        switch (filterFormat) {
            case 1:
                return outputFiltersDropdowns();
            default:
                return outputFiltersDefault();
        }
    }

    protected String outputCustomFilter_inner() throws fpException {
        // The custom filter fills this vector with output pieces, which are then joined into one
        // string.
        Vector uberVector = new Vector();

        stmCustomFilter.outputForm(uberVector, con);

        return convertVectorToString(uberVector);

    }

    protected String outputFiltersDefault() {
        StringBuffer sb = new StringBuffer();
        // With no filters a non-breaking space is returned so the cell still has content; the
        // dropdown format does not check this and needs filters set.
        if (filters == null) {
            return "&nbsp;";
        }
        for (int filterIndex = 0; filterIndex < filters.length; filterIndex++) {
            if (filterIndex > 0) {
                sb.append("<br>");
            }
            // FILTER_WRAP of zero wraps each filter in nobr so its states stay on one line.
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
                // The current state shows as bold text with no link, since choosing it again would
                // change nothing.
                if (filters[filterIndex].state == stateIndex) {
                    sb.append("<b>" + filters[filterIndex].displayStrings[stateIndex] + "</b>");
                } else {
                    String href = createHREF("command=" + filterCommand + "&filter=" + filterIndex + "&filterstate="
                            + stateIndex + makeTrax(), true);

                    String filterClass = filterAnchorClass;
                    // The class attribute is added only when filterAnchorClass is non-empty, so an
                    // empty value writes no class="" attribute.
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

        sb.append("<script>\n");
        // The escaped quotes leave the generated URL string at filter and filterState, so the
        // script pastes the JavaScript arguments into the URL at run time; the third createHREF
        // argument is passed only here.
        String hrefScript = createHREF("command=" + filterCommand + "&filter=\" + filter + \"&filterstate=\" + filterState" + " + \"" + makeTrax(), true, true);
        sb.append(" function setFilters_" + commandPrefix + "(filter,filterState) {\n");
        sb.append("      location.href =" + hrefScript + ";\n");
        sb.append("  }\n");
        sb.append("</script>\n");

        // Each select posts its own index and the chosen option value, which is the state index,
        // to setFilters_ with the commandPrefix suffix, so several handlers can share a page.
        for (int filterIndex = 0; filterIndex < filters.length; filterIndex++) {
            if (filterIndex > 0) {
                sb.append("&nbsp;&nbsp;&nbsp;");
            }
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

    /**
     * Gives "&trax=" plus traxParm, or an empty string when traxParm is null, so callers can
     * always append it.
     */
    protected String makeTrax() {
        if (traxParm == null) {
            return "";
        }
        return "&trax=" + traxParm;
    }

    public String outputViewHeaderCommands() {
        // Same pattern as outputFilters: the span id is dataTableId + "_view_header_commands".
        initDataTableId();
        return "<span id=\"" + dataTableId + "_view_header_commands\">" + outputViewHeaderCommands_inner() + "</span>";
    }

    protected String outputViewHeaderCommands_inner() {
        String headerCommands = "";
        // Returns an empty string, not null, when there are no commands or they are hidden, so it
        // can be joined into HTML directly.
        if ((viewHeaderCommands == null) || !showViewHeaderCommands) {
            return headerCommands;
        }

        if (viewHeaderCommandPretext != null) {
            headerCommands += "<b>" + viewHeaderCommandPretext + "</b>";
        }
        for (int commandIndex = 0; commandIndex < viewHeaderCommands.length; commandIndex++) {
            // viewHeaderCommandsActive is indexed in step with viewHeaderCommands, so it must be
            // at least as long or this throws ArrayIndexOutOfBoundsException.
            if (!viewHeaderCommandsActive[commandIndex]) {
                continue;
            }

            // commands starting with "#" are plain links to the rest of the string
            if (!viewHeaderCommands[commandIndex][0].startsWith("#")) {
                String extraParms = "";
                // The third element of each entry may be null; it is then treated as no extra
                // parameters, but the array itself must have three elements.
                if (viewHeaderCommands[commandIndex][2] != null) {
                    extraParms = viewHeaderCommands[commandIndex][2];
                }
                String HREF = "command=" + viewHeaderCommands[commandIndex][0] + extraParms + makeTrax();

                // The separator depends on the array index, not on output already written, so an
                // inactive or "#" first entry leaves the next link with a leading " | ", and a "#"
                // entry gets none.
                if (commandIndex != 0) {
                    headerCommands += " | ";
                }
                headerCommands += " <A HREF=" + createHREF(HREF, false) + ">" + viewHeaderCommands[commandIndex][1] + "</A>";
            } else {
                // Everything after the leading "#" is the href as given; no command, extra
                // parameters or trax value is added.
                headerCommands += " <A HREF=\"" + viewHeaderCommands[commandIndex][0].substring(1) + "\">" + viewHeaderCommands[commandIndex][1] + "</A>";
            }
        }
        return headerCommands;
    }

    protected String outputHelpLink(String url) {
        if (url == null) {
            return "";
        }
        // linkScripts is made on first use; each call appends another copy of the help function,
        // so several calls add duplicate definitions.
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

    private static String escapeAttribute(String text) {
        // Sized to the input length because most characters are copied unchanged; the buffer grows
        // for entities. A null text would throw, so callers check first.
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
        // With no width set the table defaults to 95%; a value that was set is returned as the
        // whole attribute text.
        if (dataTableWidth == null) {
            return "width=\"95%\"";
        }
        return dataTableWidth;
    }

}
