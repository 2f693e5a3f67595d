package wcds.dbi.server;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import rma.util.Queue;

import usace.cwms.db.dao.util.connection.CwmsDbConnectionPool;

import wcds.lang.Action;

/** JDBC Cache for CWMS data.  This is an abstract class that all CWMS caches 
 * must use to process CWMS data objects.  
 */
public abstract class JdbcCache extends Thread
{
  public final int DEFAULT_CACHE_MAX_SIZE = 100;
  /**
   * 60 * 60 * 1000 = 3,600,000 ms, which is one hour.
   */
  public final int DEFAULT_CACHE_MAX_AGE = 60 * 60 * 1000;
  public final int DEFAULT_SLEEP_TIME = 100;

  /**
   * Maximum number of cached objects
   */
  protected int _cacheMaxSize = DEFAULT_CACHE_MAX_SIZE;
  /**
   * Maximum age of a cached object in milliseconds
   */
  protected int _cacheMaxAge = DEFAULT_CACHE_MAX_AGE;
  /**
   * Sleep time setting; not used by <code>run()</code>
   */
  protected int _sleepTime = DEFAULT_SLEEP_TIME;
  /**
   * Name of class for creating new Action Objects
   */
  protected String _actionClassName = null;
  /**
   * Pending actions, drained on each pass of the run loop
   */
  protected Queue _queueAction = new Queue();
  /**
   * Storage place for objects kept in memory
   */
  protected Hashtable _cacheHashtable = new Hashtable();

  /**
   * Entry point for child threads
   */
  public void run()
  {
    // This loop never ends. Each pass drains the queue, prunes, yields and sleeps 1 ms. An
    // exception in one pass is printed and the loop goes on.
    String name = getClass().getName();
    boolean go = true;
    int ii = 0;
    System.out.println(name + " Starting");
    while(go)
    {
      try
      {
	if(ii % 100000 == 0) System.out.println(name + " Iteration: " + ii);
	// The counter resets at 1,000,000, so the iteration line repeats every 100,000 passes. The
	// very first pass prints both the iteration line and the date.
	if(ii % 1000000 == 0)
	{
	  System.out.println((new Date()).toString());
	  ii = 0;
	}

	processActionQueue();
	pruneCache();
	try
	{
	  Thread.yield();
	  sleep(1);
	}
	catch(Exception e)
	{
	  System.out.println("Error sleeping Cache  " + e);
	  e.printStackTrace();
	}
	ii++;
      }
      catch(Exception e)
      {
	System.out.println(e);
	e.printStackTrace();
      }
    }
  }

  /**
   * Initialize the cache.
   */
  protected abstract void init();

  /**
   * Obtain a reference to the application catalog.
   * @param catalog Catalog
   */
  public abstract void setCatalog(Object catalog);

  /**
   * Process an action.
   * @param tsAction Action
   */
  public abstract void cacheProcessAction(Action tsAction);

  /**
   * Process an action taken from the action queue.
   */
  protected abstract void jdbcProcessAction(Action tsAction);

  /**
   * Update the cache from an action processed by JDBC.
   * @param tsAction Action
   */
  public abstract void cacheJdbcAction(Action tsAction);

  /**
   * Remove stale entries from the cache.
   */
  protected abstract void pruneCache();

  /**
   * Remove the entry stored under the key's string form.
   */
  protected Object remove(Object key)
  {
    return _cacheHashtable.remove(key.toString());
  }
  /**
   * Store a value; when the cache is full the oldest entry is replaced.
   */
  protected void put(Object key, Object value)
  {
    // An existing key is replaced in place even when the cache is full. Calling get() here also
    // resets that entry's age.
    if(get(key.toString()) != null) _cacheHashtable.put(key.toString(), value);
    else
    {
      if(_cacheHashtable.size() < _cacheMaxSize) _cacheHashtable.put(key.toString(), value);
      else
      {
	// When full, the CacheMember with the earliest age is evicted. Because the comparison is
	// strict, the first one found wins a tie. Entries that are not CacheMembers are never evicted,
	// and if none exist the new value is not stored.
	Object keyToRemove = null;
	Date oldestDate = null;
	Enumeration enumeration = _cacheHashtable.elements();
	while(enumeration.hasMoreElements())
	{
	  Object obj = enumeration.nextElement();
	  if(obj instanceof CacheMember)
	  {
	    CacheMember cachedMember = (CacheMember)obj;
	    if(oldestDate != null)
	    {
	      if(oldestDate.getTime() > cachedMember.getAge().getTime())
	      {
		oldestDate = cachedMember.getAge();
		keyToRemove = cachedMember.getKey().toString();
	      }
	    }
	    else
	    {
	      oldestDate = cachedMember.getAge();
	      keyToRemove = cachedMember.getKey().toString();
	    }
	  }
	}
	if(keyToRemove != null)
	{
	  _cacheHashtable.remove(keyToRemove);
	  _cacheHashtable.put(key.toString(), value);
	}
      }
    }
  }
  /**
   * Look up a value and reset its age.
   */
  protected Object get(Object key)
  {
    // Lookups reset the age, so an entry that is read often survives both pruning and eviction.
    Object obj = _cacheHashtable.get(key.toString());
    if(obj instanceof CacheMember)
    {
      CacheMember cachedMember = (CacheMember)obj;
      cachedMember.resetAge();
    }
    return obj;
  }

  public synchronized void queueAction(Object action)
  {
    _queueAction.addElement(action);
    notifyAll();
  }
  /**
   * Process the actions currently waiting in the queue.
   */
  protected void processActionQueue() throws Exception
  {
    // The size is taken before the loop, so actions queued during this pass wait for the next one.
    int size = _queueAction.size();
    for(int ii = 0; ii < size; ii++)
    {
      Action action = (Action)_queueAction.removeElement();
      // Processed actions are passed on only when they are adds marked by "CACHE"; other processed
      // actions are dropped. Unprocessed actions are always passed on.
      if(action.getProcessed())
      {
	// 2000 = add
	if(action.getAction() == 2000 && action.getProcessedBy().equals("CACHE"))
	{
	  jdbcProcessAction(action);
	}
      }
      else if(action.getProcessed())
      {
	queueAction(action);
      }
      else jdbcProcessAction(action);
    }
  }
  /**
   * Always returns null.
   */
  protected CwmsDbConnectionPool connectionFactory()
  {
    return null;
  }

}
