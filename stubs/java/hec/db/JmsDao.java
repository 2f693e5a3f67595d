// Stand-in for hec.db.JmsDao: subscribes listeners to the named queues of a JMS connection that its caller gives it.
package hec.db;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Session;

public class JmsDao
{
	private final Connection _connection;
	private final Map<MessageListener, Session> _sessions = new HashMap<MessageListener, Session>();

	public JmsDao( Connection connection )
	{
		_connection = connection;
	}

	/**
	 * Opens a session with a consumer on the queue that hands each message to the listener.
	 */
	public synchronized void addMessageListener( String queueName, MessageListener listener ) throws DbIoException
	{
		try
		{
			Session session = _connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			session.createConsumer(session.createQueue(queueName)).setMessageListener(listener);
			_sessions.put(listener, session);
		}
		catch (JMSException e)
		{
			throw new DbIoException(e);
		}
	}

	/**
	 * Closes the session, and with it the consumer, that addMessageListener opened for the listener.
	 */
	public synchronized void removeMessageListener( String queueName, MessageListener listener ) throws DbIoException
	{
		Session session = _sessions.remove(listener);
		if (session == null)
		{
			return;
		}
		try
		{
			session.close();
		}
		catch (JMSException e)
		{
			throw new DbIoException(e);
		}
	}
}
