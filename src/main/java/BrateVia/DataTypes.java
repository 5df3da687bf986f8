/*
 * Names JDBC type codes by their script type names, e.g. Types.BIGINT gives "long"; codes not
 * listed, such as TINYINT, NUMERIC or BIT, all get "string".
 */
package BrateVia;

import java.sql.Types;

/** The script type names (xs:type) of SQL types. */
public class DataTypes
{
	public static String toName(int sqlType)
	{
		switch (sqlType)
		{
		case Types.INTEGER: return "int";
		case Types.BIGINT: return "long";
		case Types.SMALLINT: return "short";
		case Types.DOUBLE: return "double";
		case Types.REAL: return "float";
		case Types.DECIMAL: return "decimal";
		case Types.BOOLEAN: return "bool";
		case Types.TIMESTAMP: return "datetime";
		case Types.DATE: return "date";
		case Types.TIME: return "time";
		default: return "string";
		}
	}
}
