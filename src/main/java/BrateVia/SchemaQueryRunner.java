package BrateVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import cdata.jdbc.facebookads.IUserDefinedViewsStore;

/**
 * Runs a SELECT on a sys_ table: the table's rows come from the connection's listings (SystemTables), then the driver
 * evaluates the WHERE, ORDER BY, LIMIT and projection over them. select is QueryExecutor's way in, for the sys_ tables,
 * the asys_ tables (MetaSchemaQuery) and the user-defined views (their SELECT is run, then the query over its rows; a
 * script table of the same name wins unless the view is named in its schema, UserViews.Name).
 */
public class SchemaQueryRunner
{
	public SqlStatement statement;
	/** At most this many rows, when above 0. */
	public int maxRows;
	private ProviderConnection context;

	public void setContext(ProviderConnection context) { this.context = context; }

	public ResultCursor run(ParameterList params) throws Exception
	{
		SelectStatement select = statement.getSelect();
		String[] table = select == null ? null : SystemTables.find(select.getTableName());
		if (table == null) throw ErrorFactory.create(ErrorCategory.STMT, "The system table {0} does not exist.", select == null ? statement : select.getTableName());
		if (params != null) params.bind(select);
		return evaluate(context, select, SystemTables.columns(table[2]), SystemTables.rows(context, table), maxRows);
	}

	/** The SELECT evaluated over rows of the columns (at most maxRows when above 0). */
	static InMemoryResult evaluate(Object context, SelectStatement select, ReportColumn[] columns, List<Object[]> rows, int maxRows) throws AdsConfigException
	{
		String[] names = new String[columns.length];
		for (int i = 0; i < names.length; i++) names[i] = columns[i].getName();
		SqlEvaluator evaluator = new SqlEvaluator(select, names);
		List<Object[]> result = evaluator.run(rows);
		String[] labels = evaluator.getLabels();
		ReportColumn[] out = new ReportColumn[labels.length];
		for (int i = 0; i < labels.length; i++)
		{
			for (int j = 0; out[i] == null && j < names.length; j++) out[i] = names[j].equalsIgnoreCase(labels[i]) ? columns[j] : null;
			if (out[i] == null) out[i] = ReportColumnImpl.of(labels[i], QueryExecutor.typeOf(result, i));
		}
		Vector<Vector<Object>> data = new Vector<Vector<Object>>();
		for (Object[] r : result)
		{
			if (maxRows > 0 && data.size() == maxRows) break;
			data.add(new Vector<Object>(java.util.Arrays.asList(r)));
		}
		return new InMemoryResult(context, select).setData(out, data).build();
	}

	/** The rows of a SELECT on a system table or a user-defined view; null for another table. */
	public static RowSource select(SqlQuery query, DatabaseConnection connection, boolean metadataOnly) throws AdsConfigException
	{
		SelectStatement select = query.getSelect();
		if (select.getSourceTable() == null || select.getSourceTable().isDerived()) return null;
		String name = select.getTableName();
		try
		{
			ProviderConnection context = new ProviderConnection(connection, metadataOnly);
			if (SystemTables.find(name) != null)
			{
				SchemaQueryRunner runner = new SchemaQueryRunner();
				runner.setContext(context);
				runner.statement = query;
				return runner.run(null);
			}
			if (name.toLowerCase().startsWith("asys_"))
			{
				MetaSchemaQuery meta = new MetaSchemaQuery();
				meta.setContext(context);
				meta.setRequest(QueryRequest.create(query));
				for (ParameterStatement p : query.getParameters()) meta.params.add(new SqlParameter(p.getName(), Types.OTHER, p.getBoundValue()));
				meta.prepare();
				return meta.execute();
			}
			String schema = select.getSourceTable().getSchema();
			boolean viewsSchema = schema != null && schema.equalsIgnoreCase(context.getViewsSchema());
			IUserDefinedViewsStore views = viewsSchema || schema == null && ScriptEngine.find(name, connection) == null ? context.getViews() : null;
			String sql = views == null ? null : views.getView(name);
			if (sql == null) return null;
			RowSource view = new QueryExecutor(metadataOnly).select(SqlParser.parse(sql), connection);
			List<Object[]> rows = new ArrayList<Object[]>();
			ReportColumn[] columns = view.getColumns();
			while (view.next())
			{
				Object[] row = new Object[columns.length];
				for (int i = 0; i < row.length; i++) row[i] = view.getValue(i);
				rows.add(row);
			}
			return evaluate(connection, select, columns, rows, 0);
		}
		catch (Exception e)
		{
			throw ErrorFactory.create(e, ErrorCategory.STMT);
		}
	}
}
