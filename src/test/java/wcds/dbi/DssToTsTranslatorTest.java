package wcds.dbi;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DssToTsTranslatorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs a translator on the test DSS file; checks that it prints the lines it writes and
	 * returns them sorted.
	 */
	static List<String> translate( Class<?> tool, File out ) throws Exception
	{
		String result = JavaProcess.run(null, null, tool, "src/test/resources/dss/basin.dss",
			out.getPath());
		List<String> lines = Files.readAllLines(out.toPath());
		assertEquals("0\n" + String.join("\n", lines) + "\n", result);
		Collections.sort(lines);
		return lines;
	}

	@Test
	public void writesOneLinePerSeriesWithoutTheDPart( ) throws Exception
	{
		// two blocks of LOC1 FLOW give one line; LOC3's 1MON interval does not translate
		assertEquals(Arrays.asList("/BASIN/LOC1/FLOW//1HOUR/OBS/=LOC1.Flow.Inst.1Hour.0.OBS",
			"/BASIN/LOC2/PRECIP//1DAY/OBS/=LOC2.Precip.Total.1Day.1Day.OBS",
			"/BASIN/LOC2/TEMP-WATER//15MIN/REV/=LOC2.Temp-Water.Ave.15Minutes.15Minutes.REV"),
			translate(DssToTsTranslator.class, tmp.newFile()));
	}

	@Test
	public void wrongArgumentCountPrintsUsage( ) throws Exception
	{
		assertEquals("0\nUSAGE: wcds.dbi.DssToTsTranslator <dss file> <translation file>\n",
			JavaProcess.run(null, null, DssToTsTranslator.class, "basin.dss"));
	}
}
