// Stand-in for hec.data.tx.QualityTx: one integer quality code per value.
package hec.data.tx;

public class QualityTx implements java.io.Serializable
{
	private final int[] _quality;

	public QualityTx( int size )
	{
		_quality = new int[size];
	}

	public QualityTx( int[] quality )
	{
		_quality = quality.clone();
	}

	public void setIntegerAt( int quality, int index )
	{
		_quality[index] = quality;
	}

	public int[] getIntQuality( )
	{
		return _quality;
	}
}
