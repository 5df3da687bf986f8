package BrateVia;

/**
 * JsonPagedDataHandler under the name some operations extend, with the base's members under the
 * names those operations (DeleteOperation) use them by; initialize(RequestContext) sets them.
 */
public class RestOperation extends JsonPagedDataHandler
{
	/** The request's values (requestParams). */
	protected FieldList params;
	/** The connection's settings, its OAuth ones among them. */
	protected ApiRequest oauthSettings;
	/** The context: the table script's attributes. */
	protected JobContext tableConfig;
	protected QueryTarget queryContext;
	/** Values that each row read gets (extraParams). */
	protected java.util.Hashtable<String, String> resultValues = extraParams;
	/** The rows read (results). */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected java.util.List<RequestParams> handlers = (java.util.List) results;

	/** The statement the operation runs for, and its table. */
	public static class QueryTarget
	{
		private final BaseStatement query;
		private final Schema table;

		QueryTarget(BaseStatement query, Schema table)
		{
			this.query = query;
			this.table = table;
		}

		public BaseStatement getQuery() { return query; }
		public Schema getTable() { return table; }
	}

	public void initialize(RequestContext context) throws AdsConfigException
	{
		initialize((JobContext) context);
		params = requestParams;
		oauthSettings = connection;
		tableConfig = this.context;
		BaseStatement statement = query == null ? null : query.getStatement();
		queryContext = new QueryTarget(statement, statement == null ? null : ParamUtil.getTableInfo(context, statement.getTableName(), false));
	}

	/** A write is refused on a read-only connection (Readonly). */
	protected void validate() throws AdsConfigException
	{
		if (connection.getBoolean("Readonly", false))
			throw ErrorFactory.create(ErrorCategory.STMT, "The connection is read-only: {0} cannot change the data.", getClass().getSimpleName());
	}

	/** The parameter that the request of the method needs; an error if it is not given. */
	public String applyParameter(String name, RequestParams attrs, String method) throws AdsConfigException
	{
		return requireParam(name, attrs, method);
	}

	protected void processResult(RequestContext context, boolean getTotalResult) throws AdsConfigException
	{
		processResult((JobContext) context, getTotalResult);
	}
}
