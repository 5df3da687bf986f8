package BrateVia;

/** Checks the element a tag stands in. */
public class ScriptValidator
{
	public static void validate(ScriptElement parent) throws ScriptParseException
	{
		if (parent == null || StringUtils.isEmpty(parent.getName())) throw new ScriptParseException("A tag must stand in a script element.");
	}
}
