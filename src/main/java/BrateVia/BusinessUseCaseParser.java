/*
 * Reads the usage header per business: every map in each business's list goes to the inherited
 * count with its call_count, total_cputime and total_time keys.
 */
package BrateVia;

import java.util.List;
import java.util.Map;

/** x-business-use-case-usage: {"<business id>": [{"type", "call_count", "total_cputime", "total_time", ...}, ...]}. */
public class BusinessUseCaseParser extends UsageParser
{
	public BusinessUseCaseParser(RequestContext context)
	{
		super(context);
	}

	@Override
	protected void read(Map<?, ?> usage)
	{
		for (Object uses : usage.values())
		{
			// Values that are not lists are skipped.
			if (!(uses instanceof List)) continue;
			for (Object use : (List<?>) uses)
			{
				if (use instanceof Map) count((Map<?, ?>) use, "call_count", "call_count", "total_cputime", "total_time");
			}
		}
	}
}
