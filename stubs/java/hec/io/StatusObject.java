// Stand-in for hec.io.StatusObject: a server's status report, sent to clients.
package hec.io;

public class StatusObject implements java.io.Serializable
{
	private final String _text;

	public StatusObject( String text )
	{
		_text = text;
	}

	public String getText( )
	{
		return _text;
	}
}
