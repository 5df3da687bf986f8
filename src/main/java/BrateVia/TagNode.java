package BrateVia;

/** ScriptElement under its other name. */
public class TagNode extends ScriptElement
{
	public TagNode(String name, String location)
	{
		super(name, location);
	}
}
