package BrateVia;

import java.util.List;

/** InMemoryResult under the name the query executors use: withRows is setData. */
public class ResultBuilder extends InMemoryResult
{
	public ResultBuilder(Object context, Object query)
	{
		super(context, query);
	}

	public ResultBuilder withRows(ReportColumn[] columns, List<? extends List> rows)
	{
		setData(columns, rows);
		return this;
	}
}
