package BrateVia;

/** The conversion of each column of a result, with the SQL type it converts to. */
public class ConversionTable
{
	private final Conversion[] conversions;
	private final int[] types;

	public ConversionTable(int columns)
	{
		conversions = new Conversion[columns];
		types = new int[columns];
	}

	public void set(int column, int sqlType, Conversion conversion)
	{
		conversions[column] = conversion;
		types[column] = sqlType;
	}

	/** The column's conversion to the type; null if it has none to that type. */
	public Conversion get(int column, int sqlType)
	{
		return column < conversions.length && types[column] == sqlType ? conversions[column] : null;
	}
}
