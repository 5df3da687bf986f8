/*
 * Converts values for the JDBC layer: errors become SQLExceptions, and raw column values become
 * the Java types the typed getters and getObject return. toObject dispatches on the java.sql.Types
 * code to the single-type converters, which map null to null, or to 0 or false for primitives;
 * className gives the class matching toObject's choice, and sqlType turns script type names into
 * Types codes.
 */
package BrateVia;

import cdata.jdbc.facebookads.FacebookAdsSQLException;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

/** The JDBC face's helpers: exceptions to SQLExceptions, and the value conversions of the typed getters. */
public class DriverUtil
{
	/** The driver's SQLException for an error; an SQLException stays as it is. */
	public static SQLException toSQLException(Exception e)
	{
		if (e == null) return null;
		if (e instanceof SQLException) return (SQLException) e;
		// Any other exception is wrapped in the driver's own SQLException subclass.
		return new FacebookAdsSQLException(e);
	}

	/** The driver's SQLException with the message. */
	public static SQLException createException(String message)
	{
		return new FacebookAdsSQLException(ErrorFactory.create(ErrorCategory.CORE, message));
	}

	public static String toString(Object value)
	{
		if (value == null) return null;
		if (value instanceof byte[]) return new String((byte[]) value, StandardCharsets.UTF_8);
		if (value instanceof Double || value instanceof Float)
		{
			double d = ((Number) value).doubleValue();
			// Whole doubles below 1e15 print without a fraction, so 3.0 gives "3" instead of
			// "3.0"; larger ones such as 1e15 keep Double.toString's form, "1.0E15".
			if (d == Math.rint(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
		}
		return value.toString();
	}

	public static BigDecimal toBigDecimal(Object value) throws SQLException
	{
		if (value == null) return null;
		if (value instanceof BigDecimal) return (BigDecimal) value;
		if (value instanceof Boolean) return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
		// Going through toString keeps the shown digits, so the Double 0.1 gives 0.1 rather than
		// the exact binary expansion new BigDecimal(double) would give.
		if (value instanceof Number) return new BigDecimal(value.toString());
		try
		{
			return new BigDecimal(value.toString().trim());
		}
		catch (NumberFormatException e)
		{
			// SQLState 22018 is the standard code for an invalid character value for a cast.
			throw new SQLException("The value [" + value + "] cannot be converted to a number.", "22018");
		}
	}

	public static long toLong(Object value) throws SQLException
	{
		if (value == null) return 0;
		if (value instanceof Number) return ((Number) value).longValue();
		// Text is read as a decimal first, so "12.9" gives 12: the fraction is cut, not rounded.
		return toBigDecimal(value).longValue();
	}

	public static double toDouble(Object value) throws SQLException
	{
		if (value == null) return 0;
		if (value instanceof Number) return ((Number) value).doubleValue();
		return toBigDecimal(value).doubleValue();
	}

	public static boolean toBoolean(Object value) throws SQLException
	{
		if (value == null) return false;
		if (value instanceof Boolean) return (Boolean) value;
		// Any non-zero number, 0.5 included, counts as true.
		if (value instanceof Number) return ((Number) value).doubleValue() != 0;
		String s = value.toString().trim();
		if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
		// Blank text counts as false; any other word, such as "yes", is refused.
		if (s.equalsIgnoreCase("false") || s.equals("0") || s.length() == 0) return false;
		throw new SQLException("The value [" + value + "] cannot be converted to a boolean.", "22018");
	}

	public static Timestamp toTimestamp(Object value) throws SQLException
	{
		if (value == null) return null;
		if (value instanceof Timestamp) return (Timestamp) value;
		if (value instanceof java.util.Date) return new Timestamp(((java.util.Date) value).getTime());
		// A number is taken as milliseconds since the epoch.
		if (value instanceof Number) return new Timestamp(((Number) value).longValue());
		String s = value.toString().trim();
		try
		{
			// A ten-character value is read as a bare date at midnight, in the JVM's default time
			// zone as Timestamp.valueOf uses it.
			if (s.length() == 10) return Timestamp.valueOf(LocalDate.parse(s).atStartOfDay());
			// A trailing Z or signed hour-minute offset, with or without its colon, selects offset
			// parsing.
			if (s.matches(".*([+-]\\d\\d:?\\d\\d|Z)$"))
			{
				// Every space becomes T, and a colonless offset gets its colon, so "2024-01-02
				// 10:00:00+0200" becomes "2024-01-02T10:00:00+02:00" before parsing.
				return Timestamp.from(OffsetDateTime.parse(s.replace(' ', 'T').replaceAll("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).toInstant());
			}
			return Timestamp.valueOf(LocalDateTime.parse(s.replace(' ', 'T')));
		}
		catch (DateTimeParseException e)
		{
			// SQLState 22007 is the standard code for an invalid date-time format.
			throw new SQLException("The value [" + value + "] cannot be converted to a date.", "22007");
		}
	}

	public static Date toDate(Object value) throws SQLException
	{
		Timestamp t = toTimestamp(value);
		// The date part is taken in the JVM's default time zone, the one Timestamp.toLocalDateTime
		// uses.
		return t == null ? null : Date.valueOf(t.toLocalDateTime().toLocalDate());
	}

	public static Time toTime(Object value) throws SQLException
	{
		Timestamp t = toTimestamp(value);
		return t == null ? null : Time.valueOf(t.toLocalDateTime().toLocalTime());
	}

	public static byte[] toBytes(Object value)
	{
		if (value == null) return null;
		if (value instanceof byte[]) return (byte[]) value;
		return value.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The value as the Java class that JDBC gives for the SQL type. */
	public static Object toObject(Object value, int sqlType) throws SQLException
	{
		if (value == null) return null;
		switch (sqlType)
		{
		// The long is narrowed by a plain cast, so values outside the int range wrap around.
		case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return (int) toLong(value);
		case Types.BIGINT: return toLong(value);
		case Types.DOUBLE: case Types.FLOAT: return toDouble(value);
		case Types.REAL: return (float) toDouble(value);
		case Types.DECIMAL: case Types.NUMERIC: return toBigDecimal(value);
		case Types.BOOLEAN: case Types.BIT: return toBoolean(value);
		case Types.DATE: return toDate(value);
		case Types.TIME: return toTime(value);
		case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return toTimestamp(value);
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return toBytes(value);
		case Types.VARCHAR: case Types.CHAR: case Types.LONGVARCHAR: case Types.NVARCHAR: case Types.CLOB: return toString(value);
		// Codes not listed, OTHER for instance, return the value unchanged.
		default: return value;
		}
	}

	/** The Java class name that getObject gives for the SQL type. */
	public static String className(int sqlType)
	{
		switch (sqlType)
		{
		case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return Integer.class.getName();
		case Types.BIGINT: return Long.class.getName();
		case Types.DOUBLE: case Types.FLOAT: return Double.class.getName();
		case Types.REAL: return Float.class.getName();
		case Types.DECIMAL: case Types.NUMERIC: return BigDecimal.class.getName();
		case Types.BOOLEAN: case Types.BIT: return Boolean.class.getName();
		case Types.DATE: return Date.class.getName();
		case Types.TIME: return Time.class.getName();
		case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return Timestamp.class.getName();
		case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return byte[].class.getName();
		default: return String.class.getName();
		}
	}

	/** The SQL type for a script's xs: type name (string, int, long, double, decimal, boolean, date, datetime, time, …). */
	public static int sqlType(String typeName)
	{
		// A null name counts as string and the match ignores case, so "xs:DateTime" becomes
		// "datetime" and maps to TIMESTAMP.
		String t = typeName == null ? "string" : typeName.toLowerCase();
		if (t.startsWith("xs:")) t = t.substring(3);
		switch (t)
		{
		case "int": case "integer": return Types.INTEGER;
		case "long": case "bigint": return Types.BIGINT;
		case "double": case "float": return Types.DOUBLE;
		case "decimal": return Types.DECIMAL;
		case "bool": case "boolean": return Types.BOOLEAN;
		case "date": return Types.DATE;
		case "time": return Types.TIME;
		case "datetime": case "timestamp": return Types.TIMESTAMP;
		case "binary": case "varbinary": return Types.VARBINARY;
		// Any unknown name falls back to VARCHAR.
		default: return Types.VARCHAR;
		}
	}
}
