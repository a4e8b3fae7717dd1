/*
 * Generates SQL for a "clone_" copy of one named table, or of every table whose name does not
 * begin with "sys", plus INSERT, UPDATE and DELETE triggers that copy rows into that copy, and
 * writes one .sql file per table. The constructor runs the whole job: setParm reads name=value
 * arguments, a session opens the JDBC connection, and database metadata supplies the tables and
 * their columns. For each table, column metadata is loaded into parallel arrays that setAutoCode,
 * addTrigger, instanceType and sqlColumnType read by column index. setAutoCode fills the auto_code
 * map from marker key to SQL text. writeNewFile or createFile then emits that text through the
 * shared writer, and log sends progress to the log file or to standard output.
 */
package com.galnozo.fpjava.util;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.ConnectionFlavor;
import com.galnozo.fpjava.al.field;
import com.galnozo.fpjava.al.fstring;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class SQLTriggerGenerator {

  /**
   * Option values set by setParm; empty means the argument was not given.
   */
  private String jdbccfg      = "";
  private String jdbcprefix   = "";
  private String table        = "";
  private String textfile     = "";
  private String filepath     = "";
  private String logfile      = "";
  
  private String clone_prefix = "clone_";
  
  private boolean log = false;
  
  private Connection conn;
  private DatabaseMetaData meta_data;
  private ResultSet columns;
  
  /**
   * Column count and per-column arrays for the table being processed, rebuilt for each table and
   * indexed by column order from getColumns.
   */
  private int numberOfColumns;
  private String[] column_names;

  private String[] type_names;
  private int[] column_types;
  private int[] column_sizes;
  private int[] decimal_digits;
  private int[] positions;
  
  private Hashtable auto_code;
  
  /**
   * Output for the current .sql file, opened by the constructor or by createFile and closed once
   * the file has been written.
   */
  private BufferedWriter writer;
  private BufferedWriter logWriter;

  private Vector table_names;
  private Vector text_file_names;
  private int connectionFlavor = -1;

  public static void main(String[] args) {
   
    if(args.length < 1){
      System.out.println(
          "Usage: java SQLTriggerGenerator \n" +
          "  jdbccfg=<jdbc cfg file> \n" +
          "  jdbcprefix=<jdbc cfg file prefix> \n" +
          "  table=<table name, -all> \n" +
          "  textfile=<name of text file> \n" +
          "  filepath=<text file path> \n" +
          "  logfile=<name and path of log file> \n" +
          "\n"
          );

    } else {
      try{
        new SQLTriggerGenerator(args);
      }catch(Exception e){
        System.out.println("Exception: "+e.getMessage());
        e.printStackTrace();
      }
    }
    
    // Exits with status 0 in every case, including after a printed exception.
    System.exit(0);
  }
  
  public SQLTriggerGenerator(String[] args) throws Exception{
    // Runs before the log flag is set, so any message setParm logs goes to standard output even
    // when a logfile argument is present.
    setParm(args);
    if(!logfile.equals("")){
      log = true;
    }
    
    // Ensures plain concatenation forms a path: "out" becomes "out\", and an empty filepath
    // becomes a lone backslash.
    if(!filepath.endsWith("\\") && !filepath.endsWith("/")){
      filepath+="\\";
    }

    log("SQLTriggerGenerator\n");
    log(" jdbc file="+jdbccfg+"\n");
    log(" jdbc prefix="+jdbcprefix+"\n");
    log(" table="+table+"\n");
    log(" filepath="+filepath+"\n");
    log(" filename="+textfile+"\n");
    log(" log="+log+"\n");
    log(" logfile="+logfile+"\n");
    log(" ");

    ALsession sess=new ALsession("SQLTriggerGeneratorSession",null);
    sess.setJDBCcfg(jdbccfg);
    conn=sess.getDBconnection(jdbcprefix);
    
    meta_data=conn.getMetaData();

    // If detection fails, the stack trace is printed and connectionFlavor stays -1, so the
    // identity-column branch in instanceType is not taken.
    try {
      if (connectionFlavor == -1)
        connectionFlavor = ConnectionFlavor.getFlavor(conn);
    } catch (Exception e) {
      e.printStackTrace(System.out);
    }

    table_names = new Vector();
    text_file_names = new Vector();
    if (table.equalsIgnoreCase("-all")) {
      String[] typesToShow = { "TABLE" };
      ResultSet tables = meta_data.getTables(null, null, "%", typesToShow);
      field tmpFileName = new fstring(50);
      while (tables.next()) {
        // The "sys" prefix test ignores case, so "SysLog" is skipped as well.
        if (!tables.getString("TABLE_NAME").toLowerCase().startsWith("sys")) {
          table_names.addElement(tables.getString("TABLE_NAME"));
          // In -all mode, the file name comes from the table name through formatDescription, so
          // "order_item" yields "Order Item" before it passes through the fstring.
          tmpFileName.load(formatDescription(tables.getString("TABLE_NAME")));
          text_file_names.addElement(tmpFileName.squeeze());
        }
      }
    } else { // we are NOT doing -all so we add the one parm we find
      table_names.addElement(table);
      text_file_names.addElement(this.textfile);
    }

    for (int numTables = 0; numTables < table_names.size(); numTables++) {
      String table_name = (String) table_names.elementAt(numTables);
      String text_filename = (String) text_file_names.elementAt(numTables);
      log("table [" + table_name + "]", "");

      // A fresh map for each table keeps one table's generated text, including any key-settings
      // lines, from leaking into the next file.
      auto_code = new Hashtable();

      // The table name is passed as a JDBC name pattern, in which "_" and "%" act as wildcards.
      columns = meta_data.getColumns(null, null, table_name, "%");

      int columnCount = 0;
      Vector name = new Vector();
      Vector type = new Vector();
      Vector typeN = new Vector();
      Vector size = new Vector();
      Vector decm = new Vector();
      Vector pos = new Vector();
      while (columns.next()) {
        name.addElement(columns.getString("COLUMN_NAME"));
        type.addElement(new Integer(columns.getInt("DATA_TYPE")));
        typeN.addElement(columns.getString("TYPE_NAME"));
        size.addElement(columns.getString("COLUMN_SIZE"));
        decm.addElement(columns.getString("DECIMAL_DIGITS"));
        pos.addElement(columns.getString("ORDINAL_POSITION"));
        columnCount++;
      }

      numberOfColumns = columnCount;
      column_names = new String[numberOfColumns];

      type_names = new String[numberOfColumns];
      column_types = new int[numberOfColumns];
      column_sizes = new int[numberOfColumns];
      decimal_digits = new int[numberOfColumns];

      positions = new int[numberOfColumns];
      
      for(int col=0;col<numberOfColumns;col++){
        column_names[col] = (String)name.elementAt(col); 
        
        type_names[col] = (String)typeN.elementAt(col); 
        column_types[col] = ((Integer)type.elementAt(col)).intValue(); 

        // DatabaseMetaData may report no COLUMN_SIZE or DECIMAL_DIGITS for some types; null is
        // stored as 0.
        if((String)size.elementAt(col) != null){
          column_sizes[col] = Integer.parseInt((String)size.elementAt(col)); 
        } else {
          column_sizes[col] = 0;
        }

        if((String)decm.elementAt(col) != null){
          decimal_digits[col] = Integer.parseInt((String)decm.elementAt(col)); 
        } else {
          decimal_digits[col] = 0;
        }
        
        positions[col] = Integer.parseInt((String)pos.elementAt(col)); 
      }
      
      setAutoCode(table_name); 
      
      // fileExists adds the ".sql" suffix itself, so it checks the same file that will be written.
      boolean exists = fileExists(filepath+text_filename);
    
      // A new file gets the drop, table and trigger sections; an existing file is rewritten in
      // place with its AUTO sections refreshed.
      if(!exists){
        writer = new BufferedWriter( 
              new OutputStreamWriter( 
                     new FileOutputStream(filepath+text_filename+".sql")));
  
        writeNewFile();
      } else {
        createFile(filepath+text_filename);
      }
      
      // createFile closes its own writer; closing a BufferedWriter that is already closed has no
      // effect.
      writer.close();
      log("Created: "+filepath+text_filename+".sql");
      log(" ");
      
      System.out.println("Created: "+filepath+text_filename+".sql");
    }  // end for of loop

    sess.releaseDBconnection(conn);
    if(logWriter != null){
      logWriter.flush();
      logWriter.close();
    }
  }
  
  /**
   * Splits each argument on "=" into a key and a value, matching keys without regard to case.
   * Unknown keys are ignored, and an argument with no "=" sets a matching key to an empty value.
   */
  protected void setParm(String[] args) throws Exception{
    String token = "";
    String value = "";

    for(int argIndex=0; argIndex<args.length; argIndex++){
      StringTokenizer arg = new StringTokenizer(args[argIndex],"=");
      if(arg.hasMoreTokens()){
        token = "";
        value = "";
        token = arg.nextToken().trim();
        if(arg.hasMoreTokens()) value = arg.nextToken().trim();
        if(token.equalsIgnoreCase("jdbccfg")) jdbccfg = value;
        if(token.equalsIgnoreCase("jdbcprefix")) jdbcprefix = value;
        if(token.equalsIgnoreCase("table")) table = value;
        if(token.equalsIgnoreCase("textfile")) textfile = value;
        if(token.equalsIgnoreCase("filepath")) filepath = value;
        if(token.equalsIgnoreCase("logfile")) logfile = value;
      }
      // Only reached when a third "=" piece exists, for example "table=a=b", which keeps "a" and
      // logs the rest as unknown.
      if(arg.hasMoreTokens())
        log("Unknown parameter: "+token + " value: " + value);

    }
  }
  
  /**
   * Reads the whole existing .sql file into memory, checks every AUTO marker against auto_code,
   * and then rewrites the same file. Text under AUTO markers is regenerated, text under CUSTOM
   * markers and any other line is copied unchanged.
   */
  private void createFile(String existingPath) 
        throws FileNotFoundException, IOException{

    String currentLine;
    String nextLine;
    String[] str_array;
    boolean keySettings = false;
    
    log("Writing over an existing file.");
    FileInputStream fis = new FileInputStream(existingPath+".sql");
    BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
    Vector vec = new Vector();
    
    while( (currentLine = reader.readLine()) !=null){
      // The test is made on the upper-cased line, so the marker may appear anywhere in the line
      // and in any case.
      if(currentLine.toUpperCase().indexOf("AUTO-SET-OPTIONS-KEY-SETTINGS") > -1){
        keySettings = true;
      }
      
      // Each AUTO-END-SET-OPTIONS line met before any key-settings marker gets such a marker
      // inserted ahead of it. auto_code holds that key only when instanceType stored identity
      // lines; otherwise the check below stops the run.
      if (keySettings == false 
          && currentLine.toUpperCase().indexOf("AUTO-END-SET-OPTIONS") > -1) {
        vec.addElement("//****//AUTO-SET-OPTIONS-KEY-SETTINGS");
      }
      
      vec.addElement(currentLine);
    }
    reader.close();

    str_array = new String[vec.size()];

    for (int i1 = 0; i1 < vec.size(); i1++)
      str_array[i1] = (String) vec.elementAt(i1);

    for (int i1 = 0; i1 < str_array.length; i1++) {
      String trimmed = str_array[i1].trim();
      if (trimmed.startsWith("//****//AUTO") && auto_code.get(trimmed.substring(8)) == null) {
        System.out.println("BAD AUTO CODE KEY: [" + trimmed.substring(8) + "]");
        // Exit happens before the output stream is opened, so the existing file is not truncated;
        // files for earlier tables are already written, and later tables are not processed.
        System.exit(0);
      }
    }
    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
        existingPath + ".sql")));

    for (int array_counter = 0; array_counter < str_array.length; array_counter++) {
      currentLine = str_array[array_counter];

      log("Read [" + currentLine + "]");

      if (currentLine.trim().startsWith("//****//AUTO")) {
        String autoKey = currentLine.trim().substring(8);
        String autoCodeString = (String) auto_code.get(autoKey);

        // A marker with no generated text for this table stops the whole run; keys are checked
        // before the file is opened, so this .sql is left as it was.
        if (autoCodeString == null) {
          System.out.println("BAD AUTO CODE KEY: [" + autoKey + "]");
          System.exit(0);
        }

        writer.write("//****//" + autoKey);
        writer.write("\n");
        writer.write(autoCodeString);
        writer.write("\n");
        // Skips the old generated lines after an AUTO marker until the next marker line; those
        // lines are replaced, not copied.
        array_counter++;
        // An AUTO marker on the last line gets its new text and ends the file.
        if (array_counter >= str_array.length) {
          writer.close();
          break;
        }
        nextLine = str_array[array_counter];
        log("Next [" + nextLine + "]");
        while (!nextLine.trim().startsWith("//****//")) {
          array_counter++;
          if (array_counter >= str_array.length) {
            break;
          }
          nextLine = str_array[array_counter];
        }
        // The old generated section ran to the end of the file, so nothing more is copied.
        if (array_counter >= str_array.length) {
          break;
        }
        // Steps back one line so that the for loop's increment lands on the marker that ended the
        // skipped section.
        array_counter--;
      } else if (currentLine.trim().startsWith("//****//CUSTOM")) {
        writer.write(currentLine + "\n");
        array_counter++;
        if (array_counter >= str_array.length) {
          writer.close();
          break;
        }
        nextLine = str_array[array_counter];
        while (!nextLine.trim().startsWith("//****//")) {
          writer.write(nextLine + "\n");
          array_counter++;
          if (array_counter >= str_array.length) {
            writer.close();
            break;
          }
          nextLine = str_array[array_counter];
        }
        array_counter--;
      } else {
        writer.write(currentLine + "\n");
      }
    }
    writer.close();

  }
  
  
  /**
   * Builds a new file from the five AUTO sections in fixed order: drop, table, then the INSERT,
   * UPDATE and DELETE triggers. Each stored text ends with a newline, so every marker starts its
   * own line. No key-settings or CUSTOM section is written here; the constructor closes the writer
   * afterwards.
   */
  private void writeNewFile() throws IOException{
    log("Writing new file.");
    String AUTOBODY = "";
    
    AUTOBODY += "//****//AUTO-DROP\n";
    AUTOBODY += (String)auto_code.get("AUTO-DROP");
    
    AUTOBODY += "//****//AUTO-TABLE\n";
    AUTOBODY += (String)auto_code.get("AUTO-TABLE");
    
    String[] triggerTypes = { "INSERT", "UPDATE", "DELETE" };
    for (int t = 0; t < triggerTypes.length; t++) {
      AUTOBODY += "//****//AUTO-TRIGGER-" + triggerTypes[t] + "\n";
      AUTOBODY += (String)auto_code.get("AUTO-TRIGGER-" + triggerTypes[t]);
    }
    
    
    writer.write(AUTOBODY);
  }
  
  private boolean fileExists(String path){
    
    File file = new File(path+".sql");
    return file.isFile();
  }
  
  /**
   * Any type other than INSERT, UPDATE or DELETE is ignored without storing text. For table
   * "orders", INSERT gives trigger "tg_ins_clone_orders" on "orders", which inserts every column
   * into "clone_orders" from the inserted rows aliased "ins", ending with "GO".
   */
  protected void addTrigger(String type, String tableName) {
    if (! (type.equals("INSERT") || type.equals("UPDATE")
        || type.equals("DELETE"))) {
      return;
    }
    
    String trigger_line = "";
    String tg_prefix = type.equals("INSERT") ? "tg_ins_" : type.equals("UPDATE") ? "tg_upd_" : "tg_del_";
    trigger_line += "CREATE TRIGGER " + tg_prefix + clone_prefix + tableName + "\n";
    trigger_line += "ON " + tableName + "\n";
    trigger_line += "FOR " + type + " AS" + "\n";
    trigger_line += "INSERT INTO " + clone_prefix + tableName + "(" + "\n";
    
    // Column lines get a trailing comma except the last, so the list stays valid for one or many
    // columns.
    for(int col=0;col<numberOfColumns;col++){
      trigger_line += "\t" + column_names[col]+(col < numberOfColumns - 1 ? "," : "")+"\n";
    }
    
    trigger_line += ") \n";
    trigger_line += "\t";
    trigger_line += "SELECT \n";

    for(int col=0;col<numberOfColumns;col++){
      trigger_line += "\tins." + column_names[col]+(col < numberOfColumns - 1 ? "," : "")+"\n";
    }        
    
    trigger_line += "FROM inserted AS ins \n";
    
    trigger_line += "GO \n";
    
    auto_code.put("AUTO-TRIGGER-"+type, trigger_line);
    
  }
  
  /**
   * Stores the drop, table and trigger texts for the current table; the column arrays must already
   * be filled. For "orders" with columns id int and name varchar size 20, the table text is
   * "CREATE TABLE clone_orders(\tid int,\n\tname varchar(20)\n)\nGO \n".
   */
  private void setAutoCode(String tableName){
    String drop_line = "";
    
    drop_line += "DROP TRIGGER tg_ins_" + clone_prefix + tableName + "\n";
    drop_line += "DROP TRIGGER tg_upd_" + clone_prefix + tableName + "\n";
    drop_line += "DROP TRIGGER tg_del_" + clone_prefix + tableName;
    drop_line += "\n";
    drop_line += "DROP TABLE " + clone_prefix + tableName;
    drop_line += "\n";    
    drop_line += "GO \n";
    
    auto_code.put("AUTO-DROP", drop_line);

    String table_line = "";
    table_line += "CREATE TABLE " + clone_prefix + tableName + "(";

    // Each column adds one SQL column line; instanceType is still called because it may extend the
    // key-settings section.
    for(int col=0;col<numberOfColumns;col++){
      this.instanceType(col);
      table_line += "\t" + column_names[col] + " " + sqlColumnType(col)
          + (col < numberOfColumns - 1 ? "," : "") + "\n";
    }
    
    table_line += ")\n";
    table_line += "GO \n";
    auto_code.put("AUTO-TABLE", table_line);

    addTrigger("INSERT",tableName);
    addTrigger("UPDATE",tableName);
    addTrigger("DELETE",tableName);
    
      
      
  }  
    
  /**
   * Returns a declaration line such as "\tqty = new fnumber(10,0,\"qty\",\"Qty\");\n", chosen from
   * the JDBC type code and type name. The "TEXT" type-name test comes before the code tests, so it
   * wins over any type code.
   */
  public String instanceType(int i){
    
    String s="\t"+column_names[i]+" = new ";
    
    int type = column_types[i]; 
    String typeName = type_names[i]; 
    int size = column_sizes[i]; 
    int digits = decimal_digits[i];
    
    log("Define ["+column_names[i]+"] \t\t\t type["+type+"] \t\t tname["+typeName+"] \t\t size["+size+"] \t\t digits["+digits+"]");

    // identity columns on connection flavor 3 are made read-only and display-only
    if(this.connectionFlavor == ConnectionFlavor.MSSQL 
      && typeName.toLowerCase().indexOf(" identity") > -1){
      // Identity lines build up under one key, so two identity columns give four lines in the
      // key-settings section.
      String identies = (String)auto_code.get("AUTO-SET-OPTIONS-KEY-SETTINGS");
      if(identies == null) identies = "";
      identies += "\t "+column_names[i]+".getfieldinfo().setSqlReadOnly(true);\n";
      identies += "\t "+column_names[i]+".getfieldinfo().setdisplayonly(true);\n";
      auto_code.put("AUTO-SET-OPTIONS-KEY-SETTINGS",identies);
    }
    
    if (typeName.equalsIgnoreCase("TEXT")) {
      s += "vstring(\""+column_names[i]+"\",\""+formatDescription(column_names[i])+"\")";
    } else if (type == Types.LONGVARCHAR) {
      s += "vstring(\""+column_names[i]+"\",\""+formatDescription(column_names[i])+"\")";
    } else if (type == Types.BIT) {
      s += "fnumber(1,0,\""+column_names[i]+"\","+"\""+formatDescription(column_names[i])+"\")";
    } else if (type == Types.INTEGER) {
      s += "fnumber(10,0,\""+column_names[i]+"\","+"\""+formatDescription(column_names[i])+"\")";
    } else if (type == Types.TINYINT) {
      s += "fnumber(3,0,\""+column_names[i]+"\","+"\""+formatDescription(column_names[i])+"\")";
    } else if (type == Types.SMALLINT) {
      s += "fnumber(5,0,\""+column_names[i]+"\","+"\""+formatDescription(column_names[i])+"\")";
    } else if (type == Types.BIGINT) {
      s += "fnumber(18,0,\""+column_names[i]+"\","+"\""+formatDescription(column_names[i])+"\")";
    } else if (type == Types.DECIMAL) {
      // DECIMAL always maps to 20 digits with 10 decimals, whatever the metadata reports, while
      // FLOAT takes its decimals from DECIMAL_DIGITS.
      s += "fnumber(20,10,\""+column_names[i]+"\","+"\""+formatDescription(column_names[i])+"\")";
    } else if (type == Types.FLOAT) {
      s += "fnumber(12,"+decimal_digits[i]+",\""+column_names[i]+"\"," + "\""+formatDescription(column_names[i])+"\")";
    } else if (type == Types.TIMESTAMP) {
      s += "fstring(22,  \""+column_names[i]+"\",\""+formatDescription(column_names[i])+"\")";
    } else if (type == Types.DATE) {
      s += "fdate(fpdateformat.FORMAT_MDYY,\""+column_names[i]+"\",\""+formatDescription(column_names[i])+"\")";
    } else if (type == Types.TIME) {
      s += "time(\""+column_names[i]+"\",\""+formatDescription(column_names[i])+"\")";
    } else {
      // Any type not matched above falls back to fstring, using the reported column size, which is
      // 0 when the metadata gave none.
      s += "fstring("+column_sizes[i]+",\""+ column_names[i]+"\",\""+formatDescription(column_names[i])+"\")";
    } 
    
    s += ";\n";
    
    return s;
  }
  
  /**
   * Turns the reported type name into SQL column syntax. A " identity" suffix is cut off, so "int
   * identity" gives "int". Character and binary types get a length, such as "varchar(20)", and
   * decimal or numeric get precision and scale, so size 10 with 2 digits gives "decimal(10,2)".
   * The original case of the type name is kept.
   */
  private String sqlColumnType(int i) {
    String typeName = type_names[i];
    int idx = typeName.toLowerCase().indexOf(" identity");
    if (idx > -1) typeName = typeName.substring(0, idx);
    String lower = typeName.toLowerCase();
    if (lower.equals("char") || lower.equals("varchar") || lower.equals("nchar")
        || lower.equals("nvarchar") || lower.equals("binary") || lower.equals("varbinary")) {
      return typeName + "(" + column_sizes[i] + ")";
    }
    if (lower.equals("decimal") || lower.equals("numeric")) {
      return typeName + "(" + column_sizes[i] + "," + decimal_digits[i] + ")";
    }
    return typeName;
  }

  /**
   * Splits on "_" and capitalizes the first letter of each part, so "order_item_id" becomes "Order
   * Item Id". StringTokenizer skips empty tokens, so repeated or edge underscores add no extra
   * spaces, and an empty name gives "".
   */
  private String formatDescription(String colName){
    
    StringTokenizer tokens = new StringTokenizer(colName,"_");
    String desc = "";
    while(tokens.hasMoreTokens()){
      String part = tokens.nextToken();
      String firstChar = part.substring(0,1);
      String rest = part.substring(1,part.length());
      part = firstChar.toUpperCase() + rest;
      if(desc.length() != 0) desc += " ";
      desc += part;
      
    }
    return desc;
  }
  
  private void log(String msg){
    log(msg, "  ");
  }

  /**
   * The log file is opened on first use and truncated at that point. Any failure to open or write
   * it ends the program silently with status 0. Without a log file the indent is dropped, and
   * println with the added "\n" leaves a blank line after each message.
   */
  private void log(String msg, String indent){
    try {
      if(log && logWriter == null)
        logWriter = new BufferedWriter( 
            new OutputStreamWriter( 
                new FileOutputStream(logfile)));
       
      if(log){
        logWriter.write(indent+msg);
        logWriter.newLine();
      } else {
        System.out.println(msg + "\n");
      }
    } catch (FileNotFoundException e) {
      System.exit(0);
    } catch (IOException e) {
      System.exit(0);
    }
  }
}
