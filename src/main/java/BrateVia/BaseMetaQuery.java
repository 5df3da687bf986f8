package BrateVia;

import java.util.Hashtable;

/**
 * The base of the queries the driver answers itself (MetaSchemaQuery, and the cache side's FacebookBaseQuery). A query
 * is given its request and its connection's context, then run in two steps, each a chain of hooks under the names the
 * subclasses override (each passes the call on): prepare → prepareQuery (checkRequiredFlags, resolveCacheMode,
 * isQueryAllowed, rewriteQuery) → prepareExecution, then execute → executeStatement, createCursor → createResult →
 * buildResult → runQuery, which gives the rows (projectRow shapes them). close releases the statement the query prepared.
 * The cache side's executors are given the connection (setConnection) before the request: settings, context and session
 * are then the statement's QueryContext, cache the connection's cache database, and the stages (getRootStage) read the
 * table's rows through its script (QueryExecutor.select).
 */
public abstract class BaseMetaQuery
{
	protected QueryRequest request;
	protected ProviderConnection jobContext;
	protected StatementHandle preparedStatement;
	/** The values of the request's parameters. */
	protected ParameterList params = new ParameterList();

	protected DatabaseConnection connection;
	protected QueryContext settings, context, session;
	protected QueryCache cache;
	/** Option flags: 1 schema only, 2 needs a connection, 128 LOADMEMORY (addOption). */
	protected int flags;
	/** The name of the query's table; its rows per fetch (0: all) from offset; pagedQuery reads them page by page from the cache. */
	protected String name;
	protected int pageSize, offset;
	protected boolean pagedQuery, selectInto, loadMemory;
	/** 2 when the query gives no rows (its criteria are always false, or LIMIT 0). */
	protected int status;
	protected Stage stage;
	protected ResultCursor cursor;
	protected ExecuteStatement executeSp;
	/** The definition of the query's table (null for a derived table or a view). */
	protected Schema sourceTable;
	protected ParsedStatement statement;
	protected TableRef targetTable;
	protected Hashtable<String, TableDefinition> tableDefinitions;
	/** The request's statement as a builder (GraphLoadMemoryRequest), and the columns a fetch gives (null: all). */
	protected QueryBuilder query;
	protected String[] outputs;

	public void setRequest(QueryRequest request) throws Exception
	{
		this.request = request;
		this.statement = request.getDefinition();
		this.name = connection == null ? null : request.getName();
		this.query = new QueryBuilder(connection, request);
	}

	public void setContext(ProviderConnection context) { this.jobContext = context; }

	public void setConnection(DatabaseConnection connection, boolean metadataMode) throws AdsConfigException
	{
		this.connection = connection;
		this.settings = this.context = this.session = new QueryContext(connection, metadataMode);
		this.cache = connection.getSession().getCache();
		if (metadataMode) flags |= 1;
	}

	public void prepare() throws Exception { prepareQuery(); }

	public void prepareQuery() throws Exception
	{
		checkRequiredFlags();
		resolveCacheMode();
		if (!isQueryAllowed()) throw ErrorFactory.create(ErrorCategory.STMT, "The query needs a table: {0}", request.getDefinition().getText());
		rewriteQuery();
		prepareExecution();
	}

	public void prepareExecution() throws Exception { }

	public ResultCursor execute() throws Exception
	{
		executeStatement();
		return createCursor();
	}

	/** The statement's own step before its cursor is made. */
	public void executeStatement() throws Exception { }

	public ResultCursor createCursor() throws Exception { return createResult(); }

	public QueryResult createResult() throws Exception
	{
		QueryResult result = buildResult();
		return result instanceof Row ? projectRow((Row) result) : result;
	}

	public QueryResult buildResult() throws Exception { return runQuery(); }

	public QueryResult runQuery() throws Exception
	{
		throw ErrorFactory.create(ErrorCategory.STMT, "{0} cannot run the query {1}.", StringUtils.getClassName(this), request.getDefinition().getText());
	}

	public void close()
	{
		if (preparedStatement != null) preparedStatement.close();
	}

	// The hooks of prepareQuery.

	protected void checkRequiredFlags() throws Exception { }

	public void resolveCacheMode() throws Exception { }

	public boolean isQueryAllowed() { return true; }

	public boolean rewriteQuery() throws Exception { return false; }

	public int flags() { return flags; }

	public void addOption(int flag, String option)
	{
		flags |= flag;
		if (request instanceof Query) ((Query) request).options.add(option);
	}

	/** The option names added to the request. */
	public java.util.List<String> getOptions() { return request instanceof Query ? ((Query) request).options : new java.util.ArrayList<String>(); }

	protected void reject(int flag, String option) throws AdsConfigException
	{
		throw ErrorFactory.create(ErrorCategory.STMT, "The query option {0} ({1}) is not supported.", option, flag);
	}

	/** The request must be a SELECT. */
	protected void validateRequest() throws AdsConfigException
	{
		if (request.getSelect() == null) throw ErrorFactory.create(ErrorCategory.STMT, "Only a SELECT can be run here: {0}", request.getDefinition().getText());
	}

	public void updateQuery(QueryRequest request)
	{
		this.request = request;
		this.statement = request.getDefinition();
	}

	public void replaceStatement(ParsedStatement statement) throws Exception
	{
		updateQuery(QueryRequest.create(statement));
		validateStatement();
	}

	/** Reads the statement's table: targetTable, and its definition in tableDefinitions (by lower-case name). */
	public void validateStatement() throws Exception
	{
		validateRequest();
		statement = request.getDefinition();
		targetTable = request.getSelect().getSourceTable();
		tableDefinitions = new Hashtable<String, TableDefinition>();
		if (targetTable != null && !targetTable.isDerived())
		{
			Schema table = ScriptEngine.find(targetTable.getTableName(), connection);
			if (table != null) tableDefinitions.put(targetTable.getName().toLowerCase(), table);
		}
	}

	// The source: the table's definition and the stages that read its rows.

	public void loadSource() throws Exception
	{
		TableRef table = request.getSelect() == null ? null : request.getSelect().getSourceTable();
		sourceTable = table == null || table.isDerived() ? null : ScriptEngine.find(table.getTableName(), connection);
		settings.fields = sourceTable;
		settings.sourceLoaded = true;
	}

	public void prepareSource() throws Exception
	{
		loadSource();
		stage = null;
		cursor = null;
	}

	/** Opens the source now (a query the cache answers, or that asks the schema alone, is left to buildResult). */
	public void executeSource() throws Exception
	{
		stage = createStage(getRootStage(), new RequestBuilder(request, getParams(), null, null));
		boolean later = FlagChecker.isSet(flags) || this instanceof FacebookBaseQuery && ((FacebookBaseQuery) this).cacheMode == 2;
		cursor = later ? null : getRootStage().fetch(stage, offset, getFetchSize());
	}

	protected void ensureFields() throws Exception
	{
		if (!settings.isSourceLoaded()) loadSource();
	}

	/** The table's name written with the case of its definition. */
	protected void fixFromClauseCase(QueryRequest request) throws Exception
	{
		SelectStatement select = request.getSelect();
		TableRef t = select == null ? null : select.getSourceTable();
		if (sourceTable == null || t == null || t.isDerived() || sourceTable.getName().equals(t.getTableName())) return;
		select.setTable(TableRef.of(t.getCatalog(), t.getSchema(), sourceTable.getName()).alias(t.getAlias()).build());
	}

	/** The table's columns, then its inputs. */
	public ReportColumn[] getColumns() { return sourceTable == null ? new ReportColumn[0] : sourceTable.getAllColumns(); }

	public ParameterList getParams() { return params; }

	public ParameterList getParameters() { return params; }

	public int getFetchSize() { return pageSize; }

	public Schema dataMetadata() { return sourceTable; }

	/** The stages a fetch runs through: the column resolver, then the table's rows. */
	protected Stage getRootStage() { return new ColumnResolver(context, new SourceStage(this)); }

	protected Stage createStage(Stage root, RequestBuilder request) { return new Stage(null, request); }

	protected Row projectRow(Row data) throws Exception { return data; }

	protected ColumnVisitor createVisitor(DatabaseConnection connection, SelectStatement select) { return new ColumnVisitor(connection, select); }

	/** The first of the connection's transports: its session of page tokens. */
	protected Transport firstTransport() { return connection == null ? null : connection.getTokenCache(); }
}
