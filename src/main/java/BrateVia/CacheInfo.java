package BrateVia;

/** Where the cache database keeps the tables: the schema (owner, the CacheSchema property) and the catalog. */
public class CacheInfo
{
	private final String owner, catalog;

	public CacheInfo(String owner, String catalog)
	{
		this.owner = owner;
		this.catalog = catalog;
	}

	public String getOwner() { return owner; }
	public String getCatalog() { return catalog; }
}
