/*
 * Runs a stored procedure through QueryExecutor as an EXEC query and reads all its rows into
 * memory. It then evaluates the request's SELECT over those rows with SchemaQueryRunner, so a
 * query can read from a procedure's output.
 */
package BrateVia;

/** Runs the procedure a query reads from (ExecSp): through QueryExecutor, as an EXEC statement. */
public class ExecutableFactory
{
	public static ExecuteStatement create(ExecSpStatement call) { return call.getStatement(); }

	static RowSource run(DatabaseConnection connection, ExecuteStatement procedure) throws Exception
	{
		RowSource rows = new QueryExecutor(false).execute(new SqlQuery(procedure.toString(), procedure, StatementType.EXEC), connection);
		// A procedure that returns no row source is reported as an error naming it.
		if (rows == null) throw ErrorFactory.create(ErrorCategory.STMT, "The procedure {0} gives no rows.", procedure.getProcedureName());
		return rows;
	}

	/** The request's SELECT evaluated over the procedure's rows. */
	public static QueryResult execute(QueryContext settings, QueryRequest request, ExecuteStatement procedure) throws Exception
	{
		RowSource rows = run(settings.connection, procedure);
		ReportColumn[] columns = rows.getColumns();
		java.util.List<Object[]> data = new java.util.ArrayList<Object[]>();
		// Every row is copied before evaluation, so memory grows with the procedure's row count.
		while (rows.next())
		{
			Object[] row = new Object[columns.length];
			for (int i = 0; i < row.length; i++) row[i] = rows.getValue(i);
			data.add(row);
		}
		return SchemaQueryRunner.evaluate(settings.connection, request.getSelect(), columns, data, 0);
	}
}
