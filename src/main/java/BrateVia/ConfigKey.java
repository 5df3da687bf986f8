package BrateVia;

/**
 * A named option of the driver (Feature and ConnectionOption are the same keys under other names). A connection
 * property of the key's name sets it; else the provider's settings (ProviderSettings.current) give it.
 */
public class ConfigKey
{
	/** List the tables of every catalog and schema, not only the connection's own. */
	public static final ConfigKey ExpandCatalogSchemas = new ConfigKey("ExpandCatalogSchemas");
	/** List tables sorted by name. */
	public static final ConfigKey SortTables = new ConfigKey("SortTables");
	/** The metadata source can find one table by its exact name (so it need not list them all). */
	public static final ConfigKey SupportsMetadataTableExactFilter = new ConfigKey("SupportsMetadataTableExactFilter");

	private final String name;

	protected ConfigKey(String name)
	{
		this.name = name;
	}

	public String getName() { return name; }

	public String toString() { return name; }
}
