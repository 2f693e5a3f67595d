// Stand-in for hec.heclib.dss.HecDataManager: access to one DSS file.
package hec.heclib.dss;

import java.util.Vector;

public class HecDataManager
{
	public void setDSSFileName( String fileName )
	{
		throw new UnsupportedOperationException("Not yet written: this stand-in gets its behaviour with the issue that names it.");
	}

	public void searchDSSPaths( String filter, Vector pathnames )
	{
		throw new UnsupportedOperationException("Not yet written: this stand-in gets its behaviour with the issue that names it.");
	}

	public void done( )
	{
	}
}
