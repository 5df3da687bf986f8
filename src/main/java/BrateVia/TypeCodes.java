package BrateVia;

import java.sql.JDBCType;

/** SQL type names (VARCHAR, INTEGER, or the scripts' string, int, datetime, …) as java.sql.Types codes. */
public class TypeCodes
{
	public static int codeOf(String typeName)
	{
		try
		{
			return JDBCType.valueOf(typeName.trim().toUpperCase()).getVendorTypeNumber();
		}
		catch (IllegalArgumentException e)
		{
			return ScriptEngine.sqlType(typeName.trim());
		}
	}
}
