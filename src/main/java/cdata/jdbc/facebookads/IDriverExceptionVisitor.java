/*
 * Callback for walking exception details: plain entries, or records with level, message, solution
 * and properties.
 */
package cdata.jdbc.facebookads;

import java.util.Map;

public interface IDriverExceptionVisitor
{
	public void exceptionInfo(String entry) throws Exception;
	public void nextRecordFromTop(String propertyKey, int level, String message, String solution, Map<String, String> exceptionProperties) throws Exception;	
}
