package BrateVia;

/**
 * Where the driver's metadata comes from. A name of null means all. A table is given as a ReportColumn named as
 * the table (its type name TABLE or VIEW, its headers CatalogName, SchemaName and the table's other:* properties);
 * a table's or a procedure's columns as a ReportDefinition with them (a procedure's inputs as pseudo columns).
 */
public interface MetadataSource
{
	ReportColumn[] getTables(String catalog, String schema, String tableName, String tableType) throws Exception;

	ReportDefinition[] getColumns(String catalog, String schema, String tableName, String[] columnNames) throws Exception;

	ReportDefinition[] getProcedures(String catalog, String schema, String procedureName) throws Exception;
}
