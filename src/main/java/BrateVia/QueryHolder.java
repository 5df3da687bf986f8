package BrateVia;

/** A statement and the table it names, as QueryBuilder builds them. */
public class QueryHolder
{
	ParsedStatement source;
	TableRef table;
	BaseStatement statement;

	public QueryHolder(ParsedStatement source)
	{
		this.source = source;
		this.statement = source == null ? null : source.getStatement();
	}

	public void add(TableRef table) { this.table = table; }
	public void add(BaseStatement statement) { this.statement = statement; }
}
