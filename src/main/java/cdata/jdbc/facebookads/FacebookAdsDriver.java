/*
 * Registers itself with DriverManager when the class loads. It then turns a matching URL into a
 * connection: the text after the prefix, together with the Properties, becomes the connection
 * settings. UseConnectionPooling chooses between a pooled connection and a new
 * FacebookAdsConnection.
 */
package cdata.jdbc.facebookads;

import BrateVia.ConnectionConfig;
import BrateVia.DatabaseConnection;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC driver for Facebook Ads: URLs of the form jdbc:facebookads:Key=Value;Key=Value;…
 * With UseConnectionPooling=true, connections come from FacebookAdsConnectionPoolDataSource's pool.
 */
public class FacebookAdsDriver implements Driver
{
	public static final String URL_PREFIX = "jdbc:facebookads:";

	static
	{
		try
		{
			DriverManager.registerDriver(new FacebookAdsDriver());
		}
		catch (SQLException e)
		{
			// If registration fails, class initialization fails too, so no unregistered driver is
			// left loaded.
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url)
	{
		// The prefix match ignores case, so "JDBC:FacebookAds:" is accepted as well; a null URL is
		// rejected.
		return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
	}

	public Connection connect(String url, Properties info) throws SQLException
	{
		// JDBC expects null for a URL the driver does not handle, which lets DriverManager try the
		// next driver.
		if (!acceptsURL(url)) return null;
		String connectionString = url.substring(URL_PREFIX.length());
		DatabaseConnection settings = ConnectionConfig.create(connectionString, info);
		if (settings.getBoolean("UseConnectionPooling", false))
		{
			return FacebookAdsConnectionPoolDataSource.pooledConnection(url, settings);
		}
		return new FacebookAdsConnection(url, settings);
	}

	/** The visible properties of the property table, with the values that the URL and info give. */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		// A URL that does not match still yields the property table, filled from info alone.
		DatabaseConnection settings = ConnectionConfig.create(acceptsURL(url) ? url.substring(URL_PREFIX.length()) : "", info);
		List<DriverPropertyInfo> list = new ArrayList<DriverPropertyInfo>();
		for (String[] row : ConnectionConfig.getPropertyTable())
		{
			if (!"true".equals(row[ConnectionConfig.VISIBLE])) continue;
			DriverPropertyInfo p = new DriverPropertyInfo(row[ConnectionConfig.NAME], settings.getProperty(row[ConnectionConfig.NAME]));
			p.description = row[ConnectionConfig.DESCRIPTION];
			p.required = "true".equals(row[ConnectionConfig.REQUIRED]);
			// An empty choices column leaves choices null; otherwise the comma-separated text
			// becomes the list of allowed values.
			if (row[ConnectionConfig.CHOICES].length() > 0) p.choices = row[ConnectionConfig.CHOICES].split(",");
			list.add(p);
		}
		return list.toArray(new DriverPropertyInfo[0]);
	}

	public int getMajorVersion() { return 1; }
	public int getMinorVersion() { return 0; }
	public boolean jdbcCompliant() { return false; }

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
