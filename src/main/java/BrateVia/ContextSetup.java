package BrateVia;

/** Binds a request to the statement's context before its columns are resolved. */
public class ContextSetup
{
	private final QueryContext context;

	public ContextSetup(QueryContext context)
	{
		this.context = context;
	}

	public void apply(QueryRequest request)
	{
		context.request = request;
		context.types.clear();
	}
}
