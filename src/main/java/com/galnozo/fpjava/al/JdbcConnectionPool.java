/*
 * Hands out JDBC connections from pools keyed by connection type and configuration file, and
 * maintains those pools from a background thread. getConnection starts the thread on first use,
 * loads and caches the file's properties, then finds or creates the matching Pool. Release and
 * close calls go back to a connection's pool through conMap. run calls manage on each pool every
 * minute. setDebugLogHandle and setDebugLogToken must be called before use, because logging goes
 * through them.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.DebugLogContributor;
import com.galnozo.fpjava.DebugLogHandle;
import com.galnozo.fpjava.DebugLogToken;
import com.galnozo.fpjava.fpException;
import com.galnozo.fpjava.ui.web.UIservletStatusTable;
import com.galnozo.fpjava.ui.web.fpServletHandler;
import com.galnozo.fpjava.util.SEDIS;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

public class JdbcConnectionPool extends Thread implements DebugLogContributor {

  /**
   * Loaded properties per configuration file name, so each file is read once.
   */
  Hashtable<String, Properties> DBprops = new Hashtable<>();
  Hashtable<Connection, Pool> conMap = new Hashtable<>();
  /**
   * poolNames and pools are parallel arrays, each replaced as a whole when a pool is added.
   */
  String[] poolNames;
  Pool[] pools;
  Date lastManaged = null;
  boolean started = false;
  boolean activePool;
  boolean debugRequests = false;

  private DebugLogHandle dlh;
  private DebugLogToken dlt;

  private static String[] eventTypes = {"JDBC-Pool"};
  private static final int JDBCPool = 0;


  public Connection getConnection(ALsession session, String JDBCcfgfile, String connectionType) throws fpException {
      // Only the first caller starts the management thread.
      synchronized (this) {
        if (!started) {
          started = true;
          start();
        }
      }

    Object oprop = DBprops.get(JDBCcfgfile);
    Properties prop;
    if(oprop != null) {
      prop = (Properties)oprop;
    } else {
      prop = new Properties();
      try {
        prop.load(new SEDIS(JDBCcfgfile));
      } catch (IOException e) {
        throw new fpException(this,"getDBconnection", "Error loading JDBC Config ["+JDBCcfgfile+"]");
      }
      DBprops.put(JDBCcfgfile, prop);
      // Once any loaded file sets debug, every later request is traced.
      if(prop.getProperty("debug") != null) {
        debugRequests = true;
      }
    }

    if (debugRequests){
      // Throwing and catching the tracer captures the caller's stack, so the log shows where the
      // request came from.
      try {
        throw new PoolDebugTracer();
      } catch (PoolDebugTracer pdt) {
        dlh.reportException(dlt,pdt);
      }
    }


    // The pool key is type then file, e.g. "ora:db.cfg", so one file can define several pools.
    String conlookup = connectionType+":"+JDBCcfgfile;
    Pool usePool = poolLookup(conlookup,connectionType, prop);
    return usePool.getConnection(session);
  }

  synchronized void releaseConnection(Connection con) throws SQLException {
    Pool usePool = null;
    synchronized (conMap) {
      usePool = conMap.get(con);
    }
    // A connection with no known pool is closed on a separate ConnectionCloser thread instead of
    // being repooled.
    if (usePool == null) {
      dlh.writeLog(JDBCPool,dlt,"Error locating pool, DB Connection -- hard close "+con.hashCode());
      ConnectionCloser cc = new ConnectionCloser(con,dlh,dlt);
      cc.start();
      return;
    }
    usePool.rePool(con);
  }

  synchronized void closeConnection(Connection con) throws SQLException {
    Pool usePool = null;
    synchronized (conMap) {
      usePool = conMap.get(con);
    }
    if (usePool == null) {
      dlh.writeLog(JDBCPool,dlt,"Error locating pool, DB Connection -- hard close "+con.hashCode());
      ConnectionCloser cc = new ConnectionCloser(con,dlh,dlt);
      cc.start();
      return;
    }
    usePool.closeConnection(con);
  }


  private synchronized Pool poolLookup(String conLookup, String connectionType, Properties props) throws fpException  {
    Pool retval[];
    String rvNames[];
    if (pools == null) {
      pools = new Pool[0];
      poolNames = new String[0];
    }
    int i;
    // A hit returns the existing pool; because the method is synchronized, two callers cannot both
    // create the same pool.
    for (i=0; i<pools.length; i++) {
      if (poolNames[i].equals(conLookup)) {
        return pools[i];
      }
    }

      retval = new Pool[pools.length+1];
      rvNames = new String[retval.length];
      for (i=0; i<pools.length; i++) {
        retval[i] = pools[i];
        rvNames[i] = poolNames[i];
      }


      // Each setting is read as type.name first, falling back to the plain name.
      String url = getProp(props, connectionType, "url");
      String userid = getProp(props, connectionType, "username");
      String password = getProp(props, connectionType, "password");
      String driver = getProp(props, connectionType, "driver");
      String min = getProp(props, connectionType, "min");
      String max = getProp(props, connectionType, "max");
      String timeout = getProp(props, connectionType, "timeout");
      String idle = getProp(props, connectionType, "idle");
      // Idle time defaults to the timeout.
      if (idle == null) {
        idle = timeout;
      }
      Properties driverProps = null;
      Iterator<Object> keys = props.keySet().iterator();
      while (keys.hasNext()) {
        String key = (String)keys.next();
        // Keys of the form type.property.name become driver properties named name; e.g. type ora
        // and key ora.property.ssl give ssl, since the offset skips the type length plus 10
        // characters.
        if (key.startsWith(connectionType+".property")) {
          if (driverProps == null) {
            driverProps = new Properties();
          }
          String nkey = key.substring(connectionType.length()+10);
          String pval = props.getProperty(key);
          dlh.writeLog(JDBCPool,dlt,"Connection type "+connectionType+" will use property "+nkey+"="+pval);
          driverProps.setProperty(nkey,pval);
        }
      }

      dlh.writeLog(JDBCPool,dlt,"Creating new JDBC Connection Pool for "+conLookup);
      Pool newPool = new Pool(this,driver,url,userid,password,min,max,timeout,idle,conLookup, connectionType,driverProps);

      // Registering the pool lets it log through the same debug handle.
      dlh.registerContributor(newPool);
      dlh.writeLog(JDBCPool,dlt,"Pool Created : "+newPool.getId());

      rvNames[pools.length] = conLookup;
      retval[pools.length] = newPool;
      // The new arrays are installed only after the pool is built, so a failed construction leaves
      // the pool list unchanged.
      pools = retval;
      poolNames = rvNames;

    return newPool;
  }

  private String getProp(Properties props, String contype, String prop) {
    String retval = props.getProperty(contype+"."+prop);
    if (retval == null) {
      retval = props.getProperty(prop);
    }
    return retval;
  }

  /**
   * Loops forever: a pool that fails is reported and the remaining pools are still managed, then
   * the thread sleeps for a minute.
   */
  public void run() {
    fpServletHandler.initializeStatusAgent("com.galnozo.fpjava.ui.web.JDBCStatusAgent");
    while(true) {
      dlh.writeLog(JDBCPool,dlt,"Managing Pools");
      if(pools != null) {
        for(int i=0; i<pools.length; i++) {
          try {
            pools[i].manage();
          } catch (Exception e) {
            dlh.reportException(dlt,e);
          }
        }
      }
      try {
        sleep(60000); // -- every minute
      } catch (Exception e) {
        dlh.reportException(dlt,e);
      }
    }
  }




  public void status(UIservletStatusTable table, String url) {
    if (pools != null) {
      for (int i=0; i<pools.length;i++) {
        pools[i].statusSummary(table,url,i);
      }
    } else {
      return;
    }
  }

  public void statusDetails(PrintWriter pw, String pool_str, boolean withStack) {
    // An unparsable or out-of-range index prints nothing.
    int pool = -1;
    try {
      pool = Integer.parseInt(pool_str);
    } catch (Exception e) {
      // Nothing to do - we'll still have pool set to -1
    }
    if(pools != null && pool >= 0 && pool <= pools.length-1) {
      pw.println("<strong>JDBC Pool Details : "+pools[pool].logicalConnectionType+"</strong><br/>");
      pools[pool].statusDetails(pw,withStack);
    }
  }

  /**
   * Sums the issued connections of every pool; returns zero when no pools exist.
   */
  public int getDBconnectionsInUse() {
    int retval = 0;
    if (pools != null) {
      for (int i=0; i< pools.length; i++) {
        retval += pools[i].issued.size();
      }
    } else {
      return retval;
    }
    return retval;
  }

  public String[] getDebugLogEventNames() {
    return eventTypes;
  }

  public void setDebugLogHandle(DebugLogHandle dlh) {
    this.dlh = dlh;
  }

  public void setDebugLogToken(DebugLogToken dlt) {
    this.dlt = dlt;
  }

  public DebugLogHandle getDebugLogHandle() {
    return dlh;
  }

  /**
   * Formats closer counts as attempts/completes, adding the difference in bold when they differ;
   * e.g. 10 attempts and 8 completes give 10/8/<strong>2</strong>.
   */
  public String getCloseStats() {
    int atts = ConnectionCloser.getCloseAttempts();
    int comp = ConnectionCloser.getCloseCompletes();
    String diff ="";
    if (atts != comp) {
      diff = "/<strong>"+(atts-comp)+"</strong>";
    }
    return ""+atts+"/"+comp+diff;
  }

}
