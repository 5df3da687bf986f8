package BrateVia;

/**
 * Converts a query on the schema views (SELECT * FROM ASYS_TABLES, …) into one on the sys_ table that holds the same
 * metadata, for a query that only wants the shape of its result: the sys_ tables are answered without building the
 * asys_ tables.
 */
public class InsightsMetaQueryConverter extends SystemTableQueryRewriter implements MetaQueryConverter
{
	private static final String[][] MAP = { { "TABLES", "sys_tables" }, { "VIEWS", "sys_views" }, { "TABLECOLUMNS", "sys_tablecolumns" },
		{ "VIEWCOLUMNS", "sys_tablecolumns" }, { "PROCEDURES", "sys_procedures" }, { "FUNCTIONS", "sys_procedures" },
		{ "PROCEDUREPARAMETERS", "sys_procedureparameters" }, { "FUNCTIONPARAMETERS", "sys_procedureparameters" },
		{ "FOREIGNKEYCONSTRAINTS", "sys_foreignkeys" }, { "FOREIGNKEYS", "sys_foreignkeys" }, { "VIEWFOREIGNKEYS", "sys_foreignkeys" } };

	public InsightsMetaQueryConverter(ProviderConnection context)
	{
		super(context.getSettings());
	}

	public String convert(String sqlText)
	{
		return rewriteQuery(sqlText);
	}

	@Override
	protected String mapSystemTable(String systemTable)
	{
		String view = systemTable.substring(systemTable.lastIndexOf('_') + 1).toUpperCase();
		for (String[] m : MAP)
		{
			if (m[0].equals(view)) return "SELECT * FROM " + m[1];
		}
		return "SELECT * FROM sys_keycolumns";
	}
}
