// Stand-in for rma.util.Timer: names a timed piece of work and measures its elapsed time.
package rma.util;

public class Timer
{
	private final String _name;
	private String _process;
	private String _description;
	private final long _start = System.currentTimeMillis();
	private long _stop = Long.MIN_VALUE;

	public Timer( String name )
	{
		_name = name;
	}

	public void setProcess( String process )
	{
		_process = process;
	}

	public String getProcess( )
	{
		return _process;
	}

	public void setDescription( String description )
	{
		_description = description;
	}

	public void stop( )
	{
		_stop = System.currentTimeMillis();
	}

	/**
	 * Name, process and description, and the elapsed milliseconds once stopped.
	 */
	@Override
	public String toString( )
	{
		StringBuffer sb = new StringBuffer(_name);
		if (_process != null)
		{
			sb.append(" ").append(_process);
		}
		if (_description != null)
		{
			sb.append(" ").append(_description);
		}
		if (_stop != Long.MIN_VALUE)
		{
			sb.append(" ").append(_stop - _start).append(" ms");
		}
		return sb.toString();
	}
}
