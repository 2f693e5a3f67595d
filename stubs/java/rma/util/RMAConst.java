// Stand-in for rma.util.RMAConst: the undefined-value marker and its test.
package rma.util;

public class RMAConst
{
	/** The value that marks a missing or undefined number. */
	public static final double UNDEFINED_DOUBLE = -3.4028234663852886E38;

	public static boolean isValidValue( double value )
	{
		return value != UNDEFINED_DOUBLE && !Double.isNaN(value) && !Double.isInfinite(value);
	}
}
