// Stand-in for usace.cwms.db.dao.ifc.sec.CwmsDbSec: security calls on the database.
package usace.cwms.db.dao.ifc.sec;

import java.sql.Connection;
import java.sql.SQLException;

public interface CwmsDbSec
{
	/**
	 * Sets the database password of the DBI ("pd") user.
	 */
	public void setPdUserPass( Connection c, String userName, String password ) throws SQLException;
}
