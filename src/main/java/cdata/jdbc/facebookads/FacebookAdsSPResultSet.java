/*
 * Binds a second driver ResultSet type to DriverSPResultSet, which supplies all row handling.
 */
package cdata.jdbc.facebookads;

import BrateVia.ConnectionInitializer;
import BrateVia.DriverSPResultSet;
import BrateVia.RowSource;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A driver specific implementation of the ResultSet interface.
 * */
public class FacebookAdsSPResultSet extends DriverSPResultSet implements ResultSet {
	/**
	 * Package-private, so only code in this package can build one from a RowSource and a
	 * ConnectionInitializer.
	 */
	FacebookAdsSPResultSet(RowSource dataSource, ConnectionInitializer statement) throws SQLException {
		super(dataSource, statement);
	}
}
