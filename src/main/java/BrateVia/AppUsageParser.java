/*
 * Hands the app usage map and the names call_count, total_time and total_cputime to the inherited
 * count helper.
 */
package BrateVia;

import java.util.Map;

/** x-app-usage: {"call_count", "total_time", "total_cputime"}. */
public class AppUsageParser extends UsageParser
{
	public AppUsageParser(RequestContext context)
	{
		super(context);
	}

	@Override
	protected void read(Map<?, ?> usage)
	{
		count(usage, "call_count", "call_count", "total_time", "total_cputime");
	}
}
