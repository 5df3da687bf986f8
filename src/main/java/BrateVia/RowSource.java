package BrateVia;

/** The rows of a result, read forward; column indexes start at 0. */
public interface RowSource
{
	ReportColumn[] getColumns() throws Exception;
	boolean next() throws Exception;
	Object getValue(int column) throws Exception;
	boolean wasNull() throws Exception;
	boolean isNullAt(int column) throws Exception;
	void close() throws Exception;
}
