// Stand-in for hec.heclib.dss.HecDSSFileAccess: switches of the native DSS library, which the
// plain-text DSS stand-in does not need; they do nothing.
package hec.heclib.dss;

public class HecDSSFileAccess
{
	public static void catchSevereErrors( )
	{
	}

	public static void zset( String parameter, String alpha, int number )
	{
	}
}
