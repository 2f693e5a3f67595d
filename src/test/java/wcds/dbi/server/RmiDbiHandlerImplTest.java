/*
 * The handler test builds RmiDbiHandlerImpl in this process on a TestDatabase and counts DBI
 * sessions through INFORMATION_SCHEMA.SESSIONS to see workers open and close connections. The coop
 * test uses CoopWorker threads that only join a shared DbiCoopState, and counts the changes they
 * process with an AtomicInteger. Both tests set CWMS_HOME as a system property, which stays set
 * for the rest of the JVM.
 */
package wcds.dbi.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hec.data.meta.CatalogTemplate;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import wcds.dbi.jni.OraLib;
import wcds.lang.Action;

/**
 * The handler's own queue rules, in the server's process: a paused server takes no work, a
 * wait can time out, and a shutdown ends the workers and closes their connections. Also the parts
 * behind JNI_ENABLED and COOP_ENABLED: loading oralib and the workers' coop state changes.
 */
public class RmiDbiHandlerImplTest
{
	static List<Action> states( )
	{
		return new ArrayList<Action>(List.of(new Action(1000, 0, new CatalogTemplate("cwms_cat.cat_state"))));
	}

	static int dbiSessions( TestDatabase db ) throws Exception
	{
		try (Connection c = DriverManager.getConnection(db.url, "ADMIN", "admin");
			ResultSet rs = c.createStatement().executeQuery(
				"SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS WHERE USER_NAME = 'DBI'"))
		{
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	public void pausedServerTakesNoWorkUntilResumedAndShutdownClosesConnections( ) throws Exception
	{
		TestDatabase db = new TestDatabase("cwms.dbi.OfficeId=SWT");
		System.setProperty("CWMS_HOME", db.home.toString());
		try
		{
			// Two workers, each holding one DBI session.
			RmiDbiHandlerImpl handler = new RmiDbiHandlerImpl(0, 2);
			assertTrue(handler.startWorkers());
			assertEquals(2, dbiSessions(db));

			handler.setPaused(true);
			List<Action> waiting = states();
			// While paused both overloads give up after 300 ms, returning -1 and false, and leave
			// the action unprocessed.
			assertEquals(-1, handler.doAction(waiting, 300));
			assertFalse(handler.doAction(new RmiDbiHandlerImpl.CallbackWaiter(null, states()), 300));
			assertFalse(waiting.get(0).getProcessed());

			handler.setPaused(false);
			assertEquals(1, handler.doAction(states(), 5000));

			// After shutdown no DBI session is left and new work is refused with -1.
			assertTrue(handler.shutdown(0, 5000));
			assertEquals(0, dbiSessions(db));
			assertEquals(-1, handler.doAction(states(), 300));
		}
		finally
		{
			db.stop();
		}
	}

	@Test
	public void absentOralibFailsEveryLoadAndIsReported( )
	{
		List<Object> errors = new ArrayList<Object>();
		// Called twice, each call fails and reports once, so a failed load is retried and reported
		// each time.
		assertFalse(OraLib.loadLibraries(( source, message ) -> errors.add(message)));
		assertFalse(OraLib.loadLibraries(( source, message ) -> errors.add(message)));
		assertEquals(2, errors.size());
	}

	/** A worker that passes the coop state twice, each time when released. */
	static class CoopWorker extends RmiDbiHandlerThread
	{
		final Semaphore go = new Semaphore(0);
		final DbiCoopState state;
		final AtomicInteger changes;

		CoopWorker( int index, DbiCoopState state, AtomicInteger changes )
		{
			super(null, index);
			this.state = state;
			this.changes = changes;
		}

		@Override
		public void run( )
		{
			for (int ii = 0; ii < 2; ii++)
			{
				// Waits for the test to release it before each of its two passes.
				go.acquireUninterruptibly();
				state.addThread();
			}
		}

		@Override
		public boolean processAction( DbiCoopState coopState )
		{
			changes.incrementAndGet();
			return true;
		}
	}

	@Test(timeout = 20000)
	public void eachCoopStateChangeWaitsForEveryWorker( ) throws Exception
	{
		Path dir = Files.createDirectories(Files.createTempDirectory("coop").resolve("config/properties"));
		try (ServerSocket socket = new ServerSocket(0))
		{
			// no coop daemon answers there, so the topology defaults hold
			Files.writeString(dir.resolve("topology.conf"), InetAddress.getLocalHost().getHostAddress() + " "
				+ socket.getLocalPort() + " active primary\n");
		}
		System.setProperty("CWMS_HOME", dir.getParent().getParent().toString());
		// The state is built for two workers, matching a and b.
		DbiCoopState state = new DbiCoopState(2);
		AtomicInteger changes = new AtomicInteger();
		CoopWorker a = new CoopWorker(0, state, changes);
		CoopWorker b = new CoopWorker(1, state, changes);
		a.start();
		b.start();

		state.setChanging(true);
		a.go.release();
		b.go.release();
		// Waits until the change has finished and both workers are parked on go again; one change
		// must count once, not once per worker.
		while (state.isChanging() || !a.go.hasQueuedThreads() || !b.go.hasQueuedThreads())
		{
			Thread.sleep(10);
		}
		assertEquals(1, changes.get());

		state.setChanging(true);
		a.go.release();
		// With only a released, the count stays at 1 after 300 ms, so the change waits for b.
		Thread.sleep(300);
		assertEquals(1, changes.get());
		b.go.release();
		a.join();
		b.join();
		// Two changes counted in total, and the state is no longer changing.
		assertEquals(2, changes.get());
		assertFalse(state.isChanging());
	}
}
