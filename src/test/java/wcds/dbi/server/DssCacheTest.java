/*
 * Exercises DssCache directly in this JVM. Setup copies basin.dss into a class temp folder,
 * derives both mapping files from that copy and points the cache at them through system
 * properties, all in @BeforeClass so they hold before any test builds a DssCache. Each run builds
 * a new DssCache, processes one action and reports back through that action's return value and
 * data.
 */
package wcds.dbi.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import hec.data.Units;
import hec.data.tx.DataSetTx;
import hec.data.tx.DataSetTxTemplate;
import hec.data.tx.DescriptionTx;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rma.util.RMAIO;
import wcds.dbi.DssToTsTranslator;
import wcds.dbi.TsToDssTranslator;
import wcds.lang.Action;

public class DssCacheTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final String FLOW = "LOC1.Flow.Inst.1Hour.0.OBS";
	static final long HOUR = 3600000;
	/**
	 * The test file has a 1Hour record for FLOW with values at 0100 and 0200 on 01JAN2000 and one
	 * in February.
	 */
	static final long T = RMAIO.parseDate("01JAN2000 0200");

	/** The mapping files are written by the two tools from a copy of the test DSS file. */
	@BeforeClass
	public static void settings( ) throws Exception
	{
		File dss = new File(tmp.getRoot(), "cache.dss");
		Files.copy(Paths.get("src/test/resources/dss/basin.dss"), dss.toPath());
		String[] files = { dss.getPath(), tmp.newFile().getPath(), tmp.newFile().getPath() };
		DssToTsTranslator.main(new String[] { files[0], files[1] });
		TsToDssTranslator.main(new String[] { files[0], files[2] });
		System.setProperty("CWMS_HOME", tmp.getRoot().getPath());
		System.setProperty("cwms.dbi.DssCacheFile", files[0]);
		System.setProperty("cwms.dbi.DssToTsCacheMappingFile", files[1]);
		System.setProperty("cwms.dbi.TsToDssCacheMappingFile", files[2]);
	}

	/**
	 * Flag 0 and a new cache per call, so each call reads the settings and the file afresh.
	 */
	static Action run( int code, DataSetTx data )
	{
		Action action = new Action(code, 0, data);
		new DssCache().cacheProcessAction(action);
		return action;
	}

	static DataSetTx data( String id, long... times ) throws Exception
	{
		Units cfs = new Units("cfs");
		// The window runs from times[0] to times[1], and the two values 21 and 31 must match two
		// times.
		return new DataSetTx(new DataSetTxTemplate(new DescriptionTx(id), times[0], times[1], cfs),
			times, new double[] { 21, 31 }, null, cfs);
	}

	@Test
	public void writtenValuesMergeWithTheFileAndReadBackForAWindow( ) throws Exception
	{
		assertEquals("T", run(2000, data(FLOW, T, T + HOUR)).getReturnValue());
		long feb = RMAIO.parseDate("01FEB2000 0100");
		// Reads from 0100 to 01FEB2000 0100 with no units given.
		Action read = run(1000, new DataSetTxTemplate(new DescriptionTx(FLOW), T - HOUR, feb, null));
		assertEquals("T", read.getReturnValue());
		DataSetTx got = (DataSetTx) read.getData();
		assertEquals(FLOW, got.getDescriptionTx().toString());
		// 0100 and February from the file's two blocks, 0200 replaced, 0300 added
		assertArrayEquals(new long[] { T - HOUR, T, T + HOUR, feb }, got.getTimes());
		assertArrayEquals(new double[] { 10, 21, 31, 30 }, got.getValues(), 0);
	}

	@Test
	public void unmappedOrOffIntervalDataIsRefused( ) throws Exception
	{
		String lost = "LOC9.Flow.Inst.1Hour.0.OBS";
		// LOC9 has no mapping, so a read finds no data and a write has no DSS path.
		assertEquals("There was no data to read.",
			run(1000, new DataSetTxTemplate(new DescriptionTx(lost), 0, T, null)).getReturnValue());
		assertEquals("The DSS Path was undefined or defined incorrectly.",
			run(2000, data(lost, T, T + HOUR)).getReturnValue());
		// A value at T + 30 minutes is off the 1Hour interval.
		assertEquals("Error interpolating the Time Series.",
			run(2000, data(FLOW, T, T + HOUR / 2)).getReturnValue());
	}
}
