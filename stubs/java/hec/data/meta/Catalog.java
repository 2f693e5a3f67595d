// Stand-in for hec.data.meta.Catalog: the rows of one catalog table, in its template's columns.
package hec.data.meta;

import java.util.List;

public class Catalog implements java.io.Serializable
{
	private final CatalogTemplate _template;
	private final List<List<String>> _rows;

	public Catalog( CatalogTemplate template, List<List<String>> rows )
	{
		_template = template;
		_rows = rows;
	}

	public List<List<String>> getRows( )
	{
		return _rows;
	}

	@Override
	public String toString( )
	{
		return _template.getTable() + _rows;
	}
}
