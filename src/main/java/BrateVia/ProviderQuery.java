/*
 * Runs one parsed SELECT on a connection: the three setters come first, run binds any parameters
 * and executes, and createCursor then exposes the rows that run produced.
 */
package BrateVia;

import java.util.List;

/** A statement run on the connection's provider: the table's rows from its script, the query evaluated over them. */
public class ProviderQuery
{
	private ParsedStatement statement;
	private DatabaseConnection connection;
	private List<SqlParameter> parameters;
	private RowSource rows;

	public void setStatement(ParsedStatement statement) { this.statement = statement; }
	public void setConnection(DatabaseConnection connection) { this.connection = connection; }
	public void setParameters(List<SqlParameter> parameters) { this.parameters = parameters; }

	public void run() throws Exception
	{
		SelectStatement select = statement.getSelect();
		if (parameters != null && !parameters.isEmpty())
		{
			// Names match without regard to case; when two parameters share a name, the later
			// value wins.
			java.util.Map<String, Object> named = new java.util.TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
			for (SqlParameter p : parameters) named.put(p.getName(), p.getValue());
			select.bindParameters(null, named);
		}
		rows = new QueryExecutor(false).select(new SqlQuery(statement.getText(), select, StatementType.SELECT), connection);
	}

	/**
	 * Returns null until run has finished.
	 */
	public ResultCursor createCursor() { return (ResultCursor) rows; }
}
