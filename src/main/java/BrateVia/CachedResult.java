/*
 * Wraps a result so that its rows come from the wrapped result, while its columns are the ones
 * passed in.
 */
package BrateVia;

/** A cache query's rows under the columns of the query as it was written. */
public class CachedResult implements QueryResult
{
	private final QueryResult rows;
	private final ReportColumn[] columns;

	public CachedResult(Object connection, QueryResult rows, ReportColumn[] columns)
	{
		this.rows = rows;
		this.columns = columns;
	}

	/**
	 * Values are read from the wrapped rows by index, so these columns must be in the wrapped
	 * result's column order.
	 */
	public ReportColumn[] getColumns() { return columns; }
	public boolean next() throws Exception { return rows.next(); }
	public Object getValue(int column) throws Exception { return rows.getValue(column); }
	public boolean wasNull() throws Exception { return rows.wasNull(); }
	public boolean isNullAt(int column) throws Exception { return rows.isNullAt(column); }
	public void close() throws Exception { rows.close(); }
}
