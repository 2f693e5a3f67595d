// Stand-in for hec.db.JmsDao: subscribes listeners to the queues of a JMS connection.
package hec.db;

import javax.jms.MessageListener;

public class JmsDao
{
	public void addMessageListener( String queueName, MessageListener listener ) throws DbIoException
	{
		throw new UnsupportedOperationException("Not yet written: this stand-in gets its behaviour with the issue that names it.");
	}

	public void removeMessageListener( String queueName, MessageListener listener ) throws DbIoException
	{
		throw new UnsupportedOperationException("Not yet written: this stand-in gets its behaviour with the issue that names it.");
	}
}
