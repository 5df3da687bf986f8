package BrateVia;

/**
 * The driver's static helpers for settings, tables and columns. ConfigReader and Utilities are the
 * same class under other names. Each file that comes into the build adds the members it calls.
 */
public class ParamUtil
{
	// Tables and columns, as the table scripts define them (ScriptEngine).

	/** The table's definition (name, description, other:* properties, columns, inputs) for the context's connection; null if none and not required. */
	public static Schema getTableInfo(RequestContext context, String tableName, boolean required) throws AdsConfigException
	{
		return readTable((ConnectionConfig) context.getObject("connection"), tableName, required);
	}

	public static Schema readTable(ConnectionConfig connection, String tableName, boolean required) throws AdsConfigException
	{
		return required ? ScriptEngine.load(tableName, connection) : ScriptEngine.find(tableName, connection);
	}

	public static ReportDefinition getReportDefinition(ConnectionConfig connection, String tableName, boolean required) throws AdsConfigException
	{
		Schema schema = readTable(connection, tableName, required);
		return schema == null ? null : schema.getInfo();
	}

	public static Schema readSchema(ConnectionConfig connection, String catalog, String schema, String tableName) throws AdsConfigException
	{
		return ScriptEngine.load(tableName, connection);
	}

	/** The table's columns, then its inputs as pseudo columns. */
	public static ReportColumn[] loadColumns(ConnectionConfig connection, String catalog, String schema, String tableName) throws AdsConfigException
	{
		return ScriptEngine.load(tableName, connection).getAllColumns();
	}

	/** The column (or input) of the name, or null. */
	public static ReportColumn findColumn(String tableName, String columnName, ColumnMetadata columns)
	{
		return columns.get(columnName);
	}

	/** The column (or input) of the name; an error if the table has none. */
	public static ReportColumn getColumn(String tableName, String columnName, ColumnMetadata columns) throws AdsConfigException
	{
		ReportColumn column = columns.get(columnName);
		if (column == null) throw ErrorFactory.create(ErrorCategory.STMT, "The column {0} does not exist in the table {1}.", columnName, tableName);
		return column;
	}

	public static ReportColumn getColumn(String columnName, ColumnMetadata columns) throws AdsConfigException
	{
		return getColumn(columns.getName(), columnName, columns);
	}

	// Requests to the Graph API.

	public static final String GRAPH_URL = "https://graph.facebook.com/v%1$s/";

	/** The URL with its scheme and host replaced by the connection's URL setting (a stand-in of the API), when that is set. */
	public static String baseUrl(String url, RequestContext context)
	{
		ConnectionConfig connection = context == null ? null : context.getConnection();
		String base = connection == null ? null : connection.get("URL");
		if (StringUtils.isEmpty(base)) return url;
		int path = url.indexOf('/', url.indexOf("//") + 2);
		return (base.endsWith("/") ? base : base + "/") + (path < 0 ? "" : url.substring(path + 1));
	}

	/** The error of a failed response: the API's error message and code, else the HTTP status and body. */
	public static AdsConfigException toApiError(int status, String body)
	{
		String message = null;
		int code = status;
		try
		{
			Object document = JsonReader.read(body);
			message = JsonReader.text(JsonReader.find(document, JsonReader.segments("/json/error/message")));
			code = StringUtils.parseInt(JsonReader.text(JsonReader.find(document, JsonReader.segments("/json/error/code"))), status);
		}
		catch (IllegalArgumentException e)
		{
			message = null;
		}
		if (message == null) message = "HTTP error " + status + (StringUtils.isBlank(body) ? "." : ": " + body);
		return ErrorFactory.create(new ErrorDetail(ErrorCategory.DATA_SOURCE, code, message));
	}

	/** The connection's proxy settings (Proxy*), for an HttpRequest. */
	public static FieldList getProxySettings(RequestContext context)
	{
		FieldList proxy = new FieldList();
		ConnectionConfig connection = context.getConnection();
		if (connection != null)
		{
			for (String name : connection.getProperties().keySet())
			{
				if (name.toLowerCase().startsWith("proxy")) proxy.set(name, connection.get(name));
			}
		}
		return proxy;
	}

	public static FieldList read(RequestContext context) { return getProxySettings(context); }
	public static FieldList fromContext(RequestContext context) { return getProxySettings(context); }
	public static FieldList getSettings(RequestContext context) { return getProxySettings(context); }
	public static FieldList getRequestSettings(RequestContext context) { return getProxySettings(context); }

	/** Puts the connection's HTTP settings (Timeout) into the request's values. */
	public static void applyConfig(RequestParams request, ConnectionConfig connection)
	{
		if (!StringUtils.isEmpty(connection.get("Timeout")) && !request.has("Timeout")) request.set("Timeout", connection.get("Timeout"));
	}

	public static Object getCached(java.util.Map<String, Object> cache, String key) { return cache.get(key); }
	public static void putCached(java.util.Map<String, Object> cache, String key, Object value) { cache.put(key, value); }

	// Values a statement gives.

	/** The constant value a term of the list gives the column (column = value of INSERT/UPDATE), or null. */
	public static String findValue(ExpressionList terms, String column)
	{
		for (Expression e : terms == null ? new ExpressionList() : terms)
		{
			AbstractValue value = e instanceof NamedExpression && ((NamedExpression) e).getTypeInfo() != null ? ((NamedExpression) e).getTypeInfo() : e;
			if (StringUtils.equalsIgnoreCase(e.getName(), column) && value.isConstant()) return value.getValueType().asString(null);
		}
		return null;
	}

	/** The value the column is compared equal to in the condition's AND terms, or null. */
	public static String findValue(AbstractValue condition, String column)
	{
		if (condition instanceof LogicalStatement && ((LogicalStatement) condition).getOperator() == Operator.And)
		{
			String value = findValue(((LogicalStatement) condition).getLeft(), column);
			return value != null ? value : findValue(((LogicalStatement) condition).getRight(), column);
		}
		if (condition instanceof ComparisonStatement && ((ComparisonStatement) condition).getOperator() == ComparisonOperator.EQUAL)
		{
			ComparisonStatement c = (ComparisonStatement) condition;
			String name = c.getLeftName() != null ? c.getLeftName() : c.getRightName();
			if (StringUtils.equalsIgnoreCase(name, column) && c.hasValue()) return c.getValue().asString(null);
		}
		return null;
	}

	public static String readParam(ExpressionList terms, String column) { return findValue(terms, column); }
	public static String readParam(AbstractValue condition, String column) { return findValue(condition, column); }
	public static String getKeyValue(AbstractValue condition, String column) { return findValue(condition, column); }
	public static String getColumnValue(AbstractValue condition, String column) { return findValue(condition, column); }
	public static String getValue(ExpressionList terms, String column) { return findValue(terms, column); }

	/** A LIMIT/OFFSET option's value ("offset", "limit"), or null when not given. */
	public static String getOption(AbstractValue options, String name)
	{
		if (!(options instanceof OptionsSection)) return null;
		int value = name.equalsIgnoreCase("offset") ? ((OptionsSection) options).getOffset()
				: name.equalsIgnoreCase("limit") ? ((OptionsSection) options).getRowCount() : 0;
		return value > 0 ? String.valueOf(value) : null;
	}

	/** Whether a write reports a status row per row written: a batch write, from a #TEMP table. */
	public static boolean returnsStatusRows(BaseStatement statement)
	{
		return statement != null && statement.toString().toUpperCase().contains("#TEMP");
	}

	/** Keeps the status rows of the last write in the connection's status table. */
	public static void writeStatusRows(Object writer, java.util.List<FieldList> table, java.util.List<FieldList> rows)
	{
		table.clear();
		table.addAll(rows);
	}
}
