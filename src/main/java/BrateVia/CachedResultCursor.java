/*
 * Turns remembered text rows into typed rows and evaluates the SELECT over them once, on first
 * use, and then reads from that single result.
 */
package BrateVia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A SELECT evaluated over rows kept in memory (LastResultQuery): their text values are typed by the table's definition
 * (setTableDefinitions) before the query is evaluated, when the cursor is first read.
 */
public class CachedResultCursor implements ResultCursor
{
	private final Object connection;
	private final SelectStatement query;
	private final List<RequestParams> rows;
	private Map<String, TableDefinition> definitions;
	private InMemoryResult result;

	public CachedResultCursor(Object connection, SelectStatement query, List<RequestParams> rows)
	{
		this.connection = connection;
		this.query = query;
		this.rows = rows;
	}

	public void setTableDefinitions(Map<String, TableDefinition> definitions) { this.definitions = definitions; }

	/**
	 * Builds the result on the first call and reuses it afterwards, so definitions set after the
	 * first read have no effect.
	 */
	private InMemoryResult result() throws Exception
	{
		if (result != null) return result;
		TableRef t = query.getSourceTable();
		// Definitions are looked up by the lower-cased table name, so their keys must be lower
		// case.
		TableDefinition table = definitions == null || t == null ? null : definitions.get(t.getName().toLowerCase());
		List<String> names = new ArrayList<String>();
		if (table != null) for (ReportColumn c : table.getAllColumns()) names.add(c.getName());
		// The names in the rows that the definition lacks are appended in the order they are first
		// met, and later get a VARCHAR column.
		for (RequestParams row : rows) for (String n : row.getNames()) if (!names.contains(n)) names.add(n);
		ReportColumn[] columns = new ReportColumn[names.size()];
		for (int i = 0; i < columns.length; i++)
		{
			columns[i] = table == null ? null : table.get(names.get(i));
			if (columns[i] == null) columns[i] = ReportColumnImpl.of(names.get(i), java.sql.Types.VARCHAR);
		}
		List<Object[]> data = new ArrayList<Object[]>();
		for (RequestParams row : rows)
		{
			Object[] values = new Object[columns.length];
			// A row without a column's name gets whatever typed gives for a null value, so every
			// row has all columns.
			for (int i = 0; i < values.length; i++) values[i] = QueryExecutor.typed(row.get(columns[i].getName()), columns[i].getType());
			data.add(values);
		}
		return result = SchemaQueryRunner.evaluate(connection, query, columns, data, 0);
	}

	public ReportColumn[] getColumns() throws Exception { return result().getColumns(); }
	public boolean next() throws Exception { return result().next(); }
	public Object getValue(int column) throws Exception { return result().getValue(column); }
	public boolean wasNull() throws Exception { return result().wasNull(); }
	public boolean isNullAt(int column) throws Exception { return result().isNullAt(column); }
	public void close() throws Exception { result().close(); }
}
