/*
 * Reads the insights throttle usage map, passing its account and app utilisation percentages to
 * the inherited count.
 */
package BrateVia;

import java.util.Map;

/** x-fb-ads-insights-throttle: {"app_id_util_pct", "acc_id_util_pct"}. */
public class InsightsThrottleParser extends UsageParser
{
	public InsightsThrottleParser(RequestContext context)
	{
		super(context);
	}

	@Override
	protected void read(Map<?, ?> usage)
	{
		count(usage, "acc_id_util_pct", "app_id_util_pct", "acc_id_util_pct");
	}
}
