/*
 * Resolves codes to descriptions by querying a database table and serves as a cached lookup. The
 * static getInstance and getRefreshInstance calls fold their arguments into a SqlCachedLookupInfo,
 * build a string key from it and return one shared instance per key, creating a new one when none
 * exists or a refresh is asked for. On an instance, lookup finds a single row for an exact value,
 * and lookupMatches returns the rows whose value or description contains a search string. Both
 * build their SQL by hand and use lookupType to decide, column by column, whether a value is
 * written bare or quoted. Column types sit in a static map shared by every instance, while each
 * instance detects its connection flavor once and uses it to adjust the final SQL.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.fpException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;

public class SqlCachedLookup extends CachedLookup
  {
  private String tableName;
  private String valueColumn;
  private String descriptionColumn;
  private String orderBy;
  private String connectionType;
  /**
   * Registry of shared instances, keyed by the string built in getRefreshInstance. Every read and
   * write happens while holding its own lock.
   */
  private static HashMap currentInstances=new HashMap();
  // Column types keyed by "table.column": 1 = numeric, 4 = timestamp, 2 = date, 0 = anything else
  private static HashMap<String,Integer> dataTypes=new HashMap<String,Integer>();
  /**
   * Stays -1 until getConnectionFlavor(Connection) detects the flavor or setConnectionFlavor
   * presets it. After that the value is reused for every later query.
   */
  private int connectionFlavor = -1;
  /**
   * Parallel to staticValueDescriptions, index for index. lookup checks these values before
   * touching the database.
   */
  private String[] staticValues;
  private String[] staticValueDescriptions;
  /**
   * Fixed column conditions taken from the info, paired by index with whereFieldValues. Predicate
   * values, by contrast, are supplied on each call.
   */
  protected String[] whereFieldNames;
  protected String[] whereFieldValues;



  public static SqlCachedLookup getInstance(ALsession session,String tbName,String vCol,String dCol,String cType,fieldinfo inf)
    {
    SqlCachedLookupInfo info=new SqlCachedLookupInfo(tbName,vCol,dCol,cType,inf);

    return getRefreshInstance(session,info);
    }

  /**
   * Unlike the first overload, this one and the next also give unmatched values the description
   * "-unknown-".
   */
  public static SqlCachedLookup getInstance(ALsession session,String tbName,String vCol,
                                            String dCol,String cType,fieldinfo inf,
                                            String predColNames[],String predFieldNm[]) 
    {
    SqlCachedLookupInfo info=new SqlCachedLookupInfo(tbName,vCol,dCol,cType,inf);
    info.setPredicates(predColNames,predFieldNm);
    info.setUnknownDescription("-unknown-");
    return getRefreshInstance(session,info);
    }

  public static SqlCachedLookup getInstance(ALsession session,String tbName,String vCol,String dCol,
                                            String cType,fieldinfo inf,
                                            String predColNames[],String predFieldNm[],String tagAlongColNames[]) 
    {
    SqlCachedLookupInfo info=new SqlCachedLookupInfo(tbName,vCol,dCol,cType,inf);
    info.setPredicates(predColNames,predFieldNm);
    info.setTagAlongColumnNames(tagAlongColNames);
    info.setUnknownDescription("-unknown-");
    return getRefreshInstance(session,info);
    }

  public static SqlCachedLookup getInstance(ALsession session,String tbName,String vCol,String dCol,String cType,
                                            fieldinfo inf,String predColNames[],String predFieldNm[],
                                            String tagAlongColNames[],String unknownDescr) 
    {
    SqlCachedLookupInfo info=new SqlCachedLookupInfo(tbName,vCol,dCol,cType,inf);
    info.setPredicates(predColNames,predFieldNm);
    info.setTagAlongColumnNames(tagAlongColNames);
    info.setUnknownDescription(unknownDescr);
    return getRefreshInstance(session,info);
    }

  public static SqlCachedLookup getRefreshInstance(ALsession session,String tbName,String vCol,
              String dCol, String cType,fieldinfo inf,String predColNames[],String predFieldNm[],String tagAlongColNames[],
              String unknownDescr,boolean refresh)
    {
    SqlCachedLookupInfo info = new SqlCachedLookupInfo(tbName,vCol,dCol,cType,inf);
    info.setPredicates(predColNames,predFieldNm);
    info.setTagAlongColumnNames(tagAlongColNames);
    info.setUnknownDescription(unknownDescr);
    info.setRefresh(refresh);
    return getRefreshInstance(session,info);
    }

  /**
   * Builds the key from table, value column, display column, connection type, predicate pairs,
   * static pairs and where pairs. For example, table cust, value id, display name, connection main
   * and predicate region=regionFld give "cust~id~name~main|pred|region=regionFld|". Tag-along
   * columns, the unknown description and the ORDER BY are not part of the key. A later request
   * that differs only in those therefore gets the instance built for the first request.
   */
  public static SqlCachedLookup getRefreshInstance(ALsession session,SqlCachedLookupInfo info) 
    {
    String preds = "";
    String stats = "";
    String wheres = "";
    
    String[]  predColNames = info.getPredicateColumnNames();
    String[]  predFieldNm = info.getPredicateFieldNames();
    if (predColNames != null)
      {
      StringBuffer sb = new StringBuffer();
      sb.append("|pred|");
      for (int i=0; i<predColNames.length; i++)
        {
        // Reads predFieldNm at the same index, so it must be at least as long as predColNames. The
        // static and where loops below carry the same requirement.
        sb.append(predColNames[i] + "=" + predFieldNm[i] +  "|");
        }
      preds = sb.toString();
      }

    String[]  staticVals = info.getStaticValues();
    String[]  staticDescs = info.getStaticValueDescriptions();
    if (staticVals != null)
      {
      StringBuffer sb = new StringBuffer();
      sb.append("|static|");
      for (int i=0; i<staticVals.length; i++)
        {
        sb.append("{" + staticVals[i] + "=" + staticDescs[i] + "}");
        }
      stats = sb.toString();
      }
    
    String[]  whereFields = info.getWhereFields();
    String[]  whereVals = info.getWhereValues();
    if (whereFields != null)
      {
      StringBuffer sb = new StringBuffer();
      sb.append("|where|");
      for (int i=0; i<whereFields.length; i++)
        {
        sb.append(whereFields[i] + "=" + whereVals[i] +  "|");
        }
      wheres = sb.toString();
      }
    
    String hkey = info.getTableName() + "~" + info.getValueColumn() +
                  "~" + info.getDisplayColumn() +  "~" + info.getConnectionType() 
                  + preds + stats + wheres;

    SqlCachedLookup retval=null;
    // Holding the lock across the check and the put means two threads asking for the same key
    // cannot both build an instance, unless refresh is set.
    synchronized(currentInstances)
      {
      retval = (SqlCachedLookup)currentInstances.get(hkey);

      boolean refresh = info.isRefresh();
      // In effect the test is refresh or no instance yet. On a refresh a new instance replaces the
      // registered one, and callers already holding the old instance keep using it.
      if (refresh || (!refresh & retval == null)) //Refresh requested or no instance so far
        {
        retval=new SqlCachedLookup(session,info);
        currentInstances.put(hkey,retval);
        }
      }

    return(retval);
    }

  /**
   * Copies every setting out of the info, so later changes to that info object do not reach this
   * instance.
   */
  private SqlCachedLookup(ALsession session,SqlCachedLookupInfo info)
    {
    tableName=info.getTableName();
    valueColumn=info.getValueColumn();
    descriptionColumn=info.getDisplayColumn();
    this.connectionType=info.getConnectionType();
    this.predicateColumnNames=info.getPredicateColumnNames();
    this.predicateFieldNames=info.getPredicateFieldNames();
    this.tagAlongColumnNames=info.getTagAlongColumnNames();
    this.unknownDescription=info.getUnknownDescription();
    this.staticValueDescriptions=info.getStaticValueDescriptions();
    this.whereFieldNames = info.getWhereFields();
    this.whereFieldValues = info.getWhereValues();
    
    this.staticValues=info.getStaticValues();
    this.orderBy=info.getOrderBy();
    session.writeLog(-2,(new Date()) + " Created " + getClass() + " for table=" + tableName + " val col=" + valueColumn +
                                   " desc Col = " + descriptionColumn);
    
    //Clone so that each instance gets its own field info pointing back at itself.
    this.info=(fieldinfo)info.getInfo().clone();
    this.info.setCachedLookup(this);
    }

  @Override
  protected CachedLookupValue lookup(ALsession session,String val, String[] predValues) throws fpException
    {
    session.writeLog(-1,"Cached Lookup SQL, looking up [" + val + "] from " + tableName + ".  Using connection [" + connectionType + "]");
    Connection con=null;
    Statement stmt=null;
    try
      {
      //If the static values were set, look here first for something we can use.
      if (staticValues!=null)
        {
        for (int i=0;i<staticValues.length;i++)
          {
          // Both sides are trimmed and case is ignored, so " a " matches a static "A". The stored,
          // trimmed static value is what gets returned.
          if (val.trim().equalsIgnoreCase(staticValues[i].trim()))
            {
            CachedLookupValue result=new CachedLookupValue();
            result.value=staticValues[i].trim();
            result.description=staticValueDescriptions[i].trim();
            return(result);
            }
          }
        }

      // The connection is only taken after the static values miss, so static hits never touch the
      // database.
      con=session.getDBconnection(connectionType);
      stmt=con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);

      int vType = lookupType(con,valueColumn,tableName);
      String wClause = null;
      if(vType != 1)
        {
        wClause = " where " + valueColumn + "= '" + escapeQuotes(val.trim()) + "'";
        }
      else
        {
        // Numeric values do not need to be in single quotes
        String trimmed = val.trim();
        // Allow for some field to be not set
        if(trimmed.equals("")){trimmed = "0";};
        if (!isNumericLiteral(trimmed))
          {
          return(null);
          }
        wClause = " where " + valueColumn + "= " + trimmed+ " ";
        }
      
      String sql="select "+valueColumn+","+descriptionColumn+getSQLTagAlongColumns()+
                 " from "+tableName+ wClause;
     
      // Logged before the predicates and where fields are added, so this shows only the base
      // query.
      session.writeLog(1,getClass().getName() + " lookup : " + sql);

      if (predValues!=null)
        {
        for (int i=0;i<predValues.length;i++)
          {
          sql+=" and ";
          if (predValues[i]==null)
            predValues[i] = "";
          int type = lookupType(con,this.predicateColumnNames[i],tableName);
          switch (type)
            {
            case 1:
              String pval = predValues[i];
              if (predValues[i].trim().equals(""))
                {
                pval = "0";
                }
              else
                {
                try { 
                  // A numeric predicate must parse as an int. For example, "1.5" or "x" ends the
                  // lookup with null, meaning no match, instead of sending a query.
                  Integer.parseInt(predValues[i].trim());
                }
                catch (NumberFormatException e) { return null; }
                }
              sql+=predicateColumnNames[i]+" = "+ pval +" ";
              break;
            default:
              sql+=predicateColumnNames[i]+" = '"+escapeQuotes(predValues[i].trim()) +"'";
              break;
            }
          }
        }
      if (whereFieldNames!=null)
        {
        for (int i=0;i<whereFieldNames.length;i++)
          {
          sql+=" and ";
          //  check the column type
          int type = lookupType(con,this.whereFieldNames[i],tableName);
          switch (type)
            {
            case 1:
              String pval = whereFieldValues[i];
              if (whereFieldValues[i].trim().equals(""))
                {
                pval = "0";
                }
              else
                {
                try { 
                  Integer.parseInt(whereFieldValues[i].trim());
                }
                catch (NumberFormatException e) { return null; }
                }
              sql+=whereFieldNames[i]+" = "+ pval +" ";
              break;
            default:
              sql+=whereFieldNames[i]+" = '"+whereFieldValues[i].trim() +"'";
              break;
            }
          }
        }
      
      session.writeLog(1,getClass().getName() + " lookup with predicates : " + sql);
    
      if (orderBy!=null && orderBy.length()>0)
        {
        sql+=" ORDER BY "+orderBy;
        }

      // Tables and columns are named as given. The flavor-specific formatting is applied last,
      // after ORDER BY has been added.
      sql=ConnectionFlavor.formatSql(getConnectionFlavor(con),sql);      
      
      session.writeLog(1,getClass().getName() + " lookup final version : " + sql);
      
      ResultSet rs=stmt.executeQuery(sql);
      // Only the first row is used. The statement is scroll-insensitive, which is what allows
      // first() here.
      if (rs.first())
        {
        CachedLookupValue result=new CachedLookupValue();
        result.value=rs.getString(1).trim();
        result.description=rs.getString(2).trim();
        if (tagAlongColumnNames!=null && tagAlongColumnNames.length>0)
          {
          String tagAlong[]=new String[tagAlongColumnNames.length];
          for (int i=0;i<tagAlong.length;i++)
            {
            // Tag-along columns follow value and description in the select list, so they start at
            // column 3. A SQL NULL becomes "".
            tagAlong[i]=rs.getString(i+3);
            if (rs.wasNull()) tagAlong[i]="";
            }
          result.tagAlongValues=tagAlong;
          }
        
        session.writeLog(1,getClass().getName() + " lookup Result : " + result.description);
        
        return(result);
        }
      else
        {
        return(null);
        }
      }
    catch(SQLException sqe)
      {
      con=null;
      session.reportException(sqe);
      throw new fpException(sqe);
      }
    catch (Throwable e)
      {
      session.reportException(e);
      throw new fpException(e);
      }
    finally
      {
      // A failure to close is reported rather than thrown, so the connection below is still
      // released.
      if (stmt != null)
        {
          try { stmt.close(); } catch(Exception e){ session.reportException(e); } 
        }
      if (con!=null)
        session.releaseDBconnection(con);
      }
    }

  public int getConnectionFlavor() {
    return connectionFlavor;
    }

  /**
   * Detects the flavor only on first use. getConnectionFlavor() without an argument returns -1
   * until this has run once.
   */
  public int getConnectionFlavor(Connection con) throws SQLException {
    if (connectionFlavor == -1) {
      connectionFlavor = ConnectionFlavor.getFlavor(con);
    }
    return connectionFlavor;
    }

  public void setConnectionFlavor(int connectionFlavor) {
    this.connectionFlavor = connectionFlavor;
  }

  @Override
  protected CachedLookupValue[] lookupMatches(ALsession session,String scanVal, String[] predVals, boolean limit) throws fpException
    {
    Connection con=null;
    Statement stmt=null;
    try
      {
      con=session.getDBconnection(connectionType);
      stmt=con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
      String sql="select "+valueColumn+","+descriptionColumn+getSQLTagAlongColumns()+
                 " from "+tableName;

      boolean whereInserted=false;

      //Insert the value/description qualification.
      //Don't append this if they just put in * or ?
      if (!scanVal.replace('*',' ').replace('?',' ').trim().equals(""))
        {
        whereInserted=true;
        //Check the type
        int lookupType=lookupType(con,valueColumn,tableName);
        String match="(lower("+valueColumn+") like '%"+escapeQuotes(scanVal.trim().toLowerCase())+"%')";

        // Numeric columns are compared exactly. For example, "12" gives id=12, while "x" gives
        // 0=1, so only the description test can match. Timestamp and date columns (4 and 2) need
        // an exact quoted value. Any other column gets the case-insensitive contains test.
        if ( lookupType==1)
          {
          if (isParseableToNumber(scanVal.trim()))
            {
            match=valueColumn+"="+scanVal.trim();
            }
          else
            {
            match="0=1";
            }
            
          }
        else if ( lookupType == 4 || lookupType == 2 )
          {
          match=valueColumn+"='"+escapeQuotes(scanVal.trim())+"'";
          }

        // For example, scanning "Smi" on a text value column yields where ((lower(name) like
        // '%smi%') or (lower(id) like '%smi%')).
        sql+=" where ((lower("+descriptionColumn+") like '%"+escapeQuotes(scanVal.trim().toLowerCase())+"%') or "+match+")";
        }

      if (predVals!=null)
        {
        if (!whereInserted)
          sql+=" where ";

        for (int i=0;i<predVals.length;i++)
          {
          // Adds " and " before every condition except the first one after a freshly added " where
          // ".
          if (whereInserted || i!=0)
            sql+=" and ";
            
          int type = lookupType(con,this.predicateColumnNames[i],tableName);
          switch (type)
            {
            case 1:
              String pval = predVals[i];
              // A blank or wildcard-only numeric predicate becomes 0. A non-numeric one becomes
              // 0=1 in place of the column test, so the query returns nothing.
              if (predVals[i].replace('*',' ').replace('?',' ').trim().equals(""))
                {
                pval = "0";
                }
              else if (!isNumericLiteral(pval.trim()))
                {
                sql+="0=1 ";
                break;
                }
              sql+=predicateColumnNames[i]+" = "+ pval.trim() +" ";
              break;
            default:
              sql+=predicateColumnNames[i]+" = '"+escapeQuotes(predVals[i]) +"'";
              break;
            }
          }
        // Marked after the loop so that the where-field block below starts with " and ".
        whereInserted=true;
        }

      if (whereFieldNames!=null)
        {
        if (!whereInserted)
          sql+=" where ";

        for (int i=0;i<whereFieldNames.length;i++)
          {
          if (whereInserted || i!=0)
            sql+=" and ";
          
          int type = lookupType(con,this.whereFieldNames[i],tableName);
          switch (type)
            {
            case 1:
              String pval = whereFieldValues[i];
              if (whereFieldValues[i].replace('*',' ').replace('?',' ').trim().equals(""))
                {
                pval = "0";
                }
              sql+=whereFieldNames[i]+" = "+ pval +" ";
              break;
            default:
              sql+=whereFieldNames[i]+" = '"+whereFieldValues[i] +"'";
              break;
            }
          }
        whereInserted=true;
        }

      
      
      if (orderBy!=null && orderBy.length()>0)
        {
        sql+=" ORDER BY "+orderBy;
        }

      sql=ConnectionFlavor.formatSql(getConnectionFlavor(con),sql);

      session.writeLog(1,this.getClass().getName() + " lookupMatches : " + sql);
      ResultSet rs=stmt.executeQuery(sql);

      // Jumping to the last row gives the total row count without reading every row. For example,
      // 250 rows with a maximum of 100 and limit set returns the first 100.
      rs.last();
      int count=rs.getRow();

      if (count>0)
        {
        if (count>searchMaxListSize && limit)
          count=searchMaxListSize;
          
        session.writeLog(1,this.getClass().getName() + " lookupMatches Result : " + count + " matches");
        
        //The retval array is sized to be the number we will actually return.
        CachedLookupValue retval[]=new CachedLookupValue[count];
        // Rewinds to before the first row so the loop's first next() lands on row 1.
        rs.beforeFirst();

        for (int i=0;i<count;i++)
          {
          rs.next();
          retval[i]=new CachedLookupValue();
          retval[i].value=rs.getString(1).trim();
          retval[i].description=rs.getString(2).trim();

          if (tagAlongColumnNames!=null && tagAlongColumnNames.length>0)
            {
            String tagAlong[]=new String[tagAlongColumnNames.length];

            for (int j=0;j<tagAlong.length;j++)
              {
              tagAlong[j]=rs.getString(j+3);
              if (rs.wasNull()) tagAlong[j]="";
              }

            retval[i].tagAlongValues=tagAlong;
            }
          }
        return(retval);
        }
      else
        {
        session.writeLog(1,this.getClass().getName() + " lookupMatches Result : no matches");
        // An empty array, not null, means no matches.
        return(new CachedLookupValue[]{});
        }
      }
    catch(SQLException sqe)
      {
      con = null;
      session.reportException(sqe);
      throw new fpException(sqe);
      }
    catch (Exception e)
      {
      session.reportException(e);
      throw new fpException(e);
      }
    finally
      {
      if (stmt != null)
        {
          try { stmt.close(); } catch(Exception e){session.reportException(e);} 
        }
      if (con!=null)
        session.releaseDBconnection(con);
      }
    }

  /**
   * Builds the extra select-list text. For example, ["city","zip"] gives ",city,zip", and no
   * columns gives "", leaving value and description as columns 1 and 2.
   */
  protected String getSQLTagAlongColumns()
    {
    String retval = "";

    if (tagAlongColumnNames!=null && tagAlongColumnNames.length>0)
      {
      for (int i=0;i<tagAlongColumnNames.length;i++)
        {
        retval+=","+tagAlongColumnNames[i];
        }
      }
    return(retval);
    }

  /**
   * Returns the cached type code for the table and column, using lower-case "table.column" keys.
   * On a miss, it loads every column of that table from JDBC metadata. A column that is still not
   * found returns 0 and is not cached, so each later call for it reads the metadata again.
   */
  private int lookupType(Connection con,String col,String table) throws SQLException
    {
    String metaTable = table ;
    String key = table + "." + col;
    key = key.toLowerCase();
    
    Integer val = null;
    // Only the map access is locked, so two threads may load the same table at once. Both write
    // the same values.
    synchronized ( dataTypes )
      {
      val = dataTypes.get(key);
      }
    if(val != null)
      {
      return val.intValue();
      }
    
    
    //Table not found in cache - load it up
    DatabaseMetaData dmd=con.getMetaData();
    ResultSet rsTbl = dmd.getTables(null,null, "%", null );
    // Finds the table name in the database's own spelling, ignoring case and surrounding spaces,
    // so getColumns receives the exact name. If no table matches, the given name is used as is.
    while( rsTbl.next() )
      {
      if(rsTbl.getString("TABLE_NAME").trim().equalsIgnoreCase(table.trim()))
        {
        metaTable = rsTbl.getString("TABLE_NAME");
        break;
        }
      }
    
    //Load up cache with all the columns for this table for easier access
    ResultSet rsCol = dmd.getColumns(null,null,metaTable,"%");
    // A new result set already sits before its first row, so a failed rewind, as on a forward-only
    // set, changes nothing.
    try { rsCol.beforeFirst();} catch(Exception e){};
    while(rsCol.next())
      {
      String colName = rsCol.getString("COLUMN_NAME");
      int dataType = rsCol.getInt("DATA_TYPE") ;
      int type = 0;

      if( dataType == java.sql.Types.INTEGER) 
        { 
        type = 1;
        }
      else if( dataType == java.sql.Types.SMALLINT) 
        { 
        type = 1;
        }
      else if( dataType == java.sql.Types.TINYINT) 
        { 
        type = 1;
        }
      else if( dataType == java.sql.Types.BIGINT) 
        { 
        type = 1;
        }
      else if( dataType == java.sql.Types.DECIMAL) 
        { 
        type = 1;
        }
      else if( dataType == java.sql.Types.FLOAT) 
        { 
        type = 1;
        }
      else if( dataType == java.sql.Types.NUMERIC) 
        { 
        type = 1;
        }
      else if( dataType == java.sql.Types.BIT )
        {
        //PostgreSQL bit columns are compared as strings
        if ( dmd.getDatabaseProductName().equalsIgnoreCase("PostgreSQL")  )
          {
          type = 0;
          }
        else
          {
          type = 1;
          }
        }
      else if( dataType == java.sql.Types.TIMESTAMP ) 
        { 
        type = 4;
        }
      else if( dataType == java.sql.Types.DATE) 
        { 
        type = 2;
        }
      // Keys are built from the table name the caller passed, not the metadata spelling, so they
      // match the key looked up above.
      String colKey = table + "." + colName ;
      colKey = colKey.toLowerCase();
      val = new Integer(type) ;
      synchronized ( dataTypes  )
        {
        dataTypes.put(colKey,val);
        }
      } 
    
    //Return column type
    synchronized ( dataTypes  )
      {
      val=dataTypes.get(key);
      }
    if(val!=null)
      {
      return(val.intValue());
      }
    else
      {
      //Default if nothing found
      return(0);
      }
    
    }
  
  /**
   * Accepts anything Double.parseDouble does, such as "12.5" or "1e3". lookupMatches uses it for
   * numeric value columns.
   */
  private boolean isParseableToNumber(String numberString)
    {
    try
      {
      Double.parseDouble(numberString);
      }
    catch (NumberFormatException nfe)
      {
      return(false);
      }
    return(true);
    }

  // True if the value is a plain decimal number that can be written into SQL as is
  private static boolean isNumericLiteral(String value)
    {
    try
      {
      new java.math.BigDecimal(value);
      }
    catch (NumberFormatException nfe)
      {
      return(false);
      }
    return(true);
    }

  // Doubles single quotes so a value can be placed inside an SQL string literal
  private static String escapeQuotes(String value)
    {
    return(value.replace("'","''"));
    }
    

  }
