/*
 * Setup writes a one-record text cache file and derives both mapping files from it with the two
 * translators. It then starts the server process with those settings in a TestDatabase home, waits
 * for its bind line, and looks up the RMI stub on a free port. All tests share that one server, so
 * each uses its own series ids. Actions travel either through callAll, which exports a Callback
 * and gets the processed actions back, or through doAction, which returns a count.
 */
package wcds.dbi.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hec.data.Units;
import hec.data.location.Location;
import hec.data.meta.Catalog;
import hec.data.meta.CatalogTemplate;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;
import hec.data.tx.QualityTx;
import hec.data.usgsRating.RatingTimeSeries;
import hec.lang.Const;
import hec.msgsystem.ActionCallback;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import usace.cwms.db.dao.util.connection.ConnectionLoginInfo;

import wcds.dbi.DssToTsTranslator;
import wcds.dbi.JavaProcess;
import wcds.dbi.RmiDbiHandler;
import wcds.dbi.TsToDssTranslator;
import wcds.dbi.WcdsOraApp;
import wcds.lang.Action;
import wcds.lang.DssAction;
import wcds.lang.UpdateAction;

/**
 * Starts WcdsOraApp as its own process on a test database and drives it over RMI as a client
 * does.
 */
public class DbiServerTest
{
	static final long T = 946688400000L; // 01JAN2000 0100 GMT
	/**
	 * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
	 */
	static final long H = 3600000;
	static final Units CFS = new Units("cfs");
	static TestDatabase db;
	static Path dss;
	static Process server;
	/**
	 * A StringBuffer because the reader thread appends while tests read it, and its methods are
	 * synchronized.
	 */
	static StringBuffer output = new StringBuffer();
	static RmiDbiHandler dbi;

	@BeforeClass
	public static void startServer( ) throws Exception
	{
		int port;
		// Binding port 0 lets the system pick a free port; closing the socket right away releases
		// it for the server's registry.
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		Path dir = Files.createTempDirectory("dss");
		dss = dir.resolve("cache.dss");
		// Two hourly values, 10 at 0100 and 20 at 0200 on 01JAN2000, which
		// postsFromAndExtractsToTheDssFile later reads back.
		Files.writeString(dss, "/BASIN/Tulsa/FLOW/01JAN2000/1HOUR/DSS/\nUnits=cfs\nType=INST-VAL\n"
			+ "01JAN2000 0100 10.0\n01JAN2000 0200 20.0\n");
		String[] files = { dss.toString(), dir.resolve("d2t").toString(), dir.resolve("t2d").toString() };
		// Writes the DSS-to-series mapping to d2t and the series-to-DSS mapping to t2d, both from
		// the cache file just written.
		DssToTsTranslator.main(new String[] { files[0], files[1] });
		TsToDssTranslator.main(new String[] { files[0], files[2] });
		db = new TestDatabase("cwms.dbi.OfficeId=SWT", "cwms.dbi.server=rmi://localhost:" + port + "/DbiHandler",
			"cwms.dbi.workerThreads=2", "java.rmi.server.hostname=127.0.0.1", "cwms.dbi.DssCacheFile=" + files[0],
			"cwms.dbi.DssToTsCacheMappingFile=" + files[1], "cwms.dbi.TsToDssCacheMappingFile=" + files[2]);
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		server = JavaProcess.start(Map.of("CWMS_HOME", db.home.toString()), null, WcdsOraApp.class);
		BufferedReader reader = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// Consuming output up to the bind line makes the registry lookup below wait until the
		// handler is registered.
		for (String line = reader.readLine(); !line.contains("bound in the RMI registry"); line = reader.readLine())
		{
			output.append(line).append("\n");
		}
		// Keeps draining the server's output so a full pipe cannot block it, and keeps later lines
		// in output for assertions.
		new Thread(( ) -> reader.lines().forEach(line -> output.append(line).append("\n"))).start();
		dbi = (RmiDbiHandler) LocateRegistry.getRegistry("localhost", port).lookup("DbiHandler");
	}

	@AfterClass
	public static void stopServer( ) throws Exception
	{
		// Waiting for the process to end before stopping the database keeps the server from still
		// holding connections when it goes.
		server.destroy();
		server.waitFor();
		db.stop();
	}

	/** A client-side callback, exported over RMI, that receives its actions back processed. */
	static class Callback implements ActionCallback
	{
		/**
		 * A mutable copy, sent to the server when it asks for the work.
		 */
		final List<Action> actions;
		/**
		 * Set when the server calls actionsProcessed; it stays null until then.
		 */
		List<Action> processed;

		Callback( Action... actions )
		{
			this.actions = new ArrayList<Action>(List.of(actions));
		}

		@Override
		public List getActions( )
		{
			return actions;
		}

		@Override
		public void actionsProcessed( List actions )
		{
			processed = actions;
		}
	}

	/**
	 * Sends one action through the callback path and returns its processed copy.
	 */
	static Action call( Action action ) throws Exception
	{
		return callAll(action).get(0);
	}

	static List<Action> callAll( Action... actions ) throws Exception
	{
		Callback callback = new Callback(actions);
		// Exported on an anonymous port so the server can call getActions and actionsProcessed on
		// it; the finally block force-unexports it so no RMI export outlives the call.
		ActionCallback stub = (ActionCallback) UnicastRemoteObject.exportObject(callback, 0);
		try
		{
			assertTrue(dbi.doAction(stub, 30000));
		}
		finally
		{
			UnicastRemoteObject.unexportObject(callback, true);
		}
		// Read after doAction returns, so it is null unless the server called back before that.
		return callback.processed;
	}

	static int doAction( Action... actions ) throws Exception
	{
		// Takes the list path with a wait of 0; the tests expect it to return 1 for one action.
		return dbi.doAction(new ArrayList<Action>(List.of(actions)), 0);
	}

	static DataSetTx values( DescriptionTx id, long[] times, double[] values ) throws Exception
	{
		// Each value gets quality 3, which storesRetrievesAndCachesTimeSeries expects back.
		int[] quality = new int[times.length];
		java.util.Arrays.fill(quality, 3);
		// The template window runs from the first to the last time, so times must be non-empty and
		// in order; an empty array throws at times[0].
		return new DataSetTx(template(id, times[0], times[times.length - 1]), times, values, new QualityTx(quality), CFS);
	}

	static DataSetTxTemplate template( DescriptionTx id, long start, long end )
	{
		return new DataSetTxTemplate(id, start, end, CFS);
	}

	static Action retrieve( DescriptionTx id, long start, long end ) throws Exception
	{
		// Sends code 1000 with a window template through the callback and returns the answered
		// action.
		return call(new Action(1000, 0, template(id, start, end)));
	}

	@Test
	public void startsAndAnswers( ) throws Exception
	{
		assertTrue(output.toString(), output.toString().contains("Starting DBI"));
		assertTrue(dbi.isAlive());
		assertEquals("SWT", dbi.getOfficeId());
		assertEquals(db.url, dbi.getConnectionInfo().getUrl());
		assertEquals("DBI", dbi.getConnectionInfo().getUserName());
		// Two calls must give two distinct handles.
		assertNotEquals(dbi.createActionCallbackHandle(), dbi.createActionCallbackHandle());
	}

	@Test
	public void postsFromAndExtractsToTheDssFile( ) throws Exception
	{
		DescriptionTx id = new DescriptionTx("Tulsa.Flow.Inst.1Hour.0.DSS");
		DssAction post = new DssAction(DssAction.POST, Const.REPLACE_ALL, template(id, T, T + H));
		// POST loads the DSS record into the database, answering "t"; the retrieve then reads back
		// the file's 10 and 20.
		assertEquals("t", dbi.doExtractPost(List.of(post)).get(0).getReturnValue());
		assertArrayEquals(new double[] { 10, 20 }, ((DataSetTx) retrieve(id, T, T + H).getData()).getValues(), 0);

		// After a third value, 30 at 0300, is stored, EXTRACT writes the three-hour window back to
		// the DSS file.
		doAction(new Action(2000, Const.REPLACE_ALL, values(id, new long[] { T + 2 * H }, new double[] { 30 })));
		DssAction extract = dbi.doExtractPost(List.of(new DssAction(DssAction.EXTRACT, 0, template(id, T, T + 2 * H)))).get(0);
		assertEquals("T", extract.getReturnValue());
		assertEquals(3, ((DataSetTx) extract.getData()).getNumberValues());
		assertTrue(Files.readString(dss).contains("01JAN2000 0300 30.0"));

		// Version None has no mapping, so a POST finds nothing to read.
		DssAction unmapped = new DssAction(DssAction.POST, 0, template(new DescriptionTx("Tulsa.Flow.Inst.1Hour.0.None"), T, T));
		assertEquals("There was no data to read.", dbi.doExtractPost(List.of(unmapped)).get(0).getReturnValue());
	}

	@Test
	public void loginPasswordTravelsEncrypted( ) throws Exception
	{
		// getAuthenticator gives the server's RSA public key as Base64 X.509 bytes, and the
		// password is encrypted with it.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
			new X509EncodedKeySpec(Base64.getDecoder().decode(dbi.getAuthenticator()))));
		assertTrue(dbi.setLoginPassword("DBI", Base64.getEncoder().encodeToString(cipher.doFinal("secret".getBytes()))));
		// A password that was not encrypted with that key is refused.
		assertFalse(dbi.setLoginPassword("DBI", "not encrypted"));

		KeyPair client = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The server encrypts the stored password with the client's public key, so only the
		// matching private key recovers it.
		ConnectionLoginInfo info = dbi.getConnectionLoginInfo(client.getPublic());
		cipher.init(Cipher.DECRYPT_MODE, client.getPrivate());
		assertEquals("secret", new String(cipher.doFinal(Base64.getDecoder().decode(info.getPassword()))));
	}

	@Test
	public void storesRetrievesAndCachesTimeSeries( ) throws Exception
	{
		DescriptionTx id = new DescriptionTx("Tulsa.Flow.Inst.1Hour.0.Store");
		long[] times = { T, T + H, T + 2 * H };
		// The first store carries only the id; the second adds three values with REPLACE_ALL.
		assertEquals(1, doAction(new Action(2000, 0, id)));
		assertEquals(1, doAction(new Action(2000, Const.REPLACE_ALL, values(id, times, new double[] { 1, 2, 3 }))));

		Action first = retrieve(id, T, T + 2 * H);
		assertEquals("t", first.getReturnValue());
		DataSetTx data = (DataSetTx) first.getData();
		assertArrayEquals(times, data.getTimes());
		assertArrayEquals(new double[] { 1, 2, 3 }, data.getValues(), 0);
		assertArrayEquals(new int[] { 3, 3, 3 }, data.getQualityTx().getIntQuality());
		assertEquals(CFS, data.getUnits());

		// This window lies inside the one just retrieved, so the cache answers it.
		Action inside = retrieve(id, T + H, T + 2 * H);
		assertEquals("CACHE", inside.getProcessedBy());
		assertArrayEquals(new double[] { 2, 3 }, ((DataSetTx) inside.getData()).getValues(), 0);
		assertEquals("No Values in Time Window.", retrieve(id, T + 10 * H, T + 12 * H).getReturnValue());

		// inside the cached window the cache and the database both take the store
		double missing = rma.util.RMAConst.UNDEFINED_DOUBLE;
		// With REPLACE_WITH_NON_MISSING the undefined value at T leaves 1 in place and 7 replaces
		// 2: [1, 2, 3] becomes [1, 7, 3].
		assertEquals(1, doAction(new Action(2000, Const.REPLACE_WITH_NON_MISSING,
			values(id, new long[] { T, T + H }, new double[] { missing, 7 }))));
		Action cached = retrieve(id, T, T + 2 * H);
		assertEquals("CACHE", cached.getProcessedBy());
		assertArrayEquals(new double[] { 1, 7, 3 }, ((DataSetTx) cached.getData()).getValues(), 0);

		// the existing value at T stays, the new one at T + 3H goes in
		assertEquals(1, doAction(new Action(2000, Const.DO_NOT_REPLACE,
			values(id, new long[] { T, T + 3 * H }, new double[] { 9, 4 }))));
		// Reaching T + 3H goes past the cached window, so the database answers, with 9 at T
		// refused and 4 added.
		Action after = retrieve(id, T, T + 3 * H);
		assertEquals("JDBC", after.getProcessedBy());
		assertArrayEquals(new double[] { 1, 7, 3, 4 }, ((DataSetTx) after.getData()).getValues(), 0);

		// a store beyond the cached window tells nothing of the times between
		DescriptionTx gap = new DescriptionTx("Tulsa.Flow.Inst.1Hour.0.Gap");
		// Values 1 to 10 at T to T + 9H.
		storeTenHours(gap);
		// Caches T to T + 2H; the store at T + 9H below falls outside that window, and T + 4H and
		// T + 5H must still read 5 and 6 (i + 1 for i = 4, 5).
		retrieve(gap, T, T + 2 * H);
		doAction(new Action(2000, Const.REPLACE_ALL, values(gap, new long[] { T + 9 * H }, new double[] { 99 })));
		assertArrayEquals(new double[] { 5, 6 }, ((DataSetTx) retrieve(gap, T + 4 * H, T + 5 * H).getData()).getValues(), 0);

		// DELETE_INSERT clears from its first to its last value, as the database does
		DescriptionTx gap2 = new DescriptionTx("Tulsa.Flow.Inst.1Hour.0.Gap2");
		storeTenHours(gap2);
		// Caches all ten hours so the cleared window below is answered from the cache.
		retrieve(gap2, T, T + 9 * H);
		// The template spans 3H to 6H but the only value is at 4H, so only 4H changes: 3H keeps 4
		// and 4H becomes 55.
		doAction(new Action(2000, Const.DELETE_INSERT, new DataSetTx(template(gap2, T + 3 * H, T + 6 * H),
			new long[] { T + 4 * H }, new double[] { 55 }, null, CFS)));
		Action cleared = retrieve(gap2, T + 3 * H, T + 4 * H);
		assertEquals("CACHE", cleared.getProcessedBy());
		assertArrayEquals(new double[] { 4, 55 }, ((DataSetTx) cleared.getData()).getValues(), 0);
	}

	/**
	 * Stores value i + 1 at T + i·H for i from 0 to 9.
	 */
	static void storeTenHours( DescriptionTx id ) throws Exception
	{
		long[] times = new long[10];
		double[] values = new double[10];
		for (int i = 0; i < 10; i++)
		{
			times[i] = T + i * H;
			values[i] = i + 1;
		}
		doAction(new Action(2000, Const.REPLACE_ALL, values(id, times, values)));
	}

	@Test
	public void renamesAndDeletesLeaveNoStaleCopy( ) throws Exception
	{
		DescriptionTx id = new DescriptionTx("Tulsa.Stage.Inst.1Hour.0.Old");
		DescriptionTx renamed = new DescriptionTx("Tulsa.Stage.Inst.1Hour.0.New");
		doAction(new Action(2000, Const.REPLACE_ALL, values(id, new long[] { T, T + H }, new double[] { 5, 6 })));
		assertEquals("t", retrieve(id, T, T + H).getReturnValue());

		// After the rename the old id is unknown and the new one carries the values.
		assertEquals("t", call(new UpdateAction(id, renamed)).getReturnValue());
		assertTrue(retrieve(id, T, T + H).getReturnValue().contains("not found"));
		assertEquals("t", retrieve(renamed, T, T + H).getReturnValue());
		// Renaming the old id a second time fails because it no longer exists.
		String missing = call(new UpdateAction(id, renamed)).getReturnValue();
		assertTrue(missing, missing.contains("Time series id not found: " + id));

		// Code 3100 leaves the id with no values, while 3200 removes the id itself, as the
		// following retrieves show.
		assertEquals("t", call(new Action(3000, 3100, renamed)).getReturnValue());
		assertEquals("No Values in Time Window.", retrieve(renamed, T, T + H).getReturnValue());
		assertEquals("t", call(new Action(3000, 3200, renamed)).getReturnValue());
		assertTrue(retrieve(renamed, T, T + H).getReturnValue().contains("not found"));
	}

	@Test
	public void servesTheSixCatalogs( ) throws Exception
	{
		// Stores a bare id so the catalogs have at least one series to list.
		doAction(new Action(2000, 0, new DescriptionTx("Tulsa.Flow.Inst.1Hour.0.Cat")));
		for (String table : new String[] { "cat_ts_desc", "cat_location", "cat_parameter", "cat_state",
			"cat_county", "cat_timezone" })
		{
			Action action = call(new Action(1000, 0, new CatalogTemplate("cwms_cat." + table)));
			assertEquals("T", action.getReturnValue());
			assertTrue(table, ((Catalog) action.getData()).getRows().size() > 0);
		}
		// An unknown catalog still answers "T" but with no data.
		Action unknown = call(new Action(1000, 0, new CatalogTemplate("cwms_cat.cat_unknown")));
		assertEquals("T", unknown.getReturnValue());
		assertNull(unknown.getData());
	}

	@Test
	public void otherDataGetsItsReply( ) throws Exception
	{
		assertEquals(new DeprecatedJdbcObjectException().getMessage(),
			call(new Action(1000, 0, new RatingTimeSeries())).getReturnValue());
		assertEquals("No database object for hec.data.location.Location.",
			call(new Action(1000, 0, new Location("Tulsa"))).getReturnValue());
		// The list-of-objects overload returns 1 for one item.
		assertEquals(1, dbi.doAction(1000, List.<Serializable> of(new CatalogTemplate("cwms_cat.cat_state"))));
		// a runtime exception answers its own action only
		List<Action> both = callAll(new Action(1000, 0, new DescriptionTx("Tulsa.Flow.Inst.1Hour.0.Any")),
			new Action(1000, 0, new CatalogTemplate("cwms_cat.cat_state")));
		// The DescriptionTx read fails with a ClassCastException in its own return value while the
		// catalog after it is still served.
		assertTrue(both.get(0).getReturnValue(), both.get(0).getReturnValue().startsWith("java.lang.ClassCastException"));
		assertEquals("T", both.get(1).getReturnValue());
	}

	@Test
	public void wrongPasswordShutsDown( ) throws Exception
	{
		// A separate database whose RMI URL uses port 0, with its login file rewritten to a wrong
		// DBI password.
		TestDatabase other = new TestDatabase("cwms.dbi.server=rmi://localhost:0/DbiHandler");
		try
		{
			Files.write(other.conf, List.of(other.url + " DBI/wrong"));
			String result = JavaProcess.run(Map.of("CWMS_HOME", other.home.toString()), null, WcdsOraApp.class);
			// The server exits with 255 and reports the failed login.
			assertTrue(result, result.startsWith("255\n") && result.contains("Unable to login to Oracle. Shutting Down."));
		}
		finally
		{
			other.stop();
		}
	}
}
