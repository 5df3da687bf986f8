package BrateVia;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Where api:cache keeps a script's raw output: a file, or an entry of the process's memory by key (kept for its minutes). */
public class CacheEntry
{
	private static final Map<String, Object[]> MEMORY = new ConcurrentHashMap<String, Object[]>();
	private final String file, key;
	private final long expires;

	public CacheEntry(String key, int minutes, String priority, String dependency, boolean recurse)
	{
		this.file = null;
		this.key = key;
		this.expires = minutes < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + minutes * 60000L;
	}

	public CacheEntry(String file, ExecutionContext context)
	{
		this.file = file;
		this.key = null;
		this.expires = Long.MAX_VALUE;
	}

	public void store(byte[] content) throws java.io.IOException
	{
		if (file != null) Files.write(new File(file).toPath(), content);
		else MEMORY.put(key, new Object[] { content, expires });
	}

	/** The bytes kept by the key, if they have not expired. */
	public static byte[] get(String key)
	{
		Object[] e = MEMORY.get(key);
		return e == null || (Long) e[1] < System.currentTimeMillis() ? null : (byte[]) e[0];
	}
}
