/*
 * Defines the fixed message texts for database interface errors and status checks. Extending
 * MessageConst puts them alongside its own constants for any implementer. Each constant's value is
 * the literal text itself.
 */
package wcds.dbi;

import hec.message.MessageConst;

public interface DbiMessageConst extends MessageConst
{

	public static final String DBI_ORACLE_RUNTIME_ERROR = "DBI Oracle Runtime Error";
	public static final String DBI_ORACLE_SQL_ERROR = "DBI Oracle SQL Error";
	public static final String DBI_ERROR = "DBI Error";
	public static final String DBI_TRANSACTION_ERROR = "DBI Transaction Error";
	public static final String DBI_EXTRACT_ERROR = "DBI Extract Error";
	public static final String DBI_POST_ERROR = "DBI Post Error";
	public static final String DBI_RETRIEVE_ERROR = "DBI Retrieve Error";
	public static final String DBI_STORE_ERROR = "DBI Store Error";
	public static final String DBI_CLIENT_ERROR = "DBI Client Error";
	public static final String DBI_ORACLE_LOGON_ERROR = "DBI Oracle Logon Error";
	public static final String DBI_JNI_ERROR = "DBI Oracle JNI Error";
	/**
	 * Both store error details reuse the DBI_STORE_ERROR text, followed by a colon and the
	 * specific cause.
	 */
	public static final String DBI_STORE_UTC_INTERVAL_OFFSET_ERROR = "DBI Store Error:UTC Interval Offset Mismatch";
	public static final String DBI_STORE_ILLEGAL_TIME_SERIES_IDENTIFIER_ERROR = "DBI Store Error:Illegal Time-Series Identifier";
	/**
	 * These two status texts begin with "Dbi" rather than "DBI".
	 */
	public static final String DBI_ORACLE_STATUS_CHECK = "Dbi Oracle Status Check";
	public static final String DBI_STATUS_CHECK_TIMEOUT_ERROR = "Dbi Status Check Timeout";

}
