// Stand-in for cwms.coop.csinterface.CoopDaemon: the remote face of the coop daemon, a server on
// another machine that this project does not run (ServerDbiHandler.COOP_ENABLED is off).
package cwms.coop.csinterface;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface CoopDaemon extends Remote
{
	public String getCurrentStateString( ) throws RemoteException;

	public String getCoopType( ) throws RemoteException;
}
