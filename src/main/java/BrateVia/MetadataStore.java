package BrateVia;

/** Table metadata kept by the driver; null when the table is not kept. */
public interface MetadataStore
{
	ReportColumn[] findTables(String catalog, String schema, String tableName) throws Exception;

	ReportDefinition findTable(String catalog, String schema, String tableName) throws Exception;
}
