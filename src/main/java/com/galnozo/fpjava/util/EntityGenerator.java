package com.galnozo.fpjava.util;

import com.galnozo.fpjava.al.field;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* <b>OFFLINE UTILITY</b>
* <br/><br/>
* <b>NON-RUNTIME UTILITY</b> used offline developer time to generate
* entity objects for data tables.
*/
public class EntityGenerator {
    /**
     * Argument values filled by setParm; each starts as an empty string, so the constructor's
     * equals and endsWith checks never meet null.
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
    private com.galnozo.fpjava.al.ALsession sess;
    private boolean log = false;
    /**
     * Set by setParm when a dbd= argument is present; it switches column input from JDBC metadata
     * to the DBD file and skips opening a database connection.
     */
    private boolean dbd = false;
    private String dbdfile = null;
    private boolean primarys = false;

    private static final Class fieldClass;

    static {
        fieldClass = field.class;
    }

    private Connection conn;
    private DatabaseMetaData meta_data;
    private java.sql.ResultSet columns;
    private java.sql.ResultSet primaries;

    /**
     * Per-table state rebuilt inside the constructor's table loop; setAutoCode clears
     * primaryfields_exists once it has marked the last key column.
     */
    private boolean primaryfields_exists = false;
    private int numberOfColumns;
    /**
     * Parallel arrays indexed by column order: entry i of each describes the same column, and all
     * are reallocated for every table.
     */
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
     * Keeps -1 until a JDBC connection is inspected, so in DBD mode it is never resolved.
     */
    private int connectionFlavor = -1;

    /**
     * Maps a field name to its fully qualified type for fields of an existing entity class whose
     * type is not in autoImports, so those fields keep that type when regenerated.
     */
    private Hashtable overriddenTypes;

    /**
     * Every generated file imports these, and a declared field whose type name matches one of them
     * is treated as a stock type rather than a custom one.
     */
    private static final String autoImports[] = {
            "com.galnozo.fpjava.al.ALsession",
            "com.galnozo.fpjava.al.field",
            "com.galnozo.fpjava.al.fnumber",
            "com.galnozo.fpjava.al.fstring",
            "com.galnozo.fpjava.al.SqlTimeStamp",
            "com.galnozo.fpjava.al.vstring",
            "com.galnozo.fpjava.al.fdate",
            "com.galnozo.fpjava.al.time",
            "com.galnozo.fpjava.fpdateformat"
            };

    /**
    *  Triggers instantiation of this utility by passing needed parameters.
    */
	public static void main(String[] args) {
		// With no arguments only the usage text is printed; otherwise the constructor does all the
		// work, and any exception it throws is reported here rather than propagated.
		if (args.length < 1) {
			System.out.println("Usage: java EntityGenerator \n" +
							   "  packagename=<package name> \n" +
							   "  extendsclass=<extending class> \n" +
                               " dbd=<dbc fs dbd file> \n" +
							   "  jdbccfg=<jdbc cfg file> \n" +
							   "  jdbcprefix=<jdbc cfg file prefix> \n" +
							   "  table=<table name, -all> \n" +
							   "  javafile=<name of entity file> \n" +
							   "  filepath=<entity file path> \n" +
							   "  logfile=<name and path of log file> \n" +
							   "  primaryfields=<field,field,field,...> \n" +
							   "\n\n");
		} else {
			try {
                new EntityGenerator(args);
			} catch (Exception e) {
				System.out.println("Exception: "+e.getMessage());
				e.printStackTrace();
			}
		}

		System.exit(0);
	}

    /**
    * Construct a valid instance of this utility.
    */
    public EntityGenerator(String[] args) throws Exception {

		// Arguments are parsed before the log flag is set, so any message setParm logs goes to
		// standard output rather than to the log file.
		setParm(args);

		if (!logfile.equals("")) {
			log = true;
		}

		if (!primaryfields.equals("")) {
			primarys = true;
		}

		// A path without a trailing separator gets a backslash, e.g. filepath=out becomes out\ and
		// files land as out\NameEntity.java.
		if (!filepath.endsWith("\\") && !filepath.endsWith("/")) {
			filepath = filepath + "\\";
		}
		
		log("EntityGenerator");
		log(" package="+packagename);
		log(" class="+extendsclass);
		if (!dbd) {
		log(" jdbc file="+jdbccfg);
		log(" jdbc prefix="+jdbcprefix);
		} else {
		log(" DBD file="+dbdfile);
		}
		log(" table="+table);
		log(" filepath="+filepath);
		log(" entity_filename="+javafile);
		log(" primarys="+primarys);
		log(" primaryfields="+primaryfields);
		log(" log="+log);
		log(" logfile="+logfile);
		log(" ");

        // In DBD mode the session is created but no connection is taken, so meta_data stays null.
        sess = new com.galnozo.fpjava.al.ALsession("EntityGeneratorSession", null);
		
		if (!dbd) {
			sess.setJDBCcfg(jdbccfg);
			conn = sess.getDBconnection(jdbcprefix);
			meta_data = conn.getMetaData();

			try {
				// A failure to detect the flavor is only printed, and connectionFlavor keeps -1.
				if (connectionFlavor == -1) {
					connectionFlavor = com.galnozo.fpjava.al.ConnectionFlavor.getFlavor(conn);
				}
			} catch (Exception f) {
				f.printStackTrace(System.out);
			}
		}

		table_names = new Vector();
		entity_file_names = new Vector();
		// With table=-all every table and view the metadata reports is processed, except names
		// starting with sys in any case; javafile is then ignored and each file name is derived
		// from the table name.
		if (table.equalsIgnoreCase("-all")) {
			String types[] = {"TABLE", "VIEW"};
			java.sql.ResultSet tables = meta_data.getTables(null, null, "%", types);
            com.galnozo.fpjava.al.field tmpFileName = new com.galnozo.fpjava.al.fstring(50);
			while(tables.next()) {
				if (!tables.getString("TABLE_NAME").toLowerCase().startsWith("sys")) {
			    	table_names.addElement(tables.getString("TABLE_NAME"));
					// formatDescription turns order_lines into Order Lines; that text is loaded
					// into a 50-character fstring and squeezed before Entity is appended.
					tmpFileName.load( formatDescription( tables.getString("TABLE_NAME") ) );
					entity_file_names.addElement(tmpFileName.squeeze()+"Entity");
				}
			}
		} else {
			table_names.addElement(table);
			entity_file_names.addElement(javafile);
		}

		for (int numTables = 0; numTables < table_names.size(); numTables++) {
			String table_name = (String) table_names.elementAt(numTables);
			String entity_filename = (String) entity_file_names.elementAt(numTables);

			log("table ["+table_name+"]", "");
			// auto_code is per table, so identity settings added by instanceType for one table do
			// not carry into the next.
			auto_code = new Hashtable();

			String className = packagename+"."+entity_filename;
			System.out.println("Analyze "+className);
			try {
				Class theClass;
				// If the entity class is already compiled and loadable, its declared fields are
				// inspected so hand-chosen field types survive regeneration; if loading fails the
				// catch only logs a new entity.
				theClass = Class.forName(className);
				Field flds[] = theClass.getDeclaredFields();
				overriddenTypes = new Hashtable();
				for (int fieldIndex = 0; fieldIndex < flds.length; fieldIndex++) {
					// Only fields whose type is field or a subclass count; a field typed
					// com.galnozo.fpjava.al.fnumber matches autoImports and gets the normal type
					// mapping, while any other subclass is recorded in overriddenTypes.
					if ( fieldClass.isAssignableFrom( flds[fieldIndex].getType() ) ) {
						String fldName = flds[fieldIndex].getName();
						String fldType = flds[fieldIndex].getType().getName();
						boolean custom = true;
						for (int autoIndex = 0; autoIndex < autoImports.length; autoIndex++) {
							if ( autoImports[autoIndex].equals(fldType)) {
								custom = false;
								break;
							}
						}
						if (custom) {
							System.out.println("Custom type found : "+fldName+" "+fldType);
							overriddenTypes.put(fldName,fldType);
						}
					}
				}
			} catch (Exception ex) {
				log("New Entity");
			}

			Vector name = new Vector();
			Vector type = new Vector();
			Vector typeN = new Vector();
			Vector size = new Vector();
			Vector decm = new Vector();
			Vector pos = new Vector();

			primaryfields_vector = new Vector();
			// Reset here because setAutoCode turns the flag off after marking the last key column
			// of the previous table.
			primaryfields_exists = false;

			if (!dbd) {

			columns = meta_data.getColumns(null,null,table_name,"%");

			// get key
			try {
				// A driver that rejects the key query leaves primaries null, and the table then
				// gets only the keys from the primaryfields argument.
				primaries = meta_data.getPrimaryKeys(null,null,table_name);
			} catch (java.sql.SQLException sqe) {
				primaries = null;
			}

			if (primaries != null) {
				while(primaries.next()) {
					// Repeated rows for one key column are added once, keeping the order the
					// driver returned them in.
					if (!primaryfields_vector.contains(primaries.getString("COLUMN_NAME"))) {
						primaryfields_vector.addElement(primaries.getString("COLUMN_NAME"));
						primaryfields_exists = true;
					}
				}
			}
			// end get key

			String tmp = "";
			// Command-line keys are appended after the database keys, skipping names already
			// present; e.g. database key ID plus primaryfields=ID,CODE gives ID, CODE.
			if (primarys) {
				StringTokenizer ts = new StringTokenizer(primaryfields, ",");
				while (ts.hasMoreTokens()) {
					tmp = ts.nextToken();
					if (!primaryfields_vector.contains(tmp)) {
						primaryfields_exists = true;
						primaryfields_vector.addElement(tmp);
					}
				}
			}

			int columnCount = 0;
			// Each metadata row adds one entry to all six vectors so they stay the same length;
			// sizes and decimals stay strings because the driver may return null for them.
			while(columns.next()) {
				name.addElement(columns.getString("COLUMN_NAME"));
				type.addElement(new Integer(columns.getInt("DATA_TYPE")));
				typeN.addElement(columns.getString("TYPE_NAME"));
				size.addElement(columns.getString("COLUMN_SIZE"));
				decm.addElement(columns.getString("DECIMAL_DIGITS"));
				pos.addElement(columns.getString("ORDINAL_POSITION"));
				columnCount++;
			}

			} else {

				// DBD branch: columns come from the file's TABLE= block, and no key columns are
				// collected here, so the generated pkey array is empty.
				boolean tableFound = false;
				BufferedReader br1 = new BufferedReader(new InputStreamReader( 
					new FileInputStream(dbdfile)));
				String s1 = null;
				// Skips lines until one starting with "TABLE=" plus the name, where the name is not
				// followed by further name characters.
				String tableLine = "TABLE="+table_name;
				while ( (!tableFound) && ((s1 = br1.readLine()) != null)) {
					if (s1.startsWith(tableLine) && (s1.length() == tableLine.length()
							|| !(Character.isLetterOrDigit(s1.charAt(tableLine.length())) || s1.charAt(tableLine.length()) == '_'))) {
						tableFound = true;
					}
				}
				// A missing table aborts the whole run, including any tables not yet processed.
				if (!tableFound) {
					throw new Exception("NO table "+table_name+" Found in DBD file "+dbdfile);
				}

				int lineCount = 0;
				// The block ends at the next line starting with TABLE= (checked before trimming)
				// or at end of file; only trimmed lines starting with COLUMN= are used, and their
				// running count becomes the position.
				while (((s1 = br1.readLine()) != null) && (!s1.startsWith("TABLE="))) {
					s1 = s1.trim();
					if (s1.startsWith("COLUMN=")) {
						lineCount++;
						// The name runs from after COLUMN= to the first space, and the parentheses
						// are searched from that space, so COLUMN=CODE C(12) gives name CODE and
						// size 12.
						int index = s1.indexOf(" ");
						name.addElement( s1.substring(7, index) );
						int lpar = s1.indexOf('(', index);
						int rpar = s1.indexOf(')',index);
						// A C right after the space gives a DIM-named column with type -1000,
						// which matches none of instanceType's JDBC types and so becomes an
						// fstring of the given size.
						if (s1.charAt(index+1) == 'C') {
					    	size.addElement( s1.substring(lpar+1,rpar) );
							typeN.add("DIM");
							type.addElement(new Integer(-1000));
							decm.addElement(null);
							pos.addElement(lineCount+"");
						} else {
							// Any other letter is read as numeric: (10,2) gives Types.FLOAT with
							// size 10 and 2 decimals, while (8) gives Types.INTEGER with size 8
							// and no decimals.
							typeN.add("FLOAT");
							String s2 = s1.substring(lpar+1,rpar);
							index = s2.indexOf(",");
							if (index != -1) {
					    		type.addElement(new Integer(Types.FLOAT));
								decm.addElement(s2.substring(index+1));
					    		size.addElement( s2.substring(0,index) );
							} else {
					    		type.addElement(new Integer(Types.INTEGER));
								decm.addElement(null);
					    		size.addElement( s2 );
							}
							pos.addElement(lineCount+"");
						}
					}
				}

			}

			// From here both sources are handled alike: the vectors are copied into the shared
			// arrays that setAutoCode and instanceType read.
			numberOfColumns = name.size();

			column_names = new String[numberOfColumns];
			type_names = new String[numberOfColumns];
			column_types = new int[numberOfColumns];
			column_sizes = new int[numberOfColumns];
			decimal_digits = new int[numberOfColumns];
			positions = new int[numberOfColumns];

			for(int col=0;col<numberOfColumns;col++) {
				column_names[col] = (String) name.elementAt(col);
				type_names[col] = (String) typeN.elementAt(col);
				column_types[col] = ((Integer)type.elementAt(col)).intValue();
				// Null sizes and decimal counts become 0, whereas positions are parsed without a
				// null check.
				if (((String)size.elementAt(col)) != null) {
				    column_sizes[col] = Integer.parseInt( (String) size.elementAt(col));
				} else {
				    column_sizes[col] = 0;
				}
				if (((String)decm.elementAt(col)) != null) {
				    decimal_digits[col] = Integer.parseInt( (String) decm.elementAt(col));
				} else {
				    decimal_digits[col] = 0;
				}
				positions[col] = Integer.parseInt( (String) pos.elementAt(col));
			}

			// Must run after the arrays are filled, since the constructor section and field
			// definitions are built from them.
			setAutoCode( entity_filename, table_name, packagename, extendsclass);

			// An existing .java file is merged so its custom sections are kept; otherwise a fresh
			// file gets every section.
			boolean exists = fileExists(filepath+entity_filename);
			if (!exists) {
				writer = new BufferedWriter(new OutputStreamWriter(new
        					FileOutputStream(filepath+entity_filename+".java")));
				writeNewFile();
			} else {
				System.out.println("rec>"+entity_filename);
				createFile(filepath+entity_filename);
			}
			// Closes the writer from either branch; createFile has already closed its own, and
			// closing a closed BufferedWriter has no effect.
			writer.close();

			log("Created: "+ filepath+entity_filename+".java");
			log(" ");
			System.out.println("Created: "+ filepath+entity_filename+".java");
		}

		if (!dbd)
			sess.releaseDBconnection(conn);

		if (logWriter != null) {
			logWriter.flush();
			logWriter.close();
		}
	}

    /**
    * Read in the argument parameters.
    * @exception Exception the problem setting the parameters.
    */
	protected void setParm(String[] args) throws Exception {
		String token = "";
		String value = "";
		for (int argIndex = 0; argIndex < args.length; argIndex++) {
		    // Each argument is split on '=': the first part is the option name, matched without
		    // case, and the second is its value. StringTokenizer drops empty parts, so table= sets
		    // table to an empty string.
		    StringTokenizer arg = new StringTokenizer(args[argIndex], "=");
		    if (arg.hasMoreTokens()) {
                token = ""; value = "";

			token = arg.nextToken().trim();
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
			if (token.equalsIgnoreCase("dbd")) {
				dbdfile = value;
				dbd = true;
			}

            }
		    // A warning is logged only when an argument has a third part; e.g. table=a=b sets
		    // table to a and then logs Unknown parameter: table value: a.
		    if (arg.hasMoreTokens()) {
			    log("Unknown parameter: "+token+" value: "+value);
		    }
		}
	}

	/**
	 * Rewrites an existing entity file in place: every line is read into memory first and the same
	 * file is then reopened for writing, so until the merge finishes the old content exists only
	 * in str_array.
	 */
	private void createFile(String fname) throws java.io.FileNotFoundException, java.io.IOException {
		log("Writing over an existing file.");
		FileInputStream fis = new FileInputStream(fname+".java");
				BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
				String str;
				String[] str_array;
				boolean keySettings = false;
				Vector vec = new Vector();
				while( (str = reader.readLine()) != null) {
					// If no key-settings marker appears before the AUTO-END-SET-OPTIONS line, one
					// is inserted just before it, so files written without that section gain it.
					if (str.toUpperCase().indexOf("AUTO-SET-OPTIONS-KEY-SETTINGS") > -1)
						keySettings = true;

					if ((!(keySettings)) && (str.toUpperCase().indexOf("AUTO-END-SET-OPTIONS") > -1)) {
						vec.addElement("//****//AUTO-SET-OPTIONS-KEY-SETTINGS");
					}

                    vec.addElement(str);
				}

				reader.close();

				str_array = new String[vec.size()];
				for (int lineIndex = 0; lineIndex < vec.size(); lineIndex++) {
					str_array[lineIndex] = (String) vec.elementAt(lineIndex);
				}

				writer = new BufferedWriter(new OutputStreamWriter(new
        					FileOutputStream(fname+".java")));

                //merge the auto-generated code with the custom code
                for (int array_counter=0; array_counter<str_array.length; array_counter++)
                {
                    String line = str_array[array_counter];
					log("Read ["+line+"]");
                    if (line.trim().startsWith("//****//AUTO"))
                    {
						String autoKey = line.substring(8,line.length());
                        String autoCodeString = (String)auto_code.get(autoKey);
                        // Any marker in the existing file without a generated entry stops the
                        // whole run; the original lines are written back first, since the writer
                        // was already opened over it.
                        if (autoCodeString == null)
                        {
							System.out.println("BAD AUTO CODE KEY: ["+autoKey+"]");
							writer.close();
							writer = new BufferedWriter(new OutputStreamWriter(new
									FileOutputStream(fname+".java")));
							for (int lineIndex = 0; lineIndex < str_array.length; lineIndex++) {
								writer.write(str_array[lineIndex]+"\n");
							}
							writer.close();
							System.exit(0);
                }

						writer.write("//****//"+autoKey);
                        writer.write("\n");
                        writer.write(autoCodeString);
                        writer.write("\n");

                        //end write of autogen code.  time to fast forward to the custom code.
                        //put array counter on the next line in the text
                        array_counter++;
                        if (array_counter>=str_array.length)
                        {
                            writer.close();
                            break;
                        }
                        String nextLine = str_array[array_counter];
						log("Next ["+nextLine+"]");
                        while (!nextLine.startsWith("//****//"))
                        {
                            //skip the previously generated line
                            array_counter++;
                            if (array_counter>=str_array.length)
                            {
                                break;
                            }
                            nextLine = str_array[array_counter];
                        }
                        if (array_counter>=str_array.length)
                        {
                            break;
                        }
                        //back up a line
                        array_counter--;
                    }
                    else if(line.trim().startsWith("//****//CUSTOM"))
                    {
						// CUSTOM sections are copied verbatim, marker included, up to the next
						// marker, so hand-written code there is kept across runs.
						writer.write(line+"\n");
						//put array counter on the next line in the text
                        array_counter++;
                        if (array_counter>=str_array.length)
                        {
                            writer.close();
                            break;
                        }
                        String nextLine = str_array[array_counter];
                        while (!nextLine.startsWith("//****//"))
                        {
                            //copy the custom code line
                            writer.write(nextLine+"\n");
                            array_counter++;
                            if (array_counter>=str_array.length)
                            {
                                writer.close();
                                break;
                            }
                            nextLine = str_array[array_counter];
                        }
                        //back up a line
                        array_counter--;
                    }
                    else
                    {
                        //just pass through
                        writer.write(line+"\n");
                    }
				}
				writer.close();
	}

	private void writeNewFile() throws java.io.IOException {
		log("Writing new file.");
		String str = "";
		str += "//****//AUTO-PACKAGE\n";
		str += (String)auto_code.get("AUTO-PACKAGE");
		str += "\n//****//AUTO-IMPORTS\n";
		str += (String)auto_code.get("AUTO-IMPORTS");
		str += "\n//****//AUTO-SIGNATURE\n";
		str += (String)auto_code.get("AUTO-SIGNATURE");
		str += "\n//****//AUTO-FIELD-DEFINITIONS\n";
		str += (String)auto_code.get("AUTO-FIELD-DEFINITIONS");
		str += "\n//****//AUTO-CONSTRUCTOR\n";
		str += (String)auto_code.get("AUTO-CONSTRUCTOR");
		str += "\n//****//AUTO-CONSTRUCTOR-END\n";
		str += (String)auto_code.get("AUTO-CONSTRUCTOR-END");
		str += "\n//****//AUTO-SET-OPTIONS-SIGNATURE\n";
		str += (String)auto_code.get("AUTO-SET-OPTIONS-SIGNATURE");
		str += "\n//****//AUTO-SET-OPTIONS-KEY-SETTINGS\n";
		str += (String)auto_code.get("AUTO-SET-OPTIONS-KEY-SETTINGS");
		str += "\n//****//AUTO-END-SET-OPTIONS\n";
		str += (String)auto_code.get("AUTO-END-SET-OPTIONS");
		str += "\n//****//AUTO-END-CODE\n";
		str += (String)auto_code.get("AUTO-END-CODE");
		writer.write(str);
	}

	private boolean fileExists(String fname) {
		// Takes the path without extension and checks path plus .java is a regular file, so a
		// directory of that name counts as absent.
		java.io.File fis = new java.io.File(fname+".java");
		return fis.isFile();
	}

	/**
	 * Fills auto_code with every section the writers look up. The constructor section is built
	 * first because instanceType may add identity settings to AUTO-SET-OPTIONS-KEY-SETTINGS, which
	 * is read back below.
	 */
	private void setAutoCode(String fileName, String tableName, String packagename, String extendsclass) {
		String package_line;
		package_line = "package "+packagename+";\n";

		auto_code.put("AUTO-PACKAGE", package_line);
		StringBuffer sb1 = new StringBuffer();
		for (int i = 0; i < autoImports.length; i++) {
			sb1.append("import "+autoImports[i]+";\n");
		}
		String import_line = sb1.toString();

		auto_code.put("AUTO-IMPORTS", import_line);
		String sig_line;
		sig_line = "public class " + fileName + " extends "+extendsclass+" {\n";

		auto_code.put("AUTO-SIGNATURE", sig_line);
		String constructor_line;
		constructor_line = "public "+fileName+"(ALsession sess) {\n";
		constructor_line += "\tsuper(sess,\""+tableName+"\");\n\n";
		for(int colIndex = 0; colIndex < numberOfColumns; colIndex++) {
			constructor_line += instanceType(colIndex);
		}
		constructor_line += "\n\tsetCustomOptions();\n";
		constructor_line += "\n\tfield tmp[] = { ";
		// Names go into the tmp array comma-separated with a line break before the 6th, 11th and
		// so on; the last name closes the array on its own, so at least one column is needed.
		for (int nameIndex = 0; nameIndex < (numberOfColumns-1); nameIndex++) {
			if (((nameIndex % 5) == 0) && (nameIndex != 0)) {
				constructor_line += "\n\t\t";
			}
			constructor_line += column_names[nameIndex]+", ";
		}
		constructor_line += column_names[numberOfColumns-1]+" };\n";

		constructor_line += "\tfield[] pkey = {";
		// pkey lists key names in collected order, e.g. {ID,CODE}; an empty key list gives {}.
		for (int pkIndex=0; pkIndex < primaryfields_vector.size(); pkIndex++) {
			constructor_line += (pkIndex==0)?"":",";
			constructor_line += (String) primaryfields_vector.elementAt(pkIndex);
		}
		constructor_line += "};\n";

		constructor_line += "\n\tsetFields(tmp);\n\tsetPrimaryKey(pkey);\n\n";

		auto_code.put("AUTO-CONSTRUCTOR", constructor_line);
		String const_end = "}\n\n";

		auto_code.put("AUTO-CONSTRUCTOR-END", const_end);
		String field_line = "";
		int priKeyLoc = 0;
		for (int fieldIndex = 0; fieldIndex < numberOfColumns; fieldIndex++) {

			boolean done = false;
			if (overriddenTypes!=null) {
				String otype = (String) overriddenTypes.get(column_names[fieldIndex]);
				if (otype != null) {
					done = true;
					field_line += "public "+otype+" "+column_names[fieldIndex] + ";";
				}
			}
			if (!done) {
				field_line += "public field "+column_names[fieldIndex] + ";";
			}
			// Keys are matched in order: priKeyLoc points at the next expected key, so keys ID,
			// CODE over columns ID, NAME, CODE mark both, but keys CODE, ID mark only CODE.
			if (primaryfields_exists && (column_names[fieldIndex].equals((String)primaryfields_vector.elementAt(priKeyLoc)))) {
				field_line += "\t\t//primaryfields KEY";
				priKeyLoc++;
				if (priKeyLoc == primaryfields_vector.size()) primaryfields_exists = false;
			}
			field_line += "\n";
		}

		auto_code.put("AUTO-FIELD-DEFINITIONS", field_line);

		String options_sig = "public void setCustomOptions() {\n";
		auto_code.put("AUTO-SET-OPTIONS-SIGNATURE", options_sig);
		// Identity settings collected by instanceType are kept; with none the section is a single
		// newline.
		String options_key_settings = (String)auto_code.get("AUTO-SET-OPTIONS-KEY-SETTINGS");
		if (options_key_settings == null)
			options_key_settings = "";
		auto_code.put("AUTO-SET-OPTIONS-KEY-SETTINGS", options_key_settings+"\n");
		String options_end = "}\n\n";

		auto_code.put("AUTO-END-SET-OPTIONS", options_end);
		String end_code = "}";

		auto_code.put("AUTO-END-CODE", end_code);
	}

    /**
    * Return a valid block of code for looking up and instantiation a single field
    * from the data table.
    */
	public String instanceType(int i) {
		// Builds one constructor statement; e.g. INTEGER column order_id gives a tab, then
		// order_id = new fnumber(10,0,"order_id","Order Id"); and a newline.
		String s = "\t" + column_names[i] + " = new ";
		int type = column_types[i];
		String typeName = type_names[i];
		int size = column_sizes[i];
		int digits = decimal_digits[i];

		log("Define ["+column_names[i]+"] \t\t\t type["+type+"] \t\t tname["+typeName+"] \t\t size["+size+"] \t\t digits["+digits+"]");

		if (overriddenTypes != null) {
			String otype = (String) overriddenTypes.get(column_names[i]);
			if (otype != null) {
				// A custom type gets only the column name and description; setting typeName to
				// custom makes the type chain below add nothing.
				s += otype+"(\""+column_names[i]+"\",\""+formatDescription(column_names[i])+"\")";
				typeName="custom";
			}
		}

		// identity columns of connection flavor 3 are made read-only
		if ((connectionFlavor == com.galnozo.fpjava.al.ConnectionFlavor.MSSQL) && (typeName.toLowerCase().indexOf(" identity") > -1)) {
			// Identity columns, whose type name contains " identity", get read-only and
			// display-only settings appended to the key-settings section that ends up in
			// setCustomOptions.
			String identies = (String)auto_code.get("AUTO-SET-OPTIONS-KEY-SETTINGS");
			if (identies == null)
				identies = "";

			identies += "\t "+column_names[i] + ".getfieldinfo().setSqlReadOnly(true);\n";
			identies += "\t "+column_names[i] + ".getfieldinfo().setdisplayonly(true);\n";
			auto_code.put("AUTO-SET-OPTIONS-KEY-SETTINGS", identies);
		}

		// The TEXT type name is tested before any type code. DECIMAL always uses 20 digits with 10
		// decimals, while FLOAT and NUMERIC use 12 digits and the column's decimal count, e.g. 2
		// gives fnumber(12,2,...).
		if (typeName.equals("custom")) {
		} else if (typeName.equalsIgnoreCase("TEXT")) {
			s += "vstring(\""+column_names[i]+"\",\""+formatDescription(column_names[i])+"\")";
		} else if (type == Types.LONGVARCHAR) {
			s += "vstring(\""+column_names[i]+"\",\""+formatDescription(column_names[i])+"\")";
		} else if (type == Types.BIT) {
			s += "fnumber(1,0,\""+column_names[i]+"\"," + "\""+formatDescription(column_names[i])+"\")";
		} else if (type == Types.INTEGER) {
			s += "fnumber(10,0,\""+column_names[i]+"\"," + "\""+formatDescription(column_names[i])+"\")";
		} else if (type == Types.TINYINT) {
			s += "fnumber(3,0,\""+column_names[i]+"\"," + "\""+formatDescription(column_names[i])+"\")";
		} else if (type == Types.SMALLINT) {
			s += "fnumber(5,0,\""+column_names[i]+"\"," + "\""+formatDescription(column_names[i])+"\")";
		} else if (type == Types.BIGINT) {
			s += "fnumber(18,0,\""+column_names[i]+"\"," + "\""+formatDescription(column_names[i])+"\")";
		} else if (type == Types.DECIMAL) {
			s += "fnumber(20,10,\""+column_names[i]+"\"," + "\""+formatDescription(column_names[i])+"\")";
		} else if (type == Types.FLOAT || type == Types.NUMERIC) {
			s += "fnumber(12,"+decimal_digits[i]+",\""+column_names[i]+"\","+ "\""+formatDescription(column_names[i])+"\")";
		} else if (type == Types.TIMESTAMP) {
			s +=  "SqlTimeStamp( \""+column_names[i]+"\",\""+formatDescription(column_names[i])+"\")";
		} else if (type == Types.DATE) {
			s += "fdate(fpdateformat.FORMAT_YYMD,\""+column_names[i]+"\",\""+formatDescription(column_names[i])+"\")";
		} else if (type == Types.TIME) {
			s += "time(\""+column_names[i]+"\",\""+formatDescription(column_names[i])+"\")";
		} else { // unknown type, let's just assume it's a fstring type
			// Any other type code, including the DBD value -1000, becomes an fstring sized from
			// the column, e.g. size 30 gives fstring(30,...).
			log("UNABLE TO DETERMINE PROPER TYPE FOR "+type);
			s += "fstring("+ column_sizes[i] + ",\""+column_names[i]+"\",\""+formatDescription(column_names[i])+"\")";
		}
		s += ";\n";

		return s;
	}

	private String formatDescription(String colName) {
		// Splits on underscores, capitalizes only each part's first letter and joins with spaces:
		// cust_name gives Cust Name, ORDER_ID gives ORDER ID. Empty parts are skipped, so a__b
		// gives A B.
		StringTokenizer tokens = new StringTokenizer(colName, "_");
		String desc="";
		while (tokens.hasMoreTokens()) {
			String part = tokens.nextToken();
			String firstChar = part.substring(0,1);
			String rest = part.substring(1, part.length());
			part = firstChar.toUpperCase() + rest;

			if (desc.length()!=0)
			    desc += " ";
			desc += part;
		}

		return desc;
	}

    private void log(String msg) {
        // The two-space indent nests ordinary lines under the table headers, which pass an empty
        // indent.
        log(msg, "  ");
    }

    private void log(String msg, String indent) {
        try {
            // The log file is opened on the first message, replacing any existing file; without
            // one, messages go to standard output with the indent dropped and an extra blank line.
            if (log && logWriter == null) {
                logWriter = new BufferedWriter(new OutputStreamWriter(new
                            FileOutputStream(logfile)));

            }
            if (log) {
                logWriter.write(indent+msg);
                logWriter.newLine();
            } else {
                System.out.println(msg+"\n");
            }
        } catch (java.io.FileNotFoundException fnf) {
            System.exit(0);
        } catch (java.io.IOException ioe) {
            System.exit(0);
        }
    }

}
