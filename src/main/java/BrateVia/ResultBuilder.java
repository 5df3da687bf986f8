package BrateVia;

import java.util.List;
import java.util.Vector;

/**
 * InMemoryResult under the name the query executors use: withRows is setData; withSource reads the rows of the query
 * it was made for (a CacheQuery) through an OdataBuilder; execute gives a procedure's rows under a schema's columns.
 */
public class ResultBuilder extends InMemoryResult
{
	private final Object query;

	public ResultBuilder(Object context, Object query)
	{
		super(context, query);
		this.query = query;
	}

	public ResultBuilder withRows(ReportColumn[] columns, List<? extends List> rows)
	{
		setData(columns, rows);
		return this;
	}

	/** The rows of the CacheQuery: every page, or the first alone. */
	public ResultBuilder withSource(OdataBuilder builder, SelectStatement select, boolean allPages) throws Exception
	{
		InMemoryResult rows = builder.read((CacheQuery) query, allPages);
		return withRows(rows.getColumns(), OdataBuilder.rows(rows));
	}

	/** The procedure's rows, under the schema's columns (matched by name; a column it lacks is null). */
	public QueryResult execute(QueryRequest request, ColumnList schema, Object options, ExecuteStatement procedure) throws Exception
	{
		RowSource rows = ExecutableFactory.run((DatabaseConnection) context, procedure);
		ReportColumn[] have = rows.getColumns(), columns = schema.getColumns();
		Vector<Vector<Object>> data = new Vector<Vector<Object>>();
		while (rows.next())
		{
			Vector<Object> row = new Vector<Object>();
			for (ReportColumn c : columns)
			{
				Object v = null;
				for (int i = 0; i < have.length; i++) if (have[i].getName().equalsIgnoreCase(c.getName())) v = rows.getValue(i);
				row.add(v);
			}
			data.add(row);
		}
		return withRows(columns, data);
	}

	/** A result that is a status alone: one row whose Status is it (0: done). */
	public ResultBuilder setStatus(int status)
	{
		java.util.Vector<java.util.Vector<Object>> rows = new java.util.Vector<java.util.Vector<Object>>();
		rows.add(new java.util.Vector<Object>(java.util.Collections.singletonList((Object) status)));
		return withRows(new ReportColumn[] { ReportColumnImpl.of("Status", java.sql.Types.INTEGER) }, rows);
	}
}
