/*
 * Contract for refreshing OAuth tokens: takes a token map and returns a resulting map.
 */
package cdata.jdbc.facebookads;

import java.util.Map;

public interface IOAuthTokenRefresh 
{
    public Map<String, String> refreshToken(Map<String, String> tokenMappings) throws Exception;
}
