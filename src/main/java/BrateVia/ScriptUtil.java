package BrateVia;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

/** Helpers of the script tags: paths relative to the running script, lists, and running another script. */
public class ScriptUtil
{
	/** The prefix of the keys of api:cache's entries kept by key. */
	public static String getCachePrefix() { return "apicache"; }

	/** A path relative to the running script's folder (the temp folder for a built-in script); an absolute path as it is. */
	public static String resolvePath(ExecutionContext context, String path)
	{
		if (new File(path).isAbsolute()) return path;
		ScriptElement script = context.getDefinition().getScript();
		File own = script == null || script.source == null || script.source.path == null ? null : new File(script.source.path);
		return PathUtil.joinPath(own != null && own.isFile() ? own.getAbsoluteFile().getParent() : PathUtil.getTempDirectory(), path);
	}

	public static Vector<String> split(String list, String separator)
	{
		Vector<String> items = new Vector<String>();
		for (String s : list.split(java.util.regex.Pattern.quote(separator))) if (s.trim().length() > 0) items.add(s.trim());
		return items;
	}

	/** Runs the GET body of the script file in the context (its rows go to the context's output). */
	public static void runScript(ExecutionContext context, String path)
	{
		try
		{
			File file = new File(resolvePath(context, path));
			Schema script = ScriptEngine.parse(Files.readAllBytes(file.toPath()), null, file.getPath());
			ScriptEngine.runChildren(ScriptEngine.body(script.getScript(), "GET"), context);
		}
		catch (Exception e)
		{
			context.log.error("Could not run the script " + path + ".", e);
		}
	}
}
