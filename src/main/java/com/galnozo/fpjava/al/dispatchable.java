/*
 * Remote handler contract: handleHttp runs a command with parallel name and value arrays, and
 * every method may throw RemoteException.
 */
package com.galnozo.fpjava.al;

import java.rmi.RemoteException;

public interface dispatchable
{
    int handleHttp(String cmd, String[] pnam, String[][] pval)
        throws RemoteException;

    String[] getCommands()
        throws RemoteException;

    String[] getAnonymousCommands()
        throws RemoteException;

}
