// Stand-in for hec.io.PasswordFile: a file of database login entries, one for each instance.
package hec.io;

import hec.lang.PasswordFileEntry;

import java.io.IOException;

public class PasswordFile
{
	public PasswordFile( String path, boolean flag ) throws IOException
	{
		throw new UnsupportedOperationException("Not yet written: this stand-in gets its behaviour with the issue that names it.");
	}

	public PasswordFileEntry getEntry( String instance )
	{
		return null;
	}

	public boolean replace( String instance, String userName, String password )
	{
		return false;
	}

	public void close( )
	{
	}
}
