/*
 * Tests MessageReceiver against an in-memory, non-persistent ActiveMQ broker that is opened once
 * for the class and shared by every test. A JmsDao wraps that connection to back each receiver,
 * and the test session sends to queues. Helpers build map messages from string pairs and stamp the
 * type "ts" and subtype "stored". Most tests feed these straight to onMapMessage, so no broker
 * round trip is needed; two tests go through a real queue. Received TsStored objects are checked
 * both through listeners and through getMessages, which the tests show empties the receiver's
 * store.
 */
package wcds.dbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import hec.db.JmsDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQMapMessage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import wcds.dbi.MessageReceiverExample.TsStored;

public class MessageReceiverTest
{
	private static Connection connection;
	private static Session session;

	@BeforeClass
	public static void startBroker( ) throws JMSException
	{
		// The vm transport starts an embedded broker inside this JVM on first connect; persistence
		// and JMX are off, so nothing goes to disk and no management beans are registered.
		connection = new ActiveMQConnectionFactory("vm://test?broker.persistent=false&broker.useJmx=false")
			.createConnection();
		// Without start, consumers on this connection, including those the receivers create, would
		// get no deliveries.
		connection.start();
		// A non-transacted, auto-acknowledge session, so sends take effect at once without a
		// commit.
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
	}

	@AfterClass
	public static void stopBroker( ) throws JMSException
	{
		connection.close();
	}

	/**
	 * Takes alternating key and value pairs, so ("type", "ts", "tsid", "A") sets two entries; an
	 * odd count makes items[i + 1] run past the end and throw ArrayIndexOutOfBoundsException.
	 */
	private static MapMessage message( String... items ) throws JMSException
	{
		MapMessage message = new ActiveMQMapMessage();
		for (int i = 0; i < items.length; i += 2)
		{
			message.setString(items[i], items[i + 1]);
		}
		return message;
	}

	/**
	 * The three fixed keys are set after the extras, so a "type", "subtype" or "tsid" passed in
	 * more is overwritten.
	 */
	private static MapMessage stored( String tsid, String... more ) throws JMSException
	{
		MapMessage message = message(more);
		message.setString("type", "ts");
		message.setString("subtype", "stored");
		message.setString("tsid", tsid);
		return message;
	}

	/**
	 * getMessages drains the receiver, as the ordering test shows, so a second call returns an
	 * empty list unless new messages arrived.
	 */
	private static List<String> tsIds( MessageReceiver<TsStored> receiver ) throws JMSException
	{
		List<String> ids = new ArrayList<String>();
		for (TsStored message : receiver.getMessages())
		{
			ids.add(message.getTsId());
		}
		return ids;
	}

	private static MessageReceiver<TsStored> receiver( )
	{
		// A fresh receiver per test keeps stored messages and listeners from carrying over between
		// tests, while all of them share the class connection.
		return MessageReceiver.create(new JmsDao(connection), TsStored.class);
	}

	@Test
	public void receivesAMapMessageFromAQueueAsAnObjectOfItsClass( ) throws Exception
	{
		MessageReceiver<TsStored> receiver = receiver();
		List<String> heard = new ArrayList<String>();
		// The listener runs on the JMS delivery thread, so the latch lets the test thread wait up
		// to ten seconds for it.
		CountDownLatch received = new CountDownLatch(1);
		receiver.addGenericMessageListener(message ->
		{
			heard.add(message.getTsId());
			received.countDown();
		});
		receiver.subscribeToQueue("job");
		session.createProducer(session.createQueue("job")).send(stored("A.Flow"));
		assertTrue(received.await(10, TimeUnit.SECONDS));
		assertEquals(List.of("A.Flow"), heard);
		// A message the listener has already seen is still held for getMessages.
		assertEquals(List.of("A.Flow"), tsIds(receiver));
	}

	@Test
	public void buildsOnlyWhenTypeSubtypeAndRequiredKeysMatch( ) throws Exception
	{
		MessageReceiver<TsStored> receiver = receiver();
		// Each of these four breaks one rule: wrong type, wrong subtype, no tsid key, no type key;
		// only the fifth, built by stored, is kept.
		receiver.onMapMessage(message("type", "loc", "subtype", "stored", "tsid", "wrong type"));
		receiver.onMapMessage(message("type", "ts", "subtype", "deleted", "tsid", "wrong subtype"));
		receiver.onMapMessage(message("type", "ts", "subtype", "stored"));
		receiver.onMapMessage(message("subtype", "stored", "tsid", "no type"));
		receiver.onMapMessage(stored("match"));
		assertEquals(List.of("match"), tsIds(receiver));
	}

	@Test
	public void requiredMapValuesFilterAsDocumented( ) throws Exception
	{
		MessageReceiver<TsStored> receiver = receiver();
		Map<String, Object> site = new HashMap<String, Object>();
		site.put("site", "A");
		// The test changes site further down without calling this again and expects the changes to
		// apply, so the receiver reads this same map at each message.
		receiver.setRequiredMapValues(site);
		receiver.onMapMessage(stored("site A", "site", "A"));
		receiver.onMapMessage(stored("site B", "site", "B"));
		// A message without a required key is dropped just like one with the wrong value.
		receiver.onMapMessage(stored("no site"));
		assertEquals(List.of("site A"), tsIds(receiver));

		// every value must match, and a null value only asks for the key
		site.put("basin", "X");
		receiver.onMapMessage(stored("basin Y", "site", "A", "basin", "Y"));
		receiver.onMapMessage(stored("basin X", "site", "A", "basin", "X"));
		// With a null value only the presence of "site" is checked, so a message with site C
		// passes.
		site.put("site", null);
		site.remove("basin");
		receiver.onMapMessage(stored("key only", "site", "C"));
		assertEquals(List.of("basin X", "key only"), tsIds(receiver));
	}

	@Test
	public void listenersHearEachMessageAndGetMessagesDequeuesInArrivalOrder( ) throws Exception
	{
		MessageReceiver<TsStored> receiver = receiver();
		List<String> heard = new ArrayList<String>();
		// heard is asserted right after the calls with no wait, so listeners run within
		// onMapMessage on the caller's thread.
		receiver.addGenericMessageListener(message -> heard.add(message.getTsId()));
		receiver.onMapMessage(stored("1"));
		receiver.onMapMessage(stored("2"));
		receiver.onMapMessage(stored("3"));
		assertEquals(List.of("1", "2", "3"), heard);
		assertEquals(List.of("1", "2", "3"), tsIds(receiver));
		// The first drain emptied the store, so nothing is left.
		assertEquals(List.of(), tsIds(receiver));
	}

	@Test
	public void subscribingTwiceAddsOneConsumerAndUnsubscribingRemovesIt( ) throws Exception
	{
		MessageReceiver<TsStored> receiver = receiver();
		// A second subscription to the same queue is expected to add no consumer, so the single
		// unsubscribe below must leave none.
		receiver.subscribeToQueue("twice");
		receiver.subscribeToQueue("twice");
		receiver.unsubscribeFromQueue("twice");
		session.createProducer(session.createQueue("twice")).send(stored("left"));
		// no consumer of the receiver is left to take it, so the message waits for this one
		assertNotNull(session.createConsumer(session.createQueue("twice")).receive(10000));
		assertEquals(List.of(), tsIds(receiver));
	}
}
