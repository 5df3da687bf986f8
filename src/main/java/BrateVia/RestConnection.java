package BrateVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the SELECT of a context's request (getRequest().getQuery()) on a connection: the ConnectionHandler reads the
 * table's rows for the query, once for each value that an input takes from a subquery (Input IN (SELECT …)), and the
 * ResultHandler makes the query's result of them. An input that the query leaves out is taken as getRequestParams says.
 * With retryEnabled, a read the API asks to make again later (RetryableException: the call-rate throttle) is made
 * again once its delay has passed, up to MaximumRequestRetries (5) times.
 */
public class RestConnection
{
	/** An input of a table that the query leaves out: the column of another table (const: none), or a condition to add. */
	public static class RequestParam
	{
		final String name, table, column, where;

		public RequestParam(String name, String table, String column)
		{
			this(name, table, column, null);
		}

		public RequestParam(String name, String table, String column, String where)
		{
			this.name = name;
			this.table = table;
			this.column = column;
			this.where = where;
		}
	}

	protected final ConnectionConfig connectionConfig;
	protected final ConnectionHandler connectionHandler;
	protected boolean retryEnabled;

	public RestConnection(ConnectionConfig connectionConfig, ConnectionHandler connectionHandler)
	{
		this.connectionConfig = connectionConfig;
		this.connectionHandler = connectionHandler;
	}

	/** The inputs of the table that are taken from elsewhere when the query gives none. */
	public ArrayList<RequestParam> getRequestParams(String table)
	{
		return new ArrayList<RequestParam>();
	}

	public QueryResult execute(RequestContext context, ResultHandler handler, int queryTimeout) throws Exception
	{
		SqlQuery query = context.getRequest().getQuery();
		SelectStatement select = (SelectStatement) query.getSelect().clone();
		Schema table = ScriptEngine.load(select.getTableName(), connectionConfig);
		for (RequestParam p : getRequestParams(select.getTableName()))
		{
			if (ParamUtil.findCondition(select.getCriteria(), p.name, false) != null) continue;
			if (!StringUtils.isEmpty(p.where)) select.addCriteria((Condition) SqlParser.parse("SELECT * FROM t " + p.where).getSelect().getCriteria());
			else if (!"const".equalsIgnoreCase(p.table))
				select.addCriteria(new InCondition(new NamedExpression(p.name), false, new ListSource(new SubqueryStatement(SqlParser.parse("SELECT " + p.column + " FROM " + p.table).getSelect()))));
		}
		List<FieldList> rows = new ArrayList<FieldList>();
		select = read(select, table, query, rows);
		return handler.getResult(new SqlQuery(query.getText(), select, query.getType()), rows);
	}

	/**
	 * Reads the rows of the select into rows: once, or once for each combination of the values that inputs take from
	 * subqueries (Input IN (SELECT …) in the WHERE's top-level AND), each value as Input = value and the rows holding
	 * it. Returns the select with the subqueries' values listed.
	 */
	private SelectStatement read(SelectStatement select, Schema table, SqlQuery query, List<FieldList> rows) throws Exception
	{
		List<AbstractValue> terms = new ArrayList<AbstractValue>();
		terms(select.where, terms);
		List<Integer> inputs = new ArrayList<Integer>();
		for (int i = 0; i < terms.size(); i++)
		{
			if (!(terms.get(i) instanceof InCondition)) continue;
			InCondition in = (InCondition) terms.get(i);
			if (in.getOperator() != ComparisonOperator.IN || in.getLeftName() == null || !table.isInput(in.getLeftName())
					|| !(in.getRight() instanceof ListSource) || !(((ListSource) in.getRight()).getSource() instanceof SubqueryStatement)) continue;
			List<AbstractValue> values = new ArrayList<AbstractValue>();
			for (String v : values(((SubqueryStatement) ((ListSource) in.getRight()).getSource()).getQuery())) values.add(new LiteralStatement(ValueType.of(v)));
			terms.set(i, new InCondition(in.getLeft(), false, new CompositeStatement(values.toArray(new AbstractValue[0]))));
			inputs.add(i);
		}
		SelectStatement listed = (SelectStatement) select.clone();
		listed.where = and(terms);
		read(listed, terms, inputs, 0, table, query, rows);
		return listed;
	}

	private void read(SelectStatement select, List<AbstractValue> terms, List<Integer> inputs, int k, Schema table, SqlQuery query, List<FieldList> rows) throws Exception
	{
		if (k == inputs.size())
		{
			SelectStatement one = (SelectStatement) select.clone();
			one.where = and(terms);
			List<FieldList> part = fetch(new SqlQuery(query.getText(), one, query.getType()));
			for (int i : inputs)
			{
				ComparisonStatement c = (ComparisonStatement) terms.get(i);
				for (FieldList row : part) if (row.get(c.getLeftName()) == null) row.set(table.getInput(c.getLeftName()).getName(), c.getValue().asString(""));
			}
			rows.addAll(part);
			return;
		}
		InCondition in = (InCondition) terms.get(inputs.get(k));
		for (AbstractValue v : ((CompositeStatement) in.getRight()).getChildren())
		{
			List<AbstractValue> one = new ArrayList<AbstractValue>(terms);
			one.set(inputs.get(k), new ComparisonStatement(in.getLeft(), ComparisonOperator.EQUAL, v));
			read(select, one, inputs, k + 1, table, query, rows);
		}
	}

	private List<FieldList> fetch(SqlQuery query) throws Exception
	{
		for (int attempt = 1; ; attempt++)
		{
			try
			{
				return connectionHandler.fetch(query);
			}
			catch (RetryableException e)
			{
				if (!retryEnabled || attempt > connectionConfig.getInt("MaximumRequestRetries", 5)) throw e;
				Thread.sleep(Math.max(e.getRetryDelay(), 0));
			}
		}
	}

	/** The first column of the subquery's rows, each value once. */
	private List<String> values(SelectStatement sub) throws Exception
	{
		List<String> values = new ArrayList<String>();
		RowSource rs = new QueryExecutor(false).select(new SqlQuery(sub.toString(), sub, StatementType.SELECT), (DatabaseConnection) connectionConfig);
		while (rs.next())
		{
			Object v = rs.getValue(0);
			if (v != null && !values.contains(v.toString())) values.add(v.toString());
		}
		return values;
	}

	private static void terms(AbstractValue condition, List<AbstractValue> terms)
	{
		if (condition instanceof AndCondition)
		{
			terms(((AndCondition) condition).getLeft(), terms);
			terms(((AndCondition) condition).getRight(), terms);
		}
		else if (condition != null) terms.add(condition);
	}

	private static AbstractValue and(List<AbstractValue> terms)
	{
		AbstractValue where = null;
		for (AbstractValue t : terms) where = where == null ? t : new AndCondition(where, t);
		return where;
	}
}
