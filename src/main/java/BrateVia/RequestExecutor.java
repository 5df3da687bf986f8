package BrateVia;

/**
 * The context as it runs handlers: a handler runs in a child context whose inputs are the given
 * item, and the rows it writes go to the given Operation.
 */
public class RequestExecutor extends JobContext
{
	public RequestExecutor()
	{
	}

	public RequestExecutor(RequestContext parent, FieldList inputs)
	{
		super(parent, inputs);
	}

	/** Runs the handler with the inputs; its rows go to the operation. */
	public void execute(Executable handler, FieldList inputs, Operation operation, FieldList output) throws AdsConfigException
	{
		ApiJob child = new ApiJob(this, inputs);
		child.setOperation(operation);
		handler.run(child);
		child.flushResults();
	}

	/** Runs the handler with the inputs and returns the rows it wrote. */
	public FieldList[] executeRequest(Executable handler, FieldList inputs) throws AdsConfigException
	{
		ApiJob child = new ApiJob(this, inputs);
		handler.run(child);
		child.flushResults();
		return child.getRows().toArray(new FieldList[0]);
	}

	public FieldList[] executeRelation(Executable handler, FieldList inputs) throws AdsConfigException
	{
		return executeRequest(handler, inputs);
	}

	public FieldList[] executeQuery(Executable handler, FieldList inputs) throws AdsConfigException
	{
		return executeRequest(handler, inputs);
	}
}
