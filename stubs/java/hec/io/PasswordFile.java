// Stand-in for hec.io.PasswordFile: a plain text file of database logins, one
// "INSTANCE USER/PASSWORD" line for each instance ('#' starts a comment line).
package hec.io;

import hec.lang.PasswordFileEntry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import rma.util.RMAIO;

public class PasswordFile
{
	private final Path _path;
	private final boolean _writable;
	private final List<String> _lines;

	/**
	 * Reads the file; "$CWMS_HOME" in the path stands for RMAIO.getCwmsHome(). Only a writable one
	 * is rewritten by replace.
	 */
	public PasswordFile( String path, boolean writable ) throws IOException
	{
		_path = Paths.get(path.replace("$CWMS_HOME", RMAIO.getCwmsHome()));
		_writable = writable;
		_lines = new ArrayList<String>(Files.readAllLines(_path));
	}

	/**
	 * The instance's entry, or null when the file has none.
	 */
	public PasswordFileEntry getEntry( String instance )
	{
		int i = find(instance);
		if (i < 0)
		{
			return null;
		}
		String[] entry = parse(_lines.get(i));
		return new PasswordFileEntry(instance, entry[1], entry[2]);
	}

	/**
	 * Sets the instance's entry (adding it when missing) and rewrites the file; false when the
	 * file is not writable or cannot be written.
	 */
	public boolean replace( String instance, String userName, String password )
	{
		if (!_writable)
		{
			return false;
		}
		String line = instance + " " + userName + "/" + password;
		int i = find(instance);
		if (i >= 0)
		{
			_lines.set(i, line);
		}
		else
		{
			_lines.add(line);
		}
		try
		{
			Files.write(_path, _lines);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * The file was read whole and replace writes it whole, so nothing is held open.
	 */
	public void close( )
	{
	}

	private int find( String instance )
	{
		for (int i = 0; i < _lines.size(); i++)
		{
			String[] entry = parse(_lines.get(i));
			if (entry != null && entry[0].equals(instance))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * {instance, user, password}, or null for a comment or a line without "USER/PASSWORD".
	 */
	private static String[] parse( String line )
	{
		String[] parts = line.trim().split("\\s+", 2);
		int slash = parts.length == 2 ? parts[1].indexOf('/') : -1;
		if (parts[0].startsWith("#") || slash < 0)
		{
			return null;
		}
		return new String[] { parts[0], parts[1].substring(0, slash), parts[1].substring(slash + 1) };
	}
}
