package BrateVia;

/** RequestParams under the name most callers use. */
public class FieldList extends RequestParams
{
	private SqlQuery query;

	/** The SELECT that a context's request runs (RestConnection), or null. */
	public SqlQuery getQuery() { return query; }
	public void setQuery(SqlQuery query) { this.query = query; }
}
