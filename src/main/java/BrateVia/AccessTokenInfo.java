package BrateVia;

import java.util.Hashtable;

/**
 * What a token request's values say of the token: the app (client_id, client_secret), the redirect URI
 * (callback_url), and as extras the values of the token itself that they hold (expires: its lifetime in seconds).
 */
public class AccessTokenInfo
{
	private String clientId, clientSecret, redirectUri;
	private final Hashtable<String, String> extras = new Hashtable<String, String>();

	public static AccessTokenInfo parse(RequestParams values)
	{
		AccessTokenInfo info = new AccessTokenInfo();
		info.clientId = values.get("client_id");
		info.clientSecret = values.get("client_secret");
		info.redirectUri = StringUtils.orDefault(values.get("callback_url"), "");
		if (!StringUtils.isEmpty(values.get("expires"))) info.extras.put("expires", values.get("expires"));
		return info;
	}

	public String getClientId() { return clientId; }
	public String getClientSecret() { return clientSecret; }
	public String getRedirectUri() { return redirectUri; }
	public Hashtable<String, String> getExtras() { return extras; }
}
