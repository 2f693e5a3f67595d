// Stand-in for hec.data.meta.LocationCatalogQuery: the template of the location catalog.
package hec.data.meta;

public class LocationCatalogQuery
{
	public static CatalogTemplate getLocationCatalogTemplate( )
	{
		return new CatalogTemplate("cwms_cat.cat_location", "DB_OFFICE_ID", "LOCATION_ID", "STATE_INITIAL", "COUNTY_NAME",
			"TIME_ZONE_NAME", "ELEVATION", "UNIT_ID");
	}
}
