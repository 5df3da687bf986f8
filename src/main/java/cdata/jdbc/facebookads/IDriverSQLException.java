/*
 * Contract for driver SQL exceptions to query error sources, codes and properties, format records,
 * accept visitors, and unwrap.
 */
package cdata.jdbc.facebookads;

import BrateVia.UnderlyingException;

public interface IDriverSQLException
{
	boolean containsErrorSource(String source);
	int getErrorCodeFromSource(String source);
	boolean containsErrorCode(int code);
	String findErrorProperty(String key);
	String formatErrorRecords();
	/**
	 * The visitor is typed as Object, so implementations must check what they receive.
	 */
	void visit(Object visitor) throws Exception;
	UnderlyingException unwrap();
}
