/*
 * Copies a CacheQuery's rows into a new InMemoryResult with the same columns, keeping only the
 * first page unless all pages are asked for.
 */
package BrateVia;

import java.util.Vector;

/** Reads a CacheQuery's rows page by page: all of them, or the first page alone. */
public class OdataBuilder
{
	public InMemoryResult read(CacheQuery query, boolean allPages) throws Exception
	{
		InMemoryResult rows = query.read();
		Vector<Vector<Object>> page = rows(rows);
		int size = query.getPageSize();
		// For example, a page size of 50 with 120 rows read keeps rows 0 to 49. A size of 0 or
		// less keeps them all.
		if (!allPages && size > 0 && page.size() > size) page.setSize(size);
		return new InMemoryResult(null, null).setData(rows.getColumns(), page);
	}

	static Vector<Vector<Object>> rows(RowSource rows) throws Exception
	{
		Vector<Vector<Object>> data = new Vector<Vector<Object>>();
		// Reads the source to its end, one Vector of column values per row.
		while (rows.next())
		{
			Vector<Object> row = new Vector<Object>();
			for (int i = 0; i < rows.getColumns().length; i++) row.add(rows.getValue(i));
			data.add(row);
		}
		return data;
	}
}
