/*
 * Serves rows held as lists through a forward-only cursor. index starts at -1, before the first
 * row. next moves it one step and reports whether it landed on a row, and getValue reads a column
 * of the current row. setData replaces the rows and rewinds the cursor, and close moves it past
 * the end.
 */
package BrateVia;

import java.util.List;
import java.util.Vector;

/** Rows held in memory, read as a RowSource (Row, QueryResult and ResultCursor are its other names): made with setData, then build. */
public class InMemoryResult implements Row
{
	protected final Object context;
	private ReportColumn[] columns = new ReportColumn[0];
	private List<? extends List> rows = new Vector<Vector>();
	private int index = -1;
	private boolean wasNull;

	public InMemoryResult(Object context, Object query)
	{
		this.context = context;
	}

	public InMemoryResult setData(ReportColumn[] columns, List<? extends List> rows)
	{
		this.columns = columns;
		this.rows = rows;
		this.index = -1;
		return this;
	}

	public InMemoryResult build()
	{
		return this;
	}

	public ReportColumn[] getColumns() { return columns; }

	public boolean next()
	{
		// index stops at rows.size(), so next keeps returning false after the end. With no rows,
		// the first call already returns false.
		if (index < rows.size()) index++;
		return index < rows.size();
	}

	public Object getValue(int column)
	{
		Object v = rows.get(index).get(column);
		// wasNull reports on the last getValue only; isNullAt does not change it.
		wasNull = v == null;
		return v;
	}

	public boolean wasNull() { return wasNull; }
	public boolean isNullAt(int column) { return rows.get(index).get(column) == null; }
	public void close() { index = rows.size(); }
}
