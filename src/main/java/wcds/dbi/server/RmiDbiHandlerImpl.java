/*
 * Runs the DBI server side: a fixed set of worker threads, each with its own database connection,
 * drains one shared priority queue that every doAction variant fills through queue. The
 * CallbackWaiter in each entry lets a caller block until a worker hands the actions back.
 * startWorkers must run first: it logs each worker on, loads the time-series and location catalogs
 * into their caches with the first worker's connection, and only then starts the caches and the
 * workers. Logon credentials come from setLoginPassword, which decrypts with this instance's RSA
 * key, or else from the password file. Counters and a capped list of recent errors, each under its
 * own lock, feed the status text.
 */
package wcds.dbi.server;

import hec.data.extractpost.ListStatisticsModel;
import hec.data.meta.Catalog;
import hec.data.meta.DescriptionTxCatalogQuery;
import hec.data.meta.LocationCatalogQuery;
import hec.data.tx.CatalogTx;
import hec.data.tx.DataSetTx;
import hec.data.tx.DescriptionTx;
import hec.io.PasswordFile;
import hec.io.StatusObject;
import hec.lang.PasswordFileEntry;
import hec.message.MessageSender;
import hec.message.StatusReportingServer;
import hec.msgsystem.ActionCallback;
import hec.server.PortableRmiObject;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import rma.util.RMAIO;

import usace.cwms.db.dao.util.connection.ConnectionInfo;
import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;
import usace.cwms.db.dao.util.connection.ConnectionLoginInfoImpl;

import wcds.dbi.DbiMessageConst;
import wcds.dbi.DbiProperties;
import wcds.dbi.RmiDbiHandler;
import wcds.dbi.ServerDbiHandler;
import wcds.dbi.jni.OraLib;
import wcds.lang.Action;
import wcds.lang.DssAction;
import wcds.lang.WcdsProperties;

/**
 * The DBI handler that WcdsOraApp loads and exports over RMI. Work from every client goes through
 * one priority queue of callbacks that the worker threads take in turn.
 */
public class RmiDbiHandlerImpl extends PortableRmiObject
	implements RmiDbiHandler, ServerDbiHandler, StatusReportingServer, MessageSender
{
	/** getStatusObject(what) and getStatusString(what): the status, transactions, initiation. */
	public static final int STATUS = 0;
	public static final int TRANSACTIONS = 1;
	public static final int INITIATION = 2;
	/** getTransactionInfo(typeInfo): the counts, or the counts and the recent errors. */
	public static final int COUNTS = 0;
	public static final int COUNTS_AND_ERRORS = 1;
	/**
	 * Every entry that queue adds gets this same priority.
	 */
	static final Integer PRIORITY = 5;
	/**
	 * addErrorMessage keeps at most this many of the newest error lines.
	 */
	static final int MAX_ERRORS = 20;

	/**
	 * Package-private so that the workers reach these caches directly: the time-series cache in
	 * processTimeSeries, the location cache for Location data, and the DSS cache, which workers
	 * lock before each use, in extract and post.
	 */
	final TimeSeriesCache _tsCache = new TimeSeriesCache();
	final LocationCache _locCache = new LocationCache();
	final DssCache _dssCache = new DssCache();

	private final int _port;
	private final int _numWorkers;
	private final List<RmiDbiHandlerThread> _workers = new ArrayList<RmiDbiHandlerThread>();
	private final PriorityBlockingQueue<ActionCallbackEntry> _queue = new PriorityBlockingQueue<ActionCallbackEntry>();
	/**
	 * Made once per instance in the constructor, so a restart makes a new pair and a password
	 * encrypted for the old public key no longer decrypts.
	 */
	private final KeyPair _keyPair;
	/**
	 * _logons counts the workers inside logon at this moment; _handles is the last handle given
	 * out.
	 */
	private final AtomicInteger _logons = new AtomicInteger();
	private final AtomicInteger _handles = new AtomicInteger();
	/**
	 * Recent error lines, oldest first, guarded by their own lock rather than by this.
	 */
	private final LinkedList<String> _errors = new LinkedList<String>();
	private final long _startTime = System.currentTimeMillis();
	/**
	 * Set only by startWorkers when coop is enabled, and stays null otherwise.
	 */
	private DbiCoopState _coopState = null;
	/**
	 * Volatile because worker threads read these flags without a lock.
	 */
	private volatile boolean _paused = false;
	private volatile boolean _initiated = false;
	/**
	 * A matched pair, set together by setLoginPassword under this lock; a null user means the
	 * password file supplies the login.
	 */
	private String _loginUser = null;
	private String _loginPassword = null;
	/**
	 * Transaction and data counters, each guarded by this through the synchronized methods below;
	 * _pending goes up in queue and down once per entry when a worker finishes it.
	 */
	private int _pending, _completed, _failed, _stored, _storedValues, _retrieved, _retrievedValues;
	private int _extracted, _extractedValues, _posted, _postedValues;

	public RmiDbiHandlerImpl( int port, int numWorkers ) throws GeneralSecurityException
	{
		_port = port;
		_numWorkers = numWorkers;
		// getAuthenticator publishes the public half of this 2048-bit pair and setLoginPassword
		// decrypts with the private half.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		_keyPair = generator.generateKeyPair();
	}

	////////////////////////////////////////////////////////////////////////////////
	//// Start and stop
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean loadLibraries( )
	{
		return OraLib.loadLibraries(this);
	}

	/**
	 * Logs every worker on, gives the caches their catalogs and starts caches and workers; false
	 * when a logon fails.
	 */
	@Override
	public boolean startWorkers( )
	{
		if (JNI_ENABLED && !loadLibraries())
		{
			return false;
		}
		if (COOP_ENABLED)
		{
			_coopState = new DbiCoopState(_numWorkers);
		}
		// Workers log on one by one in this thread; the first failed logon returns false at once,
		// leaving the workers made so far in _workers but none of them started.
		for (int ii = 0; ii < _numWorkers; ii++)
		{
			RmiDbiHandlerThread worker = new RmiDbiHandlerThread(this, ii);
			_workers.add(worker);
			if (!worker.logon())
			{
				return false;
			}
		}
		// The catalogs load with worker 0's connection before any worker thread starts, so no
		// other thread uses that connection meanwhile; with zero workers no catalog is loaded.
		if (!_workers.isEmpty())
		{
			loadCatalogs(_workers.get(0).getConnection());
		}
		for (JdbcCache cache : new JdbcCache[] { _tsCache, _locCache, _dssCache })
		{
			// Daemon threads do not keep the JVM alive once its non-daemon threads end.
			cache.setDaemon(true);
			cache.start();
		}
		for (RmiDbiHandlerThread worker : _workers)
		{
			worker.start();
		}
		// Set only after every thread has started; getInitiationState shows Starting until then.
		_initiated = true;
		System.out.println("DBI Handler started " + _numWorkers + " workers for office " + getOfficeId() + ".");
		return true;
	}

	/**
	 * The time-series catalog goes to its cache as a CatalogTx of descriptions, the location
	 * catalog as it is.
	 */
	void loadCatalogs( Connection connection )
	{
		// After processAction the data is checked for a Catalog; anything else, such as a failed
		// reply, reaches the cache as it is.
		Action tsAction = new Action(1000, 0, DescriptionTxCatalogQuery.getDescriptionTxCatalogTemplate());
		new CatalogJdbcObject(tsAction, connection).processAction();
		if (tsAction.getData() instanceof Catalog)
		{
			List<DescriptionTx> descriptions = new ArrayList<DescriptionTx>();
			for (List<String> row : ((Catalog) tsAction.getData()).getRows())
			{
				try
				{
					// Columns 1 and 0 of each row build the description and column 2, parsed with
					// 0 as its default, is multiplied by 60: a text of 30 gives 1800. A row that
					// throws is logged and skipped, so one bad row does not drop the rest of the
					// catalog.
					DescriptionTx description = new DescriptionTx(row.get(1), row.get(0));
					description.setUtcIntervalOffset(RMAIO.parseInt(row.get(2), 0) * 60);
					descriptions.add(description);
				}
				catch (Exception e)
				{
					addErrorMessage(DbiMessageConst.DBI_ERROR, "Catalog id " + row.get(1) + ": " + e.getMessage());
				}
			}
			tsAction.setData(new CatalogTx(descriptions));
		}
		_tsCache.setCatalog(tsAction);
		Action locAction = new Action(1000, 0, LocationCatalogQuery.getLocationCatalogTemplate());
		new CatalogJdbcObject(locAction, connection).processAction();
		_locCache.setCatalog(locAction);
	}

	/**
	 * Ends the workers, which close their connections; true when all ended within the timeout
	 * (milliseconds).
	 */
	@Override
	public boolean shutdown( int instance, int timeout )
	{
		// Every worker is told to stop before any join, so all of them wind down together rather
		// than one after another.
		for (RmiDbiHandlerThread worker : _workers)
		{
			worker.shutdown();
		}
		// One shared deadline: with a timeout of 5000 and a first worker that takes 4000 to end,
		// the second gets about 1000. Math.max keeps each wait at 1 ms or more, since join(0)
		// would wait without limit.
		long end = System.currentTimeMillis() + timeout;
		try
		{
			for (RmiDbiHandlerThread worker : _workers)
			{
				worker.join(Math.max(1, end - System.currentTimeMillis()));
			}
		}
		catch (InterruptedException e)
		{
			return false;
		}
		// A worker still alive after its wait makes the result false; it closes its connection
		// only once its own loop ends.
		for (RmiDbiHandlerThread worker : _workers)
		{
			if (worker.isAlive())
			{
				return false;
			}
		}
		System.out.println("DBI Handler instance " + instance + " shut down.");
		return true;
	}

	////////////////////////////////////////////////////////////////////////////////
	//// Actions
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * The next queued callback, or null when there is none within a short wait or the server is
	 * paused.
	 */
	@Override
	public ActionCallbackEntry getActionCallbackEntry( )
	{
		try
		{
			// While paused each call sleeps 100 ms and returns null, so a worker's loop turns
			// slowly and still sees its running flag go false.
			if (_paused)
			{
				Thread.sleep(100);
				return null;
			}
			// The 100 ms poll bounds how long a worker waits before it checks its running flag
			// again, so a shutdown is seen within that wait plus the callback in hand.
			ActionCallbackEntry entry = _queue.poll(100, TimeUnit.MILLISECONDS);
			if (entry != null && _paused)
			{
				// paused while this worker waited: the entry stays queued
				_queue.add(entry);
				return null;
			}
			return entry;
		}
		catch (InterruptedException e)
		{
			return null;
		}
	}

	/**
	 * Processes the actions and waits for them: waitMode above 0 is the wait limit in
	 * milliseconds, else there is none.
	 * 
	 * @return the number of actions that succeeded, or -1 when they were not done in time
	 */
	@Override
	public int doAction( List actions, int waitMode )
	{
		// The waiter hands this same list to the worker, so the actions are updated in place and
		// read back below.
		CallbackWaiter waiter = queue(null, actions);
		// On -1 the entry is still queued or in work, so the list can change after the return.
		if (!waiter.waitFor(waitMode))
		{
			return -1;
		}
		int succeeded = 0;
		for (Object action : actions)
		{
			// Success means processed with a return value of t in either case; for three actions
			// of which two succeed the result is 2.
			succeeded += RmiDbiHandlerThread.isSuccess((Action) action) ? 1 : 0;
		}
		return succeeded;
	}

	/**
	 * One action of the type for each item, processed as doAction(List, 0) does.
	 */
	@Override
	public int doAction( int actionType, List<Serializable> data )
	{
		List<Action> actions = new ArrayList<Action>();
		for (Serializable item : data)
		{
			actions.add(new Action(actionType, 0, item));
		}
		// A wait mode of 0 waits without limit.
		return doAction(actions, 0);
	}

	/**
	 * Queues the callback and returns at once.
	 */
	@Override
	public boolean doAction( ActionCallback callback )
	{
		// The waiter is dropped here; the worker still calls the callback's actionsProcessed.
		queue(callback, null);
		return true;
	}

	/**
	 * Queues the callback and waits for it; false when it was not done within the timeout.
	 */
	@Override
	public boolean doAction( ActionCallback callback, int timeoutMillis )
	{
		return queue(callback, null).waitFor(timeoutMillis);
	}

	@Override
	public Serializable createActionCallbackHandle( )
	{
		return Integer.valueOf(_handles.incrementAndGet());
	}

	/**
	 * Moves each series between the database and the DSS file, and reports what moved.
	 */
	@Override
	public List<DssAction> doExtractPost( List<DssAction> actions )
	{
		// Waits without limit for every action; the count it returns is not needed, since success
		// is read per action below.
		doAction(actions, 0);
		ListStatisticsModel extracted = new ListStatisticsModel();
		ListStatisticsModel posted = new ListStatisticsModel();
		for (DssAction action : actions)
		{
			// Only a successful action whose data is a DataSetTx counts; its value count goes to
			// the extract statistics when the action is EXTRACT and to the post statistics for any
			// other type.
			if (RmiDbiHandlerThread.isSuccess(action) && action.getData() instanceof DataSetTx)
			{
				(action.getAction() == DssAction.EXTRACT ? extracted : posted).add(
					((DataSetTx) action.getData()).getNumberValues());
			}
		}
		dataExtracted(extracted);
		dataPosted(posted);
		return actions;
	}

	private CallbackWaiter queue( ActionCallback callback, List actions )
	{
		TransactionProducer producer;
		try
		{
			// RemoteServer.getClientHost throws ServerNotActiveException on a thread that is not
			// serving a remote call, so a local caller is recorded as this process's user on
			// localhost.
			producer = new TransactionProducer(null, RemoteServer.getClientHost(), "RMI");
		}
		catch (ServerNotActiveException e)
		{
			producer = new TransactionProducer(System.getProperty("user.name"), "localhost", "Server");
		}
		CallbackWaiter waiter = new CallbackWaiter(callback, actions);
		// _pending goes up before the entry is queued, so a worker can't decrement it first;
		// processEntry decrements it once per entry, failed or not.
		synchronized (this)
		{
			_pending++;
		}
		_queue.add(new ActionCallbackEntry(PRIORITY, waiter, producer));
		return waiter;
	}

	/**
	 * Stands between a queued callback (or a plain list of actions) and the workers, so that the
	 * caller can wait until the actions come back.
	 */
	static class CallbackWaiter implements ActionCallback
	{
		private final ActionCallback _callback;
		private final List _actions;
		private boolean _done = false;

		CallbackWaiter( ActionCallback callback, List actions )
		{
			_callback = callback;
			_actions = actions;
		}

		@Override
		public List getActions( ) throws java.rmi.RemoteException
		{
			// With no callback the workers get the plain list that doAction passed.
			return _callback == null ? _actions : _callback.getActions();
		}

		@Override
		public void actionsProcessed( List actions ) throws java.rmi.RemoteException
		{
			// The finally marks the waiter done and wakes waitFor even when the client's callback
			// throws, so a waiting caller is not left blocked; the exception still reaches
			// processEntry, which counts the entry as failed.
			try
			{
				if (_callback != null)
				{
					_callback.actionsProcessed(actions);
				}
			}
			finally
			{
				synchronized (this)
				{
					_done = true;
					notifyAll();
				}
			}
		}

		/**
		 * @param millis the wait limit; 0 or less waits until done
		 */
		synchronized boolean waitFor( int millis )
		{
			// With millis 500, end is now plus 500 and each wake-up recomputes the time left; with
			// millis 0 or less, left stays 0 and wait(0) waits until notifyAll.
			long end = System.currentTimeMillis() + millis;
			try
			{
				while (!_done)
				{
					long left = millis > 0 ? end - System.currentTimeMillis() : 0;
					if (millis > 0 && left <= 0)
					{
						return false;
					}
					// The loop rechecks _done because wait can return without a notify.
					wait(left);
				}
			}
			catch (InterruptedException e)
			{
				return false;
			}
			return true;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	//// Logon
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public String getOfficeId( )
	{
		return DbiProperties.getProperty("cwms.dbi.OfficeId");
	}

	/**
	 * URL and office from the settings; user and password from the one that setLoginPassword
	 * gave, else from the password-file entry for the URL's instance. Null when there is none.
	 */
	@Override
	public ConnectionLoginInfo getDecryptedConnectionLoginInfo( )
	{
		String url = DbiProperties.getProperty("cwms.dbi.ConnectUsingUrl");
		// Reading under this lock gives a user and password from one setLoginPassword call, never
		// one from each of two calls.
		synchronized (this)
		{
			if (_loginUser != null)
			{
				return new ConnectionLoginInfoImpl(url, _loginUser, _loginPassword, getOfficeId());
			}
		}
		// The instance is what follows the first '@'; a URL with no '@' gives the whole URL, since
		// indexOf returns -1.
		String instance = url == null ? null : url.substring(url.indexOf('@') + 1);
		try
		{
			// A new PasswordFile is opened on each call, so each worker's logon reads the file as
			// it is at that moment.
			PasswordFile file = new PasswordFile(PdPasswordManager.PDPASSWD_FILE, false);
			PasswordFileEntry entry = file.getEntry(instance);
			file.close();
			if (entry != null)
			{
				return new ConnectionLoginInfoImpl(url, entry.getUserName(), entry.getPassword(), getOfficeId());
			}
			addErrorMessage(DbiMessageConst.DBI_ORACLE_LOGON_ERROR, "No password entry for " + instance);
		}
		catch (IOException e)
		{
			addErrorMessage(DbiMessageConst.DBI_ORACLE_LOGON_ERROR, "Password file: " + e.getMessage());
		}
		return null;
	}

	@Override
	public ConnectionInfo getConnectionInfo( )
	{
		ConnectionLoginInfo info = getDecryptedConnectionLoginInfo();
		// The login info with its password set to null, for callers that need the target but not
		// the secret.
		return info == null ? null : new ConnectionLoginInfoImpl(info.getUrl(), info.getUserName(), null, info.getOfficeId());
	}

	/**
	 * The login info with its password encrypted (RSA, Base64) for the caller's public key.
	 */
	@Override
	public ConnectionLoginInfo getConnectionLoginInfo( PublicKey publicKey )
	{
		ConnectionLoginInfo info = getDecryptedConnectionLoginInfo();
		if (info == null)
		{
			return null;
		}
		try
		{
			// Cipher instances keep state and must not be shared between threads, and remote calls
			// can run on several threads, so each call makes its own.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// The password's UTF-8 bytes are encrypted and the result Base64-encoded; any failure
			// is logged and gives null.
			String password = Base64.getEncoder().encodeToString(cipher.doFinal(info.getPassword().getBytes("UTF-8")));
			return new ConnectionLoginInfoImpl(info.getUrl(), info.getUserName(), password, info.getOfficeId());
		}
		catch (GeneralSecurityException | IOException e)
		{
			addErrorMessage(DbiMessageConst.DBI_CLIENT_ERROR, "Encrypting the login: " + e);
			return null;
		}
	}

	/**
	 * The server's public key (X.509, Base64), for clients to encrypt a login password with.
	 */
	@Override
	public String getAuthenticator( )
	{
		// getEncoded gives X.509 for an RSA public key, so a client can rebuild the key with
		// X509EncodedKeySpec.
		return Base64.getEncoder().encodeToString(_keyPair.getPublic().getEncoded());
	}

	@Override
	public PrivateKey getPrivateKey( )
	{
		return _keyPair.getPrivate();
	}

	/**
	 * Takes a password encrypted with the authenticator's key (RSA, Base64) for the next logon;
	 * false when it does not decrypt.
	 */
	@Override
	public boolean setLoginPassword( String username, String passwordEncrypted ) throws IOException
	{
		try
		{
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, getPrivateKey());
			// Bad Base64 throws IllegalArgumentException and a wrong key or padding throws
			// GeneralSecurityException; both are caught below and give false.
			String password = new String(cipher.doFinal(Base64.getDecoder().decode(passwordEncrypted)), "UTF-8");
			synchronized (this)
			{
				// Workers that log on after this use these credentials instead of the password
				// file; workers already logged on keep their connections.
				_loginUser = username;
				_loginPassword = password;
			}
			return true;
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			addErrorMessage(DbiMessageConst.DBI_CLIENT_ERROR, "Login password for " + username + " does not decrypt.");
			return false;
		}
	}

	@Override
	public void goingToLogon( RmiDbiHandlerThread thread )
	{
		// Each worker's logon calls this and then logonDone in a finally, so the count falls back
		// even when the logon fails.
		_logons.incrementAndGet();
	}

	@Override
	public void logonDone( RmiDbiHandlerThread thread )
	{
		_logons.decrementAndGet();
	}

	@Override
	public boolean isLogonOccurring( )
	{
		return _logons.get() > 0;
	}

	////////////////////////////////////////////////////////////////////////////////
	//// State and control
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean isAlive( )
	{
		return true;
	}

	@Override
	public boolean setPaused( boolean paused )
	{
		// Workers see the flag on their next poll; callbacks already in work carry on.
		_paused = paused;
		return true;
	}

	@Override
	public boolean isPaused( )
	{
		return _paused;
	}

	@Override
	public boolean setDebugLevel( int level )
	{
		// A static field, so the level changes for the whole JVM, not just this handler.
		WcdsProperties.WCDS_DEBUG = level;
		return true;
	}

	@Override
	public int getDebugLevel( )
	{
		return WcdsProperties.WCDS_DEBUG;
	}

	/**
	 * Without coop the change is not taken.
	 */
	@Override
	public boolean coopStateChanged( boolean active, boolean primary )
	{
		if (!COOP_ENABLED)
		{
			return false;
		}
		_coopState.setActive(active);
		_coopState.setPrimary(primary);
		_coopState.setChanging(true);
		return true;
	}

	/** Without coop this server is always active. */
	@Override
	public boolean isActive( )
	{
		return COOP_ENABLED ? _coopState.isActive() : true;
	}

	/** Without coop this server is always primary. */
	@Override
	public boolean isPrimary( )
	{
		return COOP_ENABLED ? _coopState.isPrimary() : true;
	}

	@Override
	public DbiCoopState getCoopState( )
	{
		return _coopState;
	}

	@Override
	public void addErrorMessage( Object source, Object message )
	{
		// Every error is printed and also kept for getTransactionInfo with COUNTS_AND_ERRORS.
		String text = new Date() + " " + source + ": " + message;
		System.out.println(text);
		synchronized (_errors)
		{
			_errors.addLast(text);
			// With MAX_ERRORS at 20, adding the 21st line removes the oldest.
			if (_errors.size() > MAX_ERRORS)
			{
				_errors.removeFirst();
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	//// Counts and status
	////////////////////////////////////////////////////////////////////////////////

	@Override
	public synchronized void transactionCompleted( )
	{
		_completed++;
	}

	@Override
	public synchronized void decrementTransCnt( boolean failed )
	{
		_pending--;
		_failed += failed ? 1 : 0;
	}

	@Override
	public synchronized void dataStored( Serializable data )
	{
		_stored++;
		// Values are counted only for DataSetTx data; other data counts as a series with no
		// values.
		_storedValues += data instanceof DataSetTx ? ((DataSetTx) data).getNumberValues() : 0;
	}

	@Override
	public synchronized void dataRetrieved( Serializable data )
	{
		_retrieved++;
		_retrievedValues += data instanceof DataSetTx ? ((DataSetTx) data).getNumberValues() : 0;
	}

	@Override
	public synchronized void dataExtracted( ListStatisticsModel model )
	{
		_extracted += model.getNumberSeries();
		_extractedValues += model.getNumberValues();
	}

	@Override
	public synchronized void dataPosted( ListStatisticsModel model )
	{
		_posted += model.getNumberSeries();
		_postedValues += model.getNumberValues();
	}

	@Override
	public StringBuffer getTransactionInfo( int typeInfo )
	{
		return getTransactionInfo(new StringBuffer(), typeInfo);
	}

	@Override
	public synchronized StringBuffer getTransactionInfo( StringBuffer sb, int typeInfo )
	{
		// This lock is held for the whole report so the counts come from one moment; the error
		// list is then read under its own lock.
		sb.append("Transactions: ").append(_pending).append(" pending, ").append(_completed)
			.append(" completed, ").append(_failed).append(" with errors\n");
		sb.append("Retrieved: ").append(_retrieved).append(" series, ").append(_retrievedValues).append(" values\n");
		sb.append("Stored: ").append(_stored).append(" series, ").append(_storedValues).append(" values\n");
		sb.append("Extracted: ").append(_extracted).append(" series, ").append(_extractedValues).append(" values\n");
		sb.append("Posted: ").append(_posted).append(" series, ").append(_postedValues).append(" values\n");
		if (typeInfo == COUNTS_AND_ERRORS)
		{
			synchronized (_errors)
			{
				for (String error : _errors)
				{
					sb.append(error).append("\n");
				}
			}
		}
		return sb;
	}

	@Override
	public StringBuffer getInitiationState( StringBuffer sb )
	{
		sb.append(_initiated ? "Started" : "Starting");
		sb.append(isLogonOccurring() ? ", logging on\n" : "\n");
		return sb;
	}

	@Override
	public StringBuffer getStatus( StringBuffer sb )
	{
		sb.append("DBI Handler for office ").append(getOfficeId()).append(", port ").append(_port);
		sb.append(", up since ").append(new Date(_startTime)).append("\n");
		// PriorityBlockingQueue locks internally, so its size may be read here without this lock.
		sb.append(_workers.size()).append(" workers, ").append(_queue.size()).append(" queued");
		sb.append(_paused ? ", paused\n" : "\n");
		// The status ends with the counts but not the errors.
		return getTransactionInfo(sb, COUNTS);
	}

	@Override
	public String getStatusString( int what )
	{
		return getStatusObject(what).getText();
	}

	@Override
	public StatusObject getStatusObject( )
	{
		return getStatusObject(STATUS);
	}

	@Override
	public StatusObject getStatusObject( int what )
	{
		StringBuffer sb = new StringBuffer();
		// Any other value, STATUS included, gives the general status.
		if (what == TRANSACTIONS)
		{
			getTransactionInfo(sb, COUNTS_AND_ERRORS);
		}
		else if (what == INITIATION)
		{
			getInitiationState(sb);
		}
		else
		{
			getStatus(sb);
		}
		return new StatusObject(sb.toString());
	}
}
