package BrateVia;

/** RequestContext under the name most operations use. */
public class JobContext extends RequestContext
{
	public JobContext()
	{
	}

	public JobContext(RequestContext parent, FieldList inputs)
	{
		super(parent, inputs);
	}
}
