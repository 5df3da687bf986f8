package BrateVia;

/** Where a query's metadata lives (the catalog and schema of the connection's tables), and whether only its shape is wanted. */
public class SchemaContext
{
	private final String catalog, schema;
	private final boolean schemaOnly;

	public SchemaContext(String catalog, String schema, boolean schemaOnly)
	{
		this.catalog = catalog;
		this.schema = schema;
		this.schemaOnly = schemaOnly;
	}

	public String getCatalog() { return catalog; }
	public String getSchema() { return schema; }

	/** Only the result's columns are wanted: the metadata is asked directly, no meta tables are built. */
	public boolean isInsights() { return schemaOnly; }
}
