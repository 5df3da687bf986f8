package BrateVia;

import java.util.List;

/** A SELECT read from the cache database page by page (pageSize rows a page; 0: one page of all). */
public class CacheQuery
{
	private final DatabaseConnection connection;
	private final SelectStatement select;
	private final List<Object> parameters;
	private int pageSize;

	public CacheQuery(DatabaseConnection connection, SelectStatement select, List<Object> parameters)
	{
		this.connection = connection;
		this.select = select;
		this.parameters = parameters;
	}

	public void setPageSize(int pageSize) { this.pageSize = pageSize; }
	public int getPageSize() { return pageSize; }

	/** All the query's rows over the cache. */
	InMemoryResult read() throws Exception
	{
		if (!parameters.isEmpty()) select.bindParameters(parameters, null);
		return CacheQueryBuilder.evaluate(connection, select, null);
	}
}
