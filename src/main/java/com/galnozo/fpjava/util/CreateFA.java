/*
 * Generates the Java source of a sql_fa subclass for one database table. The constructor opens a
 * JDBC connection through an ALsession set up from the given config file. It reads the table's
 * primary-key names and column metadata into parallel arrays indexed by column order. It then
 * calls createFile, which builds the whole class as one string and writes it to filepath +
 * filename + ".java", taking one constructor line per column from instanceType. Whether it
 * succeeds or fails, the constructor ends the JVM with exit status 0.
 */
package com.galnozo.fpjava.util;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.FileContext;
import com.galnozo.fpjava.fpException;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 *	This is a way to create fp FileAccess Objects from a datadictionary.
 *	The table's columns and primary keys are read from the database metadata
 *	and a sql_fa subclass source file is written.
 */
public class CreateFA {

	ALsession session;
	Connection con;
	DatabaseMetaData dbmd;
	FileContext filecontext;
	ResultSet columns;
	ResultSet primarys;
	String filename;
	String filepath;
	String pckg;
	/**
	 * Prefix for each generated field's description, so column NAME is described as COL_NAME.
	 */
	String descString = "COL_";
	String jdbcCFGlocation;
	String colName[];
	int colType[];
	String primaryKeys[];
	int numberOfColumns;
	int numberOfPrimaryKeys;
	int primaryLocations[];
	int colSize[];
	int decimalDigits[];
	int position[];
	/**
	 * Set when the table has at least one primary key; createFile clears it once every key has
	 * been matched, so later columns skip the comparison.
	 */
	boolean priExists = false;


	public CreateFA(String pckg, String filename, String filepath, String databasePrefix, String tableName, String cfgFile)
	{
		try {
		
			this.pckg = pckg;
			this.filename = filename;
			this.filepath = filepath;
			this.jdbcCFGlocation = cfgFile;
		
			session = new ALsession("CreateFA",null);
			session.setJDBCcfg(jdbcCFGlocation);
			// The databasePrefix selects which configured connection the session returns; the
			// metadata calls below pass null catalog and schema, so those do not narrow the
			// search.
			con = session.getDBconnection(databasePrefix);
			dbmd = con.getMetaData();
			
			columns = dbmd.getColumns(null, null, tableName, "%");
			primarys = dbmd.getPrimaryKeys(null, null, tableName);
			
			// Key names are kept in the order getPrimaryKeys returns them, and createFile matches
			// them against the columns in that order.
			int numPri = 0;
			Vector pri = new Vector();
			while( primarys.next() ) {
				pri.addElement(primarys.getString("COLUMN_NAME"));
				numPri++;
				priExists = true;
			}
			numberOfPrimaryKeys = numPri;
			primaryKeys = new String[numberOfPrimaryKeys];
			for( int k = 0; k < numPri; k++ ) primaryKeys[k] = (String)pri.elementAt(k);
			
			int i=0;
			Vector name = new Vector();
			Vector type = new Vector();
			Vector size = new Vector();
			Vector decm = new Vector();
			Vector pos = new Vector();
			// Reading size and decimal digits as strings lets a SQL NULL come back as null, which
			// the loop below turns into 0.
			while ( columns.next() ) {
				name.addElement(columns.getString("COLUMN_NAME"));
				type.addElement(new Integer(columns.getInt("DATA_TYPE")));
	           		size.addElement(columns.getString("COLUMN_SIZE"));
	           		decm.addElement(columns.getString("DECIMAL_DIGITS"));
            		pos.addElement(columns.getString("ORDINAL_POSITION"));
	           	i++;
          	} 
          	numberOfColumns = i;
          	colName = new String[numberOfColumns];
          	colType = new int[numberOfColumns];
          	colSize = new int[numberOfColumns];
          	decimalDigits = new int[numberOfColumns];
          	position = new int[numberOfColumns];
          	for (int j = 0; j < numberOfColumns; j++) {
          		colName[j] = (String)name.elementAt(j);
             	colType[j] = ((Integer)type.elementAt(j)).intValue();
             	// A null size or digit count becomes 0, so a VARCHAR with no reported size is
             	// generated as fstring( 0, ... ).
             	if ( ((String)size.elementAt(j)) != null) {
             		colSize[j] = Integer.parseInt(((String)size.elementAt(j)));
             	}
             	else colSize[j] = 0;
             	if ( ((String)decm.elementAt(j)) != null) {
             		decimalDigits[j] = Integer.parseInt(((String)decm.elementAt(j)));
             	}
             	else decimalDigits[j] = 0;
             	position[j] = Integer.parseInt(((String)pos.elementAt(j)));
          	}
          	// createFile reads the arrays filled above, so it must run after them; the exit that
          	// follows ends the program on success too, so nothing after constructing a CreateFA
          	// runs.
          	createFile();
          	System.out.println("Created: " + filepath + filename + ".java");
          	System.exit(0);

        }
        catch (RemoteException re)
        {
        	System.out.println("RemoteException: " + re.getMessage());
        	System.exit(0);
        }
        catch (fpException fpe)
				{
        	System.out.println("fpException: " + fpe.getMessage());
        	System.exit(0);
        }
        catch (SQLException sqle)
        {
        	System.out.println("SQLException: " + sqle.getMessage());
        	System.exit(0);
        }
        catch (FileNotFoundException fnfe)
				{
        	System.out.println("FileNotFoundException: " + fnfe.getMessage());
        	System.exit(0);
        }
        catch (IOException ioe)
				{
        	System.out.println("IOException: " + ioe.getMessage());
        	System.exit(0);
        }
		
	}

	public void createFile() throws java.io.FileNotFoundException, java.io.IOException
	{
		// Index of the next primary key to look for; it moves forward only on a match.
		int priKeyLoc = 0;
		BufferedWriter writer = new BufferedWriter(
        					new OutputStreamWriter(
										new FileOutputStream( filepath + filename + ".java" )
									)
								);

		// The whole generated class is built in one string and written in a single call at the
		// end.
		String writeLine = "package " + pckg + ";\nimport com.galnozo.fpjava.*;";
		writeLine += "\nimport com.galnozo.fpjava.al.*;\n\npublic class " + filename;
		writeLine +=  " extends sql_fa\n{\n";

		for( int i = 0; i < numberOfColumns; i++)
		{
			writeLine += "\tpublic field " + colName[i] + ";\t\t\t//" + i;
			// Keys are matched in sequence: column i is marked only if it equals the next
			// unmatched key, so keys are found only when they appear in the same relative order as
			// the columns. Example: keys [ID, CODE] with columns ID, NAME, CODE mark ID, skip
			// NAME, mark CODE, then clear priExists.
			if( priExists )
			{
				if( colName[i].equals( primaryKeys[priKeyLoc] ) )
				{
					writeLine += " PRIMARY KEY" ;
					priKeyLoc++;
				// Clearing the flag stops further comparisons, which would otherwise index
				// primaryKeys past its end.
				if( priKeyLoc == numberOfPrimaryKeys )	priExists = false;
				}
			}
			writeLine += "\n";
		}

		writeLine += "\n\tpublic " + filename + "()\n\t{\n";
		// Each column gets one constructor line from instanceType, in column order.
		for( int i = 0; i < numberOfColumns; i++)
		{
			writeLine += instanceType(i);
		}

		writeLine += "\n\t\tfield tmp[] = { ";
		// All but the last column are followed by a comma, and a new line starts before columns 5,
		// 10, 15 and so on. With seven columns, the first line holds columns 0 to 4 and the next
		// holds 5 and 6.
		for( int i = 0; i < numberOfColumns-1; i++)
		{
			if( (i % 5) == 0 && i != 0 ) writeLine += "\n\t\t\t";
			writeLine += colName[i] + ", ";
		}
		// With zero columns this index is -1 and throws, so the table must have at least one
		// column.
		writeLine += colName[ numberOfColumns - 1 ] + " };\n";
		writeLine += "\n\t\tfldlst = new fieldlist(tmp);\n";

		writeLine += "\n";
		// The generated constructor makes column 0 both the primary key and the edit link, and
		// lists every column as viewable and searchable in column order.
		writeLine += "\t\tint PRIMARY_KEY = 0;\n";
		writeLine += "\t\tint EDIT_FIELD = 0;\n";
		writeLine += "\t\tint VIEW_LEN = " + numberOfColumns + ";\n";
		writeLine += "\t\tint SEARCH_LEN = " + numberOfColumns + ";\n";
		writeLine += "\t\tprimarykey = PRIMARY_KEY;\n";
		writeLine += "\t\teditlinkfield = EDIT_FIELD;\n";
		writeLine += "\t\tviewcolumns = new int[VIEW_LEN];\n";
		writeLine += "\t\tfor (int i1 =0;i1<VIEW_LEN;i1++)  {\n";
		writeLine += "\t\t\tviewcolumns[i1] = i1;\n";
		writeLine += "\t\t}\n";
		writeLine += "\t\tsearchcolumns = new int[SEARCH_LEN];\n";
        writeLine += "\t\tfor (int i1 =0;i1<SEARCH_LEN;i1++)  {\n";
      writeLine += "\t\t\tsearchcolumns[i1] = i1;\n";
         writeLine += "\t\t}\n";

		writeLine += "\t}\n";
		writeLine += "}\n";

		// close also flushes the buffered text; without it the file could be left empty or
		// partial.
		writer.write(writeLine);
		writer.close();
	}

	/**
	 * Types not listed here become fstrings of the column's size. LONGVARCHAR ends up with a
	 * doubled semicolon.
	 */
	public String instanceType(int i)
	{
		// Each type test below is independent and appends to s. Example: a VARCHAR column NAME of
		// size 30 yields \t\tNAME = new fstring( 30, "NAME", "COL_NAME" );
		String s = "\t\t" + colName[i] + " = new ";
		int type = colType[i];
		if( type == Types.VARCHAR || type == Types.CHAR ) 	s += "fstring( " + colSize[i] + ", \"" + colName[i] + "\", \"" + descString + colName[i] + "\" )";

		if( type == Types.LONGVARCHAR )  							s += "vstring( \"" + colName[i] + "\", \"" + descString + colName[i] + "\" );\n";

		// All these numeric types, BIT included, map to fnumber with the column size and decimal
		// digits, where a null digit count was stored as 0.
		if( type == Types.INTEGER || type == Types.TINYINT || type == Types.SMALLINT || type == Types.BIGINT || type == Types.NUMERIC || type == Types.DECIMAL || type == Types.FLOAT || type == Types.DOUBLE || type == Types.REAL || type == Types.BIT)
		s += "fnumber( " + colSize[i] + ", " + decimalDigits[i] + ", \"" + colName[i] + "\", \"" + descString + colName[i] + "\" )";

		// TIMESTAMP passes the column size as fdate's first argument, while DATE passes a fixed
		// format constant instead.
		if( type == Types.TIMESTAMP ) s += "fdate( " + colSize[i] + ", \"" + colName[i] + "\", \"" + descString + colName[i] + "\" )";

		if( type == Types.DATE ) s += "fdate( fpdateformat.FORMAT_YYMD, \"" + colName[i] + "\", \"" + descString + colName[i] + "\" )";

		// If the string still ends in " = new ", no branch above matched, and that is how the
		// fallback is detected.
		if( s.endsWith(" = new ") ) s += "fstring( " + colSize[i] + ", \"" + colName[i] + "\", \"" + descString + colName[i] + "\" )";

		s += ";\n";

		return s;
	}
}
