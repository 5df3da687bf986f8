package BrateVia;

/** One attribute of a keyword: its key and its value as written. */
public class KeywordEntry extends ScriptAttribute
{
	public KeywordEntry(String key, String value)
	{
		super(key, value);
	}

	public String getKey() { return getName(); }
}
