package BrateVia;

/** The context as it is made: every name of RequestContext can be cast to it. */
public class ApiJob extends RequestExecutor
{
	public ApiJob()
	{
	}

	public ApiJob(RequestContext parent, FieldList inputs)
	{
		super(parent, inputs);
	}
}
