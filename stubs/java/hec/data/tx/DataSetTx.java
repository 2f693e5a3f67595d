// Stand-in for hec.data.tx.DataSetTx: the values of one time series over a time window, with
// optional quality, in given units.
package hec.data.tx;

import hec.data.DataSetException;
import hec.data.Units;
import hec.lang.Const;

import java.util.TreeMap;

public class DataSetTx implements java.io.Serializable
{
	protected DescriptionTx _description;
	protected long _startTime;
	protected long _endTime;
	protected Units _units;
	protected long[] _times = new long[0];
	protected double[] _values = new double[0];
	protected QualityTx _quality;

	protected DataSetTx( DescriptionTx description, long startTime, long endTime, Units units )
	{
		_description = description;
		_startTime = startTime;
		_endTime = endTime;
		_units = units;
	}

	/**
	 * A copy of another data set.
	 */
	public DataSetTx( DataSetTx other )
	{
		this(other._description, other._startTime, other._endTime, other._units);
		_times = other._times.clone();
		_values = other._values.clone();
		_quality = other._quality == null ? null : new QualityTx(other._quality.getIntQuality());
	}

	/**
	 * Values over the template's window; quality may be null.
	 * 
	 * @throws DataSetException when times, values and quality differ in length
	 */
	public DataSetTx( DataSetTxTemplate template, long[] times, double[] values, QualityTx quality,
		Units units ) throws DataSetException
	{
		this(template.getDescriptionTx(), template.getStartTime(), template.getEndTime(), units);
		if (times.length != values.length
			|| (quality != null && quality.getIntQuality().length != times.length))
		{
			throw new DataSetException("Times, values and quality differ in length.");
		}
		_times = times.clone();
		_values = values.clone();
		_quality = quality;
	}

	public DescriptionTx getDescriptionTx( )
	{
		return _description;
	}

	public long getStartTime( )
	{
		return _startTime;
	}

	public long getEndTime( )
	{
		return _endTime;
	}

	public Units getUnits( )
	{
		return _units;
	}

	public long[] getTimes( )
	{
		return _times;
	}

	public double[] getValues( )
	{
		return _values;
	}

	public QualityTx getQualityTx( )
	{
		return _quality;
	}

	public int getNumberValues( )
	{
		return _values.length;
	}

	/**
	 * Cuts this data set to the template's window.
	 * 
	 * @throws DataSetException when the template asks for other units
	 */
	public void derive( DataSetTxTemplate template ) throws DataSetException
	{
		checkUnits(template.getUnits());
		TreeMap<Long, double[]> rows = rows(this);
		TreeMap<Long, double[]> kept = new TreeMap<Long, double[]>(
			rows.subMap(template.getStartTime(), true, template.getEndTime(), true));
		_startTime = template.getStartTime();
		_endTime = template.getEndTime();
		setRows(kept);
	}

	/**
	 * Merges another data set into this one under a store rule (hec.lang.Const); the window stays
	 * this one's, and values outside it are left out. DELETE_INSERT first clears from the other
	 * set's first to its last time, as the database does.
	 * 
	 * @param overrideProtection the stand-in keeps no protection flags, so it has no effect
	 * @throws DataSetException when the other data set is in other units
	 */
	public void combine( DataSetTx other, int storeRule, boolean overrideProtection )
		throws DataSetException
	{
		checkUnits(other.getUnits());
		TreeMap<Long, double[]> rows = rows(this);
		TreeMap<Long, double[]> given = rows(other);
		if (storeRule == Const.DELETE_INSERT && !given.isEmpty())
		{
			rows.subMap(given.firstKey(), true, given.lastKey(), true).clear();
		}
		for (java.util.Map.Entry<Long, double[]> row : given.subMap(_startTime, true, _endTime, true).entrySet())
		{
			double[] old = rows.get(row.getKey());
			if (Const.replaces(storeRule, old != null, old == null ? 0 : old[0], row.getValue()[0]))
			{
				rows.put(row.getKey(), row.getValue());
			}
		}
		if (_quality == null && other._quality != null)
		{
			_quality = new QualityTx(0);
		}
		setRows(rows);
	}

	@Override
	public String toString( )
	{
		return String.valueOf(_description);
	}

	private void checkUnits( Units units ) throws DataSetException
	{
		if (units != null && _units != null && !units.equals(new Units()) && !units.equals(_units))
		{
			throw new DataSetException("Units " + units + " differ from " + _units + ".");
		}
	}

	/** time -> {value, quality} */
	private static TreeMap<Long, double[]> rows( DataSetTx ds )
	{
		TreeMap<Long, double[]> rows = new TreeMap<Long, double[]>();
		for (int ii = 0; ii < ds._times.length; ii++)
		{
			int quality = ds._quality == null ? 0 : ds._quality.getIntQuality()[ii];
			rows.put(ds._times[ii], new double[] { ds._values[ii], quality });
		}
		return rows;
	}

	private void setRows( TreeMap<Long, double[]> rows )
	{
		_times = new long[rows.size()];
		_values = new double[rows.size()];
		int[] quality = new int[rows.size()];
		int ii = 0;
		for (java.util.Map.Entry<Long, double[]> row : rows.entrySet())
		{
			_times[ii] = row.getKey();
			_values[ii] = row.getValue()[0];
			quality[ii++] = (int) row.getValue()[1];
		}
		_quality = _quality == null ? null : new QualityTx(quality);
	}
}
