package BrateVia;

import java.util.Map;
import java.util.TreeMap;

/** Named options of how a result is read (ConfigKey name → value). */
public class ReadOptions
{
	private final Map<String, String> options = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public void setOption(ConfigKey key, String value) { options.put(key.getName(), value); }
	public String getOption(ConfigKey key) { return options.get(key.getName()); }
}
