package com.galnozo.fpjava.al;
import com.galnozo.fpjava.fpException;
import java.io.ByteArrayInputStream;

import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

public class SqlTableMaintenanceHandler extends ALServletHandlerObj {
  protected Entity dataEntity;
  protected Entity viewEntity;
  protected String commandPrefix;
  protected String[][] hierarchyCommands=null;
  protected String searchCommand;
  protected String pageCommand;
  protected String allCommand;
  protected String selectAllCommand;
  protected String selectedOnlyCommand;
  protected String clearSelectionCommand;
  protected String displayTitle;
  protected String editTitle;
  protected String addTitle;
  protected String rowClass="";
  protected int recordsPerPage=10;
  protected int currentPage=-1;
  protected XMLOutputter xout;
  protected boolean commandsLeft=false;
  protected boolean searchOnly=false;
  protected boolean editOk=true;
  private String updateControlInViewFormText="Update";
  protected boolean viewForm=false;

  protected String searchValue;
  protected field viewEditLinkField;
  private String lastLinkFormatted;
  protected int viewDataBreakAfter;

  private boolean editInPopup=false;
  private String editPopupParameters="'width=1000,height=1000,resizable=yes,scrollbars=yes,toolbar=yes,menubar=yes,location=yes'";
  private String dataTableId;
  private String searchFunctionName="search";
  private String searchFormName="entry";
  private boolean alignRightNumerics=false;

  /**
   * Outputs the data rows in the view as an XML response for Ajax requests
   *
   * @param page Current page to view
   * @return 6 after the response stream has been set
   * @exception fpException
   */
  protected int outputViewAjax(int page)
  throws fpException {
    Element root=new Element("stm");
    Element table=new Element("table");
    root.addContent(table);
    root.setAttribute("stmId",dataTableId);

    int outputCount;
    // Rows are counted from zero, so page 1 starts at record 0 and page 3 at 10 rows per page
    // starts at record 20.
    int recordNum=((page-1)*this.recordsPerPage);
    // A value of -1 for recordsPerPage means no paging: every selected record goes out from the
    // first one.
    if(recordsPerPage==-1) recordNum=0;
    this.preOutputPage();
    // The loop stops at the end of the selection or after recordsPerPage rows, whichever comes
    // first; with -1 only the selection count limits it.
    for(outputCount=0;
        recordNum<this.viewEntity.getCurrentSelectionCount()&& 
        (outputCount<recordsPerPage||recordsPerPage==-1);
        outputCount++,recordNum++) {
      // The position has to be set before outputPageExit and before the key and fields are read,
      // since all of them read the current record.
      this.viewEntity.setCurrentPosition(recordNum);
      this.outputPageExit();
      String primaryKey=this.viewEntity.primaryKey.toStringx();
      Element row=new Element("row");
      table.addContent(row);
      boolean isLast=false;
      // A subclass hook chooses the row class first; when it gives null the default is used, and
      // only when both are null does a bgcolor attribute get set instead.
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
        // Field type 1 is right-aligned only when alignRightNumerics is on; the closing div
        // further down checks the same condition so the markup stays balanced.
        if(alignRightNumerics&&curField.getfieldinfo().getfieldtype()==1) {
          data+="<div align=\"right\">";
        }
        String cellText=null;
        // Fields that keep the HTML filter are formatted with format(2); fields flagged
        // isNoHtmlFilter use plain format().
        if(curField.getfieldinfo().isNoHtmlFilter()==false) {
          cellText=curField.format(2);
        } else {
          cellText=curField.format();
        }
        // A blank cell gets a non-breaking space so the cell still renders.
        if(cellText.trim().equals("")==true) {
          cellText="&nbsp;";
        } else if(viewDataBreakAfter!=0 && //Custom text formatter
                  cellText.length()>viewDataBreakAfter) {
          String brokenText="";
          String stringParts[]=getSplitStrings(cellText);
          // Each pass takes the split tail again, so the loop ends only once getSplitStrings makes
          // the tail short enough.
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
        // Only the field set as viewEditLinkField becomes a link, and its formatted text is kept
        // in lastLinkFormatted even when editing is off.
        if(curField==this.viewEditLinkField) {
          this.lastLinkFormatted=cellText;
          if(editOk) {
            // The edit link carries the record's primary key and the trax parameters so the edit
            // command opens that record.
            String HREF="command="+commandPrefix+".edit&key="+primaryKey+
                        this.makeTrax();
            if(editInPopup==false) {
              data+="<a href="+
                       this.createHREF(HREF,false)+">"+
                    cellText+"</a>";
            } else {
              // In popup mode the link opens the edit URL in a window named editwin using
              // editPopupParameters, and the page itself does not navigate.
              data+="<a href=\"#\" onClick=\"window.open('"+
                    session.getURL()+
                    "?"+HREF+"','editwin',"+editPopupParameters+
                    ");\">"+cellText+"</a>";
            }
          } else {
            data+=cellText;
          }
        } else {
          data+=cellText;
        }
        if(alignRightNumerics&&curField.getfieldinfo().getfieldtype()==1) {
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
    // Filler rows use the view fields plus the number of hierarchy commands as their column count.
    int cols=this.viewEntity.viewFields.fieldCount();
    if(this.hierarchyCommands!=null) cols+=hierarchyCommands.length;
    // Without paging the filler target is the selection count, which the loop above always
    // reaches, so no filler rows are added.
    int records=recordsPerPage;
    if(recordsPerPage==-1)
      records=this.viewEntity.getCurrentSelectionCount();
    // A short last page is padded with empty rows up to recordsPerPage so the table keeps the same
    // height from page to page.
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
    // The subclass hook runs after every standard part is on root, so it can add to or change the
    // whole response.
    this.outputViewAjaxExit(root);
    // The outputter is made once and then reused for later requests on this handler.
    if(xout==null) {
      xout=new XMLOutputter(" ");
    }
    // The XML is held in memory and handed over as the response data stream, with no-cache headers
    // so each Ajax request gets fresh rows.
    ByteArrayInputStream inputStream=new ByteArrayInputStream(
        xout.outputString(root).getBytes());
    this.dlh.writeLog(0,dlt,"Out:"+xout.outputString(root));
    setContentType("Content-Type: text/xml");
    String httpHeaderTypes[]={"Content-Type","Cache-Control"};
    String httpHeaderParameters[]={"text/xml","no-cache, must-revalidate"};
    setHttpHeaders(httpHeaderTypes,httpHeaderParameters);
    setDataStream(inputStream);
    // 6 is the value this handler returns once the response stream is set, as the method doc says.
    return(6);
  }
  /**
   * CDATA lets the HTML markup go inside the XML without being escaped.
   */
  protected void addAjaxInnerHtml(Element e,String s) {
    e.addContent(new CDATA(s));
  }
  /**
   * The link sends the page command with the current page, which reloads the page being shown.
   */
  protected String getUpdateControl() {
    String HREF="command="+this.pageCommand+"&page="+this.currentPage+
                 this.makeTrax();
    String link="<a href="+
                this.createHREF(HREF,false)+">"+
                updateControlInViewFormText+
                "</a>";
    return(link);

  }
  protected String getTitleStringSpanned() {
    // The id has to exist before it is used in the span id.
    initDataTableId();
    return("<span id=\""+dataTableId+"_title\">"+getTitleString()+"</span>");
  }
  protected String getTitleString() {
    // With no title set, a default is built from the handler and entity class names and then kept
    // in displayTitle.
    if(displayTitle==null) {
      displayTitle="Table Maintenance : "+this.getClass().getName()+" / "+
                   dataEntity.getClass().getName();
    }
    return("<nobr>"+displayTitle+"</nobr>");
  }
  protected String getAddTitleString() {
    // The add title follows displayTitle when one is set, and otherwise uses the class-name
    // default with " - Add" added.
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
    int sel=this.viewEntity.getSelectedCount();
    String HREF="command="+this.selectAllCommand;
    // The count and the selected-only and clear links show only when at least one record is
    // selected; Select all always shows.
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
    String retval="";
    session.insertJavaScriptFile("cat2/js/encodeSpecialChars.js"); 
    // The view-mode script defines functions named with searchFormName, so several search forms on
    // one page do not clash.
    if(this.viewForm==false) { //Process searching for views
      retval+="<script language=\"JavaScript\">\n";
      retval+="<!--\n";
      // Every key press on the document goes to the search handler, which acts on Enter (code 13)
      // only.
      retval+="document.onkeypress=searchEnter_"+this.searchFormName+";\n";
      retval+="function showSearchDiv_"+this.searchFormName+"() {\n"; //Function for displaying the search window
      // The search div is placed relative to the anchor by adding up offsetLeft and offsetTop
      // through every offsetParent.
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

      // The div is moved under BODY so that its absolute position is not shifted by the containers
      // it started in.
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
      retval+="   if(c == 13)  {\n";
      retval+="      var searchtext=\"\";\n";
      retval+="      if(document.getElementById(\"search_div_"+this.searchFormName+"\"))\n";
      retval+="         searchtext = document.getElementById(\"search_div_"+this.searchFormName+"\").firstChild.text.value;\n";
      retval+="      else\n";
      retval+="         searchtext = document.getElementById(\"text\").value;\n";
      // From the Enter key, an empty search is not sent; the search icon function below sends it
      // even when empty.
      retval+="      if(searchtext != \"\") {\n";
      retval+="         searchtext = EncodeSpecialChars(searchtext);\n";
      retval+="         window.location = \""+this.session.getURL()+"?command="+this.searchCommand+
                              this.makeTrax()+"&text=\" + searchtext;\n";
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
      retval+="\twindow.location = \""+this.session.getURL()+"?command="+this.searchCommand+this.makeTrax()+"&text=\" + searchtext;\n";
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

      // The all() function, which shows every record again, is only written when a search is
      // active and searchOnly is off.
      if(this.searchValue!=null&&this.searchOnly==false) {
        retval+="function all() {\n";
        retval+="\twindow.location = \""+this.session.getURL()+"?command="+
                this.allCommand+this.makeTrax()+"\";\n";
        retval+="}\n";
        retval+="// -->\n";
      }
      retval+="</script>";
    } else {
      // In view-form mode Enter only sets the form's command field to the search command for
      // commandPrefix.
      retval+="<script language=\"JavaScript\">\n";
      retval+="<!--\n";
      retval+="function searchEnter_viewForm"+this.commandPrefix+"(evt) {\n";
      retval+="   var c = document.layers ? evt.which\n";
      retval+="      : document.all ? event.keyCode\n";
      retval+="      : evt.keyCode;\n";
      retval+="   if(c == 13)  {\n";
      retval+="      document.viewForm"+this.commandPrefix+".command.value=\""+
               this.commandPrefix+".search\";";
      retval+="   }\n";
      retval+="}\n";
      retval+="\n// -->\n";
      retval+="</script>";
    }
    return(retval);
  }

}
