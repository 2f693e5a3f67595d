package wcds.dbi.server;

import hec.data.location.Location;

import wcds.lang.Action;

/**
 * Answers or applies an action against a cached location for LocationCache.
 */
public class LocationProcessor
{
	/**
	 * A retrieve (1000) is answered with the cached location; an add (2000) of a Location replaces
	 * it. Either marks the action processed by the cache. Any other action is left untouched.
	 * 
	 * @return the location to keep in the cache
	 */
	public static Location processLocation( Action action, Location cached )
	{
		Location keep = cached;
		if (action.getAction() == 1000)
		{
			action.setData(cached);
		}
		else if (action.getAction() == 2000 && action.getData() instanceof Location)
		{
			keep = (Location) action.getData();
		}
		else
		{
			return keep;
		}
		action.setReturnValue("T");
		action.setProcessed(true);
		action.setProcessedBy("CACHE");
		return keep;
	}
}
