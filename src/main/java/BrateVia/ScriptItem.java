package BrateVia;

/** A named item of a running script (_input, or the row an api:call gives): a FieldList. */
public class ScriptItem extends FieldList implements KeywordOutput
{
	/** Takes the parent's values of the names this item does not have. */
	public void setParent(KeywordOutput parent)
	{
		if (parent != null) merge((RequestParams) parent);
	}

	public int getValueCount(String name)
	{
		return count(name);
	}
}
