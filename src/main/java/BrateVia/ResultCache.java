package BrateVia;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Rows kept in a connection's memory, by table name (LOADMEMORY), with the last rows kept; LastResultQuery reads them. */
public class ResultCache
{
	private final Map<String, List<RequestParams>> tables = new TreeMap<String, List<RequestParams>>(String.CASE_INSENSITIVE_ORDER);
	private List<RequestParams> last;

	public synchronized void put(String table, List<RequestParams> rows)
	{
		tables.put(table, rows);
		last = rows;
	}

	public synchronized List<RequestParams> getTableRows(String table) { return tables.get(table); }
	public synchronized List<RequestParams> getLastRows() { return last; }

	public synchronized List<RequestParams> getAllRows()
	{
		List<RequestParams> all = new ArrayList<RequestParams>();
		for (List<RequestParams> rows : tables.values()) all.addAll(rows);
		return all;
	}
}
