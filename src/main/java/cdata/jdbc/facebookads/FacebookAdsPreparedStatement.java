/*
 * Gives the driver its JDBC PreparedStatement type, inheriting all statement behavior from
 * DriverPreparedStatement.
 */
package cdata.jdbc.facebookads;

import BrateVia.ConnectionInitializer;
import BrateVia.DriverPreparedStatement;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class FacebookAdsPreparedStatement extends DriverPreparedStatement implements PreparedStatement
{
	/**
	 * Forwards the SQL text, connection, result set type, concurrency, holdability and maximum
	 * field size to the superclass in the same order.
	 */
	public FacebookAdsPreparedStatement(String sql, ConnectionInitializer connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int maxFieldSize) throws SQLException
	{
		super(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability, maxFieldSize);
	}
}
