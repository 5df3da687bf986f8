package BrateVia;

/** RequestContext under the name its callers use to run handlers, and as an HTTP client (new RequestExecutor()). */
public class RequestExecutor extends JobContext
{
	public RequestExecutor()
	{
	}

	public RequestExecutor(RequestContext parent, FieldList inputs)
	{
		super(parent, inputs);
	}
}
