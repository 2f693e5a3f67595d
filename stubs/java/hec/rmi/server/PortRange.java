// Stand-in for hec.rmi.server.PortRange: names the server whose ports are being chosen.
package hec.rmi.server;

public class PortRange
{
	private static String _prefix;

	public static void setPrefix( String prefix )
	{
		_prefix = prefix;
	}
}
