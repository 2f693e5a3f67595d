/*
 * Loads the database interface settings once per JVM by merging a properties file into the system
 * properties, then caches a message level and a trace flag read from them. The file path defaults
 * to what RMAIO.getPropertyFilePath gives for dbi.properties, and the dbi.properties.path system
 * property replaces it. The getProperty methods call load on first use, so callers need no setup.
 * The static _prop, _dbiFilename and _loaded fields are shared by every method.
 */
package wcds.dbi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.RMAIO;

public class DbiProperties
{
	public static int MESSAGE_LEVEL = 0;
	public static boolean TRACE_ON = false;
	protected static Properties _prop;
	protected static String _dbiFilename;
	protected static boolean _loaded;

	static
	{
		_prop = null;
		_dbiFilename = RMAIO.getPropertyFilePath("dbi.properties");
		_loaded = false;
	}

	public static void load( )
	{
		// Later calls return at once, so the file is read only on the first load.
		if (_loaded)
		{
			return;
		}
		// _prop is the system properties object itself, so file entries override system properties
		// of the same name.
		_prop = System.getProperties();
		addPropertiesTo(_prop);
		String tmp = System.getProperty("dbi.properties.path");
		Logger logger = Logger.getLogger(DbiProperties.class.getName());
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("DbiProperties path = " + tmp);
		}
		_dbiFilename = ((tmp == null) ? _dbiFilename : tmp);
		// a missing properties file leaves the current system properties in use
		loadFromFile(_prop, _dbiFilename);

		System.setProperties(_prop);
		_loaded = true;
		MESSAGE_LEVEL = RMAIO.parseInt(System.getProperty("cwms.dbi.message_level",
				String.valueOf(0)));
		// Boolean.valueOf yields true only for "true" in any letter case; any other text leaves
		// tracing off.
		TRACE_ON = Boolean.valueOf(System.getProperty("dbi.trace", "false"));
	}

	public static String getDbiPropertiesFilePath( )
	{
		return _dbiFilename;
	}

	protected static void addPropertiesTo( Properties prop )
	{
	}

	protected static boolean loadFromFile( Properties prop, String filename )
	{
		File file = new File(filename);
		try
		{
			if (!file.canRead())
			{
				return false;
			}
			System.out.println("Loading DbiProperties from " + file.getAbsolutePath());
			try (FileInputStream fis = new FileInputStream(file))
			{
				prop.load(fis);
			}
			return true;
		}
		catch (Exception e)
		{
			System.out.println("Error accessing :" + filename + "  Properties File  " + e);
			e.printStackTrace();
			return false;
		}
	}

	protected static void saveToFile( )
	{
		try
		{
			Properties prop = new Properties();
			addPropertiesTo(prop);
			// The file is read into a fresh set and written back, so saving keeps its current
			// entries plus any added by addPropertiesTo.
			loadFromFile(prop, _dbiFilename);
			File file = new File(_dbiFilename);
			try (FileOutputStream fos = new FileOutputStream(file))
			{
				prop.save(fos, _dbiFilename);
			}
		}
		catch (Exception e)
		{
			System.out.println("Error accessing :" + _dbiFilename + "  Properties File  " + e);
			e.printStackTrace();
		}
	}

	public static String getProperty( String key )
	{
		if (!_loaded)
		{
			load();
		}
		return System.getProperty(key);
	}

	public static String getProperty( String key, String defaultVal )
	{
		if (!_loaded)
		{
			load();
		}
		return System.getProperty(key, defaultVal);
	}
}
