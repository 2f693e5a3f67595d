package wcds.dbi.server;

import java.sql.Connection;

import wcds.dbi.ServerDbiHandler;
import wcds.dbi.jni.OraLib;

/**
 * One worker of the DBI handler, with its own database connection.
 */
public class RmiDbiHandlerThread extends Thread
{
	protected final ServerDbiHandler _handler;
	protected Connection _connection = null;

	public RmiDbiHandlerThread( ServerDbiHandler handler, int index )
	{
		super("RmiDbiHandlerThread-" + index);
		_handler = handler;
	}

	/**
	 * Applies a coop state change for the database layer: through oralib when JNI is enabled,
	 * otherwise through the time-series JDBC object.
	 */
	public boolean processAction( DbiCoopState coopState )
	{
		if (ServerDbiHandler.JNI_ENABLED)
		{
			return OraLib.coopStateChanged(coopState.isActive(), coopState.isPrimary());
		}
		return new CwmsTsJdbcObject(_connection).coopStateChange(coopState);
	}
}
