// Stand-in for hec.io.TopologyFile: the coop topology, read from
// $CWMS_HOME/config/properties/topology.conf, one host a line: "ip port startupState coopType".
package hec.io;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import rma.util.RMAIO;

public class TopologyFile
{
	/**
	 * The entry for a host's address, or null when the file has none (or can't be read).
	 */
	public TopologyFileEntry getEntryForIP( String ipAddress )
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(RMAIO.getPropertyFilePath("topology.conf"))))
		{
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				String[] fields = line.trim().split("\\s+");
				if (fields.length == 4 && fields[0].equals(ipAddress))
				{
					return new TopologyFileEntry(fields[0], RMAIO.parseInt(fields[1]), fields[2], fields[3]);
				}
			}
		}
		catch (IOException e)
		{
		}
		return null;
	}
}
