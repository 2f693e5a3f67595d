// Stand-in for hec.heclib.util.stringContainer: holds a string that a call fills in.
package hec.heclib.util;

public class stringContainer
{
	public String string = "";

	@Override
	public String toString( )
	{
		return string;
	}
}
