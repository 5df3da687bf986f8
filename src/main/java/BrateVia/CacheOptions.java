package BrateVia;

/** How a query uses the cache (mode 1: it reads the cached rows); setQuery binds the options to the query. */
public class CacheOptions
{
	private int mode;
	private QueryRequest query;

	public void setMode(int mode) { this.mode = mode; }
	public int getMode() { return mode; }
	public void setQuery(QueryRequest query) { this.query = query; }
	public QueryRequest getQuery() { return query; }
}
