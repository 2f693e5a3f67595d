// Stand-in for hec.data.tx.DataSetTxTemplate: a request for one time series over a time window in
// given units; a data set that holds no values yet.
package hec.data.tx;

import hec.data.Units;

public class DataSetTxTemplate extends DataSetTx
{
	private final boolean _preserveRejectedAndMissingValues;
	private final long _maxTimeGap;

	public DataSetTxTemplate( DescriptionTx description, long startTime, long endTime, Units units )
	{
		this(description, startTime, endTime, units, false, 0);
	}

	public DataSetTxTemplate( DescriptionTx description, long startTime, long endTime, Units units,
		boolean preserveRejectedAndMissingValues, long maxTimeGap )
	{
		super(description, startTime, endTime, units);
		_preserveRejectedAndMissingValues = preserveRejectedAndMissingValues;
		_maxTimeGap = maxTimeGap;
	}

	public boolean getPreserveRejectedAndMissingValues( )
	{
		return _preserveRejectedAndMissingValues;
	}

	public long getMaxTimeGap( )
	{
		return _maxTimeGap;
	}
}
