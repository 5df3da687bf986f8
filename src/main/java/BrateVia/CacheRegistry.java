package BrateVia;

/** The cache requests of the current thread: getStatement is the CACHE statement of the last one registered. */
public class CacheRegistry
{
	private static final ThreadLocal<CacheRegistry> CURRENT = ThreadLocal.withInitial(CacheRegistry::new);
	private CacheRequest last;

	public static CacheRegistry instance() { return CURRENT.get(); }

	public void register(CacheRequest request) { last = request; }

	/** CACHE [name] WITH TRUNCATE SELECT * FROM the table: the table's rows replace its cached rows. */
	public SqlQuery getStatement() throws AdsConfigException
	{
		TableRef t = TableRef.of(last.getTable().getCatalog(), last.getTable().getSchema(), last.getTable().getTableName()).build();
		return ParsedStatement.parse("CACHE " + SqlWriter.quote(last.getCacheName()) + " WITH TRUNCATE SELECT * FROM " + SqlWriter.create().quoteTable(t));
	}
}
