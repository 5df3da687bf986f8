/*
 * Hands the account usage map and the name acc_id_util_pct to the inherited count helper.
 */
package BrateVia;

import java.util.Map;

/** x-ad-account-usage: {"acc_id_util_pct", ...}. */
public class AccountUsageParser extends UsageParser
{
	public AccountUsageParser(RequestContext context)
	{
		super(context);
	}

	@Override
	protected void read(Map<?, ?> usage)
	{
		count(usage, "acc_id_util_pct", "acc_id_util_pct");
	}
}
