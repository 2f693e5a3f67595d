// Stand-in for usace.cwms.db.dao.util.connection.ConnectionLoginInfoImpl: the plain holder of a
// database login.
package usace.cwms.db.dao.util.connection;

public class ConnectionLoginInfoImpl implements ConnectionLoginInfo
{
	private final String _url;
	private final String _userName;
	private final String _password;
	private final String _officeId;

	public ConnectionLoginInfoImpl( String url, String userName, String password, String officeId )
	{
		_url = url;
		_userName = userName;
		_password = password;
		_officeId = officeId;
	}

	@Override
	public String getUrl( )
	{
		return _url;
	}

	@Override
	public String getUserName( )
	{
		return _userName;
	}

	@Override
	public String getPassword( )
	{
		return _password;
	}

	@Override
	public String getOfficeId( )
	{
		return _officeId;
	}
}
