// Stand-in for hec.data.meta.ParameterCatalogQuery: the template of the parameter catalog.
package hec.data.meta;

public class ParameterCatalogQuery
{
	public static CatalogTemplate getParameterCatalogTemplate( )
	{
		return new CatalogTemplate("cwms_cat.cat_parameter", "PARAMETER_ID", "UNIT_ID", "LONG_NAME");
	}
}
