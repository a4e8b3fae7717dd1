/*
 * Runs a single SQL query from the command line and writes its rows to a file. The arguments are a
 * JDBC config, a database name, a query file and an output file. The whole query file is read as
 * one statement and run through an ALsession connection. Each row is then written as one line of
 * fixed-width fields sized by column precision.
 */
package com.galnozo.fpjava.util;

import com.galnozo.fpjava.al.ALsession;
import com.galnozo.fpjava.al.field;
import com.galnozo.fpjava.al.fieldlist;
import com.galnozo.fpjava.al.fstring;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.ui.UIconnection;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class JdbcQuery
{
   protected UIconnection uconn;
   /**
    * Field initialisers run in order, so the session is built while uconn is still null.
    */
   protected ALsession session=new ALsession("MySession",uconn);
   String javajdbcconfig; 
   String database;
   String queryfile;
   String outputfile;
      
   public JdbcQuery() throws java.rmi.RemoteException
   {// constructor
   }
   
   public static void main(String[] args) throws java.rmi.RemoteException, fpException,SQLException,FileNotFoundException,IOException
   {
      System.out.println("Program is working");
      JdbcQuery MyQuery=new JdbcQuery();
      FileReader QueryInput=new FileReader(args[2]);
      // FileWriter creates or truncates the output file before the query runs, so a failing query
      // leaves it empty.
      FileWriter QueryOutput=new FileWriter(args[3]);

      int input;
      String QryStr=new String();
      
      MyQuery.javajdbcconfig=args[0];
      MyQuery.database=args[1];
      MyQuery.queryfile=args[2];
      
         // The JDBC config must be set on the session before getDBconnection can resolve the
         // database name.
         MyQuery.session.setJDBCcfg(MyQuery.javajdbcconfig);
   
         Connection SQLConn=MyQuery.session.getDBconnection(MyQuery.database);  
         Statement SQLStmnt=SQLConn.createStatement();
      
      while((input=QueryInput.read())!=-1)
      {
         QryStr=QryStr+(char) input;
      }
      QueryInput.close();
       
      ResultSet FinalResult=SQLStmnt.executeQuery(QryStr);
      ResultSetMetaData FinalInfo=FinalResult.getMetaData();
      field[] tablerow = new field[FinalInfo.getColumnCount()];
      for(int x=0;x<FinalInfo.getColumnCount();x++)
      {
         // JDBC columns are numbered from 1, hence x+1; each field's width is taken from that
         // column's precision.
         tablerow[x]=new fstring((FinalInfo.getPrecision(x+1)));
      }
      fieldlist outputrow=new fieldlist(tablerow);
      while(FinalResult.next())
      {
         for(int x=0;x<FinalInfo.getColumnCount();x++)
         {
            // The same field objects are reloaded for every row, and outputrow wraps them, so
            // toStringx renders the current row.
            tablerow[x].load(FinalResult.getString(x+1));
         }
         QueryOutput.write(outputrow.toStringx());
         QueryOutput.write("\n");
      }
      
      QueryOutput.close();
      FinalResult.close();
           
      System.exit(0);
   }
   
}
