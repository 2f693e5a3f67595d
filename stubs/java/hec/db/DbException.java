// Stand-in for hec.db.DbException: the base of the database-layer exceptions.
package hec.db;

public class DbException extends Exception
{
	public DbException( String message )
	{
		super(message);
	}

	public DbException( Throwable cause )
	{
		super(cause.getMessage(), cause);
	}
}
