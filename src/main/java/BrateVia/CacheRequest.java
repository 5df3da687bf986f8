package BrateVia;

/** A table to cache (AutoCache registers one per table a query reads). */
public class CacheRequest
{
	private final String cacheName;
	private TableRef table;

	/** cacheName: the table's name in the cache (null: the table's own). */
	public CacheRequest(String cacheName)
	{
		this.cacheName = cacheName;
	}

	public void setTable(TableRef table) { this.table = table; }
	public TableRef getTable() { return table; }
	public String getCacheName() { return cacheName != null ? cacheName : table.getTableName(); }
}
