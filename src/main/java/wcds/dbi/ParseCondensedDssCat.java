/*
 * Command-line tool that scans a fixed-column condensed DSS catalog, counts 1Hour and 1Day
 * records, and estimates from each record's date span how many values they hold. Lines that are
 * empty, start with two spaces or contain "Tag" are skipped, and other lines are cut at fixed
 * character columns. The value total and both counts are printed at the end.
 */
package wcds.dbi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import rma.util.RMAIO;

/**
 * Counts the hourly and daily records and estimates the total number of values
 * in a condensed DSS catalog.
 */
public class ParseCondensedDssCat
{

	public static void err( )
	{
		System.out.println("USAGE: wcds.dbi.ParseCondensedDssCat <dssfile.dsd>");
		System.exit(1);
	}

	public static void main( String[] args )
	{
		int numrec = -1;
		int base = -1;
		long totalvals = 0;
		int dailycount = 0;
		int hourlycount = 0;
		// One day is 86,400,000 ms, and a month is taken as 31 days.
		long milliDay = 1000 * 60 * 60 * 24;
		long milliMonth = milliDay * 31;
		if (args.length < 1)
		{
			err();
		}
		File dsd = new File(args[0]);
		if (!dsd.canRead())
		{
			err();
		}

		String line = null;
		try (BufferedReader br = new BufferedReader(new FileReader(dsd)))
		{
			line = br.readLine();
			while (line != null)
			{

				if (line.length() > 0 && !line.substring(0, 2).equals("  ")
					&& line.indexOf("Tag") == -1)
				{
					String apart = line.substring(0, 11);
					String bpart = line.substring(11, 23);
					@SuppressWarnings("unused")
					String cpart = line.substring(23, 38);
					@SuppressWarnings("unused")
					String dpart = line.substring(38, 60);
					@SuppressWarnings("unused")
					String fpart = line.substring(60, 78);

					String epart = line.substring(78, 86);
					String dpart1 = line.substring(86, 95);
					String dpart2 = null;
					// A second date is read only when the line is at least 107 characters long.
					if (line.length() >= 107)
					{
						dpart2 = line.substring(98, 107);
					}
					
					// Records of other intervals add no values.
					base = 0;
					if (epart.trim().equalsIgnoreCase("1Hour"))
					{
						
						hourlycount++;
						base = 24;
					}
					else if (epart.trim().equalsIgnoreCase("1Day"))
					{
						dailycount++;
						base = 1;
					}

					// time span covered by the record
					long t1 = RMAIO.parseDate(dpart1 + " 0100");
					long t2 = t1 + milliMonth;
					if (dpart2 != null)
					{
						// add a month to cover the last block
						t2 = RMAIO.parseDate(dpart2 + " 0100") + milliMonth;
					}

					// Days are truncated by integer division. Example: an hourly record with a
					// first date of January 1, 2000 and a second of February 1 spans to March 3,
					// which is 62 days, so it counts 24 × 62 = 1488 values. With no second date it
					// counts 31 days, or 744 values.
					long msdiff = t2 - t1;
					long daydiff = msdiff / 1000 / 60 / 60 / 24;
					long numvals = base * daydiff;
					totalvals += numvals;

				}
				line = br.readLine();
			}

		}
		catch (Exception e)
		{
			// Any exception, including one from a line too short for the fixed columns, stops the
			// scan, and the totals gathered so far are still printed.
			System.out.println("ERROR:  " + line + "  " + e);
			e.printStackTrace();
		}

		System.out.println("TOTAL VALS   " + totalvals);
		System.out.println("TOTAL DAILY  " + dailycount);
		System.out.println("TOTAL HOURLY " + hourlycount);

	}

}
