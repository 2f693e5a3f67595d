// Stand-in for hec.data.location.Location: a location, known by its id.
package hec.data.location;

public class Location implements java.io.Serializable
{
	private final String _locationId;

	public Location( String locationId )
	{
		_locationId = locationId;
	}

	@Override
	public String toString( )
	{
		return _locationId;
	}
}
