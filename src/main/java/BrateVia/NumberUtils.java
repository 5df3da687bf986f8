/*
 * Rounds toward positive infinity through Math.ceil, so 2.1 becomes 3.0.
 */
package BrateVia;

/** Number helpers. */
public class NumberUtils
{
	public static double ceil(double value)
	{
		return Math.ceil(value);
	}
}
