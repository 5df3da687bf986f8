package BrateVia;

import java.sql.SQLException;

/** The result set of a stored procedure: its output rows, read like any other result. */
public class DriverSPResultSet extends DriverResultSet
{
	public DriverSPResultSet(RowSource dataSource, ConnectionInitializer statement) throws SQLException
	{
		super(dataSource, statement);
	}
}
