package BrateVia;

/** A table's definition as read by name (ParamUtil.readConfig): its other:* properties. */
public class Spec
{
	private final Schema table;

	public Spec(Schema table)
	{
		this.table = table;
	}

	/** A property of the table (other:entityidentifier, …), or null. */
	public String getString(String name)
	{
		return table == null ? null : table.getProperty(name);
	}
}
