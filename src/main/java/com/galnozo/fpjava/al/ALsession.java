/*
 * Holds the state of one application-logic session and serves it, as a remote object, to the UI
 * side and to handlers. Each session gets its own number, runtime variables, advertised objects
 * and debug log wiring. The FS connection caches, the JDBC pool, the object cache and the sync
 * object are static and shared by every session. Many methods forward to the UI connection given
 * at construction; some check that it exists and quietly do nothing when it is missing, while
 * others require one. Helper objects such as the option manager, access control, servlet handlers
 * and default stores are built by reflection with a constructor taking the session, and terminate
 * is the last call, releasing what the session collected.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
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
 * As a UnicastRemoteObject each instance is exported for RMI when constructed, which is why every
 * constructor can throw RemoteException; as a DebugLogContributor it supplies its event names and
 * receives its log token.
 */
public class ALsession extends UnicastRemoteObject implements fpALfactory,DebugLogContributor {
	private static final long serialVersionUID = 9011908728979679961L;
// AL Session class
	private DebugLogToken dlt;
	/**
	 * Debug log handle used by nearly every method; stored by the constructor when one is passed
	 * in, or later through setDebugLogHandle.
	 */
	private DebugLogHandle dlh;
	private String name;
	/**
	 * Per-session name/value store, created by the first setruntimevar and dropped by
	 * clearSessionData; getruntimevar treats a missing store as every value being empty.
	 */
	private Properties runtimevar;
	/**
	 * Shared JDBC pool, created once for all sessions by getJdbcConnectionPool.
	 */
	private static JdbcConnectionPool jdbcConPool;
	/**
	 * Shared cache of open FS connections keyed by connection type followed by config file name;
	 * replaced wholesale by discontinueCurrentFSConnections.
	 */
	private static Hashtable FSConnections;
	private static FsStatusAgent fsStatus;
	/**
	 * Second shared cache keyed by the upper-cased first two config values and the file name
	 * joined with ~, so two connection types naming the same target reuse one Connection.
	 */
	private static Hashtable FSAltlookup;
	/**
	 * Hashes already handled by discontinueCurrentFSConnections; a repeated hash is ignored, so
	 * the caches are reset only once per hash.
	 */
	private static HashSet badConnectionHashes;
	/**
	 * Epoch milliseconds of the latest discontinue call, updated even when the hash was already
	 * seen.
	 */
	private static long lastDiscontinueFSConnections;
	/**
	 * Per-session cache of parsed FS config files: file name to a Vector of String arrays, each
	 * holding the 5 or 7 tokens of one config line.
	 */
	private Hashtable/*(String)*/FSparms;
	/**
	 * Objects published under a name for later lookup; also holds the default parameter and job
	 * stores and the primary async thread.
	 */
	private Hashtable/*(String,Object)*/advertisedItems;
	/**
	 * Only ever increases, so names generated by advertiseObject are unique within the session.
	 */
	private int advertiseCount;
	private OptionManager optMan;
	private String FScfgfile;			
	private String JDBCcfgfile;
	/**
	 * pingup counts pings sent and pingdown the highest count acknowledged by ALping; ping
	 * compares the two.
	 */
	private int pingup;
	private int pingdown;			// ping outstanding count
	private UIconnection UIcon;		// connection to/from UI
	private static Object syncObject;	// syncronisation object between async activities and AL session
	private Vector regFctx;			// list of registered file contexts
	private String hostaddr;		// IP address of host
	private String port;				// Port on host
	private String zone;				// Zone on host
	private String alias;				// Alias
	private String optionFile;		// Option file for this session (set)
	private RoleBasedAccessControl accessCon;	// access control object for role based access control
	private static ObjectCache cache;
	private boolean signedOn = false;	// signed-on flag (role based access control)
	private TrackMap trax = null;  // trax list
	private String traxclass = null;              // trax HTML sub-class for HTML Class attribute.
	private String servletPageDirectory;
	private String webSiteURL = null;
	private String lastCommand = null;

	private static Object lock = new Object();

	/**
	 * Source of session numbers, read and incremented only under lock, so concurrent constructions
	 * get distinct numbers starting from 0.
	 */
	private static int nextNumber = 0;
	private int  sessionNumber;

	// for keeping track of temporary files
	private ArrayList temporaryFiles;
	
	/**
	 * The index of each name must match the TRAX, SQL_TRACE and JDBCPool constants passed to
	 * writeLog.
	 */
	private static final String[] eventNames =
   {
	   "TRAX"  // 0
	  ,"SQL-TRACE" // 1
	  ,"JDBC-Pool" // 2
   };
	
	// for obfuscation
	private HashMap obfuscator;
	/**
	 * Reverse map from generated token back to the original text; created together with the
	 * forward map on first use.
	 */
	private HashMap deObfuscator;
	private Random obfuscatorRandom;
	private Pattern obfusPattern=Pattern.compile("X\\d+X"); // used to see if looks obfuscated. 
// controls whether we allow asynchronous processing at the client
	private boolean	 allowAsyncProcessing = true;     // default allow. 
	
// debug event types
	private static final int TRAX=0;
	/**
	 * Protected so subclasses in other packages can also log under this event type.
	 */
	protected static final int SQL_TRACE=1;
	private static final int JDBCPool=2;

	// option manager implementation class
	private String OptionManagerClass = "com.galnozo.fpjava.al.DefaultOptionManager";

// JNDI environment entry names
	private static final String ENV_OPTIONFILE = "catalyst/optionFile";
	/**
	 * JNDI names read through getEnvEntry when no FS, JDBC or option file has been set explicitly.
	 */
	private static final String ENV_JDBC = "catalyst/jdbc";
	private static final String ENV_FS = "catalyst/fs";

    /**
     * Every shorter constructor delegates to the four-argument form, passing null for whatever it
     * lacks.
     */
    public ALsession() throws RemoteException{
	  this(null,null,null,null);
   }

    public ALsession(String name) throws RemoteException{
	  this(name,null,null,null);
   }

    public ALsession(String name,UIconnection xui) throws RemoteException{
	  this(name,xui,null,null);
   }

    /**
     * Only the log name is taken from dlog; the four-argument constructor then builds a new
     * DebugLogHandle with that name.
     */
    public ALsession(DebugLog dlog) throws RemoteException{
		this(null,null,dlog.getLogName(),null);
	}

  public ALsession(DebugLogHandle dlh) throws RemoteException{
    this(null,null,null,dlh);
  }

    public ALsession(String xname,UIconnection xui,String dLog) throws RemoteException{
		this(xname,xui,dLog,null);
    }

    /**
     * Numbers the session, copies host, port, zone and alias from the UI connection if there is
     * one, attaches a debug log handle, then makes sure the shared FS caches and JDBC pool exist.
     */
    public ALsession(String xname,UIconnection xui,String dLog,DebugLogHandle dlh) throws RemoteException{
	  synchronized(lock)
	  {
		  // Taken under the shared lock so that two sessions never get the same number.
		  this.sessionNumber = nextNumber;
		  nextNumber++;
	  }
       UIcon=xui;
	   name=xname;
	   advertiseCount=0;
       advertisedItems = new Hashtable();           // UI Objects advertised to Servlet
       pingup=0;pingdown=0;
	   // Without a UI connection these four fields stay null until the setters below are used.
	   if (UIcon != null) {
	      hostaddr=UIcon.getHostAddressRem();
	      port=UIcon.getPortRem();
	      zone=UIcon.getZoneRem();
	      alias =UIcon.getAliasRem();
		  }
	  // A handle passed in is used as is; otherwise a handle on the named log, ALsession-nonUI by
	  // default, is created and this session registered with it.
	  if (dlh!=null)
	  {
		  this.dlh=dlh;
		  dlh.registerContributor(this);
	  }
	  else
	  {
		  if(dLog==null) dLog = "ALsession-nonUI";
			 try {
				 dlh=new DebugLogHandle(this,dLog,dLog);
				 dlh.registerContributor(this);
			 }
			 catch(fpException fpe){throw new RemoteException(fpe.toString());}
	  }
		  try {
		  synchronized(lock)
		  {
			  // The first session to get here creates both FS caches and the JDBC pool; later
			  // sessions find them already set.
			  if(FSConnections == null)
			  {
				  FSConnections=new Hashtable();
				  FSAltlookup=new Hashtable();
				  jdbcConPool = ALsession.getJdbcConnectionPool();
			  }
		  }
    }
    catch(fpException fpe) {
      // A failure creating the pool is logged and turned into a RemoteException, so construction
      // fails.
      dlh.reportException(dlt,fpe);
      throw new java.rmi.RemoteException(fpe.toString());
    }
	
   }

  /**
   * Dropping the advertised objects also forgets the default parameter and job stores, which are
   * rebuilt on their next request.
   */
  public void clearSessionData(){
    advertisedItems = new Hashtable();
    runtimevar=null;
    trax = null;
  }

  /**
   * Builds the option manager once by reflection from OptionManagerClass; because the constructor
   * is looked up with this object's runtime class, a subclass of ALsession needs the manager to
   * declare a constructor taking that exact subclass.
   */
  private void initOptMan() throws fpException{
    // Later calls return at once, so changing OptionManagerClass after first use has no effect.
    if (optMan != null) return;
    
    dlh.writeLog(-1,dlt,"Creating Option Manager " + OptionManagerClass);
    try{
      Class oclass = Class.forName(OptionManagerClass);
      Class[] makerTypes={this.getClass()};
      Constructor maker = oclass.getConstructor(makerTypes);
      Object[] makerParms={this};
      optMan=(OptionManager)maker.newInstance(makerParms);
    }
    catch(Exception e){
        println("Error creating Option Manager " + OptionManagerClass);
		reportException(e);
        throw new fpException(this,"initSecr","Error Creating [" + OptionManagerClass + "]" + e.toString());
    }
  }
/**
* Print debugging line
*/
   public void println(String line){
     if (dlh != null) dlh.writeLog(-1,dlt,line);
   }	

	/**
	 * Only OPTION_OptionManager is acted on and any other code is ignored; it must be set before
	 * the first option access to matter.
	 */
	public void setSessionOption(int opt,String val) throws RemoteException{
	  switch(opt){
    case OPTION_OptionManager: // option manager class
      OptionManagerClass = val;break;
 	  }
	}

	public String getname(){return name;}

  public Connection getFSConnection() throws fpException{return getFSConnection("default");}

	/**
	 * Returns a shared Connection for a connection type named in the FS config file, reading the
	 * file on first use and opening a connection only when no cached one fits. The whole lookup
	 * holds the FSConnections monitor, so two callers do not open the same connection at once.
	 */
	public Connection getFSConnection(String connectionType) 
		throws fpException
	{
		synchronized(FSConnections){
			// A null type is treated as default, matching the no-argument overload.
			if(connectionType == null) connectionType = "default";
			if(FSparms == null) FSparms=new Hashtable();
			// With no file set by setFScfg the JNDI entry is tried; if that is missing too the
			// call fails.
			if(FScfgfile == null) FScfgfile = getEnvEntry(ENV_FS);
			if(FScfgfile == null) throw new fpException(this,"getFSConnection","No FS Config file defined for this Session");

			Vector/*String[5 or 7]*/fsCfgParms=(Vector)FSparms.get(FScfgfile);
			// First use of this file in this session: make sure the status agent exists, then
			// parse the file line by line.
			if(fsCfgParms==null){
				fpServletHandler.initializeStatusAgent("com.galnozo.fpjava.ui.web.FsStatusAgent");
				// The status agent is shared by all sessions and takes the host address of
				// whichever session creates it.
				if(fsStatus == null)
				{
					fsStatus = (FsStatusAgent)fpServletHandler.getStatusAgent("com.galnozo.fpjava.ui.web.FsStatusAgent");
					fsStatus.setHostName(this.getHostAddress());
				}
				fsCfgParms=new Vector();
				try{
				  String filename = FScfgfile;
				  BufferedReader brFSConfig= new BufferedReader(new InputStreamReader(new SEDIS(filename)));
				  String line;
				  String[] parms;
				  while((line = brFSConfig.readLine())!=null){
					parms=parseString(line);
					// Only lines splitting into 5 or 7 whitespace-separated tokens are entries;
					// the first token is the connection type, registered with the status agent.
					if(parms.length == 5 || parms.length == 7)
					{
						fsStatus.addConnectionType(filename, parms[0]);
					}

					if(parms.length==5 || parms.length == 7)
					{
						if(parms!=null)fsCfgParms.addElement(parms);
					}
					else 
					{
					  // Other lines, blank ones included, are skipped unless they begin with the
					  // requested type; that case closes the file and throws, but the catch below
					  // takes the exception, logs it, and the call goes on with the lines read so
					  // far.
					  if(line.startsWith(connectionType))
					  {
						brFSConfig.close();
						throw new fpException(this,"getFSConnection","FS Config Entry For '" + connectionType + "' has the wrong number parameters");
					  }
					}
				  }
				  brFSConfig.close();
				  FSparms.put(FScfgfile,fsCfgParms);
				} catch (Exception e){
				  dlh.writeLog(-4, dlt, "Exception loading dbc/fs property file [" + 
					FScfgfile + "] : " + e) ;
				  dlh.reportException(dlt,e);
				}
			}
			// Key into the shared cache; for example type default and file fs.cfg give
			// defaultfs.cfg.
			String storename = connectionType+FScfgfile;
			

			Connection retval=(Connection)FSConnections.get(storename);
			if(retval!=null){
			  return retval;
			}
			else{
			 Enumeration eFSparms = fsCfgParms.elements();
			 String[] parms;
			 while(eFSparms.hasMoreElements()){
				parms = (String[])eFSparms.nextElement();
				// The type match ignores case while the cache key keeps the caller's case, so
				// default and DEFAULT get separate keys yet can share one Connection through the
				// alternate lookup.
				if(!parms[0].equalsIgnoreCase(connectionType))
				{
					continue;
				}
				try{
				// Fields 1 and 2, upper-cased, plus the file name identify the target whatever the
				// type.
				String altname = parms[1].toUpperCase() + "~" + parms[2].toUpperCase() + "~" + FScfgfile;
				Connection newCon=(Connection)FSAltlookup.get(altname);
				if(newCon==null){
			       boolean bEncryption=false;
				   dlh.writeLog(-1, dlt, "Opening new FS Connection: " + parms[1] + " " + parms[2] + " " + parms[3] + " " + parms[4]);
				   // A 5-token entry passes -1 for both numeric arguments; a 7-token entry parses
				   // tokens 5 and 6, and a port value of 9585 sets the encryption flag.
				   if(parms.length==5)
				      newCon=new Connection(parms[1],-1,-1,parms[2],parms[3],parms[4],bEncryption,null) ;
				   else
				   {
					   // A non-numeric value makes parseInt throw, which the catch below turns
					   // into fpException.
					   int iPort = Integer.parseInt(parms[5].trim());
					   if(iPort == 9585) bEncryption=true;
				      newCon=new Connection(parms[1],iPort,Integer.parseInt(parms[6].trim()),parms[2],parms[3],parms[4],bEncryption,null) ;
				   }
				   dlh.writeLog(-1, dlt, "FS Connection Established: " + parms[1] + " " + parms[2] + " " + parms[3] + " " + parms[4]);
				   FSConnections.put(storename,newCon);
				   FSAltlookup.put(altname,newCon);
				}
				else
				{
			       // Target already open under another type: only the key for this type is added.
			       FSConnections.put(storename,newCon);
				}
				return newCon;
				}catch (Exception e){
					reportException(e);
					throw new fpException(this,"getFSConnection",e.toString());
				}
			 }
			 // Reached when no entry has this type, including when the file could not be read.
			 throw new fpException(this,"getFSConnection","No FS Config Entry For '" + connectionType + "'");
			}
		}
	}

	/**
	 * Splits on whitespace; for example default h a b c gives five tokens and an empty line gives
	 * an empty array.
	 */
	private String[] parseString(String inp){
	  	StringTokenizer st1=new StringTokenizer(inp);
	  	String[] retval=new String[st1.countTokens()];
		for(int i=0;i<retval.length;i++) retval[i]=st1.nextToken();
	  	return retval;
	}

	/**
	 * Takes effect on the next getFSConnection; files already parsed stay cached in FSparms under
	 * their own name.
	 */
	public void setFScfg(String cfg) throws RemoteException{
	  	FScfgfile=cfg;
		dlh.writeLog(-1,dlt,"FS config set to " + cfg);
	}

	public void setJDBCcfg(String cfg) throws RemoteException{
	  	JDBCcfgfile=cfg;
		dlh.writeLog(-1,dlt,"JDBC Config set to " + cfg);
	}

	public String getFScfg(){return FScfgfile;}

	public String getJDBCcfg(){return JDBCcfgfile;}

	public String getruntimefield(String varname) throws RemoteException{
	  return getruntimevar(varname);
	}

	/**
	 * A missing store and a missing key both give the empty string, never null.
	 */
	public String getruntimevar(String varname){
		if(runtimevar == null) return "";
		String retval = runtimevar.getProperty(varname);
		if(retval == null) retval = "";
		return retval;
	}
	/**
	 * Unlike getruntimevar this returns null before any variable is set.
	 */
	public Properties getruntimevars() {
		return runtimevar;
	}
/*
 * For debugging purposes
 */
	public void debugRuntimeFields() {
		// Needs at least one setruntimevar call first, since the store starts null.
		Iterator keys = runtimevar.keySet().iterator();
		while(keys.hasNext()){
			String key = (String)keys.next();
			println("Runtime var [" + key + "]=[" + runtimevar.getProperty(key) + "]");
		}
	}

	public void setruntimefield(String var,String value) throws RemoteException{
	  setruntimevar(var,value);	
	}

	public void setruntimevar(String var,String value){
	  if(runtimevar == null){
		runtimevar = new Properties();
	  }
	  // Properties is a Hashtable, so a null name or value makes put throw NullPointerException.
	  runtimevar.put(var,value);
	}

  /**
   * Resolves the JDBC config file from JNDI on first need, then asks the shared pool for a
   * connection of the given type; the logged hash code lets a request be paired with its release
   * in the log.
   */
  public java.sql.Connection getDBconnection(String connectionType) 
    throws fpException{
    if(JDBCcfgfile == null) JDBCcfgfile = getEnvEntry(ENV_JDBC);
    java.sql.Connection retval = jdbcConPool.getConnection(this,JDBCcfgfile,connectionType);
    if(retval!=null){
      dlh.writeLog(JDBCPool
                  ,dlt,"JDBC Connection type ["+connectionType 
                  + "] requested, connection ["+retval.hashCode()+ "]"); 
    }
    return retval;
  }

  /**
   * Returns the connection to the pool; any error, a null argument included, is logged rather than
   * thrown.
   */
  public void releaseDBconnection(java.sql.Connection con){
    try{
      dlh.writeLog(JDBCPool
                  ,dlt,"Releasing JDBC Connection, connection ["+con.hashCode()
                  + "]"); 
      jdbcConPool.releaseConnection(con);
    }
    catch(Exception e){reportException(e);}
  }

  /**
   * Closes through the pool instead of returning it for reuse; errors are logged, not thrown.
   */
  public void closeDBconnection(java.sql.Connection con){
    try{
      jdbcConPool.closeConnection(con);
    }
    catch(Exception e){reportException(e);}
  }

    /**
     * Builds a servlet handler by reflection; the class needs a public constructor taking exactly
     * ALsession. Failures are logged, recorded with UIservlet as a failed handler and rethrown as
     * RemoteException.
     */
    public ALServletHandler ALServletHandlerFactory(String name) throws RemoteException{
      try{
      	println("about to make a " + name);
        Class hclass=Class.forName(name);
        Class[] ptypes=new Class[1]; ptypes[0]=Class.forName("com.galnozo.fpjava.al.ALsession");
        Object[] pvals=new Object[1]; pvals[0]=this;
        Constructor maker = hclass.getConstructor(ptypes);
        
		return (ALServletHandler)maker.newInstance(pvals);
      }
 		catch(java.lang.reflect.InvocationTargetException ite){
 			// The exception thrown inside the handler's constructor is unwrapped, so the real
 			// cause is what gets logged and recorded.
 			reportException(ite.getTargetException());
 			UIservlet.addFailedHandler(name,ite.getTargetException());
 			throw new RemoteException(ite.getTargetException().toString());
 		}
 		catch(Throwable e){
 			reportException(e);
			UIservlet.addFailedHandler(name,e);
 			throw new RemoteException(e.toString());
 		}
    }

	public String advertiseObject(Object obj){
	  advertiseCount++;
	  // For example session main on its third generated advert gives main[3].
	  String obname=name+"["+advertiseCount+"]";
	  advertiseObject(obname,obj);
	  return obname;
	}

	public void advertiseObject(String nm,Object obj){
	  // An entry with the same name is replaced; a null name or object makes Hashtable throw.
	  advertisedItems.put(nm,obj);
	  dlh.writeLog(-1,dlt,"Advertising " + obj.getClass() + " as name " + nm);
	}

	public Object removeAdvertisedObject(String nm){
	  dlh.writeLog(-1,dlt,"Removing Advertised Object named "+nm);
	  return advertisedItems.remove(nm);
	}

	public Object getAdvertisedObject(String name){
		return getAdvertisedObject(name,false);
	}

	public Object getAdvertisedObject(String obname,boolean remove){
		Object retval = advertisedItems.get(obname);
		// With remove true the object is taken out, so a second call returns null.
		if(retval != null && remove == true){advertisedItems.remove(obname);}
		return retval;
	}

    /**
     * Any error while loading, a missing file included, becomes a RemoteException.
     */
    public Properties getUIproperties(String filename) throws RemoteException{
      dlh.writeLog(-1,dlt,"Retrieving Property File : " + filename);
      Properties retval = new Properties();
      try{
        InputStream propfile = new SEDIS(filename);
        retval.load(propfile);
      }
      catch(Exception e){
        throw new RemoteException("Error In ALsession, loading UI Properties : " + e.toString());
      }
      return retval;
    }
	public String getEnvEntry(String key){return getEnvEntry(key,null);}
/**
 * Get environmental variable. Returns either the environmental variable value, or, if 
 * environmental variable not found, the default value suplied.
 */
    private Context jndiContext;
    private boolean jndiInit = false;
	/**
	 * Looks up the key under java:comp/env, setting up the JNDI context only on the first call. A
	 * bound null value gives defaultValue; a name that is not bound makes lookup throw, and the
	 * catch then returns null.
	 */
	public String getEnvEntry(String key,String defaultValue){
	  try{
		// Set-up is tried once per session; after a failure jndiInit is still set, so it is not
		// retried.
		if(!jndiInit){
		  jndiContext = new InitialContext();
		  jndiContext = (Context) jndiContext.lookup("java:comp/env");
		  jndiInit = true;
		}
		if (jndiContext == null) return defaultValue;
		String retval = (String) jndiContext.lookup(key);
		if (retval != null) {
			dlh.writeLog(-1,dlt,"Env Entry fetched ["+key+"]["+retval+"]");
			return retval;
		}
        
        if (defaultValue != null){
            retval = defaultValue;
            dlh.writeLog(-1,dlt,"Env Entry not found, returning default ["+
                                 key+"]["+retval+"]");            
            return retval;
        }
        dlh.writeLog(-1,dlt,"Env Entry not found, returning null ["+
                             key+"]["+retval+"]");            
        
		return retval;
	  }
	  catch (Exception e){
		// Only a failure during set-up is logged; a failed lookup of a key later is silent.
		if(!jndiInit){
		  dlh.writeLog(-3,dlt,"JNDI Attempted and errored : " + e.toString() +
				   "\n" + fpstringformat.getStackTrace(e));
		  jndiInit = true;
		}
		return null;
	  }
	}

    /**
     * Counts a ping and reports whether acknowledgements keep up: from 0 and 0 the first ping
     * makes pingup 1 and returns true; a second with no ALping between makes it 2, more than
     * pingdown + 1, so false.
     */
    protected boolean ping(){
      pingup++;
      if(pingup > pingdown +1)return false;
      else return true;
    }

    public void ALping() throws RemoteException{
      // Acknowledges every ping sent so far; pingdown is never lowered.
      if(pingdown < pingup) pingdown=pingup;
    }

    public Object getSyncObject(){
      // Static monitor shared by all sessions, created lazily; new String gives an object distinct
      // from the interned literal, so unrelated code using that literal never holds the same lock.
      if(syncObject == null){
        syncObject = new String("AL Syncer");
        dlh.writeLog(-1,dlt,"AL syncer created");
      }
      return syncObject;
    }
	public void message(messageinfo mi) throws RemoteException{
	  // Forwards to the UI connection, logging before and after.
	  dlh.writeLog(-1,dlt,"message");UIcon.message(mi);
	  dlh.writeLog(-1,dlt,"message - END");
	}

	public void setUserOpt(String optgroup,String optcode,String optval) throws RemoteException{
	  try{
		// Makes sure the option manager exists, then wraps its fpException or fpSecurityException
		// in a RemoteException that keeps the cause.
		initOptMan();
		optMan.setUserOpt(optgroup,optcode,optval);
	  }
	  catch(fpException e){throw new RemoteException("fpException",e);}
	  catch(fpSecurityException se){throw new RemoteException("Security Exception",se);}
	}

	public String getUserOpt(String optCode,String optGroup) throws RemoteException{
	  String retval;
	  try{
		initOptMan();
 	    // Arguments go on in the order code, group; the default stores below call it with class as
 	    // code and the store name as group.
 	    retval=optMan.getUserOpt(optCode,optGroup);
		dlh.writeLog(-1,dlt,"getUserOpt["+optCode+"]["+optGroup+"]["+retval+"]");
	  }
	  catch(fpException e){throw new RemoteException("fpException",e);}
	  catch(fpSecurityException se){throw new RemoteException("Security Exception",se);}
	  return retval;
	}

	/**
	 * These session properties are plain runtime variables under fixed keys, so clearSessionData
	 * erases them and an unset one reads as empty.
	 */
	public void setDescription(String desc){setruntimevar("SESSION-DESC",desc);}

	public String getDescription(){return getruntimevar("SESSION-DESC");}

	public void setUser(String user){setruntimevar("SESSION-USER",user);}

	public String getUser(){return getruntimevar("SESSION-USER");}

	public void setUserEmail(String email){setruntimevar("SESSION-USER-EMAIL",email);}

	public String getUserEmail(){return getruntimevar("SESSION-USER-EMAIL");}

	public void setOptionFile(String fname) throws RemoteException{
	  dlh.writeLog(-1,dlt,"setOptionFile filename = " + fname);
	  optionFile = fname;
	  // If the option manager cannot be created the error is logged and thrown, so the manager's
	  // setOptionFile is not reached.
	  try{
	    initOptMan();
	  }
	  catch(fpException e){reportException(e);throw new RemoteException(e.toString());}
	  optMan.setOptionFile(fname);
	}

	public String getOptionFile(){
	  // A null result is not kept, so the JNDI lookup repeats on later calls.
	  if (optionFile == null) optionFile = getEnvEntry(ENV_OPTIONFILE)	;
	  return optionFile;
	}

	public void setCurrentHtmlPage(String pgnm) throws RemoteException{UIcon.setCurrentHtmlPage(pgnm);}

	public void setCurrentHtmlPage(int pg,String pgnm) throws RemoteException{UIcon.setCurrentHtmlPage(pg,pgnm);}
	
	/**
	 * Static: drops every session's cached FS connections so the next getFSConnection opens new
	 * ones, but only the first time a given hash is reported. The old Connection objects are
	 * removed from the caches, not closed here.
	 */
	public static void discontinueCurrentFSConnections(String connectionHash)
	{
		lastDiscontinueFSConnections = new Date().getTime();
		if(badConnectionHashes==null) badConnectionHashes=new HashSet();
		if(badConnectionHashes.contains(connectionHash)) return;
		badConnectionHashes.add(connectionHash);
		FSConnections=new Hashtable();
		FSAltlookup=new Hashtable();
		System.err.println(new Date().toString() + " discontinue Current FSConnections");
		System.out.println(new Date().toString() + " discontinue Current FSConnections");
	}
	public void setDebugLogHandle(DebugLogHandle dlhx){dlh=dlhx;}

   public void setSsl(boolean val) throws RemoteException{UIcon.setSsl(val);}

   public void setTimeOut(int val) throws RemoteException{UIcon.setTimeOut(val);}

public void setTimeOut(int val,String name) throws RemoteException{UIcon.setTimeOut(val,name);}

   public int getTimeOut() throws RemoteException{return UIcon.getTimeOut();}

	/**
	 * Contexts registered here are closed by terminate.
	 */
	public void registerFileContext(FileContext fctx){
	  if(regFctx == null) regFctx = new Vector();
	  regFctx.addElement(fctx);
	}

    /**
     * Closes registered file contexts, ignoring their errors, deletes temporary files handed out
     * by getTemporaryFileOutputStream, and aborts the primary async thread if it is still running;
     * the lists themselves are kept.
     */
    public void terminate() throws RemoteException{
    	if(regFctx != null){
		  Enumeration efctx = regFctx.elements();
		  while(efctx.hasMoreElements()){
		    FileContext fctx = (FileContext)efctx.nextElement();
		    try{
		      fctx.close();
		    }
		    catch(Exception e){}
		  }
     	}
		
		// delete the temporary files
		if(temporaryFiles != null)
		{
			Iterator it = this.temporaryFiles.iterator();
			while(it.hasNext())
			{
				File xfile = new File((String)it.next());
				// isFile skips paths already removed or never written; the result of delete is not
				// checked.
				if(xfile.isFile()){xfile.delete();}
			}
		}
		
		// abort asynchronous processes if not done
		AsynchHandlerThread curAHT = (AsynchHandlerThread)getAdvertisedObject("PRIMARY_AsynchHandlerThread");
		// The thread is found by its advertised name, so it is stopped only if it was advertised
		// under exactly PRIMARY_AsynchHandlerThread.
		if(curAHT != null && curAHT.isAlive()){
			curAHT.abort();
		}
    }

     public String getHostAddress(){
      return hostaddr;
    }

     public String getPort(){
      // A missing port reads as empty so URLs can be built by plain concatenation.
      if (port == null){
        return "";
      }
      return port;
    }

     public String getZone(){
      return zone;
    }

     public String getAlias(){
      return alias;
    }

     public void setHostAddress(String addr){
      // The setters change the local copy first and then try the UI side; any failure there, a
      // missing UI connection included, is swallowed.
      hostaddr=addr;
      try{UIcon.setHostAddressRem(addr);}
      catch(Exception e){}
    }

     public void setPort(String prt){
       port=prt;
      try{UIcon.setPortRem(prt);}
      catch(Exception e) {}
    }

	public void setZone(String zn){
	 zone=zn;
      try{UIcon.setZoneRem(zn);}
      catch(Exception e){}
    }

    public void setAlias(String al){
      alias=al;
      try{UIcon.setAliasRem(al);}
      catch(Exception e){}
    }

	public String getURL(){
		String sslOnly = null;
		try{
			// https is chosen when the runtime variable SSL_ONLY holds any non-empty value, http
			// otherwise.
			sslOnly = getruntimefield("SSL_ONLY");
		} catch (RemoteException re) {dlh.reportException(dlt,re);}
		if(sslOnly != null && !sslOnly.equals("")) {
			return getURL(true);  // secure!
		}
		return getURL(false);  
	}

public String getURL(boolean ssl){
	  // Host and port are joined with no separator, so a port value of :8080 yields host:8080 in
	  // the result.
	  if(ssl == true) {
        return "https://" + hostaddr + port + "/" +
           zone + "/" + alias;
      }
      else {
        return "http://" + hostaddr + port + "/" +
           zone + "/" + alias;
      }
	}

    public void setActivityLevel(int lev){
    	// UNCHANGED is filtered out here so the UI is not called at all; remote errors are
    	// ignored.
    	if(lev == ActivityLevelManager.UNCHANGED) return;
    	try {UIcon.setActivityLevelRem(lev);} catch(RemoteException e){}
    }

    public boolean hasInitialCommand() throws RemoteException{
      return UIcon.hasInitialCommandRem();
    }

    public void setInitialCommand(String cmd,String[] nams,String[][] vals) throws RemoteException{
      UIcon.setInitialCommandRem(cmd,nams,vals);
    }

public void setRegionContent(String name,Vector content) throws RemoteException{
	  // The region setters skip the call when there is no UI connection; clearRegion and
	  // clearAllRegions do not check.
	  if(UIcon!=null)UIcon.setRegionContent(name,content);
	}

    public void setRegionContent(String name,Vector content,boolean persist) throws RemoteException {
	  if(UIcon!=null)UIcon.setRegionContent(name,content,persist);
	}

    public void clearRegion(String name) throws RemoteException {
	  UIcon.clearRegion(name);
	}

    public void clearAllRegions() throws RemoteException {UIcon.clearAllRegions();}

   public String getCookieValue(String cookieName) throws RemoteException{
      return UIcon.getCookieValue(cookieName);
   }

    public void putCookie(String name,String value) throws RemoteException{
      // All overloads end in the five-argument form; unspecified domain and path are null and the
      // default age is -1.
      putCookie(name,value,null,null,-1);
    }

    public void putCookie(String name,String value,String path,int age) throws RemoteException{
      putCookie(name,value,null,path,age);
    }

    public void putCookie(String name,String value,String domain,String path,int age) throws RemoteException{
      UIcon.putCookie(name,value,domain,path,age);
    }

    public void putCookie(String name,String value,int age) throws RemoteException{
      putCookie(name,value,null,age);
    }

    public void addCommand(ALServletHandler hdlr,String cmd) throws RemoteException{
      UIcon.addCommand(hdlr,cmd);
    }

    public void addAnonymousCommand(ALServletHandler hdlr,String cmd) throws RemoteException{
      UIcon.addAnonymousCommand(hdlr,cmd);
    }

    public void setTerminatePending(){
    	// Errors, a missing UI connection included, are swallowed.
    	try {UIcon.setTerminatePendingRem();} catch(Exception e){}
    }

 public Vector[] getHTML(int typ) throws RemoteException{
   return UIcon.getHTML(typ);
 }

public Vector applyHtmlFilters(Vector html) throws RemoteException  {
	return UIcon.applyHtmlFilters(html);
}

public String applyHtmlFilters(String html) throws RemoteException  {
	return UIcon.applyHtmlFilters(html);
}

 public Vector[] getHTML() throws RemoteException{
   return UIcon.getHTML();
 }

	public void reportException(Throwable e)
	{
		// Both forms log through the session's debug handle with its token; info may be null.
		reportException(e, null);
	}
	
	public void reportException(Throwable e, String info)
	{
		dlh.reportException(dlt,e, info);
	}
public static Object getCachedObject(Object key)
{
	// Static cache shared by all sessions; null before anything has been put.
	if(cache == null) return null;
	return cache.get(key);
} 
/**
 * 
 * @param key - Key to placed in cache (Strings can be used)
 * @param obj - Object to cache
 * @param secondsLifeSpan - how long in seconds object has before expiry
 * 
 */
public static void putCachedObject(Object key, Object obj, int secondsLifeSpan)
{
	// The cache is created by the first put.
	if(cache == null) cache = new ObjectCache();
	cache.put(key, obj, secondsLifeSpan);
}
public static void gcCache() 
{
	if(cache != null) cache.gc();
}
/**
 * Discards the whole cache; the next put starts a new one.
 */
public static void clearCache() {cache = null;}


    /**
     * Replaces the access control object by reflection; as with the option manager, the
     * constructor must take this object's runtime class exactly.
     */
    public void setRoleBasedAccessControl(String cname) throws RemoteException{
      try{
        Class conClass=Class.forName(cname);
        Class[] makerTypes={this.getClass()};
        Constructor maker = conClass.getConstructor(makerTypes);
        Object[] makerParms={this};
        accessCon=(RoleBasedAccessControl)maker.newInstance(makerParms);
      }
      // the access control constructor threw an exception
      catch(java.lang.reflect.InvocationTargetException ite){
        reportException(ite.getTargetException());
        throw new RemoteException(ite.getTargetException().toString());
      }
      catch(Exception e){
        reportException(e);
        throw new RemoteException(e.toString());
      }
    }

    public boolean checkAccess(String cmd,String handlerClass,String appType,
                               String[] pnams,String[][] pvals) throws RemoteException{
      boolean retval;
      try{
        // Requires setRoleBasedAccessControl to have been called first; a denial is recorded on
        // the UI as event type 3 with the command, handler, parameters and -1 as the result.
        retval=accessCon.checkAccess(cmd,handlerClass,appType,pnams,pvals);
		if(!retval){
		  	UIcon.recordEvent(3
				,cmd
				,handlerClass
				,pnams
				,pvals
				,-1);
		}
      }
      catch(fpException e){reportException(e);throw new RemoteException(e.toString());}
      return retval;
    }

	/**
	 * This overload asks the UI connection rather than the access control object.
	 */
	public boolean checkAccess(String cmd) throws RemoteException	{return UIcon.checkAccess(cmd);	}

	public void setSignedOn(boolean val)
	{
		// The local flag changes even if telling the UI fails; signing on also records event type
		// 6.
		signedOn = val;
		println("Sign on status set to : " + val);
		try{
			UIcon.setSignedOn(val);
			if(val)
			recordEvent(6);
		}catch(RemoteException e) {reportException(e);}
	}

	public boolean signedOn(){return signedOn;}

    public boolean signedOnREM() throws RemoteException{return signedOn;}

	public String getInitialCommand()throws RemoteException {
		return UIcon.getInitialCommand_rem();
	}

	 public String[][] getInitialParameterValues() throws RemoteException {
		return UIcon.getInitialParameterValues_rem();
	}	 
	
	 public String getServletPageDirectory() {
	 	try{
	 		// Fetched from the UI once and kept; a remote failure returns null and leaves it
	 		// unset, so the next call tries again.
	 		if(servletPageDirectory == null) servletPageDirectory = UIcon.getServletPageDirectory_rem();
	 		return servletPageDirectory;
	 	}
	 	catch(RemoteException e) {reportException(e); return null;}
	}
	public void setServletPageDirectory(String dir){servletPageDirectory = dir;} 

	 public String[] getInitialParameterNames()throws RemoteException {
		return UIcon.getInitialParameterNames_rem();
	}
	/**
	 * 
	 * @param traxclass - HTML class attribute name
	 */
	public void setTraxClass(String traxclass){this.traxclass = traxclass;}

	public String getTraxClass(){return traxclass;}
	
	public String setTrax(String[] pnams,String[][] pvals,String desc)
	{
		// The trax data comes from the description parameter, or from desc when that is absent.
		String data = ALServletHandlerObj.getParmVal("description",pnams,pvals);
		if(data == null)
		{
			data = ALServletHandlerObj.getParmVal("desc",pnams,pvals);
		}
		return setTrax(pnams,pvals,desc,data);
	}

	
	public String setTrax(String[] pnams,String[][] pvals,String desc,String data)
	{
		// The trax list is created on first use; the returned string is the identifier TrackMap
		// gives the new step.
		if(trax == null) {trax = new TrackMap();	}
		String retval = trax.getTrack(pnams,pvals,desc,data);
		dlh.writeLog(ALsession.TRAX,dlt,"setTrax called, Inputs: desc=" + desc + " data=" + data);
		// pvals needs one row per name in pnams, since each row is read here.
		for(int i = 0 ; i < pnams.length; i++)
		{
			for(int j = 0; j < pvals[i].length; j++)
			{
				dlh.writeLog(ALsession.TRAX,dlt,"Parameter " + i + " name=" + pnams[i] + " value " + j + " =" + pvals[i][j]);
			}
			
		}
		println("returning:" + retval);
		return retval;
	}

	public String getTrax(String[] pnams,String[][] pvals)
	{
		return getTrax(pnams,pvals,null);
	}

	public String getTrax(String[] pnams,String[][] pvals, String htmlClass)
	{
		String traxParm = ALServletHandlerObj.getParmVal("trax",pnams,pvals);
		return getTrax(traxParm,htmlClass);
	}

	public String getTrax(String traxParm,String htmlClass)
	{
		// Renders a trail as a two-row HTML table from a dot-separated list of step ids such as
		// a.b.c; null input, input shorter than 3 characters or no trax list gives null, and
		// unknown ids are skipped.
		if(traxParm == null ) 
		{
			return null;
		}
		if(trax == null) return null;
		if(traxParm.length() < 3) return null;
		StringTokenizer tokens = new StringTokenizer(traxParm,".");
		StringBuffer sb = new StringBuffer();
		Vector data = new Vector();
		String traxclass = getTraxClass();
		// The session trax class wins over htmlClass; with neither, no class attribute is written.
		sb.append("<table " + (traxclass == null? (htmlClass == null?"":(" class=\"" + htmlClass + "\"")) : (" class=\""+ traxclass + "\"")) + "cellspacing=\"0\" cellpadding=\"0\">");
		sb.append("\n <tr "+(traxclass == null? (htmlClass == null?"":(" class=\"" + htmlClass + "\"")) : (" class=\""+ traxclass + "\"")) + ">");
		while(tokens.hasMoreTokens())
		{
			String id = tokens.nextToken();
			TrackNode tn = trax.getTrackNode(id);
			if(tn == null) continue;
			sb.append("\n  <td " + (traxclass == null? (htmlClass == null?"":(" class=\"" + htmlClass + "\"")) : (" class=\""+ traxclass + "\"")) + ">");
			// Each step becomes a link from getURL plus its own URL, followed by a separator cell
			// spanning both rows; URL and description are escaped before insertion.
			sb.append("<A href=\""+getURL()+"?" + escapeHtml(tn.getURL()) + "\">" + escapeHtml(tn.getDescription()) + "</A></td>");
			sb.append("\n  <td " + (traxclass == null? (htmlClass == null?"":(" class=\"" + htmlClass + "\"")) : (" class=\""+ traxclass + "\"")) + " rowspan=\"2\">&nbsp;&gt;&nbsp;</td>");
			data.addElement(tn.getData());
		}
		sb.append("\n </tr>\n  <tr>");
		Enumeration dataElements = data.elements();
		int count = 0;
		while(dataElements.hasMoreElements())
		{
			String d = (String)dataElements.nextElement();
			++count;
			// Row two holds the data of every step but the first, then one empty cell; for example
			// steps a, b, c give data cells for b and c plus the empty one.
			if(count == 1) continue; // skip 1st one
			sb.append("\n<td" + (traxclass == null? (htmlClass == null?"":(" class=\"" + htmlClass + "\"")) : (" class=\""+ traxclass + "\"")) + ">" + escapeHtml(d) + "</td>");
		}
		sb.append("\n<td" + (traxclass == null? (htmlClass == null?"":(" class=\"" + htmlClass + "\"")) : (" class=\""+ traxclass + "\"")) + ">"  + "</td>");
		sb.append("</tr></table>");
		return sb.toString();
	}

	/**
	 * Escapes the five HTML-significant characters. For example, a<b&"c' becomes
	 * a&lt;b&amp;&quot;c&#39;. Null input gives null.
	 */
	private static String escapeHtml(String s)
	{
		if(s == null) return null;
		StringBuffer out = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch(c)
			{
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	public String getWebSiteURL() {return getWebSiteURL(false);}
	public String getWebSiteURL(boolean ssl) {
		if(webSiteURL == null)
		{
			String relativeRoot = null;
			try{
				relativeRoot = this.getUserOpt(UIcon.getLoginType_rem(),"relativeToRoot");
			}
			catch(Exception e) {}
			if(relativeRoot == null) relativeRoot = "";
			webSiteURL = getHostAddress() + relativeRoot;
		}
		String protocol = "http://";
		if(ssl) protocol = "https://";
		return protocol + webSiteURL;
	}

	public String getLoginType()
	{
		// Null when there is no UI connection or the remote call fails; failures are logged.
		try{
			if(UIcon == null) return null;
			return UIcon.getLoginType_rem();
		}
		catch(Exception e)
		{
			reportException(e);
			return null;
		}
	}
	
	
	public	void setWebSiteURL(String webSiteURL) {this.webSiteURL = webSiteURL;}

    protected HandlerResult dispatchCommand(String cmd,String[] pnams,String[][] pvals) throws RemoteException{return UIcon.dispatchCommand(cmd,pnams,pvals);}
    /**
     * A session is interactive exactly when it was built with a UI connection.
     */
    public boolean isInteractive(){if(UIcon == null)return false;else return true;}

/**
* @see com.galnozo.fpjava.DebugLogContributor 
*/
   public String[] getDebugLogEventNames() {return ALsession.eventNames;}
/**
* @see com.galnozo.fpjava.DebugLogContributor 
*/
   public void setDebugLogToken(DebugLogToken dltx) {dlt=dltx;}

   public DebugLogToken getDebugLogToken() {return dlt;}

	public void writeLog(int type,String msg){dlh.writeLog(type,dlt,msg);}
/**
* @see com.galnozo.fpjava.DebugLogContributor 
*/
   public DebugLogHandle getDebugLogHandle() {return dlh;}

   /**
    * Insert a javascript file for compile.
	* 
	* @param fileName the name of the javascript file.
    */
   public void insertJavaScriptFile(String fileName){
	   if(UIcon != null) {
		   try{UIcon.insertJavaScriptFile(fileName);}
		   catch(Exception e) {reportException(e);   }
	   }
   }

/****
* Insert a stylesheet file for compile.
* @param fileName the name of the css file.
****/
   public void insertCssFile(String fileName){
	   if(UIcon != null) {
		   try{UIcon.insertCssFile(fileName);}
		   catch(Exception e) {reportException(e); }
	   }
   }
   /**
	* Insert a javascript into page head.
    * @param String code - javascript code segment
    */
   public void insertJavaScriptCode(String code){
	   if(UIcon != null) {
		   try{UIcon.insertJavaScriptCode(code);}
		   catch(Exception e) {reportException(e);  }
	   }
   }

   /**
	* Get the current page for a servlet page level. 
	* @param level Servlet page level
	*              
	* @return the servlet page html filename
	*/
   public String getCurrentServletPageName(int level) throws RemoteException{
	   return UIcon.getCurrentServletPageName(level);
   }
   
   /**
	* Set the Servlet Page levels back to defaults.
	*/
   public void resetServletPagesToDefault() throws RemoteException{UIcon.resetServletPagesToDefault();}

   public void recordEvent(int eventType) throws RemoteException {
	   // The recordEvent overloads do nothing when there is no UI connection.
	   if(UIcon != null) UIcon.recordEvent(eventType);
   }

   public void recordEvent(int eventType, String eventDesc) throws RemoteException {
	   if(UIcon != null) UIcon.recordEvent(eventType,eventDesc);
   }

   public void recordEvent(int eventType, String eventDesc,String duration)throws RemoteException  {
	   if(UIcon != null) UIcon.recordEvent(eventType,eventDesc,duration);
   }

   public void recordEvent(int eventType,String cmd,String handlerClass	,String[] pnames , String[][] pvals,int retval)throws RemoteException  {
	   if(UIcon != null) UIcon.recordEvent(eventType,cmd,handlerClass,pnames,pvals,retval);
   }

   public RoleBasedAccessControl getRoleBasedAccessControl(){return accessCon;}

   public String[] getRoles() throws fpException
   {
	   // Null when no access control object has been set.
	   if(accessCon != null) return accessCon.getRoles();
	   return null;
   }
   public boolean hasRole(String role) throws fpException {
	   String[] roles = getRoles();
	   if(roles == null ) return false;
	   // Exact, case-sensitive match; false when there are no roles.
	   for(int i = 0 ; i < roles.length; i++) if(roles[i].equals(role)) return true;
	   return false;
   }
   
   public void invalidateRoleBasedAccessControlCache(){if(accessCon != null) accessCon.invalidateCache();}
   public void putCatalystCookie(String val) throws RemoteException {  UIcon.putCatalystCookie(val); }

   public boolean hasAsyncProcessRunning() throws RemoteException {
		AsynchHandlerThread curAHT = (AsynchHandlerThread)getAdvertisedObject("PRIMARY_AsynchHandlerThread");
		// True only while a thread advertised as PRIMARY_AsynchHandlerThread exists and is alive.
		if(curAHT != null && curAHT.isAlive()){
			return true;
		}else 	return false;
	}
   public static ObjectCache getCache() {return cache;}

public String getLastCommand() {if(lastCommand == null) return "";return lastCommand;}
public void setLastCommand(String lastCommand) {this.lastCommand = lastCommand;}
public IncrementalResultVector getIncrementalPageWithVectorVector() throws RemoteException 
{
	// The UI is prepared for incremental output before the result vector is bound to this session
	// and its UI connection.
	UIcon.initializeIncrementalPageWithVector();
	return new IncrementalResultVector(this, UIcon);
}

	public int getSessionNumber() {return sessionNumber;}

	public OutputStream getTemporaryFileOutputStream(String file_type) throws FileNotFoundException {
		// Creates sessionTemp under the working directory if needed and opens
		// sessionTemp/type.number, truncating any earlier file; e.g. type csv in session 7 gives
		// sessionTemp/csv.7. The path is recorded so terminate deletes it, and a failed mkdir
		// surfaces as FileNotFoundException.
		File tempDir = new File("sessionTemp");
		tempDir.mkdir();
		
		String tempPath = "sessionTemp" + File.separator
						+ file_type + "."
						+ sessionNumber;
		if(this.temporaryFiles == null)
			temporaryFiles = new ArrayList();
		temporaryFiles.add(tempPath);
				
		return new FileOutputStream(tempPath);
	}

	public InputStream getTemporaryFileInputStream(String file_type) throws FileNotFoundException {
		// Reads the path the output stream wrote; nothing is recorded here, so only files written
		// through the output method are cleaned up.
		return new FileInputStream("sessionTemp" + File.separator + file_type + "." + sessionNumber);
	}

	public File getTemporaryFile(String file_type) {
		return new File("sessionTemp" + File.separator + file_type + "." + sessionNumber);
	}

// 
// Handle Locales
//
	public Locale getRequestLocale()throws RemoteException{return UIcon.getRequestLocale();}

	public String getCurrentCommand()
	{
		// Any failure, a missing UI connection included, gives null.
		try{ return UIcon.getCurrentCommand(); }catch(Throwable t) {return null;}
	}
	
	public static JdbcConnectionPool getJdbcConnectionPool() throws fpException
	{
		// Creates the shared pool on first use and gives it its own debug log, named from the
		// servlet's JDBC log plus _JDBC, so every session's pool activity goes to one log.
		if(jdbcConPool == null)
		{
			synchronized(lock)
			{
				jdbcConPool = new JdbcConnectionPool();
				// jdbcConPool could be shared between multiple sessions. So we make its DebugLog a singleton
				String logName = UIservlet.getJdbcLog() + "_JDBC";

				DebugLogHandle dlhx = new DebugLogHandle(jdbcConPool,logName,logName);
				dlhx.registerContributor(jdbcConPool);
			}
		}
		return jdbcConPool;
	}
	
	public String obfuscate(String text)
	{

		// Maps text to a random token of the form X, a number below 99999999, X, and records the
		// reverse mapping used by the lookups below; the generator is seeded from the current
		// time.
		if (this.obfuscator == null)
		{
			this.obfuscator = new HashMap();
			this.deObfuscator = new HashMap();
			this.obfuscatorRandom = new Random(new Date().getTime());
		}

		String retval = (String)this.obfuscator.get(text.toUpperCase()); 
		if (retval == null) {
			if (this.obfuscatorRandom == null)
				this.obfuscatorRandom = new Random(new Date().getTime());  
			// Draws again while the drawn token is already a key of the forward map.
			do {	
				retval = "X" + this.obfuscatorRandom.nextInt(99999999) + "X" ;
			}while(this.obfuscator.get(retval) != null);
            this.obfuscator.put(text,retval) ;
            this.deObfuscator.put(retval,text) ;
        }

        this.dlh.writeLog(-1,this.dlt,"Obfuscating [" + text + "][" + retval + "]") ;
		
		return retval;
	}

	public String deObfuscate(String text)
	{
		// Gives the original text for a known token and the input unchanged otherwise, including
		// before any token has been made.
		if(this.deObfuscator == null) return text;
		String retval = (String) this.deObfuscator.get(text);
		if(retval == null)
		{
			return text;
		}
		return retval;
	}
	
	public boolean isUsingObfuscator()
	{
		if(this.obfuscator != null) return true;
		return false;
	}

	private boolean looksObfuscated(String text) {
	   // Whole-string match only: X42X matches, aX42X does not.
	   Matcher obfusMatcher = obfusPattern.matcher(text);
	   return obfusMatcher.matches();
   }
	
	public void deObfuscate(String texts[])
	{
		// Replaces in place each element that looks like a token and is known; does nothing until
		// the first token has been made.
		if(this.obfuscator == null) return;
		for(int i = 0;i < texts.length; i++)
		{
			
			if(looksObfuscated(texts[i])) {
				texts[i] = this.deObfuscate(texts[i]);
			}
		}
	}

	public String[] deObfuscate_rem(String[] sa1) throws RemoteException {
		// The array is changed in place and also returned, since an RMI caller works on a
		// serialized copy.
		this.deObfuscate(sa1);
		return sa1;
	}

	public void incErrorCounter(String s1) {
		try {
			// Remote failures are logged, not thrown.
			UIcon.incErrorCounter(s1);
		}
		catch (RemoteException e) {
			dlh.reportException(dlt, e);
		}
		return;
	}	

	public boolean isTerminated()
	{
		// False when there is no UI connection or the remote check fails.
		if(UIcon == null) return false;
		try
		{
			return this.UIcon.isTerminatedREM();
		}
		catch (RemoteException e) 
		{
			dlh.reportException(dlt,e);
			return false;
		}
	}

	public void refreshHandlers() {
        // Skipped without a UI connection; remote failures are logged.
        if (UIcon == null) {
            return;
        }
		try {
		    UIcon.refreshHandlers();
		} catch (RemoteException re) {
		    dlh.reportException(dlt,re);
		}
	}

	/*
	 * public ParameterStore getDefaultParameterStore()
	 * 
	 * Returns the default parameter store defined for this AL session.
	 * 
	 * Parameter store is advertised at AL-session level (1 per AL object).
	 */
	private static final String DEFAULT_PARAMETER_STORE_ADVERT_KEY = "__DEFAULT_PARAM_STORE__";
	private static final String DEFAULT_PARAMETER_STORE_CLASS = "com.galnozo.sqlparameter.store.Store";
	public ParameterStore getDefaultParameterStore() {
		// Returns the store advertised for this session, building and advertising one on first
		// request.
		ParameterStore retval = (ParameterStore) getAdvertisedObject(DEFAULT_PARAMETER_STORE_ADVERT_KEY);
		if (retval!=null) return retval;
		return createDefaultParameterStore();
	}
	
	private ParameterStore createDefaultParameterStore() {
		try {
			// The class comes from user option class in group ParameterStore, else the default; it
			// needs a constructor taking this object's runtime class, and any failure, option
			// lookup included, is logged and gives null.
			String parameterStoreClass = this.getUserOpt("class","ParameterStore");
			if (parameterStoreClass==null) 
				parameterStoreClass=DEFAULT_PARAMETER_STORE_CLASS;
			Class storeClass = Class.forName(parameterStoreClass);
            Class[] storeMakerTypes={this.getClass()};
            Object[] storeMakerValues={this};
            Constructor maker = storeClass.getConstructor(storeMakerTypes);
            ParameterStore retval = (ParameterStore) maker.newInstance(storeMakerValues);
            advertiseObject(DEFAULT_PARAMETER_STORE_ADVERT_KEY,retval) ;
            return retval;
		} catch(Throwable t) {
			dlh.writeLog(-3
                          ,dlt
                          ,fpstringformat.getStackTrace(t));
			return null;
		}
	}

	/*
	 * public JcronJobStore getDefaultJobStore()
	 * 
	 * Returns the default Job Store defined for this AL session.
	 * 
	 * Job store is advertised at AL-session level (1 per AL object).
	 */
	private static final String DEFAULT_JOB_STORE_ADVERT_KEY = "__DEFAULT_JOB_STORE__";
	private static final String DEFAULT_JOB_STORE_CLASS = "com.galnozo.sqljcron.store.Store";
	public JcronJobStore getDefaultJobStore() throws fpException {
		// Same pattern as the parameter store, with the class from option class in group JobStore;
		// failures give null rather than an exception.
		JcronJobStore retval = (JcronJobStore) getAdvertisedObject(DEFAULT_JOB_STORE_ADVERT_KEY);
		if (retval!=null) return retval;
		return createDefaultJobStore();
	}
	
	private JcronJobStore createDefaultJobStore() {
		try {
			String jobStoreClass = this.getUserOpt("class","JobStore");
			if (jobStoreClass==null) 
				jobStoreClass=DEFAULT_JOB_STORE_CLASS;
			Class jobClass = Class.forName(jobStoreClass);
            Class[] jobMakerTypes={this.getClass()};
            Object[] jobMakerValues={this};
            Constructor maker = jobClass.getConstructor(jobMakerTypes);
            JcronJobStore retval = (JcronJobStore) maker.newInstance(jobMakerValues) ;
            advertiseObject(DEFAULT_JOB_STORE_ADVERT_KEY,retval) ;
            return retval;
		} catch(Throwable t) {
			dlh.writeLog(-3
                          ,dlt
                          ,fpstringformat.getStackTrace(t));
			return null;
		}
	}
	
	public boolean isAllowAsyncProcessing() {return allowAsyncProcessing;}
	public void setAllowAsyncProcessing(boolean allowAsnycProcessing) {allowAsyncProcessing = allowAsnycProcessing;}
    /**
     * Return set of supported commands
     */
    public String[] getSupportedCommands() {
        try{
          // Returns a copy, so callers cannot change the UI's array; a remote failure gives an
          // empty array.
          return UIcon.getSupportedCommands().clone();
        }catch(RemoteException re){
          dlh.reportException(dlt,re);
          return new String[0];
        }
    }
    /**
     * Returns the time the FS connections were last discontinued.
     */
    public static long getLastDiscontinueFSConnections() {return lastDiscontinueFSConnections;}
}
