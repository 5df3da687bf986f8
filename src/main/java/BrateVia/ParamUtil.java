package BrateVia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

	/** The table's definition by name, for its other:* properties. */
	public static Spec readConfig(RequestContext context, String tableName, boolean required) throws AdsConfigException
	{
		return new Spec(getTableInfo(context, tableName, required));
	}

	/** The session of the context's connection. */
	public static Session getSession(RequestContext context)
	{
		return ((DatabaseConnection) context.getConnection()).getSession();
	}

	/** The comparison (of any operator) on the column in the condition's top-level AND, or null. */
	public static AbstractValue findCondition(AbstractValue condition, String column, boolean caseSensitive)
	{
		if (condition instanceof LogicalStatement && ((LogicalStatement) condition).getOperator() == Operator.And)
		{
			AbstractValue c = findCondition(((LogicalStatement) condition).getLeft(), column, caseSensitive);
			return c != null ? c : findCondition(((LogicalStatement) condition).getRight(), column, caseSensitive);
		}
		if (condition instanceof ComparisonStatement)
		{
			ComparisonStatement c = (ComparisonStatement) condition;
			String name = c.getLeftName() != null ? c.getLeftName() : c.getRightName();
			if (name != null && (caseSensitive ? name.equals(column) : name.equalsIgnoreCase(column))) return c;
		}
		return null;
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
		if (condition instanceof BlockStatement && ((BlockStatement) condition).getItems().size() == 1)
			return findValue(((BlockStatement) condition).getItems().get(0), column);    // a select's getWhere()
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

	// Scripts that procedures write (CreateAdInsightsReport, CreateInsightSchema).

	/**
	 * A view or procedure script as ScriptEngine.parse reads it: the info (title, description, the definition's
	 * headers) with an attr per column (an input per pseudo column), then a body for each op given (GET, POST,
	 * MERGE and DELETE bodies; executeOp's is the whole script's, as a procedure's). Each body sets the params
	 * (empty ones only with keepEmpty), calls its op and pushes the op's rows.
	 */
	public static String buildPayload(ReportDefinition info, ReportColumn[] columns, RequestParams params, String getOp, String postOp,
			String mergeOp, String deleteOp, String executeOp, boolean keepEmpty)
	{
		StringBuilder s = new StringBuilder("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:other=\"http://apiscript.com/ns?v1\">\n\n  <api:info");
		List<String> headers = new ArrayList<String>(Arrays.asList("title", info.getName(), "description", info.getDescription()));
		if (info.getHeaders() != null) headers.addAll(info.getHeaders());
		attributes(s, headers, "");
		s.append(">\n");
		for (ReportColumn c : columns)
		{
			String element = StringUtils.toBoolean(c.getProperty("IsPseudoColumn"), false) ? "input" : "attr";
			List<String> h = new ArrayList<String>(Arrays.asList("name", c.getName()));
			if (c.getProperty("xs:type") == null) h.addAll(Arrays.asList("xs:type", xsType(c.getType())));
			h.addAll(c.getHeaders());
			s.append("    <").append(element);
			attributes(s, h, "|name|TableName|CatalogName|SchemaName|IsPseudoColumn|".substring(h.size() > 2 ? 0 : 5));
			s.append("/>\n");
		}
		s.append("  </api:info>\n");
		String[] methods = { "GET", "POST", "MERGE", "DELETE", null };
		String[] ops = { getOp, postOp, mergeOp, deleteOp, executeOp };
		for (int m = 0; m < ops.length; m++)
		{
			if (ops[m] == null) continue;
			String indent = methods[m] == null ? "  " : "    ";
			s.append(methods[m] == null ? "\n" : "\n  <api:script method=\"" + methods[m] + "\">\n");
			for (String name : params.getNames())
			{
				String value = params.get(name);
				if (value == null || value.isEmpty() && !keepEmpty) continue;
				if (value.indexOf('[') >= 0 || value.indexOf(']') >= 0) value = value.replace("\\", "\\\\").replace("[", "\\[").replace("]", "\\]");
				s.append(indent).append("<api:set attr=\"").append(StringUtils.escapeXml(name)).append("\" value=\"").append(StringUtils.escapeXml(value)).append("\"/>\n");
			}
			s.append(indent).append("<api:call op=\"").append(ops[m]).append("\">\n").append(indent).append("  <api:push/>\n").append(indent).append("</api:call>\n");
			if (methods[m] != null) s.append("  </api:script>\n");
		}
		return s.append("\n</api:script>\n").toString();
	}

	// name="value" for each pair of the list, but the first of a name and those the skip list (|a|b|) holds.
	private static void attributes(StringBuilder s, List<String> pairs, String skip)
	{
		java.util.Set<String> seen = new java.util.TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (int i = 0; i + 1 < pairs.size(); i += 2)
		{
			String name = pairs.get(i);
			if (pairs.get(i + 1) == null || !seen.add(name) || i > 0 && skip.toLowerCase().contains("|" + name.toLowerCase() + "|")) continue;
			s.append(' ').append(name).append("=\"").append(StringUtils.escapeXml(pairs.get(i + 1))).append('"');
		}
	}

	/** The script type (xs:type) of an SQL type. */
	public static String xsType(int sqlType)
	{
		switch (sqlType)
		{
		case Types.INTEGER: return "int";
		case Types.BIGINT: return "long";
		case Types.SMALLINT: case Types.TINYINT: return "short";
		case Types.DOUBLE: return "double";
		case Types.REAL: case Types.FLOAT: return "float";
		case Types.DECIMAL: case Types.NUMERIC: return "decimal";
		case Types.BOOLEAN: case Types.BIT: return "bool";
		case Types.TIMESTAMP: return "datetime";
		case Types.DATE: return "date";
		case Types.TIME: return "time";
		default: return "string";
		}
	}

	/** The SQL type of a script type. */
	public static int toSqlType(String xsType) { return ScriptEngine.sqlType(xsType); }

	/**
	 * The size, precision and scale of a column of the SQL type: those given, else the connection's defaults
	 * (DefaultColumnSize, or DefaultLongVarcharColumnSize for long text; DefaultDecimalPrecision and -Scale,
	 * DefaultTimestampScale, BooleanColumnSize) or the type's own.
	 */
	public static int[] getColumnDimensions(ConnectionConfig connection, int sqlType, Integer size, Integer precision, Integer scale, boolean longText)
	{
		int s, p, sc = 0;
		switch (sqlType)
		{
		case Types.VARCHAR: s = p = longText ? connection.getInt("DefaultLongVarcharColumnSize", Integer.MAX_VALUE) : connection.getInt("DefaultColumnSize", 2000); break;
		case Types.DECIMAL: case Types.NUMERIC: s = p = connection.getInt("DefaultDecimalPrecision", 38); sc = connection.getInt("DefaultDecimalScale", 0); break;
		case Types.TIMESTAMP: s = p = 23; sc = connection.getInt("DefaultTimestampScale", 3); break;
		case Types.BOOLEAN: case Types.BIT: s = p = connection.getInt("BooleanColumnSize", 1); break;
		case Types.BIGINT: s = p = 19; break;
		case Types.SMALLINT: s = p = 5; break;
		case Types.DOUBLE: s = p = 15; break;
		case Types.REAL: s = p = 7; break;
		case Types.DATE: s = p = 10; break;
		case Types.TIME: s = p = 8; break;
		default: s = p = 10; break;
		}
		return new int[] { size != null ? size : s, precision != null ? precision : p, scale != null ? scale : sc };
	}

	/** The attributes of a column's dimensions in a script: columnsize, precision and scale. */
	public static String formatColumnAttributes(int sqlType, int size, int precision, int scale)
	{
		return " columnsize=\"" + size + "\" precision=\"" + precision + "\" scale=\"" + scale + "\"";
	}
}
