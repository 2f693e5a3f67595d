/*
 * Starts a non-persistent broker inside this JVM, subscribes a MessageReceiver for TsStored to the
 * queue dbi.events, and sends one map message there from a plain JMS session. It then waits up to
 * ten seconds for the listener, prints what getMessages holds and unsubscribes.
 */
package wcds.dbi;

import hec.db.JmsDao;
import hec.jms.GenericMessage;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Receives one map message from a queue of an in-JVM broker as a TsStored object.
 */
public class MessageReceiverExample
{
	/** Map messages with type "ts", subtype "stored" and a "tsid" item. */
	public static class TsStored extends GenericMessage
	{
		static
		{
			register(TsStored.class, "ts", "stored", "tsid");
		}

		public TsStored( MapMessage message )
		{
			super(message);
		}

		public String getTsId( ) throws JMSException
		{
			return getMapMessage().getString("tsid");
		}
	}

	public static void main( String[] args ) throws Exception
	{
		Connection connection = new ActiveMQConnectionFactory(
			"vm://example?broker.persistent=false&broker.useJmx=false").createConnection();
		// JMS delivers nothing to this connection's consumers until it is started.
		connection.start();
		try
		{
			MessageReceiver<TsStored> receiver = MessageReceiver.create(new JmsDao(connection), TsStored.class);
			CountDownLatch received = new CountDownLatch(1);
			receiver.addGenericMessageListener(message ->
			{
				System.out.println("listener: " + message.getTsId());
				received.countDown();
			});
			receiver.subscribeToQueue("dbi.events");

			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MapMessage message = session.createMapMessage();
			message.setString("type", "ts");
			message.setString("subtype", "stored");
			message.setString("tsid", "Dam.Flow.Inst.1Hour.0.raw");
			session.createProducer(session.createQueue("dbi.events")).send(message);

			// await returns false after ten seconds without a message; the result is not checked,
			// so the loop runs either way.
			received.await(10, TimeUnit.SECONDS);
			for (TsStored stored : receiver.getMessages())
			{
				System.out.println("getMessages: " + stored.getTsId());
			}
			receiver.unsubscribeFromQueue("dbi.events");
		}
		finally
		{
			// Closing the connection also closes the session and producer made from it.
			connection.close();
		}
	}
}
