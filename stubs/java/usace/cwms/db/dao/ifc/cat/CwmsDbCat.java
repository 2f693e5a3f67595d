// Stand-in for usace.cwms.db.dao.ifc.cat.CwmsDbCat: catalog queries on the database; each result
// has the columns that the matching hec.data.meta catalog template names.
package usace.cwms.db.dao.ifc.cat;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface CwmsDbCat
{
	public ResultSet catTsId( Connection c, String officeId, String locationCategory,
		String locationGroup, String tsCategory, String tsGroup, String tsSubselect )
		throws SQLException;

	public ResultSet catLocation( Connection c, String officeId, boolean baseLocOnly,
		String categoryId, String groupId, String elevationUnit ) throws SQLException;

	public ResultSet catParameter( Connection c, String officeId ) throws SQLException;

	public ResultSet catState( Connection c ) throws SQLException;

	public ResultSet catCounty( Connection c, String stateId ) throws SQLException;

	public ResultSet catTimezone( Connection c ) throws SQLException;
}
