package BrateVia;

/** TagNames under its other name. */
public class TagName extends TagDefinition
{
	public TagName(String... names)
	{
		super(names);
	}
}
