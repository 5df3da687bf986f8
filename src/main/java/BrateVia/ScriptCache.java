package BrateVia;

import java.util.List;
import java.util.Vector;

/**
 * Runs an api:cache tag of a script body with the elements after it: the tag replays its valid cache (and then the
 * rest does not run), else the rest runs and the rows it gives are written to the cache (replay, commitOnSuccess).
 */
public class ScriptCache
{
	public static void run(FeedCache tag, ScriptElement element, List<ScriptElement> rest, ScriptContext context) throws AdsConfigException
	{
		ExecutionContext ctx = (ExecutionContext) context;
		ScriptEngine.runElement(element, ctx);
		if (tag.isWritten()) return;
		Vector<FieldList> rows = new Vector<FieldList>(), outer = ctx.recording;
		ctx.recording = rows;
		AdsConfigException error = null;
		try
		{
			for (ScriptElement e : rest) ScriptEngine.runElement(e, ctx);
		}
		catch (AdsConfigException e)
		{
			throw error = e;
		}
		finally
		{
			ctx.recording = outer;
			if (outer != null) outer.addAll(rows);
			if (error == null) tag.replay(ctx, rows);
			tag.commitOnSuccess(ctx, error);
		}
	}
}
