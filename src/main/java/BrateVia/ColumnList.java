package BrateVia;

/** ColumnMetadata under the name the schema providers use. */
public class ColumnList extends ColumnSet
{
	public ColumnList()
	{
	}

	public ColumnList(ReportColumn[] columns)
	{
		super(columns);
	}

	private String catalog, schema;

	/** The columns of the table as a listing gives them, in the context's catalog and schema; inputs only if pseudo. */
	public ColumnList load(String table, boolean pseudo, SchemaContext context)
	{
		ColumnList list = new ColumnList();
		list.name = table;
		list.catalog = context.getCatalog();
		list.schema = context.getSchema();
		for (ReportColumn c : getAllColumns())
		{
			if (pseudo || !StringUtils.toBoolean(c.getProperty("IsPseudoColumn"), false)) list.add(c);
		}
		return list;
	}

	public String getCatalog(int i) { return StringUtils.orDefault(getProperty(i, "CatalogName"), catalog); }
	public String getSchema(int i) { return StringUtils.orDefault(getProperty(i, "SchemaName"), schema); }
	/** A key or required column cannot be null. */
	public boolean isNullable(int i) { return !isPrimaryKey(i) && !StringUtils.toBoolean(getProperty(i, "required"), false); }
	/** The source gives the value: a read-only key. */
	public boolean isComputed(int i) { return isPrimaryKey(i) && get(i).isReadOnly(); }
	public boolean isDbGenerated(int i) { return get(i).isAutoIncrement(); }
	/** The data source holds the column (it is not a pseudo column). */
	public boolean isDbOwned(int i) { return !StringUtils.toBoolean(getProperty(i, "IsPseudoColumn"), false); }
}
