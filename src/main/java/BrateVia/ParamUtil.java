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
}
