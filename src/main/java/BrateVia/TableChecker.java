package BrateVia;

/** Whether a DbConnection has a table. */
public class TableChecker
{
	public static boolean exists(DbConnection connection, TableRef table)
	{
		return connection.hasTable(table.getTableName());
	}
}
