package BrateVia;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/** The names of the elements that are scripts (whose results a tag such as api:cache may take). */
public class ScriptTags
{
	public static final Set<String> SCRIPTS = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);

	static
	{
		SCRIPTS.addAll(Arrays.asList("script", "rsb:script", "api:script", "arc:script"));
	}
}
