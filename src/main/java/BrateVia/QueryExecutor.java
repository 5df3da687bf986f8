package BrateVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Runs a parsed SELECT for a connection: the table's script reads its rows (the op it calls asks the
 * Graph API, which takes what it can of the WHERE, ORDER BY and LIMIT), then the driver evaluates
 * the whole query over those rows in memory, so conditions the API cannot take still hold.
 */
public class QueryExecutor
{
	private final boolean metadataOnly;
	private int updateCount = -1;
	private RowSource generatedKeys;
	private boolean procedure;

	public QueryExecutor(boolean metadataOnly)
	{
		this.metadataOnly = metadataOnly;
	}

	/**
	 * Runs a statement whose parameters are bound: the rows of a statement that gives a result
	 * set, else null, with the update count (and any generated keys) kept.
	 */
	public RowSource execute(SqlQuery query, DatabaseConnection connection) throws AdsConfigException
	{
		try
		{
			if (query.getSelect() != null)
			{
				RowSource meta = SchemaQueryRunner.select(query, connection, metadataOnly);
				return meta != null ? meta : CacheStatements.select(query, connection, metadataOnly);
			}
			if (query.getStatement() instanceof CacheStatement)
			{
				updateCount = CacheStatements.cache(query, connection, metadataOnly);
				return null;
			}
			if (query.getStatement() instanceof CheckCache) return CacheStatements.checkCache((CheckCache) query.getStatement(), connection);
			if (query.getStatement() instanceof CommitStatement)
			{
				updateCount = CacheStatements.commit(connection);
				return null;
			}
			int[] count = { -1 };
			if (query.getStatement() instanceof NativeExecuteStatement)
			{
				RowSource rows = CacheStatements.nativeExecute((NativeExecuteStatement) query.getStatement(), connection, count);
				updateCount = count[0];
				return rows;
			}
			if (query.getStatement() instanceof LoadMemoryStatement) return CacheStatements.loadMemory((LoadMemoryStatement) query.getStatement(), connection);
		}
		catch (AdsConfigException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw ErrorFactory.create(e, ErrorCategory.STMT);
		}
		if (query.getStatement() instanceof DataStatement) CacheInvalidator.changed(query.getStatement().getTableName());
		if (query.getStatement() instanceof ExecuteStatement)
		{
			procedure = true;
			return ProcedureExecutor.execute(query, connection, metadataOnly);
		}
		if (query.getStatement() instanceof CreateSchemaStatement)
		{
			updateCount = ScriptSchemaDefinition.createSchema((CreateSchemaStatement) query.getStatement(), connection);
			return null;
		}
		if (query.getStatement() instanceof DataStatement) return write(query, connection);
		throw ErrorFactory.create(ErrorCategory.STMT, "The statement is not supported yet by this driver: {0}", query.getText());
	}

	/**
	 * INSERT, UPDATE, UPSERT and DELETE: the table's script body of the statement's method (POST, MERGE, PUT,
	 * DELETE) runs with the statement as its query; its op writes through the API and gives a row with
	 * @affectedrows and the rows written (with the object's id: an INSERT's or UPSERT's generated key).
	 * A read-only connection (Readonly=true) and a table with no body for the method (a view) refuse it.
	 */
	RowSource write(SqlQuery query, DatabaseConnection connection) throws AdsConfigException
	{
		DataStatement statement = (DataStatement) query.getStatement();
		if (connection.getBoolean("Readonly", false))
			throw ErrorFactory.create(ErrorCategory.STMT, "The connection is read-only: {0} is not allowed.", statement.getKeyword());
		Schema table = ScriptEngine.load(statement.getTableName(), connection);
		String method = query.getType() == StatementType.INSERT ? "POST" : query.getType() == StatementType.UPDATE ? "MERGE"
				: query.getType() == StatementType.UPSERT ? "PUT" : "DELETE";
		if (ScriptEngine.body(table.getScript(), method) == null)
			throw ErrorFactory.create(ErrorCategory.STMT, "The table {0} is read-only: it takes no {1}.", table.getName(), statement.getKeyword());
		FieldList inputs = new FieldList();
		collectInputs(statement.getCriteria(), table, inputs);
		for (ReportColumn c : table.getInputs())
		{
			String value = ParamUtil.findValue(statement.getExpressions(), c.getName());
			if (value != null) inputs.set(c.getName(), value);
		}
		Map<String, Object> objects = new HashMap<String, Object>();
		objects.put("connection", connection);
		objects.put("query", query);
		objects.put("parameters", new QueryParameters(query.getParameters()));
		final List<FieldList> rows = new ArrayList<FieldList>();
		ScriptEngine.run(table, method, inputs, objects, new Operation()
		{
			@Override
			public void addRow(FieldList row) { rows.add(row); }
		});
		updateCount = 0;
		java.util.Set<String> keys = new java.util.LinkedHashSet<String>();
		for (FieldList row : rows)
		{
			if (row.has("@affectedrows")) updateCount += StringUtils.parseInt(row.get("@affectedrows"), 0);
			else if (!StringUtils.isEmpty(row.get("id"))) keys.add(row.get("id"));
		}
		if (keys.isEmpty() || query.getType() != StatementType.INSERT && query.getType() != StatementType.UPSERT) return null;
		ReportColumn key = ReportColumnImpl.of("Id", Types.VARCHAR);
		for (ReportColumn c : table.getColumns()) if (c.isPrimaryKey()) { key = c; break; }
		Vector<Vector<Object>> data = new Vector<Vector<Object>>();
		for (String k : keys) data.add(new Vector<Object>(java.util.Collections.singletonList(k)));
		generatedKeys = new InMemoryResult(connection, query).setData(new ReportColumn[] { key }, data).build();
		return null;
	}

	// LOADMEMORY (GraphLoadMemoryRequest): the SELECTs queued (add), the builders giving the connection and the session's
	// memory (QueryBuilder.forId); run in mode 1 keeps the SELECTs' rows in that memory, fetch gives them.
	private final List<Object> queued = new ArrayList<Object>();
	private int mode;
	private InMemoryResult loaded;

	public void add(Object statementOrBuilder) { queued.add(statementOrBuilder); }

	public void setMode(int mode) { this.mode = mode; }

	public void run() throws Exception
	{
		DatabaseConnection connection = null;
		String memory = null;
		for (Object o : queued)
		{
			if (o instanceof QueryBuilder && ((QueryBuilder) o).connection != null) connection = ((QueryBuilder) o).connection;
			else if (o instanceof QueryBuilder && ((QueryBuilder) o).holder.table != null) memory = ((QueryBuilder) o).getTableName();
		}
		if (connection == null || mode == 1 && !connection.getSession().getId().equalsIgnoreCase(memory))
			throw ErrorFactory.create(ErrorCategory.STMT, "The statements have no connection or session memory to run with.");
		for (Object o : queued)
		{
			if (!(o instanceof SelectStatement)) continue;
			SelectStatement s = (SelectStatement) o;
			RowSource result = select(new SqlQuery(s.toString(), s, StatementType.SELECT), connection);
			ReportColumn[] columns = result.getColumns();
			Vector<Vector<Object>> data = OdataBuilder.rows(result);
			loaded = new InMemoryResult(connection, s).setData(columns, data);
			if (mode != 1) continue;
			List<RequestParams> rows = new ArrayList<RequestParams>();
			for (Vector<Object> values : data)
			{
				FieldList row = new FieldList();
				for (int i = 0; i < columns.length; i++) row.set(columns[i].getName(), DriverUtil.toString(values.get(i)));
				rows.add(row);
			}
			connection.getSession().memory().put(s.getTableName(), rows);
		}
	}

	/** The rows run gave (the outputs' columns alone, when given). */
	public QueryResult fetch(String[] outputs) throws Exception
	{
		if (outputs == null || loaded == null) return loaded;
		ReportColumn[] columns = loaded.getColumns();
		ReportColumn[] out = new ReportColumn[outputs.length];
		Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
		while (loaded.next())
		{
			Vector<Object> row = new Vector<Object>();
			for (int o = 0; o < outputs.length; o++)
			{
				for (int i = 0; i < columns.length; i++) if (columns[i].getName().equalsIgnoreCase(outputs[o])) { out[o] = columns[i]; row.add(loaded.getValue(i)); }
			}
			rows.add(row);
		}
		return new InMemoryResult(null, null).setData(out, rows);
	}

	/** The rows changed by the last statement, -1 for a statement that gave rows. */
	public int getUpdateCount() { return updateCount; }

	/** The keys of the rows the last statement made, or null. */
	public RowSource getGeneratedKeys() { return generatedKeys; }

	/** Whether the rows are a stored procedure's output. */
	public boolean isProcedure() { return procedure; }

	/** The rows of the SELECT; its parameters are bound already. */
	public RowSource select(SqlQuery query, DatabaseConnection connection) throws AdsConfigException
	{
		SelectStatement select = query.getSelect();
		RowSource meta = SchemaQueryRunner.select(query, connection, metadataOnly);
		if (meta != null) return meta;
		Schema table = ScriptEngine.load(select.getTableName(), connection);
		return metadataOnly ? select(query, table, null, connection) : read(query, table, connection);
	}

	/**
	 * The SELECT run through the connection (RestConnection): the table is read once for each value that an input takes
	 * from a subquery, waiting out the call-rate throttle; an ad report runs through AdsRetryConnection, which
	 * also asks again at a narrower level when the API asks for less data.
	 */
	RowSource read(SqlQuery query, final Schema table, final DatabaseConnection connection) throws AdsConfigException
	{
		RequestContext request = new ApiJob();
		request.getRequest().setQuery(query);
		ConnectionHandler rows = q -> tableRows(q, table, connection);
		RestConnection rest = isReport(table) ? new AdsRetryConnection(connection, rows) : new RestConnection(connection, rows);
		rest.retryEnabled = true;
		try
		{
			return rest.execute(request, (q, r) -> select(q, table, r, connection), 0);
		}
		catch (AdsConfigException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw ErrorFactory.wrap(e, ErrorCategory.DATA_SOURCE);
		}
	}

	/** The table's rows for the query: its script run for the inputs that the WHERE gives, page after page; each row holds those inputs. */
	static List<FieldList> tableRows(SqlQuery query, Schema table, DatabaseConnection connection) throws AdsConfigException
	{
		FieldList inputs = new FieldList();
		collectInputs(query.getSelect().getCriteria(), table, inputs);
		Map<String, Object> objects = new HashMap<String, Object>();
		objects.put("connection", connection);
		objects.put("query", opQuery(query, table));
		objects.put("parameters", new QueryParameters(query.getParameters()));
		List<FieldList> rows = readPages(table, inputs, objects);
		for (FieldList row : rows)
		{
			for (String name : inputs.getNames())
			{
				if (row.get(name) == null) row.set(name, inputs.get(name));
			}
		}
		return rows;
	}

	/** The SELECT evaluated over its table's rows (null: none read). */
	InMemoryResult select(SqlQuery query, Schema table, List<FieldList> tableRows, DatabaseConnection connection) throws AdsConfigException
	{
		SelectStatement select = query.getSelect();
		ReportColumn[] columns = table.getAllColumns();
		List<Object[]> rows = new ArrayList<Object[]>();
		for (FieldList row : tableRows != null ? tableRows : new ArrayList<FieldList>())
		{
			Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) values[i] = typed(row.get(columns[i].getName()), columns[i].getType());
			rows.add(values);
		}
		return SchemaQueryRunner.evaluate(connection, evaluated(select, table), columns, rows, 0);
	}

	/**
	 * The SELECT as the driver evaluates it over the table's rows: a top-level condition other than = on an input that is
	 * not also a column (DateEnd <= …) is the API's to apply (the op reads it from the query), so it is left out.
	 */
	static SelectStatement evaluated(SelectStatement select, Schema table)
	{
		AbstractValue where = withoutInputs(select.getCriteria(), table);
		if (where == select.getCriteria()) return select;
		SelectStatement copy = (SelectStatement) select.clone();
		copy.where = where;
		return copy;
	}

	private static AbstractValue withoutInputs(AbstractValue condition, Schema table)
	{
		if (condition instanceof AndCondition)
		{
			AbstractValue left = ((AndCondition) condition).getLeft(), right = ((AndCondition) condition).getRight();
			AbstractValue l = withoutInputs(left, table), r = withoutInputs(right, table);
			if (l == left && r == right) return condition;
			return l == null ? r : r == null ? l : new AndCondition(l, r);
		}
		if (condition instanceof ComparisonStatement)
		{
			ComparisonStatement c = (ComparisonStatement) condition;
			String column = c.getLeftName() != null ? c.getLeftName() : c.getRightName();
			if (column != null && c.getOperator() != ComparisonOperator.EQUAL && table.isInput(column) && !table.hasColumn(column)) return null;
		}
		return condition;
	}

	/** The script's rows, page after page: while the last row names a next page (rows@next), the script runs again for it. */
	static List<FieldList> readPages(Schema table, FieldList inputs, Map<String, Object> objects) throws AdsConfigException
	{
		List<FieldList> rows = new ArrayList<FieldList>();
		String next = null;
		do
		{
			FieldList pageInputs = new FieldList();
			pageInputs.addAll(inputs);
			if (next != null) pageInputs.set("rows@next", next);
			List<FieldList> page = ScriptEngine.run(table, pageInputs, objects);
			rows.addAll(page);
			String last = page.isEmpty() ? null : page.get(page.size() - 1).get("rows@next");
			next = last == null || last.length() == 0 || last.equals(next) ? null : last;
		}
		while (next != null);
		return rows;
	}

	/**
	 * The query that the table's op is given: every column, the same table and WHERE, and the ORDER BY
	 * and LIMIT only where they hold for the rows as the API gives them (no grouping, DISTINCT or
	 * aggregate; a LIMIT only without an ORDER BY or OFFSET, which the API would skip before the driver does),
	 * since the driver evaluates the whole query after. An input that the WHERE gives no value for is given its default
	 * (Input = 'default' in the op's WHERE), as the op reads its inputs from the query.
	 */
	static SqlQuery opQuery(SqlQuery query, Schema table)
	{
		SelectStatement select = query.getSelect();
		SelectStatement op = (SelectStatement) select.clone();
		FieldList given = new FieldList();
		collectInputs(select.getCriteria(), table, given);
		for (ReportColumn input : table.getInputs())
		{
			String value = input.getProperty("default");
			if (value == null || given.get(input.getName()) != null) continue;
			AbstractValue term = new ComparisonStatement(new NamedExpression(input.getName()), ComparisonOperator.EQUAL,
					new LiteralStatement(new ValueType(DataType.STRING, value)));
			op.where = op.where == null ? term : new AndCondition(op.where, term);
		}
		boolean plain = op.groupBy.isEmpty() && op.having == null && !op.distinct;
		for (Expression e : select.getColumns())
		{
			plain &= !(e instanceof FunctionStatement && ((FunctionStatement) e).isAggregate());
		}
		op.columns.clear();
		List<Expression> used = isReport(table) ? usedColumns(select, table) : null;
		if (used != null && !used.isEmpty()) op.columns.addAll(used);
		else op.columns.add(new WildcardExpression(null));
		op.groupBy.clear();
		op.having = null;
		op.distinct = false;
		if (!plain || !op.orderBy.isEmpty() || op.options != null && op.options.getOffset() > 0) op.options = null;
		if (!plain) op.orderBy.clear();
		return new SqlQuery(query.getText(), op, query.getType());
	}

	/** An ad report (AdInsights… or a prebuilt report): the columns it is asked for are its breakdowns and fields. */
	static boolean isReport(Schema table)
	{
		return table.getName().toLowerCase().startsWith("adinsights") || StringUtils.toBoolean(table.getProperty("other:isprebuiltreport"), false);
	}

	/** The table's columns (and inputs) that the query names anywhere; null when it selects * or names no column. */
	static List<Expression> usedColumns(SelectStatement select, final Schema table)
	{
		final List<Expression> used = new ArrayList<Expression>();
		final List<String> names = new ArrayList<String>();
		for (Expression e : select.getColumns())
		{
			if (e instanceof WildcardExpression) return null;
		}
		try
		{
			new TreeWalker()
			{
				@Override
				protected Expression visitExpression(Expression e) throws Exception
				{
					if (e instanceof NamedExpression && table.get(e.getName()) != null && !names.contains(e.getName().toLowerCase()))
					{
						names.add(e.getName().toLowerCase());
						used.add(new NamedExpression(table.get(e.getName()).getName()));
					}
					return super.visitExpression(e);
				}
			}.walk(select);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		for (Expression e : used)
		{
			if (!table.isInput(e.getName())) return used;
		}
		return null;
	}

	/** The values that the WHERE's top-level AND gives to the table's inputs with =. */
	static void collectInputs(AbstractValue condition, Schema table, FieldList inputs)
	{
		if (condition instanceof AndCondition)
		{
			collectInputs(((AndCondition) condition).getLeft(), table, inputs);
			collectInputs(((AndCondition) condition).getRight(), table, inputs);
		}
		else if (condition instanceof ComparisonStatement)
		{
			ComparisonStatement c = (ComparisonStatement) condition;
			String column = c.getLeftName() != null ? c.getLeftName() : c.getRightName();
			if (column != null && c.getOperator() == ComparisonOperator.EQUAL && table.isInput(column) && c.hasValue()
					&& !c.getValue().isNull())
			{
				inputs.set(table.getInput(column).getName(), c.getValue().asString(""));
			}
		}
	}

	/** The script's text value as the column's type; text that is not of the type stays text. */
	static Object typed(String value, int sqlType)
	{
		if (value == null || value.length() == 0 && sqlType != Types.VARCHAR) return null;
		try
		{
			switch (sqlType)
			{
			case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return Integer.valueOf(value.trim());
			case Types.BIGINT: return Long.valueOf(value.trim());
			case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return Double.valueOf(value.trim());
			case Types.DECIMAL: case Types.NUMERIC: return new java.math.BigDecimal(value.trim());
			case Types.BOOLEAN: case Types.BIT: return Boolean.valueOf(value.trim());
			default: return value;
			}
		}
		catch (NumberFormatException e)
		{
			return value;
		}
	}

	static int typeOf(List<Object[]> rows, int column)
	{
		for (Object[] r : rows)
		{
			Object v = r[column];
			if (v instanceof Integer) return Types.INTEGER;
			if (v instanceof Long) return Types.BIGINT;
			if (v instanceof Number) return Types.DOUBLE;
			if (v instanceof Boolean) return Types.BOOLEAN;
			if (v != null) return Types.VARCHAR;
		}
		return Types.VARCHAR;
	}
}
