package BrateVia;

import java.sql.Types;

/** Converts values between SQL types: of gives a number the Java class of its type; convert gives a value the target's type. */
public class ValueConverter
{
	/** The integer types and their java.sql.Types codes. */
	public enum IntegerKind
	{
		BYTE(Types.TINYINT), SHORT(Types.SMALLINT), INT(Types.INTEGER), LONG(Types.BIGINT);

		private final int typeCode;

		IntegerKind(int typeCode)
		{
			this.typeCode = typeCode;
		}

		public int getTypeCode() { return typeCode; }
	}

	public static DataValue of(Object value, int type)
	{
		if (value instanceof Number)
		{
			Number n = (Number) value;
			if (type == Types.TINYINT) value = n.byteValue();
			else if (type == Types.SMALLINT) value = n.shortValue();
			else if (type == Types.INTEGER) value = n.intValue();
			else if (type == Types.BIGINT) value = n.longValue();
		}
		return new DataValue(value, type);
	}

	public static DataValue convert(ColumnValue target, DataValue source, ConnectionContext context)
	{
		Object v = source.getValue();
		return of(v == null ? null : QueryExecutor.typed(v.toString(), target.getType()), target.getType());
	}
}
