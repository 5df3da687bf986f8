package BrateVia;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The keywords a script may use besides the tags: each names the op it runs (its description). Every op of
 * ScriptEngine's registry is a keyword of its own name; register adds an alias, such as insights for
 * facebookadoRetrieveInsights. <api:insights level="ad"/> then runs the op with its attributes (over the
 * current item's) as inputs and pushes the rows it gives.
 */
public class KeywordRegistry
{
	private static final SortedMap<String, String> DESCRIPTIONS = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public static synchronized void register(String keyword, String op) { DESCRIPTIONS.put(keyword, op); }

	public static synchronized Map<String, String> getDescriptions() { return new TreeMap<String, String>(DESCRIPTIONS); }
}
