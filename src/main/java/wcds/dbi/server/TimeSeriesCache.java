/*
 * Caches time series datasets keyed by the string form of their description and answers some
 * actions from memory. cacheProcessAction tries to serve an action from a cached dataset through
 * processTsDataSet: for code 1000 it derives a sub-window, and for code 2000 it merges in the
 * incoming values. cacheJdbcAction records action results: it adds a dataset from a code 1000
 * action, renames entries for an UpdateAction and removes them for code 3000. The catalog given to
 * setCatalog is updated by merges, renames and deletes, so it must be set before those actions
 * arrive. pruneCache drops members older than the maximum age.
 */
package wcds.dbi.server;

import hec.data.Units;
import hec.data.tx.CatalogTx;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import wcds.dbi.DbiProperties;
import wcds.lang.Action;
import wcds.lang.UpdateAction;
import wcds.lang.WcdsProperties;

/**
 * TimeSeriesCache is an implementation of JdbcCache that caches time series data.
 * 
 * @see JdbcCache
 * @see CacheMember
 */
public class TimeSeriesCache extends JdbcCache
{
	/**
	 * Stays null until setCatalog receives an Action whose data is a CatalogTx; the merge, rename
	 * and delete paths use it directly.
	 */
	protected CatalogTx	_tsCatalog	= null;

	/**
	 * Constructs a cache for storing time series datasets.
	 * <p>
	 */
	public TimeSeriesCache()
	{
		super();

		_cacheMaxSize = DEFAULT_CACHE_MAX_SIZE; // one hundred ts datasets
		_cacheMaxAge = DEFAULT_CACHE_MAX_AGE; // 3,600,000 milliseconds = 1 hour
		_actionClassName = DbiProperties.getProperty("cwms.dbi.TimeSeriesActionObject");
	}

	@Override
	public void setCatalog(Object action)
	{
		// Anything other than an Action carrying a CatalogTx is ignored and leaves the previous
		// catalog in place.
		if (action != null && action instanceof Action)
		{
			Object obj = ((Action) action).getData();
			if (obj != null && obj instanceof CatalogTx)
			{
				_tsCatalog = (CatalogTx) obj;
				if (WcdsProperties.WCDS_DEBUG >= 2)
					System.out.println("TsCat " + _tsCatalog);
			}
		}
	}

	@Override
	protected void init()
	{}

	@Override
	public void cacheProcessAction(Action tsAction)
	{
		if (tsAction.getAction() == 1000)
		{
			CacheMember cachedTs = (CacheMember) this.get(tsAction.getKey().toString());
			System.out.println("cache getting: " + tsAction.getKey());
			System.out.println("cache get: " + cachedTs);
			if (cachedTs != null)
			{
				DataSetTx tsData = (DataSetTx) cachedTs.getContent();
				// When the cached window does not cover the request or derive fails, the action
				// stays unprocessed here. On success, processTsDataSet has already put the derived
				// dataset in the action's data.
				if (processTsDataSet(tsAction, tsData) == null)
					return;
				tsAction.setReturnValue("T");
				tsAction.setProcessed(true);
				tsAction.setProcessedBy("CACHE");
			}
		}
		else if (tsAction.getAction() == 2000)
		{
			CacheMember cachedTs = (CacheMember) this.get(tsAction.getKey().toString());
			if (cachedTs != null)
			{
				DataSetTx tsData = (DataSetTx) cachedTs.getContent();
				// The merge works on a copy of the cached dataset. Only on success is the copy put
				// back under the same key and its description added to the catalog.
				DataSetTx tsOut = processTsDataSet(tsAction, tsData);
				if (tsOut == null)
				{
					// the cached window does not hold the stored values, or the combine failed: drop it
					this.remove(tsAction.getKey());
					return;
				}

				cachedTs.setContent(tsOut.getDescriptionTx(), tsOut);
				this.put(cachedTs.getKey().toString(), cachedTs);

				if (tsAction.getAction() == 2000)
					_tsCatalog.add(tsOut.getDescriptionTx());

				tsAction.setReturnValue("T"); // store always return T
				tsAction.setProcessed(true);
				tsAction.setProcessedBy("CACHE");
			}
		}
		else if ((tsAction instanceof UpdateAction) || tsAction.getAction() == 3000)
		{}
	}

	/**
	 * Returns the derived or combined dataset, or null when the cached window does not cover the
	 * request or the derive or combine fails.
	 */
	protected DataSetTx processTsDataSet(Action tsAction, DataSetTx cacheTs)
	{
		DataSetTx tsDataSetOut = null;
		DataSetTx tsDataSetIn = (DataSetTx) tsAction.getData();
		long inStartTime = tsDataSetIn.getStartTime();
		long inEndTime = tsDataSetIn.getEndTime();
		long cacheStartTime = cacheTs.getStartTime();
		long cacheEndTime = cacheTs.getEndTime();

		if (tsAction.getAction() == 1000)
		{
			// The cached window must cover the request at both ends. For example, a cache spanning
			// 100 to 500 serves a request for 200 to 300 but not one for 50 to 300.
			if (cacheStartTime <= inStartTime && cacheEndTime >= inEndTime)
			{
				Units units = cacheTs.getUnits();
				tsDataSetOut = new DataSetTx(cacheTs);
				DataSetTxTemplate dst = null;
				try
				{
					dst = new DataSetTxTemplate(cacheTs.getDescriptionTx(), inStartTime, inEndTime, units);
					tsDataSetOut.derive(dst);
					tsAction.setReturnValue("T");
					tsAction.setProcessed(true);
					tsAction.setData(tsDataSetOut);
				}
				catch (Exception e)
				{
					tsAction.setReturnValue("F");
					tsDataSetOut = null;
				}
			}
		}
		else if (tsAction.getAction() == 2000)
		{
			// Option 101 merges even when the incoming values fall outside the cached window. Any
			// other option needs the cached window to cover them; otherwise null is returned and
			// the caller drops the entry.
			if (tsAction.getOption() == 101)
			{
				tsDataSetOut = new DataSetTx(cacheTs);
				try
				{
					tsDataSetOut.combine(tsDataSetIn, tsAction.getOption(), false);
					tsAction.setProcessed(true);
					tsAction.setReturnValue("T");
				}
				catch (Exception e)
				{
					tsAction.setReturnValue("F");
					tsDataSetOut = null;
				}
			}
			else if (cacheStartTime <= inStartTime && cacheEndTime >= inEndTime)
			{
				tsDataSetOut = new DataSetTx(cacheTs);
				try
				{
					tsDataSetOut.combine(tsDataSetIn, tsAction.getOption(), false);
					tsAction.setReturnValue("T");
					tsAction.setProcessed(true);
				}
				catch (Exception e)
				{
					tsAction.setReturnValue("F");
					tsDataSetOut = null;
				}
			}
		}
		else
		{
			// Any other action code is marked processed with the WCDS-640 return value and gives
			// null.
			tsAction.setReturnValue("WCDS-640");
			tsAction.setProcessed(true);
		}
		return tsDataSetOut;
	}

	@Override
	public void cacheJdbcAction(Action tsAction)
	{
		if (tsAction.getAction() == 1000)
		{
			Object obj = tsAction.getData();
			if (obj instanceof DataSetTx)
			{
				DataSetTx tsds = (DataSetTx) obj;
				// Only a DataSetTx result is cached, under its description's string form; other
				// data is skipped.
				CacheMember cm = new CacheMember(tsds.getDescriptionTx().toString(), tsds);
				this.put(cm.getKey().toString(), cm);
				System.out.println("cache putting: " + cm.getKey());
				System.out.println("cache put: " + cm);
			}
		}
		else if (tsAction instanceof UpdateAction)
		{
			if (!(tsAction instanceof UpdateAction))
				return;
			// The UpdateAction test comes before the 3000 test, so an UpdateAction is always
			// handled as a rename of one DescriptionTx to another. The old key is removed and the
			// catalog entries are swapped.
			UpdateAction updAction = (UpdateAction) tsAction;
			DescriptionTx descFrom = (DescriptionTx) updAction.getFromData();
			DescriptionTx descTo = (DescriptionTx) updAction.getToData();
			this.remove(descFrom.toString());

			_tsCatalog.delete(descFrom);
			_tsCatalog.add(descTo);
		}
		else if (tsAction.getAction() == 3000)
		{
			DescriptionTx desc = (DescriptionTx) tsAction.getData();
			// Removes both the cached dataset and its catalog entry for the given description.
			this.remove(desc.toString());
			_tsCatalog.delete(desc);
		}

	}

	@Override
	protected void jdbcProcessAction(Action action)
	{}

	@Override
	protected void pruneCache()
	{
		// Builds a new table holding only members younger than _cacheMaxAge, then swaps it in.
		// With the one-hour default, a member aged 3,700,000 ms is dropped and one aged 3,500,000
		// ms is kept.
		Hashtable replacement = new Hashtable();
		Enumeration enumeration = _cacheHashtable.elements();
		Date timeNow = null;
		while (enumeration.hasMoreElements())
		{
			CacheMember container = (CacheMember) enumeration.nextElement();
			timeNow = new Date();
			long diffInMilli = timeNow.getTime() - container.getAge().getTime();
			if (diffInMilli < _cacheMaxAge)
			{
				replacement.put(container.getKey().toString(), container);
			}
		}
		_cacheHashtable = replacement;
	}

}
