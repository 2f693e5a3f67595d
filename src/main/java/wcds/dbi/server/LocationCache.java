package wcds.dbi.server;

import hec.data.location.Location;
import hec.data.meta.Catalog;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import wcds.dbi.DbiProperties;
import wcds.lang.Action;
import wcds.lang.UpdateAction;
import wcds.lang.WcdsProperties;

/**
 * Location cache. This is the memory cache for <code>Location</code> objects.
 * Currently data objects will be cached by their ID String represenation.
 * Caching is the process a storing elements in memory for faster
 * processing.  The timer is reset when an element is queried for.  It is
 * observed by removing elements outside the <code>_cacheMaxAge</code>.
 */
public class LocationCache extends JdbcCache
{

  /**
   * Catalog Object
   */
  protected Catalog _locCatalog = null;

  public LocationCache()
  {
    // These match the defaults already set in JdbcCache.
    _cacheMaxSize = DEFAULT_CACHE_MAX_SIZE;
	  _cacheMaxAge = DEFAULT_CACHE_MAX_AGE;
    _actionClassName = DbiProperties.getProperty("cwms.dbi.LocationActionObject");
  }

  public void setCatalog(Object action)
  {
    // Anything other than an Action carrying a Catalog is ignored, and the previous catalog is
    // kept.
    if(action != null && action instanceof Action)
    {
      Object obj = ((Action)action).getData();
      if(obj != null && obj instanceof Catalog)
      {
	_locCatalog = (Catalog)obj;

	if (WcdsProperties.WCDS_DEBUG >= 2) System.out.println("LocCat " + _locCatalog);

      }
    }
  }

  protected void init()
  {

  }

  /**
   * Process an action against a cached location; processed add actions
   * update the cached entry.
   */
  public void cacheProcessAction(Action locAction)
  {
    // Updates and deletes change the cache only through cacheJdbcAction().
    if(locAction instanceof UpdateAction) return;
    // 3000 = delete
    if(locAction.getAction() == 3000) return;
    // A hit resets the entry's age. On a miss, or if the content is not a Location, the action is
    // left untouched.
    CacheMember cachedLoc = (CacheMember)get(locAction.getKey());
    if((cachedLoc != null) && (cachedLoc.getContent() instanceof Location))
    {
      Location loc = (Location)cachedLoc.getContent();
      // This runs for every action on a hit, but only a processed add writes the result back.
      Location locOut = LocationProcessor.processLocation(locAction, loc);
      if(locAction.getProcessed())
      {
	// 1000 = retrieve, 2000 = add
	if(locAction.getAction() != 1000)
	{
	  if(locAction.getAction() == 2000)
	  {
	    // The content is labelled with the old location's string and stored again under the
	    // member's existing key.
	    cachedLoc.setContent(loc.toString(), locOut);
	    put(cachedLoc.getKey(), cachedLoc);
	  }
	}
      }

    }

  }

  /**
   * Add the <code>Location</code> objects to the cache.  Objects are added
   * via a <code>Location</code> and are stored via its <code>toString()</code>
   * method.  Objects are modified via <code>UpdateAction</code> objects.
   * Removing objects is done via a delete (3000) action.
   */
  public void cacheJdbcAction(Action locAction)
  {
    // Only retrieve results carrying a Location are cached; other data types are skipped.
    if(locAction.getAction() == 1000)
    {
      Object obj = locAction.getData();
      if(obj instanceof Location)
      {
	Location loc = (Location)obj;
	CacheMember cm = new CacheMember(loc.toString(), loc);
	put(cm.getKey(), cm);
	System.out.println("cache putting: " + cm.getKey());
	System.out.println("cache put: " + cm);
      }
    }
    else if(locAction instanceof UpdateAction)
    {
      UpdateAction updAction = (UpdateAction)locAction;
      Location locFrom = (Location)updAction.getFromData();
      Location locTo = (Location)updAction.getToData();
      // The old ID is removed before the new one is stored, so a renamed location is not kept
      // under both. Both data objects must be Locations.
      remove(locFrom.toString());
      CacheMember cm = new CacheMember(locTo.toString(), locTo);
      put(cm.getKey(), cm);
    }
    else if(locAction.getAction() == 3000)
    {
      Location loc = (Location)locAction.getData();
      remove(loc.toString());
    }

  }

  /**
   * Does nothing for the location cache.
   */
  protected void jdbcProcessAction(Action locAction) { }

  /**
   * Prune the cache of unwanted elements.  Elements older than
   * <code>_cacheMaxAge</code> are removed from the cache.
   */
  protected void pruneCache()
  {
    // This rebuilds the table with entries strictly younger than the maximum age, so an entry aged
    // exactly 3,600,000 ms is dropped. Every stored value must be a CacheMember.
    Hashtable replacement = new Hashtable();
    Enumeration enumeration = _cacheHashtable.elements();
    while(enumeration.hasMoreElements())
    {
      Object obj = enumeration.nextElement();
      CacheMember container = (CacheMember)obj;
      long age = (new Date()).getTime() - container.getAge().getTime();
      if(age < _cacheMaxAge) replacement.put(container.getKey(), container);
    }
    _cacheHashtable = replacement;
  }

}
