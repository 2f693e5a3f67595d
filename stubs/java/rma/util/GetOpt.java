// Stand-in for rma.util.GetOpt: command-line option parsing in the manner of getopt(3).
package rma.util;

public class GetOpt
{
	private final String[] _args;
	private final String _options;
	private int _index = 0;
	private int _charIndex = 1;
	private String _optArg;

	/**
	 * @param options the option letters; a letter followed by ':' takes a value, given joined
	 * ("-l12") or as the next argument ("-l 12").
	 */
	public GetOpt( String[] args, String options )
	{
		_args = args;
		_options = options;
	}

	/**
	 * Returns the next option letter, '?' for an unknown letter or a missing value, and -1 at the
	 * first argument that is not an option.
	 */
	public int getopt( )
	{
		_optArg = null;
		if (_index >= _args.length)
		{
			return -1;
		}
		String arg = _args[_index];
		if (_charIndex == 1 && (arg.length() < 2 || arg.charAt(0) != '-'))
		{
			return -1;
		}
		char ch = arg.charAt(_charIndex++);
		int pos = _options.indexOf(ch);
		boolean takesValue = pos != -1 && pos + 1 < _options.length() && _options.charAt(pos + 1) == ':';
		if (takesValue)
		{
			if (_charIndex < arg.length())
			{
				_optArg = arg.substring(_charIndex);
			}
			else if (_index + 1 < _args.length)
			{
				_optArg = _args[++_index];
			}
			nextArg();
			return _optArg == null ? '?' : ch;
		}
		if (_charIndex >= arg.length())
		{
			nextArg();
		}
		return (pos == -1 || ch == ':') ? '?' : ch;
	}

	public String optArgGet( )
	{
		return _optArg;
	}

	/**
	 * The value as a whole number, or the default when it is not one.
	 */
	public int processArg( String arg, int defaultValue )
	{
		return RMAIO.parseInt(arg, defaultValue);
	}

	private void nextArg( )
	{
		_index++;
		_charIndex = 1;
	}
}
