package wcds.dbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ParseCondensedDssCatTest
{
	@Test
	public void countsHourlyAndDailyRecordsAndTheirValues( )
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try
		{
			ParseCondensedDssCat.main(new String[] { "src/test/resources/condensed.dsd" });
		}
		finally
		{
			System.setOut(out);
		}
		// hourly: 31 days = 744, 01JAN2000 - 01MAR2000 plus a month = 91 days = 2184;
		// daily: 31, 01JAN2000 - 01FEB2000 plus a month = 62; the 15MIN record adds no values
		assertEquals("TOTAL VALS   3021\nTOTAL DAILY  2\nTOTAL HOURLY 2\n", buffer.toString());
	}

	@Test
	public void noArgumentPrintsUsageAndExits1( ) throws Exception
	{
		String result = JavaProcess.run(null, null, ParseCondensedDssCat.class);
		assertTrue(result, result.startsWith("1\nUSAGE: wcds.dbi.ParseCondensedDssCat"));
	}
}
