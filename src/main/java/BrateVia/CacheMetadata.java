package BrateVia;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The metadata store of a connection with CacheMetadata=true: the definition of each table, kept the first time the
 * scripts give it, so the connection's later listings of the table come from here.
 */
public class CacheMetadata implements MetadataStore
{
	private final Map<String, ReportDefinition> tables = new ConcurrentHashMap<String, ReportDefinition>();

	private static String key(String catalog, String schema, String table)
	{
		return (catalog + "." + schema + "." + table).toLowerCase();
	}

	public void save(ReportDefinition table)
	{
		tables.putIfAbsent(key(table.getCatalog(), table.getSchema(), table.getName()), table);
	}

	public ReportColumn[] findTables(String catalog, String schema, String tableName)
	{
		ReportDefinition table = findTable(catalog, schema, tableName);
		return table == null ? null : new ReportColumn[] { MetadataProviderBase.tableEntry(table) };
	}

	public ReportDefinition findTable(String catalog, String schema, String tableName)
	{
		return tables.get(key(catalog, schema, tableName));
	}
}
