package BrateVia;

/** Reads a query's option flags: isSet tells whether only the schema is asked (flag 1). */
public class FlagChecker
{
	public static boolean isSet(int flags) { return (flags & 1) != 0; }
}
