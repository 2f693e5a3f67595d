// Stand-in for hec.msgsystem.ActionCallback: a client-side object that hands a list of actions to a
// server and receives them back processed.
package hec.msgsystem;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

public interface ActionCallback extends Remote
{
	public List getActions( ) throws RemoteException;

	public void actionsProcessed( List actions ) throws RemoteException;
}
