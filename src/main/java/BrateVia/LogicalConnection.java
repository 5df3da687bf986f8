/*
 * Wraps a physical JDBC connection handed out by a pooled connection: nearly every Connection
 * method runs through call, which first refuses use after close and reports any SQLException to
 * the pooled connection before rethrowing it. close only sets the local closed flag and notifies
 * the pooled connection once; reopen clears the flag so the same wrapper can be handed out again.
 * Nothing in this class closes the physical connection.
 */
package BrateVia;

import cdata.jdbc.facebookads.FacebookAdsPooledConnection;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The connection that a pooled connection hands out: it passes every call to the physical connection.
 * Closing it leaves the physical connection open and tells the pooled connection's listeners
 * (connectionClosed); an SQLException from a call is told to them as connectionErrorOccurred.
 */
public class LogicalConnection implements Connection
{
	/**
	 * Receives every forwarded call; this class never closes it.
	 */
	private final Connection physical;
	private final FacebookAdsPooledConnection pooled;
	/**
	 * Set by close and cleared by reopen; call checks it before any forwarded method runs, and
	 * isClosed returns it.
	 */
	private boolean closed;

	public LogicalConnection(Connection physical, FacebookAdsPooledConnection pooled)
	{
		this.physical = physical;
		this.pooled = pooled;
	}

	/**
	 * Lets each forwarded method be passed as a lambda that may throw SQLException; void methods
	 * return null to fit it.
	 */
	private interface Call<T>
	{
		T run() throws SQLException;
	}

	private <T> T call(Call<T> c) throws SQLException
	{
		// Use after close fails with SQLState 08003, the standard state for a connection that does
		// not exist, without touching the physical connection or notifying the pooled connection.
		if (closed) throw new SQLException("The connection is closed.", "08003");
		try
		{
			return c.run();
		}
		catch (SQLException e)
		{
			// The failure is passed to the pooled connection with code 2 before the same exception
			// is rethrown, so the caller still sees the original error.
			pooled.notifyListeners(2, e);
			throw e;
		}
	}

	/** Opens this connection again when its pooled connection is handed out anew. */
	public void reopen()
	{
		// Only clears the flag; the physical connection and its state, such as auto-commit or
		// statements made through it, are not reset.
		closed = false;
	}

	public void close() throws SQLException
	{
		// A second close does nothing, so the pooled connection gets code 1 only once per
		// hand-out.
		if (!closed)
		{
			closed = true;
			pooled.notifyListeners(1, null);
		}
	}

	/**
	 * Reports only the logical flag, so it can be true while the physical connection is still
	 * open.
	 */
	public boolean isClosed() { return closed; }
	/**
	 * These four go straight to the physical connection without call: they still work after close,
	 * and their exceptions, including SQLClientInfoException, are not passed to the pooled
	 * connection.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException { return physical.unwrap(iface); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { return physical.isWrapperFor(iface); }
	public void setClientInfo(String name, String value) throws SQLClientInfoException { physical.setClientInfo(name, value); }
	public void setClientInfo(Properties properties) throws SQLClientInfoException { physical.setClientInfo(properties); }
	/**
	 * Statements and other objects come back as the physical connection returns them, not wrapped,
	 * so closing this wrapper does not close them and their later errors skip the report to the
	 * pooled connection.
	 */
	public Statement createStatement() throws SQLException { return call(() -> physical.createStatement()); }
	public PreparedStatement prepareStatement(String a0) throws SQLException { return call(() -> physical.prepareStatement(a0)); }
	public CallableStatement prepareCall(String a0) throws SQLException { return call(() -> physical.prepareCall(a0)); }
	public String nativeSQL(String a0) throws SQLException { return call(() -> physical.nativeSQL(a0)); }
	/**
	 * Void methods wrap their call in a block that returns null so they share call's closed check
	 * and error report.
	 */
	public void setAutoCommit(boolean a0) throws SQLException { call(() -> { physical.setAutoCommit(a0); return null; }); }
	public boolean getAutoCommit() throws SQLException { return call(() -> physical.getAutoCommit()); }
	public void commit() throws SQLException { call(() -> { physical.commit(); return null; }); }
	public void rollback() throws SQLException { call(() -> { physical.rollback(); return null; }); }
	public DatabaseMetaData getMetaData() throws SQLException { return call(() -> physical.getMetaData()); }
	public void setReadOnly(boolean a0) throws SQLException { call(() -> { physical.setReadOnly(a0); return null; }); }
	public boolean isReadOnly() throws SQLException { return call(() -> physical.isReadOnly()); }
	public void setCatalog(String a0) throws SQLException { call(() -> { physical.setCatalog(a0); return null; }); }
	public String getCatalog() throws SQLException { return call(() -> physical.getCatalog()); }
	public void setTransactionIsolation(int a0) throws SQLException { call(() -> { physical.setTransactionIsolation(a0); return null; }); }
	public int getTransactionIsolation() throws SQLException { return call(() -> physical.getTransactionIsolation()); }
	public SQLWarning getWarnings() throws SQLException { return call(() -> physical.getWarnings()); }
	public void clearWarnings() throws SQLException { call(() -> { physical.clearWarnings(); return null; }); }
	public Statement createStatement(int a0, int a1) throws SQLException { return call(() -> physical.createStatement(a0, a1)); }
	public PreparedStatement prepareStatement(String a0, int a1, int a2) throws SQLException { return call(() -> physical.prepareStatement(a0, a1, a2)); }
	public CallableStatement prepareCall(String a0, int a1, int a2) throws SQLException { return call(() -> physical.prepareCall(a0, a1, a2)); }
	public Map<String, Class<?>> getTypeMap() throws SQLException { return call(() -> physical.getTypeMap()); }
	public void setTypeMap(Map<String, Class<?>> a0) throws SQLException { call(() -> { physical.setTypeMap(a0); return null; }); }
	public void setHoldability(int a0) throws SQLException { call(() -> { physical.setHoldability(a0); return null; }); }
	public int getHoldability() throws SQLException { return call(() -> physical.getHoldability()); }
	public Savepoint setSavepoint() throws SQLException { return call(() -> physical.setSavepoint()); }
	public Savepoint setSavepoint(String a0) throws SQLException { return call(() -> physical.setSavepoint(a0)); }
	public void rollback(Savepoint a0) throws SQLException { call(() -> { physical.rollback(a0); return null; }); }
	public void releaseSavepoint(Savepoint a0) throws SQLException { call(() -> { physical.releaseSavepoint(a0); return null; }); }
	public Statement createStatement(int a0, int a1, int a2) throws SQLException { return call(() -> physical.createStatement(a0, a1, a2)); }
	public PreparedStatement prepareStatement(String a0, int a1, int a2, int a3) throws SQLException { return call(() -> physical.prepareStatement(a0, a1, a2, a3)); }
	public CallableStatement prepareCall(String a0, int a1, int a2, int a3) throws SQLException { return call(() -> physical.prepareCall(a0, a1, a2, a3)); }
	public PreparedStatement prepareStatement(String a0, int a1) throws SQLException { return call(() -> physical.prepareStatement(a0, a1)); }
	public PreparedStatement prepareStatement(String a0, int[] a1) throws SQLException { return call(() -> physical.prepareStatement(a0, a1)); }
	public PreparedStatement prepareStatement(String a0, String[] a1) throws SQLException { return call(() -> physical.prepareStatement(a0, a1)); }
	public Clob createClob() throws SQLException { return call(() -> physical.createClob()); }
	public Blob createBlob() throws SQLException { return call(() -> physical.createBlob()); }
	public NClob createNClob() throws SQLException { return call(() -> physical.createNClob()); }
	public SQLXML createSQLXML() throws SQLException { return call(() -> physical.createSQLXML()); }
	public boolean isValid(int a0) throws SQLException { return call(() -> physical.isValid(a0)); }
	/**
	 * Unlike setClientInfo above, this goes through call, so reading client info fails after close
	 * while writing it does not.
	 */
	public String getClientInfo(String a0) throws SQLException { return call(() -> physical.getClientInfo(a0)); }
	public Properties getClientInfo() throws SQLException { return call(() -> physical.getClientInfo()); }
	public Array createArrayOf(String a0, Object[] a1) throws SQLException { return call(() -> physical.createArrayOf(a0, a1)); }
	public Struct createStruct(String a0, Object[] a1) throws SQLException { return call(() -> physical.createStruct(a0, a1)); }
	public void setSchema(String a0) throws SQLException { call(() -> { physical.setSchema(a0); return null; }); }
	public String getSchema() throws SQLException { return call(() -> physical.getSchema()); }
	/**
	 * abort also goes through call, so once this wrapper is closed it throws 08003 instead of
	 * reaching the physical connection.
	 */
	public void abort(Executor a0) throws SQLException { call(() -> { physical.abort(a0); return null; }); }
	public void setNetworkTimeout(Executor a0, int a1) throws SQLException { call(() -> { physical.setNetworkTimeout(a0, a1); return null; }); }
	public int getNetworkTimeout() throws SQLException { return call(() -> physical.getNetworkTimeout()); }
}
