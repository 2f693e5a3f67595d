// Stand-in for hec.heclib.dss.HecDataManager: one DSS file, kept as a plain text file of records.
package hec.heclib.dss;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import rma.util.RMAIO;

/**
 * A record is a pathname line, a "Units=u" line, a "Type=t" line, then "ddMMMyyyy HHmm value"
 * lines (GMT); a blank line ends it. A missing file holds no records.
 */
public class HecDataManager
{
	private File _file;
	/** pathname -> the record's lines after the pathname, in file order */
	private final Map<String, List<String>> _records = new LinkedHashMap<String, List<String>>();

	public void setDSSFileName( String fileName ) throws IOException
	{
		_file = new File(fileName);
		_records.clear();
		List<String> record = null;
		for (String line : _file.exists() ? Files.readAllLines(_file.toPath())
			: new ArrayList<String>())
		{
			line = line.trim();
			if (line.length() == 0)
			{
				record = null;
			}
			else if (record == null)
			{
				record = new ArrayList<String>();
				_records.put(line, record);
			}
			else
			{
				record.add(line);
			}
		}
	}

	/**
	 * Adds the pathnames that contain the filter (all for ""), in file order.
	 */
	public void searchDSSPaths( String filter, Vector pathnames )
	{
		for (String pathname : _records.keySet())
		{
			if (pathname.contains(filter))
			{
				pathnames.add(pathname);
			}
		}
	}

	/**
	 * {units, type} of a record, or null when the file has no such pathname.
	 */
	public String[] getUnitsAndType( String pathname )
	{
		List<String> record = _records.get(pathname);
		if (record == null)
		{
			return null;
		}
		return new String[] { field(record, 0, "Units="), field(record, 1, "Type=") };
	}

	/**
	 * time -> value of a record; empty when the file has no such pathname.
	 */
	public TreeMap<Long, Double> readValues( String pathname )
	{
		TreeMap<Long, Double> values = new TreeMap<Long, Double>();
		List<String> record = _records.get(pathname);
		for (int ii = 2; record != null && ii < record.size(); ii++)
		{
			String line = record.get(ii);
			int idx = line.lastIndexOf(' ');
			values.put(RMAIO.parseDate(line.substring(0, idx)),
				Double.parseDouble(line.substring(idx + 1)));
		}
		return values;
	}

	/**
	 * Writes a record, replacing one with the same pathname in its place, and rewrites the file.
	 */
	public void write( String pathname, String units, String type, TreeMap<Long, Double> values )
		throws IOException
	{
		List<String> record = new ArrayList<String>();
		record.add("Units=" + units);
		record.add("Type=" + type);
		for (Map.Entry<Long, Double> value : values.entrySet())
		{
			record.add(RMAIO.formatDate(value.getKey()).toUpperCase() + " " + value.getValue());
		}
		_records.put(pathname, record);
		List<String> lines = new ArrayList<String>();
		for (Map.Entry<String, List<String>> entry : _records.entrySet())
		{
			lines.add(entry.getKey());
			lines.addAll(entry.getValue());
			lines.add("");
		}
		Files.write(_file.toPath(), lines);
	}

	public void done( )
	{
	}

	private static String field( List<String> record, int index, String key )
	{
		String line = index < record.size() ? record.get(index) : "";
		return line.startsWith(key) ? line.substring(key.length()).trim() : "";
	}
}
