package BrateVia;

/** Collects the columns of a schema-only result (ColumnVisitor adds them); the first error is kept. */
public class ColumnSchemaBuilder
{
	private final boolean flexible;
	private final ColumnList table = new ColumnList();
	private String schema;
	private AdsConfigException error;

	/** flexible: a column the table does not define is taken as text instead of an error. */
	public ColumnSchemaBuilder(boolean flexible)
	{
		this.flexible = flexible;
	}

	/** The schema the columns are reported in (the last one given that is not empty). */
	public void setSchema(String schema)
	{
		if (!StringUtils.isEmpty(schema)) this.schema = schema;
	}

	public String getSchema() { return schema; }
	public boolean isFlexible() { return flexible; }
	public ColumnList getTable() { return table; }
	public AdsConfigException getError() { return error; }

	public void add(ReportColumn column) { table.add(column); }

	public void fail(AdsConfigException e)
	{
		if (error == null) error = e;
	}
}
