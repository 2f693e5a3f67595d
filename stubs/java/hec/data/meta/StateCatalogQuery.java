// Stand-in for hec.data.meta.StateCatalogQuery: the template of the state catalog.
package hec.data.meta;

public class StateCatalogQuery
{
	public static CatalogTemplate getStateCatalogTemplate( )
	{
		return new CatalogTemplate("cwms_cat.cat_state", "STATE_INITIAL", "STATE_NAME");
	}
}
