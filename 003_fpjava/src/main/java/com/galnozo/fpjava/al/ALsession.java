/*
 * Holds the per-session state of the application layer and serves it both locally and as an RMI
 * remote object. The constructor numbers each session under a static lock, wires a debug log
 * handle, and the first session creates the static tables shared by all sessions. FS connections
 * come from a whitespace-separated config file whose path is set by setFScfg or read from JNDI.
 * Parsed entries are cached per session, while the Connection objects are cached statically and
 * reused across sessions. JDBC work goes through one static pool. The option manager, servlet
 * handlers, access control and default stores are built by reflection from a constructor that
 * takes this session. Most UI-facing methods forward to the UIconnection, and many of them need
 * one to be present.
 */
package com.galnozo.fpjava.al;

import com.dbcswc.fs.Connection;
import com.galnozo.fpjava.DebugLog;
import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.fpstringformat;
import com.galnozo.fpjava.ui.UIconnection;
import com.galnozo.fpjava.ui.web.FsStatusAgent;
import com.galnozo.fpjava.ui.web.UIservlet;
import com.galnozo.fpjava.ui.web.fpServletHandler;
import com.galnozo.fpjava.util.JcronJobStore;
import com.galnozo.fpjava.util.ParameterStore;
import com.galnozo.fpjava.util.SEDIS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * Each instance is one session; static members (FS connection tables, JDBC pool, object cache,
 * sync object) are shared by every session in the JVM.
 */
public class ALsession extends UnicastRemoteObject
   implements fpALfactory
   , DebugLogContributor
{


private static final long serialVersionUID = 9011908728979679961L;

/**
 * A port token ending in this digit marks an FS connection as encrypted, e.g. "7005" is encrypted
 * while "7001" is not; both getFSConnection and isFSEncryptionUsed test for it.
 */
private static final String FS_ENCRYPTION_PORT_SUFFIX = "5";

/**
 * With no name, UI or log name given, the log name falls back to "ALsession-nonUI".
 */
public ALsession() throws RemoteException
   {
   this( null, null, null, null );
   }

public ALsession( String name ) throws RemoteException
   {
   this( name, null, null , null);
   }

public ALsession( String name, UIconnection ui ) throws RemoteException
   {
   this( name, ui, null, null );
   }

/**
 * dlog must be non-null, because only its log name is taken here and getLogName is called on it.
 */
public ALsession( DebugLog dlog ) throws RemoteException
  {
  this( null, null, dlog.getLogName(), null );
  }

public ALsession( DebugLogHandle dlh ) throws RemoteException
  {
  this( null, null, null, dlh );
  }

public ALsession( String sessionName, UIconnection ui, String dLog ) throws RemoteException
  {
  this(sessionName, ui, dLog, null);
  }

/**
 * All other constructors end here. The session number must be assigned before temporary files are
 * used, since it is part of their names.
 */
public ALsession( String sessionName, UIconnection ui, String dLog, DebugLogHandle dlh ) throws RemoteException
   {
   // Numbering under the static lock gives concurrently built sessions distinct numbers, counting
   // up from 0.
   synchronized(lock)
     {
     sessionNumber = nextNumber;
     nextNumber++;
     }

   UIcon = ui;

   name = sessionName;

   advertiseCount = 0;

   advertisedItems = new Hashtable();
   pingup    = 0;
   pingdown  = 0;


   // A session without a UI leaves host, port, zone and alias null and the relative-path flag
   // false; the URL getters build on these fields.
   if( UIcon != null )
     {
     hostaddr     = UIcon.getHostAddressRem();
     port         = UIcon.getPortRem();
     zone         = UIcon.getZoneRem();
     alias        = UIcon.getAliasRem();
     bOptionRelativePaths = UIcon.getUseRelativePathsRem();
     }

   // A handle passed in by the caller is adopted and this session registers as its contributor;
   // otherwise a new handle named after dLog is created.
   if( dlh != null )
     {
     this.dlh = dlh;
     dlh.registerContributor(this);
     }
   else
     {
     if( dLog == null )
       dLog = "ALsession-nonUI";
     try
       {
       dlh = new DebugLogHandle( this, dLog, dLog );
       dlh.registerContributor(this);
       }
     catch( fpException fpe )
       {
       throw new RemoteException( fpe.toString() );
       }
     }

   try
     {

     // Only the first session to get here creates the shared FS tables and fetches the JDBC pool;
     // later sessions reuse them.
     synchronized (lock)
       {
       if( FSConnections == null )
         {
         FSConnections = new Hashtable();
         FSAltlookup   = new Hashtable();
         jdbcConPool = getJdbcConnectionPool();
         }
       }
     }
   catch( fpException fpe )
     {
     dlh.reportException( dlt, fpe );
     throw new RemoteException( fpe.toString() );
     }
   }

/**
 * Only advertised objects, runtime variables (including description, user and email) and the trax
 * map are dropped. advertiseCount is not reset, so generated advertise names keep counting up.
 */
public void clearSessionData()
  {
  advertisedItems = new Hashtable();
  runtimevar = null;
  trax = null;
  }

/**
 * Builds the option manager once, lazily, using the class named in OptionManagerClass. That class
 * needs a public constructor whose single parameter type is exactly this object's runtime class,
 * because getConstructor matches parameter types exactly.
 */
private void initOptMan() throws fpException
   {
   if ( optMan != null )
     return;

   dlh.writeLog(-1, dlt, "Creating Option Manager "+OptionManagerClass);

   try
     {
     Class oclass             = Class.forName(OptionManagerClass);
     Class[] makerTypes       = { this.getClass() };
     Constructor maker        = oclass.getConstructor( makerTypes );
     Object[] makerParms      = { this } ;
     optMan = (OptionManager)maker.newInstance( makerParms );
     return;
     }
   catch(Exception e) {
     println("Error creating Option Manager "+OptionManagerClass);
     reportException(e);
     // Every failure, whether a missing class, a missing constructor or an exception thrown by the
     // constructor, is reported and then rethrown as one fpException.
     throw new fpException(this, "initSecr", "Error Creating ["+OptionManagerClass+"]"+e.toString());
     }
   }

/**
 * Writes at level -1; the line is dropped without error when no log handle is present.
 */
public void println( String line )
   {
   if( dlh != null )
     dlh.writeLog( -1, dlt, line );
   }

/**
 * Only option 1 (the option manager class name) is recognised; any other code is ignored. It takes
 * effect only if set before initOptMan first runs, since the manager is never rebuilt.
 */
public void setSessionOption( int opt, String val ) throws RemoteException
   {
   switch( opt )
     {
     case 1:
          OptionManagerClass = val;
          break;
     }
   }

public String getname() { return name; }



public Connection getFSConnection() throws fpException
  {
  return getFSConnection( "default" );
  }

/**
 * A null descriptor means "default". Work is serialized on the shared connection table. The config
 * path comes from setFScfg or the JNDI entry, and the file is parsed at most once per session per
 * path. A connection is looked up first by descriptor plus path and then by its second and third
 * tokens, so two descriptors naming the same pair share one Connection.
 */
public Connection getFSConnection( String sConnectionDesc ) throws fpException
   {
   synchronized( FSConnections )
     {

     if( sConnectionDesc == null )
       sConnectionDesc = "default";

     dlh.writeLog( -1, dlt, "[getFSConnection] Getting FS connection of type: [" + sConnectionDesc + "] : " );

     if( FSparms == null )
       FSparms = new Hashtable();

     if( sFScfgFile == null )
       sFScfgFile = getEnvEntry( ENV_FS );

     if( sFScfgFile == null )
       throw new fpException( this, "getFSConnection", "No FS Config file defined for this Session" );

     Vector fsCfgParms = (Vector)FSparms.get( sFScfgFile );

     // The file is read only when this session has no parsed entries for the path. The shared
     // status agent is fetched once for all sessions, and its host comes from the session that
     // first loaded a config.
     if( fsCfgParms == null )
       {
       fpServletHandler.initializeStatusAgent( "com.galnozo.fpjava.ui.web.FsStatusAgent" );  // in case
       if( fsStatus == null )
         {
         fsStatus = (FsStatusAgent)(fpServletHandler.getStatusAgent( "com.galnozo.fpjava.ui.web.FsStatusAgent" ));
         fsStatus.setHostName( getHostAddress() );
         }
       fsCfgParms = new Vector();
       String filename = sFScfgFile;

       try
         {
         // Lines starting with '#' are skipped. Every accepted line is also registered with the
         // status agent as a connection type under the file name.
         BufferedReader brFSConfig = new BufferedReader( new InputStreamReader( new SEDIS( filename ) ) );
         String line;
         while( ( line = brFSConfig.readLine() ) != null )
           {
           if( ! ( line.length() > 0 && line.charAt( 0 ) == '#' ) )   // Skip commented lines
             {
             String[] parms = parseString( line );
             if( parms.length == 5 || parms.length == 7 )               // There should be 5 parts, or 7 when ports are given
               {
               fsStatus.addConnectionType( filename, parms[0] );
               if( parms != null )
                 {
                 fsCfgParms.addElement( parms );
                 }
               }
             else
               if( line.startsWith( sConnectionDesc ) )
                 {
                 brFSConfig.close();
                 throw new fpException( this, "getFSConnection", "FS Config Entry For '" + sConnectionDesc + "' has the wrong number parameters" );
                 }
             }
           }
         brFSConfig.close();

         FSparms.put( sFScfgFile, fsCfgParms );

         }
       catch( Exception e )
         {
         // On a read failure the error is only logged, and FSparms is not updated, so the next
         // call reads the file again; the search below runs over whatever entries were collected.
         dlh.writeLog( -4, dlt, "Exception loading dbc/fs property file [" + filename + "] : " + e );
         dlh.reportException( dlt, e );
         }

       }

     // First-level cache key: the descriptor followed directly by the canonical config path, e.g.
     // "default" and "/cfg/fs.cfg" give "default/cfg/fs.cfg".
     String storename = sConnectionDesc + sFScfgFile;

     Connection retval = (Connection)FSConnections.get( storename );
     if( retval != null )
       {
       dlh.writeLog( -1, dlt, "Existing FS Connection retrieved " + storename );
       return retval;
       }

     Enumeration eFSparms = fsCfgParms.elements();
     while( eFSparms.hasMoreElements() )
       {
       String[] parms = (String[])eFSparms.nextElement();
       // Descriptors match without regard to case, and the first matching line in the file wins.
       if( parms[0].equalsIgnoreCase( sConnectionDesc ) )
         {
         try
           {
           // Second-level key, e.g. tokens "hostA" and "db1" with path "/cfg/fs.cfg" give
           // "HOSTA~DB1~/cfg/fs.cfg". A hit here reuses the existing Connection under the new
           // descriptor key.
           String altname = parms[1].toUpperCase() + "~" + parms[2].toUpperCase() + "~" + sFScfgFile;
           Connection newCon = (Connection)FSAltlookup.get( altname );
           if( newCon == null )
             {
             int iPort;
             boolean bEncryption = false;

             // Five-token entries pass -1 for both port arguments. Seven-token entries parse
             // tokens six and seven as integers, and a non-numeric value ends up in the catch
             // below as an fpException.
             if( parms.length == 5 )
               {
               dlh.writeLog( -1, dlt, "Opening new FS Connection: " + parms[1] + " " + parms[2] + " " + parms[3] + " " + parms[4] );
               newCon = new Connection( parms[1], -1, -1, parms[2], parms[3], parms[4], bEncryption, null );
               }
             else
               {
               iPort = Integer.parseInt( parms[5].trim() );
               // Only the sixth token decides encryption, e.g. "9005" turns it on.
               if( parms[5].trim().endsWith( FS_ENCRYPTION_PORT_SUFFIX ) ) bEncryption = true;

               dlh.writeLog( -1, dlt, "Opening new " + ( bEncryption? "encrypted " : "" ) + "FS Connection: " + parms[1] + " " + parms[2] + " " + parms[3] + " " + parms[4] );
               newCon = new Connection( parms[1], iPort, Integer.parseInt( parms[6].trim() ), parms[2], parms[3], parms[4], bEncryption, null );
               }

             dlh.writeLog( -1, dlt, "FS Connection Established: " + parms[1] + " " + parms[2] + " " + parms[3] + " " + parms[4] );
             FSConnections.put( storename, newCon );
             FSAltlookup.put( altname, newCon );
             }
           else
             {
             FSConnections.put( storename, newCon );
             }

          dlh.writeLog( -1, dlt, "[getFSConnection] FS Connection being returned for type: " + sConnectionDesc );

          return newCon;
          }
        catch( Exception e )
          {
          reportException( e );
          fpException fsex = new fpException( this, "getFSConnection", e.toString() );
          throw fsex;
          }
        }
      }

    // Reached when no entry matches the descriptor, which includes the case where the file could
    // not be read at all.
    throw new fpException( this, "getFSConnection", "No FS Config Entry For '" + sConnectionDesc + "'" );
    }
  }

  public boolean isFSEncryptionUsed() throws fpException
    {
    return isFSEncryptionUsed( null );
    }

  /**
   * Reads only entries that getFSConnection has already parsed, so it returns false until that
   * method has loaded the file. Only the first matching entry counts, and a five-token entry
   * always gives false.
   */
  public boolean isFSEncryptionUsed( String sConnectionDesc ) throws fpException
    {
    boolean bReturnVal = false;
    if( sConnectionDesc == null ) sConnectionDesc = "default";
    if( sFScfgFile == null || FSparms == null ) return bReturnVal;

    Vector fsCfgParms = (Vector)FSparms.get( sFScfgFile );
    if( fsCfgParms == null ) return bReturnVal;

    Enumeration eFSparms = fsCfgParms.elements();
    while( eFSparms.hasMoreElements() )
      {
      String[] parms = (String[])eFSparms.nextElement();
      if( parms[0].equalsIgnoreCase( sConnectionDesc ) )
        {
        if( parms.length == 7 )
          if( parms[5].trim().endsWith( FS_ENCRYPTION_PORT_SUFFIX ) ) bReturnVal = true;

        break;
        }
      }

    return bReturnVal;
    }

/**
 * Splits on StringTokenizer's default whitespace. An empty or blank line gives a zero-length
 * array, which the 5-or-7 check then ignores.
 */
private String[] parseString( String inp )
   {
   StringTokenizer st1 = new StringTokenizer( inp );
   String[] retval     = new String[st1.countTokens()];
   for( int i1=0; i1<retval.length; i1++ )
     retval[i1] = st1.nextToken();
   return retval;
   }

/**
 * The path is canonicalized so that different spellings of the same file give the same cache keys
 * in FSparms, FSConnections and FSAltlookup.
 */
public void setFScfg( String cfg ) throws RemoteException
   {
   try
     {
     sFScfgFile = new File(cfg).getCanonicalPath();
     }
   catch( IOException e )
     {
     throw new RemoteException( e.getMessage() );
     }
   dlh.writeLog( -1, dlt,  "FS config set to " + cfg );
   }

/**
 * Unlike the FS path, this one is stored as given; getDBconnection reads it from JNDI only while
 * it is still null.
 */
public void setJDBCcfg( String cfg ) throws RemoteException
   {
   sJDBCcfgFile = cfg;
   dlh.writeLog( -1, dlt,  "JDBC Config set to " + cfg );
   }

public String getFScfg()      { return sFScfgFile;   }
public String getJDBCcfg()    { return sJDBCcfgFile; }
public String getruntimefield( String varname)
 throws RemoteException
  { return getruntimevar(varname); }

/**
 * Never returns null: a missing variable, or no variables set yet, gives "".
 */
public String getruntimevar( String varname)
   {
   if( runtimevar==null ) return "";
   String retval = runtimevar.getProperty( varname );
   if( retval==null ) retval="";
   return retval;
   }

/**
 * May return null until setruntimevar or setruntimefield has been called.
 */
public Properties getruntimevars()
  { return runtimevar; }

public void debugRuntimeFields()
  {
  Iterator keys = runtimevar.keySet().iterator();
  while( keys.hasNext() )
    {
    String key = (String)keys.next();
    println("Runtime var ["+key+"]=["+runtimevar.getProperty(key)+"]");
    }
  }

public void setruntimefield( String varname, String value )
  throws RemoteException
  { setruntimevar( varname, value ); }

/**
 * The Properties object is created on first use. Properties extends Hashtable, so a null name or
 * value throws NullPointerException.
 */
public void setruntimevar( String varname, String value )
   {
   if( runtimevar==null ) runtimevar = new Properties();
   runtimevar.put( varname, value );
   }

/**
 * The JDBC config path is resolved lazily from JNDI and passed to the shared pool with the
 * descriptor. The connection's hashCode is logged so it can be matched with the release log line.
 */
public java.sql.Connection getDBconnection( String connectionDesc ) throws fpException
   {
   if( sJDBCcfgFile == null )
     sJDBCcfgFile = getEnvEntry( ENV_JDBC );

   java.sql.Connection retval = jdbcConPool.getConnection( this, sJDBCcfgFile, connectionDesc );
   if( retval != null )
     dlh.writeLog(2, dlt, "JDBC Connection type ["+connectionDesc+"] requested, connection ["+retval.hashCode()+"]");

   return retval;
   }

/**
 * Returns the connection to the shared pool; any failure, including a null connection, is reported
 * and not thrown.
 */
public void releaseDBconnection( java.sql.Connection con )
   {
   try
     {
     dlh.writeLog(2, dlt, "Releasing JDBC Connection, connection ["+con.hashCode()+"]");
     jdbcConPool.releaseConnection( con );
     }
   catch( Exception e )
     {
     reportException( e );
     }
   }

/**
 * Asks the pool to close the connection rather than reuse it; failures are only reported.
 */
public void closeDBconnection( java.sql.Connection con )
  {
  try
    {
    jdbcConPool.closeConnection( con );
    }
  catch( Exception e )
    {
    reportException( e );
    }
  }

/**
 * The handler class must have a public constructor taking exactly ALsession, looked up by that
 * name rather than by getClass(). Failures are reported, recorded with UIservlet.addFailedHandler
 * and rethrown as RemoteException. For constructor exceptions the wrapped target exception is used
 * so that the real cause is reported.
 */
public ALServletHandler ALServletHandlerFactory( String name ) throws RemoteException
   {
   try
     {
     println("about to make a " + name );
     Class hclass             = Class.forName(name);

     Class[] ptypes             = new Class[1];
     ptypes[0] = Class.forName("com.galnozo.fpjava.al.ALsession");

     Object[] pvals           = new Object[1];
     pvals[0] = this;

     Constructor maker        = hclass.getConstructor( ptypes );

     return (ALServletHandler)maker.newInstance( pvals );
     }
   catch( InvocationTargetException e )
     {
     reportException( e.getTargetException());
     UIservlet.addFailedHandler( name, e.getTargetException() );
     throw new RemoteException( e.getTargetException().toString() );
     }
   catch( Throwable e )
     {
     reportException( e );
     UIservlet.addFailedHandler( name, e );
     throw new RemoteException( e.toString() );
     }
   }

   /**
    * Generates a name from the session name and a running count, e.g. session "S1" on its third
    * call gives "S1[3]"; with a null name string concatenation gives "null[3]".
    */
   public String advertiseObject( Object obj )
     {
     advertiseCount++;
     String obname = name + "["+advertiseCount+"]";
     advertiseObject( obname, obj );
     return obname;
     }

   /**
    * An existing entry under the same name is replaced. Because the table is a Hashtable, a null
    * name or object throws NullPointerException.
    */
   public void advertiseObject( String nm, Object obj )
     {
     advertisedItems.put( nm, obj );
     dlh.writeLog( -1, dlt,  "Advertising " + obj.getClass() + " as name " + nm ) ;
     }

   public Object removeAdvertisedObject( String nm )
     {
     dlh.writeLog( -1, dlt,  "Removing Advertised Object named " + nm );
     return advertisedItems.remove( nm );
     }

   public Object getAdvertisedObject( String name )
     {
     return getAdvertisedObject( name, false );
     }

   /**
    * When remove is true the entry is taken out after it is fetched, so a second fetch returns
    * null.
    */
   public Object getAdvertisedObject( String obname, boolean remove )
     {
     Object retval = advertisedItems.get( obname );
     if( retval != null && remove ) advertisedItems.remove( obname );
     return retval;
     }

   /**
    * The file is read through SEDIS. Any failure, including a missing file, becomes a
    * RemoteException that carries the cause's text.
    */
   public Properties getUIproperties( String filename ) throws RemoteException
     {
     dlh.writeLog( -1, dlt,  "Retrieving Property File : " + filename );
     Properties retval = new Properties();
     try
       {
       InputStream propfile  = new SEDIS( filename );
       retval.load( propfile );
       return retval;
       }
     catch( Exception e )
       {
       throw new RemoteException( "Error In ALsession, loading UI Properties : " + e.toString() );
       }
     }

   public String getEnvEntry( String key )
     {
     return getEnvEntry( key, null );
     }

   /**
    * The java:comp/env context is cached per session, and jndiInit makes sure setup is attempted
    * only once.
    */
   private Context jndiContext;
   private boolean jndiInit = false;

   /**
    * Any exception, including one raised by the lookup of key itself, gives null rather than
    * defaultValue. The stack trace is logged only if the exception happens during first-time
    * setup. After that, jndiInit stays true, so setup is not tried again and a null context makes
    * later calls return defaultValue.
    */
   public String getEnvEntry( String key, String defaultValue )
     {
     try
       {
       if( ! jndiInit )
         {
         jndiContext = new InitialContext();
         jndiContext = (Context)jndiContext.lookup( "java:comp/env" );
         jndiInit = true;
         }
       if( jndiContext == null ) return defaultValue;

       String retval = (String)jndiContext.lookup( key );
       if( retval != null )
         {
         dlh.writeLog( -1, dlt, "Env Entry fetched ["+key+"]["+retval+"]" );
         return retval;
         }
       if( defaultValue != null )
         {
         retval = defaultValue;
         dlh.writeLog( -1, dlt, "Env Entry not found, returning default ["+key+"]["+retval+"]" );
         return retval;
         }
       dlh.writeLog( -1, dlt, "Env Entry not found, returning null ["+key+"]["+retval+"]" );
       return retval;
       }
     catch( Exception e )
       {
       if( ! jndiInit )
         {
         dlh.writeLog( -3, dlt, "JNDI Attempted and errored : "+e.toString() + "\n"
          + fpstringformat.getStackTrace(e) );
         jndiInit = true;
         }
       return null;
       }
     }

   /**
    * Counts pings since the last ALping. The first unacknowledged ping returns true and the second
    * returns false, e.g. starting from 0/0 pingup becomes 1 (true), then 2 > 0+1 (false).
    */
   protected boolean ping()
     {
     pingup++;
     if( pingup>pingdown+1 )
       return false;
     return true;
     }

   /**
    * Acknowledges every ping so far by raising pingdown to pingup, so the next ping returns true.
    */
   public void ALping() throws RemoteException
     {
     if( pingdown<pingup ) pingdown = pingup;
     }

   /**
    * Shared by every session in the JVM. It is built with new String so it is a distinct object
    * rather than the interned literal.
    */
   private static Object syncObject = null;

   public Object getSyncObject()
     {
     if( syncObject==null )
       {
       syncObject = new String("AL Syncer");
       dlh.writeLog( -1, dlt, "AL syncer created" );
       }
     return syncObject;
     }

   /**
    * Needs a UI connection, since the message is passed straight to UIcon.
    */
   public void message( messageinfo mi )
     throws RemoteException
     {
     dlh.writeLog( -1, dlt, "message" );
     UIcon.message( mi );
     dlh.writeLog( -1, dlt, "message - END" );
     }

   /**
    * Creates the option manager on first use and wraps both checked exception types in
    * RemoteException.
    */
   public void setUserOpt( String optgroup, String optcode, String optval )
      throws RemoteException
      {
      try
        {
        initOptMan();
        optMan.setUserOpt( optgroup, optcode, optval );
        return;
        }
      catch( fpException e )       { throw new RemoteException( "fpException", e ); }
      catch( fpSecurityException e ) { throw new RemoteException( "Security Exception", e ); }
      }

   public String getUserOpt( String optCode, String optGroup ) throws RemoteException
     {
     return getUserOpt( optCode, optGroup, false );
     }

   /**
    * When bSensitive is true the value is not written to the log; everything else is the same.
    */
   public String getUserOpt( String optCode, String optGroup, boolean bSensitive ) throws RemoteException
      {
      try
        {
        initOptMan();
        String retval = optMan.getUserOpt( optCode, optGroup );
        if( ! bSensitive ) dlh.writeLog( -1, dlt,  "getUserOpt["+optCode+"]["+optGroup+"]["+retval+"]" );
        return retval;
        }
      catch( fpException e )       { throw new RemoteException( "fpException", e );   }
      catch( fpSecurityException e ) { throw new RemoteException( "Security Exception", e ); }
      }

   /**
    * Description, user and email are stored as runtime variables under fixed keys, so
    * clearSessionData also erases them.
    */
   public void setDescription( String desc ) { setruntimevar( "SESSION-DESC", desc );  }
   public String getDescription()            { return getruntimevar( "SESSION-DESC" ); }

   public void setUser( String user )        { setruntimevar( "SESSION-USER", user );  }
   public String getUser()                   { return getruntimevar( "SESSION-USER" ); }

   public void setUserEmail( String email )  { setruntimevar( "SESSION-USER-EMAIL", email );  }
   public String getUserEmail()              { return getruntimevar( "SESSION-USER-EMAIL" ); }

   /**
    * The file name is stored before the manager is created, so it stays recorded even if creation
    * fails. The manager receives the name only after creation succeeds.
    */
   public void setOptionFile( String fname ) throws RemoteException
     {
     dlh.writeLog( -1, dlt,  "setOptionFile filename = "+fname );
     optionFile = fname;
     try { initOptMan(); }
     catch( fpException e )
       {
       reportException( e );
       throw new RemoteException( e.toString() );
       }
     optMan.setOptionFile( fname );
     }

   /**
    * Falls back to the JNDI entry only while no name is stored; it does not ask the option
    * manager.
    */
   public String getOptionFile()
     {
     if( optionFile == null )
       optionFile = getEnvEntry(ENV_OPTIONFILE);
     return optionFile;
     }

   // Set the current HTML page for the handler being run.
   public void setCurrentHtmlPage( String pgnm ) throws RemoteException
      {
      UIcon.setCurrentHtmlPage( pgnm );
      }

   // Set the current HTML page of the given page type.
   public void setCurrentHtmlPage( int pg, String pgnm ) throws RemoteException
      {
      UIcon.setCurrentHtmlPage( pg, pgnm );
      }

   /**
    * Both are static. The time records the latest discontinue call, and the set holds connection
    * hashes already handled.
    */
   private static long lastDiscontinueFSConnections = 0;
   private static HashSet badConnectionHashes = null;

   /**
    * The time is updated on every call, even for a repeated hash. Only the first call for a given
    * hash replaces the shared tables, so every session opens fresh Connections on its next
    * getFSConnection. Old Connection objects are not closed here, and each session's parsed config
    * entries are kept.
    */
   public static void discontinueCurrentFSConnections( String connectionHash )
     {
     lastDiscontinueFSConnections = new Date().getTime();
     if( badConnectionHashes == null )
       badConnectionHashes = new HashSet();
     if( badConnectionHashes.contains( connectionHash ) ) return;
     badConnectionHashes.add( connectionHash );
     FSConnections = new Hashtable();
     FSAltlookup   = new Hashtable();
     }

   /**
    * Replaces the handle without registering this session as a contributor on it.
    */
   public void setDebugLogHandle( DebugLogHandle handle )
     {
     dlh = handle;
     }
   public void setSsl( boolean val ) throws RemoteException
     {
     UIcon.setSsl( val );
     }
   public void setTimeOut( int val ) throws RemoteException
     {
     UIcon.setTimeOut( val );
     }
   public void setTimeOut( int val, String name ) throws RemoteException
     {
     UIcon.setTimeOut( val, name );
     }
   public int getTimeOut() throws RemoteException
     {
     return UIcon.getTimeOut();
     }

   /**
    * Registered contexts are closed by terminate.
    */
   public void registerFileContext( FileContext fctx )
     {
     if( regFctx==null )
       regFctx = new Vector();
     regFctx.addElement(fctx);
     }

   /**
    * Closes registered file contexts and ignores their errors, deletes the temporary files created
    * through getTemporaryFileOutputStream, and aborts a still-running async handler thread.
    */
   public void terminate() throws RemoteException
      {
      if( regFctx != null )
        {
        Enumeration efctx = regFctx.elements();
        while( efctx.hasMoreElements() )
          {
          FileContext fctx = (FileContext)efctx.nextElement();
          try { fctx.close(); } catch( Exception e ) {}
          }
        }

      // Delete temporary files stored in the temporary folder
      if(temporaryFiles != null)
        {
        Iterator it = temporaryFiles.iterator();
        while(it.hasNext())
          {
          File xfile = new File( (String)it.next());
          if(xfile.isFile())
            xfile.delete();
          }
        }

      // The advertised key "PRIMARY_AsynchHandlerThread" is the same one hasAsyncProcessRunning
      // checks.
      AsynchHandlerThread curAHT = (AsynchHandlerThread)ALsession.this.getAdvertisedObject( "PRIMARY_AsynchHandlerThread" );
      if( curAHT != null && curAHT.isAlive() ) curAHT.abort();
      }

   public String getHostAddress() { return hostaddr;      }
   /**
    * Returns "" when no port is set. getURL reads the field directly, not through this getter.
    */
   public String getPort()        { return (port==null) ? "" : port;         }
   public String getZone()        { return zone;          }
   public String getAlias()       { return alias;         }
   public boolean getUseRelativePaths()  { return bOptionRelativePaths;         }

   /**
    * Each setter keeps the local value first and then pushes it to the UI. A missing UI or a
    * remote failure is swallowed, so the local value always changes.
    */
   public void setHostAddress( String addr) { hostaddr = addr;     try { UIcon.setHostAddressRem( addr ); } catch( Exception e ) {} }
   public void setPort( String prt )        { port = prt;          try { UIcon.setPortRem( prt ); } catch( Exception e ) {} }
   public void setZone( String zn )         { zone = zn;           try { UIcon.setZoneRem( zn ); } catch( Exception e ) {} }
   public void setUseRelativePaths( boolean b )  { bOptionRelativePaths = b;           try { UIcon.setUseRelativePathsRem( b ); } catch( Exception e ) {} }
   public void setAlias( String al )        { alias = al;          try { UIcon.setAliasRem( al ); } catch( Exception e ) {} }

   /**
    * A non-empty SSL_ONLY runtime variable selects https. getruntimevar returns "" rather than
    * null, so the empty check is the one that decides.
    */
   public String getURL()
     {
     String sslOnly = null;
     try
       {
       sslOnly = ALsession.this.getruntimefield( "SSL_ONLY" );
       }
     catch( RemoteException re )
       {
       dlh.reportException( dlt, re );
       }
     if( sslOnly != null && !sslOnly.equals( "" ) )
       return getURL( true );
     else
       return getURL( false );
     }

   public String getURL( boolean ssl )
     {
     String path = "";
     if( ! getUseRelativePaths() )
       path = ( (ssl) ? "https" : "http" ) + "://" + hostaddr + port;
     path += "/" + zone + "/" + alias;
     return path;
     }

   /**
    * Returns 0 when the remote call fails.
    */
   public int getActivityLevel()
     {
     int lev = 0;
     try { lev = UIcon.getActivityLevelRem(); } catch( RemoteException e ) {}
     return lev;
     }

   public void setActivityLevel( int lev )
     {
     try { UIcon.setActivityLevelRem( lev ); } catch( RemoteException e ) {}
     }

   public boolean hasInitialCommand() throws RemoteException
     {
     return UIcon.hasInitialCommandRem();
     }

   public void setInitialCommand( String cmd, String[] nams, String[][] vals ) throws RemoteException
     {
     UIcon.setInitialCommandRem( cmd, nams, vals );
     }

   /**
    * Does nothing without a UI, while clearRegion and clearAllRegions need one.
    */
   public void setRegionContent( String name, Vector content ) throws RemoteException
     {
     if( UIcon != null )
       UIcon.setRegionContent( name, content );
     }

   public void setRegionContent( String name, Vector content, boolean persist ) throws RemoteException
     {
     if( UIcon != null )
       UIcon.setRegionContent( name, content, persist );
     }

   public void clearRegion( String name ) throws RemoteException
     {
     UIcon.clearRegion( name );
     }

   public void clearAllRegions() throws RemoteException
     {
     UIcon.clearAllRegions();
     }

   public String getCookieValue( String cookieName )
     throws RemoteException
     {
     return UIcon.getCookieValue( cookieName );
     }

   /**
    * Every putCookie overload ends in the five-argument form. This one passes null domain and path
    * and age -1.
    */
   public void putCookie( String name, String value )
     throws RemoteException
     {
     putCookie( name, value, null, null, -1 );
     }

   /**
    * Argument order here is name, value, path, age; domain is always null.
    */
   public void putCookie( String name, String value, String path, int age )
     throws RemoteException
     {
     putCookie( name, value, null, path, age );
     }

   public void putCookie( String name, String value, String domain, String path, int age )
     throws RemoteException
     {
     UIcon.putCookie( name, value, domain, path, age );
     }

   /**
    * Passes null as the path through the four-argument form, so both domain and path are null.
    */
   public void putCookie( String name, String value, int age )
     throws RemoteException
     {
     putCookie( name, value, null, age );
     }

   public void addCommand( ALServletHandler hdlr, String cmd )
     throws RemoteException
     {
     UIcon.addCommand( hdlr, cmd );
     }

   public void addAnonymousCommand( ALServletHandler hdlr, String cmd )
     throws RemoteException
     {
     UIcon.addAnonymousCommand( hdlr, cmd );
     }

   /**
    * Any failure, including a missing UI, is ignored.
    */
   public void setTerminatePending()
     {
     try { UIcon.setTerminatePendingRem(); } catch( Exception e ) { }
     }

   public Vector[] getHTML( int typ )
     throws RemoteException
     {
     return UIcon.getHTML( typ );
     }
   public Vector applyHtmlFilters( Vector html )
     throws RemoteException
     {
     return UIcon.applyHtmlFilters( html );
     }
   public String applyHtmlFilters( String html )
     throws RemoteException
     {
     return UIcon.applyHtmlFilters( html );
     }
   public Vector[] getHTML()
     throws RemoteException
     {
     return UIcon.getHTML();
     }

   public void reportException( Throwable e )
     {
     reportException( e, null );
     }

   public void reportException( Throwable e, String info )
     {
     dlh.reportException( dlt, e, info );
     }

   /**
    * The cache is static and shared by all sessions; before the first put, every lookup returns
    * null.
    */
   static public Object getCachedObject( Object key )
     {
     if( cache == null ) return null;
     return cache.get( key );
     }

   /**
    * The cache is created on the first put. secs is passed straight to ObjectCache.put.
    */
   static public void putCachedObject( Object key, Object obj, int secs )
    {
    if( cache == null ) cache = new ObjectCache();
    cache.put( key, obj, secs );
    }

   static public void gcCache()
     {
     if( cache != null ) cache.gc();
     }

   /**
    * Drops the whole shared cache for all sessions; the next put starts a new one.
    */
   static public void clearCache()
     {
     cache = null;
     }

   /**
    * Built the same way as the option manager: a public constructor whose single parameter is this
    * object's runtime class. Constructor exceptions are unwrapped before they are reported.
    */
   public void setRoleBasedAccessControl( String cname ) throws RemoteException
     {
     try
       {
       Class conClass             = Class.forName(cname);
       Class[] makerTypes       = { this.getClass() };
       Constructor maker        = conClass.getConstructor( makerTypes );
       Object[] makerParms      = { this } ;
       accessCon = (RoleBasedAccessControl)maker.newInstance( makerParms );
       }
     catch( InvocationTargetException ite )
       {
       reportException( ite.getTargetException());
       throw new RemoteException( ite.getTargetException().toString() );
       }
     catch( Exception e )
       {
       reportException( e );
       throw new RemoteException( e.toString() );
       }
     }

   /**
    * Needs setRoleBasedAccessControl to have been called first. A denial is recorded on the UI as
    * event type 3 with result -1 before false is returned.
    */
   public boolean checkAccess( String cmd, String handlerClass, String appType, String[] pnams, String[][] pvals )
     throws RemoteException
     {
     try
       {
       boolean retval = accessCon.checkAccess( cmd, handlerClass, appType, pnams, pvals );
       if( ! retval )
         UIcon.recordEvent( 3, cmd, handlerClass, pnams, pvals, -1 );
       return retval;
       }
     catch( fpException e )
       {
       reportException( e );
       throw new RemoteException( e.toString() );
       }
     }

   /**
    * Unlike the five-argument form, this asks the UI connection and does not use the role-based
    * controller.
    */
   public boolean checkAccess( String cmd )
     throws RemoteException
     {
     return UIcon.checkAccess( cmd );
     }

   /**
    * The local flag and the log line always update. The UI update, and event 6 on sign-on, happen
    * only when the remote call goes through, and only RemoteException is caught.
    */
   public void setSignedOn( boolean val )
     {
     signedOn = val;
     println( "Sign on status set to : " + val );
     try { UIcon.setSignedOn( val );
           if( val )
             this.recordEvent( 6 );
           }
     catch( RemoteException e ) { reportException( e ); }
     }

   public boolean signedOn()
     {
     return signedOn;
     }

   /**
    * Same value as signedOn, declared to throw RemoteException for remote callers.
    */
   public boolean signedOnREM() throws RemoteException
     {
     return signedOn;
     }

   public String getInitialCommand() throws RemoteException
     {
     return UIcon.getInitialCommand_rem();
     }

   public String[][] getInitialParameterValues() throws RemoteException
     {
     return UIcon.getInitialParameterValues_rem();
     }

   private String servletPageDirectory;
   /**
    * Cached after the first successful remote fetch. A remote failure returns null, and the next
    * call tries again.
    */
   public String getServletPageDirectory()
     {
     try
     {
       if(servletPageDirectory==null)
         servletPageDirectory = UIcon.getServletPageDirectory_rem();
       return servletPageDirectory;
     }
     catch ( RemoteException e )
       {
       reportException(e);
       }
       return null;
     }
   public void setServletPageDirectory(String dir)
     {
     servletPageDirectory = dir;
     }

   public String[] getInitialParameterNames() throws RemoteException
     {
     return UIcon.getInitialParameterNames_rem();
     }

   /**
    * When set, this class overrides the htmlClass argument on every cell getTrax produces.
    */
   private String traxclass = null;
   public void setTraxClass( String traxclass ) { this.traxclass = traxclass; }
   public String getTraxClass() { return traxclass; }

   /**
    * The data value comes from the "description" parameter, or from "desc" when that is absent.
    */
   public String setTrax( String[] pnams, String[][] pvals, String desc )
     {
     String data = ALServletHandlerObj.getParmVal( "description", pnams, pvals );
     if( data == null ) data = ALServletHandlerObj.getParmVal( "desc", pnams, pvals );
     return setTrax( pnams, pvals, desc, data );
     }
     
   /**
    * The track map is created on first use and getTrack returns the new track id. pnams and pvals
    * must be parallel: pvals[i] holds the values of pnams[i].
    */
   public String setTrax( String[] pnams, String[][] pvals, String desc, String data )
     {
     if( trax == null )
       trax = new TrackMap();
      
     String retval = trax.getTrack( pnams, pvals, desc, data );
     
     dlh.writeLog( 0, dlt, "setTrax called, Inputs: desc="+desc+" data="+data );
     for( int i1=0; i1<pnams.length; i1++ )
       for( int i2=0; i2<pvals[i1].length; i2++ )
         dlh.writeLog( 0, dlt, "Parameter "+i1+" name="+pnams[i1]+" value "+i2+" ="+pvals[i1][i2] );
     println( "returning:"+retval );
     return retval;
     }
   public String getTrax( String[] pnams, String[][] pvals )
     {
     return getTrax( pnams, pvals, null );
     }
   public String getTrax( String[] pnams, String[][] pvals, String htmlClass )
     {
     // The track id list comes from the "trax" request parameter.
     String traxParm = ALServletHandlerObj.getParmVal( "trax", pnams, pvals );
     return getTrax( traxParm, htmlClass );
     }
   /**
    * Returns null without a track map, or when traxParm is shorter than 3 characters, e.g. "12"
    * gives null while "1.2" is processed. Ids are split on '.', and ids with no node are skipped.
    * Row one gets a link cell plus a two-row separator cell per node.
    */
   public String getTrax( String traxParm, String htmlClass )
     {
     if( traxParm == null ) return null;
     if( trax == null ) return null;
     if( traxParm.length() < 3 ) return null;
     StringTokenizer tokenizer = new StringTokenizer( traxParm, "." );
     StringBuffer sb = new StringBuffer();
     java.util.Vector data = new java.util.Vector();
     String traxclass = getTraxClass();

     sb.append( "<table " + ((traxclass==null) ?
                             ( (htmlClass==null) ? "" : " class=\""+htmlClass+"\"") :
                                 " class=\""+traxclass+"\"") + "cellspacing=\"0\" cellpadding=\"0\">" );

     sb.append( "\n <tr " + ((traxclass==null) ?
                             ( (htmlClass==null) ? "" : " class=\""+htmlClass+"\"") :
                                 " class=\""+traxclass+"\"") + ">" );

     while( tokenizer.hasMoreTokens() )
       {
       String id = tokenizer.nextToken();
       TrackNode tn = trax.getTrackNode( id );
       if( tn == null ) continue;
       sb.append( "\n  <td " + ((traxclass==null) ?
                             ( (htmlClass==null) ? "" : " class=\""+htmlClass+"\"") :
                                 " class=\""+traxclass+"\"") + ">" );
       // Links are built from this session's URL plus the node's query string, and the visible
       // description is HTML-escaped.
       sb.append( "<A href=\"" + getURL() + "?" + tn.getURL() + "\">" +
                  escapeHtml( tn.getDescription() ) + "</A></td>" );
       sb.append( "\n  <td " + ((traxclass==null) ?
                             ( (htmlClass==null) ? "" : " class=\""+htmlClass+"\"") :
                                 " class=\""+traxclass+"\"") +
                  " rowspan=\"2\">&nbsp;&gt;&nbsp;</td>" );
       data.addElement( tn.getData() );
       }
     sb.append( "\n </tr>\n  <tr>" );
      Enumeration dataElements = data.elements();
      int count = 0;
      // The first data item is skipped and one empty cell is added at the end. For n nodes, row
      // two then has n own cells, which beside the n spanned separators matches the 2n cells of
      // row one.
      while ( dataElements.hasMoreElements() )

      {
        String item = (String)dataElements.nextElement();
        count++;
        if (count==1)
          continue;
        sb.append( "\n<td"  + (
                               (traxclass==null) ?
                                   ( (htmlClass==null) ? "" : " class=\""+htmlClass+"\"") :
                                   " class=\""+traxclass+"\""
                                  ) + ">" + escapeHtml( item ) + "</td>");
        }
        sb.append("\n<td" + ( (traxclass==null) ? ( (htmlClass==null) ? "" : " class=\""+htmlClass+"\"") : " class=\""+traxclass+"\"") +
                          "></td></tr></table>");
        return sb.toString();
     }

   /**
    * Escapes the five HTML-special characters, e.g. a<b becomes a&lt;b; null is passed through
    * unchanged.
    */
   private static String escapeHtml( String s )
     {
     if( s == null ) return null;
     StringBuffer out = new StringBuffer( s.length() );
     for( int i = 0; i < s.length(); i++ )
       {
       char c = s.charAt( i );
       switch( c )
         {
         case '<':  out.append( "&lt;" );   break;
         case '>':  out.append( "&gt;" );   break;
         case '&':  out.append( "&amp;" );  break;
         case '"':  out.append( "&quot;" ); break;
         case '\'': out.append( "&#39;" );  break;
         default:   out.append( c );
         }
       }
     return out.toString();
     }


   /**
    * Cached without a protocol, so the same value serves both http and https calls.
    */
   private String webSiteURL = null;
   public String getWebSiteURL()
     {
     return getWebSiteURL( false );
     }

   /**
    * Computed once from the user option whose code is the login type and whose group is
    * "relativeToRoot". Any failure, such as no UI or an option manager error, gives an empty
    * prefix. Relative mode returns the prefix alone, while absolute mode puts the protocol and
    * host in front of it.
    */
   public String getWebSiteURL( boolean ssl )
     {
     if( webSiteURL == null )
       {
       String relativeToRoot = null;
       try { relativeToRoot = getUserOpt( UIcon.getLoginType_rem(), "relativeToRoot");   }
       catch( Exception e ) {  }
       if( relativeToRoot == null ) relativeToRoot = "";
       if ( getUseRelativePaths() )
         webSiteURL = relativeToRoot;
       else
         webSiteURL = getHostAddress()+relativeToRoot;
       }
     String protocol = "";
     if( ! getUseRelativePaths() )
       {
       if( ssl )
         protocol = "https://";
       else
         protocol = "http://";
       }
     return protocol + webSiteURL;
     }

  /**
   * Returns null without a UI or when the remote call fails; failures are reported.
   */
  public String getLoginType()
    {
    try
      {
      if( UIcon == null )
        return null;

      String loginType = UIcon.getLoginType_rem();
      return loginType;
      }
    catch( Exception e )
      {
      reportException( e );
      }
    return null;
    }

   /**
    * Sets the cached part only; getWebSiteURL still adds the protocol in absolute mode.
    */
   public void setWebSiteURL( String webSiteURL )
     {
     this.webSiteURL = webSiteURL;
     }

   protected HandlerResult dispatchCommand( String cmd, String[] pnams, String[][] pvals )
     throws RemoteException
     {
     return UIcon.dispatchCommand( cmd, pnams, pvals );
     }

   /**
    * A session counts as interactive exactly when it has a UI connection.
    */
   public boolean isInteractive() { if( UIcon == null ) return false; return true; }

// DebugLogContributor Method
// ==========================
private static final String[] eventNames = { "TRAX", "SQL-TRACE", "JDBC-Pool" };
/**
 * The order matches the constants TRAX=0, SQL_TRACE=1 and JDBCPool=2 declared near the end of the
 * class.
 */
public String[] getDebugLogEventNames() { return eventNames; }
/**
 * Until a token is set, every log call in this class passes a null token.
 */
public void setDebugLogToken( DebugLogToken token ) { this.dlt = token; }
public DebugLogToken getDebugLogToken() { return this.dlt;  }
public void writeLog( int type, String msg ) { dlh.writeLog( type, dlt, msg ); }
public DebugLogHandle getDebugLogHandle()
  {
  return this.dlh;
  }

/**
 * This method and the two below do nothing without a UI, and remote failures are reported, not
 * thrown.
 */
public void insertJavaScriptFile( String filename )
  {
  if( UIcon != null )
    {
    try
      {
      UIcon.insertJavaScriptFile( filename );
      }
    catch( Exception e ) { reportException( e ); }
    }
  }

public void insertCssFile( String filename )
  {
  if( UIcon != null )
    {
    try
      {
      UIcon.insertCssFile( filename );
      }
    catch( Exception e ) { reportException( e ); }
    }
  }

public void insertJavaScriptCode( String code )
  {
  if( UIcon != null )
    {
    try
      {
      UIcon.insertJavaScriptCode( code );
      }
    catch( Exception e ) { reportException( e ); }
    }
  }

public String getCurrentServletPageName( int type )
  throws RemoteException
  {
  return UIcon.getCurrentServletPageName( type );
  }

public void resetServletPagesToDefault()
  throws RemoteException
  {
  UIcon.resetServletPagesToDefault();
  }

/**
 * Every recordEvent overload does nothing without a UI. This class itself records type 3 on access
 * denial and type 6 on sign-on.
 */
public void recordEvent( int type ) throws RemoteException
   {
   if( UIcon != null )
     UIcon.recordEvent( type );
   }
public void recordEvent( int type, String s1 ) throws RemoteException
   {
   if( UIcon != null )
     UIcon.recordEvent( type, s1 );
   }
public void recordEvent( int type, String  s1, String s2 )
   throws RemoteException
   {
   if( UIcon != null )
     UIcon.recordEvent( type, s1, s2 );
   }
public void recordEvent( int type, String cmd, String cmdDesc, String[] pnams, String[][] pvals, int retval )
   throws RemoteException
   {
   if( UIcon != null )
     UIcon.recordEvent( type, cmd, cmdDesc, pnams, pvals, retval );
   }

public RoleBasedAccessControl getRoleBasedAccessControl()
  {
  return accessCon;
  }

/**
 * Returns null when no access controller is set, which makes hasRole return false.
 */
public String[] getRoles() throws fpException
  {
  if( accessCon != null ) return accessCon.getRoles();
  return null;
  }

/**
 * Roles are compared with case-sensitive equals.
 */
public boolean hasRole( String role ) throws fpException
  {
  String roles[] = getRoles();
  if( roles == null ) return false;
  for( int i1=0; i1<roles.length; i1++ )
    if( roles[i1].equals( role ) ) return true;
  return false;
  }

public void invalidateRoleBasedAccessControlCache()
  {
  if( accessCon != null ) accessCon.invalidateCache();
  }

public void putCatalystCookie( String val )
  throws RemoteException
  {
  UIcon.putCatalystCookie( val );
  }

  /**
    * Checks the advertised objects for a running PRIMARY_AsynchHandlerThread.
    * @return true if an asynchronous process is currently executing
    */
public boolean hasAsyncProcessRunning() throws RemoteException
  {
  AsynchHandlerThread curAHT = (AsynchHandlerThread)ALsession.this.getAdvertisedObject( "PRIMARY_AsynchHandlerThread" );
  if( curAHT != null && curAHT.isAlive() )
    return true;
  return false;
  }

/**
 * May return null before the first putCachedObject or after clearCache.
 */
public static ObjectCache getCache()
  {
  return cache;
  }

/**
 * Returns "" rather than null when no command has been recorded.
 */
public String getLastCommand()
  {
  if( lastCommand == null )
    return "";
  else
    return lastCommand;
  }
public void setLastCommand( String lastCommand ) { this.lastCommand = lastCommand; }


private String lastCommand = null;
/**
 * Guards session numbering, one-time creation of the shared FS tables, and creation of the JDBC
 * pool.
 */
private static Object lock = new Object();
private static int nextNumber = 0;
private int sessionNumber;
/**
 * The UI is prepared for incremental output before the wrapper is built, so a UI connection is
 * required.
 */
public IncrementalResultVector getIncrementalPageWithVectorVector() throws RemoteException
  {
  UIcon.initializeIncrementalPageWithVector();
  return new IncrementalResultVector( this, UIcon );
  }

public int getSessionNumber()
  {
  return sessionNumber;
  }

/**
 * Paths recorded here are deleted by terminate.
 */
private ArrayList temporaryFiles;

/**
 * Files live in "sessionTemp" under the working directory, which is created if needed with
 * rwxrwxr-x permissions. A failure there is printed and the method goes on, e.g. on a file system
 * without POSIX permissions. The name is type plus session number, e.g. "report" in session 12
 * gives sessionTemp/report.12. Asking for the same type twice truncates the same file.
 */
public OutputStream getTemporaryFileOutputStream( String file_type )
  throws FileNotFoundException
  {
    File tempDir = new File("sessionTemp");
    try
    {
      Path dir = Paths.get(tempDir.getAbsolutePath());
      Files.createDirectories(dir); //creates if does not exists
      Files.setPosixFilePermissions(dir, PosixFilePermissions.fromString("rwxrwxr-x"));
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }

  String fileName = "sessionTemp" + File.separator + file_type + "." + sessionNumber;
  if(temporaryFiles == null)
    temporaryFiles = new ArrayList();
  temporaryFiles.add(fileName);
  return new FileOutputStream(fileName);
  }

/**
 * Opens the path the output stream wrote, so it throws FileNotFoundException if that file was
 * never written; it does not register the file for deletion.
 */
public InputStream getTemporaryFileInputStream( String file_type )
  throws FileNotFoundException
  {
  return new FileInputStream("sessionTemp" + File.separator + file_type + "." + sessionNumber);
  }

/**
 * Builds the same path without creating or registering the file.
 */
public File getTemporaryFile( String file_type) {
  return new File("sessionTemp" + File.separator + file_type + "." + sessionNumber);
}

public Locale getRequestLocale() throws RemoteException
  {
  return UIcon.getRequestLocale();
  }

/**
 * Any failure, including a missing UI, gives null.
 */
public String getCurrentCommand()
  {
  try
    {
    return UIcon.getCurrentCommand();
    }
  catch( Throwable e )
    {
    return null;
    }
  }
private static JdbcConnectionPool jdbcConPool;
/**
 * The pool gets its own log handle, named from the servlet's JDBC log plus "_JDBC", e.g. "app"
 * gives "app_JDBC", and the pool registers as that handle's contributor.
 */
public static JdbcConnectionPool getJdbcConnectionPool() throws fpException
   {
   if( jdbcConPool == null )
     {
     synchronized (lock)
       {
       jdbcConPool = new JdbcConnectionPool(); 
       String jdbcLogName = UIservlet.getJdbcLog() + "_JDBC";
       DebugLogHandle poolHandle = new DebugLogHandle( jdbcConPool, jdbcLogName, jdbcLogName ); 
       poolHandle.registerContributor( jdbcConPool );
       }
     }
   return jdbcConPool;
   }

/**
 * The forward map is keyed by upper-cased text; the reverse map gives back the text as first
 * passed in.
 */
private HashMap obfuscator;
private HashMap deObfuscator;
private Random obfuscatorRandom;
/**
 * Matches a whole string of the form X, digits, X, such as "X123X".
 */
private Pattern obfusPattern = Pattern.compile("X\\d+X");

public String obfuscate(String text)
  {
  if( obfuscator == null )
    {
    obfuscator = new HashMap();
    deObfuscator = new HashMap();
    obfuscatorRandom = new Random( new Date().getTime() );
    }
  String retval = (String)obfuscator.get( text.toUpperCase() );
  if( retval == null )
    {
    if( obfuscatorRandom == null )
      obfuscatorRandom = new Random( new Date().getTime() );
    do
      {
      retval = "X"+obfuscatorRandom.nextInt( 99999999 )+"X";
      }
    while ( deObfuscator.get( retval ) != null );
    obfuscator.put( text.toUpperCase(), retval );
    deObfuscator.put( retval, text );
    }
  dlh.writeLog(-1, dlt, "Obfuscating ["+text+"]["+retval+"]");
  return retval;
  }

/**
 * Unknown text, or text given before any token has been issued, comes back unchanged.
 */
public String deObfuscate(String text)
  {
  if( deObfuscator == null ) return text;
  String retval = (String)deObfuscator.get( text );
  if( retval == null ) return text;
  return retval;
  }

public boolean isUsingObfuscator()
  {
  if( obfuscator != null )
    return true;
  return false;
  }

private boolean looksObfuscated( String text )
  {
  Matcher obfusMatcher = obfusPattern.matcher( text );
  return obfusMatcher.matches();
  }

/**
 * Replaces entries in place, but only those that look like tokens; it does nothing if no token has
 * ever been issued.
 */
public void deObfuscate( String[] strings )
  {
  if( obfuscator == null ) return;

  for( int i1=0; i1<strings.length; i1++ )
    {
    if( looksObfuscated(strings[i1]) )
      {
      strings[i1] = deObfuscate( strings[i1] );
      }
    }
  }

/**
 * Returns the array because an RMI caller receives its arguments by value and would not see
 * in-place changes.
 */
public String[] deObfuscate_rem( String[] strings )
  throws RemoteException
  {
  deObfuscate( strings );
  return strings;
  }

/**
 * Defaults to true; this class only stores the flag and does not read it.
 */
private boolean allowAsyncProcessing = true;
public boolean isAllowAsyncProcessing()
  {
  return allowAsyncProcessing;
  }

public void setAllowAsyncProcessing( boolean allowAsnycProcessing )
  {
  this.allowAsyncProcessing = allowAsnycProcessing;
  }


/**
 * A remote failure is reported, not thrown.
 */
public void incErrorCounter( String s1 )
  {
  try
    {
    UIcon.incErrorCounter( s1 );
    }
  catch( RemoteException e )
    {
    dlh.reportException( dlt, e );
    }
  }

/**
 * False without a UI or when the remote call fails.
 */
public boolean isTerminated()
  {
  if( UIcon == null )
    return false;

  try
    {
    return UIcon.isTerminatedREM();
    }
  catch( RemoteException e )
    {
    dlh.reportException( dlt, e );
    }
  return false;
  }

public void refreshHandlers()
  {
  if( UIcon == null )
    return;

  try
    {
    UIcon.refreshHandlers();
    }
  catch( RemoteException re )
    {
    dlh.reportException( dlt, re );
    }
  }


  private static final int TRAX       = 0;
  static protected final int SQL_TRACE = 1;
  private final static int JDBCPool = 2;
  /**
   * Names looked up inside java:comp/env by getEnvEntry.
   */
  private final static String ENV_OPTIONFILE = "catalyst/optionFile";
  private final static String ENV_JDBC = "catalyst/jdbc";
  private final static String ENV_FS = "catalyst/fs";

  /**
   * Default stores are cached as advertised objects under these keys. The class names are used
   * when the user option "class" in the matching group is not set.
   */
  private final static String DEFAULT_PARAMETER_STORE_ADVERT_KEY = "__DEFAULT_PARAM_STORE__";
  private final static String DEFAULT_PARAMETER_STORE_CLASS = "com.galnozo.sqlparameter.store.Store";
  private final static String DEFAULT_JOB_STORE_ADVERT_KEY = "__DEFAULT_JOB_STORE__";
  private final static String DEFAULT_JOB_STORE_CLASS = "com.galnozo.sqljcron.store.Store";

/**
 * Because the store lives among the advertised objects, clearSessionData drops it and the next
 * call builds a new one. A failed build returns null and is tried again on each call.
 */
public ParameterStore getDefaultParameterStore()
  {
  ParameterStore retval = (ParameterStore)getAdvertisedObject( DEFAULT_PARAMETER_STORE_ADVERT_KEY );
  if( retval != null ) return retval;
  return createDefaultParameterStore();
  }

/**
 * The store class needs a public constructor whose only parameter is this object's runtime class.
 * Any Throwable is logged with its stack trace and gives null.
 */
private ParameterStore createDefaultParameterStore()
  {
  try
    {
    String parameterStoreClass = getUserOpt( "class", "ParameterStore" );
    if( parameterStoreClass == null )
      parameterStoreClass = DEFAULT_PARAMETER_STORE_CLASS;
    Class storeClass = Class.forName( parameterStoreClass );
    Class[] storeMakerTypes = { getClass() };
    Object[] storeMakerValues = { this };
    Constructor maker = storeClass.getConstructor( storeMakerTypes );
    ParameterStore retval = (ParameterStore)maker.newInstance( storeMakerValues );
    this.advertiseObject( DEFAULT_PARAMETER_STORE_ADVERT_KEY, retval );
    return retval;
    }
  catch( Throwable th )
    {
    dlh.writeLog( -3, dlt, fpstringformat.getStackTrace( th ) );
    }
  return null;
  }

/**
 * Same pattern as the parameter store. Although fpException is declared, creation failures come
 * back as null.
 */
public JcronJobStore getDefaultJobStore()
  throws fpException
  {
  JcronJobStore retval = (JcronJobStore)getAdvertisedObject( DEFAULT_JOB_STORE_ADVERT_KEY );
  if( retval != null ) return retval;
  return createDefaultJobStore();
  }

private JcronJobStore createDefaultJobStore()
  {
  try
    {
    String jobStoreClass = getUserOpt( "class", "JobStore" );
    if( jobStoreClass == null )
      jobStoreClass = DEFAULT_JOB_STORE_CLASS;
    Class jobClass = Class.forName( jobStoreClass );
    Class[] jobMakerTypes = { getClass() };
    Object[] jobMakerValues = { this };
    Constructor maker = jobClass.getConstructor( jobMakerTypes );
    JcronJobStore retval = (JcronJobStore)maker.newInstance( jobMakerValues );
    this.advertiseObject( DEFAULT_JOB_STORE_ADVERT_KEY, retval );
    return retval;
    }
  catch( Throwable th )
    {
    dlh.writeLog( -3, dlt, fpstringformat.getStackTrace( th ) );
    }
  return null;
  }


/**
 * A remote failure is reported and gives an empty array rather than null.
 */
public String[] getSupportedCommands()
  {
  try
    {
    return (String[])UIcon.getSupportedCommands().clone();
    }
  catch( RemoteException re )
    {
    dlh.reportException( dlt, re );
    return new String[0];
    }
  // returning clone makes sure client doesn't modify the string array for all other handlers.
  }

public static long getLastDiscontinueFSConnections()
  {
  return lastDiscontinueFSConnections;
  }

   private boolean signedOn = false;
   private TrackMap trax = null;

   private DebugLogToken dlt;    // Standard AL Debug Token
   private DebugLogHandle dlh;   // Standard AL Debug Log Handle

   private String name;
   private UIconnection UIcon;
   private Properties runtimevar;
   /**
    * Static and keyed by descriptor plus config path, so sessions using the same config share
    * Connections.
    */
   private static Hashtable FSConnections;                        // Collection of FS Connections
   /**
    * Static and set by the first session that loads an FS config.
    */
   private static FsStatusAgent fsStatus;
   /**
    * Static and keyed by the upper-cased second and third config tokens plus the config path.
    */
   private static Hashtable FSAltlookup;
   /**
    * Per session and keyed by canonical config path; each value holds the token arrays of the
    * accepted config lines.
    */
   private Hashtable<String, Vector> FSparms;      // the FS parameters database
   private Hashtable advertisedItems;
   private int advertiseCount;
   private OptionManager optMan;
   private String sFScfgFile;
   private String sJDBCcfgFile;
   private int pingup;
   private int pingdown;
   private Vector regFctx;
   private String hostaddr;
   private String port;
   private String zone;
   private boolean bOptionRelativePaths = false;
   private String alias;
   private String optionFile;
   private RoleBasedAccessControl accessCon;
   private static ObjectCache cache;
   /**
    * Replaced through setSessionOption with option 1.
    */
   private String OptionManagerClass = "com.galnozo.fpjava.al.DefaultOptionManager";
}
