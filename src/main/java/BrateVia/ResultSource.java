package BrateVia;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT evaluated over the rows of a source (open): the schema provider, when set, gives the result's columns the
 * columns they name. getValueAt gives a column's value as an SQL type. OverrideResultSet decorates one.
 */
public class ResultSource implements QueryResult
{
	private Object context;
	private SelectStatement select;
	private QueryResult source;
	private SchemaTableProvider schema;
	private ReadOptions options;
	private InMemoryResult rows;
	private int count;

	protected ResultSource()
	{
	}

	public ResultSource(Object context, SelectStatement select, QueryResult source)
	{
		this.context = context;
		this.select = select;
		this.source = source;
	}

	public void setSchema(SchemaTableProvider schema) { this.schema = schema; }
	public void setOptions(ReadOptions options) { this.options = options; }
	public ReadOptions getOptions() { return options; }

	/** Whether the columns are matched to the schema by value (alias) rather than by name. */
	public void setFlag(boolean bindToCursor)
	{
		if (schema != null) schema.setBindToCursor(bindToCursor);
	}

	public void open() throws Exception
	{
		ReportColumn[] columns = source.getColumns();
		List<Object[]> data = new ArrayList<Object[]>();
		while (source.next())
		{
			Object[] row = new Object[columns.length];
			for (int i = 0; i < row.length; i++) row[i] = source.getValue(i);
			data.add(row);
		}
		InMemoryResult result = SchemaQueryRunner.evaluate(context, select, columns, data, 0);
		java.util.Vector<java.util.Vector<Object>> all = OdataBuilder.rows(result);
		count = all.size();
		rows = result.setData(result.getColumns(), all);
		ReportColumn[] out = rows.getColumns();
		for (int i = 0; schema != null && i < out.length && i < select.getColumns().size(); i++)
		{
			ReportColumn c = schema.getTable(select.getSourceTable(), select.getColumns().get(i));
			if (c != null) out[i] = c;
		}
	}

	public ReportColumn[] getColumns() throws Exception { return rows.getColumns(); }
	public boolean next() throws Exception { return rows.next(); }
	public Object getValue(int column) throws Exception { return rows.getValue(column); }
	public boolean wasNull() throws Exception { return rows.wasNull(); }
	public boolean isNullAt(int column) throws Exception { return rows.isNullAt(column); }
	public void close() throws Exception { rows.close(); }
	public int getColumnCount() { return rows == null ? 0 : rows.getColumns().length; }
	public int getRowCount() throws Exception { return count; }

	/** The column's value as the SQL type (text that is not of the type stays text). */
	public Object getValueAt(int column, int sqlType) throws Exception
	{
		Object v = getValue(column);
		return v == null ? null : QueryExecutor.typed(v.toString(), sqlType);
	}
}
