package BrateVia;

/** TagNames under its other name. */
public class TagDefinition extends TagNames
{
	public TagDefinition(String... names)
	{
		super(names);
	}
}
