package BrateVia;

/**
 * The dimensions of an audience insight's result (follower_demographics): dimension keys and values taken pairwise;
 * the timeframe, and the breakdown value (the other dimensions' values, comma-separated).
 */
public class BreakdownPair
{
	private String timeframe = "";
	private final StringBuilder breakdownValue = new StringBuilder();

	/** Keys and values as the JSON reader gives them (elements of ["a","b"] split at commas). */
	public void setValues(String[] keys, String[] values)
	{
		for (int i = 0; i < keys.length && i < values.length; i++)
		{
			String key = strip(keys[i]), value = strip(values[i]);
			if (key.equalsIgnoreCase("timeframe")) timeframe = value;
			else breakdownValue.append(breakdownValue.length() > 0 ? "," : "").append(value);
		}
	}

	public String getTimeframe() { return timeframe; }
	public String getBreakdownValue() { return breakdownValue.toString(); }

	private static String strip(String s)
	{
		return s.replaceAll("^[\\s\\[\"]+|[\\s\\]\"]+$", "");
	}
}
