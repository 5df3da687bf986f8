package BrateVia;

/**
 * Puts the OAuth settings into a request's values: client_id and client_secret (OAuthClientId,
 * OAuthClientSecret; the secret also signs each call as appsecret_proof) and callback_url
 * (CallbackURL, else the given default). The built-in application's encrypted id and secret are not
 * used: calls go out with the connection's own application, or none.
 */
public class OAuthHelper
{
	public static void configure(ConnectionConfig connection, RequestParams request, String builtInId, String builtInSecret, String callbackUrl)
	{
		if (!StringUtils.isEmpty(connection.get("OAuthClientId"))) request.set("client_id", connection.get("OAuthClientId"));
		if (!StringUtils.isEmpty(connection.get("OAuthClientSecret"))) request.set("client_secret", connection.get("OAuthClientSecret"));
		request.set("callback_url", StringUtils.orDefault(connection.get("CallbackURL"), callbackUrl));
	}
}
