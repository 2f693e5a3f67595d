// Stand-in for wcds.lang.UpdateAction: a rename of one key (the from data) to another (the to data).
package wcds.lang;

import java.io.Serializable;

public class UpdateAction extends Action
{
	private final Serializable _fromData;

	public UpdateAction( Serializable fromData, Serializable toData )
	{
		super(2000, 0, toData);
		_fromData = fromData;
	}

	public Serializable getFromData( )
	{
		return _fromData;
	}

	public Serializable getToData( )
	{
		return getData();
	}
}
