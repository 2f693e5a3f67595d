// Stand-in for hec.data.location.LocationID: a location id "Base" or "Base-Sub".
package hec.data.location;

public class LocationID implements java.io.Serializable
{
	private final String _base;
	private final String _sub;

	public LocationID( String id )
	{
		int idx = id.indexOf('-');
		_base = idx == -1 ? id : id.substring(0, idx);
		_sub = idx == -1 ? "" : id.substring(idx + 1);
	}

	public String getBaseLocation( )
	{
		return _base;
	}

	public String getSubLocation( )
	{
		return _sub;
	}

	@Override
	public String toString( )
	{
		return _sub.length() == 0 ? _base : _base + "-" + _sub;
	}
}
