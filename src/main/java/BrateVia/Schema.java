package BrateVia;

/** A table's definition as the script engine makes it: every name of ColumnMetadata can take it. */
public class Schema extends TableDefinition
{
	public Schema()
	{
	}

	public Schema(ReportColumn[] columns)
	{
		super(columns);
	}
}
