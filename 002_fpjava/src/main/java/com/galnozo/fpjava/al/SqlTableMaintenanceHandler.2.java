package com.galnozo.fpjava.al;

import java.util.HashSet;

public class SqlTableMaintenanceHandler extends ALServletHandlerObj {

   protected Entity viewEntity; // main entity object export/views are based on.
   protected String commandPrefix;

   protected fieldlist searchFields; // search fields in view.
   
   protected String viewHeaderCommands[][]; // links in the header of the view table.
   protected boolean viewHeaderCommandsActive[]; // whether each header command is active.
   protected String maintCommands[][]; // links in column 'maintCommands' of view table.
   protected boolean maintCommandsPopupConfirmDialog[];
   protected String persistentMaintCmds[][];
   protected boolean persistentMaintCommandsPopupConfirmDialog[];
   protected String commands[]; // commands used.
   protected String addCommand;

   protected String viewBorder = "0";
   protected String viewCellSpacing = "1";
   protected String viewCellPadding = "2";
   protected String sortAnchorClass = "";
   protected String dataTableClass = "";
   protected String headerRowClass = "";
   protected boolean deleteOk = false;
   protected boolean neverAllowDelete = true;

   protected boolean splitPageLinks = false;
   protected int splitPageLinksNumber = 5;

   protected boolean entitySelectable = false;

   protected boolean useLinks = false;

   protected String helpLinkText = "Help";
   protected String viewHelpURL = null;
   protected String addHelpURL = null;
   protected String modHelpURL = null;
   protected String helpWindowParameters =
      "width=750,height=600,screenX=100,screenY=100,toolbar=1,location=0,directories=0,status=1,menubar=0,scrollbars=1,resizable=1";

   protected String whereFieldNames[];
   protected String whereFieldValues[];
   protected String whereFieldOperators[];
   protected String staticWhereFieldNames[];
   protected String staticWhereFieldValues[];
   protected String staticWhereFieldOperators[];
   protected String currentFilterFieldNames[];
   protected String currentFilterFieldVals[];
   protected String currentFilterOperators[];

   /**
    * Removes one field from the current filters by exact, case-sensitive name, then from the where
    * list. Null input, no filters or an unknown field leave everything unchanged.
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
      // Shrinks all three filter arrays by one and copies around the removed slot. The operator
      // array is sized from the values array, so names, values and operators must always have the
      // same length.
      String nfn[] = new String[currentFilterFieldNames.length - 1];
      String nfv[] = new String[currentFilterFieldVals.length - 1];
      String nfo[] = new String[currentFilterFieldVals.length - 1];
      int offset = 0;
      for (int j = 0; j < currentFilterFieldNames.length; j++) {
         if (j == fieldIdx) {
            // Once the removed index is passed, every later element shifts down by exactly one, so
            // the offset is set rather than accumulated. Example: removing index 1 of four gives
            // 0->0, 2->1, 3->2.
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
      // The filter was also appended to the where list, so it is dropped there too or it would
      // stay in the query.
      removeWhereField(field);
      return;
   }

   /**
    * Removes the first where entry whose name matches exactly, keeping the three parallel where
    * arrays aligned.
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
      // Assumes whereFieldOperators is non-null whenever whereFieldNames is. appendToWhere can
      // leave operators null, and then this line throws.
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
    * Adds a filter only if its value is non-null and its name is not already present. An existing
    * entry is never replaced, so changing a value means removing it first.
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
         // Sized from the values array. The names, values and operators arrays must stay the same
         // length.
         String nfo[] = new String[currentFilterFieldVals.length + 1];
         for (int j = 0; j < currentFilterFieldNames.length; j++) {
            nfn[j] = currentFilterFieldNames[j];
            nfv[j] = currentFilterFieldVals[j];
            nfo[j] = currentFilterOperators[j];
         }
         currentFilterFieldNames = nfn;
         currentFilterFieldVals = nfv;
         currentFilterOperators = nfo;
         currentFilterFieldNames[currentFilterFieldNames.length-1] = field;
         currentFilterFieldVals[currentFilterFieldNames.length-1] = value;
         currentFilterOperators[currentFilterFieldNames.length-1] = operator;
      }
   }

   /**
    * Making entities selectable also turns on the view form. Turning it off leaves the form
    * setting as it was.
    */
   public void setEntitySelectable(boolean val) {
      if (val) setViewForm(val);
      entitySelectable = val;
   }

   public boolean getEntitySelectable() {
      return entitySelectable;
   }

   /**
    * deleteOk and neverAllowDelete are kept as opposites.
    */
   public void setDeleteAvailable(boolean val) {
      deleteOk = val;
      neverAllowDelete = ! val;
   }

   public boolean getDeleteAvailable() {
      return deleteOk;
   }

   // use <a href= ...> vs buttons in toolbar.
   public void useLinks() {
      useLinks = true;
   }

   /**
    * Loaded lazily from the view entity on first use and cached, so later changes on the entity
    * are not seen.
    */
   public fieldlist getSearchFields() {
      if (searchFields != null) return searchFields;
      searchFields = viewEntity.getSearchFields();
      return searchFields;
   }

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

   /**
    * Registers a command name once, compared case-insensitively. Assumes commands is already
    * non-null.
    */
   protected void addCommand(String cmd) {
      for (int i = 0; i < commands.length; i++) {
         if (commands[i].equalsIgnoreCase(cmd)) return; // already have it.
      }
      String ncommands[] = new String[commands.length+1];
      for (int i = 0; i < commands.length; i++) ncommands[i] = commands[i];
      ncommands[commands.length] = cmd;
      commands = ncommands;
   }

   protected void addViewHeaderCommand(String command, String linktext) {
      addViewHeaderCommand(command, linktext, null, true);
   }
   protected void addViewHeaderLink(String link, String dispText) {
      addViewHeaderCommand(link, dispText, null, false);
   }

   public void setStaticWhere(String swn[], String swv[]) {
      setStaticWhere(swn, swv, null);
   }

   /**
    * The static wheres are reapplied with the current filters, and the static values are appended
    * last. A static entry with the same name as a filter therefore overwrites the filter's value.
    */
   public void setStaticWhere(String swn[], String swv[], String swo[]) {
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
      // The port is appended directly after the host address with no separator added here, so any
      // ":" must already be part of what getPort returns.
      return ("http://" + session.getHostAddress() + session.getPort() + "/" + page);
   }

   public void setHelpWindowParameters(String s) {
      helpWindowParameters = s;
   }

   /**
    * Applies the filters after updateCurrentFilters. It does nothing when no filter exists.
    */
   protected void applyFilters() {
      updateCurrentFilters();
      if (currentFilterFieldNames == null) return;
      appendToWhere(currentFilterFieldNames, currentFilterFieldVals, currentFilterOperators);
   }

   /**
    * Filters go in first so that static wheres merged afterwards take precedence over them.
    */
   protected void applyStaticWheres() {
      applyFilters();
      if (staticWhereFieldValues == null) return;
      appendToWhere(staticWhereFieldNames, staticWhereFieldValues, staticWhereFieldOperators);
   }

   protected void clearWheres() {
      whereFieldNames = null;
      whereFieldValues = null;
      whereFieldOperators = null;
   }

   /**
    * Merges fields into the where list. A name already present has its value (and operator)
    * overwritten in place, and new names are appended in input order. Entries whose value ends up
    * null are then dropped, so passing a null value is how a where entry is cleared.
    */
   protected void appendToWhere(String wfields[], String wvals[], String operators[]) {
      // Each existing slot may be claimed only once per call. Two incoming entries with the same
      // name therefore update the first matching slot and then append a second entry, instead of
      // the second overwriting the first.
      HashSet<String> updatedIndexes = new HashSet<>();
      dlh.writeLog(-1, dlt, "Appending to Wheres");
      for (int i = 0; i < wfields.length; i++) {
         dlh.writeLog(-1, dlt, "Adding[" + wfields[i] + "][" + wvals[i] + "]");
      }

      if (whereFieldNames != null) {
         int additional = 0;
         boolean addons[] = new boolean[wfields.length];
         // When operators arrive for the first time, the existing entries default to "eq" so the
         // operator array can be indexed alongside the names.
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
            // No match was found or claimed, so this input is marked for appending after the loop.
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
                  // whereFieldValues still refers to the old array here, so its length is the
                  // first free slot in the grown arrays. Example: 3 existing plus 2 additions go
                  // to slots 3 and 4.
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
         // With no existing where list, the caller's arrays are adopted directly rather than
         // copied. Later in-place updates to whereFieldValues therefore change the caller's arrays
         // too.
         whereFieldNames = wfields;
         whereFieldValues = wvals;
         whereFieldOperators = operators;
      }

      // Check for nulls in where fields. Remove them from the list.
      int nulls = 0;
      for (int i = 0; i < whereFieldNames.length; i++) {
         if (whereFieldValues[i] == null) nulls++;
      }

      if (nulls > 0) {
         // make new arrays with just the non-null values.
         String nwn[] = new String[whereFieldNames.length - nulls];
         String nwv[] = new String[whereFieldValues.length - nulls];
         String nwo[] = whereFieldOperators != null ? new String[nwn.length] : null;
         int i = 0;
         int j = 0;
         // j walks the old arrays while i fills the compacted ones. The loop stops once all
         // non-null entries are placed, so trailing nulls are never visited.
         while (i < nwn.length) {
            if (whereFieldValues[j] != null) {
               nwn[i] = whereFieldNames[j];
               nwv[i] = whereFieldValues[j];
               // The bounds check covers an operator array shorter than the names array.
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
    * Each row holds {target, link text, extra parameters}. Commands get the commandPrefix plus "."
    * and are also registered in commands, while plain links get a "#" prefix and are not
    * registered. Duplicates are not checked, and a new entry always starts active.
    */
   protected void addViewHeaderCommand(String command, String linktext, String addl, boolean isCommand) {
      if (viewHeaderCommands != null) {
         // Existing rows are reused by reference; only the outer array grows.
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
      if (viewHeaderCommands == null) {
         return false; // no commands to update...
      }

      for (int i = 0; i < viewHeaderCommands.length; i++) {
         // Accepts either the full target or the unprefixed command name, compared
         // case-insensitively. Only the first match is changed.
         if (command.equalsIgnoreCase(viewHeaderCommands[i][0]) ||
             (commandPrefix+"."+command).equalsIgnoreCase(viewHeaderCommands[i][0])) {
            viewHeaderCommands[i][1] = newLinkText;
            return true;
         }
      }
      return false;
   }

   /**
    * Only prefixed commands can be found here, so "#" links added through addViewHeaderLink can
    * never be toggled.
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
    * Adds one row link per command name. A repeat of the same target (case-insensitive) is ignored
    * so that a form never shows it twice. The confirm-dialog flag is kept in a parallel array at
    * the same index.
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

         // The confirm flags must grow together with maintCommands so that the indexes keep
         // matching.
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
      // Unlike header links, "#" maintenance links are also added to the commands list.
      addCommand(maintCommands[maintCommands.length-1][0]);
   }

   protected void addPersistentMaintCommand(String command, String linktext, boolean isCommand) {
      addPersistentMaintCommand(command, linktext, isCommand, false);
   }

   /**
    * Same as addMaintCommand except that duplicates are not filtered, so repeated calls add
    * repeated rows.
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

}
