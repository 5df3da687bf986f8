package BrateVia;

import java.util.List;

/** Writes fetched rows into a cache table and notes the table as refreshed, then commits. */
public class CacheWriter
{
	public int write(QueryCache cache, String table, ReportColumn[] columns, List<Object[]> rows, boolean truncate, CacheMeta meta) throws AdsConfigException
	{
		try
		{
			int count = cache.write(table, columns, rows, truncate);
			meta.table = table;
			meta.lastRefresh = System.currentTimeMillis();
			cache.setEntry(meta);
			cache.commit();
			return count;
		}
		catch (AdsConfigException e)
		{
			cache.rollback();
			throw e;
		}
	}
}
