/*
 * Declares the operations a client can call remotely, through Java RMI, on an application logic
 * factory: session options, UI properties, configuration settings, a ping, runtime fields,
 * per-user options, servlet handler creation, role-based access checks and termination. Every
 * method declares RemoteException, so any call can fail for transport reasons as well as its own.
 */
package com.galnozo.fpjava.al;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;

/**
 * Remote interface of an application logic factory. The <b>OPTION</b> fields
 * are the option indexes used with setSessionOption.
 *
 */
public interface fpALfactory extends Remote {

   /**
    * Index values for the first argument of setSessionOption, each paired with its option string.
    */
   public static final int OPTION_securityProfile	= 0;
   public static final int OPTION_OptionManager		= 1;

	public void setSessionOption(int index, String option) throws RemoteException;

   public Properties getUIproperties(String uitype) throws RemoteException;
   public void setFScfg(String xfs) throws RemoteException;
   public void setJDBCcfg(String xjdbc) throws RemoteException;
   public void ALping() throws RemoteException;
   public String getruntimefield(String fieldname) throws RemoteException;
   public void setruntimefield(String fieldname,String newval) throws RemoteException;
   public void setUserOpt(String title,String user,String val) throws RemoteException;
   public String getUserOpt(String title,String user) throws RemoteException;

	/**
	 * Returns a handler object across the remote boundary, so it must be Remote or Serializable
	 * for RMI.
	 */
	public ALServletHandler ALServletHandlerFactory(String title) throws RemoteException;

	public void setOptionFile(String filename) throws RemoteException;

	public void terminate() throws RemoteException;

	public void setRoleBasedAccessControl(String file) throws RemoteException;
	public boolean checkAccess(String resource, String option, String accessLevel, String[] keys, String[][] values) throws RemoteException;
	public boolean hasAsyncProcessRunning() throws RemoteException;
	public String[] deObfuscate_rem(String[] obs) throws RemoteException;

	public boolean signedOnREM() throws RemoteException;

}
