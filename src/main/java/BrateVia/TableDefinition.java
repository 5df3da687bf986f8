package BrateVia;

/** ColumnMetadata under the name the query executors use. */
public class TableDefinition extends ColumnList
{
	public TableDefinition()
	{
	}

	public TableDefinition(ReportColumn[] columns)
	{
		super(columns);
	}
}
