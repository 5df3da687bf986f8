package BrateVia;

/** A value with its SQL type (java.sql.Types). */
public class DataValue
{
	protected Object value;
	protected final int type;

	public DataValue(Object value, int type)
	{
		this.value = value;
		this.type = type;
	}

	public Object getValue() { return value; }
	public int getType() { return type; }
}
