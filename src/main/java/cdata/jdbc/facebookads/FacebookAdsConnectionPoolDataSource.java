package cdata.jdbc.facebookads;

import BrateVia.ConnectionConfig;
import BrateVia.DatabaseConnection;
import BrateVia.LogicalConnection;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * Makes FacebookAdsPooledConnections for a connection URL, and keeps the driver's pool:
 * the pooled connections of each URL, reused while idle (PoolIdleTimeout), at most PoolMaxSize,
 * with a wait of PoolWaitTime seconds for a free one.
 */
public class FacebookAdsConnectionPoolDataSource implements ConnectionPoolDataSource
{
	private String url = FacebookAdsDriver.URL_PREFIX;
	private PrintWriter logWriter;
	private int loginTimeout;

	public void setURL(String url) { this.url = url; }
	public String getURL() { return url; }

	public PooledConnection getPooledConnection() throws SQLException
	{
		return getPooledConnection(null, null);
	}

	public PooledConnection getPooledConnection(String user, String password) throws SQLException
	{
		Properties info = new Properties();
		if (user != null) info.setProperty("User", user);
		if (password != null) info.setProperty("Password", password);
		// A URL that starts with the driver prefix, in any case, loses it before being parsed as
		// the connection string; a URL without the prefix is parsed whole.
		String connectionString = url.regionMatches(true, 0, FacebookAdsDriver.URL_PREFIX, 0, FacebookAdsDriver.URL_PREFIX.length())
				? url.substring(FacebookAdsDriver.URL_PREFIX.length()) : url;
		// This connection is built directly: it joins no pool, and no listener is registered on
		// it.
		return new FacebookAdsPooledConnection(new FacebookAdsConnection(url, ConnectionConfig.create(connectionString, info)));
	}

	public PrintWriter getLogWriter() { return logWriter; }
	public void setLogWriter(PrintWriter out) { logWriter = out; }
	public void setLoginTimeout(int seconds) { loginTimeout = seconds; }
	public int getLoginTimeout() { return loginTimeout; }
	public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }

	private static final Map<String, Pool> pools = new HashMap<String, Pool>();

	/** A connection from the pool of the URL: an idle one, or a new one while the pool has room. */
	static Connection pooledConnection(String url, DatabaseConnection settings) throws SQLException
	{
		Pool pool;
		// Lookup and insert share one lock, so two threads asking for a new URL get the same Pool.
		// The wait in take happens outside this lock, so a full pool for one URL never blocks
		// other URLs.
		synchronized (pools)
		{
			pool = pools.get(url);
			if (pool == null) pools.put(url, pool = new Pool());
		}
		return pool.take(url, settings);
	}

	private static class Pool implements ConnectionEventListener
	{
		private final List<FacebookAdsPooledConnection> idle = new ArrayList<FacebookAdsPooledConnection>();
		private final Map<FacebookAdsPooledConnection, Long> idleSince = new HashMap<FacebookAdsPooledConnection, Long>();
		private int size;

		synchronized Connection take(String url, DatabaseConnection settings) throws SQLException
		{
			long idleTimeout = settings.getInt("PoolIdleTimeout", 60) * 1000L;
			long deadline = System.currentTimeMillis() + settings.getInt("PoolWaitTime", 60) * 1000L;
			while (true)
			{
				long now = System.currentTimeMillis();
				while (!idle.isEmpty())
				{
					// The most recently returned connection is reused first. Each one that has
					// been idle longer than the timeout is closed and uncounted along the way.
					FacebookAdsPooledConnection pooled = idle.remove(idle.size() - 1);
					// PoolIdleTimeout is in seconds, and 0 or less keeps idle connections without
					// limit. Example: the default 60 allows 60000 ms idle.
					if (idleTimeout > 0 && now - idleSince.remove(pooled) > idleTimeout)
					{
						size--;
						pooled.close();
						continue;
					}
					LogicalConnection c = (LogicalConnection) pooled.getConnection();
					try
					{
						c.reopen();
					}
					catch (Throwable e)
					{
						// A connection that fails to reopen gives up its slot. Waiters are woken
						// because one of them may now create a new connection. The failure goes to
						// the caller rather than moving on to the next idle connection.
						size--;
						notifyAll();
						pooled.close();
						throw e;
					}
					return c;
				}
				if (size < settings.getInt("PoolMaxSize", 100))
				{
					FacebookAdsPooledConnection pooled = new FacebookAdsPooledConnection(new FacebookAdsConnection(url, settings));
					// Closing the logical connection fires connectionClosed, which hands the
					// pooled connection back to the idle list.
					pooled.addConnectionEventListener(this);
					size++;
					return pooled.getConnection();
				}
				// The deadline is fixed once per call, so several wakeups share a single
				// PoolWaitTime. Example: the default 60 s is the total wait, not 60 s per wakeup.
				if (now >= deadline) throw new SQLException("No connection of the pool became free within PoolWaitTime.", "08004");
				try
				{
					// Waiting releases the pool's lock. Wakeups come from connectionClosed or from
					// a failed reopen, and the loop checks again because another taker may have
					// got there first.
					wait(deadline - now);
				}
				catch (InterruptedException e)
				{
					throw new SQLException("Interrupted while waiting for a pooled connection.", e);
				}
			}
		}

		public synchronized void connectionClosed(ConnectionEvent event)
		{
			FacebookAdsPooledConnection pooled = (FacebookAdsPooledConnection) event.getSource();
			idle.add(pooled);
			idleSince.put(pooled, System.currentTimeMillis());
			notifyAll();
		}

		public synchronized void connectionErrorOccurred(ConnectionEvent event)
		{
		}
	}
}
