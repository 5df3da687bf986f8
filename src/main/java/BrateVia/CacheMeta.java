package BrateVia;

/** A table's entry in the cache database: when it was last refreshed from the source, and where it is kept. */
public class CacheMeta
{
	public String table, cacheOwner, cacheCatalog;
	public long lastRefresh;
	/** The next fetch refreshes the table whatever its age. */
	public boolean forceRefresh;
}
