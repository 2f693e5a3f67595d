// Stand-in for wcds.lang.WcdsProperties: the system-wide settings and debug level, loaded once from
// $CWMS_HOME/config/properties/wcds.properties when that file exists.
package wcds.lang;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import rma.util.RMAIO;

public class WcdsProperties
{
	public static int WCDS_DEBUG = 0;
	private static boolean _loaded = false;

	public static synchronized void load( )
	{
		if (_loaded)
		{
			return;
		}
		_loaded = true;
		try (InputStream in = new FileInputStream(RMAIO.getPropertyFilePath("wcds.properties")))
		{
			System.getProperties().load(in);
		}
		catch (IOException e)
		{
			// no file: the system properties stand as they are
		}
		WCDS_DEBUG = RMAIO.parseInt(System.getProperty("wcds.debug"), 0);
	}
}
