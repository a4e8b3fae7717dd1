package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpstringformat;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

/**
 * Methods to format SQL Strings, etc for different jdbc drivers.
 */
public class ConnectionFlavor
{

    /** unknown driver.   */
    public static final int UNKNOWN = 0;
    /** MySQL driver.   */
    public static final int MYSQL = 1;
    /** Postgres driver.   */
    public static final int POSTGRES = 2;
    /** MS SQL Server driver.   */
    public static final int MSSQL = 3;
    /** DB/C FS driver.   */
    public static final int FS = 4;

    /** String descriptions corresponding to each of the above constants.
     *  those are indices into this array.
     */
    public static final String[] description = {
            "Unknown Database Type",
            "My SQL",
            "PostgreSQL",
            "MS Sql Server",
            "FS3"
    };

    /**
     * figures out the flavor associated with the given database connection. flavor
     *  will be returning one of the pre-defined constants.
     * @param con a database connection to determine its flavor.
     * @return int flavor--one of UNKNOWN, MYSQL, POSTGRES, MSSQL, FS from this class.
     * @exception SQLException if a sql exception occurs
     */
    public static int getFlavor(Connection con) throws SQLException {
        // Product names are compared exactly, ignoring case; any name not listed, including a
        // variant string, maps to UNKNOWN.
        String dbname=con.getMetaData().getDatabaseProductName();

        int retval=UNKNOWN;
        if (dbname.equalsIgnoreCase("PostgreSQL")) {
            retval=POSTGRES;
        }else if (dbname.equalsIgnoreCase("SQL Server")) {
            retval=MSSQL;    
        }else if (dbname.equalsIgnoreCase("Microsoft SQL Server")) {
            retval=MSSQL;
        }else if (dbname.equalsIgnoreCase("DB/C FS")) {
            retval=FS;
        }else if (dbname.equalsIgnoreCase("MySQL")) {
            retval=MYSQL;
        }
        return(retval);
    }

    /**
     * this is a debugging friend, provides a string with some useful
     *  information about a connection.
     * @param con a database connection to describe.
     * @return String some description of the database connection.
     * @exception SQLException if a sql exception occurs.
     */
    public static String getFlavorDescription(Connection con) throws SQLException {
        DatabaseMetaData dbm=con.getMetaData();
        // The flavor constants double as indices into description, so both must be changed
        // together.
        return(ConnectionFlavor.description[getFlavor(con)]+", Database : "+dbm.getDatabaseProductName()+" "+dbm.getDatabaseProductVersion()+" driver : "+dbm.getDriverName()+" "+dbm.getDriverVersion());
    }

    /**
     * formats an SQL string for the given target flavor.
     * @param flavor the target dialect of SQL for this String.
     * @param stmnt the SQL statement to change.
     * @return String a changed statement.
     */
    public static String formatSql(int flavor, String stmnt) {
        switch (flavor) {
            case MSSQL:
                return formatMSSQL(stmnt);
            default:
                return stmnt;
        }
    }

    /**
     * Order matters: \' and \" are rewritten before || becomes +. The replacement is textual, so
     * these sequences inside string literals change too.
     */
    private static String formatMSSQL(String stmnt) {
/*mssql can't cope with \'*/
        stmnt = fpstringformat.replace(stmnt, "\\'", "''");
/*mssql can't cope with \"*/
        stmnt = fpstringformat.replace(stmnt, "\\\"", "\"");
/*mssql uses + as concat*/
        stmnt = fpstringformat.replace(stmnt, "||", "+");
        return(stmnt);
    }

    /**
     * gets a default leading escape character for the given driver flavor.
     * @param flavor one of this class's constants.
     * @return String used to escape a column name.
     */
    public static String getLeadingEscapeChar(int flavor) {
        // FS has no case and falls to the default empty string, the same as UNKNOWN.
        switch (flavor) {
            case MSSQL:
                return("[");
            case MYSQL:
                return("`");
            case POSTGRES:
                return("\"");
            case UNKNOWN:
                return("");
        }
        return("");
    }

    /**
     * gets a default trailing escape character for the given driver flavor.
     * @param flavor one of this class's constants.
     * @return String used to terminate escaping a column name.
     */
    public static String getTrailingEscapeChar(int flavor) {
        switch (flavor) {
            case MSSQL:
                return("]");
            case MYSQL:
                return("`");
            case POSTGRES:
                return("\"");
            case UNKNOWN:
                return("");
        }
        return("");
    }

}
