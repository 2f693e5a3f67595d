// Stand-in for hec.data.meta.DescriptionTxCatalogQuery: the template of the time-series id catalog.
package hec.data.meta;

public class DescriptionTxCatalogQuery
{
	public static CatalogTemplate getDescriptionTxCatalogTemplate( )
	{
		return new CatalogTemplate("cwms_cat.cat_ts_desc", "DB_OFFICE_ID", "CWMS_TS_ID", "INTERVAL_UTC_OFFSET");
	}
}
