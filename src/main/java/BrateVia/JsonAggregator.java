package BrateVia;

/** JsonReader under the name some callers use. */
public class JsonAggregator extends JsonReader
{
	public JsonAggregator()
	{
	}

	public JsonAggregator(RequestContext context)
	{
		super(context);
	}
}
