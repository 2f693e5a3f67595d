// Stand-in for hec.server.PortableRmiObject: the base of a server object that RMIServer exports
// on its bind port.
package hec.server;

import java.rmi.Remote;

public class PortableRmiObject implements Remote
{
	/** The class loader that server classes are loaded through. */
	public static ClassLoader _dcl = PortableRmiObject.class.getClassLoader();

	private int _bindPort;

	public void setBindPort( int bindPort )
	{
		_bindPort = bindPort;
	}

	public int getBindPort( )
	{
		return _bindPort;
	}
}
