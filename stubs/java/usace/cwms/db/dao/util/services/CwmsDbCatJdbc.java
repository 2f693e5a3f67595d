// Stand-in for the usace.cwms.db.dao.ifc.cat.CwmsDbCat implementation: catalog queries on the
// stand-in tables, with the columns that the hec.data.meta catalog templates name; a null office
// (or state) selects all.
package usace.cwms.db.dao.util.services;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import usace.cwms.db.dao.ifc.cat.CwmsDbCat;

class CwmsDbCatJdbc implements CwmsDbCat
{
	/**
	 * No location or time-series groups are kept, so those arguments select nothing more.
	 */
	@Override
	public ResultSet catTsId( Connection c, String officeId, String locationCategory,
		String locationGroup, String tsCategory, String tsGroup, String tsSubselect )
		throws SQLException
	{
		return query(c, "SELECT OFFICE_ID DB_OFFICE_ID, TS_ID CWMS_TS_ID, INTERVAL_UTC_OFFSET FROM TS_ID"
			+ " WHERE OFFICE_ID = COALESCE(?, OFFICE_ID) ORDER BY OFFICE_ID, TS_ID", officeId);
	}

	/**
	 * Elevations are kept in m, the only unit given.
	 */
	@Override
	public ResultSet catLocation( Connection c, String officeId, boolean baseLocOnly,
		String categoryId, String groupId, String elevationUnit ) throws SQLException
	{
		if (elevationUnit != null && !elevationUnit.equals("m"))
		{
			throw new SQLException("Cannot convert elevations from m to " + elevationUnit);
		}
		return query(c, "SELECT L.OFFICE_ID DB_OFFICE_ID, L.LOCATION_ID, C.STATE_INITIAL, C.COUNTY_NAME,"
			+ " L.TIME_ZONE_NAME, L.ELEVATION, 'm' UNIT_ID FROM LOCATION L LEFT JOIN COUNTY C ON C.COUNTY_ID = L.COUNTY_ID"
			+ " WHERE L.OFFICE_ID = COALESCE(?, L.OFFICE_ID)" + (baseLocOnly ? " AND L.LOCATION_ID NOT LIKE '%-%'" : "")
			+ " ORDER BY L.OFFICE_ID, L.LOCATION_ID", officeId);
	}

	@Override
	public ResultSet catParameter( Connection c, String officeId ) throws SQLException
	{
		return query(c, "SELECT PARAMETER_ID, UNIT_ID, LONG_NAME FROM PARAMETER"
			+ " WHERE OFFICE_ID IS NULL OR OFFICE_ID = COALESCE(?, OFFICE_ID) ORDER BY PARAMETER_ID", officeId);
	}

	@Override
	public ResultSet catState( Connection c ) throws SQLException
	{
		return query(c, "SELECT STATE_INITIAL, STATE_NAME FROM STATE ORDER BY STATE_INITIAL");
	}

	@Override
	public ResultSet catCounty( Connection c, String stateId ) throws SQLException
	{
		return query(c, "SELECT COUNTY_ID, COUNTY_NAME, STATE_INITIAL FROM COUNTY"
			+ " WHERE STATE_INITIAL = COALESCE(?, STATE_INITIAL) ORDER BY STATE_INITIAL, COUNTY_NAME", stateId);
	}

	@Override
	public ResultSet catTimezone( Connection c ) throws SQLException
	{
		return query(c, "SELECT TIME_ZONE_NAME, UTC_OFFSET FROM TIME_ZONE ORDER BY TIME_ZONE_NAME");
	}

	/**
	 * The statement closes with its result set.
	 */
	private static ResultSet query( Connection c, String sql, String... params ) throws SQLException
	{
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
		{
			ps.setString(i + 1, params[i]);
		}
		ps.closeOnCompletion();
		return ps.executeQuery();
	}
}
