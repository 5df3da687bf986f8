package BrateVia;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * What a statement or a result set is made with: the connection for a statement,
 * the statement for a result set. Both the connection and the statements implement it;
 * a statement passes the factory calls on to its connection, where the driver's classes are made.
 */
public interface ConnectionInitializer
{
	Connection getConnection() throws SQLException;

	/** The statement itself; null for a connection. */
	Statement getStatement() throws SQLException;

	/** The settings of the connection. */
	DatabaseConnection getSettings() throws SQLException;

	/** A result set over the rows; a stored procedure's output when storedProcedure is set. */
	ResultSet newResultSet(RowSource rows, ConnectionInitializer statement, boolean storedProcedure) throws SQLException;

	ResultSetMetaData newResultSetMetaData(ConnectionInitializer statement, ReportColumn[] columns, BaseStatement query) throws SQLException;
}
