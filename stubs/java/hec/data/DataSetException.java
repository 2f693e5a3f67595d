// Stand-in for hec.data.DataSetException: a data set that can't be built or changed as asked.
package hec.data;

public class DataSetException extends Exception
{
	public DataSetException( String message )
	{
		super(message);
	}
}
