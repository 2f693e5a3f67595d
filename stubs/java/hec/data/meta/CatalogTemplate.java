// Stand-in for hec.data.meta.CatalogTemplate: names a catalog table and the columns read from it.
package hec.data.meta;

public class CatalogTemplate implements java.io.Serializable
{
	private final String _table;
	private final String[] _columnNames;

	public CatalogTemplate( String table, String... columnNames )
	{
		_table = table;
		_columnNames = columnNames;
	}

	public String getTable( )
	{
		return _table;
	}

	public String[] getColumnNames( )
	{
		return _columnNames;
	}
}
