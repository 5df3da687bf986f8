package BrateVia;

/**
 * The base of the queries the driver answers itself (MetaSchemaQuery, and the cache side's FacebookBaseQuery). A query
 * is given its request and its connection's context, then run in two steps, each a chain of hooks under the names the
 * subclasses override (each passes the call on): prepare → prepareQuery → prepareExecution, then execute →
 * createResult → buildResult → runQuery, which gives the rows. close releases the statement the query prepared.
 */
public abstract class BaseMetaQuery
{
	protected QueryRequest request;
	protected ProviderConnection jobContext;
	protected StatementHandle preparedStatement;
	/** The values of the request's parameters. */
	protected ParameterList params = new ParameterList();

	public void setRequest(QueryRequest request) throws Exception { this.request = request; }
	public void setContext(ProviderConnection context) { this.jobContext = context; }

	public void prepare() throws Exception { prepareQuery(); }
	public void prepareQuery() throws Exception { prepareExecution(); }
	public void prepareExecution() throws Exception { }

	public ResultCursor execute() throws Exception { return createResult(); }
	public QueryResult createResult() throws Exception { return buildResult(); }
	public QueryResult buildResult() throws Exception { return runQuery(); }

	public QueryResult runQuery() throws Exception
	{
		throw ErrorFactory.create(ErrorCategory.STMT, "{0} cannot run the query {1}.", StringUtils.getClassName(this), request.getDefinition().getText());
	}

	public void close()
	{
		if (preparedStatement != null) preparedStatement.close();
	}
}
