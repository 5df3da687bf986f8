package BrateVia;

import java.sql.Types;

/** A statement parameter: its name (null for a ? one, bound by position), SQL type and value. */
public class SqlParameter
{
	private final String name;
	private final int sqlType;
	private final Object value;

	public SqlParameter(String name, int sqlType, Object value)
	{
		this.name = name;
		this.sqlType = sqlType;
		this.value = value;
	}

	public String getName() { return name; }
	public int getSqlType() { return sqlType; }

	/** The value as the parameter's type: text or a boolean as an INTEGER is a number (true is 1). */
	public Object getValue()
	{
		if (sqlType == Types.INTEGER && value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
		if (sqlType == Types.INTEGER && value instanceof String) return Integer.valueOf(((String) value).trim());
		if (sqlType == Types.VARCHAR && value != null) return value.toString();
		return value;
	}
}
