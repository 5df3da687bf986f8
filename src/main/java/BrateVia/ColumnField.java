package BrateVia;

/** A column of a result, by its index, read raw or as the type the reader reports. */
public class ColumnField
{
	private final int index;
	private final ReportColumn column;
	private final boolean raw;

	public ColumnField(int index, ReportColumn column, boolean raw)
	{
		this.index = index;
		this.column = column;
		this.raw = raw;
	}

	public int getIndex() { return index; }
	public ReportColumn getColumn() { return column; }
	public boolean isRaw() { return raw; }
}
