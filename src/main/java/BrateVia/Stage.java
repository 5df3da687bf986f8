package BrateVia;

/**
 * A stage of a query's fetch: the stages are chained (getNext) from the query's root stage; fetch passes the request's
 * stage (createStage: its RequestBuilder, and the rows once read) down to the stage that reads the rows.
 */
public class Stage
{
	protected final Stage next;
	private final RequestBuilder request;
	/** The rows read for this stage's request. */
	Row rows;

	public Stage(Stage next, RequestBuilder request)
	{
		this.next = next;
		this.request = request;
	}

	public Stage getNext() { return next; }
	public RequestBuilder getRequest() { return request; }

	/** The rows of the stage's request from offset, at most count of them (0: all). */
	public Row fetch(Stage stage, int offset, int count) throws Exception
	{
		if (next == null) throw ErrorFactory.create(ErrorCategory.CORE, "No stage reads the rows of {0}.", stage.getRequest().getQuery().getName());
		return next.fetch(stage, offset, count);
	}
}
