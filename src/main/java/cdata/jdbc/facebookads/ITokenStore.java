/*
 * Stores token text per identifier and offers per-identifier locking, where acquiring a lock takes
 * a timeout in milliseconds.
 */
package cdata.jdbc.facebookads;

public interface ITokenStore
{
    String readToken(String identifier) throws Exception;
    void writeToken(String identifier, String fileContents) throws Exception;
    void acquireLock(String identifier, int timeoutMillis) throws Exception;
    void releaseLock(String identifier) throws Exception;
}
