package BrateVia;

import java.util.List;

/** InMemoryResult under the name LOADMEMORY uses: withColumns is setData. */
public class MemoryLoader extends InMemoryResult
{
	public MemoryLoader(Object context, Object query)
	{
		super(context, query);
	}

	public MemoryLoader withColumns(ReportColumn[] columns, List<? extends List> rows)
	{
		setData(columns, rows);
		return this;
	}
}
