// Stand-in for wcds.lang.DssAction: an extract (database to DSS file) or a post (DSS file to
// database) of the time series that its DataSetTxTemplate names.
package wcds.lang;

import java.io.Serializable;

public class DssAction extends Action
{
	public static final int EXTRACT = 1;
	public static final int POST = 2;

	/**
	 * @param option the store rule of a post
	 */
	public DssAction( int extractOrPost, int option, Serializable template )
	{
		super(extractOrPost, option, template);
	}
}
