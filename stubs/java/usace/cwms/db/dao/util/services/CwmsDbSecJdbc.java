// Stand-in for the usace.cwms.db.dao.ifc.sec.CwmsDbSec implementation: changes a database user's
// password.
package usace.cwms.db.dao.util.services;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import usace.cwms.db.dao.ifc.sec.CwmsDbSec;

class CwmsDbSecJdbc implements CwmsDbSec
{
	/**
	 * A user name cannot be a parameter, so it goes in as a quoted identifier; the password is one.
	 */
	@Override
	public void setPdUserPass( Connection c, String userName, String password ) throws SQLException
	{
		try (PreparedStatement ps = c.prepareStatement("ALTER USER \"" + userName.replace("\"", "\"\"")
			+ "\" SET PASSWORD ?"))
		{
			ps.setString(1, password);
			ps.executeUpdate();
		}
	}
}
