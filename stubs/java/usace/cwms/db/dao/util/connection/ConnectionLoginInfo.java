// Stand-in for usace.cwms.db.dao.util.connection.ConnectionLoginInfo: connection info with the
// password.
package usace.cwms.db.dao.util.connection;

public interface ConnectionLoginInfo extends ConnectionInfo
{
	public String getPassword( );
}
