// Stand-in for hec.data.Units: a units name; the default one means "no units asked for".
package hec.data;

public class Units implements java.io.Serializable
{
	private final String _name;

	public Units( )
	{
		this("");
	}

	public Units( String name )
	{
		_name = name == null ? "" : name.trim();
	}

	@Override
	public boolean equals( Object obj )
	{
		return obj instanceof Units && ((Units) obj)._name.equals(_name);
	}

	@Override
	public int hashCode( )
	{
		return _name.hashCode();
	}

	@Override
	public String toString( )
	{
		return _name;
	}
}
