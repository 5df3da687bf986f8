package BrateVia;

/** ElementAttribute under its other name. */
public class ScriptAttribute extends ElementAttribute
{
	public ScriptAttribute(String name, String value)
	{
		super(name, value);
	}
}
