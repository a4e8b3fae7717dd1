package com.galnozo.fpjava.al;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;
import java.rmi.RemoteException;
import java.util.ArrayList;

public class SqlTableMaintenanceHandler extends ALServletHandlerObj
{

	protected String[] componentStyle = new String[18];
	private static int viewNumber = 0; // start at 0 so first number is 1.

	protected Entity viewEntity;

	protected String commandPrefix; // prefix on command to allow multiple views from same entity.

	protected String[][] hierarchyCommands = null;
	protected String sortCommand; // the command that gets replaced with sort field.
	protected FormProcessor viewEditForm; // edit form

	protected String colColor = "";
	protected String colBackgroundColor = null;
	protected String colBackgroundColor2 = null;
	protected String colClass = "";
	protected String rowColorOdd = "#CCCCCC"; // Make odd and even rows different color.
	protected String rowColorEven = "";
	protected String rowColorLast = null;
    protected String rowClassEven = null; // Use class instead of bgcolor for even rows.
    protected String rowClassOdd = null;  // Use class instead of bgcolor for odd rows.
    protected String rowClassLast = null;  // Used to mark the 'Last' row instead of the even/odd color or class.
    protected String totalRowClass = null;
    protected String tableDivClass = null;
    protected String rowClass = "";
	protected String viewBorder = "0";
	protected String viewCellSpacing = "1";
	protected String viewCellPadding = "2";
	protected String sortAnchorClass = "";
	protected String dataTableClass = "";
	protected String headerRowClass = ""; // Header
	protected int recordsPerPage = 10;
	protected boolean commandsLeft = false;
	protected boolean editOk = true;
	protected boolean sortOk = true;
	private boolean formOk=true;
	private ArrayList formKeys;
	protected boolean viewForm = false; 	// We have to have formkeys to know which are selected
	protected boolean viewEdit = false;
	protected boolean entitySelectable = false;
	protected String searchValue;
	protected field[] viewEditableFields;
	protected field viewEditLinkField; // Must be set to field of Link or edit link does not show
	private String lastLinkFormatted;
	protected int viewDataBreakAfter;
	private String errorIndicator = "**";
	private boolean showHeaderIfNoneSelected = true;
	private boolean editInPopup = false;
	private String editPopupParameters = "'width=1000,height=1000,resizable=yes,scrollbars=yes,toolbar=yes,menubar=yes,location=yes'";
	private String dataTableId;
	private boolean alignRightNumerics = false;
	private String lastRecord=null;  // Identifies which row to show last <TR class=...> 
    private boolean useObfuscator = FormProcessor.isDefault_useObfuscator();  // Turn on or off the obfuscator for secure form fields.
    private boolean ajaxEnable = false;

	
	protected void outputViewData(int page) throws RemoteException,fpException
	{
	  String classStr="";
	  int colCount = viewEntity.viewFields.fieldCount();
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
      	// The selection column widens the table, so colCount must include it. colCount becomes the
      	// colspan of the no-match message row.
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
    
    // Pages are 1-based: page 3 with 10 records per page starts at record 20. A recordsPerPage of
    // -1 means every record on one page, starting at 0.
    int recordNum = (page - 1) * recordsPerPage;
    if (recordsPerPage == -1) recordNum = 0;
    
    preOutputPage();
   	int outputCount = 0;
    boolean atLeastOne=false;
    boolean isLast=false;
	ArrayList postTableHiddenItems = new ArrayList();
    html.addElement("<tbody>");
   	// Stop at the end of the selection or after a full page. With -1 only the selection count
   	// limits the loop.
   	while ((recordNum < viewEntity.getCurrentSelectionCount()) && (outputCount < recordsPerPage || recordsPerPage == -1))
   	{
   	  atLeastOne=true;
   	  viewEntity.setCurrentPosition(recordNum);
   	  outputPageExit();
   	  isLast = false;
   	  if (lastRecord != null && lastRecord.equals(viewEntity.getPrimaryKey()))
   	  {
   	  	isLast = true;
   	  }
   	  html.addElement(makeDataTableTR(recordNum, outputCount, isLast));
   		  if (viewForm)
   		  {
   			// Row keys are written as hidden fields after the table.
   			String s1 = viewEntity.getPrimaryKey();
   			// Hidden row keys, checkboxes and change flags are all numbered by outputCount. This
   			// makes them page-relative (0..recordsPerPage-1) rather than record numbers, so
   			// rowkey_n, rowsel_n and chgrow_n refer to the same row.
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
   			// This flag starts as "false". The onChange handler built in outputPageCols sets it to
   			// "true" for the edited row.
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
    		// Blank rows get a row tag from record number -1 so rowClassExit can tell them apart
    		// from real rows.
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
    	fieldlist totalFields=viewEntity.getTotalAccumulators();
    	if (totalFields != null)
    	{
    		String totalClassStr = "";
    		if (totalRowClass != null) totalClassStr = " class=\"" + totalRowClass + "\"";
    		html.addElement("<tr" + totalClassStr + ">");
    		// The blank filler cell goes on the same side as the hierarchy commands so the totals
    		// line up under their fields.
    		if (commandsLeft && hierarchyCommands != null && hierarchyCommands.length > 0) html.addElement("<td>&nbsp;</td>"); 
    		field[] viewFields=viewEntity.getViewFields().getfields();
    		for (int col=0;col < viewFields.length;col++)
    		{
    			field totalField = null;
    			try
    			{
    				
    				// A view field without a matching total accumulator makes getfield throw, and
    				// that column gets an empty cell instead.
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
    	// A search with no matches gets its own message. A search-only view with no search value
    	// shows the disclaimer, and otherwise the body stays empty.
    	if (searchValue != null)
    	{
    		html.addElement("<tr><td align=\"center\" colspan=\""+colCount+"\"><br/><br/><"+componentStyle[16]+">"+getSearchNoMatchMessage()+"</"+componentStyle[16]+"></td></tr>");
    	} 
    	else if (isSearchOnly())
    	{
    		html.addElement("<tr><td align=\"center\" colspan=\""+colCount+"\"><br/><br/><"+componentStyle[16]+">"+getSearchOnlyDisclaimer()+"</"+componentStyle[16]+"></td></tr>");
    	} 
    	
    }
    
    // add cr. 
    html.addElement("\n</table>");
    // Hidden inputs are collected during the loop and written only after </table>, so they never
    // sit between table rows.
    if (postTableHiddenItems.size()>0)
    {
    	for (int item=0; item < postTableHiddenItems.size();item++)
    	{
    	  html.add(postTableHiddenItems.get(item));
    	}
    }
    if (tableDivClass != null) html.addElement("</div>");
    postOutputPage();
    // The edit form exists only after an editable cell has been output.
    if (viewEdit && viewEditForm != null)
    {
    	viewEditForm.debug();
    }
	}
	
    // get the tr element
	private String makeDataTableTR(int recordNum, int outputCount, boolean isLast) throws fpException {
		// first check rowClassExit 
        String rowClass=rowClassExit(recordNum, isLast);
        // Precedence is rowClassExit, then the even/odd/last row class, then the row color, then a
        // plain <tr>. The first non-null value wins.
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
		// The last-row class applies only when it is non-empty. Otherwise the last row keeps its
		// even/odd class.
		if (isLast && isLast && rowClassLast!=null && rowClassLast.length() > 0) return rowClassLast;
        // Parity comes from outputCount, so the first row of every page is treated as even
        // whatever its record number.
        if (outputCount % 2 == 0)
        {
          return rowClassEven;
        }
        // The rowClass changes according to even or odd.
        return rowClassOdd;
	}

	private String determineRowColor(int outputCount, boolean isLast) 
	{
		if (isLast && isLast && rowColorLast != null && rowColorLast.length() > 0) return rowColorLast;
        // The rowColor changes according to even or odd.
        if (outputCount % 2 == 0)
        {
          // A blank color yields null, so makeDataTableTR falls back to a plain <tr>.
          if (rowColorEven != null && rowColorEven.trim().length() > 0) return rowColorEven;       
          return null;
        }
        else
        {
          if (rowColorOdd != null && rowColorOdd.trim().length() > 0) return rowColorOdd;
          return null;
        }
	}

	protected void initDataTableId() {
		if (dataTableId==null)
		{
			// viewNumber is static, so it counts across every instance, giving ids stm1, stm2, and
			// so on. Once dataTableId is set it is kept, so repeated output of the same view
			// reuses its id.
			viewNumber++;
		  dataTableId="stm"+viewNumber;
		}
	}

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
	
	protected void outputPageCols(int rowNum) throws fpException
	{
      String primaryKey = viewEntity.primaryKey.toStringx();
      // The key is HTML-escaped first and then URL-escaped before it goes into the edit link's
      // query string.
      primaryKey = fpstringformat.fixForUrl(fpstringformat.fixForHtml(primaryKey));
      for (int col=0;col < viewEntity.viewFields.fieldCount();col++)
      {
    	field curField = viewEntity.viewFields.getfield(col);
    	String nowrap = " nowrap";
		if (isAllowCellWraps())
		{
	        nowrap="";
		}
		// A field marked wrap-ok always allows wrapping, even when cell wraps are otherwise
		// disabled.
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
		  if (curField.getfieldinfo().getfieldtype()==1) html.addElement("<div align=\"right\">");
		}
		String cellText = null;
		if (!curField.getfieldinfo().isNoHtmlFilter())
		{
		  // format(2) is used unless the field is flagged to skip the HTML filter.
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
        	// The edit form is created lazily on the first editable cell and then reused for every
        	// row. Its name includes commandPrefix so several views from one entity keep separate
        	// forms.
        	viewEditForm = new FormProcessor("",null,null,session,new field[]{});
        	viewEditForm.setFormName("viewForm"+commandPrefix);
        	viewEditForm.setUseObfuscator(useObfuscator);
          }  
          for (int editIndex=0;editIndex < viewEditableFields.length;editIndex++)
          {
        	// Fields are matched by identity, so only the same field objects listed in
        	// viewEditableFields become controls.
        	if (viewEditableFields[editIndex]==curField)
        	{
        	  String stmHttpFormInsert = curField.getfieldinfo().getSTMHttpFormInsert();
        	  if (stmHttpFormInsert==null)stmHttpFormInsert="";
        	  String stmHttpOnChangeFormInsert = curField.getfieldinfo().getSTMOnchangeHttpFormInsert();
        	  if (stmHttpOnChangeFormInsert==null) stmHttpOnChangeFormInsert="";
        	  
        	  // <<ROWNUM>> in the field's inserts is replaced with the row number. Double quotes
        	  // in the onChange insert become single quotes because they are placed inside a
        	  // double-quoted onChange attribute.
        	  curField.getfieldinfo().setHttpFormInsert(stmHttpFormInsert.replace("<<ROWNUM>>", ""+rowNum) +" onChange=\"document.getElementById('" + commandPrefix + "chgrow_" + rowNum+"').value='true';"+viewEditFieldHTTPFormInsertExit(curField)+ 
        			stmHttpOnChangeFormInsert.replace("<<ROWNUM>>", ""+rowNum).replace("\"", "'")+"\"");
              String value1 = null;
              String value2 = null;
              String errorIndicator = "";
              // When formOk is true, controls show the entity's current values. Otherwise they
              // redisplay the submitted value for this row and mark invalid ones in red.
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
              // The per-row insert is cleared after the control is built, so the next row or other
              // uses of the field do not inherit it.
              curField.getfieldinfo().setHttpFormInsert(null);
              break;
        	}
          }    			
		}
        if (cellText.trim().equals(""))cellText="&nbsp;";
        else if (viewDataBreakAfter != 0 && cellText.length() > viewDataBreakAfter)
        {
        	String accumulated = "";
        	String[] splitStrings = getSplitStrings(cellText);
        	// Keep splitting while the remainder is still longer than the limit. If a remainder
        	// has no space within the limit, getSplitStrings returns an empty second part, which
        	// ends the loop.
        	while (splitStrings[1].length() > viewDataBreakAfter)
        	{
        	  accumulated+=splitStrings[0]+"<br>";
        	  splitStrings = getSplitStrings(splitStrings[1]);
        	}
        	// At this point, the remainder of the string is either length = 0 or less than the breakaft.
        	accumulated+=splitStrings[0];
        	// Only add a break when text remains, so the cell does not end with a trailing <br>.
        	if (splitStrings[1].length() != 0) accumulated+="<br>"+splitStrings[1];
        	cellText=accumulated;
        }
        if (curField==viewEditLinkField)
        {
          // The link cell's formatted text is kept after any line breaks have been added.
          lastLinkFormatted=cellText;
          // With editOk false, the link field is shown as plain text.
          if (editOk)
          {
            String HREF = "command=" + commandPrefix + ".edit&key=" + primaryKey + makeTrax(); 
            if (!editInPopup) html.addElement ("<a href=" + createHREF(HREF,false) + ">" + cellText + "</a>");
            else html.addElement("<a href=\"#\" onClick=\"window.open('" + session.getURL()+"?"+HREF+"','editwin',"+editPopupParameters+");\">" + cellText + "</a>");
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
		  if (curField.getfieldinfo().getfieldtype()==1) html.addElement("</div>");
		}
        html.addElement("</td>");
        
      } 		
	}
	
	protected String[] getSplitStrings(String str)
	{
      String[] arr = new String[2];
      
      int offset = 0;
      // Advance past each space found at or before the break position
      int index;
      // Step past every space whose index is at or below viewDataBreakAfter, so offset ends just
      // after the last space that fits. For example, "ab cd ef" with a limit of 4 has a space at
      // 2, so offset becomes 3. The next space is at 5, past the limit, so the loop stops.
      while (( index = str.indexOf(" ",offset)) <= viewDataBreakAfter && (index = str.indexOf(" ",offset)) != -1)
      {
        offset = index + 1;
      }
      // When no space fits within the limit, the whole string goes in arr[0] and arr[1] is empty,
      // so a single long word is never cut. Otherwise arr[0] drops the space at offset-1. With the
      // example above this gives "ab" and "cd ef".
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
	  String[] cmds = outputPageCommands_inner();
	  for (int cmd = 0; cmd < cmds.length; cmd++)
	  {
		  html.addElement ("<td>" + cmds[cmd] + "</td>");
	  }
	}
	


}
