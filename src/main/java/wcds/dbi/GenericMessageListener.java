package wcds.dbi;

import javax.jms.JMSException;

/**
 * Type of GenericMessage to listen for
 */
public interface GenericMessageListener <GenericMessage>
{

	/**
	 * This method is called when the MessageReceiver this listener was added
	 * to receives a message of one of its message classes.
	 * 
	 * @param message the received message, encapsulated by its message class
	 */
	public void onMessage( GenericMessage message ) throws JMSException;
}
