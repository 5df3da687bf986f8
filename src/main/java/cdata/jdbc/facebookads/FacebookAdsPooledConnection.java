/*
 * Wraps one physical JDBC connection for pooling. getConnection creates a single LogicalConnection
 * around it the first time and returns that same object on later calls until close.
 * ConnectionEventListeners are kept in a Vector guarded by its own lock, and notifyListeners sends
 * closed or error events to them. close shuts the logical handle before the physical connection
 * and then drops every listener.
 */
package cdata.jdbc.facebookads;

import BrateVia.DriverUtil;
import BrateVia.LogicalConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

public class FacebookAdsPooledConnection implements javax.sql.PooledConnection 
{
    FacebookAdsPooledConnection(Connection connection) throws SQLException 
    {
      this.physicalConnection = connection;
      this.logicalConnection = null;
    }

    @Override
    public Connection getConnection() throws SQLException 
    {
		// A null physical connection means none was given or close has already run, so listeners
		// get an error event (code 2).
		if (this.physicalConnection == null) 
		{
			this.notifyListeners(2,
					new Exception("Invalid physical connection."));
		}

		// Only one logical handle exists at a time. It is given this pooled object so it can refer
		// back to it, and repeated calls hand out the same instance.
		if (this.logicalConnection == null) 
		{
			this.logicalConnection = new LogicalConnection(this.physicalConnection, this);
		}

		return this.logicalConnection;
    }

    /**
     * Add the specified ConnectionEventListener to the
     * ConnectionEventListener list.
     * @param listener The ConnectionEventListener to
     * be added.
     */
    @Override
    public void addConnectionEventListener(ConnectionEventListener listener) 
    {
		synchronized (this.listeners) 
		{
			this.listeners.add(listener);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.sql.PooledConnection#close()
	 */
    @Override
    public void close() throws SQLException 
    {
		// The logical handle is closed before the physical connection under this object's lock.
		// Nulling each field makes a second close skip both.
		synchronized (this) 
		{
			if (null != this.logicalConnection) 
			{
				this.logicalConnection.close();
				this.logicalConnection = null;
			}

			if (null != this.physicalConnection) 
			{
				this.physicalConnection.close();
				this.physicalConnection = null;
			}
		}

		// Listeners are cleared under their own lock, apart from the lock on this object. A later
		// notifyListeners call then reaches no one unless listeners are added again.
		synchronized (this.listeners) 
		{
			this.listeners.clear();
		}
	}

	/**
	 * Remove the specified ConnectionEventListener from the
	 * ConnectionEventListener list.
	 * @param listener The ConnectionEventListener to
	 * be removed.
	 */
    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener)
    {
		synchronized (this.listeners) 
		{
			this.listeners.remove(listener);
		}
    }

	/**
	 * This operation is unsupported
	 * @param listener The StatementEventListener to
	 * be added.
	 */
    @Override
    public void addStatementEventListener(final StatementEventListener listener) 
    {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * This operation is unsupported
	 * @param listener The StatementEventListener to
	 * be removed.
	 */
    @Override
    public void removeStatementEventListener(StatementEventListener listener)
    {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	// notifyCode 1 reports a closed connection, 2 reports an error.
	public void notifyListeners(int notifyCode, Exception exception) 
	{
		synchronized (this.listeners) 
		{
			// The index loop runs under the Vector lock. Null entries are skipped, each listener
			// gets its own ConnectionEvent, and codes other than 1 or 2 notify no one.
			for (int idx = 0; idx < this.listeners.size(); idx++) 
			{
				ConnectionEventListener l = this.listeners.elementAt(idx);

				if (null != l) 
				{
					ConnectionEvent event = new ConnectionEvent(this,
							DriverUtil.toSQLException(exception));

					switch (notifyCode) 
					{
					case 1:
						l.connectionClosed(event);
						break;

					case 2:
						l.connectionErrorOccurred(event);
						break;

					default:
						break;
					}
				}
			}
		}
	}

    /**
     * The underlying connection is owned by this object and closed by close, which sets it to
     * null.
     */
    private Connection physicalConnection;
    /**
     * The handle given to callers is null until the first getConnection and again after close.
     */
    private Connection logicalConnection;
    private final Vector<ConnectionEventListener> listeners = new Vector<ConnectionEventListener>();
}
