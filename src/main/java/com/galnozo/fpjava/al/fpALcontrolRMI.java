package com.galnozo.fpjava.al;

import com.galnozo.fpjava.ui.UIconnection;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 *	Remote interface used to locate <i>fpALfactory</i> objects.
 */

public interface fpALcontrolRMI extends Remote {

   /**
    * Interval in milliseconds, here 30 seconds, at which the UI side pings.
    */
   public static final int UIPingRate = 30000;

	/**
	 * This method finds an application logic factory for the request
	 *
    * @param request a UIconnection object describing the client's request
    * @return the name of the AL object that was found
	 */
	public String getALfactory(UIconnection request) throws RemoteException;

	/**
	 * called remotely from outside the vm
	 *
    * @param runlevel The run level
	 */
	public void terminate(int runlevel) throws RemoteException;

}
