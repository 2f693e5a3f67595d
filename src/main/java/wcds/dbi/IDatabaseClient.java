/*
 * Declares what a database client offers: logon state and login info, user name and database URL,
 * a shared connection and pooled connections, and flags for showing a security login prompt.
 * closePooledConnection takes a pooled connection together with an Oracle transaction control
 * value and a savepoint.
 */
package wcds.dbi;

import hec.db.DbConnectionException;
import hec.db.DbException;

import java.sql.Connection;
import java.sql.Savepoint;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;
import usace.cwms.db.dao.util.connection.CwmsDbConnectionPool;

public interface IDatabaseClient
{
	public void close( );

	public String getUserName( );

	public Connection getSharedConnection( ) throws DbConnectionException;

	public Connection getPooledConnection( ) throws DbConnectionException;

	public boolean isLoggedOn( ) throws DbException;

	public void setConnectionLoginInfo( ConnectionLoginInfo cli );

	public ConnectionLoginInfo getConnectionLoginInfo( ) throws DbConnectionException;

	public String getDatabaseUrl( );


	public void closePooledConnection( Connection c, CwmsDbConnectionPool.OracleTransactionControl control,
			Savepoint savepoint ) throws DbConnectionException;

	public boolean getAlwaysShowSecurityLogin( );

	public void setAlwaysShowSecurityLogin( boolean always );

	public boolean getShowSecurityLogin( );

	public void setShowSecurityLogin( boolean show );

}
