package BrateVia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An in-memory database: tables made by CREATE TABLE and DROP TABLE, filled by INSERT, read by SELECT (evaluated by
 * SqlEvaluator; a derived table's SELECT is run first). getPool().acquire() gives a connection to the same tables;
 * rollback() undoes the tables that connection made or dropped.
 */
public class DbConnection
{
	private final Map<String, Object[]> tables; // name -> { ReportColumn[] columns, List<Object[]> rows }
	/**
	 * The tables as they stood when this connection was made; rollback restores from this.
	 */
	private final Map<String, Object[]> snapshot;
	private final List<String> changed = new ArrayList<String>(); // tables this connection made or dropped

	public DbConnection()
	{
		// Table names match without regard to case.
		this(new TreeMap<String, Object[]>(String.CASE_INSENSITIVE_ORDER));
	}

	private DbConnection(Map<String, Object[]> tables)
	{
		this.tables = tables;
		// The map is shared by every connection from acquire, so every read and change locks on
		// it.
		synchronized (tables)
		{
			// Only the name-to-table entries are copied. The row lists are shared, so rows
			// inserted later stay after a rollback.
			this.snapshot = new TreeMap<String, Object[]>(tables);
		}
	}

	public DbConnection getPool() { return this; }

	/**
	 * The new connection shares the tables but keeps its own snapshot and its own change list.
	 */
	public DbConnection acquire() { return new DbConnection(tables); }

	public boolean hasTable(String name)
	{
		synchronized (tables)
		{
			return tables.containsKey(name);
		}
	}

	public void rollback()
	{
		synchronized (tables)
		{
			for (String name : changed)
			{
				// A table that existed at the snapshot gets its old entry back, and one made since
				// is removed. A name listed twice comes to the same result.
				if (snapshot.containsKey(name)) tables.put(name, snapshot.get(name));
				else tables.remove(name);
			}
			changed.clear();
		}
	}

	/** Parses the statement (when it is not parsed yet) and binds the request's parameters. */
	public StatementHandle prepare(ExecuteRequest request) throws AdsConfigException
	{
		if (request.getCommandType() != ExecuteRequest.TEXT) throw ErrorFactory.create(ErrorCategory.STMT, "Only SQL text can be run here.");
		SqlStatement s = request.getStatement();
		// A statement that is parsed already is reused; otherwise the text is parsed now.
		BaseStatement statement = s.getParseTree() != null ? s.getParseTree() : SqlStatement.parse(s.getText()).getParseTree();
		if (request.getParameters() != null) request.getParameters().bind(statement);
		return new StatementHandle(statement);
	}

	/** Runs the statement with the parameters: a SELECT's rows (at most maxRows when above 0), else an empty result. */
	public ResultCursor execute(StatementHandle handle, ParameterList params, int maxRows) throws AdsConfigException
	{
		BaseStatement statement = handle.getStatement();
		if (params != null) params.bind(statement);
		// A SELECT is served before the read-only check, so read-only handles can still query.
		if (statement instanceof SelectStatement) return select((SelectStatement) statement, maxRows);
		if (handle.isReadOnly()) throw ErrorFactory.create(ErrorCategory.STMT, "The statement cannot change the database: it is read-only.");
		String name = statement.getTableName();
		synchronized (tables)
		{
			Object[] table = tables.get(name);
			if (statement instanceof CreateTableStatement)
			{
				// Create and drop are recorded in changed so that rollback can undo them. Inserts
				// are not recorded.
				if (table != null) throw ErrorFactory.create(ErrorCategory.STMT, "The table {0} exists already.", name);
				List<ReportColumn> columns = new ArrayList<ReportColumn>();
				for (ColumnDefinition c : ((CreateTableStatement) statement).getColumnDefinitions()) columns.add(ReportColumnImpl.of(c.name, SqlTypes.fromName(c.sqlType)));
				tables.put(name, new Object[] { columns.toArray(new ReportColumn[0]), new ArrayList<Object[]>() });
				changed.add(name);
			}
			else if (table == null)
			{
				throw ErrorFactory.create(ErrorCategory.STMT, "The table {0} does not exist.", name);
			}
			else if (statement instanceof DropTableStatement)
			{
				tables.remove(name);
				changed.add(name);
			}
			else if (statement instanceof InsertQuery)
			{
				// table[0] holds the columns and table[1] the row list, as laid out in the tables
				// map.
				insert((ReportColumn[]) table[0], statement.getExpressions(), (List<Object[]>) table[1]);
			}
			else
			{
				throw ErrorFactory.create(ErrorCategory.STMT, "The statement is not supported by the in-memory database: {0}", statement);
			}
		}
		return new InMemoryResult(this, statement).build();
	}

	private static void insert(ReportColumn[] columns, ExpressionList values, List<Object[]> rows) throws AdsConfigException
	{
		// Columns the INSERT does not name stay null.
		Object[] row = new Object[columns.length];
		SqlEvaluator evaluator = new SqlEvaluator(null);
		for (Expression e : values)
		{
			int i = 0;
			while (i < columns.length && !columns[i].getName().equalsIgnoreCase(e.getName())) i++;
			// A name that matches no column fails the whole insert, and no row is added.
			if (i == columns.length) throw ErrorFactory.create(ErrorCategory.STMT, "Unknown column '{0}'.", e.getName());
			Object value = evaluator.evaluate(((NamedExpression) e).getTypeInfo(), row);
			// String results are converted to the column's type; other values are stored as they
			// are.
			row[i] = value instanceof String ? QueryExecutor.typed((String) value, columns[i].getType()) : value;
		}
		rows.add(row);
	}

	private ResultCursor select(SelectStatement select, int maxRows) throws AdsConfigException
	{
		TableRef source = select.getSourceTable();
		ReportColumn[] columns;
		List<Object[]> rows = new ArrayList<Object[]>();
		if (source != null && source.isDerived())
		{
			// The derived table's query runs without a row limit; maxRows applies only to the
			// outer SELECT.
			InMemoryResult inner = (InMemoryResult) select(source.getQuery(), 0);
			columns = inner.getColumns();
			while (inner.next())
			{
				Object[] row = new Object[columns.length];
				for (int i = 0; i < row.length; i++) row[i] = inner.getValue(i);
				rows.add(row);
			}
		}
		else
		{
			synchronized (tables)
			{
				Object[] table = source == null ? null : tables.get(source.getTableName());
				// A SELECT with no source table fails here, with an empty name in the message.
				if (table == null) throw ErrorFactory.create(ErrorCategory.STMT, "The table {0} does not exist.", source == null ? "" : source.getTableName());
				columns = (ReportColumn[]) table[0];
				// The row list is copied under the lock so evaluation runs without holding it. The
				// row arrays themselves are shared.
				rows.addAll((List<Object[]>) table[1]);
			}
		}
		return SchemaQueryRunner.evaluate(this, select, columns, rows, maxRows);
	}
}
