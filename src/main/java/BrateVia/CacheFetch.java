package BrateVia;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a CACHE statement: its SELECT is read from the source (QueryExecutor.select) and its rows go to the cache table
 * (CacheWriter). In mode 1 (AutoCache) the table is refreshed only when its cached rows are older than cacheTolerance
 * seconds (or forceRefresh is set), and never while Offline: then the cache answers as it is.
 */
public class CacheFetch
{
	private final boolean schemaOnly;
	private QueryContext settings;
	private QueryRequest query;
	private int mode;
	private CacheStatement statement;
	public CacheMeta meta;
	public int cacheTolerance = 600;

	/** schemaOnly: the cache table is made, with no rows. */
	public CacheFetch(boolean schemaOnly)
	{
		this.schemaOnly = schemaOnly;
	}

	public void setSettings(QueryContext settings) { this.settings = settings; }
	public void setQuery(QueryRequest query) { this.query = query; }
	public void setMode(int mode) { this.mode = mode; }

	public void prepare() throws AdsConfigException
	{
		statement = query.getCache();
		if (statement == null) throw ErrorFactory.create(ErrorCategory.STMT, "Only a CACHE statement can fill the cache: {0}", query.getDefinition().getText());
		meta = settings.getSession().getCache().getEntry(statement.getCacheTable());
		if (meta == null) meta = new CacheMeta();
		meta.forceRefresh |= CacheInvalidator.isStale(statement.getSelect().getTableName());
	}

	/** The rows cached (-1 when the cached rows were left as they were). */
	public int execute(CacheWriter writer) throws Exception
	{
		QueryCache cache = settings.getSession().getCache();
		if (mode == 1 && (cache.isActive() || !meta.forceRefresh && System.currentTimeMillis() - meta.lastRefresh < cacheTolerance * 1000L)) return -1;
		SelectStatement select = statement.getSelect();
		RowSource source = new QueryExecutor(schemaOnly).select(new SqlQuery(select.toString(), select, StatementType.SELECT), settings.connection);
		ReportColumn[] columns = source.getColumns();
		List<Object[]> rows = new ArrayList<Object[]>();
		while (source.next())
		{
			Object[] row = new Object[columns.length];
			for (int i = 0; i < row.length; i++) row[i] = source.getValue(i);
			rows.add(row);
		}
		return writer.write(cache, statement.getCacheTable(), columns, rows, statement.isTruncate(), meta);
	}
}
