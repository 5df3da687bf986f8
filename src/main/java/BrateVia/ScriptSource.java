package BrateVia;

/** Where a parsed script comes from: its file's path (a built-in script's is its resource name). */
public class ScriptSource
{
	public String path;
}
