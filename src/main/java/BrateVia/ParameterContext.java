package BrateVia;

import java.sql.Connection;
import java.sql.SQLException;

/** What parameter metadata is made with: the connection whose statement holds the parameters. */
public interface ParameterContext
{
	Connection getConnection() throws SQLException;
}
