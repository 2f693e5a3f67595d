// Stand-in for usace.cwms.db.dao.ifc.ts.CwmsDbTs: time-series calls on the database.
package usace.cwms.db.dao.ifc.ts;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public interface CwmsDbTs
{
	/**
	 * Rows with DATE_TIME, VALUE and QUALITY_CODE for the first id, in the first units.
	 */
	public ResultSet retrieve( Connection c, String officeId, String[] tsIds, String[] units,
		Timestamp versionDate, boolean maxVersion, Timestamp startTime, Timestamp endTime,
		Number inclusive, boolean trim, Timestamp[] transactionTime ) throws SQLException;

	public void store( Connection c, String officeId, String tsId, String units, long[] times,
		double[] values, int[] quality, int count, String storeRule, boolean overrideProtection,
		Timestamp versionDate ) throws SQLException;

	public BigInteger createTsCodeBigInteger( Connection c, String officeId, String tsId,
		int utcOffsetMinutes, int intervalForward, int intervalBackward, boolean versioned,
		boolean activeFlag ) throws SQLException;

	public void rename( Connection c, String officeId, String fromTsId, String toTsId )
		throws SQLException;

	public void deleteData( Connection c, String officeId, String tsId ) throws SQLException;

	public void deleteKey( Connection c, String officeId, String tsId ) throws SQLException;

	public void deleteAll( Connection c, String officeId, String tsId ) throws SQLException;
}
