package BrateVia;

import java.sql.Types;

/** Reads one column of a result source for a client: its value (read), its reported SQL type, size and decimal digits. */
public abstract class AbstractColumnReader
{
	private final ResultSource source;
	private final ColumnField field;
	private final ConnectionContext context;

	protected AbstractColumnReader(ResultSource source, ColumnField field, ConnectionContext context)
	{
		this.source = source;
		this.field = field;
		this.context = context;
	}

	protected ConnectionContext getContext() { return context; }

	/** The column's value in the current row. */
	public DataValue read() throws Exception
	{
		int type = field.getColumn().getType();
		return readValue(new ColumnValue(getSqlType(), field.isRaw()), ValueConverter.of(source.getValue(field.getIndex()), type));
	}

	protected abstract DataValue readValue(ColumnValue value, DataValue reader) throws Exception;

	public int getSqlType() { return field.getColumn().getType(); }

	/** Digits after the point: the column's scale for a fixed type, else what the type holds. */
	public int getDecimalDigits(int type, boolean varying)
	{
		if (!varying) return field.getColumn().getScale();
		return type == Types.DOUBLE || type == Types.FLOAT ? 15 : type == Types.REAL ? 7 : 0;
	}

	/** The size: the column's precision for a fixed type, else the size given, else the type's. */
	public int getColumnSize(int type, int size, boolean varying)
	{
		if (!varying) return field.getColumn().getPrecision();
		if (size > 0) return size;
		switch (type)
		{
		case Types.TINYINT: return 3;
		case Types.SMALLINT: return 5;
		case Types.INTEGER: return 10;
		case Types.BIGINT: return 19;
		case Types.REAL: return 7;
		case Types.DOUBLE: case Types.FLOAT: return 15;
		case Types.BOOLEAN: case Types.BIT: return 1;
		case Types.DATE: return 10;
		case Types.TIMESTAMP: return 23;
		default: return 2000;
		}
	}

	public boolean supportsCustomType() { return false; }
}
