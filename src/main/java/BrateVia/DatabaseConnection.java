package BrateVia;

import java.util.Map;

/** A connection's settings, as they are made: every name of ConnectionConfig can be cast to it. */
public class DatabaseConnection extends CachedConnectionConfig
{
	public DatabaseConnection(Map<String, String> values)
	{
		super(values);
	}

	// The cache side: the connection's session (its id, the rows LOADMEMORY keeps, its cache database) and options.
	private Session session;

	public synchronized Session getSession()
	{
		if (session == null) session = new Session(this);
		return session;
	}

	/** Ends the session: its cache database's pending changes are dropped and its connection closed. */
	public synchronized void closeSession()
	{
		if (session != null) session.getCache().close();
	}

	public boolean getOption(ConfigKey key, boolean def) { return getBoolean(key.getName(), ProviderSettings.current.isEnabled(key, def)); }
	public boolean isEnabled(ConfigKey key, boolean def) { return getOption(key, def); }
	public QueryExecutor getExecutor() { return new QueryExecutor(false); }
	public ResultCache getResultCache() { return getSession().getResultCache(); }
	public CacheInfo getCacheInfo() throws AdsConfigException { return getSession().getCache().getInfo(); }
	public java.sql.DatabaseMetaData getDialect() throws AdsConfigException { return getSession().getCache().getDialect(); }
	public java.sql.Connection getCacheConnection(boolean create) throws AdsConfigException { return getSession().getCache().getConnection(); }
}
