/*
 * Binds the driver's JDBC ResultSet type to DriverResultSet, which supplies all row handling.
 */
package cdata.jdbc.facebookads;

import BrateVia.ConnectionInitializer;
import BrateVia.DriverResultSet;
import BrateVia.RowSource;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A driver specific implementation of the ResultSet interface.
 * */
public class FacebookAdsResultSet extends DriverResultSet implements ResultSet {
	/**
	 * Package-private, so only code in this package can build one from a RowSource and a
	 * ConnectionInitializer.
	 */
	FacebookAdsResultSet(RowSource dataSource, ConnectionInitializer statement) throws SQLException {
		super(dataSource, statement);
	}
}
