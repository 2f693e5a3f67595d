package wcds.dbi.server;

import hec.data.location.Location;
import hec.data.meta.CatalogTemplate;
import hec.data.tx.DataSetTx;
import hec.data.tx.DescriptionTx;
import hec.data.usgsRating.GeneralizedRating;
import hec.data.usgsRating.RatingTimeSeries;
import hec.msgsystem.ActionCallback;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.List;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;
import usace.cwms.db.dao.util.connection.CwmsDbConnectionPool;

import wcds.dbi.DbiMessageConst;
import wcds.dbi.ServerDbiHandler;
import wcds.dbi.jni.OraLib;
import wcds.lang.Action;
import wcds.lang.DssAction;

/**
 * One worker of the DBI handler: it logs on with its own database connection, then takes the
 * queued callbacks one at a time, processes their actions and hands them back.
 */
public class RmiDbiHandlerThread extends Thread
{
	protected final RmiDbiHandlerImpl _handler;
	protected Connection _connection = null;
	private volatile boolean _running = true;

	public RmiDbiHandlerThread( RmiDbiHandlerImpl handler, int index )
	{
		super("RmiDbiHandlerThread-" + index);
		_handler = handler;
	}

	/**
	 * Opens this worker's connection with the handler's login info; false when it can't.
	 */
	public boolean logon( )
	{
		_handler.goingToLogon(this);
		try
		{
			ConnectionLoginInfo info = _handler.getDecryptedConnectionLoginInfo();
			if (info == null)
			{
				return false;
			}
			_connection = CwmsDbConnectionPool.getInstance().getConnection(info);
			return true;
		}
		catch (Exception e)
		{
			_handler.addErrorMessage(DbiMessageConst.DBI_ORACLE_LOGON_ERROR, getName() + ": " + e.getMessage());
			return false;
		}
		finally
		{
			_handler.logonDone(this);
		}
	}

	public Connection getConnection( )
	{
		return _connection;
	}

	/**
	 * Ends the worker loop after the callback in hand.
	 */
	public void shutdown( )
	{
		_running = false;
	}

	@Override
	public void run( )
	{
		while (_running)
		{
			ActionCallbackEntry entry = _handler.getActionCallbackEntry();
			if (entry == null)
			{
				continue;
			}
			if (ServerDbiHandler.COOP_ENABLED)
			{
				_handler.getCoopState().addThread();
			}
			processEntry(entry);
		}
		try
		{
			CwmsDbConnectionPool.close(_connection);
		}
		catch (Exception e)
		{
			_handler.addErrorMessage(DbiMessageConst.DBI_ERROR, getName() + ": " + e);
		}
	}

	protected void processEntry( ActionCallbackEntry entry )
	{
		ActionCallback callback = entry.getActionCallback();
		TransactionProducer producer = entry.getTransactionProducer();
		boolean failed = false;
		try
		{
			List actions = callback.getActions();
			for (Object action : actions)
			{
				failed |= !processAction((Action) action, producer);
			}
			callback.actionsProcessed(actions);
			_handler.transactionCompleted();
		}
		catch (RemoteException e)
		{
			failed = true;
			_handler.addErrorMessage(DbiMessageConst.DBI_CLIENT_ERROR, producer.formatError(e.toString()));
		}
		_handler.decrementTransCnt(failed);
	}

	/**
	 * Processes one action by its data; a runtime exception becomes its return value.
	 * 
	 * @return whether the action succeeded
	 */
	protected boolean processAction( Action action, TransactionProducer producer )
	{
		if (action.getFrom() == null)
		{
			action.setFrom(producer.toString());
		}
		Serializable data = action.getData();
		try
		{
			if (action instanceof DssAction)
			{
				extractPost((DssAction) action);
			}
			else if (data instanceof CatalogTemplate)
			{
				new CatalogJdbcObject(action, _connection).processAction();
			}
			else if (data instanceof DescriptionTx || data instanceof DataSetTx)
			{
				processTimeSeries(action);
			}
			else if (data instanceof GeneralizedRating || data instanceof RatingTimeSeries)
			{
				new RatingJdbcObject(action, _connection).processAction();
			}
			else if (data instanceof Location)
			{
				_handler._locCache.cacheProcessAction(action);
				if (!action.getProcessed())
				{
					noDatabaseObject(action);
				}
			}
			else
			{
				noDatabaseObject(action);
			}
		}
		catch (RuntimeException e)
		{
			action.setReturnValue(e instanceof DeprecatedJdbcObjectException ? e.getMessage() : e.toString());
			action.setProcessed(true);
			_handler.addErrorMessage(DbiMessageConst.DBI_TRANSACTION_ERROR, producer.formatError(e.toString()));
		}
		return isSuccess(action);
	}

	/**
	 * The cache answers first; the database when it did not, and always for a store. A successful
	 * database answer then updates the cache.
	 */
	protected void processTimeSeries( Action action )
	{
		TimeSeriesCache cache = _handler._tsCache;
		if (action.getData() instanceof DataSetTx)
		{
			cache.cacheProcessAction(action);
		}
		if (!action.getProcessed() || action.getAction() == 2000)
		{
			JdbcObject jdbcObject = ServerDbiHandler.JNI_ENABLED ? new JniTimeSeriesJdbcObject(action, _connection)
				: new CwmsTsJdbcObject(action, _connection);
			jdbcObject.processAction();
			if (isSuccess(action))
			{
				cache.cacheJdbcAction(action);
			}
			else if (action.getAction() == 2000)
			{
				// what the cache merged did not reach the database
				cache.remove(action.getKey());
			}
		}
		if (isSuccess(action) && action.getAction() == 1000)
		{
			_handler.dataRetrieved(action.getData());
		}
		else if (isSuccess(action) && action.getAction() == 2000)
		{
			_handler.dataStored(action.getData());
		}
	}

	/**
	 * An extract retrieves from the database and writes the DSS file; a post reads the DSS file
	 * and stores into the database. The action gets the last step's reply and data.
	 */
	protected void extractPost( DssAction action )
	{
		Action first = new Action(1000, 0, action.getData());
		Action second = null;
		if (action.getAction() == DssAction.EXTRACT)
		{
			processTimeSeries(first);
			second = new Action(2000, 0, first.getData());
			if (isSuccess(first))
			{
				dssCache(second);
			}
		}
		else
		{
			dssCache(first);
			second = new Action(2000, action.getOption(), first.getData());
			if (isSuccess(first))
			{
				processTimeSeries(second);
			}
		}
		Action last = isSuccess(first) ? second : first;
		action.setReturnValue(last.getReturnValue());
		action.setData(last.getData());
		action.setProcessed(true);
		if (!isSuccess(last))
		{
			_handler.addErrorMessage(action.getAction() == DssAction.EXTRACT ? DbiMessageConst.DBI_EXTRACT_ERROR
				: DbiMessageConst.DBI_POST_ERROR, action.getDescription() + ": " + last.getReturnValue());
		}
	}

	private void dssCache( Action action )
	{
		synchronized (_handler._dssCache)
		{
			_handler._dssCache.cacheProcessAction(action);
		}
	}

	private static void noDatabaseObject( Action action )
	{
		Serializable data = action.getData();
		action.setReturnValue("No database object for " + (data == null ? "null" : data.getClass().getName()) + ".");
		action.setProcessed(true);
	}

	static boolean isSuccess( Action action )
	{
		return action.getProcessed() && "t".equalsIgnoreCase(action.getReturnValue());
	}

	/**
	 * Applies a coop state change for the database layer: through oralib when JNI is enabled,
	 * otherwise through the time-series JDBC object.
	 */
	public boolean processAction( DbiCoopState coopState )
	{
		if (ServerDbiHandler.JNI_ENABLED)
		{
			return OraLib.coopStateChanged(coopState.isActive(), coopState.isPrimary());
		}
		return new CwmsTsJdbcObject(_connection).coopStateChange(coopState);
	}
}
