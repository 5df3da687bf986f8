package BrateVia;

import java.util.Map;

/** The name a column gets in a cache query: its own, else table_column, else with a number; at most limit characters. */
public class CacheKeyGenerator
{
	public static String generateKey(Map<String, String> taken, TableRef table, String column, int limit, boolean ignoreCase)
	{
		String[] candidates = { column, table.getTableName() + "_" + column };
		// Tries column, then table_column, then table_column2, 3, and so on. With limit 8, table t
		// and column price: price, t_price, t_price2, and later t_pric10.
		for (int n = 0;; n++)
		{
			String suffix = n < 2 ? "" : String.valueOf(n);
			String name = n < 2 ? candidates[n] : candidates[1];
			if (limit > 0 && name.length() + suffix.length() > limit) name = name.substring(0, Math.max(0, limit - suffix.length()));
			name = name + suffix;
			boolean used = false;
			// Only the map's values count as taken, compared by ignoreCase.
			for (String t : taken.values()) used |= ignoreCase ? t.equalsIgnoreCase(name) : t.equals(name);
			if (!used) return name;
		}
	}
}
