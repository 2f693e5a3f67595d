// Stand-in for hec.io.TopologyFileEntry: one host of the coop topology.
package hec.io;

public class TopologyFileEntry
{
	private final String _ipAddress;
	private final int _coopServerPort;
	private final String _startupState;
	private final String _coopType;

	public TopologyFileEntry( String ipAddress, int coopServerPort, String startupState, String coopType )
	{
		_ipAddress = ipAddress;
		_coopServerPort = coopServerPort;
		_startupState = startupState;
		_coopType = coopType;
	}

	public String getIpAddress( )
	{
		return _ipAddress;
	}

	public int getCoopServerPort( )
	{
		return _coopServerPort;
	}

	public String getStartupState( )
	{
		return _startupState;
	}

	public String getCoopType( )
	{
		return _coopType;
	}
}
