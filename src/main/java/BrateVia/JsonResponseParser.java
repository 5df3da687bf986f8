package BrateVia;

/** JsonReader under the name some callers use. */
public class JsonResponseParser extends JsonReader
{
	public JsonResponseParser()
	{
	}

	public JsonResponseParser(RequestContext context)
	{
		super(context);
	}
}
