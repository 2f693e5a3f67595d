// Stand-in for hec.data.Parameter: a parameter id "Base" or "Base-Sub", with the default units of
// its base parameter.
package hec.data;

import java.util.HashMap;
import java.util.Map;

public class Parameter implements java.io.Serializable
{
	private static final Map<String, String> DEFAULT_UNITS = new HashMap<String, String>();
	static
	{
		String[][] units =
		{
			{ "Flow", "cfs" }, { "Stage", "ft" }, { "Elev", "ft" }, { "Precip", "in" },
			{ "Temp", "F" }, { "Stor", "ac-ft" }, { "Depth", "in" }, { "Speed", "mph" }
		};
		for (String[] pair : units)
		{
			DEFAULT_UNITS.put(pair[0].toUpperCase(), pair[1]);
		}
	}

	private final String _base;
	private final String _sub;

	public Parameter( String id )
	{
		int idx = id.indexOf('-');
		_base = idx == -1 ? id : id.substring(0, idx);
		_sub = idx == -1 ? "" : id.substring(idx + 1);
	}

	public String getBaseParameter( )
	{
		return _base;
	}

	public String getSubParameter( )
	{
		return _sub;
	}

	/**
	 * The default units of the base parameter, or "" for a parameter without them.
	 */
	public String getUnitsString( )
	{
		String units = DEFAULT_UNITS.get(_base.toUpperCase());
		return units == null ? "" : units;
	}

	@Override
	public String toString( )
	{
		return _sub.length() == 0 ? _base : _base + "-" + _sub;
	}
}
