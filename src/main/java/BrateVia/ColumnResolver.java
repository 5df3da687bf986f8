package BrateVia;

/** The stage that knows the columns of the query's tables (their definitions, from the scripts); the rows pass through it. */
public class ColumnResolver extends Stage
{
	protected QueryContext context;

	public ColumnResolver()
	{
		super(null, null);
	}

	public ColumnResolver(QueryContext context, Stage next)
	{
		super(next, null);
		this.context = context;
	}

	/** The table's columns, then its inputs; defaults when no script defines the table. */
	public ReportColumn[] resolveColumns(String catalog, String schema, String table, ReportColumn[] defaults) throws Exception
	{
		Schema definition = ScriptEngine.find(table, context.connection);
		return definition == null ? defaults : definition.getAllColumns();
	}

	/** The column of the table that the expression names; null if none. */
	public ReportColumn getTable(TableRef table, Expression expr) throws Exception
	{
		if (table == null || table.isDerived() || context == null) return null;
		Schema definition = ScriptEngine.find(table.getTableName(), context.connection);
		return definition == null ? null : definition.get(expr.getColumnName());
	}
}
