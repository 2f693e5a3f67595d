// Stand-in for hec.data.TsTranslator: translation between DSS pathnames and time-series descriptions.
package hec.data;

import hec.data.tx.DataSetTx;
import hec.data.tx.DescriptionTx;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.stringContainer;

import java.util.Properties;

public class TsTranslator
{
	public static String[] parseDssPath( String pathname )
	{
		throw new UnsupportedOperationException("Not yet written: this stand-in gets its behaviour with the issue that names it.");
	}

	public static DescriptionTx dssPathToTsDescription( HecDataManager dataManager, String pathname )
	{
		throw new UnsupportedOperationException("Not yet written: this stand-in gets its behaviour with the issue that names it.");
	}

	public static void dssPathUnitsAndType( stringContainer units, stringContainer type,
		HecDataManager dataManager, String pathname )
	{
		throw new UnsupportedOperationException("Not yet written: this stand-in gets its behaviour with the issue that names it.");
	}

	public static Properties getListProperties( String fileName )
	{
		return new Properties();
	}

	public static int tsToDss( Properties tsToDssMapping, String dssFile, DataSetTx dataSet )
	{
		throw new UnsupportedOperationException("Not yet written: this stand-in gets its behaviour with the issue that names it.");
	}

	public static DataSetTx dssToTs( Properties dssToTsMapping, String dssFile, String dssPath,
		Units units, String officeId, long[] timeWindow )
	{
		throw new UnsupportedOperationException("Not yet written: this stand-in gets its behaviour with the issue that names it.");
	}
}
