/*
 * Extends the data access factory with a shared connection and the database client.
 */
package wcds.dbi;

import hec.db.DataAccessFactory;
import hec.db.DbConnectionException;

import java.sql.Connection;

public interface OracleDataAccessFactory extends DataAccessFactory
{
	public Connection getSharedConnection( ) throws DbConnectionException;

	public IDatabaseClient getDatabaseClient( );

}
