package wcds.dbi;

import hec.db.DbIoException;
import hec.db.JmsDao;
import hec.jms.GenericMessage;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageListener;

/**
 * This class will perform the necessary setup to receive JMS messages of the
 * class types passed to the {@link #create(JmsDao, Class)} and
 * {@link #create(JmsDao, List)} methods.
 * <p>
 * Use an implementation of the {@link GenericMessageListener} interface to
 * receive messages in an onMessage() method. The MessageReceiver also can be
 * used to dequeue all the messages like a queue. The MessageReceiver will only
 * get the messages of its class types from the destinations it is subscribed
 * to.
 * <p>
 * To subscribe this MessageReceiver to a particular destination, use the
 * {@link #subscribeToQueue(String)} method.
 * <p>
 * The easiest way to get messages is with the {@link #getMessages()} method. It
 * returns a list of messages in the order that the MessageReceiver received
 * them and clears the MessageReceiver's own list.
 * <p>
 * Messages can additionally be filtered by map values with
 * {@link #setRequiredMapValues(Map)}.
 * 
 */
public class MessageReceiver <M>
{
	private static Logger logger = Logger.getLogger(MessageReceiver.class.getName());
	private List<M> messageList;
	private JmsDao jmsDao;
	private Set<GenericMessageListener<M>> listenerSet = new HashSet<GenericMessageListener<M>>();
	/**
	 * Matching tries these classes in map order. When several classes match one message, which
	 * class is built is not fixed.
	 */
	private Map<Class<M>, MessageClassProperties> _messageClasses = new ConcurrentHashMap<Class<M>, MessageClassProperties>();
	private Map<String, MessageListener> queueMap = new HashMap<String, MessageListener>();
	/**
	 * The constructor replaces this map with its argument, which may be null. Null or empty means
	 * no value filter.
	 */
	private Map<String, Object> requiredMapValues = new HashMap<String, Object>();


	/**
	 * Creates the MessageReciever to receive one particular class type of
	 * message
	 * 
	 * @param <M> Can be any object that extends GenericMessage
	 * @param jmsDao jmsDao used to setup listeners
	 * @param clazz the class that the MessageReceiver is set to listen for
	 */
	public static <M extends GenericMessage> MessageReceiver<M> create( JmsDao jmsDao,
		Class<M> clazz )
	{
		List<Class<M>> messageClasses = new ArrayList<Class<M>>();
		messageClasses.add(clazz);
		return create(jmsDao, messageClasses, null);
	}

	/**
	 * Creates the MessageReceiver to receive multiple class types of messages
	 * 
	 * @param <M> Can be any object that extends GenericMessage
	 * @param jmsDao jmsDao used to setup listeners
	 * @param messageClasses the list of classes that the MessageReceiver is set
	 * to listen for
	 */
	public static <M extends GenericMessage> MessageReceiver<M> create( JmsDao jmsDao,
		List<Class<M>> messageClasses )
	{
		return create(jmsDao, messageClasses, null);
	}

	/**
	 * Creates the MessageReceiver to receive one particular class type of
	 * message with a set of requiredMapValues.
	 * 
	 * @param <M> Can be any object that extends GenericMessage
	 * @param jmsDao jmsDao used to setup listeners
	 * @param clazz the class that the MessageReceiver is set to listen for
	 * @param requiredMapValues the requiredMapValues that the MessageReceiver
	 * is set to listen for
	 */
	public static <M extends GenericMessage> MessageReceiver<M> create( JmsDao jmsDao,
		Class<M> clazz, Map<String, Object> requiredMapValues )
	{

		List<Class<M>> messageClasses = new ArrayList<Class<M>>();
		messageClasses.add(clazz);
		return create(jmsDao, messageClasses, requiredMapValues);
	}

	/**
	 * Creates the MessageReceiver to receive multiple class types of messages
	 * with a set of requiredMapValues.
	 * 
	 * @param <M> Can be any object that extends GenericMessage
	 * @param jmsDao jmsDao used to setup listeners
	 * @param messageClasses the classes that the MessageReceiver is set to
	 * listen for
	 * @param requiredMapValues the requiredMapValues that the MessageReceiver
	 * is set to listen for
	 */
	public static <M extends GenericMessage> MessageReceiver<M> create( JmsDao jmsDao,
		List<Class<M>> messageClasses, Map<String, Object> requiredMapValues )
	{
		// Class.forName runs each class's static initialization before its type information is
		// read; a class that cannot be found is ignored.
		for (Class<M> clazz : messageClasses)
		{
			try
			{
				Class.forName(clazz.getName());
			}
			catch (ClassNotFoundException e)
			{
			}
		}
		return new MessageReceiver<M>(jmsDao, messageClasses, requiredMapValues);
	}

	/**
	 * Create a MessageReceiver. This method will set up the class type
	 * information from GenericMessage.
	 * 
	 * @param jmsDao jmsDao used to setup listeners
	 * @param messageClasses the list of classes that the MessageReceiver is set
	 * to listen for
	 * @param requiredMapValues the requiredMapValues that the MessageReceiver
	 * is set to listen for
	 */
	private MessageReceiver(JmsDao jmsDao, List<Class<M>> messageClasses, Map<String, Object> requiredMapValues)
	{
		this.jmsDao = jmsDao;
		// May be null; verifyRequiredValues treats null as no filter.
		this.requiredMapValues = requiredMapValues;
		messageList = new ArrayList<M>();
		parseClasses(messageClasses);
	}
	
	public void setRequiredMapValues(Map<String, Object> requiredMapValues)
	{
		this.requiredMapValues = requiredMapValues;
	}
	
	public Map<String, Object> getRequiredMapValues()
	{
		return requiredMapValues;
	}

	/**
	 * Stores the class properties of each message class.
	 */
	private void parseClasses( List<Class<M>> messageClasses )
	{
		for (Class<M> messageClass : messageClasses)
		{
			_messageClasses.put(messageClass, createMessageClassProperties(messageClass));

		}
	}

	/**
	 * Gets the information from GenericMessage for a class that extends
	 * GenericMessage
	 */
	private MessageClassProperties createMessageClassProperties( Class<M> messageClass )
	{

		messageClass.getDeclaredMethods();

		// Type, subtype and keys are read once per class here, not per message.
		String classType = GenericMessage.getClassType(messageClass);
		String classSubType = GenericMessage.getClassSubType(messageClass);
		Set<String> requiredMapKeys = GenericMessage.getRequiredMapKeys(messageClass);
		return new MessageClassProperties(classType, classSubType, requiredMapKeys);
	}

	/**
	 * This method adds the listener to the set of listeners.
	 * 
	 * @param listener the listener that implements the GenericMessageListener
	 * interface
	 */
	public void addGenericMessageListener( GenericMessageListener<M> listener )
	{
		// notify wakes at most one thread waiting on this set.
		synchronized (listenerSet)
		{
			listenerSet.add(listener);
			listenerSet.notify();
		}
	}

	/**
	 * This method removes the listener from the set of listeners.
	 * 
	 * @param listener the listener that implements the GenericMessageListener
	 * interface
	 */
	public void removeGenericMessageListener( GenericMessageListener<M> listener )
	{
		synchronized (listenerSet)
		{
			listenerSet.remove(listener);
			listenerSet.notify();
		}
	}

	/**
	 * Subscribe to a queue. All messages of the message classes' types and
	 * subtypes will be filtered and received.
	 * 
	 * @param queueName name of the JMS queue to subscribe to
	 */
	public void subscribeToQueue( String queueName) throws DbIoException
	{
		// Subscribing again to the same queue name does nothing; each queue has at most one
		// listener.
		if (queueMap.containsKey(queueName))
		{
			return;
		}

		MessageListener messageListener = new MessageListener()
		{

			/**
			 * The onMessage( ) method is called when the queue recieves a
			 * message.
			 */
			@Override
			public void onMessage( Message message )
			{
				// Non-map messages throw from the JMS callback rather than being dropped.
				if (message instanceof MapMessage)
				{
					onMapMessage((MapMessage) message);
				}
				else
				{
					throw new UnsupportedOperationException("Only MapMessages are supported");
				}
			}
		};
		// The queue is recorded only after the DAO accepts the listener, so a failed add leaves no
		// entry and can be retried.
		jmsDao.addMessageListener(queueName, messageListener);
		queueMap.put(queueName, messageListener);
	}

	/**
	 * Unsubscribe from a queue and cancel the listener. All messages will no
	 * longer be filtered and received.
	 * 
	 * @param queueName name of the JMS queue to unsubscribe from
	 */
	public void unsubscribeFromQueue( String queueName ) throws DbIoException
	{

		MessageListener messageListener = queueMap.get(queueName);
		if (messageListener == null)
		{
			return;
		}
		// If removal throws, the entry stays in queueMap.
		jmsDao.removeMessageListener(queueName, messageListener);
		queueMap.remove(queueName);
	}

	/**
	 * Builds the first class whose type, subtype, required keys and required values all match.
	 * Returns null when none does.
	 */
	private M newMessage( MapMessage message ) throws JMSException, ClassNotFoundException,
		SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException,
		IllegalAccessException, InvocationTargetException
	{

		M encapsulatedMessage = null;

		for (Class<M> clazz : _messageClasses.keySet())
		{
			if (verifyClassType(clazz, message) && verifyClassSubType(clazz, message)
				&& verifyRequiredKeys(clazz, message) && verifyRequiredValues(message) ) 
			{
				// Each message class needs a public constructor taking a MapMessage. Without it,
				// NoSuchMethodException is logged and the message is dropped.
				Constructor<M> constructor = clazz.getConstructor(MapMessage.class);

				encapsulatedMessage = constructor.newInstance(message);
				break;
			}
		}
		// null when no message class matches this message
		return encapsulatedMessage;
	}
	
	/**
	 * Entries are checked in map order. A null key is skipped, and a missing key rejects at once.
	 * A null value only requires the key to exist. Every non-null value must equal the message's
	 * item. Example: for {site=A}, site=A passes, while site=B or no site item fails.
	 */
	private boolean verifyRequiredValues( MapMessage message) throws JMSException
	{
		if(requiredMapValues == null || requiredMapValues.isEmpty() )
			return true;
		Set<Map.Entry<String,Object>> entrySet = requiredMapValues.entrySet();
		for(Map.Entry<String,Object> entry : entrySet)
		{
			String key = entry.getKey();
			if(key == null)
				continue;
			if(!message.itemExists(key))
				return false;
			Object value = entry.getValue();
			if(value == null)
				continue;
			Object messageObject = message.getObject(key);
			if(!value.equals(messageObject))
				return false;
		}
		return true;
	}

	/**
	 * Every required key must be present; their values are not checked here.
	 */
	private boolean verifyRequiredKeys( Class<M> classType, MapMessage message )
		throws JMSException
	{
		MessageClassProperties messageClassProperties = _messageClasses.get(classType);
		Set<String> requiredMapKeys = messageClassProperties.getRequiredMapKeys();
		if (requiredMapKeys == null || requiredMapKeys.isEmpty())
		{
			return true;
		}
		for (String key : requiredMapKeys)
		{
			if (!message.itemExists(key))
			{
				return false;
			}
		}
		return true;
	}

	private boolean verifyClassSubType( Class<M> classType, MapMessage message )
		throws JMSException
	{
		MessageClassProperties messageClassProperties = _messageClasses.get(classType);
		String classSubType = messageClassProperties.getClassSubType();
		// A class with no subtype accepts any message, including one without a subtype item.
		if (classSubType == null)
		{
			return true;
		}
		// JMS returns null for a missing item, so a message without "subtype" fails a class that
		// declares one.
		String messageSubType = message.getString("subtype");
		return classSubType.equals(messageSubType);
	}

	private boolean verifyClassType( Class<M> clazz, MapMessage message )
		throws JMSException
	{
		MessageClassProperties classProperties = _messageClasses.get(clazz);
		String classType = classProperties.getClassType();
		if (classType == null)
		{
			return true;
		}
		// A message without a "type" item fails any class that declares a type.
		String messageType = message.getString("type");
		return classType.equals(messageType);
	}

	/**
	 * The listed exceptions are logged at FINEST and the message is dropped; other runtime
	 * exceptions reach the JMS provider.
	 */
	protected void onMapMessage( MapMessage message )
	{
		try
		{
			M encapsulatedMessage = newMessage(message);
			if (encapsulatedMessage == null)
			{
				return;
			}
			// Accepted messages are queued here whether or not listeners exist. They stay queued
			// until getMessages is called.
			synchronized (messageList)
			{
				if (logger.isLoggable(Level.FINER))
				{

					List<String> standardNames = Arrays.asList("millis", "type", "subtype",
						"reported", "start_time", "end_time", "last_processed");
					// These items hold epoch milliseconds; each is also shown as local time.
					List<String> timeNames = Arrays.asList("millis", "start_time", "end_time",
						"last_processed", "reported");
					Calendar cal = Calendar.getInstance();
					SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

					StringBuffer sb = new StringBuffer();
					sb.append("New message being added to list:\n");
					@SuppressWarnings("unchecked")
					Enumeration<String> mapNames = message.getMapNames();
					SortedSet<String> sortedMapNames = new TreeSet<String>();
					while (mapNames.hasMoreElements())
					{
						sortedMapNames.add(mapNames.nextElement());
					}
					// Standard items print first in list order, then the other items sorted by
					// name. The body prints last, one indented line per line of text.
					for (String key : standardNames)
					{
						if (message.itemExists(key))
						{
							sb.append("\t").append(key).append(" = ")
								.append(message.getObject(key).toString());
							if (timeNames.contains(key))
							{
								cal.setTimeInMillis(message.getLong(key));
								sb.append(" (").append(fmt.format(cal.getTime())).append(")");
							}
							sb.append("\n");
						}
					}
					for (String key : sortedMapNames)
					{
						if (!standardNames.contains(key) && !key.equals("body"))
						{
							sb.append("\t").append(key).append(" = ")
								.append(message.getObject(key).toString());
							if (timeNames.contains(key))
							{
								cal.setTimeInMillis(message.getLong(key));
								sb.append(" (").append(fmt.format(cal.getTime())).append(")");
							}
							sb.append("\n");
						}
					}
					if (message.itemExists("body"))
					{
						sb.append("\t").append("body:\n");
						for (String line : message.getString("body").trim().split("\n"))
						{
							sb.append("\t\t").append(line).append("\n");
						}
					}

					String msg = sb.toString();
					logger.log(Level.FINEST, msg);
				}
				messageList.add(encapsulatedMessage);
				messageList.notify();
			}
			// Listeners run on the delivery thread while this lock is held. A listener must not
			// add or remove listeners from onMessage, because the set is being iterated.
			synchronized (listenerSet)
			{
				for (GenericMessageListener<M> listener : listenerSet)
				{
					try
					{
						// A JMSException or one of the listed runtime exceptions from one listener
						// is logged, and the remaining listeners still run.
						listener.onMessage(encapsulatedMessage);
					}
					catch (JMSException e)
					{
						logger.log(Level.FINEST, "Error parsing message.", e);
					}
					catch (SecurityException | IllegalArgumentException | ClassCastException e)
					{
						logger.log(Level.FINEST, "Error encapsulating message.", e);
					}
				}
				listenerSet.notify();
			}
		}
		catch (JMSException e)
		{
			logger.log(Level.FINEST, "Error parsing message.", e);
		}
		catch (SecurityException e)
		{
			logger.log(Level.FINEST, "Error encapsulating message.", e);
		}
		catch (IllegalArgumentException e)
		{
			logger.log(Level.FINEST, "Error encapsulating message.", e);
		}
		catch (ClassNotFoundException e)
		{
			logger.log(Level.FINEST, "Error encapsulating message.", e);
		}
		catch (ClassCastException e)
		{
			logger.log(Level.FINEST, "Error encapsulating message.", e);
		}
		catch (NoSuchMethodException e)
		{
			logger.log(Level.FINEST, "Error encapsulating message.", e);
		}
		catch (InstantiationException e)
		{
			logger.log(Level.FINEST, "Error encapsulating message.", e);
		}
		catch (IllegalAccessException e)
		{
			logger.log(Level.FINEST, "Error encapsulating message.", e);
		}
		catch (InvocationTargetException e)
		{
			logger.log(Level.FINEST, "Error encapsulating message.", e);
		}
		return;
	}

	/**
	 * A class that is already registered keeps its existing properties.
	 */
	public void addMessageClass( Class<M> messageClass )
	{
		if (!_messageClasses.containsKey(messageClass))
		{
			_messageClasses.put(messageClass, createMessageClassProperties(messageClass));
		}
	}

	/**
	 * Returns and clears every queued message in arrival order. The result is never null; it is an
	 * empty list when nothing is queued.
	 */
	public List<M> getMessages( )
	{
		List<M> dequeuedMessageList = null;
		synchronized (messageList)
		{
			if (messageList.size() > 0)
			{
				dequeuedMessageList = new ArrayList<M>(messageList.size());
				dequeuedMessageList.addAll(messageList);
				messageList.clear();
				if (logger.isLoggable(Level.FINEST))
				{
					StringBuffer sb = new StringBuffer();
					sb.append("Dequeue message list: ");
					sb.append(dequeuedMessageList);
					sb.append("\nRemaining message list: ");
					sb.append(messageList);
					String msg = sb.toString();
					logger.log(Level.FINEST, msg);
				}
			}
			else
			{
				dequeuedMessageList = new ArrayList<M>(0);
			}
			messageList.notify();
		}
		return dequeuedMessageList;
	}
}
