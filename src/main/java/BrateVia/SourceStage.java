package BrateVia;

import java.util.List;
import java.util.Vector;

/**
 * The stage that reads a query's rows: QueryExecutor.select runs the table's script and evaluates the query (only the
 * columns when the query asks the schema alone or gives no rows); a derived table's SELECT is run first and the query
 * evaluated over its rows.
 */
public class SourceStage extends Stage
{
	private final BaseMetaQuery query;

	public SourceStage(BaseMetaQuery query)
	{
		super(null, null);
		this.query = query;
	}

	@Override
	public Row fetch(Stage stage, int offset, int count) throws Exception
	{
		if (stage.rows == null) stage.rows = select(stage.getRequest().getQuery());
		if (offset <= 0 && count <= 0) return stage.rows;
		ReportColumn[] columns = stage.rows.getColumns();
		Vector<Vector<Object>> page = new Vector<Vector<Object>>();
		for (int i = 0; stage.rows.next(); i++)
		{
			if (i < offset || count > 0 && page.size() >= count) continue;
			Vector<Object> row = new Vector<Object>();
			for (int c = 0; c < columns.length; c++) row.add(stage.rows.getValue(c));
			page.add(row);
		}
		stage.rows = new InMemoryResult(query.connection, null).setData(columns, page).build();
		return stage.rows;
	}

	private Row select(QueryRequest request) throws Exception
	{
		SelectStatement select = request.getSelect();
		QueryExecutor executor = new QueryExecutor(query.status == 2 || FlagChecker.isSet(query.flags));
		TableRef table = select.getSourceTable();
		if (table == null || !table.isDerived())
		{
			return (Row) executor.select(new SqlQuery(request.getDefinition().getText(), select, StatementType.SELECT), query.connection);
		}
		RowSource inner = executor.select(new SqlQuery(table.getQuery().toString(), table.getQuery(), StatementType.SELECT), query.connection);
		List<Object[]> rows = new java.util.ArrayList<Object[]>();
		ReportColumn[] columns = inner.getColumns();
		while (inner.next())
		{
			Object[] row = new Object[columns.length];
			for (int i = 0; i < row.length; i++) row[i] = inner.getValue(i);
			rows.add(row);
		}
		return SchemaQueryRunner.evaluate(query.connection, select, columns, rows, 0);
	}
}
