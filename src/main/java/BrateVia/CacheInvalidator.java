package BrateVia;

import java.util.HashSet;
import java.util.Set;

/**
 * Tables written through the driver (changed, from QueryExecutor) are stale in the cache: a request reading one
 * (invalidate) makes the next AutoCache fetch of the table refresh it whatever its age (isStale).
 */
public class CacheInvalidator
{
	private static final Set<String> CHANGED = new HashSet<String>(), STALE = new HashSet<String>();

	public static synchronized void changed(String table)
	{
		if (table != null) CHANGED.add(table.toLowerCase());
	}

	public void invalidate(QueryRequest request) throws Exception
	{
		for (TableRef t : Validator.getTableRefs(request.getStatement()))
		{
			synchronized (CacheInvalidator.class)
			{
				if (t.getTableName() != null && CHANGED.remove(t.getTableName().toLowerCase())) STALE.add(t.getTableName().toLowerCase());
			}
		}
	}

	/** True once after the table was invalidated. */
	public static synchronized boolean isStale(String table) { return table != null && STALE.remove(table.toLowerCase()); }
}
