/*
 * Writes a plain-text report describing a database: the session is configured from a JDBC config
 * file and opens a connection, and all listings come from that connection's JDBC metadata. main
 * checks for exactly three arguments, then builds the instance and calls process. The constructor
 * sets conn, meta_data, table_names and writer, so it must run before process. process writes a
 * header, gathers every table name, and then, for each table, writes its columns with type name
 * and size followed by its primary key columns. It then closes the file and exits the JVM.
 */
package com.galnozo.fpjava.util;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.systemClock;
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
import java.util.Vector;

/**
 * This class provides a means to output, to a text file, a summarization of a
 * database, namely the table names, column names, column types, and primary keys
 * that make up the database.
 */
public class SummarizeDatabase
{
	//-------------------------------------------------------------------------
	// local data
	//-------------------------------------------------------------------------
	private Connection		conn;
	/**
	 * Source of the table, column and primary key listings.
	 */
	private DatabaseMetaData	meta_data;
	/**
	 * Reassigned for each table in the loop in process, so it holds only the current table's
	 * columns.
	 */
	private ResultSet		columns;
	private ResultSet		primaries;
	/**
	 * Column count of the table currently being written. It bounds the loop that prints that
	 * table's columns.
	 */
	private int			numberOfColumns;
	/**
	 * Distinct primary key column names of the current table, in the order the driver reports
	 * them.
	 */
	private Vector			primary_vector;
	/**
	 * Holds every table name, collected fully before any per-table queries run.
	 */
	private Vector			table_names;
	BufferedWriter			writer;

	public SummarizeDatabase(String outputFilepath, String jdbcConfigFilepath, String jdbcConfigPrefix)
		throws fpException, RemoteException, SQLException, FileNotFoundException, IOException
	{
		ALsession	sess = new ALsession("SummarizeDatabaseSession", null);
		// The config file path is set on the session before the connection is requested with the
		// prefix.
		sess.setJDBCcfg(jdbcConfigFilepath);
		conn = sess.getDBconnection(jdbcConfigPrefix);
		meta_data = conn.getMetaData();
		table_names = new Vector();
		// FileOutputStream creates the file or truncates an existing one, and the writer uses the
		// platform default charset.
		writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFilepath)));
	}

	private void process()
		throws IOException, SQLException
	{
		// Restricts getTables to plain tables, so views and other object types are left out.
		String types[] = new String[1];

        	types[0] = "TABLE";

		String		url = meta_data.getURL();
		ResultSet	tables;
		// Null catalog and schema do not narrow the search, and "%" matches every table name.
		tables = meta_data.getTables(null, null, "%", types);

		String line1 = new String("DATABASE SUMMARIZATION");
		String line1a = new String("Created by: com.galnozo.util.SummarizeDatabase");
		String line2 = new String("DATABASE URL: " + url);
		String line3 = new String(systemClock.dateFormatted() + " " + systemClock.longTime());
		String line3a = new String("Format -> ['column type' : 'column size']");
		String line4 = new String("---------------------------------------------------------------------");

		writer.write(line1, 0, line1.length());
		writer.newLine();
		writer.write(line1a, 0, line1a.length());
		writer.newLine();
		writer.newLine();
		writer.write(line2, 0, line2.length());
		writer.newLine();
		writer.write(line3, 0, line3.length());
		writer.newLine();
		writer.newLine();
		writer.write(line3a, 0, line3a.length());
		writer.newLine();
		writer.write(line4, 0, line4.length());
		writer.newLine();
		writer.newLine();

		while (tables.next())
		{
			table_names.addElement(tables.getString("TABLE_NAME"));
		}

		for (int numTables = 0; numTables < table_names.size(); ++numTables)
		{
			String table = (String)table_names.elementAt(numTables);
			columns = meta_data.getColumns(null, null, table, "%");
			primaries = meta_data.getPrimaryKeys(null, null, table);
			primary_vector = new Vector();

			while (primaries.next())
			{
				// Skips a column name that is already recorded, so each key column is printed
				// once.
				if (!primary_vector.contains(primaries.getString("COLUMN_NAME")))
				{
					primary_vector.addElement(primaries.getString("COLUMN_NAME"));
				}
			}

			// These are parallel vectors indexed by column. Only name, typeN and size reach the
			// output.
			int columnCount = 0;
			Vector name = new Vector();
			Vector type = new Vector();
			Vector typeN = new Vector();
			Vector size = new Vector();
			Vector decm = new Vector();
			Vector pos = new Vector();

			while (columns.next())
			{
				name.addElement(columns.getString("COLUMN_NAME"));
				type.addElement(new Integer(columns.getInt("DATA_TYPE")));
				typeN.addElement(columns.getString("TYPE_NAME"));
				size.addElement(columns.getString("COLUMN_SIZE"));
				decm.addElement(columns.getString("DECIMAL_DIGITS"));
				pos.addElement(columns.getString("ORDINAL_POSITION"));
				columnCount++;
			}

			numberOfColumns = columnCount;

			String tableStr = new String(table);
			writer.write(tableStr, 0, tableStr.length());
			writer.newLine();

			for (int columnIndex = 0; columnIndex < numberOfColumns; ++columnIndex)
			{
				// For example, column "id" with type name "int4" and size "10" is written as "
				// id: [INT4 : 10]".
				String temp = new String("     " + name.elementAt(columnIndex) + ": ["
						+ (((String)(typeN.elementAt(columnIndex))).toUpperCase()) + " : " + size.elementAt(columnIndex) + "]");

				writer.write(temp, 0, temp.length());
				writer.newLine();
			}

			String	primaryStr = "   PRIMARY KEY (";

			for (int primaryIndex = 0; primaryIndex < primary_vector.size(); ++primaryIndex)
			{
				// A comma goes before every name except the first. Keys a and b give "   PRIMARY
				// KEY (a,b)", and a table with no key gives "   PRIMARY KEY ()".
				primaryStr = new String(primaryStr + (primaryIndex == 0 ? "" : ",") + primary_vector.elementAt(primaryIndex));
			}
			primaryStr = new String(primaryStr + ")");
			writer.write(primaryStr, 0, primaryStr.length());
			writer.newLine();
			writer.newLine();
		}
		// Closing flushes the buffered text. The exit that follows ends the JVM, so nothing after
		// process runs.
		writer.close();
		System.out.println("DONE!");
		System.exit(0);
	}

	public static void main(String[] args)
	{
		if (args.length != 3)
		{
			System.out.println("Usage: SummarizeDatabase [output_file] [jdbc_file] [jdbc_prefix]");
			System.exit(0);
		}
		try
		{
			SummarizeDatabase	inst = new SummarizeDatabase(args[0], args[1], args[2]);
			inst.process();
		}
		catch (Exception e)
		{
			// Any failure in setup or writing is reported by its message alone.
			System.out.println("Exception: " + e.getMessage());
		}
	}
}
