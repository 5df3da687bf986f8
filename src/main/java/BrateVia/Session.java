package BrateVia;

import java.util.concurrent.atomic.AtomicInteger;

/** A connection's session: its id, the rows LOADMEMORY keeps in memory, and its cache database. */
public class Session
{
	private static final AtomicInteger IDS = new AtomicInteger();
	private final String id = "Session" + IDS.incrementAndGet();
	private final QueryCache cache;
	private ResultCache memory;

	public Session(DatabaseConnection connection)
	{
		cache = new QueryCache(connection);
	}

	public String getId() { return id; }

	private final java.util.Map<String, Object> values = new java.util.concurrent.ConcurrentHashMap<String, Object>();

	/** A value an operation keeps in the session (InsightsRowSource's row count), or null. */
	public Object get(String name) { return values.get(name); }
	public void set(String name, Object value) { values.put(name, value); }
	public QueryCache getCache() { return cache; }

	/** The rows kept in memory; null until LOADMEMORY keeps some. */
	public synchronized ResultCache getResultCache() { return memory; }

	public synchronized ResultCache memory()
	{
		if (memory == null) memory = new ResultCache();
		return memory;
	}
}
