// Stand-in for hec.data.TsTranslator: translation between DSS pathnames and time-series descriptions.
package hec.data;

import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.stringContainer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.Vector;

import rma.util.RMAIO;

public class TsTranslator
{
	/** DSS E part, interval id, interval in minutes */
	private static final String[][] INTERVALS =
	{
		{ "15MIN", "15Minutes", "15" }, { "1HOUR", "1Hour", "60" }, { "6HOUR", "6Hours", "360" },
		{ "1DAY", "1Day", "1440" }
	};
	/** DSS record type, parameter type */
	private static final String[][] TYPES =
	{
		{ "INST-VAL", "Inst" }, { "INST-CUM", "Inst" }, { "PER-AVER", "Ave" }, { "PER-CUM", "Total" }
	};

	/**
	 * The six parts A to F of "/A/B/C/D/E/F/", or null when it is not such a pathname.
	 */
	public static String[] parseDssPath( String pathname )
	{
		String[] parts = pathname == null ? new String[0] : pathname.split("/", -1);
		if (parts.length != 8 || parts[0].length() != 0 || parts[7].length() != 0)
		{
			return null;
		}
		String[] dssPath = new String[6];
		System.arraycopy(parts, 1, dssPath, 0, 6);
		return dssPath;
	}

	/**
	 * Location from B, parameter from C, parameter type from the record's type, interval from E,
	 * duration (0 for Inst, else the interval), version from F; null when a part does not translate.
	 */
	public static DescriptionTx dssPathToTsDescription( HecDataManager dataManager, String pathname )
	{
		String[] dssPath = parseDssPath(pathname);
		String[] unitsAndType = dataManager.getUnitsAndType(pathname);
		if (dssPath == null || unitsAndType == null || dssPath[2].length() == 0)
		{
			return null;
		}
		String[] interval = lookUp(INTERVALS, dssPath[4]);
		String[] type = lookUp(TYPES, unitsAndType[1]);
		if (interval == null || type == null)
		{
			return null;
		}
		// FLOW-IN -> Flow-In
		String[] words = dssPath[2].toLowerCase().split("-", -1);
		for (int ii = 0; ii < words.length; ii++)
		{
			words[ii] = words[ii].isEmpty() ? ""
				: Character.toUpperCase(words[ii].charAt(0)) + words[ii].substring(1);
		}
		String duration = type[1].equals("Inst") ? "0" : interval[1];
		try
		{
			return new DescriptionTx(dssPath[1] + "." + String.join("-", words) + "." + type[1] + "."
				+ interval[1] + "." + duration + "." + dssPath[5]);
		}
		catch (DataSetException e)
		{
			// an empty B or F part, or a part holding a dot
			return null;
		}
	}

	/**
	 * Fills in the units and type of the pathname's record (left as they are when there is none).
	 */
	public static void dssPathUnitsAndType( stringContainer units, stringContainer type,
		HecDataManager dataManager, String pathname )
	{
		String[] unitsAndType = dataManager.getUnitsAndType(pathname);
		if (unitsAndType != null)
		{
			units.string = unitsAndType[0];
			type.string = unitsAndType[1];
		}
	}

	/**
	 * The "key=value" lines of a file, split at the first "="; empty for a null or missing file.
	 */
	public static Properties getListProperties( String fileName )
	{
		Properties properties = new Properties();
		try
		{
			for (String line : Files.readAllLines(new File(fileName).toPath()))
			{
				int idx = line.indexOf('=');
				if (idx > 0)
				{
					properties.put(line.substring(0, idx), line.substring(idx + 1));
				}
			}
		}
		catch (Exception e)
		{
			// a null or missing file gives no mappings
		}
		return properties;
	}

	/**
	 * Writes a data set into the DSS file under the pathname that the mapping
	 * ("description=/A/B/C//E/F/;Units=u;Type=t") gives its description, one record per calendar
	 * month with the D part "01MMMyyyy", merged into the values already there.
	 * 
	 * @return the number of values written; -1 when the description is not mapped or its pathname
	 *         is bad; -2 when the values do not lie on the interval
	 */
	public static synchronized int tsToDss( Properties tsToDssMapping, String dssFile,
		DataSetTx dataSet ) throws IOException
	{
		String mapped = tsToDssMapping.getProperty(dataSet.getDescriptionTx().toString());
		String[] fields = mapped == null ? new String[0] : mapped.split(";");
		String[] dssPath = fields.length == 0 ? null : parseDssPath(fields[0]);
		String[] interval = dssPath == null ? null : lookUp(INTERVALS, dssPath[4]);
		if (interval == null)
		{
			return -1;
		}
		// the data set's units, else the mapping's (the stand-in converts no units)
		String units = dataSet.getUnits() == null ? "" : dataSet.getUnits().toString();
		String type = "";
		for (int ii = 1; ii < fields.length; ii++)
		{
			if (fields[ii].startsWith("Units=") && units.length() == 0)
			{
				units = fields[ii].substring(6);
			}
			else if (fields[ii].startsWith("Type="))
			{
				type = fields[ii].substring(5);
			}
		}
		long[] times = dataSet.getTimes();
		TreeMap<String, TreeMap<Long, Double>> blocks = new TreeMap<String, TreeMap<Long, Double>>();
		for (int ii = 0; ii < times.length; ii++)
		{
			if ((times[ii] - times[0]) % (Long.parseLong(interval[2]) * 60000) != 0)
			{
				return -2;
			}
			String pathname = "/" + dssPath[0] + "/" + dssPath[1] + "/" + dssPath[2] + "/01"
				+ RMAIO.formatDate(times[ii], "MMMyyyy").toUpperCase() + "/" + dssPath[4] + "/"
				+ dssPath[5] + "/";
			blocks.computeIfAbsent(pathname, k -> new TreeMap<Long, Double>()).put(times[ii],
				dataSet.getValues()[ii]);
		}
		HecDataManager dataManager = new HecDataManager();
		dataManager.setDSSFileName(dssFile);
		for (Map.Entry<String, TreeMap<Long, Double>> block : blocks.entrySet())
		{
			TreeMap<Long, Double> values = dataManager.readValues(block.getKey());
			values.putAll(block.getValue());
			dataManager.write(block.getKey(), units, type, values);
		}
		dataManager.done();
		return times.length;
	}

	/**
	 * The values in the time window of every record of the pathname (any D part), described by
	 * the mapping ("/A/B/C//E/F/=description") of the pathname without its D part; null when it is
	 * not mapped or has no values there. The stand-in converts no units: the values keep the
	 * record's units.
	 */
	public static synchronized DataSetTx dssToTs( Properties dssToTsMapping, String dssFile,
		String dssPath, Units units, String officeId, long[] timeWindow )
		throws IOException, DataSetException
	{
		String key = withoutD(dssPath);
		String description = key == null ? null : dssToTsMapping.getProperty(key);
		if (description == null)
		{
			return null;
		}
		HecDataManager dataManager = new HecDataManager();
		dataManager.setDSSFileName(dssFile);
		Vector pathnames = new Vector();
		dataManager.searchDSSPaths("", pathnames);
		TreeMap<Long, Double> values = new TreeMap<Long, Double>();
		String recordUnits = "";
		for (Object pathname : pathnames)
		{
			if (key.equalsIgnoreCase(withoutD(pathname.toString())))
			{
				values.putAll(dataManager.readValues(pathname.toString()).subMap(timeWindow[0], true,
					timeWindow[1], true));
				recordUnits = dataManager.getUnitsAndType(pathname.toString())[0];
			}
		}
		dataManager.done();
		if (values.isEmpty())
		{
			return null;
		}
		long[] times = new long[values.size()];
		double[] data = new double[values.size()];
		int ii = 0;
		for (Map.Entry<Long, Double> value : values.entrySet())
		{
			times[ii] = value.getKey();
			data[ii++] = value.getValue();
		}
		DataSetTxTemplate template = new DataSetTxTemplate(new DescriptionTx(description, officeId),
			timeWindow[0], timeWindow[1], new Units(recordUnits));
		return new DataSetTx(template, times, data, null, template.getUnits());
	}

	private static String withoutD( String pathname )
	{
		String[] dssPath = parseDssPath(pathname);
		return dssPath == null ? null : "/" + dssPath[0] + "/" + dssPath[1] + "/" + dssPath[2] + "//"
			+ dssPath[4] + "/" + dssPath[5] + "/";
	}

	private static String[] lookUp( String[][] table, String key )
	{
		for (String[] row : table)
		{
			if (row[0].equalsIgnoreCase(key))
			{
				return row;
			}
		}
		return null;
	}
}
