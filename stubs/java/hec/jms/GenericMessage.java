// Stand-in for hec.jms.GenericMessage: the base of the classes that JMS map messages are built into; keeps each class's registered type, subtype and required map keys.
package hec.jms;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.jms.MapMessage;

public class GenericMessage
{
	private static final Map<Class<?>, String> _types = new HashMap<Class<?>, String>();
	private static final Map<Class<?>, String> _subTypes = new HashMap<Class<?>, String>();
	private static final Map<Class<?>, Set<String>> _requiredMapKeys = new HashMap<Class<?>, Set<String>>();

	private final MapMessage _message;

	public GenericMessage( MapMessage message )
	{
		_message = message;
	}

	public MapMessage getMapMessage( )
	{
		return _message;
	}

	/**
	 * Called from a message class's static initializer: the "type" and "subtype" items (null:
	 * any) and the map keys that its messages carry.
	 */
	protected static synchronized void register( Class<? extends GenericMessage> messageClass,
		String type, String subType, String... requiredMapKeys )
	{
		_types.put(messageClass, type);
		_subTypes.put(messageClass, subType);
		_requiredMapKeys.put(messageClass, new HashSet<String>(Arrays.asList(requiredMapKeys)));
	}

	public static synchronized String getClassType( Class<?> messageClass )
	{
		return _types.get(messageClass);
	}

	public static synchronized String getClassSubType( Class<?> messageClass )
	{
		return _subTypes.get(messageClass);
	}

	public static synchronized Set<String> getRequiredMapKeys( Class<?> messageClass )
	{
		return _requiredMapKeys.get(messageClass);
	}
}
