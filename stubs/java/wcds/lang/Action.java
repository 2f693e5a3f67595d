// Stand-in for wcds.lang.Action: one request to the database interface (1000 retrieve, 2000 store,
// 3000 delete), its option, its data, and the reply that the server fills in.
package wcds.lang;

import hec.lang.Transaction;

import java.io.Serializable;

import rma.util.Timer;

public class Action implements Transaction
{
	private int _action;
	private int _option;
	private Serializable _data;
	private String _returnValue;
	private boolean _processed;
	private String _processedBy;
	private String _from;
	private boolean _overrideProtection;
	private transient Timer _timer;

	public Action( int action, int option, Serializable data )
	{
		_action = action;
		_option = option;
		_data = data;
	}

	@Override
	public int getTransactionType( )
	{
		return _action;
	}

	public int getAction( )
	{
		return _action;
	}

	public int getOption( )
	{
		return _option;
	}

	public Serializable getData( )
	{
		return _data;
	}

	public void setData( Serializable data )
	{
		_data = data;
	}

	/**
	 * The data's identifier (its text form), under which caches keep it.
	 */
	public Object getKey( )
	{
		return String.valueOf(_data);
	}

	public String getDescription( )
	{
		return String.valueOf(_data);
	}

	public String getReturnValue( )
	{
		return _returnValue;
	}

	public void setReturnValue( String returnValue )
	{
		_returnValue = returnValue;
	}

	public boolean getProcessed( )
	{
		return _processed;
	}

	public void setProcessed( boolean processed )
	{
		_processed = processed;
	}

	public String getProcessedBy( )
	{
		return _processedBy;
	}

	public void setProcessedBy( String processedBy )
	{
		_processedBy = processedBy;
	}

	public String getFrom( )
	{
		return _from;
	}

	public void setFrom( String from )
	{
		_from = from;
	}

	public boolean getOverrideProtection( )
	{
		return _overrideProtection;
	}

	public Timer getTimer( )
	{
		return _timer;
	}
}
