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
}
