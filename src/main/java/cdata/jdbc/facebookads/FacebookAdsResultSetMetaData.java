/*
 * Result set metadata type for this driver. Its package-private constructor passes the statement
 * initializer, column descriptors and query straight to DriverResultSetMetaData, which supplies
 * all behaviour.
 */
package cdata.jdbc.facebookads;

import BrateVia.BaseStatement;
import BrateVia.ConnectionInitializer;
import BrateVia.DriverResultSetMetaData;
import BrateVia.ReportColumn;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * A driver specific implementation of the ResultSetMetaData interface.
 * */
public class FacebookAdsResultSetMetaData extends DriverResultSetMetaData implements ResultSetMetaData {
	FacebookAdsResultSetMetaData(ConnectionInitializer statement, ReportColumn[] columns, BaseStatement query)
			throws SQLException {
		super(statement, columns, query);
	}
}
