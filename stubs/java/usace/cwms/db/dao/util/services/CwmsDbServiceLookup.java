// Stand-in for usace.cwms.db.dao.util.services.CwmsDbServiceLookup: gives the implementation of a
// database-access interface for a connection.
package usace.cwms.db.dao.util.services;

import java.sql.Connection;

public class CwmsDbServiceLookup
{
	public static <T> T buildCwmsDb( Class<T> type, Connection connection )
	{
		throw new UnsupportedOperationException("Not yet written: this stand-in gets its behaviour with the issue that names it.");
	}
}
