// Stand-in for hec.data.meta.TimeZoneCatalogQuery: the template of the time zone catalog.
package hec.data.meta;

public class TimeZoneCatalogQuery
{
	public static CatalogTemplate getTimeZoneCatalogTemplate( )
	{
		return new CatalogTemplate("cwms_cat.cat_timezone", "TIME_ZONE_NAME", "UTC_OFFSET");
	}
}
