package BrateVia;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one statement run by the cache side's executors (their settings, context and session): its connection,
 * whether only the schema is asked (metadata mode), the table's definition once loaded, and the column types of the
 * query's tables (SchemaApplier), which the schema handler gives the result's columns.
 */
public class QueryContext
{
	final DatabaseConnection connection;
	private final boolean metadataMode;
	private final SchemaHandler handler = new SchemaHandler(this);
	boolean sourceLoaded;
	Schema fields;
	QueryRequest request;
	final Map<String, ColumnSet> types = new HashMap<String, ColumnSet>();

	public QueryContext(DatabaseConnection connection, boolean metadataMode)
	{
		this.connection = connection;
		this.metadataMode = metadataMode;
	}

	public boolean isConnected() { return connection != null; }
	public boolean hasFields() { return fields != null; }
	public boolean isSourceLoaded() { return sourceLoaded; }
	public boolean isMetadataMode() { return metadataMode; }
	public String getProperty(String name) { return connection.getProperty(name); }
	public boolean getBoolean(ConfigKey key, boolean def) { return connection.getOption(key, def); }
	/** The schema the result's columns are reported in. */
	public String getSchemaOptions() { return ProviderConnection.SCHEMA; }
	public SchemaHandler getSchemaHandler() { return handler; }
	public Session getSession() { return connection.getSession(); }

	/** The cache database's entry for the table; none when it was never cached. */
	public CacheMeta[] getCacheEntries(String catalog, String schema, String table) throws AdsConfigException
	{
		CacheMeta meta = getSession().getCache().getEntry(table);
		return meta == null ? new CacheMeta[0] : new CacheMeta[] { meta };
	}

	/** The OAuth settings the connection got its token through; settings of its own properties, kept on it, when it got none. */
	public OAuthSettings getOAuthSettings()
	{
		if (connection.getOAuth() == null) connection.setOAuth(new OAuthSettings((OAuthContext) connection::getProperty, null, null));
		return connection.getOAuth();
	}

	/** Logs the message in the connection log, when one is set and the level is at most the connection's Verbosity. */
	public void log(int level, LogCategory category, String message)
	{
		ConnectionLog log = ConnectionLog.getLogger();
		if (log != null && level <= connection.getInt("Verbosity", 1)) log.log(message);
	}
}
