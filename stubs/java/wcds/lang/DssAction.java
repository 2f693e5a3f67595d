// Stand-in for wcds.lang.DssAction: an extract (database to DSS file) or post (DSS file to
// database) of one time series.
package wcds.lang;

import java.io.Serializable;

public class DssAction extends Action
{
	public DssAction( int action, int option, Serializable data )
	{
		super(action, option, data);
	}
}
