package BrateVia;

import java.sql.Connection;
import java.util.List;
import java.util.Vector;

/**
 * Runs a query on the cache database (mode 1): the cached rows of its table are read (a derived table's SELECT is run
 * on them first) and the query is evaluated over them as over the source's rows. A result column that is a column of the
 * table is named as the cache index bound to the query names it.
 */
public class CacheQueryBuilder
{
	private QueryContext settings;
	private QueryRequest query;
	private Query prepared;
	private int mode;
	private Connection sink;

	public void setSettings(QueryContext settings) { this.settings = settings; }
	public void setQuery(QueryRequest query) { this.query = query; }
	public void setMode(int mode) { this.mode = mode; }
	public void setRecordSink(Connection sink) { this.sink = sink; }

	public void prepare() throws Exception
	{
		prepared = AsteriskExpander.expand(query, settings.connection);
	}

	public QueryResult execute(String name) throws Exception
	{
		if (mode != 1 || sink == null) throw ErrorFactory.create(ErrorCategory.CORE, "The query {0} has no cache database to read.", name);
		return evaluate(settings.connection, prepared.getSelect(), prepared.index);
	}

	static InMemoryResult evaluate(DatabaseConnection connection, SelectStatement select, CacheIndex index) throws Exception
	{
		TableRef table = select.getSourceTable();
		ReportColumn[] columns;
		List<Object[]> rows;
		if (table.isDerived())
		{
			InMemoryResult inner = evaluate(connection, table.getQuery(), null);
			columns = inner.getColumns();
			rows = new java.util.ArrayList<Object[]>();
			while (inner.next())
			{
				Object[] row = new Object[columns.length];
				for (int i = 0; i < row.length; i++) row[i] = inner.getValue(i);
				rows.add(row);
			}
		}
		else
		{
			columns = ScriptEngine.load(table.getTableName(), connection).getAllColumns();
			rows = connection.getSession().getCache().read(table.getTableName(), columns);
		}
		String[] names = new String[columns.length];
		for (int i = 0; i < names.length; i++) names[i] = columns[i].getName();
		SqlEvaluator evaluator = new SqlEvaluator(select, names);
		List<Object[]> result = evaluator.run(rows);
		String[] labels = evaluator.getLabels();
		ReportColumn[] out = new ReportColumn[labels.length];
		for (int i = 0; i < labels.length; i++)
		{
			Expression e = i < select.getColumns().size() ? select.getColumns().get(i) : null;
			for (ReportColumn c : columns)
			{
				if (out[i] != null || !(e instanceof NamedExpression) || !c.getName().equalsIgnoreCase(e.getColumnName())) continue;
				String alias = index == null || table.isDerived() ? null : index.getAlias(table.getCatalog(), table.getSchema(), table.getTableName(), c.getName());
				out[i] = alias == null ? c : ColumnFactory.create(i, table.getTableName(), null, c.getName(), alias, c);
			}
			if (out[i] == null) out[i] = ReportColumnImpl.of(labels[i], QueryExecutor.typeOf(result, i));
		}
		Vector<Vector<Object>> data = new Vector<Vector<Object>>();
		for (Object[] r : result) data.add(new Vector<Object>(java.util.Arrays.asList(r)));
		return new InMemoryResult(connection, select).setData(out, data).build();
	}
}
