// Stand-in for hec.jms.GenericMessage: the base of the classes that JMS map messages are built into.
package hec.jms;

import java.util.Set;

import javax.jms.MapMessage;

public class GenericMessage
{
	public GenericMessage( MapMessage message )
	{
		throw new UnsupportedOperationException("Not yet written: this stand-in gets its behaviour with the issue that names it.");
	}

	public static String getClassType( Class<?> messageClass )
	{
		return null;
	}

	public static String getClassSubType( Class<?> messageClass )
	{
		return null;
	}

	public static Set<String> getRequiredMapKeys( Class<?> messageClass )
	{
		return null;
	}
}
