package BrateVia;

/**
 * Converts a query on the schema views (SELECT * FROM ASYS_TABLES, ASYS_VIEWS, ASYS_TABLECOLUMNS, …) into one on the
 * asys_ tables that MetaSchemaQuery fills: each view becomes a derived table over its asys_ table, restricted to its rows
 * (the columns of views are those whose ParentId is a view's Id). The driver has no functions, check constraints or
 * constraints on views: their views are empty.
 */
public class DefaultMetaQueryConverter extends SystemTableQueryRewriter implements MetaQueryConverter
{
	private final ProviderConnection context;

	public DefaultMetaQueryConverter(ProviderConnection context)
	{
		super(context.getSettings());
		this.context = context;
	}

	public String convert(String sqlText)
	{
		return rewriteQuery(sqlText);
	}

	@Override
	protected String mapSystemTable(String systemTable)
	{
		switch (systemTable.substring(systemTable.lastIndexOf(' ') + 1).toUpperCase())
		{
		case "ASYS_TABLES": return derived("asys_tables", "[TableType] = 'TABLE'");
		case "ASYS_VIEWS": return derived("asys_tables", "[TableType] = 'VIEW'");
		case "ASYS_TABLECOLUMNS": return derived("asys_tablecolumns", parentIn(false));
		case "ASYS_VIEWCOLUMNS": return derived("asys_tablecolumns", parentIn(true));
		case "ASYS_PROCEDURES": return derived("asys_procedures", null);
		case "ASYS_PROCEDUREPARAMETERS": return derived("asys_procedureparameters", null);
		case "ASYS_CONSTRAINTS": return derived("asys_constraints", null);
		case "ASYS_CONSTRAINTCOLUMNS": return derived("asys_constraintcolumns", null);
		case "ASYS_FOREIGNKEYCONSTRAINTS": return derived("asys_constraints", "[ConstraintType] = 'FOREIGN KEY'");
		case "ASYS_FOREIGNKEYS": return derived("asys_foreignkeys", null);
		case "ASYS_FUNCTIONS": return derived("asys_procedures", "1 = 0");
		case "ASYS_FUNCTIONPARAMETERS": return derived("asys_procedureparameters", "1 = 0");
		case "ASYS_VIEWCONSTRAINTCOLUMNS": return derived("asys_constraintcolumns", "1 = 0");
		case "ASYS_VIEWFOREIGNKEYS": return derived("asys_foreignkeys", "1 = 0");
		default: return derived("asys_constraints", "1 = 0");
		}
	}

	private static String derived(String table, String where)
	{
		return "SELECT * FROM (SELECT * FROM [" + table + "]" + (where == null ? "" : " WHERE " + where) + ")";
	}

	/** ParentId is the Id of one of the tables, or of the views. */
	private String parentIn(boolean views)
	{
		try
		{
			TableSearchOptions options = new TableSearchOptions();
			ReportDefinition[] tables = views ? context.listViews(null, null, null, options) : context.listTables(null, null, null, options);
			String[] ids = new String[tables.length];
			for (int i = 0; i < ids.length; i++) ids[i] = "[" + tables[i].getCatalog() + "][" + tables[i].getSchema() + "][" + tables[i].getName() + "]";
			String list = joinQuoted(ids);
			return list == null ? "1 = 0" : "[ParentId] IN (" + list + ")";
		}
		catch (Exception e)
		{
			throw new IllegalStateException("The tables cannot be listed: " + e.getMessage(), e);
		}
	}
}
