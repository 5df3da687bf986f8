package BrateVia;

/** The cursors of a statement's context: a request's rows come from the executor (a table-valued source runs its procedure). */
public class CursorFactory implements CursorSource
{
	private final QueryContext settings;
	private final QueryExecutor executor;

	public CursorFactory(QueryContext settings, QueryExecutor executor)
	{
		this.settings = settings;
		this.executor = executor;
	}

	public ResultCursor open(CursorRequest r) throws Exception
	{
		TableRef source = r.request.getSelect().getSourceTable();
		if (source != null && source.isTableFunction() && !source.getFunctionCall().getArguments().isEmpty())
		{
			return ExecutableFactory.execute(settings, r.request, ExecutableFactory.create((ExecSpStatement) source.getFunctionCall().getArguments().get(0)));
		}
		return (ResultCursor) executor.select(new SqlQuery(r.request.getDefinition().getText(), r.request.getSelect(), StatementType.SELECT), settings.connection);
	}

	/** The cursor's rows (its own columns when none are given). */
	public QueryResult read(ResultCursor cursor, String name, ReportColumn[] columns) throws Exception
	{
		return (QueryResult) cursor;
	}
}
