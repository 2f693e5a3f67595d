// Stand-in for hec.server.RMIServer: runs one server object over Java RMI, with a registry on
// localhost at RMIServer.port, the object bound under the CWMS_SERVER_NAME system property, and
// its status printed at a set interval.
package hec.server;

import hec.message.StatusReportingServer;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import rma.util.RMAIO;

public class RMIServer
{
	/** The registry's port. */
	public static int port = 1099;

	private PortableRmiObject _server;
	private Registry _registry;

	/**
	 * The port to export the server object on: the first argument when it is a number, else 0 (any
	 * free port).
	 */
	public static int getBindPort( String[] args )
	{
		return args.length > 0 ? RMAIO.parseInt(args[0], 0) : 0;
	}

	public void setServer( PortableRmiObject server )
	{
		_server = server;
	}

	/**
	 * There is no message server in this stand-in: status reports go to standard output.
	 */
	public void connectToMessageServer( StatusReportingServer server )
	{
	}

	/**
	 * Exports the server object and binds it in the registry, creating the registry when none runs
	 * on the port.
	 */
	public void startServer( ) throws RemoteException
	{
		try
		{
			_registry = LocateRegistry.createRegistry(port);
		}
		catch (RemoteException e)
		{
			_registry = LocateRegistry.getRegistry("localhost", port);
		}
		String name = System.getProperty("CWMS_SERVER_NAME");
		_registry.rebind(name, UnicastRemoteObject.exportObject(_server, _server.getBindPort()));
		System.out.println(name + " bound in the RMI registry on port " + port);
	}

	/**
	 * Prints the server's status every N minutes, N being the value of the named property (no
	 * reports when it is missing or not above 0).
	 */
	public void startStatusReporting( final StatusReportingServer server, String intervalProperty )
	{
		int minutes = RMAIO.parseInt(System.getProperty(intervalProperty), 0);
		if (minutes <= 0)
		{
			return;
		}
		ScheduledExecutorService reporter = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "StatusReporter");
			t.setDaemon(true);
			return t;
		});
		reporter.scheduleAtFixedRate(() -> System.out.println(server.getStatus(new StringBuffer())),
			minutes, minutes, TimeUnit.MINUTES);
	}
}
