package wcds.dbi;

import hec.csinterface.ControllableServer;
import hec.msgsystem.ActionCallback;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.security.PublicKey;
import java.util.List;

import usace.cwms.db.dao.util.connection.ConnectionInfo;
import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;

import wcds.lang.DssAction;

/**
 * Remote face of the DBI handler. Every call crosses RMI, so each one can fail with
 * RemoteException even when the server-side work would succeed.
 */
public interface RmiDbiHandler 
		extends ControllableServer {
	
	public boolean isAlive()
			throws RemoteException;
	
	public boolean doAction(
				ActionCallback callback)
			throws RemoteException;

	/**
	 * Same as the single-argument form, but with a time limit supplied by the caller.
	 */
	public boolean doAction(
				ActionCallback callback,
				int timeout)
			throws RemoteException;

	/**
	 * The action list is a raw List, and the result is an int code rather than a boolean.
	 */
	public int doAction(
				List actions,
				int waitMode)
			throws RemoteException;

	public String getOfficeId()
			throws RemoteException;

	/**
	 * The caller passes its own public key along with the request for login information.
	 */
	public ConnectionLoginInfo getConnectionLoginInfo(PublicKey publicKey)
			throws RemoteException;

	public ConnectionInfo getConnectionInfo()
			throws RemoteException;

	public boolean setLoginPassword(String ofcId,
				String password)
			throws IOException, RemoteException;

	/**
	 * Both flags arrive together in one call, and the result reports whether the change was taken.
	 */
	public boolean coopStateChanged(boolean active, boolean primary)
			throws RemoteException;

	public boolean isActive()
			throws RemoteException;

	public boolean isPrimary()
			throws RemoteException;
			
	public String getAuthenticator()
		    throws RemoteException;	    

	/**
	 * Create and return a "handle" which can be used to link a client-side object
	 * with callbacks from the server.
	 * 
	 * @return A Serializable object for making callbacks from the server to the client
	 * @throws RemoteException
	 */
	public Serializable createActionCallbackHandle()
			throws RemoteException;
			

	/**
	 * Perform an action.
	 * 
	 * @param actionType The type of action to perform
	 * @param data       The input information for performing the action
	 * @return           The result code of the action.
	 * @throws RemoteException if there is a problem communicating with the server
	 */
	public int doAction(
				int actionType,
				List<Serializable> data)
		throws RemoteException;
	
	/**
	 * @param actions The input DssActions.
	 * @return      The output DssActions.
	 * @throws RemoteException if there is a problem communicating with the server
	 */
	List<DssAction> doExtractPost(List<DssAction> actions)
		throws RemoteException;
}
