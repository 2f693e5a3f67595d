// Stand-in for hec.data.meta.CountyCatalogQuery: the template of the county catalog.
package hec.data.meta;

public class CountyCatalogQuery
{
	public static CatalogTemplate getCountyCatalogTemplate( )
	{
		return new CatalogTemplate("cwms_cat.cat_county", "COUNTY_ID", "COUNTY_NAME", "STATE_INITIAL");
	}
}
