// Stand-in for hec.data.tx.CatalogTx: the catalog of time-series descriptions.
package hec.data.tx;

import java.util.ArrayList;
import java.util.List;

public class CatalogTx implements java.io.Serializable
{
	private final List<DescriptionTx> _descriptions = new ArrayList<DescriptionTx>();

	public CatalogTx( List<DescriptionTx> descriptions )
	{
		_descriptions.addAll(descriptions);
	}

	public synchronized void add( DescriptionTx description )
	{
		if (!_descriptions.contains(description))
		{
			_descriptions.add(description);
		}
	}

	public synchronized void delete( DescriptionTx description )
	{
		_descriptions.remove(description);
	}

	@Override
	public synchronized String toString( )
	{
		return _descriptions.toString();
	}
}
