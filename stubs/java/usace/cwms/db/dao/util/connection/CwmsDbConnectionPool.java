// Stand-in for usace.cwms.db.dao.util.connection.CwmsDbConnectionPool: opens JDBC connections
// (here to the H2 database that stands in for the time-series database).
package usace.cwms.db.dao.util.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class CwmsDbConnectionPool
{
	/** How a returned connection's open transaction is ended. */
	public enum OracleTransactionControl
	{
		COMMIT, ROLLBACK
	}

	private static final CwmsDbConnectionPool INSTANCE = new CwmsDbConnectionPool();

	public static CwmsDbConnectionPool getInstance( )
	{
		return INSTANCE;
	}

	/**
	 * Opens a connection with the info's URL, user and password.
	 */
	public Connection getConnection( ConnectionLoginInfo info ) throws SQLException
	{
		return DriverManager.getConnection(info.getUrl(), info.getUserName(), info.getPassword());
	}

	public static void close( Connection connection ) throws SQLException
	{
		connection.close();
	}
}
