// Stand-in for hec.db.DbIoException: a failed database or messaging read or write.
package hec.db;

public class DbIoException extends DbException
{
	public DbIoException( Throwable cause )
	{
		super(cause);
	}
}
