package BrateVia;

import java.util.Map;

/** ConnectionConfig under the name some callers use. */
public class ApiRequest extends ConnectionConfig
{
	protected ApiRequest(Map<String, String> values)
	{
		super(values);
	}

	/**
	 * Null until setOAuth is called; while it is null, get reads every name from the base values.
	 */
	private OAuthSettings oauth;

	/** The OAuth client the connection got its access token through (null when it got none that way). */
	public OAuthSettings getOAuth() { return oauth; }
	public void setOAuth(OAuthSettings oauth) { this.oauth = oauth; }

	/** The token of the OAuth client the connection got its own through, so that after a reset (ResetOAuth) the next call gets one anew. */
	@Override
	public String get(String name)
	{
		// Only the name OAuthAccessToken, in any case, goes to the OAuth client, and only when the
		// client has a client id. The token is asked for on each call and not kept here.
		return oauth != null && oauth.hasClientId() && name.equalsIgnoreCase("OAuthAccessToken") ? oauth.requestAccessToken(false) : super.get(name);
	}

	/** The data source's name. */
	public String getName() { return "FacebookAds"; }
	/** The folder of the connection's scripts. */
	public String getLocation() { return get("Location"); }
	public ApiRequest getGraphConnection() { return this; }

	/** Logs an event of a kind (createschema, diskio) that an operation causes, in the connection log if one is set. */
	public void logEvent(String kind, String operation)
	{
		ConnectionLog log = ConnectionLog.getLogger();
		if (log != null) log.log(operation + ": " + kind);
	}

	/**
	 * Same as logEvent: it only writes to the log.
	 */
	public void setConnection(String kind, String operation) { logEvent(kind, operation); }
}
