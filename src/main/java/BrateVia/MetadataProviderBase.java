/*
 * Base for metadata sources chained to a parent: each of the three lookups forwards its arguments
 * unchanged to the parent, or yields an empty array when there is none, so a subclass that
 * overrides one lookup still inherits the others. tableEntry turns a table definition into a
 * listing row.
 */
package BrateVia;

import java.util.ArrayList;
import java.util.List;

/** A metadata source that asks its parent for what it does not answer itself. */
public abstract class MetadataProviderBase implements MetadataSource
{
	protected final ProviderConnection connection;
	protected final MetadataSource parentProvider;

	protected MetadataProviderBase(ProviderConnection connection, MetadataSource parent)
	{
		this.connection = connection;
		this.parentProvider = parent;
	}

	public ReportColumn[] getTables(String catalog, String schema, String tableName, String tableType) throws Exception
	{
		// With no parent the chain ends here with an empty array.
		return parentProvider == null ? new ReportColumn[0] : parentProvider.getTables(catalog, schema, tableName, tableType);
	}

	public ReportDefinition[] getColumns(String catalog, String schema, String tableName, String[] columnNames) throws Exception
	{
		return parentProvider == null ? new ReportDefinition[0] : parentProvider.getColumns(catalog, schema, tableName, columnNames);
	}

	public ReportDefinition[] getProcedures(String catalog, String schema, String procedureName) throws Exception
	{
		return parentProvider == null ? new ReportDefinition[0] : parentProvider.getProcedures(catalog, schema, procedureName);
	}

	/** The table as a listing entry: a ReportColumn named as the table, its type name the table's type. */
	public static ReportColumn tableEntry(ReportDefinition table)
	{
		// Headers start with name and value pairs for catalog and schema, then the table's own;
		// catalog C and schema S give CatalogName, C, SchemaName, S, followed by the table's
		// headers.
		List<String> headers = new ArrayList<String>();
		headers.add("CatalogName");
		headers.add(table.getCatalog());
		headers.add("SchemaName");
		headers.add(table.getSchema());
		headers.addAll(table.getHeaders());
		// The two flags test the type exactly: "VIEW" sets only the first, "TABLE" only the
		// second, and "view" or null sets neither.
		return new ReportColumnImpl(table.getName(), table.getName(), null, null, table.getDescription(), table.getName(),
				table.getRemarks(), java.sql.Types.OTHER, table.getType(), 0, 0, 0, "VIEW".equals(table.getType()),
				"TABLE".equals(table.getType()), true, false, false, false, false, null, null, headers);
	}
}
