/*
 * Every method declares RemoteException, as java.rmi requires of a Remote interface, so each call
 * can fail on its own. A request comes in through handleHttp_, which takes the command, the
 * parameter names and values, and two flags. The other methods take at most one argument: they set
 * a flag or link, or return lists, arrays, strings and bytes.
 */
package com.galnozo.fpjava.al;

import com.galnozo.fpjava.ui.UIconnection;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Remote interface of a server-side command handler. ALServletHandlerObj is the
 * base class that implements it; the UI side (fpServletHandler) drives a handler
 * only through these methods, locally or over RMI.
 */
public interface ALServletHandler extends Remote {

	public void clearNext() throws RemoteException;
	public void closeDataStream() throws RemoteException;
	public String[] getAdditionalPayloadFileNames() throws RemoteException;
	public String[] getAnonymousCommands() throws RemoteException;
	public String[][] getCommandDescriptions() throws RemoteException;
	public String[] getCommands() throws RemoteException;
	public String getContentType() throws RemoteException;
	public Vector getEndHTML() throws RemoteException;
	public Vector getHTML() throws RemoteException;
	public String[][] getHttpHeaders() throws RemoteException;
	public String getNextCommand() throws RemoteException;
	public String[] getNextParmNames() throws RemoteException;
	public String[][] getNextParmValues() throws RemoteException;
	public boolean getNoCache() throws RemoteException;
	public Vector getStartHTML() throws RemoteException;
	public boolean getUseFilters() throws RemoteException;
	/**
	 * parmNames and parmValues run in parallel, with parmValues[i] holding the values for
	 * parmNames[i].
	 */
	public int handleHttp_(String command, String[] parmNames, String[][] parmValues, boolean intCall, boolean lastRequestWasSSL) throws RemoteException;
	public boolean isDispatchHandler() throws RemoteException;
	/**
	 * Stream data crosses the interface as byte arrays, since an InputStream is not serializable
	 * and cannot be passed by value over RMI.
	 */
	public byte[] readDataStream() throws RemoteException;
	public void setComp(String comp) throws RemoteException;
	public void setPreHandler(boolean preHandler) throws RemoteException;
	public void setStreamToAdditionalPayload(int payloadIndex) throws RemoteException;
	public void setUIconnection(UIconnection connection) throws RemoteException;
	public boolean signedOn() throws RemoteException;
	public boolean signon() throws RemoteException;
}
