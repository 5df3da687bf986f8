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

	private final FieldList pagingParams = new FieldList();

	/** The values each row an operation writes carries for the next page's request (empty until the operation adds some). */
	public FieldList getPagingParams() { return pagingParams; }

	/** An operation's setParam sets a value of the row it writes next (InsightsRowSource), where a plain RequestContext keeps it as an input. */
	@Override
	public void setParam(String name, String value) { setOutput(name, value); }
}
