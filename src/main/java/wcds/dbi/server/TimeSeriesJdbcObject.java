/*
 * Supplies the shared time-series operations that concrete database command objects inherit:
 * looking up a numeric series code from a description, changing a series key, deleting, creating a
 * key and changing the UTC interval offset. Most operations read their input from the inherited
 * action, call a query or stored procedure on the inherited connection, and write the trimmed
 * status text or a formatted error back to the action before marking it processed. keyUpdate and
 * delete(String) first resolve the series code through getTsCode, so the stored description must
 * match an existing row. Database failures become return values or action messages instead of
 * thrown exceptions; getTsInfo, by contrast, always throws.
 */
package wcds.dbi.server;

import hec.data.tx.DescriptionTx;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import wcds.lang.Action;
import wcds.lang.UpdateAction;

/**
  This class provides support functionality for standard ActionCMD for Time Series.
  Basic methods are defined like <code>getTsInfo</code>, <code>getTsCode</code>,
  <code>keyUpdate</code>, <code>delete</code>, and <code>storeKey</code>.
*/
public abstract class TimeSeriesJdbcObject extends JdbcObject
{
	/**
	 * Each removal procedure takes the series code as its first parameter and returns a status
	 * string in its second, output parameter. delete() chooses one of them by the action's option.
	 */
	final static String DELETE_DESCRIPTION = "{call wcp_removeTimeSeriesCodeNormal(?,?)}";
	final static String DELETE_DATA = "{call wcp_removeTimeSeriesValue(?,?)}";
	final static String DELETE_ALL = "{call wcp_removeTimeSeriesCodeAll(?,?)}";

	/**
	  Create a TimeSeriesJdbcObject with the passed Connection.
	*/
	public TimeSeriesJdbcObject(Connection c) { super(c); }

	/**
	  Create a TimeSeriesJdbcObject with the passed Action and Connection.
	*/
	public TimeSeriesJdbcObject(Action action, Connection c) { super(action, c); }

	/**
	  Get the Time Series Information from the data and put it back in the Action.
	  NOT IMPLEMENTED.
	*/
	@Deprecated
	public void getTsInfo()
	{
		throw new DeprecatedJdbcObjectException();
	}

	/**
	  Get the Time Series Code for the DescriptionTx.
	  Returns Integer.MIN_VALUE if no matching code is found.
	*/
	public int getTsCode(DescriptionTx desc)
	{
		// The result stays at this sentinel when no row matches or the query fails. keyUpdate
		// compares against it to detect a missing series.
		int tscode = Integer.MIN_VALUE;

		// Values are quoted as SQL literals, so embedded single quotes are doubled
		StringBuffer sbSql = new StringBuffer("Select ts_code");
	    sbSql.append(" from wcv_ts_spec");
		// Every match is case-insensitive because both the column and the value are upper-cased.
		// Each value's closing quote is written by the next append, so every later clause begins
		// with the quote that ends the previous value.
		sbSql.append(" WHERE upper(CWMS_ID) = '");
		sbSql.append(desc.getLocationID().getBaseLocation().toUpperCase().replace("'", "''"));
		// An empty sub-location adds no clause, so rows with any SUBCWMS_ID can match. For
		// example, base location DAM with no sub-location may match several rows, and only the
		// first row's code is used.
		if (desc.getLocationID().getSubLocation().length() > 0)
		{
			sbSql.append("' AND upper(SUBCWMS_ID) = '");
			sbSql.append(desc.getLocationID().getSubLocation().toUpperCase().replace("'", "''"));
		}
		sbSql.append("' AND upper(parameter_id) = '");
		sbSql.append(desc.getParameter().getBaseParameter().toUpperCase().replace("'", "''"));
		// An empty sub-parameter likewise leaves subparameter_id unconstrained.
		if (desc.getParameter().getSubParameter().length() > 0)
		{
			sbSql.append("' AND upper(subparameter_id) = '");
			sbSql.append(desc.getParameter().getSubParameter().toUpperCase().replace("'", "''"));
		}
		sbSql.append("' AND upper(parameter_type_id) = '");
		sbSql.append(desc.getParameterType().toString().toUpperCase().replace("'", "''"));
		sbSql.append("' AND upper(interval_id) = '");
		sbSql.append(desc.getInterval().toString().toUpperCase().replace("'", "''"));
		sbSql.append("' AND upper(duration_id) = '");
		sbSql.append(desc.getDuration().toString().toUpperCase().replace("'", "''"));
		sbSql.append("' AND upper(version) = '");
		sbSql.append(desc.getVersion().toString().toUpperCase().replace("'", "''"));
		sbSql.append("'");

		System.out.println(sbSql);

		Statement getTsCode;
		try
		{
			getTsCode = connection().createStatement();
			ResultSet results = getTsCode.executeQuery(sbSql.toString());
			// Only the first row is read. With no rows, tscode keeps the sentinel.
			if (results.next())
			{
				tscode = results.getInt(1);
			}
			results.close();
			getTsCode.close();
		}
		catch (Exception e)
		{
			// Any exception is printed and swallowed, including a NullPointerException from a
			// missing part of the description, so the caller only sees the sentinel.
			e.printStackTrace();
		}
		return tscode;
	}

	/**
	  Change the Coop State.
	
	  @param coopState DbiCoopState The Cooperative State To change to
	  @return True if the Change was successful
	  NOT IMPLEMENTED
	*/
	public boolean coopStateChange(DbiCoopState coopState)
	{
		return false;
	}

	/**
	  Used when the UTC Interval Offset changes.
	
	  @param tscode Time Series Code
	  @param newIntervalOffset The New Interval Offset to be used
	  @return Whether or not the Change was successfully made
	*/
	public boolean changeUTCIntervalOffset(int tscode, int newIntervalOffset)
	{
		try
		{
			// The procedure reports its outcome through the third, output parameter.
			String sql = "{call wcp_changeTimeSeriesUTC(?,?,?)}";
			CallableStatement wcp_changeTimeSeriesUTC =
					connection().prepareCall(sql);
			wcp_changeTimeSeriesUTC.setInt(1,tscode);
			wcp_changeTimeSeriesUTC.setInt(2,newIntervalOffset);
			wcp_changeTimeSeriesUTC.registerOutParameter(3,Types.VARCHAR);
			wcp_changeTimeSeriesUTC.execute();
			String out = wcp_changeTimeSeriesUTC.getString(3);
			wcp_changeTimeSeriesUTC.close();

			// Success requires the trimmed output to equal "t", ignoring case. Null or any other
			// text, such as "f" or an error message, yields false.
			if (out == null) return false;
			else out = out.trim();
				
			if (!out.equalsIgnoreCase("t")) return false;
			else return true;
		}
		catch (SQLException e)
		{
			// A database error is printed and reported as false, the same result as a refused
			// change.
			System.out.println("Error updating Oracle UTC Interval Offset.  "
					+ e.getMessage());
			return false;
		}
	}

	/**
	  Update the key for indexing the Time Series data.
	
	  @see ActionCMD
	*/
	@Override
	public void keyUpdate()
	{
		// Only an UpdateAction carries both the old and new descriptions. Any other action gets an
		// explanatory return value and is marked processed without touching the database.
		if (!(_action instanceof UpdateAction))
		{
			String out = "Action is not an UpdateAction. Can not perform update.";
			if (debug > 0) System.out.println(out);
			_action.setReturnValue(out);
			_action.setProcessed(true);
			return;
		}
		UpdateAction updAction = (UpdateAction)_action;
		if (debug > 0) System.out.println("keyUpdate()");
		// The from-description locates the existing series, and the to-description supplies every
		// new key part.
		DescriptionTx descFrom = (DescriptionTx)updAction.getFromData();
		DescriptionTx descTo = (DescriptionTx)updAction.getToData();

		// When the original description has no stored code, the update ends before any procedure
		// call, and the description is echoed in the return message.
		int tscode = getTsCode(descFrom);
		if (tscode == Integer.MIN_VALUE)
		{
			String out = "Original Description: " + descFrom + ", does not exist in database.";
			if (debug > 0)
				System.out.println(out);
			_action.setReturnValue(out);
			_action.setProcessed(true);
			return;
		}

		try
		{
			long t1 = System.currentTimeMillis();
			// Parameter 1 is the function result, 2 is the series code, 3 is passed as null, 4 to
			// 11 are the new key parts, and 12 is the UTC interval offset.
			String sql = "begin ? := cwms_ts.change_key(?, ?, ?, ?, ?, ?, ?, ?, "
					+ "?, ?, ?);end;";
			CallableStatement change_key
					= connection().prepareCall(sql);
			change_key.registerOutParameter(1,Types.VARCHAR);
			change_key.setInt(2,tscode);
			change_key.setString(3,null);
			change_key.setString(4,descTo.getLocationID().getBaseLocation());
			// An empty sub-location or sub-parameter is sent as SQL NULL rather than as an empty
			// string.
			if ( descTo.getLocationID().getSubLocation().length() > 0 )
			{
				change_key.setString(5,descTo.getLocationID().getSubLocation());
			}
			else change_key.setNull(5,Types.VARCHAR);
			change_key.setString(6,descTo.getParameter().getBaseParameter());
			if ( descTo.getParameter().getSubParameter().length() > 0 )
			{
				change_key.setString(7,descTo.getParameter().getSubParameter());
			}
			else change_key.setNull(7,Types.VARCHAR);
			change_key.setString(8,descTo.getParameterType().toString());
			change_key.setString(9,descTo.getInterval().toString());
			change_key.setString(10,descTo.getDuration().toString());
			change_key.setString(11,descTo.getVersion().toString());
			change_key.setInt(12,descTo.getUtcIntervalOffset());
			change_key.execute();
			long t11 = System.currentTimeMillis();
			if (debug > 0)
				System.out.println("***** change_key.execute() Operation took : "
						+ (t11-t1) +   " milliseconds.");

			// The function's text result, trimmed and possibly null, becomes the action's return
			// value unchanged.
			String out = change_key.getString(1);
			if (out != null)
				out = out.trim();
			change_key.close();

			if (debug > 0)
				System.out.println("out: " + out);

			updAction.setReturnValue(out);
			updAction.setProcessed(true);
			return;
		}
		catch (SQLException sqlException)
		{
			// SQL errors are returned as a three-line report of SQL state, vendor error code and
			// message instead of being thrown.
			StringBuffer sb = new StringBuffer("Error Processing KEYUPDATE\n");
			sb.append("SQLException: State      = ");
			sb.append(sqlException.getSQLState());
			sb.append("\n");
			sb.append("              Error Code = ");
			sb.append(sqlException.getErrorCode());
			sb.append("\n");
			sb.append("              Message    = ");
			sb.append(sqlException.getMessage());
			sb.append("\n");

			updAction.setReturnValue(sb.toString());
			updAction.setProcessed(true);
		}
		catch (Exception e)
		{
			// Other exceptions raised inside the try, such as a NullPointerException from a
			// missing part of the new description, are returned as their toString and also
			// printed.
			updAction.setReturnValue(e.toString());
			updAction.setProcessed(true);
			System.out.println("Error: KeyUpdate of Time Series  " +e);
			e.printStackTrace();
		}
	}

	/**
	  Delete Time Series data. Could be the data only or all of the Identification
	  data also.
	
	  @see ActionCMD
	*/
	@Override
	public void delete()
	{
		// Option 3100 runs DELETE_DATA, 3200 runs DELETE_DESCRIPTION and 3300 runs DELETE_ALL. Any
		// other option does nothing, and the action is left unprocessed.
		int option = _action.getOption();
		switch (option)
		{
			case 3100:
				delete(DELETE_DATA);
				break;
			case 3200:
				delete(DELETE_DESCRIPTION);
				break;
			case 3300:
				delete(DELETE_ALL);
				break;
		}
	}

	/**
	 * Runs the given removal procedure for the action's description. It resolves the code through
	 * getTsCode, passes it as input 1, and returns output 2, trimmed, as the action's result.
	 */
	void delete(String sql)
	{
		DescriptionTx desc = (DescriptionTx)_action.getData();

		try
		{
			CallableStatement wcp_removeTimeSeries
					= connection().prepareCall(sql);
			int tscode = getTsCode(desc);
			wcp_removeTimeSeries.setInt(1,tscode);
			wcp_removeTimeSeries.registerOutParameter(2,Types.VARCHAR);
			wcp_removeTimeSeries.execute();

			String out = wcp_removeTimeSeries.getString(2);
			if ( out != null ) out = out.trim();
			wcp_removeTimeSeries.close();

			if (debug > 0) System.out.println("out: " + out);

			_action.setReturnValue(out);
			_action.setProcessed(true);
			return;
		}
		catch (SQLException sqlException)
		{
			StringBuffer sb = new StringBuffer("Error Processing DELETE\n");
			sb.append("SQLException: State      = ");
			sb.append(sqlException.getSQLState());
			sb.append("\n");
			sb.append("              Error Code = ");
			sb.append(sqlException.getErrorCode());
			sb.append("\n");
			sb.append("              Message    = ");
			sb.append(sqlException.getMessage());
			sb.append("\n");

			_action.setReturnValue(sb.toString());
			_action.setProcessed(true);
		}
		catch (Exception e)
		{
			_action.setReturnValue(e.toString());
			_action.setProcessed(true);
			System.out.println("Error: Deletion of Time Series  " +e);
			e.printStackTrace();
		}
	}

	/**
	  Add the Time Series Key to the Database to Index the data.
	
	  @see ActionCMD
	*/
	public void storeKey()
	{
	    // Unlike keyUpdate and delete, creation performs no code lookup first; the procedure
	    // assigns the code.
	    DescriptionTx desc = (DescriptionTx)_action.getData();

		try
		{
			// The elapsed time around execute is printed only when debug is above zero.
			long t1 = System.currentTimeMillis();
			String sql = "{call wcp_createTimeSeriesCode(?,?,?,?,?,?,?,?,?,?,?,?)}";
			CallableStatement wcp_createTimeSeriesCode
					= connection().prepareCall(sql);
			// Parameter 1 is passed as null, and 2 to 9 are the key parts passed as they are. An
			// empty sub-location or sub-parameter therefore goes through as an empty string,
			// unlike keyUpdate, which sends NULL.
			wcp_createTimeSeriesCode.setString(1,null);
			wcp_createTimeSeriesCode.setString(2,
					desc.getLocationID().getBaseLocation());
			wcp_createTimeSeriesCode.setString(3,
					desc.getLocationID().getSubLocation());
			wcp_createTimeSeriesCode.setString(4,
					desc.getParameter().getBaseParameter());
			wcp_createTimeSeriesCode.setString(5,
					desc.getParameter().getSubParameter());
			wcp_createTimeSeriesCode.setString(6,
					desc.getParameterType().toString());
			wcp_createTimeSeriesCode.setString(7,
					desc.getInterval().toString());
			wcp_createTimeSeriesCode.setString(8,
					desc.getDuration().toString());
			wcp_createTimeSeriesCode.setString(9,
					desc.getVersion().toString());
			wcp_createTimeSeriesCode.setInt(10,desc.getUtcIntervalOffset());
			// The outputs are the newly assigned series code in 11 and a status string in 12.
			wcp_createTimeSeriesCode.registerOutParameter(11,Types.INTEGER);
			wcp_createTimeSeriesCode.registerOutParameter(12,Types.VARCHAR);
			wcp_createTimeSeriesCode.execute();
			long t11 = System.currentTimeMillis();
			if (debug > 0)
				System.out.println(
						"***** wcp_createTimeSeriesCode.execute() Operation took : "
						+ (t11-t1) +   " milliseconds.");

			// The new code is only printed in debug mode; only the status text reaches the action.
			int tscode = wcp_createTimeSeriesCode.getInt(11);
			String out = wcp_createTimeSeriesCode.getString(12);
			if ( out != null ) out = out.trim();
			wcp_createTimeSeriesCode.close();

			if (debug > 0)
			{
				System.out.println("tscode: " + tscode);
				System.out.println("out: " + out);
			}

			_action.setReturnValue(out);
			_action.setProcessed(true);
			return;
		}
		catch (SQLException sqlException)
		{
			// The SQL error report has the same layout as in keyUpdate and delete, under a
			// creation heading.
			StringBuffer sb =
					new StringBuffer("Error Creating new Time Series Description\n");
			sb.append("SQLException: State      = ");
			sb.append(sqlException.getSQLState());
			sb.append("\n");
			sb.append("              Error Code = ");
			sb.append(sqlException.getErrorCode());
			sb.append("\n");
			sb.append("              Message    = ");
			sb.append(sqlException.getMessage());
			sb.append("\n");

			_action.setReturnValue(sb.toString());
			_action.setProcessed(true);
			return;
		}
		catch (Exception e)
		{
			// Non-SQL failures, such as a NullPointerException from a missing description part,
			// are returned as their toString and printed with a stack trace.
			_action.setReturnValue(e.toString());
			_action.setProcessed(true);
			System.out.println("Error: Creating new Time Series Description  " +e);
			e.printStackTrace();
			return;
		}
	}
}
