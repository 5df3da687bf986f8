package BrateVia;

import java.sql.JDBCType;
import java.sql.Types;

/** The SQL types the driver's columns take: their sizes and names. */
public class SqlTypes
{
	/** The types, in the order of their java.sql.Types codes. */
	public static final int[] TYPES = { Types.BIGINT, Types.DECIMAL, Types.INTEGER, Types.SMALLINT, Types.REAL, Types.DOUBLE,
			Types.VARCHAR, Types.BOOLEAN, Types.DATE, Types.TIME, Types.TIMESTAMP };

	/** The column size of a value of the type: digits of a number, characters of text, a date or a time. */
	public static int sizeOf(int sqlType)
	{
		switch (sqlType)
		{
		case Types.BOOLEAN: case Types.BIT: return 1;
		case Types.TINYINT: return 3;
		case Types.SMALLINT: return 5;
		case Types.INTEGER: return 10;
		case Types.BIGINT: return 19;
		case Types.REAL: return 7;
		case Types.FLOAT: case Types.DOUBLE: return 15;
		case Types.DECIMAL: case Types.NUMERIC: return 38;
		case Types.DATE: return 10;
		case Types.TIME: return 8;
		case Types.TIMESTAMP: return 23;
		default: return 2000;
		}
	}

	/** The java.sql.Types code of a type name (INT, VARCHAR, DATETIME, …); VARCHAR for a name not known. */
	public static int fromName(String name)
	{
		String n = name.toUpperCase();
		if (n.equals("INT")) return Types.INTEGER;
		if (n.equals("DATETIME")) return Types.TIMESTAMP;
		if (n.equals("BOOL")) return Types.BOOLEAN;
		try
		{
			return JDBCType.valueOf(n).getVendorTypeNumber();
		}
		catch (IllegalArgumentException e)
		{
			return Types.VARCHAR;
		}
	}
}
