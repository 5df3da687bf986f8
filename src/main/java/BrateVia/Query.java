package BrateVia;

/**
 * The QueryRequest that QueryRequest.create makes: a parsed statement, with the option flags the executors add
 * (addOption) and the cache index bound to it (CacheIndex.setQuery). clone copies the statement's tree.
 */
public class Query implements QueryRequest
{
	private final ParsedStatement statement;
	int flags;
	final java.util.List<String> options = new java.util.ArrayList<String>();
	CacheIndex index;

	public Query(ParsedStatement statement)
	{
		this.statement = statement;
	}

	public ParsedStatement getDefinition() { return statement; }

	/** The option names added, as "LOADMEMORY". */
	public java.util.List<String> getOptions() { return options; }

	@Override
	public Query clone()
	{
		BaseStatement s = statement.getStatement();
		Query copy = new Query(new SqlQuery(statement.getText(), s == null ? null : (BaseStatement) s.clone(), statement.getType()));
		copy.flags = flags;
		copy.options.addAll(options);
		copy.index = index;
		return copy;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Query && ((Query) o).statement == statement;
	}

	@Override
	public int hashCode() { return System.identityHashCode(statement); }
}
