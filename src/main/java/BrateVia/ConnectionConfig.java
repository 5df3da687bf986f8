package BrateVia;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The settings of one connection: the connection string's properties merged with the caller's
 * Properties, over the property table's defaults. ApiRequest, CachedConnectionConfig and
 * DatabaseConnection are the same settings under other names; a connection's settings are made
 * as a DatabaseConnection, so each name's callers can cast to it.
 */
public class ConnectionConfig
{
	/** The fields of one property row in the property table. */
	public static final int NAME = 0, TYPE = 2, DEFAULT = 3, CHOICES = 4, DESCRIPTION = 5, REQUIRED = 6, VISIBLE = 8;
	public static final int ROW_SIZE = 19;

	private final TreeMap<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	protected ConnectionConfig(Map<String, String> values)
	{
		for (String[] row : getPropertyTable())
		{
			if (row[DEFAULT].length() > 0) properties.put(row[NAME], row[DEFAULT]);
		}
		properties.putAll(values);
	}

	/** The built property table, a row per property. */
	public static String[][] getPropertyTable()
	{
		String[] metadata = ConnectionPropertyMetadata.instance.getMetadata();
		String[][] rows = new String[metadata.length / ROW_SIZE][];
		for (int i = 0; i < rows.length; i++)
		{
			rows[i] = new String[ROW_SIZE];
			System.arraycopy(metadata, i * ROW_SIZE, rows[i], 0, ROW_SIZE);
		}
		return rows;
	}

	/** The connection string's key=value pairs, separated by ';'; a value may be quoted with " or '. */
	public static Map<String, String> parse(String connectionString)
	{
		Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		String s = connectionString == null ? "" : connectionString;
		int i = 0;
		while (i < s.length())
		{
			int eq = s.indexOf('=', i);
			int semi = s.indexOf(';', i);
			if (eq < 0 || (semi >= 0 && semi < eq))
			{
				i = semi < 0 ? s.length() : semi + 1;
				continue;
			}
			String key = s.substring(i, eq).trim();
			int j = eq + 1;
			while (j < s.length() && s.charAt(j) == ' ') j++;
			StringBuilder value = new StringBuilder();
			if (j < s.length() && (s.charAt(j) == '"' || s.charAt(j) == '\''))
			{
				char quote = s.charAt(j++);
				while (j < s.length())
				{
					char c = s.charAt(j++);
					if (c == quote && j < s.length() && s.charAt(j) == quote) { value.append(c); j++; }
					else if (c == quote) break;
					else value.append(c);
				}
				int end = s.indexOf(';', j);
				i = end < 0 ? s.length() : end + 1;
			}
			else
			{
				int end = s.indexOf(';', j);
				value.append(s, j, end < 0 ? s.length() : end);
				i = end < 0 ? s.length() : end + 1;
			}
			if (key.length() > 0) values.put(key, value.toString().trim());
		}
		return values;
	}

	/** The settings of a connection string merged with the caller's Properties (which win). */
	public static DatabaseConnection create(String connectionString, Properties info)
	{
		Map<String, String> values = parse(connectionString);
		if (info != null)
		{
			for (String key : info.stringPropertyNames()) values.put(key, info.getProperty(key));
		}
		return new DatabaseConnection(values);
	}

	public String getProperty(String name)
	{
		return properties.get(name);
	}

	public String get(String name)
	{
		return properties.get(name);
	}

	public String getParam(String name)
	{
		return get(name);
	}

	public void set(String name, String value)
	{
		if (value == null) properties.remove(name);
		else properties.put(name, value);
	}

	public boolean getBoolean(String name, boolean def)
	{
		return StringUtils.toBoolean(properties.get(name), def);
	}

	public int getInt(String name, int def)
	{
		return StringUtils.parseInt(properties.get(name), def);
	}

	public Map<String, String> getProperties()
	{
		return properties;
	}

	private static final java.util.Map<String, Object> SHARED_CACHE = new java.util.concurrent.ConcurrentHashMap<String, Object>();
	private final TokenCache tokenCache = new TokenCache();
	private final java.util.List<FieldList> statusTable = new java.util.ArrayList<FieldList>();

	/** Values all connections share (the Graph API's throttle state, by access token). */
	public java.util.Map<String, Object> getSharedCache() { return SHARED_CACHE; }
	/** The page tokens found for this connection's user token. */
	public TokenCache getTokenCache() { return tokenCache; }
	/** The status rows of this connection's last writes. */
	public java.util.List<FieldList> getStatusTable() { return statusTable; }
}
