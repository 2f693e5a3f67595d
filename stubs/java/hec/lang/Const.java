// Stand-in for hec.lang.Const: the store-rule codes that an action's option carries, and their names.
package hec.lang;

public class Const
{
	public static final int DELETE_INSERT = 100;
	public static final int REPLACE_ALL = 101;
	public static final int DO_NOT_REPLACE = 102;
	public static final int REPLACE_MISSING_VALUES_ONLY = 103;
	public static final int REPLACE_WITH_NON_MISSING = 104;

	private static final String[] RULES =
	{ "DELETE INSERT", "REPLACE ALL", "DO NOT REPLACE", "REPLACE MISSING VALUES ONLY",
		"REPLACE WITH NON MISSING" };

	/**
	 * The store rule's name for its code, or null for a code that is not a store rule.
	 */
	public static String getRule( int option )
	{
		int index = option - DELETE_INSERT;
		return (index >= 0 && index < RULES.length) ? RULES[index] : null;
	}

	/**
	 * Whether a stored value replaces what stands at its time under a rule (DELETE INSERT first
	 * clears from the first to the last time given, so its values always go in).
	 */
	public static boolean replaces( int rule, boolean exists, double oldValue, double newValue )
	{
		if (!exists)
		{
			return true;
		}
		switch (rule)
		{
			case DO_NOT_REPLACE:
				return false;
			case REPLACE_MISSING_VALUES_ONLY:
				return !rma.util.RMAConst.isValidValue(oldValue);
			case REPLACE_WITH_NON_MISSING:
				return rma.util.RMAConst.isValidValue(newValue);
			default:
				return true;
		}
	}
}
