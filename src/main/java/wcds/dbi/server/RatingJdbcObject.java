package wcds.dbi.server;

import hec.data.usgsRating.GeneralizedRating;
import hec.data.usgsRating.RatingTimeSeries;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import wcds.lang.Action;

/**
 * RatingJdbcObject is a deprecated implementation of JdbcObject for rating data.
 * <p>
 * All of its database operations throw a DeprecatedJdbcObjectException.
 * 
 * @see wcds.dbi.server.JdbcObject
 */
public class RatingJdbcObject extends JdbcObject
{
	final static int	MAX_RETURNS		= 500;

	final static int	MAX_OFFICEID_LEN	= 16;

	final static int	MAX_RATINGID_LEN	= 252;

	final static int	MAX_INTERPID_LEN	= 16;

	final static int	MAX_EXTRAPID_LEN	= 16;

	/**
	 * Length of the 'yyyy-mm-dd hh:mm:ss' form read by getMillis: 4+1+2+1+2+1+2+1+2+1+2 = 19.
	 */
	final static int	CHAR_TIME_LEN	= 19;
	
	/**
	 * Creates a RatingJdbcObject object.
	 * 
	 * @param c the connection to the CWMS database.
	 */
	@Deprecated
	public RatingJdbcObject(Connection c)
	{
		super(c);
	}

	/**
	 * Creates a RatingJdbcObject object and allocates the action to be processed.
	 * 
	 * @param action
	 *            the action to be performed.
	 * @param connection
	 *            the connection to the CWMS database.
	 */
	@Deprecated
	public RatingJdbcObject(Action action, Connection connection)
	{
		super(action, connection);
	}

	// take care of abstracts from jdbcObject
	@Override
	@Deprecated
	protected void delete()
	{
		// DeprecatedJdbcObjectException is thrown without a throws clause, so it is unchecked.
		// Every operation in this class fails this way whatever its arguments.
		throw new DeprecatedJdbcObjectException();
	}

	@Override
	@Deprecated
	protected void keyUpdate()
	{
		throw new DeprecatedJdbcObjectException();
	}

	@Override
	@Deprecated
	protected void retrieve()
	{
		throw new DeprecatedJdbcObjectException();
	}

	@Override
	@Deprecated
	protected void store()
	{
		throw new DeprecatedJdbcObjectException();
	}

	/**
	 * Retrieves the ratings for a rating id over a time window.
	 * 
	 * @param officeID
	 * @param ratingID
	 * @param caseSensitive
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	@Deprecated
	protected RatingTimeSeries getRating(String officeID, String ratingID, boolean caseSensitive, long startTime, long endTime)
			throws Exception
	{
		throw new DeprecatedJdbcObjectException();
	}

	/**
	 * Retrieves a specified rating at the specified time
	 * 
	 * @param ratingCode
	 * @param effectiveTime
	 * @return
	 * @throws Exception
	 */
	@Deprecated
	protected GeneralizedRating getRating(int ratingCode, long effectiveTime) throws Exception
	{
		throw new DeprecatedJdbcObjectException();
	}

	/**
	 * 
	 * @param officeID
	 * @param ratingID
	 * @param caseSensitive
	 * @param create
	 * @param created
	 * @return the rating code
	 * @throws SQLException
	 */
	@Deprecated
	protected int getRatingCode(String officeID, String ratingID, boolean caseSensitive, boolean create, boolean[] created)
			throws SQLException
	{
		throw new DeprecatedJdbcObjectException();
	}

	/**
	 * Stores a rating
	 * 
	 * @param office
	 * @param rating
	 * @param storeRule
	 * @param startTime
	 * @param endTime
	 * @param startTimeInclusive
	 * @param endTimeInclusive
	 * @return
	 * @throws Exception
	 */
	@Deprecated
	protected boolean storeRating(String office, RatingTimeSeries rating, int storeRule, long startTime, long endTime,
			boolean startTimeInclusive, boolean endTimeInclusive) throws Exception
	{
		throw new DeprecatedJdbcObjectException();
	}

	/**
	 * Stores a rating
	 * 
	 * @param ratingCode
	 * @param effectiveTime
	 * @param activatedTime
	 * @param xmlData
	 * @param overwrite
	 * @param create
	 * @return
	 * @throws Exception
	 */
	@Deprecated
	protected boolean storeRating(int ratingCode, long effectiveTime, long activatedTime, String xmlData, boolean overwrite, boolean create)
			throws Exception
	{
		throw new DeprecatedJdbcObjectException();
	}

	/**
	 * 
	 * @param dateStr
	 *            in standard CWMS representation, yyyy-mm-dd hh:mm:ss
	 * @return
	 */
	long getMillis(String dateStr) throws Exception
	{

		// dateStr = yyyy-mm-dd hh:mm:ss
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// Fields are read at fixed offsets: year 0-3, month 5-6, day 8-9, hour 11-12, minute
		// 14-15, and second from 17 to the end. Separators are skipped, not checked, and all
		// fields are taken as UTC.
		int year = Integer.parseInt(dateStr.substring(0, 4));
		// Calendar months are zero-based, so '01' becomes 0.
		int month = Integer.parseInt(dateStr.substring(5, 7)) - 1;
		int day = Integer.parseInt(dateStr.substring(8, 10));
		int hour = Integer.parseInt(dateStr.substring(11, 13));
		int minute = Integer.parseInt(dateStr.substring(14, 16));
		// substring(17) takes everything after the minutes, so trailing text such as fractional
		// seconds makes parseInt throw.
		int second = Integer.parseInt(dateStr.substring(17));
		cal.set(year, month, day, hour, minute, second);
		// The calendar starts at the current time, and set(...) leaves milliseconds untouched.
		// Without this line the result would carry the current millisecond.
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

}
