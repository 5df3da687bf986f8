package BrateVia;

/** A named item of a running script (_input, or the row an api:call gives): a FieldList. */
public class ScriptItem extends FieldList implements KeywordOutput
{
	/** Takes the parent's values of the names this item does not have. */
	public void setParent(KeywordOutput parent)
	{
		if (parent != null) merge((RequestParams) parent);
	}

	/** Raw output (of a script that writes bytes), added as UTF-8 text to the item's _output value. */
	public void write(byte[] b, int offset, int length)
	{
		set("_output", StringUtils.orDefault(get("_output"), "") + new String(b, offset, length, java.nio.charset.StandardCharsets.UTF_8));
	}

	public void write(byte[] b)
	{
		write(b, 0, b.length);
	}

	public int getValueCount(String name)
	{
		return count(name);
	}
}
