package BrateVia;

/** A keyword that cannot be read. */
public class KeywordParseException extends TagException
{
	public KeywordParseException(String name, String message, KeywordSpec spec)
	{
		super(name, message, spec);
	}
}
