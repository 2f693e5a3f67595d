/*
 * Holds a message class's type, subtype and required map keys, each set once in the constructor.
 * The key set is kept as the caller's reference, not a copy.
 */
package wcds.dbi;

import java.util.Set;

public class MessageClassProperties
{

	private final String _classType;
	private final String _classSubType;
	private final Set<String> _requiredMapKeys;

	public MessageClassProperties(  String classType, String classSubType,
		Set<String> requiredMapKeys )
	{
		_classType = classType;
		_classSubType = classSubType;
		_requiredMapKeys = requiredMapKeys;
	}

	public String getClassSubType( )
	{
		return _classSubType;
	}

	public String getClassType( )
	{
		return _classType;
	}

	public Set<String> getRequiredMapKeys( )
	{
		return _requiredMapKeys;
	}

}
