package BrateVia;

/** Opens a cursor on a request, and reads a cursor's rows as a result. */
public interface CursorSource
{
	ResultCursor open(CursorRequest request) throws Exception;

	/**
	 * Takes a cursor that open returned.
	 */
	QueryResult read(ResultCursor cursor, String name, ReportColumn[] columns) throws Exception;
}
