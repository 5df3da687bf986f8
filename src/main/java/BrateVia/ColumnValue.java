package BrateVia;

/** The value a column reader gives: of the type it reports, or raw (as the source's value, widened); complete once read. */
public class ColumnValue extends DataValue
{
	private final boolean raw;
	private boolean complete;

	public ColumnValue(int type, boolean raw)
	{
		super(null, type);
		this.raw = raw;
	}

	public boolean isRaw() { return raw; }
	public void setValue(Object value) { this.value = value; }
	public void complete() { complete = true; }
	public boolean isComplete() { return complete; }
}
