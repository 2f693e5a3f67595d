// Stand-in for hec.lang.PasswordFileEntry: one entry of a password file.
package hec.lang;

public class PasswordFileEntry
{
	private final String _instance;
	private final String _userName;
	private final String _password;

	public PasswordFileEntry( String instance, String userName, String password )
	{
		_instance = instance;
		_userName = userName;
		_password = password;
	}

	public String getUserName( )
	{
		return _userName;
	}

	public String getPassword( )
	{
		return _password;
	}
}
