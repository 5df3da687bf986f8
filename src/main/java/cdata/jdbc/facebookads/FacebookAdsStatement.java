package cdata.jdbc.facebookads;

import BrateVia.ConnectionInitializer;
import BrateVia.DriverStatement;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * A driver specific implementation of the statement interface.
 * */
public class FacebookAdsStatement extends DriverStatement implements Statement
{
	public FacebookAdsStatement(ConnectionInitializer connection,
			int resultSetConcurrency, int resultSetHoldability, int maxFieldSize) throws SQLException
	{
        super(connection, 2,
				resultSetConcurrency, resultSetHoldability, maxFieldSize);
	}

    /**
     * Get the result set type.
     * @return The result set type.
     * @throws SQLException If an error occurs getting the result set type value.
     */
    @Override
    public int getResultSetType() throws SQLException 
    {
		// Always reports forward-only, whatever the base class was constructed with, so callers
		// must read rows in order and cannot scroll back.
		return java.sql.ResultSet.TYPE_FORWARD_ONLY;
	}
}
