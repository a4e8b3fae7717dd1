package com.galnozo.fpjava.al;

import com.galnozo.fpjava.WorkName;
import com.galnozo.fpjava.fpException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is a thread you can call from a servlet to run and build multiple records
 * in a table, by loading from a comma delimited flat text file.
 <p>
 You can set up the thread to perform insert statements if the record is not found,
 or to only do updates. If you do updates, they can be filtered out by filtering methods.
 
 When you construct this class it should be passed the name of the flat text file to 
 be loaded.

*/
public abstract class TableLoader extends Thread    
    { 
    public static final int STATUS_PRESTART = 0;
    public static final int STATUS_RUNNING = 1;    
    public static final int STATUS_COMPLETE = 2;  
    public static final int STATUS_ERRORED = -1;  
    
    protected boolean debug = false; 
    
    private String importFile;
    private String connectionType;
    private String parameter; 
    private Connection conn;
    private boolean releaseConnection = true;
    private BufferedReader reader;   
    private ALsession session;   
    private Entity entity;
    private fieldlist csvLayoutFields; 
    private fieldlist keyFields;
    private fieldlist insertFields;
    private fieldlist updateFields; 
    private boolean discardLeadingSpaces = false;
    private boolean doInserts = true;
    private boolean noKeyLookups = false;
    private boolean deleteRecordsNotFound = false;
    private String deleteTempTable;
    
    private int lineCount; 
    private int skipCount;
    private int insertCount;
    private int updateCount;     
    private int status;
    
    private Statement delStmt; 
    private String specialDeleteWhere = null;
    private static final double DEFAULT_RATIO = 0.75;
    private double minimumDeleteRatio = DEFAULT_RATIO;    
    
    private static int runTotal; 
    private static int runTotal_nl; 
    private static int successTotal; 
    private static int successTotal_nl; 
    private static int lineCountTotal; 
    private static int lineCountTotal_nl; 
    private static int skipCountTotal; 
    private static int skipCountTotal_nl; 
    private static int insertCountTotal; 
    private static int insertCountTotal_nl; 
    private static int updateCountTotal;  
    private static int updateCountTotal_nl;  
    
    
    private int connectionFlavor = -1;

    // Used for std output
    private static final SimpleDateFormat df =
	new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
    
    
    /**
        Constructor. 
    */
    
    public TableLoader (String importFile, String connectionType) throws IOException
        { 
        this.importFile = importFile;  
        this.connectionType = connectionType;
        }    
        
        
    /**
        Secondary Constructor. 
    */
    
    public TableLoader (String importFile, Connection conn, boolean releaseConnection)        
        {
        this.importFile = importFile;
        this.conn = conn;
        this.releaseConnection = releaseConnection;
        }           
    
    

    public void run ()
        {  
        // These static totals are shared by every loader thread and are incremented without
        // synchronization.
        runTotal++;
        runTotal_nl++; 
        
        entity = getEntity();
        
	session = entity.getSession();
 
        csvLayoutFields = getCsvLayoutFields(); 
        keyFields = getKeyFields();
        insertFields = getInsertFields();
        updateFields = getUpdateFields();     
         
        // Initialize counters 
        lineCount = 0;
        skipCount = 0;
        insertCount = 0;
        updateCount = 0; 
        
        if (debug) stdout ("Loading import file for " + entity.getTableName() + " table.");
        
        String line = null;
        

          
    	try 
    	    {
    	    // Set the status to running.
    	    status = STATUS_RUNNING;
    	    
        	// A connection is fetched here only when none was passed in; with the first
        	// constructor, conn is null until run starts.
        	if (conn == null) 
        	    {
	    	    conn = session.getDBconnection(connectionType);
	    	    // connectionFlavor stays -1 when a connection was supplied through the secondary
	    	    // constructor.
	    	    connectionFlavor = ConnectionFlavor.getFlavor (conn);
        	    }
    
    	    // If asked to do any deletions, we need a temp table.
            if (deleteRecordsNotFound)
                {
        	    createTempTable();
        	    }
    	    
        	reader = new BufferedReader(new FileReader(importFile));
    
    	    // The counter is bumped after every readLine, including the final null, so lineCount
    	    // ends one above the number of lines read.
    	    line = reader.readLine();
    	    incrementLineCounts ();   
    
    	    // a pre run hook, if the overriding method needs one.
    	    // The overriding method may need this to do something like
    	    // get values for header record. 
    	    preRun(); 
        		    
            while (line != null) 
                {  
                // Use the fieldlist loadCommaDelimited()
                csvLayoutFields.loadCommaDelimited(line, discardLeadingSpaces); 
                
                // A hook that allows the overriding method to set values in fields as needed
                // e.g. date conversions. 
                postLoadCsvLayoutFields();
                
                // A hook that allows the overriding method to see if it should skip a record
                // e.g. don't process 'Y' records. 
                if (!preKeyLookup())
                    {
                    // Keys are recorded before the key lookup, so a record is kept from deletion
                    // even when postKeyLookup later skips it.
                    if (deleteRecordsNotFound)
                        {
                        writeToTempTable ();
                        }
                    
                    // Determine if we have any corresponding record in existing table.
                    boolean foundRecord = false;
                    // When key lookups are off this is always 0, so every record goes down the
                    // insert path.
                    int reccnt = keyLookup();
                    if (reccnt > 0) 
                        foundRecord = true;
                    
                    // A hook that allows the overriding method to see if it should skip a record
                    // that was found on fetch.
                    // e.g. don't update 'Y' records. 
                    if (!postKeyLookup(foundRecord))
                        {     
                        if (foundRecord)
                            {
                            // A key lookup may match several rows; each is visited by position and
                            // updated only when its values differ.
                            for (int i=0; i < reccnt; i++)
                                {
                                // Based on key lookup comparison, load the list determined, or skip.     
                                entity.setCurrentPosition(i);
                                if (hasChanges())
                		            update();
                                }
                            }
                        else if (doInserts)
                            {
                	        insert();
                            }
                        }
                    else
                        incrementSkipCounts ();
                    }
                else
                    incrementSkipCounts ();
                 
                // Read the next line and continue the loop. 
                line = reader.readLine();
                incrementLineCounts ();   
                }
        
    		reader.close(); 
            
            if (deleteRecordsNotFound)
                deleteRecordsNotFound ();
    		
    		// The connection is released here on success, and in the catch below after an exception.
    		if (releaseConnection)
    		    session.releaseDBconnection(conn); 
        
            if (debug)
                {
		        stdout ("Read " + lineCount + " lines from import file.");
		        stdout ("Inserted " + insertCount + " records.");
		        stdout ("Updated " + updateCount + " records.");
		        stdout ("Skipped " + skipCount + " records.");
			stdout ("Successful." );
                }    
                
            status = STATUS_COMPLETE;
            }        
        catch (Exception e)
    	    {
    	    // Failures are reported, not rethrown, so callers must poll getStatus for
    	    // STATUS_ERRORED.
    	    session.reportException (e);
    	    if (releaseConnection)
    	        session.releaseDBconnection(conn);
    	    
            if (debug)
                {
		        stdout ("Failed in run. last key = [" + entity.getPrimaryKey() + "]");
		        stdout ("Last line read = " + line );
		        stdout ("Read " + lineCount + " lines from import file.");
		        stdout ("Inserted " + insertCount + " records."); 
		        stdout ("Updated " + updateCount + " records.");
		        stdout ("Skipped " + skipCount + " records.");
                }
                
            status = STATUS_ERRORED;
    	    return;
    	    } 
    	    
    	// Successful run if we get here.
    	successTotal++; 
    	successTotal_nl++;    
        } 
        
    private void deleteRecordsNotFound () throws SQLException 
        {
        // By default, we'll use an empty string special delete where.
        String spWhere = getSpecialDeleteWhere();;
        if (spWhere == null)
            spWhere = "";
        String where = "";
        if (!spWhere.equals(""))
            {
            where = " where " + spWhere;
            }
        
        String stmt = "select count(*) from " + entity.getTableName() + where + entity.getSemi();
        ResultSet rs = delStmt.executeQuery(stmt); 
        
        // next() moves to the single row; the statement comes from createStatement() with
        // no arguments, so the result set is forward-only.
        rs.next();
        // The single count(*) column is read by the label "count", so this relies on the database
        // naming an unaliased count column that way.
        int count = rs.getInt("count");
        session.println(entity.getTableName() + " count = " + count);
         
        stmt = "select count(*) from " + deleteTempTable + entity.getSemi();
        rs = delStmt.executeQuery(stmt); 
        
        rs.next();
        int tempCount = rs.getInt("count");
        session.println(deleteTempTable + " count = " + tempCount);
        
        // Skip the deletes if the import is much smaller than the table.
        double ratio = (double)tempCount / (double)count;
        session.println("Size ratio = " + ratio + ", minimum = " + minimumDeleteRatio);
        if (ratio < minimumDeleteRatio)
            {
            session.println("Skipping deletes");
            return;
            }
         
        StringBuffer sb = new StringBuffer();
        
        if (!spWhere.equals(""))
            spWhere = spWhere + " and ";
        
        // Rows survive only if their full primary key was written to the temp table; the special
        // where clause limits which rows are candidates at all.
        sb.append("delete from " + entity.getTableName() + " where " + spWhere + "not exists(select 1 from ");
        sb.append(deleteTempTable + " where ");

        field[] keyFieldArray = entity.getPrimaryKeyFieldList().getfields();

        for (int i=0; i<keyFieldArray.length; i++)
            {
            if (i != 0)
                {
                sb.append(" and ");
                }
            sb.append(keyFieldArray[i].getname() + " = " + 
                        entity.getTableName() + "." +
                        keyFieldArray[i].getname());
            }        
        sb.append(");");
        
        session.println("Preparing to remove deletes: " + sb.toString());
        int rowsDel = delStmt.executeUpdate(sb.toString());
        session.println(rowsDel + " records deleted");
        } 
        
    private void writeToTempTable () throws SQLException  
        {
        StringBuffer sb = new StringBuffer();
        sb.append("insert into " + deleteTempTable + " ");
        
        sb.append(keyFields.formatSqlInsert(connectionFlavor) + ";");
        
        delStmt.executeUpdate(sb.toString());
        }
    
    private void createTempTable () throws SQLException 
        { 
	    // A generated name keeps concurrent loaders on the same database from sharing a temp
	    // table.
	    deleteTempTable = "TLT" + WorkName.getWorkName(10); 
	    fieldlist key = entity.getPrimaryKeyFieldList();
         
        StringBuffer sb = new StringBuffer();
        sb.append("create temp table " + deleteTempTable + "(\n");

        field[] keyFieldArray = key.getfields();

        for (int i=0; i<keyFieldArray.length; i++)
            {
            String type = null;
	        // Field type 1 maps to INTEGER; every other type becomes fixed-width CHARACTER sized
	        // by the field length.
	        if (keyFieldArray[i].getfieldinfo().getfieldtype() == fieldinfo.FT_NUMBER)
	    		type = "INTEGER";
	    	else
			    {
		        type = "CHARACTER(" + keyFieldArray[i].getlength() + ") ";
			    }
            sb.append("\""+keyFieldArray[i].getname() + "\" " + type + ",\n");
            }
         
        // Create a key with all of the fields. 
        sb.append("PRIMARY KEY (");
        for (int i=0; i<keyFieldArray.length; i++)
            {
            if (i!=0)
                sb.append(",");
            sb.append("\""+keyFieldArray[i].getname()+"\"");
            }
        sb.append("));");
        
        // The temp table and all later deletes share this one statement, so it must come from the
        // same connection that the temp table lives on.
        delStmt = conn.createStatement();
        session.println("Creating temp table for deletes: " + sb.toString());
        int rowCount = delStmt.executeUpdate(sb.toString());
        session.println("Returned: " + rowCount);             
        } 
            
    /**
        If set to true will discard spaces from the front 
        of the column readin. The default is to leave them there.
    */
    
    public void discardSaveLeadingSpaces (boolean discardLeadingSpaces )
        {
        this.discardLeadingSpaces = discardLeadingSpaces;        
        }        
        
    
    /**
    	Sets whether to print debugging statements to stdout. Defaults
    	to false.
    	
    	@param setting
    	    true or false
    */
    
    protected void setDebug (boolean setting)
        {
    	debug=setting;
    	} 
    
    
    /**
        Entity that represents the table to be loaded into. 
    */
    
    protected abstract Entity getEntity (); 
    
    
    /**
        Must return a fieldlist that represents all the fields in the 
        import file, in the same order as in the import file. 
    */
    
    protected abstract fieldlist getCsvLayoutFields (); 
    
    
    /**
        Must return a fieldlist that represents to compare the fields to when looking 
        up a record in the table.  
    */
    
    protected abstract fieldlist getKeyFields (); 
    
    
    /**
        Must return a fieldlist that represents to get the data from when 
        inserting a record in the table.  
    */
    
    protected abstract fieldlist getInsertFields (); 
    
    
    /**
        Must return a fieldlist that represents to get the data from when 
        updating a record in the table.  
    */
    
    protected abstract fieldlist getUpdateFields (); 


    /**
        Method to get the Connection that this instance is using. Overriding
        methods might use this if they need to do updates/inserts/selects 
        with another entity (or maybe straight SQL, platform diff notwithstanding). 
    */
    
    protected Connection getConnection ()
        {
        return conn;
        } 
    

    /**
        Hook to do anything desired before continuing with
        the run method. 
    */
    
    protected void preRun () throws fpException, RemoteException
        {
        } 
    


    /**
        Hook to manipulate the csvLayoutFields after loading them from file. 
    */
    
    protected void postLoadCsvLayoutFields () throws fpException, RemoteException
        {
        } 
    

    /**
        Hook to do anything desired before inserting. This comes after the fields
        have been copied from the raw fields.
    */
    
    protected void preInsert () throws fpException, RemoteException
        {
        } 
    


    /**
        Hook to do anything desired before updating. This comes after the fields
        have been copied from the raw fields.
    */
    
    protected void preUpdate () throws fpException, RemoteException
        {
        } 
    
    
    /**
        Hook to do anything desired before performing the key
        lookup. 
        
        @return boolean
            true means skip the record, false means continue processing. 
    */
    
    protected boolean preKeyLookup () throws fpException, RemoteException
        {
        return false;
        } 


    /**
        Hook to do anything desired after performing the key
        lookup. 
        
        @return boolean
            true means skip the record, false means continue processing. 
    */
    
    protected boolean postKeyLookup (boolean foundRecord) throws fpException, RemoteException
        {
        return false;
        } 
    
    
    /**
        Method to do key lookup. Returns the number of records found,
        or 0 if key lookups are turned off.
    */
    
    private int keyLookup() throws fpException  
        { 
        if (noKeyLookups)
            return 0;
        
        int fieldCount = keyFields.fieldCount();
        String[] whereFieldNames = new String[fieldCount];
        String[] whereFieldValues = new String[fieldCount];
        
        for (int i=0; i<fieldCount; i++)
            {
            field tmpField = keyFields.getfield(i);
            whereFieldNames[i] = tmpField.getname();
            // Values are compared and searched in chopped form, as produced by chop().
            whereFieldValues[i] = tmpField.chop();
            }
        return entity.select (conn, whereFieldNames, whereFieldValues);
        } 
    
    
    /**
        Method to compare the update fields with the entity fields and determine
        if anything has changed. 
    */
      
    private boolean hasChanges() throws fpException
        {
    
        int fieldCount = updateFields.fieldCount();
    
        fieldlist entityFields = entity.getFields();
    
        for (int i = 0 ; i < fieldCount ; i++)
            {
            field tmpUpdateField = updateFields.getfield(i);
            // Each update field must exist by name in the entity's field list; the name lookup is
            // used directly.
            field tmpEntityField = entityFields.getfield(tmpUpdateField.getname());
    
    
            // Any single differing field marks the row as changed; when the update list is empty,
            // nothing is ever updated.
            if ( !tmpUpdateField.chop().equals(tmpEntityField.chop() ) )
                return true;
    
            }
    
        return false;
        }
    
    
    /**
        Method to handle performing the insert.
    */
    
    private void insert() throws fpException, RemoteException
        {
        // Import values are copied into the insert fields and then into the entity, so preInsert
        // sees final entity values.
        insertFields.load (csvLayoutFields);
        entity.getFields().load (insertFields);
        
        preInsert();
    	    
        entity.insert(conn);
    
    	insertCount++;
    	insertCountTotal++;
    	insertCountTotal_nl++;
        } 


    /**
        Method to handle performing the update.
    */
    
    private void update() throws fpException, RemoteException
        {
        updateFields.load (csvLayoutFields);
        entity.getFields().load (updateFields);
        
        preUpdate();
    	    
        entity.update(conn);
        
	    updateCount++;
	    updateCountTotal++;
	    updateCountTotal_nl++;
        } 


    /**
        Helper Method to increment record counts.
    */
    
    private void incrementLineCounts ()
        {
        lineCount++;   
        lineCountTotal++;
        lineCountTotal_nl++;
        }        


    /**
        Helper Method to increment skip counts.
    */
    
    private void incrementSkipCounts ()  
        {
        skipCount++;    
        skipCountTotal++;   
        skipCountTotal_nl++;
        
        if (debug)
            stdout ("Skipping record " + lineCount);
        }   
          
 
    private void stdout(String msg)
	{
	System.out.println(df.format(new Date()) + " | " + this.getClass().getName() + " | " + msg); 
	}
	
   
 
    /** Method to load a field with the current data and time
        @param datetime
            The datetime field to load the current date/time into
    */
   
    public static void clock (field datetime)
        {  
        // The time is loaded as text without fractional seconds, so the field's own load(String)
        // does the parsing.
        SimpleDateFormat formatter  =   new   SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        GregorianCalendar cal        =   new   GregorianCalendar();
        String formatted           =   formatter.format (cal.getTime());
    	datetime.load (formatted);  
        }


    /**
        @return total number of loaders run since the last class load.
    */
    
    public static int getRunTotal ()  
        {
        return runTotal;   
        }   
        

    /**
        @return total number of loaders run since the last call, or since class(re)load.
    */
    
    public static int getRunTotal_nl ()  
        { 
        // The _nl getters reset their counter on each call, so only one consumer should poll them.
        int retval = runTotal_nl;
        runTotal_nl = 0;
        return retval;   
        }   


    /**
        @return total number of loaders completed since the last class load.
    */
    
    public static int getSuccessTotal ()  
        {
        return successTotal;   
        } 
    
    
    /**
        @return total number of loaders completed since the last call, or since class(re)load.
    */
    
    public static int getSuccessTotal_nl ()  
        { 
        int retval = successTotal_nl;
        successTotal_nl = 0;
        return retval;   
        } 
        

    /**
        @return total number of lines read since the last class load.
    */
    
    public static int getLineCountTotal ()  
        {
        return lineCountTotal;   
        }   
        

    /**
        @return total number of lines read since the last call, or since class(re)load.
    */
    
    public static int getLineCountTotal_nl ()  
        { 
        int retval = lineCountTotal_nl;
        lineCountTotal_nl = 0;
        return retval;   
        }   


    /**
        @return total number lines skipped since the last class load.
    */
    
    public static int getSkipCountTotal ()  
        {
        return skipCountTotal;   
        }   
        

    /**
        @return total number of lines skipped since the last call, or since class(re)load.
    */
    
    public static int getSkipCountTotal_nl ()  
        { 
        int retval = skipCountTotal_nl;
        skipCountTotal_nl = 0;
        return retval;   
        }         
 

    /**
        @return total number of records inserted since the last class load.
    */
    
    public static int getInsertCountTotal ()  
        {
        return insertCountTotal;   
        }   
        

    /**
        @return total number of records inserted since the last call, or since class(re)load.
    */
    
    public static int getInsertCountTotal_nl ()  
        { 
        int retval = insertCountTotal_nl;
        insertCountTotal_nl = 0;
        return retval;   
        } 
    
 
    /**
        @return total number of records updated since the last class load.
    */
    
    public static int getUpdateCountTotal ()  
        {
        return updateCountTotal;   
        }   
        

    /**
        @return total number of records updated since the last call, or since class(re)load.
    */
    
    public static int getUpdateCountTotal_nl ()  
        { 
        int retval = updateCountTotal_nl;
        updateCountTotal_nl = 0;
        return retval;   
        } 
    
                
    public int getStatus()
        {
        return status;
        }
        
        
    public void setStatus(int status)
        {
        this.status = status;
        }
    
    
    public String getParameter()
        {
        return this.parameter;
        }
        

    public void setParameter(String parameter)
        {
        this.parameter = parameter;
        }
    
    
    /**
        A helper method that will take a parameter in and 
        parse it using the delimiter passed in from a StringTokenizer.
        If parameter is null, this method will return null. 
    */
    
    public String[] getParsedParameter(String delim)
        {
        // Consecutive delimiters produce no empty tokens, so "a,,b" with "," gives two entries.
        if (parameter == null)
            return null;
        
        Vector params = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(parameter,delim);
        
        while (tokenizer.hasMoreTokens())
            {
            params.add(tokenizer.nextToken());
            }
        
        String[] paramsArray = new String[params.size()];
        params.toArray(paramsArray);
        
        return paramsArray;
        }
    
    
    /**
        Defaults to true. Meaning: Perform inserts if no matching record found. 
        If false, inserts will not be performed. 
    
    */
    
    public boolean isDoInserts()
        {
        return doInserts;
        }
    
    
    /**
        Defaults to true. Meaning: Perform inserts if no matching record found. 
        If false, inserts will not be performed. 
    */
    
    public void setDoInserts(boolean doInserts)
        {
        this.doInserts = doInserts;
        }
        
    
    public String getImportFile()
        {
        return importFile;
        }


    public boolean isNoKeyLookups()
        {
        return noKeyLookups;
        }
        
    
    public void setNoKeyLookups(boolean noKeyLookups)
        {
        this.noKeyLookups = noKeyLookups;
        }   
    
    
    /**
        Defaults to false. Meaning: Do not delete records not found
        in import.
    
    */
    
    public boolean isDeleteRecordsNotFound()
        {
        return deleteRecordsNotFound;
        }
        
    
    /**
        Defaults to false. Meaning: Do not delete records not found
        in import. 
    */
    
    public void setDeleteRecordsNotFound(boolean deleteRecordsNotFound)
        {
        this.deleteRecordsNotFound = deleteRecordsNotFound;
        } 
    
    /*
     * This allows us to do deletes on a set of the records, based on some value
     * that ideally isn't part of the key. e.g. you have a key, plus an enterprise
     * partition nbr that remains constant table wide. DON'T include where keyword 
     * in it, just start with the field, the operator and the filter value(s).
     * ... partitionfield = 't' or UPPER(nametosearch) like 'A%' ...
     */
    public String getSpecialDeleteWhere() {
    	return specialDeleteWhere;
    }
    public void setSpecialDeleteWhere(String specialDeleteWhere) {
    	this.specialDeleteWhere = specialDeleteWhere;
    }
	public double getMinimumDeleteRatio() {
		return minimumDeleteRatio;
	}
	public void setMinimumDeleteRatio(double d) {
		// Clamp to the range 0..1.
		if (d > 1) {
			d = 1;
		} else if (d < 0)	{
			d = 0;
		}
		minimumDeleteRatio = d;
	}
    }
