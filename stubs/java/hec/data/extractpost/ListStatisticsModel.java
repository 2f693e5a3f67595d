// Stand-in for hec.data.extractpost.ListStatisticsModel: what an extract or a post moved, a count
// of series and of values.
package hec.data.extractpost;

public class ListStatisticsModel implements java.io.Serializable
{
	private int _numberSeries;
	private int _numberValues;

	public void add( int numberValues )
	{
		_numberSeries++;
		_numberValues += numberValues;
	}

	public int getNumberSeries( )
	{
		return _numberSeries;
	}

	public int getNumberValues( )
	{
		return _numberValues;
	}
}
