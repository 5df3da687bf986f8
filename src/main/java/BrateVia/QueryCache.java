package BrateVia;

import java.io.File;
import java.lang.ref.Cleaner;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A connection's cache database: a JDBC database (CacheDriver and CacheConnection), by default an H2 file database in
 * the CacheLocation folder. Each cached table is a table of the same name and columns (in the CacheSchema schema, if
 * set); sys_cachestatus holds when each was last refreshed. The connection is not in auto-commit: the cache's own
 * writes commit, NATIVEEXECUTE's wait for COMMIT. With Offline=true (isActive) the cache alone answers queries.
 */
public class QueryCache
{
	private static final Cleaner CLEANER = Cleaner.create();
	static final String STATUS = "sys_cachestatus";
	private final DatabaseConnection settings;
	private Connection db;
	private CacheInfo info;
	private String quote = "\"";

	public QueryCache(DatabaseConnection settings)
	{
		this.settings = settings;
	}

	public boolean isActive() { return settings.getBoolean("Offline", false); }

	public synchronized Connection getConnection() throws AdsConfigException
	{
		try
		{
			if (db != null && !db.isClosed()) return db;
			String driver = settings.get("CacheDriver"), url = settings.get("CacheConnection");
			if (!StringUtils.isEmpty(driver)) Class.forName(driver);
			if (StringUtils.isEmpty(url)) url = "jdbc:h2:file:" + new File(location(), "FacebookAds").getAbsolutePath();
			final Connection c = DriverManager.getConnection(url);
			c.setAutoCommit(false);
			CLEANER.register(settings, () -> { try { c.close(); } catch (SQLException e) { } });
			String q = c.getMetaData().getIdentifierQuoteString();
			quote = q == null || q.trim().isEmpty() ? "" : q.trim();
			info = new CacheInfo(settings.get("CacheSchema"), c.getCatalog());
			db = c;
			if (!StringUtils.isEmpty(info.getOwner()) && !hasSchema(info.getOwner())) run("CREATE SCHEMA " + quote(info.getOwner()));
			return c;
		}
		catch (ClassNotFoundException | SQLException e)
		{
			throw ErrorFactory.createWithCause(ErrorCategory.CORE, "The cache database cannot be opened: {0}", e, StringUtils.getMessage(e));
		}
	}

	// CacheLocation, with %VAR% taken from the environment (the user's home folder when unset); the folder is made.
	private File location()
	{
		Matcher m = Pattern.compile("%(\\w+)%").matcher(StringUtils.orDefault(settings.get("CacheLocation"), "."));
		StringBuffer path = new StringBuffer();
		while (m.find()) m.appendReplacement(path, Matcher.quoteReplacement(StringUtils.orDefault(System.getenv(m.group(1)), System.getProperty("user.home"))));
		m.appendTail(path);
		File folder = new File(path.toString().replace('\\', '/'));
		folder.mkdirs();
		return folder;
	}

	public CacheInfo getInfo() throws AdsConfigException
	{
		getConnection();
		return info;
	}

	public DatabaseMetaData getDialect() throws AdsConfigException
	{
		try
		{
			return getConnection().getMetaData();
		}
		catch (SQLException e)
		{
			throw ErrorFactory.create(e, ErrorCategory.CORE);
		}
	}

	String quote(String identifier) { return quote + identifier.replace(quote, quote + quote) + quote; }

	/** The table's name in the cache database, quoted and in the cache's schema. */
	String table(String name) throws AdsConfigException
	{
		String owner = getInfo().getOwner();
		return (StringUtils.isEmpty(owner) ? "" : quote(owner) + ".") + quote(name);
	}

	private boolean hasSchema(String schema) throws SQLException
	{
		try (ResultSet rs = db.getMetaData().getSchemas())
		{
			while (rs.next()) if (schema.equals(rs.getString(1))) return true;
		}
		return false;
	}

	private void run(String sql) throws SQLException
	{
		try (Statement s = db.createStatement())
		{
			s.execute(sql);
		}
	}

	/** The table's columns in the cache database (name → SQL type); empty when it is not there. */
	Map<String, Integer> columns(String name) throws AdsConfigException, SQLException
	{
		Map<String, Integer> columns = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
		try (ResultSet rs = getConnection().getMetaData().getColumns(info.getCatalog(), StringUtils.isEmpty(info.getOwner()) ? null : info.getOwner(), name, null))
		{
			while (rs.next()) columns.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"));
		}
		return columns;
	}

	public boolean hasTable(String name) throws AdsConfigException
	{
		try
		{
			return !columns(name).isEmpty();
		}
		catch (SQLException e)
		{
			throw ErrorFactory.create(e, ErrorCategory.CORE);
		}
	}

	// Numbers and booleans are kept as such; every other value as the text the source gave.
	private String type(int sqlType) throws AdsConfigException
	{
		switch (sqlType)
		{
		case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return "INTEGER";
		case Types.BIGINT: return "BIGINT";
		case Types.DOUBLE: case Types.FLOAT: case Types.REAL: return "DOUBLE PRECISION";
		case Types.BOOLEAN: case Types.BIT: return "BOOLEAN";
		default:
			try
			{
				return getDialect().getDatabaseProductName().matches("(?i)H2|PostgreSQL|SQLite") ? "VARCHAR" : "VARCHAR(4000)";
			}
			catch (SQLException e)
			{
				return "VARCHAR(4000)";
			}
		}
	}

	/** Makes the table, or adds the columns it lacks. */
	void ensure(String name, ReportColumn[] columns) throws AdsConfigException, SQLException
	{
		Map<String, Integer> have = columns(name);
		StringBuilder sql = new StringBuilder();
		for (ReportColumn c : columns)
		{
			if (have.isEmpty()) sql.append(sql.length() == 0 ? "CREATE TABLE " + table(name) + " (" : ", ").append(quote(c.getName())).append(' ').append(type(c.getType()));
			else if (!have.containsKey(c.getName())) run("ALTER TABLE " + table(name) + " ADD " + quote(c.getName()) + " " + type(c.getType()));
		}
		if (sql.length() > 0) run(sql.append(")").toString());
	}

	/** The table's rows, as the source would give them (QueryExecutor.typed); an error when the table was never cached. */
	public List<Object[]> read(String name, ReportColumn[] columns) throws AdsConfigException
	{
		try
		{
			Map<String, Integer> have = columns(name);
			if (have.isEmpty()) throw ErrorFactory.create(ErrorCategory.STMT, "The table {0} is not in the cache.", name);
			StringBuilder sql = new StringBuilder();
			for (ReportColumn c : columns) sql.append(sql.length() == 0 ? "SELECT " : ", ").append(have.containsKey(c.getName()) ? quote(c.getName()) : "NULL");
			List<Object[]> rows = new ArrayList<Object[]>();
			synchronized (this)
			{
				try (Statement s = getConnection().createStatement(); ResultSet rs = s.executeQuery(sql + " FROM " + table(name)))
				{
					while (rs.next())
					{
						Object[] row = new Object[columns.length];
						for (int i = 0; i < row.length; i++)
						{
							Object v = rs.getObject(i + 1);
							row[i] = v == null ? null : QueryExecutor.typed(v.toString(), columns[i].getType());
						}
						rows.add(row);
					}
				}
			}
			return rows;
		}
		catch (SQLException e)
		{
			throw ErrorFactory.create(e, ErrorCategory.CORE);
		}
	}

	/**
	 * Writes the rows into the table (made if need be): with truncate the table then holds these rows alone, else
	 * each row replaces the row of the same key (the columns' primary keys) or is added. Not committed.
	 */
	public synchronized int write(String name, ReportColumn[] columns, List<Object[]> rows, boolean truncate) throws AdsConfigException
	{
		try
		{
			ensure(name, columns);
			if (truncate) run("DELETE FROM " + table(name));
			StringBuilder names = new StringBuilder(), marks = new StringBuilder(), set = new StringBuilder(), where = new StringBuilder();
			List<Integer> keys = new ArrayList<Integer>();
			for (int i = 0; i < columns.length; i++)
			{
				String sep = i == 0 ? "" : ", ";
				names.append(sep).append(quote(columns[i].getName()));
				marks.append(sep).append('?');
				set.append(sep).append(quote(columns[i].getName())).append(" = ?");
				if (!columns[i].isPrimaryKey()) continue;
				where.append(keys.isEmpty() ? " WHERE " : " AND ").append(quote(columns[i].getName())).append(" = ?");
				keys.add(i);
			}
			try (PreparedStatement update = db.prepareStatement("UPDATE " + table(name) + " SET " + set + where);
					PreparedStatement insert = db.prepareStatement("INSERT INTO " + table(name) + " (" + names + ") VALUES (" + marks + ")"))
			{
				for (Object[] row : rows)
				{
					if (!truncate && !keys.isEmpty())
					{
						for (int i = 0; i < row.length; i++) update.setObject(i + 1, value(row[i]));
						for (int k = 0; k < keys.size(); k++) update.setObject(row.length + k + 1, value(row[keys.get(k)]));
						if (update.executeUpdate() > 0) continue;
					}
					for (int i = 0; i < row.length; i++) insert.setObject(i + 1, value(row[i]));
					insert.executeUpdate();
				}
			}
			return rows.size();
		}
		catch (SQLException e)
		{
			throw ErrorFactory.create(e, ErrorCategory.CORE);
		}
	}

	/** Deletes the rows of these key values (the columns' primary keys). Not committed. */
	public synchronized void delete(String name, ReportColumn[] columns, List<Object[]> rows) throws AdsConfigException
	{
		StringBuilder where = new StringBuilder();
		for (ReportColumn c : columns) if (c.isPrimaryKey()) where.append(where.length() == 0 ? " WHERE " : " AND ").append(quote(c.getName())).append(" = ?");
		if (where.length() == 0) return;
		try (PreparedStatement delete = getConnection().prepareStatement("DELETE FROM " + table(name) + where))
		{
			for (Object[] row : rows)
			{
				int p = 1;
				for (int i = 0; i < columns.length; i++) if (columns[i].isPrimaryKey()) delete.setObject(p++, value(row[i]));
				delete.executeUpdate();
			}
		}
		catch (SQLException e)
		{
			throw ErrorFactory.create(e, ErrorCategory.CORE);
		}
	}

	private static Object value(Object v)
	{
		return v == null || v instanceof Number || v instanceof Boolean ? v : v.toString();
	}

	/** The table's entry in sys_cachestatus, or null. */
	public synchronized CacheMeta getEntry(String table) throws AdsConfigException
	{
		try
		{
			if (!hasTable(STATUS)) return null;
			try (PreparedStatement s = db.prepareStatement("SELECT " + quote("LastRefresh") + ", " + quote("CacheOwner") + ", " + quote("CacheCatalog") + " FROM " + table(STATUS)
					+ " WHERE " + quote("TableName") + " = ?"))
			{
				s.setString(1, table);
				try (ResultSet rs = s.executeQuery())
				{
					if (!rs.next()) return null;
					CacheMeta meta = new CacheMeta();
					meta.table = table;
					meta.lastRefresh = rs.getLong(1);
					meta.cacheOwner = rs.getString(2);
					meta.cacheCatalog = rs.getString(3);
					return meta;
				}
			}
		}
		catch (SQLException e)
		{
			throw ErrorFactory.create(e, ErrorCategory.CORE);
		}
	}

	/** Notes the table as refreshed now. Not committed. */
	public synchronized void setEntry(CacheMeta meta) throws AdsConfigException
	{
		ReportColumn key = new ReportColumnImpl("TableName", "TableName", null, null, null, "TableName", null, Types.VARCHAR, "VARCHAR", 255, 255, 0,
				false, true, true, false, false, true, false, null, null, null);
		write(STATUS, new ReportColumn[] { key, ReportColumnImpl.of("LastRefresh", Types.BIGINT), ReportColumnImpl.of("CacheOwner", Types.VARCHAR),
				ReportColumnImpl.of("CacheCatalog", Types.VARCHAR) }, java.util.Collections.singletonList(new Object[] { meta.table, meta.lastRefresh,
				meta.cacheOwner, meta.cacheCatalog }), false);
	}

	public synchronized void commit() throws AdsConfigException
	{
		try
		{
			if (db != null && !db.isClosed()) db.commit();
		}
		catch (SQLException e)
		{
			throw ErrorFactory.create(e, ErrorCategory.CORE);
		}
	}

	public synchronized void close()
	{
		rollback();
		try
		{
			if (db != null) db.close();
		}
		catch (SQLException e)
		{
		}
		db = null;
	}

	public synchronized void rollback()
	{
		try
		{
			if (db != null && !db.isClosed()) db.rollback();
		}
		catch (SQLException e)
		{
		}
	}
}
