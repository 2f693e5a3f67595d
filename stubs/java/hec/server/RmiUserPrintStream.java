// Stand-in for hec.server.RmiUserPrintStream: a print stream that marks each line printed during a
// remote call with the calling client's host.
package hec.server;

import java.io.PrintStream;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;

public class RmiUserPrintStream extends PrintStream
{
	public RmiUserPrintStream( PrintStream out )
	{
		super(out, true);
	}

	@Override
	public void println( String line )
	{
		try
		{
			super.println("[" + RemoteServer.getClientHost() + "] " + line);
		}
		catch (ServerNotActiveException e)
		{
			super.println(line);
		}
	}

	@Override
	public void println( Object obj )
	{
		println(String.valueOf(obj));
	}
}
