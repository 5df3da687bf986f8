/*
 * Tells whether a java.sql.Types code is numeric: the integer, floating and fixed-point codes give
 * true, every other code false.
 */
package BrateVia;

import java.sql.Types;

/** Facts about java.sql.Types codes. */
public class TypeUtils
{
	public static boolean isNumeric(int sqlType)
	{
		switch (sqlType)
		{
		case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.REAL: case Types.FLOAT:
		case Types.DOUBLE: case Types.DECIMAL: case Types.NUMERIC:
			return true;
		default:
			return false;
		}
	}
}
