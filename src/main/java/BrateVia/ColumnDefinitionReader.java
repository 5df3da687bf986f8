/*
 * Turns each describing row into a ReportColumn and returns them in row order, filtering by table
 * name and by the IsHidden flag.
 */
package BrateVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads column definitions from rows that describe them (ColumnName, DataType, Length, IsKey, IsReadOnly, TableName,
 * BaseColumnName, Description, as the sys_tablecolumns rows give them); the rows of other tables are skipped.
 */
public class ColumnDefinitionReader
{
	private final ConnectionConfig config;

	public ColumnDefinitionReader(ConnectionConfig config, Object options)
	{
		this.config = config;
	}

	public ReportColumn[] readColumns(String table, List<FieldList> rows, boolean includeHidden)
	{
		List<ReportColumn> columns = new ArrayList<ReportColumn>();
		for (FieldList r : rows)
		{
			// A row with an empty TableName is taken for any table; otherwise the name must match
			// without case.
			if (!StringUtils.isEmpty(r.get("TableName")) && !r.get("TableName").equalsIgnoreCase(table)) continue;
			if (!includeHidden && StringUtils.toBoolean(r.get("IsHidden"), false)) continue;
			String name = r.get("ColumnName");
			int type = ScriptEngine.sqlType(StringUtils.orDefault(r.get("DataType"), "string"));
			// A missing or unreadable Length defaults to 2000 for a VARCHAR column, for example
			// DataType "string", and to 0 for other types.
			int length = StringUtils.parseInt(r.get("Length"), type == java.sql.Types.VARCHAR ? 2000 : 0);
			List<String> headers = new ArrayList<String>(java.util.Arrays.asList("TableName", table, "BaseColumnName", StringUtils.orDefault(r.get("BaseColumnName"), name)));
			// IsReadOnly sets read-only and its opposite sets writable, IsKey marks the primary
			// key, and every type except VARCHAR is marked signed; the headers record the table
			// and the base column, which defaults to the column's own name.
			columns.add(new ReportColumnImpl(name, name, null, null, r.get("Description"), name, r.get("Description"), type, java.sql.JDBCType.valueOf(type).getName(),
					length, length, 0, StringUtils.toBoolean(r.get("IsReadOnly"), false), !StringUtils.toBoolean(r.get("IsReadOnly"), false), true, false,
					type != java.sql.Types.VARCHAR, StringUtils.toBoolean(r.get("IsKey"), false), false, null, null, headers));
		}
		return columns.toArray(new ReportColumn[0]);
	}
}
