/*
 * Builds the driver's table, view and procedure metadata from its scripts and its user-defined
 * views store. getTables reuses getColumns and keeps the entries whose type matches. getColumns
 * looks up script tables in the connection's own schema and views in its views schema. Both
 * getColumns and getProcedures pass every entry through define, which stamps each column with
 * where it is listed and saves non-procedure definitions to the metadata store when one is given.
 */
package BrateVia;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cdata.jdbc.facebookads.IUserDefinedViewsStore;

/**
 * The driver's metadata as its scripts give it: tables and views from the .rsd scripts (ScriptEngine: the built-in
 * ones and the Location folder's), user-defined views from the UserDefinedViews file (their columns are their
 * SELECT's), and procedures from the .rsb scripts (the built-in ones listed in procedures.txt, and the Location
 * folder's): a procedure's inputs are its parameters, its attrs its output columns.
 */
public class ScriptMetadataProvider extends MetadataProviderBase
{
	private final CacheMetadata store;

	public ScriptMetadataProvider(ProviderConnection connection, CacheMetadata store)
	{
		super(connection, null);
		this.store = store;
	}

	/**
	 * A null catalog or schema matches any, and names match without case, so in(null, "main", "C",
	 * "MAIN") is true.
	 */
	private static boolean in(String catalog, String schema, String ownCatalog, String ownSchema)
	{
		return (catalog == null || catalog.equalsIgnoreCase(ownCatalog)) && (schema == null || schema.equalsIgnoreCase(ownSchema));
	}

	@Override
	public ReportColumn[] getTables(String catalog, String schema, String tableName, String tableType) throws Exception
	{
		List<ReportColumn> tables = new ArrayList<ReportColumn>();
		// Column names are not filtered here, so listing tables also builds each table's full
		// definition and saves it to the store.
		for (ReportDefinition d : getColumns(catalog, schema, tableName, null))
		{
			if (tableType == null || tableType.equalsIgnoreCase(d.getType())) tables.add(tableEntry(d));
		}
		return tables.toArray(new ReportColumn[0]);
	}

	@Override
	public ReportDefinition[] getColumns(String catalog, String schema, String tableName, String[] columnNames) throws Exception
	{
		DatabaseConnection settings = connection.getSettings();
		List<ReportDefinition> tables = new ArrayList<ReportDefinition>();
		if (in(catalog, schema, connection.getCatalog(), connection.getSchema()))
		{
			// A single requested name is looked up directly; a name with no script gives null and
			// adds nothing.
			for (String name : tableName != null ? Collections.singletonList(tableName) : ScriptEngine.listTables(settings))
			{
				Schema table = ScriptEngine.find(name, settings);
				if (table != null) tables.add(define(table, connection.getSchema(), table.getAllColumns(), null));
			}
		}
		IUserDefinedViewsStore views = connection.getViews();
		// Views are only listed when a views store exists and the catalog and schema filters match
		// the views schema rather than the table schema.
		if (views != null && in(catalog, schema, connection.getCatalog(), connection.getViewsSchema()))
		{
			for (String name : views.listViews())
			{
				if (tableName != null && !tableName.equalsIgnoreCase(name)) continue;
				// The view's SQL is parsed and run with metadata only, and only the column list of
				// that result is kept as the view's columns.
				Schema view = new Schema(new QueryExecutor(true).select(SqlParser.parse(views.getView(name)), settings).getColumns());
				view.setName(name);
				tables.add(define(view, connection.getViewsSchema(), view.getColumns(), "VIEW"));
			}
		}
		return tables.toArray(new ReportDefinition[0]);
	}

	/** The table's definition in the schema, with its columns located there; of the type given, else TABLE or VIEW by its columns. */
	private ReportDefinition define(ColumnMetadata table, String schema, ReportColumn[] columns, String type)
	{
		ReportDefinition info = table.getInfo();
		ReportColumn[] located = new ReportColumn[columns.length];
		for (int i = 0; i < columns.length; i++) located[i] = locate(columns[i], connection.getCatalog(), schema, table.getName());
		ReportDefinition d = new ReportDefinition(connection.getCatalog(), schema, info.getName(), StringUtils.orDefault(type, info.getType()), info.getRemarks(),
				info.getDescription(), StringUtils.toBoolean(info.getProperty("other:isinternal"), false), info.getHeaders()).setColumns(located);
		// Procedure definitions are not saved, so the store holds tables and views only.
		if (store != null && !"PROCEDURE".equals(type)) store.save(d);
		return d;
	}

	/** The column with CatalogName, SchemaName and TableName headers of the table it is listed in. */
	static ReportColumn locate(ReportColumn c, String catalog, String schema, String table)
	{
		// Headers are name/value pairs in a flat list; the three location pairs come first, then
		// the column's own headers follow unchanged.
		List<String> headers = new ArrayList<String>(java.util.Arrays.asList("CatalogName", catalog, "SchemaName", schema, "TableName", table));
		headers.addAll(c.getHeaders());
		return new ReportColumnImpl(c.getLabel(), c.getSourceName(), c.getAlias(), c.getFormat(), c.getDescription(), c.getName(),
				c.getRemarks(), c.getType(), c.getTypeName(), c.getPrecision(), c.getMaxLength(), c.getScale(), c.isReadOnly(), c.isWritable(),
				c.isSearchable(), c.isCaseSensitive(), c.isSigned(), c.isPrimaryKey(), c.isAutoIncrement(), c.getComment(), c.getCollation(), headers);
	}

	@Override
	public ReportDefinition[] getProcedures(String catalog, String schema, String procedureName) throws Exception
	{
		List<ReportDefinition> procedures = new ArrayList<ReportDefinition>();
		// Procedures live only in the connection's own catalog and schema; any other filter gives
		// an empty array.
		if (!in(catalog, schema, connection.getCatalog(), connection.getSchema())) return new ReportDefinition[0];
		for (Map.Entry<String, byte[]> script : procedureScripts().entrySet())
		{
			if (procedureName != null && !procedureName.equalsIgnoreCase(script.getKey())) continue;
			Schema p = ScriptEngine.parse(script.getValue(), script.getKey());
			// Inputs come first, then output columns: a script with 2 inputs and 3 attrs gives 5
			// entries, the inputs at indexes 0 and 1.
			List<ReportColumn> params = new ArrayList<ReportColumn>(p.getInputs());
			params.addAll(java.util.Arrays.asList(p.getColumns()));
			procedures.add(define(p, connection.getSchema(), params.toArray(new ReportColumn[0]), "PROCEDURE"));
		}
		return procedures.toArray(new ReportDefinition[0]);
	}

	/** The .rsb scripts by name: the built-in ones, then the Location folder's (which win). */
	private Map<String, byte[]> procedureScripts() throws AdsConfigException
	{
		// Keys ignore case, so a later put of "report" replaces a built-in "Report" instead of
		// adding a second entry.
		Map<String, byte[]> scripts = new TreeMap<String, byte[]>(String.CASE_INSENSITIVE_ORDER);
		try
		{
			try (InputStream list = ScriptEngine.class.getResourceAsStream(ScriptEngine.RESOURCE_FOLDER + "procedures.txt"))
			{
				// The list is split on any line break; names are trimmed and blank lines skipped.
				// With no list resource there are no built-in procedures.
				for (String name : list == null ? new String[0] : new String(list.readAllBytes(), StandardCharsets.UTF_8).split("\\R"))
				{
					if (name.trim().isEmpty()) continue;
					try (InputStream in = ScriptEngine.class.getResourceAsStream(ScriptEngine.RESOURCE_FOLDER + name.trim() + ".rsb"))
					{
						scripts.put(name.trim(), in.readAllBytes());
					}
				}
			}
			String location = connection.getSettings().get("Location");
			// The extension filter ignores case, so "Sales.RSB" is included as well as
			// "sales.rsb".
			File[] files = StringUtils.isEmpty(location) ? null : new File(location).listFiles((dir, n) -> n.toLowerCase().endsWith(".rsb"));
			for (int i = 0; files != null && i < files.length; i++)
			{
				// The last four characters (the extension) are cut off, so "Sales.RSB" is stored
				// under "Sales".
				scripts.put(files[i].getName().substring(0, files[i].getName().length() - 4), Files.readAllBytes(files[i].toPath()));
			}
		}
		catch (IOException e)
		{
			// A failed read of either the resources or the folder stops the whole listing as one
			// core error.
			throw ErrorFactory.createWithCause(ErrorCategory.CORE, "Cannot read the procedure scripts: {0}", e, e.getMessage());
		}
		return scripts;
	}
}
