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

/**
 * This application will generate Entity classes from the database schema. If an
 * entity file already exists, its generated (AUTO) sections are regenerated and
 * its CUSTOM sections are kept as they are.
 */

public class NewEntityGenerator {
	/**
	 * Settings taken from the command line by setParm; each stays an empty string when its key is
	 * not given.
	 */
	private String packagename = "";
	private String extendsclass = "";
	private String jdbccfg = "";
	private String jdbcprefix = "";
	private String table = "";
	private String javafile = "";
	private String filepath = "";
	private String logfile = "";
	private String primaryfields = "";
	/**
	 * log is set when a logfile is given, so that log() writes to that file instead of the
	 * console; primarys is set when primaryfields is given.
	 */
	private boolean log = false;
	private boolean primarys = false;

	private Connection conn;
	private DatabaseMetaData meta_data;
	/**
	 * Per-table state: the result sets for the current table, and parallel arrays holding one
	 * entry per column in the order getColumns returned them.
	 */
	private ResultSet columns;
	private ResultSet primaries;
	/**
	 * True while primaryfields_vector still holds keys that setAutoCode has not yet matched to a
	 * column; it is reset for each table and cleared once the last key is tagged.
	 */
	private boolean primaryfields_exists = false;
	private int numberOfColumns;
	private String[] column_names;
	private String[] type_names;
	private int[] column_types;
	private int[] column_sizes;
	private int[] decimal_digits;
	private int[] positions;
	private Hashtable auto_code;
	private BufferedWriter writer;
	private BufferedWriter logWriter;
	private Vector primaryfields_vector;
	private Vector table_names;
	private Vector entity_file_names;
	/**
	 * -1 means the flavor is not yet known; it is looked up once from the connection and compared
	 * with ConnectionFlavor.MSSQL in instanceType.
	 */
	private int connectionFlavor = -1;

	 public static void main(String[] args) {

		  // With no arguments, only the usage text is printed; any failure from the constructor is
		  // printed with its stack trace, and the process exits with status 0 in every case.
		  if (args.length < 1){
			   System.out.println("Usage: java EntityGenerator \n" +
			     "  packagename=<package name> \n"+
				 "  extendsclass=<extending class> \n"+
			     "  jdbccfg=<jdbc cfg file> \n"+
				 "  jdbcprefix=<jdbc cfg file prefix> \n"+
			     "  table=<table name, -all> \n" +
			     "  javafile=<name of entity file> \n"+
			     "  filepath=<entity file path> \n"+
				 "  logfile=<name and path of log file> \n"+
				 "  primaryfields=<field,field,field,...> \n"+
			     "\n");				  
		  } else {
			   try {
			    new NewEntityGenerator(args);
			   } catch (Exception e) {
			    System.out.println("Exception: "+e.getMessage());
			    e.printStackTrace();
			   }
		  }
		  System.exit(0);
	 }

	 /**
	  * The whole generation runs inside the constructor, so the object is created only for its
	  * side effects.
	  */
	 public NewEntityGenerator (String[] args) throws Exception {

		 setParm(args);
		 
		 if (!logfile.equals("")) {
			 log = true;
		 }
		 if (!primaryfields.equals("")) {
			 primarys = true;
		 }
		 
		 // A backslash is appended when the path has no trailing separator, so "out" becomes
		 // "out\" and an empty filepath becomes "\"; file names are then concatenated directly
		 // onto it.
		 if (!filepath.endsWith("\\") && !filepath.endsWith("/")) {
			 filepath = filepath + "\\";
		 }
		 
		 log ("EntityGenerator");
		 log (" package="+packagename);
		 log (" class="+extendsclass);
		 log (" jdbc file="+jdbccfg);
		 log (" jdbc prefix="+jdbcprefix);
		 log (" table="+table);
		 log (" filepath="+filepath);
		 log (" entity_filename="+javafile);
		 log (" primarys="+primarys);
		 log (" primaryfields="+primaryfields);
		 log (" log="+log);
		 log (" logfile="+logfile);
		 log (" ");
		 
		 //open the db connection
		 ALsession sess = new com.galnozo.fpjava.al.ALsession("EntityGeneratorSession", null);
		 sess.setJDBCcfg(jdbccfg);

		 conn = sess.getDBconnection(jdbcprefix);


		 //Query the database meta-data to find out 
		 //the field names and types for the entity class.
		 meta_data = conn.getMetaData();
		 
		 // A failure to detect the flavor is printed and ignored, leaving -1, which never equals
		 // MSSQL, so identity handling is skipped.
		 try {
			 if(connectionFlavor == -1)
				 connectionFlavor = ConnectionFlavor.getFlavor(conn);
	 		} catch (Exception e) {e.printStackTrace(System.out);}
		 
		 table_names = new Vector();
		 entity_file_names = new Vector();
		 
		 // With "-all", each table and view gets a file name from formatDescription, passed
		 // through squeeze, with "Entity" appended; otherwise the single table is paired with the
		 // javafile argument.
		 if (table.equalsIgnoreCase("-all")) {
			 String[] typesToShow = { "TABLE", "VIEW", };
			 ResultSet tables = meta_data.getTables(null, null, "%",typesToShow);
			 field tmpFileName = new fstring(50);
			 while (tables.next()) {
				 // Names that begin with "sys", in any letter case, are skipped.
				 if( !tables.getString("TABLE_NAME").toLowerCase().startsWith("sys") ) {
					 table_names.addElement(tables.getString("TABLE_NAME"));
					 tmpFileName.load(formatDescription(tables.getString("TABLE_NAME")));
					 entity_file_names.addElement(tmpFileName.squeeze()+"Entity");
				 }
			 }			 
		 } else {
			 table_names.addElement(table);
			 entity_file_names.addElement(javafile);
		 }
		 
		 // table_names and entity_file_names are parallel, so index n of one belongs with index n
		 // of the other.
		 for (int numTables=0; numTables < table_names.size(); numTables++) {
			 String table_name = (String)table_names.elementAt(numTables);
			 String entity_filename = (String)entity_file_names.elementAt(numTables);
			 
			 log ("table ["+table_name+"]","");
			 
			 // A new map is needed for each table, because instanceType appends to any existing
			 // AUTO-SET-OPTIONS-KEY-SETTINGS entry, and settings would otherwise carry over from
			 // the previous table.
			 auto_code = new Hashtable();
			 columns = meta_data.getColumns(null, null,
					 table_name, "%");
			 primaries = meta_data.getPrimaryKeys(null, null,table_name);
			 primaryfields_vector = new Vector();
			 primaryfields_exists = false;
			 // Keys reported by the database come first, in the order getPrimaryKeys returns them,
			 // with duplicates dropped.
			 while (primaries.next()) {
				 if (!primaryfields_vector.contains(primaries.getString("COLUMN_NAME"))) {
					 primaryfields_vector.addElement(primaries.getString("COLUMN_NAME"));
					 primaryfields_exists = true;
				 }
			 }
			 //get primary fields from parm
			 String nextToken = "";
			 // Names from the primaryfields argument are appended after the database keys for
			 // every table processed; names already present are skipped, and the comparison is
			 // case-sensitive.
			 if (primarys) {
				 StringTokenizer primaryfieldsTokens = new StringTokenizer(primaryfields,",");
				 while(primaryfieldsTokens.hasMoreTokens()) {
					 nextToken = primaryfieldsTokens.nextToken();
					 if(!primaryfields_vector.contains(nextToken)) {
						 primaryfields_exists = true;
						 primaryfields_vector.addElement(nextToken);
					 }
				 }
			 }
			 int columnCount = 0;
			 Vector name = new Vector();
			 Vector type = new Vector();
			 Vector typeN = new Vector();
			 Vector size = new Vector();
			 Vector decm = new Vector();
			 Vector pos = new Vector();
			 // Values are gathered in vectors first, because the column count is known only once
			 // the result set is exhausted.
			 while (columns.next()) {
				 name.addElement(columns.getString("COLUMN_NAME"));
				 int typeInt = columns.getInt("DATA_TYPE");
				 // COLUMN_SIZE is the precision for NUMERIC too (the result set's own metadata
				 // describes its DATA_TYPE column, not the table's column)
				 size.addElement(columns.getString("COLUMN_SIZE"));
				 type.addElement(new Integer(typeInt));
				 typeN.addElement(columns.getString("TYPE_NAME"));
				 decm.addElement(columns.getString("DECIMAL_DIGITS"));
				 pos.addElement(columns.getString("ORDINAL_POSITION"));
				 ++columnCount;
			 }
			 numberOfColumns = columnCount;
			 // A table name that matches no columns aborts the run with an exception; files for
			 // tables already processed remain written.
			 if (numberOfColumns == 0) {
				 throw new Exception("No columns found for table: "+table_name);
			 }
			 column_names = new String[numberOfColumns];
			 type_names = new String[numberOfColumns];
			 column_types = new int[numberOfColumns];
			 column_sizes = new int[numberOfColumns];
			 decimal_digits = new int[numberOfColumns];
			 positions = new int[numberOfColumns];

			 for (int colIndex = 0; colIndex < numberOfColumns; colIndex++) {
				 column_names[colIndex] = (String)name.elementAt(colIndex);
				 type_names[colIndex] = (String)typeN.elementAt(colIndex);
				 column_types[colIndex] = ((Integer)type.elementAt(colIndex)).intValue();
				 // A null size or null decimal-digit count becomes 0, so a character column
				 // without a size produces fstring(0,...); ORDINAL_POSITION is parsed with no null
				 // check.
				 if ((String)size.elementAt(colIndex) != null) {
					 column_sizes[colIndex] = Integer.parseInt((String)size.elementAt(colIndex));
				 } else {
					 column_sizes[colIndex] = 0;
				 }
				 if ((String)decm.elementAt(colIndex) != null) {
					 decimal_digits[colIndex] = Integer.parseInt((String)decm.elementAt(colIndex));
				 } else {
					 decimal_digits[colIndex] = 0;
				 }
				 positions[colIndex] = Integer.parseInt((String)pos.elementAt(colIndex));
			 }

			 // This call must come before either branch, because both writeNewFile and createFile
			 // read their text from auto_code.
			 setAutoCode(entity_filename,table_name,packagename,extendsclass);
			 // fileExists adds ".java" itself, so the path is passed without the extension.
			 boolean exists = fileExists (filepath+entity_filename);

			 if (!exists) {
				 //write a new file
				 writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filepath+entity_filename+".java")));
				 writeNewFile();

			 } else {
				 //file exists 
				 //read existing file and write over
				 createFile(filepath+entity_filename);
			 }			  
			 // createFile has already closed the writer by this point; closing a BufferedWriter a
			 // second time has no effect.
			 writer.close();
			 log("Created: "+filepath+entity_filename+".java");
			 log(" ");			  
			 System.out.println("Created: "+filepath+entity_filename+".java");
		 }
		 

		 //release the db connection
		 sess.releaseDBconnection(conn);
		 // Buffered log lines are guaranteed to reach the file only at this flush, which runs at
		 // the end of a complete run.
		 if (logWriter!=null) {
			logWriter.flush();
			logWriter.close();
		 }
	}

	/**
	 * Each argument is split on "=": the first piece, matched case-insensitively, is the key and
	 * the second is the value, both trimmed, so "table = -all" sets table to "-all". Unrecognised
	 * keys are ignored, and a repeated key keeps its last value.
	 */
	protected void setParm (String[] args) throws Exception {
		int i;
		StringTokenizer arg;
		String token="";
		String value="";
		for (i=0;i<args.length;i++) {
			arg = new StringTokenizer(args[i],"=");
			if (arg.hasMoreTokens()) {
				token = "";
				value = "";
				token = arg.nextToken().trim();
				// A key given with no value, such as "table=", leaves an empty string.
				if (arg.hasMoreTokens()) {
					value = arg.nextToken().trim();
				}
				if (token.equalsIgnoreCase("packagename")) {
					packagename = value;
				} 
				if (token.equalsIgnoreCase("extendsclass")) {
					extendsclass = value;
				}
				if (token.equalsIgnoreCase("jdbccfg")) {
				   jdbccfg = value;
				}
				if (token.equalsIgnoreCase("jdbcprefix")) {
					jdbcprefix = value;
				}
				if (token.equalsIgnoreCase("table")) {
					table = value;
				} 
				if (token.equalsIgnoreCase("javafile")) {
					javafile = value;
				}
				if (token.equalsIgnoreCase("filepath")) {
					filepath = value;
				}
				if (token.equalsIgnoreCase("logfile")) {
					logfile = value;
				}
				if (token.equalsIgnoreCase("primaryfields")) {
					primaryfields = value;
				}	
			}
			// A third piece means the value itself contained "=": "jdbccfg=a=b" keeps only "a" and
			// logs the argument. This runs before the log flag is set, so the message goes to the
			// console.
			if (arg.hasMoreTokens()) {
				log("Unknown parameter: "+token+" value: "+value);
			}
		}
	}
	 private void createFile (String existingPath) throws FileNotFoundException, IOException {
		 log ("Writing over an existing file.");
		 //read the existing java file into an array of strings
		 //and write the new file.
		 FileInputStream fis = new FileInputStream(existingPath+".java");
		 BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
		 String str;
		 boolean keySettings = false;
		 Vector vec = new Vector();
		 while((str = reader.readLine()) != null) {
			 // A file with no AUTO-SET-OPTIONS-KEY-SETTINGS marker gets one inserted just before
			 // its AUTO-END-SET-OPTIONS line, so the identity settings section then appears inside
			 // setCustomOptions.
			 if (str.toUpperCase().indexOf("AUTO-SET-OPTIONS-KEY-SETTINGS")>-1) {
				 keySettings = true;
			 }
			 if (!keySettings && str.toUpperCase().indexOf("AUTO-END-SET-OPTIONS")>-1) {
				 vec.addElement("//****//AUTO-SET-OPTIONS-KEY-SETTINGS");
			 }			 
			 vec.addElement(str);
		 }
		 reader.close();
		 String[] str_array = new String[vec.size()];
		 for (int i=0; i < vec.size(); i++) {
			 str_array[i] = (String)vec.elementAt(i);
		 }
		 
		 for (int i=0; i < str_array.length; i++) {
			 String trimmed = str_array[i].trim();
			 if (trimmed.startsWith("//****//AUTO") && auto_code.get(trimmed.substring(8)) == null) {
				 System.out.println("BAD AUTO CODE KEY: ["+trimmed.substring(8)+"]");
				 System.exit(0);
			 }
		 }
		 writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(existingPath+".java")));

		 for (int array_counter=0; array_counter < str_array.length; array_counter++) {
			 String line = str_array[array_counter];
			 log ("Read ["+line+"]");
			 // The marker is detected and the key is cut after trimming.
			 if (line.trim().startsWith("//****//AUTO")) {
				 // Any indentation on an AUTO marker is dropped, because the marker is rewritten
				 // flush left and followed by the fresh section text.
				 String autoKey = line.trim().substring(8,line.trim().length());
				 String autoCodeString = (String)auto_code.get(autoKey);
				 if (autoCodeString == null) {
					 System.out.println("BAD AUTO CODE KEY: ["+autoKey+"]");
					 // An unknown AUTO key stops the whole program; keys are checked before the
					 // file is opened, so the existing file is left as it was.
					 System.exit(0);
				 }
				 //Write the new autogenerated code
				 writer.write("//****//"+autoKey);
				 // Every line is ended with "\n", whatever line separator the original file or the
				 // platform used.
				 writer.write("\n");
				 writer.write(autoCodeString);
				 writer.write("\n");
				 //skip the autogenerated code in the existing file
				 //by reading the next section
				 array_counter++;
				 if (array_counter >= str_array.length) {
					 // Found end of file!
					writer.close();
					break;
				 }				 
				 String nextLine = str_array[array_counter];
				 log ("Next ["+nextLine+"]");
				 // Old generated lines are discarded until the next marker line.
				 while (!nextLine.trim().startsWith("//****//")) {
					 array_counter++;
					 if (array_counter >= str_array.length) {
						break;
					 }				 
					 nextLine = str_array[array_counter];
				 }
				 // array_counter should be on the next //****// now
				 
				 if (array_counter >= str_array.length) {
					 // Found end of file!
					break;
				 }
				 // Stepping back one line lets the for loop's increment land on the next marker,
				 // which is then handled as the start of a section. When the skip reaches the end
				 // of the file instead, as it does after AUTO-END-CODE, the loop stops, so lines
				 // after the last AUTO marker are not written.
				 array_counter--;								
			 } else if (line.trim().startsWith("//****//CUSTOM")) {
				 // A CUSTOM marker keeps its original indentation, and the lines that follow it
				 // are copied exactly as they are until the next marker.
				 writer.write(line+"\n");				 
				 array_counter++;
				 if (array_counter >= str_array.length) {
					 // Found end of file!
					writer.close();
					break;
				 }
				 String nextLine = str_array[array_counter];
				 // Custom lines are copied verbatim until the next marker.
				 while (!nextLine.trim().startsWith("//****//")) {
					 writer.write(nextLine+"\n");
					 array_counter++;
					 if (array_counter >= str_array.length) {
						 // Found end of file!
						writer.close();
						break;
					 }				 
					 nextLine = str_array[array_counter];
				 }
				 // This is the same step back as in the AUTO branch; if the copy reached the end
				 // of the file, the counter rests on the last index and the loop ends.
				 array_counter--;				 
			 } else {
				 // Lines outside any section, such as those before the first marker, are copied
				 // unchanged.
				 writer.write(line+"\n");
			 }
		 }
		 writer.close();
	 }

	 /**
	  * writes out a fresh, new java file
	  * @throws IOException
	  */
	 private void writeNewFile () throws IOException{
		 // Sections are written in a fixed order, each after its own marker, and a new file has no
		 // CUSTOM section; createFile later looks for these same markers. setAutoCode sets every
		 // key read here, so no section is written as "null".
		 log ("Writing new file.");
		 String str="";
		 str = str + "//****//AUTO-PACKAGE\n";
		 str = str + (String)auto_code.get("AUTO-PACKAGE");
		 str = str + "\n//****//AUTO-IMPORTS\n";
		 str = str + (String)auto_code.get("AUTO-IMPORTS");	  
		 str = str + "\n//****//AUTO-SIGNATURE\n";
		 str = str + (String)auto_code.get("AUTO-SIGNATURE");
		 str = str + "\n//****//AUTO-FIELD-DEFINITIONS\n";
		 str = str + (String)auto_code.get("AUTO-FIELD-DEFINITIONS");
		 str = str + "\n//****//AUTO-CONSTRUCTOR\n";
		 str = str + (String)auto_code.get("AUTO-CONSTRUCTOR");
		 str = str + "\n//****//AUTO-CONSTRUCTOR-END\n";
		 str = str + (String)auto_code.get("AUTO-CONSTRUCTOR-END");
		 str = str + "\n//****//AUTO-SET-OPTIONS-SIGNATURE\n";
		 str = str + (String)auto_code.get("AUTO-SET-OPTIONS-SIGNATURE");
		 str = str + "\n//****//AUTO-SET-OPTIONS-KEY-SETTINGS\n";
		 str = str + (String)auto_code.get("AUTO-SET-OPTIONS-KEY-SETTINGS");
		 str = str + "\n//****//AUTO-END-SET-OPTIONS\n";
		 str = str + (String)auto_code.get("AUTO-END-SET-OPTIONS");
		 str = str + "\n//****//AUTO-END-CODE\n";
		 str = str + (String)auto_code.get("AUTO-END-CODE");
		 writer.write(str);
	 }
	 /**
	  * See if java file already exists.
	  * @param path - file path without the .java extension
	  * @return true if the java file exists
	  */
	 private boolean fileExists (String path) {
		 // isFile is false both for a missing path and for a directory, and either case leads to
		 // the new-file branch.
		 File file = new File(path+".java");
		 return file.isFile();
	 }

	 /**
	  * Set up all of the automatic code for the new Entity class
	  * preformatted, based on the meta data from the table.
	  * @param fileName
	  * @param tableName
	  * @param packagename
	  * @param extendsclass
	  */
	 private void setAutoCode (String fileName, String tableName, String packagename, String extendsclass) {
		 // Builds every section from the current column arrays and primaryfields_vector, so it
		 // depends on the constructor having filled them for this table.
		 String package_line = "package "+packagename+";\n";
		 auto_code.put("AUTO-PACKAGE",package_line);
		 String import_line = "import com.galnozo.fpjava.*;\nimport com.galnozo.fpjava.al.*;\n";
		 auto_code.put("AUTO-IMPORTS",import_line);	  
		 String sig_line = "public class "+fileName+" extends "+extendsclass+" {\n";
		 auto_code.put("AUTO-SIGNATURE",sig_line);
		 String constructor_line = "public "+fileName+"(ALsession sess) {\n";
		 constructor_line = constructor_line + "\tsuper(sess,\""+tableName+"\");\n\n";
		 // Each column adds one assignment line from instanceType, which on MSSQL may also append
		 // identity settings to auto_code.
		 for (int i=0; i < numberOfColumns; i++) {
			 constructor_line = constructor_line + instanceType(i);
		 }
		 constructor_line = constructor_line + "\n\tsetCustomOptions();\n";
		 constructor_line = constructor_line + "\n\tfield tmp[] = { ";
		 // Names are joined with ", ", with a line break before every fifth name after the first:
		 // with 12 columns, breaks come before indexes 5 and 10, and the last name is appended
		 // after the loop with no comma. The constructor's check for zero columns guarantees at
		 // least one name here.
		 for (int i=0; i < (numberOfColumns-1); i++) {
			 if (i%5 == 0 && i != 0){constructor_line = constructor_line + "\n\t\t";}
			 constructor_line = constructor_line + column_names[i] + ", ";
		 }
		 constructor_line = constructor_line + column_names[numberOfColumns-1];
		 constructor_line = constructor_line + " };\n";	
		 constructor_line = constructor_line + "\tfield[] pkey = {";
		 
		 // Key names are joined by commas, giving for example {ID,CODE}; with no keys, the
		 // generated array is {}.
		 for (int i=0; i < primaryfields_vector.size(); i++) {
			 constructor_line = constructor_line + (i==0? "": ",")  +(String)primaryfields_vector.elementAt(i);
		 }
		 constructor_line = constructor_line + "};\n";
			 
		 constructor_line = constructor_line + "\n\tsetFields(tmp);\n\tsetPrimaryKey(pkey);\n\n";
		 auto_code.put("AUTO-CONSTRUCTOR",constructor_line);
		 String const_end = "}\n\n";
		 auto_code.put("AUTO-CONSTRUCTOR-END",const_end);
		 String field_line = "";
		 // priKeyLoc walks primaryfields_vector in step with the columns, so a column is tagged
		 // only when it equals the next expected key: with keys [B, A] and columns A, B, only B is
		 // tagged. Clearing primaryfields_exists after the last key keeps the lookup from running
		 // past the end of the vector.
		 int priKeyLoc = 0;
		 for (int i=0; i < numberOfColumns; i++) {
			 field_line = field_line + "public field "+column_names[i]+";";
			 if (primaryfields_exists&&column_names[i].equals((String)primaryfields_vector.elementAt(priKeyLoc))) {
				 field_line = field_line + "\t\t//primaryfields KEY";
				 priKeyLoc++;
				 if (priKeyLoc == primaryfields_vector.size()) {
					 primaryfields_exists = false;
				 }
			 }
			 field_line = field_line + "\n";
		 }
		 auto_code.put("AUTO-FIELD-DEFINITIONS",field_line);
		 String options_sig = "public void setCustomOptions() {\n";
		 auto_code.put("AUTO-SET-OPTIONS-SIGNATURE",options_sig);
		 // This entry is read only after the constructor loop, so identity settings added by
		 // instanceType are kept; with no such settings, the section holds only a blank line.
		 String options_key_settings = (String)auto_code.get("AUTO-SET-OPTIONS-KEY-SETTINGS");
		 if (options_key_settings == null) {
			 options_key_settings = "";
		 }
		 auto_code.put("AUTO-SET-OPTIONS-KEY-SETTINGS",options_key_settings+"\n");
		 String options_end = "}\n\n";
		 auto_code.put("AUTO-END-SET-OPTIONS",options_end);
		 String end_code = "}";
		 auto_code.put("AUTO-END-CODE",end_code);

	 }
	 /**
	  * Create a line of code for a field definition in the constructor,
	  * based on table column meta-data.
	  * @param index - column index
	  * @return Java instantiation of a field object
	  */
	 public String instanceType(int index){
		 // Produces one line such as "\tname = new fstring(30,\"name\",\"Name\");" for the column
		 // at index, reading the parallel arrays, which must already be filled.
		 String s = "\t"+column_names[index]+" = new ";
		 int type = column_types[index];
		 String typeName = type_names[index];
		 int size = column_sizes[index];
		 int digits = decimal_digits[index];
		 log ("Define ["+column_names[index]+"] \t\t\t type["+type+"] \t\t tname["+typeName+"] \t\t size["+size+"] \t\t digits["+digits+"]");
		 
		 // On MSSQL, a type name containing " identity", such as "int identity", makes the column
		 // read-only and display-only in setCustomOptions; the column still gets its normal field
		 // line below.
		 if(connectionFlavor == ConnectionFlavor.MSSQL) {
			 if(typeName.toLowerCase().indexOf(" identity") > -1) {

				 String identies = (String)auto_code.get("AUTO-SET-OPTIONS-KEY-SETTINGS");
				 if (identies == null) {
					 identies = "";
				 }
				 
				 identies += "\t " + column_names[index] +".getfieldinfo().setSqlReadOnly(true);\n";
				 identies += "\t " + column_names[index] +".getfieldinfo().setdisplayonly(true);\n";
				 auto_code.put("AUTO-SET-OPTIONS-KEY-SETTINGS",identies);
 
			 }
		 }		 			 
		 
		 // The TEXT type name is checked before the JDBC type code, so such a column gets vstring
		 // whatever code the driver reports.
		 if (typeName.equalsIgnoreCase("TEXT")) {
		     s = s + "vstring(\""+column_names[index]+"\",\""+formatDescription(column_names[index])+"\")";
		 } else if (type == Types.LONGVARCHAR) {
			 
			 s = s + "vstring(\""+column_names[index]+"\",\""+formatDescription(column_names[index])+"\")";
			 
		 
		 } else if (type == Types.BIT){
			 s = s + "fnumber(1,0,\""+column_names[index]+"\","+
			 "\""+formatDescription(column_names[index])+"\")";
		 } else if (type == Types.INTEGER){
			 s = s + "fnumber(10,0,\""+column_names[index]+"\","+
			 "\""+formatDescription(column_names[index])+"\")";
		 } else if (type == Types.TINYINT){
			 s = s + "fnumber(3,0,\""+column_names[index]+"\","+
			 "\""+formatDescription(column_names[index])+"\")";
		 } else if (type == Types.SMALLINT){
			 s = s + "fnumber(5,0,\""+column_names[index]+"\","+
			 "\""+formatDescription(column_names[index])+"\")";
		 } else if (type == Types.BIGINT){
			 s = s + "fnumber(18,0,\""+column_names[index]+"\","+
			 "\""+formatDescription(column_names[index])+"\")";
		 } else if (type == Types.DECIMAL){
			 // DECIMAL always gets 20 digits with 10 decimals, whatever the column's size; FLOAT
			 // below uses 12 digits with the column's decimal digits.
			 s = s + "fnumber(20,10,\""+column_names[index]+"\","+
			 "\""+formatDescription(column_names[index])+"\")";
		 } else if (type == Types.FLOAT){
			 s = s + "fnumber(12,"+decimal_digits[index]+",\""+column_names[index]+"\","+			 
			 "\""+formatDescription(column_names[index])+"\")";
		 } else if (type == Types.TIMESTAMP){
			 s = s + "fstring(22,  \""+column_names[index]+"\",\""+formatDescription(column_names[index])+"\")";
		 } else if (type == Types.DATE){
			 s = s + "fdate(fpdateformat.FORMAT_MDYY,\""+column_names[index]+"\",\""+formatDescription(column_names[index])+"\")";
		 } else if (type == Types.TIME){
			 s = s + "time(\""+column_names[index]+"\",\""+formatDescription(column_names[index])+"\")";
		 } else if (type == Types.NUMERIC){
			 // NUMERIC splits its precision into integer and decimal digits, so NUMERIC(10,2)
			 // becomes fnumber(8,2,...).
			 int left = size - digits;
			 s = s + "fnumber("+left+","+digits+",\""+column_names[index]+"\",\""+formatDescription(column_names[index])+"\")";
		 } else {
			 //CHAR, VARCHAR
		     s = s + "fstring("+column_sizes[index]+",\""+column_names[index]+"\",\""+formatDescription(column_names[index])+"\")";
		 }	  
		 s = s + ";\n";
		 
		 
		 return s;
	 }

	 /**
	  * Format column table name in to a proper dsc. for options
	  * (ex. PROJECT_NAME would become Project Name)
	  * @param colName
	  * @return formatted description
	  */
	 private String formatDescription (String colName) {
		 // Splits the name on underscores, upper-cases the first letter of each part while leaving
		 // the rest as written, and joins the parts with spaces: "project_name" gives "Project
		 // Name", and "PROJECT_NAME" gives "PROJECT NAME". Repeated or leading underscores produce
		 // no empty parts, so substring(0,1) always finds a character; an empty name gives "".
		 StringTokenizer tokens = new StringTokenizer(colName,"_");
		 String desc="";
		 while (tokens.hasMoreTokens()) {
			 String part = tokens.nextToken();
			 String firstChar = part.substring(0,1);
			 String rest = part.substring(1,part.length());
			 part = firstChar.toUpperCase()+rest;
			 if (desc.length() != 0) { 
				 desc = desc + " ";
			 }
			 desc = desc + part;
		 }
		 return desc;
	 }
	 
	 private void log (String msg) {
		 // The default indent is two spaces; the table header passes "" so that the messages for
		 // each table sit indented beneath it.
		 log(msg, "  ");
	 }
	 private void log (String msg, String indent) {
		 try {
		 // The log file is opened on first use and replaces any earlier contents; messages logged
		 // before the log flag is set, such as those from setParm, go to the console.
		 if (log && logWriter == null) {
			 logWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logfile)));
		 } 
		 if (log) {
			 logWriter.write(indent+msg);
			 logWriter.newLine();
		 } else {
			 // Console output ignores the indent and adds a blank line after each message.
			 System.out.println(msg+"\n");
		 }
		 } catch (FileNotFoundException e) {
			 // A failure to open or write the log ends the program with status 0 and prints no
			 // message.
			 System.exit(0);
		 } catch (IOException e) {
			 System.exit(0);
		 }
	 }

}
