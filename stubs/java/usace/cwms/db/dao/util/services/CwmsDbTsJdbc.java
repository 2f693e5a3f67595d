// Stand-in for the usace.cwms.db.dao.ifc.ts.CwmsDbTs implementation: time-series ids and values in
// the stand-in tables; ids are per office (null: the default office) and compare without case.
package usace.cwms.db.dao.util.services;

import hec.lang.Const;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

import rma.util.RMAConst;

import usace.cwms.db.dao.ifc.ts.CwmsDbTs;

class CwmsDbTsJdbc implements CwmsDbTs
{
	/**
	 * DATE_TIME, VALUE (in the stored units) and QUALITY_CODE of the first id in [start, end], in
	 * time order; the statement closes with the result set. Units cannot be converted, so other
	 * units than the stored ones fail.
	 */
	@Override
	public ResultSet retrieve( Connection c, String officeId, String[] tsIds, String[] units,
		Timestamp versionDate, boolean maxVersion, Timestamp startTime, Timestamp endTime,
		Number inclusive, boolean trim, Timestamp[] transactionTime ) throws SQLException
	{
		long code = existing(c, officeId, tsIds[0]);
		checkUnits(c, code, tsIds[0], units == null ? null : units[0], false);
		PreparedStatement ps = c.prepareStatement("SELECT DATE_TIME, \"VALUE\", QUALITY_CODE FROM TS_VALUE"
			+ " WHERE TS_CODE = ? AND DATE_TIME BETWEEN ? AND ? ORDER BY DATE_TIME");
		ps.setLong(1, code);
		ps.setTimestamp(2, startTime, utc());
		ps.setTimestamp(3, endTime, utc());
		ps.closeOnCompletion();
		return ps.executeQuery();
	}

	/**
	 * Creates a missing id. DELETE INSERT first clears the stored values from the first to the last
	 * time given; otherwise each value goes in where Const.replaces says so.
	 */
	@Override
	public void store( Connection c, String officeId, String tsId, String units, long[] times,
		double[] values, int[] quality, int count, String storeRule, boolean overrideProtection,
		Timestamp versionDate ) throws SQLException
	{
		int rule = Const.DELETE_INSERT;
		while (Const.getRule(rule) != null && !Const.getRule(rule).equals(storeRule))
		{
			rule++;
		}
		if (Const.getRule(rule) == null)
		{
			throw new SQLException("Unknown store rule: " + storeRule);
		}
		Long code = code(c, officeId, tsId);
		if (code == null)
		{
			code = createTsCodeBigInteger(c, officeId, tsId, 0, 0, 0, false, true).longValue();
		}
		checkUnits(c, code, tsId, units, true);
		if (rule == Const.DELETE_INSERT && count > 0)
		{
			update(c, "DELETE FROM TS_VALUE WHERE TS_CODE = ? AND DATE_TIME BETWEEN ? AND ?", code,
				new Timestamp(times[0]), new Timestamp(times[count - 1]));
		}
		try (PreparedStatement old = c.prepareStatement("SELECT \"VALUE\" FROM TS_VALUE WHERE TS_CODE = ? AND DATE_TIME = ?"))
		{
			for (int i = 0; i < count; i++)
			{
				Timestamp time = new Timestamp(times[i]);
				old.setLong(1, code);
				old.setTimestamp(2, time, utc());
				boolean exists;
				double oldValue = RMAConst.UNDEFINED_DOUBLE;
				try (ResultSet rs = old.executeQuery())
				{
					exists = rs.next();
					if (exists && rs.getObject(1) != null)
					{
						oldValue = rs.getDouble(1);
					}
				}
				if (Const.replaces(rule, exists, oldValue, values[i]))
				{
					update(c, "MERGE INTO TS_VALUE KEY (TS_CODE, DATE_TIME) VALUES (?, ?, ?, ?)", code, time,
						values[i], quality == null ? 0 : quality[i]);
				}
			}
		}
	}

	/**
	 * An id that exists already fails on the table's unique key.
	 */
	@Override
	public BigInteger createTsCodeBigInteger( Connection c, String officeId, String tsId,
		int utcOffsetMinutes, int intervalForward, int intervalBackward, boolean versioned,
		boolean activeFlag ) throws SQLException
	{
		try (PreparedStatement ps = c.prepareStatement("INSERT INTO TS_ID (OFFICE_ID, TS_ID, INTERVAL_UTC_OFFSET)"
			+ " VALUES (?, ?, ?)", new String[] { "TS_CODE" }))
		{
			ps.setString(1, office(c, officeId));
			ps.setString(2, tsId);
			ps.setInt(3, utcOffsetMinutes);
			ps.executeUpdate();
			try (ResultSet rs = ps.getGeneratedKeys())
			{
				rs.next();
				return BigInteger.valueOf(rs.getLong(1));
			}
		}
	}

	@Override
	public void rename( Connection c, String officeId, String fromTsId, String toTsId )
		throws SQLException
	{
		update(c, "UPDATE TS_ID SET TS_ID = ? WHERE TS_CODE = ?", toTsId, existing(c, officeId, fromTsId));
	}

	@Override
	public void deleteData( Connection c, String officeId, String tsId ) throws SQLException
	{
		update(c, "DELETE FROM TS_VALUE WHERE TS_CODE = ?", existing(c, officeId, tsId));
	}

	/**
	 * An id that still has values fails on the values' foreign key.
	 */
	@Override
	public void deleteKey( Connection c, String officeId, String tsId ) throws SQLException
	{
		update(c, "DELETE FROM TS_ID WHERE TS_CODE = ?", existing(c, officeId, tsId));
	}

	@Override
	public void deleteAll( Connection c, String officeId, String tsId ) throws SQLException
	{
		long code = existing(c, officeId, tsId);
		update(c, "DELETE FROM TS_VALUE WHERE TS_CODE = ?", code);
		update(c, "DELETE FROM TS_ID WHERE TS_CODE = ?", code);
	}

	private static String office( Connection c, String officeId ) throws SQLException
	{
		if (officeId != null)
		{
			return officeId;
		}
		try (PreparedStatement ps = c.prepareStatement("SELECT OFFICE_ID FROM OFFICE WHERE IS_DEFAULT");
			ResultSet rs = ps.executeQuery())
		{
			if (!rs.next())
			{
				throw new SQLException("No default office");
			}
			return rs.getString(1);
		}
	}

	/**
	 * The id's code, or null when the office has no such id.
	 */
	private static Long code( Connection c, String officeId, String tsId ) throws SQLException
	{
		try (PreparedStatement ps = c.prepareStatement("SELECT TS_CODE FROM TS_ID WHERE OFFICE_ID = ? AND TS_ID = ?"))
		{
			ps.setString(1, office(c, officeId));
			ps.setString(2, tsId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getLong(1) : null;
			}
		}
	}

	private static long existing( Connection c, String officeId, String tsId ) throws SQLException
	{
		Long code = code(c, officeId, tsId);
		if (code == null)
		{
			throw new SQLException("Time series id not found: " + tsId);
		}
		return code;
	}

	/**
	 * Checks that units (none given, or the same) fit the id's stored units; a store gives an id
	 * without units its units.
	 */
	private static void checkUnits( Connection c, long code, String tsId, String units, boolean store )
		throws SQLException
	{
		if (units == null || units.isEmpty())
		{
			return;
		}
		if (store)
		{
			update(c, "UPDATE TS_ID SET UNIT_ID = ? WHERE TS_CODE = ? AND UNIT_ID IS NULL", units, code);
		}
		try (PreparedStatement ps = c.prepareStatement("SELECT UNIT_ID FROM TS_ID WHERE TS_CODE = ?"))
		{
			ps.setLong(1, code);
			try (ResultSet rs = ps.executeQuery())
			{
				rs.next();
				String stored = rs.getString(1);
				if (stored != null && !stored.equals(units))
				{
					throw new SQLException("Cannot convert " + tsId + " between " + stored + " and " + units);
				}
			}
		}
	}

	private static void update( Connection c, String sql, Object... params ) throws SQLException
	{
		try (PreparedStatement ps = c.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				if (params[i] instanceof Timestamp)
				{
					ps.setTimestamp(i + 1, (Timestamp) params[i], utc());
				}
				else
				{
					ps.setObject(i + 1, params[i]);
				}
			}
			ps.executeUpdate();
		}
	}

	private static Calendar utc( )
	{
		return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	}
}
