// Stand-in for hec.data.tx.DescriptionTx: a time-series id
// Location.Parameter.Type.Interval.Duration.Version, with its office and UTC interval offset.
package hec.data.tx;

import hec.data.DataSetException;
import hec.data.Parameter;
import hec.data.location.LocationID;

public class DescriptionTx implements java.io.Serializable
{
	private final String[] _parts;
	private String _officeId;
	private int _utcIntervalOffset;

	/**
	 * @throws DataSetException when the id does not have six non-empty dot-separated parts
	 */
	public DescriptionTx( String id ) throws DataSetException
	{
		_parts = id == null ? new String[0] : id.trim().split("\\.", -1);
		if (_parts.length != 6)
		{
			throw new DataSetException("Illegal Time-Series Identifier: " + id);
		}
		for (String part : _parts)
		{
			if (part.length() == 0)
			{
				throw new DataSetException("Illegal Time-Series Identifier: " + id);
			}
		}
	}

	public DescriptionTx( String id, String officeId ) throws DataSetException
	{
		this(id);
		_officeId = officeId;
	}

	public String getOfficeId( )
	{
		return _officeId;
	}

	/** The offset of the interval from UTC, in seconds. */
	public int getUtcIntervalOffset( )
	{
		return _utcIntervalOffset;
	}

	public void setUtcIntervalOffset( int seconds )
	{
		_utcIntervalOffset = seconds;
	}

	public LocationID getLocationID( )
	{
		return new LocationID(_parts[0]);
	}

	public Parameter getParameter( )
	{
		return new Parameter(_parts[1]);
	}

	public String getParameterType( )
	{
		return _parts[2];
	}

	public String getInterval( )
	{
		return _parts[3];
	}

	public String getDuration( )
	{
		return _parts[4];
	}

	public String getVersion( )
	{
		return _parts[5];
	}

	@Override
	public boolean equals( Object obj )
	{
		return obj instanceof DescriptionTx && obj.toString().equalsIgnoreCase(toString());
	}

	@Override
	public int hashCode( )
	{
		return toString().toUpperCase().hashCode();
	}

	@Override
	public String toString( )
	{
		return String.join(".", _parts);
	}
}
