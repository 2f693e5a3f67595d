// Stand-in for the rma.util.RMAIO utility library: number and date parsing, date formatting and
// the settings path that the project's code calls.
package rma.util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class RMAIO
{
	public static final String DEFAULT_DATE_FORMAT = "ddMMMyyyy HHmm";

	/**
	 * Returns Integer.MIN_VALUE when the text is null or not a whole number.
	 */
	public static int parseInt( String s )
	{
		return parseInt(s, Integer.MIN_VALUE);
	}

	public static int parseInt( String s, int defaultValue )
	{
		if (s == null)
		{
			return defaultValue;
		}
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/**
	 * Parses a date such as "01JAN2000 0100" (GMT) to milliseconds; Long.MIN_VALUE when it can't.
	 */
	public static long parseDate( String s )
	{
		if (s == null)
		{
			return Long.MIN_VALUE;
		}
		try
		{
			return newFormat(DEFAULT_DATE_FORMAT).parse(s.trim()).getTime();
		}
		catch (ParseException e)
		{
			return Long.MIN_VALUE;
		}
	}

	public static String formatDate( long millis )
	{
		return formatDate(millis, DEFAULT_DATE_FORMAT);
	}

	public static String formatDate( long millis, String pattern )
	{
		return newFormat(pattern).format(new java.util.Date(millis));
	}

	public static String toTable( double value )
	{
		return String.format(Locale.US, "%.3f", value);
	}

	/**
	 * $CWMS_HOME/config/properties/NAME, with CWMS_HOME from the system property or the
	 * environment ("." when neither is set).
	 */
	public static String getPropertyFilePath( String name )
	{
		return new File(new File(getCwmsHome(), "config" + File.separator + "properties"), name).getPath();
	}

	public static String getCwmsHome( )
	{
		String home = System.getProperty("CWMS_HOME");
		if (home == null)
		{
			home = System.getenv("CWMS_HOME");
		}
		return home == null ? "." : home;
	}

	private static SimpleDateFormat newFormat( String pattern )
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format;
	}
}
