// Stand-in for hec.db.DbConnectionException: a database connection that can't be had.
package hec.db;

public class DbConnectionException extends DbException
{
	public DbConnectionException( Throwable cause )
	{
		super(cause);
	}
}
