/*
 * Runs TsToDssTranslator through DssToTsTranslatorTest's translate helper and expects one mapping
 * line per time series, from its id to a DSS path with units and data type.
 */
package wcds.dbi;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TsToDssTranslatorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesOneLinePerSeriesWithUnitsAndType( ) throws Exception
	{
		assertEquals(Arrays.asList(
			"LOC1.Flow.Inst.1Hour.0.OBS=/BASIN/LOC1/FLOW//1HOUR/OBS/;Units=cfs;Type=INST-VAL",
			"LOC2.Precip.Total.1Day.1Day.OBS=/BASIN/LOC2/PRECIP//1DAY/OBS/;Units=in;Type=PER-CUM",
			"LOC2.Temp-Water.Ave.15Minutes.15Minutes.REV=/BASIN/LOC2/TEMP-WATER//15MIN/REV/;Units=F;Type=PER-AVER"),
			DssToTsTranslatorTest.translate(TsToDssTranslator.class, tmp.newFile()));
	}
}
