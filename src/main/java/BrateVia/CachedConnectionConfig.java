package BrateVia;

import java.util.Map;

/** ConnectionConfig under the name some callers use. */
public class CachedConnectionConfig extends ApiRequest
{
	protected CachedConnectionConfig(Map<String, String> values)
	{
		super(values);
	}
}
