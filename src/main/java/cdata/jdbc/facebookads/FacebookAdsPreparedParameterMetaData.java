/*
 * Exposes prepared-statement parameter descriptions through JDBC ParameterMetaData, inheriting all
 * behavior from DriverParameterMetaData.
 */
package cdata.jdbc.facebookads;

import BrateVia.DriverParameterMetaData;
import BrateVia.ParameterContext;
import BrateVia.ParameterInfo;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.List;

public class FacebookAdsPreparedParameterMetaData extends DriverParameterMetaData implements ParameterMetaData
{
	/**
	 * The parameter list and context go unchanged to the superclass, whose constructor may throw
	 * SQLException.
	 */
	public FacebookAdsPreparedParameterMetaData(List<ParameterInfo> parameters, ParameterContext connection) throws SQLException 
	{
		super(parameters, connection);
	}
}
