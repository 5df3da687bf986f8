package BrateVia;

/** The read options of a result source: its connection, its query and its columns. */
public class SourceOptions extends ReadOptions
{
	final Object connection, query;
	final ReportColumn[] columns;

	public SourceOptions(Object connection, Object query, ReportColumn[] columns)
	{
		this.connection = connection;
		this.query = query;
		this.columns = columns;
	}
}
