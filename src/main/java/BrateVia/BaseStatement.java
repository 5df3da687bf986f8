package BrateVia;

/** The base of the parsed SQL statements: the table that a statement reads or writes. */
public class BaseStatement
{
	protected String tableName;

	public String getTableName()
	{
		return tableName;
	}
}
