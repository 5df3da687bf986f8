package BrateVia;

/** A named item of a running script (_input, or the row an api:call gives): a FieldList. */
public class ScriptItem extends FieldList
{
	public int getValueCount(String name)
	{
		return count(name);
	}
}
