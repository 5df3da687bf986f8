package BrateVia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import cdata.jdbc.facebookads.IUserDefinedViewsStore;

/**
 * A connection as its metadata sees it: the catalog and schema of its tables, its metadata source (the scripts, through
 * CachedMetadataProvider when CacheMetadata=true), its user-defined views, and the in-memory database that holds the
 * asys_ tables of MetaSchemaQuery. The listings report what the Tables, Views and BrowsableSchemas properties let through.
 */
public class ProviderConnection
{
	public static final String CATALOG = "FacebookAds", SCHEMA = "FacebookAds";
	private static final Map<ConnectionConfig, Object[]> STATE = new WeakHashMap<ConnectionConfig, Object[]>();

	private final DatabaseConnection settings;
	private final SchemaContext context;
	private final MetadataSource provider;
	private final DbConnection database;

	public ProviderConnection(DatabaseConnection settings, boolean schemaOnly)
	{
		this.settings = settings;
		this.context = new SchemaContext(CATALOG, SCHEMA, schemaOnly);
		Object[] state;
		synchronized (STATE)
		{
			state = STATE.computeIfAbsent(settings, s -> new Object[] { new DbConnection(), s.getBoolean("CacheMetadata", false) ? new CacheMetadata() : null });
		}
		database = (DbConnection) state[0];
		CacheMetadata store = (CacheMetadata) state[1];
		MetadataSource scripts = new ScriptMetadataProvider(this, store);
		provider = store == null ? scripts : new CachedMetadataProvider(this, scripts, store);
	}

	public DatabaseConnection getSettings() { return settings; }
	public String getCatalog() { return CATALOG; }
	public String getSchema() { return SCHEMA; }
	/** The schema of the user-defined views. */
	public String getViewsSchema() { return StringUtils.orDefault(settings.get("UserViewsSchemaName"), "UserViews"); }
	public MetadataSource getProvider() { return provider; }
	public SchemaContext getDefinition() { return context; }
	public SchemaContext getSchemaContext() { return context; }
	/** The in-memory database of the connection's meta tables. */
	public DbConnection getDatabase() { return database; }
	public boolean getBoolean(String name, boolean def) { return settings.getBoolean(name, def); }
	public boolean getOption(ConfigKey key, boolean def) { return settings.getBoolean(key.getName(), ProviderSettings.current.isEnabled(key, def)); }

	/** The user-defined views of the UserDefinedViews file, or null when none is set. */
	public IUserDefinedViewsStore getViews() throws AdsConfigException
	{
		String file = settings.get("UserDefinedViews");
		return StringUtils.isEmpty(file) ? null : new UserViewsFile(file);
	}

	private static boolean listed(String list, String name)
	{
		for (String item : list.split(","))
		{
			if (item.trim().equalsIgnoreCase(name)) return true;
		}
		return false;
	}

	boolean browsable(String schema)
	{
		String schemas = settings.get("BrowsableSchemas");
		return StringUtils.isEmpty(schemas) || listed(schemas, schema);
	}

	/** The tables and views the listings report (the one of the name when given). */
	public List<ReportDefinition> tables(String name, boolean includeHidden, boolean sort) throws Exception
	{
		List<ReportDefinition> tables = new ArrayList<ReportDefinition>();
		for (ReportDefinition d : provider.getColumns(null, null, name, null))
		{
			String only = settings.get("VIEW".equals(d.getType()) ? "Views" : "Tables");
			if ((includeHidden || !d.isHidden()) && browsable(d.getSchema()) && (StringUtils.isEmpty(only) || listed(only, d.getName()))
					&& (name == null || name.equalsIgnoreCase(d.getName()))) tables.add(d);
		}
		if (sort) tables.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		return tables;
	}

	public List<ReportDefinition> tables(String name) throws Exception
	{
		return tables(name, false, getOption(ConfigKey.SortTables, true));
	}

	/** The procedures the listings report (the one of the name when given), by name. */
	public List<ReportDefinition> procedures(String name) throws Exception
	{
		List<ReportDefinition> procedures = new ArrayList<ReportDefinition>();
		for (ReportDefinition d : provider.getProcedures(null, null, name)) if (browsable(d.getSchema())) procedures.add(d);
		procedures.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		return procedures;
	}

	/** The columns a listing reports for the table: its own, and the inputs that PseudoColumns (Table=Column;…, * for any) names. */
	public List<ReportColumn> columns(ReportDefinition table)
	{
		List<ReportColumn> columns = new ArrayList<ReportColumn>();
		String pseudo = StringUtils.orDefault(settings.get("PseudoColumns"), "");
		for (ReportColumn c : table.getColumns())
		{
			boolean exposed = !StringUtils.toBoolean(c.getProperty("IsPseudoColumn"), false);
			for (String pair : pseudo.split(";"))
			{
				String[] p = pair.split("=", 2);
				exposed |= p.length == 2 && (p[0].trim().equals("*") || p[0].trim().equalsIgnoreCase(table.getName()))
						&& (p[1].trim().equals("*") || p[1].trim().equalsIgnoreCase(c.getName()));
			}
			if (exposed) columns.add(c);
		}
		return columns;
	}

	// The listings of MetaSchemaQuery.

	private ReportDefinition[] list(String type, String catalog, String schema, String table, TableSearchOptions options) throws Exception
	{
		if (catalog == null && !options.expandCatalogs) catalog = getCatalog();
		List<ReportDefinition> found = new ArrayList<ReportDefinition>();
		for (ReportDefinition d : tables(table, options.includeHidden, options.sortTables))
		{
			if (type.equals(d.getType()) && (catalog == null || catalog.equalsIgnoreCase(d.getCatalog())) && (schema == null || schema.equalsIgnoreCase(d.getSchema()))) found.add(d);
		}
		return found.toArray(new ReportDefinition[0]);
	}

	public ReportDefinition[] listTables(String catalog, String schema, String table, TableSearchOptions options) throws Exception
	{
		return list("TABLE", catalog, schema, table, options);
	}

	public ReportDefinition[] listViews(String catalog, String schema, String view, TableSearchOptions options) throws Exception
	{
		return list("VIEW", catalog, schema, view, options);
	}

	/** The table's columns; with its inputs too when options.includeDerived. */
	public ReportColumn[] getColumns(String catalog, String schema, String table, ColumnOptions options) throws Exception
	{
		for (ReportDefinition d : provider.getColumns(catalog, schema, table, null))
		{
			if (d.getName().equalsIgnoreCase(table)) return options.includeDerived ? d.getColumns() : columns(d).toArray(new ReportColumn[0]);
		}
		return new ReportColumn[0];
	}

	/** The names of the procedures. */
	public TableNameList listTableNames(String catalog, String schema, String procedure) throws Exception
	{
		TableNameList names = new TableNameList();
		for (ReportDefinition d : procedures(procedure))
		{
			if ((catalog == null || catalog.equalsIgnoreCase(d.getCatalog())) && (schema == null || schema.equalsIgnoreCase(d.getSchema()))) names.add(d.getCatalog(), d.getSchema(), d.getName());
		}
		return names;
	}

	/** The parameters of the procedure. */
	public ProcedureList listProcedures(String catalog, String schema, String procedure) throws Exception
	{
		ProcedureList params = new ProcedureList();
		for (ReportDefinition d : provider.getProcedures(catalog, schema, procedure)) params.add(d);
		return params;
	}
}
