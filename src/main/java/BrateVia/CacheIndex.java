package BrateVia;

import java.util.HashMap;
import java.util.Map;

/** The columns of the tables a cache query reads, with the name each has in the query's result; setQuery binds it to the query. */
public class CacheIndex
{
	private final Map<String, String> aliases = new HashMap<String, String>();

	private static String key(String catalog, String schema, String table, String column)
	{
		return (catalog + "." + schema + "." + table + "[" + column + "]").toLowerCase();
	}

	public void addColumn(String catalog, String schema, String table, String column)
	{
		aliases.putIfAbsent(key(catalog, schema, table, column), column);
	}

	public void addAlias(String catalog, String schema, String table, String column, String alias)
	{
		aliases.put(key(catalog, schema, table, column), alias);
	}

	public String getAlias(String catalog, String schema, String table, String column)
	{
		return aliases.get(key(catalog, schema, table, column));
	}

	public void setQuery(QueryRequest query)
	{
		if (query instanceof Query) ((Query) query).index = this;
	}
}
