// Stand-in for usace.cwms.db.dao.util.connection.ConnectionInfo: where and as whom a connection
// logs on, without the password.
package usace.cwms.db.dao.util.connection;

public interface ConnectionInfo extends java.io.Serializable
{
	public String getUrl( );

	public String getUserName( );

	public String getOfficeId( );
}
