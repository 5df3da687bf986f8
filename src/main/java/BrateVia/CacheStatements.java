package BrateVia;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * The statements of the cache side, as QueryExecutor runs them: a table's SELECT through the executors (LastResultQuery
 * over the rows LOADMEMORY kept for its table, else ThrottledQuery: live, or through the cache with AutoCache or
 * Offline), CACHE, CHECKCACHE, COMMIT and NATIVEEXECUTE on the cache database, and LOADMEMORY.
 */
public class CacheStatements
{
	public static RowSource select(SqlQuery query, DatabaseConnection connection, boolean metadataOnly) throws Exception
	{
		ResultCache memory = connection.getResultCache();
		String table = query.getSelect().getTableName();
		ThrottledQuery q = memory != null && table != null && memory.getTableRows(table) != null ? new LastResultQuery() : new ThrottledQuery();
		q.setConnection(connection, metadataOnly);
		q.setCacheMode(connection.getBoolean("Offline", false) ? 2 : 0);
		q.setRequest(QueryRequest.create(query));
		for (ParameterStatement p : query.getParameters()) q.params.add(new SqlParameter(p.getName(), Types.OTHER, p.getBoundValue()));
		q.prepare();
		return q.execute();
	}

	/** CACHE: the rows cached. */
	public static int cache(SqlQuery query, DatabaseConnection connection, boolean metadataOnly) throws Exception
	{
		CacheFetch fetch = new CacheFetch(metadataOnly);
		fetch.setSettings(new QueryContext(connection, metadataOnly));
		fetch.setQuery(QueryRequest.create(query));
		fetch.prepare();
		fetch.meta.cacheOwner = connection.getCacheInfo().getOwner();
		fetch.meta.cacheCatalog = connection.getCacheInfo().getCatalog();
		return fetch.execute(new CacheWriter());
	}

	/**
	 * CHECKCACHE: the rows of the cached table that differ from the source's (the AGAINST table or subquery, else the
	 * table of the same name), within START and END on the table's modified-time column: each with its key and Status
	 * Missing (not cached), Deleted (gone from the source; not with SKIP DELETED) or Modified (not with SKIP MODIFIED).
	 * WITH REPAIR brings the cached rows in line and commits.
	 */
	public static RowSource checkCache(CheckCache check, DatabaseConnection connection) throws Exception
	{
		QueryCache cache = connection.getSession().getCache();
		String cached = check.getTableRef().getTableName();
		TableRef against = check.getAgainstTable();
		SelectStatement select = against != null && against.isSubquery() ? against.getSubquery()
				: (SelectStatement) SqlParser.parse("SELECT * FROM " + SqlWriter.create().quoteTable(check.resolveTarget())).getSelect();
		ReportColumn[] columns = ScriptEngine.load(check.resolveTarget().getTableName(), connection).getAllColumns();
		List<Integer> keys = new ArrayList<Integer>();
		int modified = -1;
		for (int i = 0; i < columns.length; i++)
		{
			if (columns[i].isPrimaryKey()) keys.add(i);
			if (modified < 0 && columns[i].getName().matches("(?i).*(updated|modified).*time.*")) modified = i;
		}
		String start = value(check.getStartStatement()), end = value(check.getEndStatement());
		if ((start != null || end != null) && modified < 0) throw ErrorFactory.create(ErrorCategory.STMT, "CHECKCACHE START and END need a modified-time column in {0}.", cached);
		Map<List<Object>, Object[]> source = index(aligned(new QueryExecutor(false).select(new SqlQuery(select.toString(), select, StatementType.SELECT), connection), columns), keys, modified, start, end);
		Map<List<Object>, Object[]> inCache = index(cache.read(cached, columns), keys, modified, start, end);

		List<ReportColumn> out = new ArrayList<ReportColumn>();
		for (int k : keys) out.add(columns[k]);
		out.add(ReportColumnImpl.of("Status", Types.VARCHAR));
		Vector<Vector<Object>> report = new Vector<Vector<Object>>();
		List<Object[]> write = new ArrayList<Object[]>(), delete = new ArrayList<Object[]>();
		for (Map.Entry<List<Object>, Object[]> e : source.entrySet())
		{
			Object[] had = inCache.get(e.getKey());
			String status = had == null ? "Missing" : check.isSkipModified() || Arrays.equals(text(had), text(e.getValue())) ? null : "Modified";
			if (status == null) continue;
			report.add(row(keys, e.getValue(), status));
			write.add(e.getValue());
		}
		for (Map.Entry<List<Object>, Object[]> e : inCache.entrySet())
		{
			if (check.isSkipDeleted() || source.containsKey(e.getKey())) continue;
			report.add(row(keys, e.getValue(), "Deleted"));
			delete.add(e.getValue());
		}
		if (check.isRepair() && !report.isEmpty())
		{
			try
			{
				if (keys.isEmpty()) cache.write(cached, columns, new ArrayList<Object[]>(source.values()), true);
				else
				{
					cache.write(cached, columns, write, false);
					cache.delete(cached, columns, delete);
				}
				cache.commit();
			}
			catch (AdsConfigException e)
			{
				cache.rollback();
				throw e;
			}
		}
		return new InMemoryResult(connection, null).setData(out.toArray(new ReportColumn[0]), report).build();
	}

	private static String value(AbstractValue v)
	{
		return v == null ? null : v.getValueType().asString(null);
	}

	// The source's rows with their values under the table's columns (by name).
	private static List<Object[]> aligned(RowSource rows, ReportColumn[] columns) throws Exception
	{
		ReportColumn[] have = rows.getColumns();
		List<Object[]> out = new ArrayList<Object[]>();
		while (rows.next())
		{
			Object[] row = new Object[columns.length];
			for (int i = 0; i < have.length; i++)
			{
				for (int j = 0; j < columns.length; j++) if (columns[j].getName().equalsIgnoreCase(have[i].getName())) row[j] = rows.getValue(i);
			}
			out.add(row);
		}
		return out;
	}

	// The rows by key (the whole row without key columns), those whose modified time is within start and end.
	private static Map<List<Object>, Object[]> index(List<Object[]> rows, List<Integer> keys, int modified, String start, String end)
	{
		Map<List<Object>, Object[]> byKey = new LinkedHashMap<List<Object>, Object[]>();
		for (Object[] row : rows)
		{
			String time = modified < 0 || row[modified] == null ? null : row[modified].toString();
			if (start != null && (time == null || time.compareTo(start) < 0)) continue;
			if (end != null && (time == null || time.substring(0, Math.min(time.length(), end.length())).compareTo(end) > 0)) continue;
			List<Object> key = new ArrayList<Object>();
			if (keys.isEmpty()) key.addAll(Arrays.asList(text(row)));
			for (int k : keys) key.add(Objects.toString(row[k], null));
			byKey.put(key, row);
		}
		return byKey;
	}

	private static String[] text(Object[] row)
	{
		String[] s = new String[row.length];
		for (int i = 0; i < row.length; i++) s[i] = Objects.toString(row[i], null);
		return s;
	}

	private static Vector<Object> row(List<Integer> keys, Object[] values, String status)
	{
		Vector<Object> row = new Vector<Object>();
		for (int k : keys) row.add(values[k]);
		row.add(status);
		return row;
	}

	/** COMMIT: the cache database's pending changes (NATIVEEXECUTE's) are committed. */
	public static int commit(DatabaseConnection connection) throws AdsConfigException
	{
		connection.getSession().getCache().commit();
		return 0;
	}

	/** NATIVEEXECUTE: the statement runs on the cache database as it is written; its rows, or null with count[0] the rows changed. */
	public static RowSource nativeExecute(NativeExecuteStatement statement, DatabaseConnection connection, int[] count) throws Exception
	{
		QueryCache cache = connection.getSession().getCache();
		Connection db = cache.getConnection();
		synchronized (cache)
		{
			try (Statement s = db.createStatement())
			{
				if (!s.execute(statement.getNativeStatement()))
				{
					count[0] = s.getUpdateCount();
					return null;
				}
				try (ResultSet rs = s.getResultSet())
				{
					ResultSetMetaData md = rs.getMetaData();
					ReportColumn[] columns = new ReportColumn[md.getColumnCount()];
					for (int i = 0; i < columns.length; i++)
					{
						int type = md.getColumnType(i + 1);
						columns[i] = ReportColumnImpl.of(md.getColumnLabel(i + 1), type == Types.OTHER || type == Types.ARRAY ? Types.VARCHAR : type);
					}
					Vector<Vector<Object>> rows = new Vector<Vector<Object>>();
					while (rs.next())
					{
						Vector<Object> row = new Vector<Object>();
						for (int i = 0; i < columns.length; i++) row.add(rs.getObject(i + 1));
						rows.add(row);
					}
					return new InMemoryResult(connection, null).setData(columns, rows).build();
				}
			}
		}
	}

	/** LOADMEMORY: the SELECT's rows, now kept in the connection's memory. */
	public static RowSource loadMemory(LoadMemoryStatement statement, DatabaseConnection connection) throws Exception
	{
		GraphLoadMemoryRequest q = new GraphLoadMemoryRequest();
		q.setConnection(connection, false);
		q.loadMemory = true;
		q.setRequest(QueryRequest.create(new SqlQuery(statement.getSelect().toString(), statement.getSelect(), StatementType.SELECT)));
		q.prepare();
		return q.execute();
	}
}
