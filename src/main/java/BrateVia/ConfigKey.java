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
	/** The cache side's executors: a SELECT * lists the table's columns (ThrottledQuery.rewriteQuery). */
	public static final ConfigKey ExpandAsteriskColumn = new ConfigKey("ExpandAsteriskColumn");
	/** A query without a table may run. */
	public static final ConfigKey SupportNoTableQuery = new ConfigKey("SupportNoTableQuery");
	/** Criteria that are always true or false are found before the query runs. */
	public static final ConfigKey AllowEvaluateCriteria = new ConfigKey("AllowEvaluateCriteria");
	/** The source gives a schema-only query its columns itself (else the driver builds them from the projection). */
	public static final ConfigKey SupportSchemaOnlyQuery = new ConfigKey("SupportSchemaOnlyQuery");
	/** The source evaluates the functions of a query. */
	public static final ConfigKey SourceResolvesFunctions = new ConfigKey("SourceResolvesFunctions");
	/** A schema-only query may name columns the table does not define. */
	public static final ConfigKey FlexibleSchema = new ConfigKey("FlexibleSchema");
	/** LastResultQuery runs its statement on the source instead of the rows kept in memory. */
	public static final ConfigKey SupportLastResultQuery = new ConfigKey("SupportLastResultQuery");

	private final String name;

	protected ConfigKey(String name)
	{
		this.name = name;
	}

	public String getName() { return name; }

	public String toString() { return name; }
}
