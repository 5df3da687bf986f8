package BrateVia;

import java.util.Map;

/** ConnectionConfig under the name some callers use. */
public class ApiRequest extends ConnectionConfig
{
	protected ApiRequest(Map<String, String> values)
	{
		super(values);
	}
}
