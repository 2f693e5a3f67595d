package wcds.dbi.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hec.data.meta.CatalogTemplate;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import wcds.lang.Action;

/**
 * The handler's own queue rules, in the server's process: a paused server takes no work, a
 * wait can time out, and a shutdown ends the workers and closes their connections.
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
			RmiDbiHandlerImpl handler = new RmiDbiHandlerImpl(0, 2);
			assertTrue(handler.startWorkers());
			assertEquals(2, dbiSessions(db));

			handler.setPaused(true);
			List<Action> waiting = states();
			assertEquals(-1, handler.doAction(waiting, 300));
			assertFalse(handler.doAction(new RmiDbiHandlerImpl.CallbackWaiter(null, states()), 300));
			assertFalse(waiting.get(0).getProcessed());

			handler.setPaused(false);
			assertEquals(1, handler.doAction(states(), 5000));

			assertTrue(handler.shutdown(0, 5000));
			assertEquals(0, dbiSessions(db));
			assertEquals(-1, handler.doAction(states(), 300));
		}
		finally
		{
			db.stop();
		}
	}
}
