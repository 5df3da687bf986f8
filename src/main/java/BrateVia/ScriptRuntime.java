package BrateVia;

/** The runtime that hosts the scripts of the current thread, if one does (the driver runs scripts itself: none). */
public class ScriptRuntime
{
	private static final ThreadLocal<ScriptRuntime> CURRENT = new ThreadLocal<ScriptRuntime>();

	public static ScriptRuntime current() { return CURRENT.get(); }

	public static void enter(ScriptRuntime runtime) { CURRENT.set(runtime); }
}
