package wcds.dbi.server;

import rma.util.RMAIO;

/**
  Create a transaction producer.
  The source of the imported file.
  Also pass the client host in use and who sent it 
*/
public class TransactionProducer
{
	private String _userId = null;
	private String _clientHost = null;
	private String _transactionSource = null;
	/**
	 * This placeholder is always overwritten by the constructor.
	 */
	private long _submissionTime = Long.MIN_VALUE;

	/**
	  @param userId User logged on creating the transaction
	  @param clientHost Client Host.
	  @param transactionSource String describing where the transaction comes from.
	  Examples:
	      <li>Files: (actual file name would be here)</li>
	      <li>DB: Database connection that would be used.</li>
	*/
	public TransactionProducer(String userId, String clientHost,
			String transactionSource)
	{
		_userId = userId;
		_clientHost = clientHost;
		_transactionSource = transactionSource;
		// The recorded time is when this object was built, not when the transaction is later
		// handled.
		_submissionTime = System.currentTimeMillis();
	}

	/**
	  Get the User Id.
	*/
	public String getUserId() { return _userId; }

	/**
	  Get the Client Host.
	*/
	public String getClientHost() { return _clientHost; }

	/**
	  See constructor for format.
	*/
	public String getTransactionSource()
	{
		return _transactionSource;
	}

	/**
	  Return the time (in milliseconds) since 01/01/1970
	*/
	public long getSubmissionTime()
	{
		return _submissionTime;
	}

	/**
	  Format the Error with the TransactionProducer information,
	  as the error followed by ":" and toString().
	*/
	public String formatError(String error)
	{
		// For example, formatError("Bad file") gives "Bad
		// file:User:jdoe,Process:C:\Main.java,Host:workstation1.example".
		return error + ":" + toString();
	}

	/**
	  Return the String with the time as well as toString().
	*/
	public String toStringIncludeTime()
	{
		StringBuffer sb = new StringBuffer(toString());
		sb.append(" submitted at ");
		// The pattern puts the time of day before the date.
		String format = "HHmmss ddMMMyyyy z";
		String time = RMAIO.formatDate(_submissionTime, format);
		sb.append(time);

		return sb.toString();
	}

	/**
	    Get the <code>userId</code>, <code>transactionSource</code> and <code>clientHost</code>,
	    each labelled and separated by <code>,</code>.
	    For example: <br>
	    <code>User:jdoe,Process:C:\Main.java,Host:workstation1.example</code>
	*/
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer("User:");
		// StringBuffer.append writes a null field as the text "null", so toString never fails on
		// missing values.
		sb.append(getUserId());
		sb.append(",Process:");
		sb.append(getTransactionSource());
		sb.append(",Host:");
		sb.append(getClientHost());

		return sb.toString();
	}
}
