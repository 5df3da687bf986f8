package BrateVia;

/** ColumnMetadata under the name the Graph API sources use. */
public class ColumnSet extends ColumnMetadata
{
	public ColumnSet()
	{
	}

	public ColumnSet(ReportColumn[] columns)
	{
		super(columns);
	}
}
