/*
 * Command-line tool that reads the pathnames found in a DSS file and turns each into a time-series
 * description with TsTranslator. It writes one "pathname=description" line per series to standard
 * output and to the output file. Pathnames are keyed with the D part blanked, so the blocks of one
 * series collapse into one line, and the last block seen supplies the description. Lines come out
 * in Hashtable order, not catalog order.
 */
package wcds.dbi;

import hec.data.tx.DescriptionTx;
import hec.heclib.dss.HecDataManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Translates the pathnames of a dss file to TS descriptions on the
 * command-line:<br>
 * java wcds.dbi.DssToTsTranslator &lt;dss file&gt; &lt;translation file&gt;
 */
public class DssToTsTranslator
{

	public static void main( String[] args )
	{
		try
		{

			// A wrong argument count prints the usage line and exits with status 0.
			if (args.length != 2)
			{
				System.out
						.println("USAGE: wcds.dbi.DssToTsTranslator <dss file> <translation file>");
				System.exit(0);
			}

			Vector pathnameList = new Vector();

			HecDataManager dataManager = new HecDataManager();

			String dssFilePath = args[0];
			dataManager.setDSSFileName(dssFilePath);
			dataManager.searchDSSPaths("", pathnameList);

			/**
			 * need to remove dups after transformations
			 */
			Hashtable hash = new Hashtable();

			// *****SETUP*****//
			BufferedWriter writer = null;
			try
			{
				String outFilePath = args[1];
				writer = new BufferedWriter(new FileWriter(outFilePath));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			for (int ii = 0; ii < pathnameList.size(); ii++)
			{
				Object obj = pathnameList.elementAt(ii);
				String str = obj.toString();
				StringBuffer buf = new StringBuffer("/");

				DescriptionTx tsdesc = TsTranslator.dssPathToTsDescription(dataManager, str);
				// Pathnames that yield no description are skipped.
				if (tsdesc != null)
				{

					String[] dssPath = TsTranslator.parseDssPath(str);

					/**
					 * dss parts
					 */
					String aPart = dssPath[0];
					String bPart = dssPath[1];
					String cPart = dssPath[2];
					String dPart = dssPath[3];
					String ePart = dssPath[4];
					String fPart = dssPath[5];

					// pathname without the D part
					buf.append(aPart + "/");
					buf.append(bPart + "/");
					buf.append(cPart + "/");
					// The D part is left empty, so /A/B/C/D/E/F/ becomes the key /A/B/C//E/F/.
					buf.append("/");
					buf.append(ePart + "/");
					buf.append(fPart + "/");
					String pathString = buf.toString();
					buf.append("=");
					buf.append(tsdesc.toString());

					// A later pathname with the same key replaces the earlier line.
					hash.put(pathString, buf.toString());
				}// tsdesc

			}

			Enumeration enumeration = hash.elements();
			while (enumeration.hasMoreElements())
			{
				Object obj = enumeration.nextElement();
				System.out.println(obj.toString());
				try
				{
					writer.write(obj.toString());
					writer.newLine();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			dataManager.done();
			try
			{
				writer.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
