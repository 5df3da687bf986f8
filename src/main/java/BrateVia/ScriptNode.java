package BrateVia;

/** ScriptElement as the engine makes it: every name of ScriptElement can take it. */
public class ScriptNode extends TagNode
{
	public ScriptNode(String name, String location)
	{
		super(name, location);
	}
}
